/*
 * A base adapter that renders Event rows with name, info and formatted date from a list it shares
 * with its owner, and leaves what a row click does to subclasses through rowClick.
 */
package com.solmero.wing.Event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.Event;
import com.solmero.wing.R;

import java.util.List;

public abstract class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventHolder>{
    /**
     * Kept by reference: the owning fragment adds and removes items in this same list and then
     * calls the notify methods.
     */
    List<Event> events;

    public EventListAdapter(List<Event> events) {
        this.events = events;
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        // Store the current view
        public View view;

        public EventHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout from XML file
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_row, parent, false);
        return new EventHolder(view);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, final int position) {
        TextView name = holder.view.findViewById(R.id.event_row_name);
        name.setText(events.get(position).getEventName());
        TextView info = holder.view.findViewById(R.id.event_row_info);
        info.setText(events.get(position).getInfo());
        TextView date = holder.view.findViewById(R.id.event_row_date);
        date.setText(Event.convertTime(events.get(position).getDate(),true));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because a row bound at index 3 becomes index
                // 2 once an earlier item is removed, even if it is not rebound; the subclass then
                // indexes its own list with it.
                rowClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Receives the row's current adapter position; EventFragment's subclasses use it to open the
     * matching event.
     */
    public abstract void rowClick(int position);
}
