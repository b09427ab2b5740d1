/*
 * Extends the friends list adapter with optional multi-selection. When selection is on, each bound
 * row is marked activated and shows a checkmark if the SelectionTracker holds that row's
 * CellObject. The nested key provider maps between list positions and CellObject keys in the
 * adapter's filtered list. The lookup turns a touch point into the item details of the row under
 * it, which a SelectionTracker needs to build and track selections. setSelectionTracker must be
 * called before rows are bound with selection enabled.
 */
package com.solmero.wing.Event;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.R;

public class SelectionAdapter extends FriendsListAdapter {

    private SelectionTracker selectionTracker;
    /**
     * False by default and with the two-argument constructor; binding reads the tracker only when
     * this is true.
     */
    private boolean useSelection;

    public SelectionAdapter() {}

    public SelectionAdapter(SortedList<CellObject> friendsList, String databaseLocation) {
         super(friendsList, databaseLocation);
         useSelection = false;
    }

    public SelectionAdapter(SortedList<CellObject> friendsList, String databaseLocation, boolean selection) {
        super(friendsList, databaseLocation);
        useSelection = selection;
    }

    public void setUseSelection(boolean useSelection) {
        this.useSelection = useSelection;
    }

    @Override
    public void onBindViewHolder(@NonNull final FriendsListViewHolder holder, int position) {
        //CALL FRIENDSLIST BIND METHOD
        super.onBindViewHolder(holder, position);

        //IF WE USE SELECTION THEN SHOW THE SELECTED IF IS SELECTED
        if (useSelection) {
            ImageView checkmark = holder.view.findViewById(R.id.recycler_checkmark);
            // The tracker is keyed by the CellObject itself, taken from filteredFriends at this
            // position, matching FriendKeyProvider.getKey.
            if(selectionTracker.isSelected(filteredFriends.get(position))){
                holder.view.setActivated(true);
                checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.view.setActivated(false);
                // INVISIBLE rather than GONE keeps the checkmark's space, so the row layout does
                // not shift as selection changes.
                checkmark.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setSelectionTracker(SelectionTracker selectionTracker){
        this.selectionTracker = selectionTracker;
    }

    static class FriendKeyProvider extends ItemKeyProvider<CellObject> {
        private FriendsListAdapter adapter;

        protected FriendKeyProvider(int scope) {
            super(scope);
        }

        public FriendKeyProvider(int scope, FriendsListAdapter adapter){
            super(scope);
            this.adapter = adapter;
        }

        @Override
        public CellObject getKey(int position) {
            // Keys come from filteredFriends, the same list onBindViewHolder draws from, so a key
            // always matches the row shown at that position.
            return adapter.filteredFriends.get(position);
        }

        @Override
        public int getPosition(CellObject key) {
            int position = adapter.filteredFriends.indexOf(key);
            // indexOf gives -1 for a key not in the list, and both NO_POSITION and
            // INVALID_POSITION are -1, so an absent key returns -1.
            return position == RecyclerView.NO_POSITION ? android.widget.ListView.INVALID_POSITION : position;
        }
    }

    static final class FriendLookUp extends ItemDetailsLookup{

        private final RecyclerView mRecyclerView;

        FriendLookUp(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
        }

        @Override
        public ItemDetails getItemDetails(@NonNull MotionEvent e) {
            // Returns null when the touch lands outside any row or on a holder that is not a
            // friends row; the selection library treats this as no item.
            View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                if(holder instanceof FriendsListViewHolder){
                    return ((FriendsListViewHolder) holder).getItemDetails();
                }
            }

            return null;
        }
    }
}
