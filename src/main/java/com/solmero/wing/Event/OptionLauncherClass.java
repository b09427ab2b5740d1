/*
 * Adapts an Option array to a RecyclerView list. Each row shows the action's label and the
 * drawable looked up by the option's image name, and a tap passes that action to the OptionsAction
 * given at construction. It reuses ContactsPreviewAdapter's holder as a wrapper around the row
 * view.
 */
package com.solmero.wing.Event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.R;

public class OptionLauncherClass extends RecyclerView.Adapter<ContactsPreviewAdapter.ContactsPreviewHolder> {

    private OptionsAction action;
    private Option[] options;
    private ImageView imageView;

    public OptionLauncherClass(OptionsAction optionsAction) {
        action = optionsAction;
        // Until setOptions is called, the list holds a single Cancel row.
        options = new Option[]{new Option(Option.OptionName.CANCEL, "")};
    }

    public void setOptions(Option[] options) {
        this.options = options;
    }

    @NonNull
    @Override
    public ContactsPreviewAdapter.ContactsPreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cellRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_cell, parent, false);
        return new ContactsPreviewAdapter.ContactsPreviewHolder(cellRow);
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactsPreviewAdapter.ContactsPreviewHolder holder, int position) {
        TextView nameTextView = holder.view.findViewById(R.id.options_text);
        nameTextView.setText(options[holder.getAdapterPosition()].getName().getValue());

        imageView = holder.view.findViewById(R.id.optionsImgView);
        // The drawable id is looked up at runtime by name in this app's package, so the image name
        // must match a drawable resource name.
        imageView.setImageResource(holder.view.getResources().getIdentifier(options[holder.getAdapterPosition()].getImageName(), "drawable", holder.view.getContext().getPackageName()));

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when tapped rather than the bound position, so the action
                // matches the row's place in the adapter at click time.
                handleOption(options[holder.getAdapterPosition()].getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    private void handleOption(Option.OptionName name) {
        this.action.handleOptions(name);
    }

}
