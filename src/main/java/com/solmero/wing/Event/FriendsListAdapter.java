/*
 * Shows a list of CellObject rows (picture, main text, sub text) in a RecyclerView and lets the
 * search bar narrow it. The adapter keeps two SortedList references: friends is the full list and
 * filteredFriends is what gets bound and counted. The two point to the same list until a non-empty
 * query makes the filter build a new one. Per-row actions (an add button and a long-press popup
 * with remove, edit, block and report) are switched on by boolean flags. Those actions are
 * forwarded by adapter position to the CellActions callback. FriendItemDetails describes a row to
 * the recyclerview-selection library.
 */
package com.solmero.wing.Event;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.solmero.wing.Classes.CellActions;
import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.FriendsListViewHolder> implements Filterable {

    // Instance Attributes
    protected SortedList<CellObject> filteredFriends;
    /**
     * friends is the full list that the filter searches and restores on an empty query;
     * filteredFriends, above, is the list rows are bound from and counted in, so positions handed
     * to CellActions index filteredFriends.
     */
    protected SortedList<CellObject> friends;
    private String databaseLocation;
    /**
     * Receives every row action; it must be set through setCustomFunctions before any action is
     * tapped, since the click handlers call it directly.
     */
    private CellActions customFunctions;

    private boolean isRemoveVisible;
    private boolean isAddVisible;
    private boolean isEditVisible;
    private boolean isBlockVisible;
    /**
     * When true, typing a query turns the remove, block and report flags off and clearing the
     * query turns them on; add and edit are left as they are.
     */
    private Boolean hideButtonsOnSearch;
    private boolean isReportVisible;

    /**
     * Menu item ids for the long-press popup; onMenuItemClick switches on these values to pick the
     * CellActions method.
     */
    private static final int ADD = 1;
    private static final int REMOVE = 2;
    private static final int EDIT = 3;
    private static final int BLOCK =4;
    private static final int REPORT=5;

    public FriendsListAdapter(SortedList<CellObject> friends, String databaseLocation) {
        super();
        this.friends = friends;
        this.databaseLocation = databaseLocation;
        this.filteredFriends = this.friends;
        this.isRemoveVisible = false;
        this.isAddVisible = false;
        this.hideButtonsOnSearch = false;
        this.isEditVisible = false;
        this.isBlockVisible= false;
        this.isReportVisible=false;
    }

    /**
     * Leaves friends unset, so setFriends has to be called before the RecyclerView asks for
     * getItemCount or binds a row.
     */
    public FriendsListAdapter() {
        super();
        this.filteredFriends = this.friends;
        this.isRemoveVisible = false;
        this.isAddVisible = false;
        this.hideButtonsOnSearch = false;
        this.isEditVisible = false;
        this.isBlockVisible= false;
        this.isReportVisible=false;
    }

    // Setters
    public void setFriends(SortedList<CellObject> friends) {
        // Also points the filtered view back at the full list, dropping any active search result.
        this.friends = friends;
        this.filteredFriends = this.friends;
    }

    public void setDatabaseLocation(String databaseLocation) {
        this.databaseLocation = databaseLocation;
    }

    public void setIsRemoveVisible(boolean isRemoveVisible) {
        this.isRemoveVisible = isRemoveVisible;
    }

    public void setCustomFunctions(CellActions actions) { this.customFunctions = actions; }

    public void setIsEditVisible(boolean isEditVisible) {
        this.isEditVisible = isEditVisible;
    }

    public void setBlockVisible(boolean isBlockVisible) {
        this.isBlockVisible = isBlockVisible;
    }
    public void setReportVisible(boolean isReportVisible) {
        this.isReportVisible = isReportVisible;
    }

    public void setHideButtonsOnSearch(boolean hideOnSearch) {this.hideButtonsOnSearch = hideOnSearch;}

    /**
     * The only method that sets the add flag; edit, block and report keep their current values.
     */
    public void configureButtonVisibility(boolean isRemoveVisible, boolean isAddVisible, boolean hideOnSearch) {
        this.isRemoveVisible = isRemoveVisible;
        this.isAddVisible = isAddVisible;
        this.hideButtonsOnSearch = hideOnSearch;
    }

    // Inner Class
    public class FriendsListViewHolder extends RecyclerView.ViewHolder {

        public View view;

        public FriendsListViewHolder(View view) {
            super(view);
            this.view = view;
        }

        /**
         * Reads the adapter position at call time and looks the item up in filteredFriends, so the
         * selection key matches the row currently shown.
         */
        public FriendItemDetails getItemDetails() {
            return new FriendItemDetails(this.getAdapterPosition(), filteredFriends.get(this.getAdapterPosition()));
        }
    }

    @Override
    public FriendsListAdapter.FriendsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_row, parent, false);
        return new FriendsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendsListAdapter.FriendsListViewHolder holder, int position) {
        // Fetch Profile Picture
        if (this.filteredFriends.get(position).getProfilePicture().equals("none")) {
            ((ImageView) holder.view.findViewById(R.id.recycler_profile_img))
                    .setImageResource(R.drawable.profilephoto_1);
        }
        else {
            // A profile picture of the literal "none" gets the bundled placeholder; any other
            // value is handed to Picasso, which loads it asynchronously into the row image.
            Picasso.get().load(this.filteredFriends.get(position).getProfilePicture())
                    .into((ImageView) holder.view.findViewById(R.id.recycler_profile_img));
        }

        ((TextView) holder.view.findViewById(R.id.recycler_user_fullname)).setText(this.filteredFriends.get(position).getMainText());
        ((TextView) holder.view.findViewById(R.id.recycler_user_username)).setText(this.filteredFriends.get(position).getSubText());
        // Visibility is set on every bind, in both branches, because a recycled row keeps whatever
        // an earlier bind left on it.
        if (this.isAddVisible) {
            (holder.view.findViewById(R.id.recycler_add_user)).setVisibility(View.VISIBLE);
            (holder.view.findViewById(R.id.recycler_add_user)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when tapped rather than captured at bind, so it stays
                    // correct after items move.
                    addFriend(holder.getAdapterPosition());
                }
            });
        } else {
            (holder.view.findViewById(R.id.recycler_add_user)).setVisibility(View.GONE);
        }

        // Handle Long Click
        if (isEditVisible || isRemoveVisible || isBlockVisible) {
            // Report alone does not enable the long press; at least one of edit, remove or block
            // must be on for the popup to appear.
            holder.view.setLongClickable(true);
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // using androidx.appcompat.
                    PopupMenu popupMenu = new PopupMenu(NewHomeScreen.screenStack.peek(
                        NewHomeScreen.screenStack.getCurrentTab()).getContext(), holder.view);
                    // The popup is rebuilt on each long press from the flags' current values, so a
                    // search that hides buttons also trims this menu. The group id is the row
                    // position, and the order argument 0 to 4 fixes the menu order Add, Remove,
                    // Edit, Block, Report.
                    if (isAddVisible) {
                        popupMenu.getMenu().add(holder.getAdapterPosition(), ADD, 0, "Add");
                    }

                    if (isRemoveVisible) {
                        popupMenu.getMenu().add(holder.getAdapterPosition(), REMOVE, 1, "Remove");
                    }
                    if (isEditVisible) {
                        popupMenu.getMenu().add(holder.getAdapterPosition(), EDIT, 2, "Edit");
                    }
                    if (isBlockVisible) {
                        popupMenu.getMenu().add(holder.getAdapterPosition(), BLOCK, 3, "Block");
                    }
                    if (isReportVisible) {
                        popupMenu.getMenu().add(holder.getAdapterPosition(), REPORT, 4, "Report");
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Add, remove and edit return true to mark the click consumed; block
                            // and report break out and reach return false.
                            switch (item.getItemId()) {
                                case ADD:
                                    customFunctions.addFriend(holder.getAdapterPosition());
                                    return true;
                                case REMOVE:
                                    customFunctions.remove(holder.getAdapterPosition());
                                    return true;
                                case EDIT:
                                    customFunctions.edit(holder.getAdapterPosition());
                                    return true;
                                case BLOCK:
                                    customFunctions.blockUser(holder.getAdapterPosition());
                                    break;
                                case REPORT:
                                    customFunctions.reportUser(holder.getAdapterPosition());
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                    return true;
                }
            });
        } else {
            // Clears the listener an earlier bind may have left on this recycled view.
            holder.view.setOnLongClickListener(null);
            holder.view.setLongClickable(false);
        }
    }

    // Custom Functions
    private void addFriend(int position) {
        customFunctions.addFriend(position);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so an active search shrinks the row count.
        return filteredFriends.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty query returns the full SortedList itself; publishResults recognises
                // that type and restores friends without copying.
                if (constraint.length() == 0) {
                    results.values = friends;
                    if (hideButtonsOnSearch) {
                        isRemoveVisible = true;
                        isBlockVisible=true;
                        isReportVisible=true;
                    }
                } else {
                    if (hideButtonsOnSearch) {
                        isRemoveVisible = false;
                        isBlockVisible =false;
                        isReportVisible=false;
                    }
                    // Matching is a case-insensitive substring test on trimmed text: the query "
                    // Ann " becomes "ann", which matches the search text "Joanna Smith" through
                    // "joanna smith".
                    String searchQuery = constraint.toString().trim().toLowerCase();
                    List<CellObject> filteredUsers = new ArrayList<>();
                    for (int i = 0; i < friends.size(); i++) {
                        String name = friends.get(i).getSearchText();
                        name = name.trim().toLowerCase();
                        if (name.contains(searchQuery)) {
                            filteredUsers.add(friends.get(i));
                        }
                    }
                    results.values = filteredUsers;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A SortedList here can only be the full list from the empty-query branch. An
                // ArrayList of matches is copied into a new SortedList, and its CellCallback
                // decides the order.
                if (results.values instanceof SortedList) {
                    filteredFriends = friends;
                } else {
                    filteredFriends = new SortedList<>(CellObject.class, new CellObject.CellCallback());
                    filteredFriends.addAll((ArrayList) results.values);
                }
                // Full refresh, because the whole backing list may have been swapped.
                notifyDataSetChanged();

            }
        };
    }


    /**
     * Lets recyclerview-selection map a row to its position and its CellObject key.
     */
    public static class FriendItemDetails extends ItemDetailsLookup.ItemDetails<CellObject> {

        // Attributes
        private int position;
        private CellObject key;

        // Constructor
        public FriendItemDetails(int position, CellObject key) {
            super();
            this.position = position;
            this.key = key;
        }

        @Override
        public int getPosition() {
            return this.position;
        }

        @Nullable
        @Override
        public CellObject getSelectionKey() {
            return this.key;
        }

        @Override
        public boolean inSelectionHotspot(@NonNull MotionEvent e) {
            // Every touch on the row counts as inside the selection hotspot.
            return true;
        }
    }

}
