/*
 * Shows the shared PresetInviteButton.emojis list as emoji cells and narrows it by a
 * case-insensitive name search. The Filter builds a new list and publishes it into filteredEmojis.
 * getItemCount, binding and clicks all read filteredEmojis, so the grid and taps follow the latest
 * published result. What a tap does is left to the subclass through emojiSelect.
 */
package com.solmero.wing.MainScreen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.PresetInviteButton;
import com.solmero.wing.Event.ContactsPreviewAdapter;
import com.solmero.wing.R;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class EmojiAdapter extends RecyclerView.Adapter<ContactsPreviewAdapter.ContactsPreviewHolder> implements Filterable {

    /**
     * Starts as the shared static list itself, so the full set shows before any search. Filtering
     * only ever replaces this reference; it never edits the list in place.
     */
    private List<PresetInviteButton> filteredEmojis = PresetInviteButton.emojis;

    @NonNull
    @Override
    public ContactsPreviewAdapter.ContactsPreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_cell, parent, false);
        // Return a new holder instance
        return new ContactsPreviewAdapter.ContactsPreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsPreviewAdapter.ContactsPreviewHolder holder, int position) {
        final TextView textEmoji = holder.view.findViewById(R.id.emoji);
        textEmoji.setText(filteredEmojis.get(position).getEmoji());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap between a filter's new list and the next layout has no position yet.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The position is read again at tap time instead of using the bound one,
                    // because a filter published after binding can move items.
                    emojiSelect(filteredEmojis.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredEmojis.size();
    }

    /**
     * Receives the preset behind a tapped cell. HomeFragment supplies the action.
     */
    public abstract void emojiSelect(PresetInviteButton button);

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<PresetInviteButton> resultList;
                // An empty query gives back the full static list. The query is trimmed only in the
                // other branch, so a single space passes this check, trims to an empty string and
                // matches every name, which gives a new list holding all presets.
                if (constraint.length() == 0){
                    resultList = PresetInviteButton.emojis;
                } else{
                    final CharSequence searchQuery = constraint.toString().trim().toLowerCase();
                    resultList = PresetInviteButton.emojis.stream().filter(new Predicate<PresetInviteButton>() {
                        @Override
                        public boolean test(PresetInviteButton preset) {
                            // This is a substring match on the lowercased name, so the query "PA"
                            // becomes "pa" and matches a name such as "Party".
                            return preset.getName().toLowerCase().contains(searchQuery);
                        }
                    }).collect(Collectors.toList());
                }
                FilterResults results = new FilterResults();
                results.values = resultList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredEmojis = (List<PresetInviteButton>) results.values;
                // The whole list may differ after a search, so every cell is rebound.
                notifyDataSetChanged();
            }
        };
    }
}
