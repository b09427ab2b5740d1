/*
 * Describes the rows shown in sortable lists, with Group as one implementation: each row supplies
 * an ID, display texts and a picture, is ordered by compareTo and can be passed in a Parcel. The
 * nested CellCallback lets a SortedList of these rows drive a RecyclerView adapter. The list calls
 * compare to keep its order, and the on* hooks turn each insert, removal, move or change into the
 * matching adapter notification. The adapter can be supplied after construction through
 * setAdapter; until then notifications are dropped.
 */
package com.solmero.wing.Classes;

import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

public interface CellObject extends Comparable, Parcelable {

    public static final String FRIEND_LOCATION = "Friends";
    public static final String GROUP_LOCATION = "Groups";

    String getID();
    String getMainText();
    String getSearchText();
    String getSubText();
    String getProfilePicture();

    /**
     * Declared inside the interface, so it is implicitly public and static and can be created
     * without a CellObject instance.
     */
    class CellCallback extends SortedList.Callback<CellObject> {

        /**
         * Target for change notifications; while null, each hook does nothing except print a
         * message for inserts, moves and changes.
         */
        private RecyclerView.Adapter adapter;

        public CellCallback() {
            this.adapter = null;
        }

        public CellCallback(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        public void setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int compare(CellObject o1, CellObject o2) {
            // Ordering comes entirely from the items' own compareTo; for Group that is a
            // case-insensitive name comparison, so groups stay alphabetical.
            return o1.compareTo(o2);
        }

        @Override
        public void onInserted(int position, int count) {
            if (adapter != null)
                adapter.notifyItemRangeInserted(position, count);
            else
                System.out.println("Adapter null");
        }

        @Override
        public void onRemoved(int position, int count) {
            // Unlike the other hooks, a removal with no adapter is dropped silently.
            if (adapter != null)
                adapter.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (adapter != null)
                adapter.notifyItemMoved(fromPosition, toPosition);
            else
                System.out.println("Adapter null");
        }

        @Override
        public void onChanged(int position, int count) {
            if (adapter != null)
                adapter.notifyItemRangeChanged(position, count);
            else {
                System.out.println("Adapter null");
            }
        }

        @Override
        public boolean areContentsTheSame(CellObject oldItem, CellObject newItem) {
            // Both identity and content checks use equals, so when equals compares only IDs, as
            // Group does, an item re-added with the same ID but new text counts as unchanged and
            // triggers no onChanged.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(CellObject item1, CellObject item2) {
            return item1.equals(item2);
        }
    }

}
