/*
 * Lists every user under the Firebase "users" node who could be added as a friend, leaving out
 * existing friends, the signed-in user, unverified accounts and anyone blocked in either
 * direction. onCreate builds the sorted list and attaches a child listener that fills it, and
 * onCreateView builds the adapter and points the list's callback at it. Cells show the adapter's
 * filteredFriends, which starts empty and is filled only by a toolbar search of three or more
 * characters. Add and block each ask for confirmation, then drop the user from both adapter lists;
 * onDestroy detaches the listener.
 */
package com.solmero.wing.Event;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.solmero.wing.Classes.CellActions;
import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.SpacingItemDecoration;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

public class FindFriendsFragment extends CustomFragment {

    /**
     * Vertical gap in pixels above and below each cell, handed to SpacingItemDecoration.
     */
    private static final int CELL_PADDING_TOP = 20;
    private static final int CELL_PADDING_BOTTOM = 20;
    private static final int CELL_PADDING_LEFT = 0;
    private static final int CELL_PADDING_RIGHT = 0;


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FriendsListAdapter mAdapter;

    /**
     * Every user who passed the filters in onChildAdded, kept in the order set by usersCallback.
     */
    private SortedList<CellObject> users;
    /**
     * Kept as a field so onCreateView can connect it to the adapter after the list already exists.
     */
    private CellObject.CellCallback usersCallback;
    /**
     * Stored so onDestroy can detach this exact listener from the "users" reference.
     */
    private ChildEventListener usersListener;

    /**
     * Created in onCreateView because it needs a Context, and shared by the add and block dialogs.
     */
    private AlertDialog.Builder myBuilder;

    public FindFriendsFragment() {
        //Sets the title of the fragment
        super("Find Friends");
  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set up data (recycler view layout/listener)
        usersCallback = new CellObject.CellCallback();
        // The list must exist before getAllUsers, because the listener writes straight into it.
        users = new SortedList<>(CellObject.class, usersCallback);
        getAllUsers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FirebaseDatabase.getInstance().getReference("users").removeEventListener(usersListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set the view layout of the fragment
        View v = inflater.inflate(R.layout.fragment_friends_list, container, false);

        // Builder for the confirmation dialogs, styled with AlertDialogTheme.
        myBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        //Configure the recycler view.
        recyclerView = v.findViewById(R.id.friends_recycler);
        layoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(v.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.addItemDecoration(new SpacingItemDecoration(CELL_PADDING_TOP, CELL_PADDING_BOTTOM, CELL_PADDING_LEFT, CELL_PADDING_RIGHT));

        //Configure the adapter.
        mAdapter = new FriendsListAdapter(users, "Friends") {           //Pass in the sorted list of users.
            // A new Filter is built on each call, and it searches the adapter's friends list as it
            // is at that moment.
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        // Leading and trailing spaces are dropped and case is ignored, so "  ALI "
                        // becomes "ali".
                        String search_string = constraint.toString().trim().toLowerCase();        //Trailing spaces and case insensitive.
                        SortedList<CellObject> search_list;
                        // Short queries give an empty result rather than everyone: "al" shows no
                        // one, while "ali" matches any search text containing "ali", such as
                        // "Alice".
                        if (search_string.length() < 3) {
                            //Below 3 chars, return no results.
                            search_list = new SortedList<>(CellObject.class, new CellObject.CellCallback());
                        } else {
                            //Match against each cell's search text.
                            search_list = new SortedList<>(CellObject.class, new CellObject.CellCallback());
                            // Linear scan; matches go into a fresh SortedList with its own
                            // callback, so filtering never fires changes through the adapter-bound
                            // callback.
                            for (int i = 0; i < friends.size(); i++) {
                                if (friends.get(i).getSearchText().trim().toLowerCase().contains(search_string)) {
                                    search_list.add(friends.get(i));
                                }
                            }
                        }
                        FilterResults filterResults = new FilterResults();
                        filterResults.values = search_list;
                        return filterResults;
                    }
                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // Replaces the shown list wholesale and redraws every cell rather than
                        // animating individual changes.
                        filteredFriends = (SortedList<CellObject>) results.values;
                        notifyDataSetChanged();
                    }
                };
            }
        };


        //Now, override the abstract custom function interface.
        mAdapter.setCustomFunctions(new CellActions() {
            @Override
            public void edit(int position) {

            }

            @Override
            public void remove(int position) {

            }

            @Override
            public void addFriend(int position) {
                // Positions are indexes into filteredFriends, the list the cells show, not into
                // friends.
                CellObject user = mAdapter.filteredFriends.get(position);
                DialogueBoxes.displayDialogueBox(myBuilder, "Confirm", "Are you sure you would like to add "
                        + user.getMainText() + " as a friend?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read again when the button is pressed, so the list must
                        // not have shifted while the dialog was open.
                        addFriendAndUpdate(position);
                    }
                });
            }

            @Override
            public void reportUser(int position) {
                System.out.println("REPORTED.");
                // Opens the shared report screen; the position is not passed on.
                NewHomeScreen.reportWeb.displayReportScreen();
            }

            @Override
            public void blockUser(int position) {
                CellObject user = mAdapter.filteredFriends.get(position);
                // The dialog title names the user and the message explains the effect, unlike the
                // add dialog's generic title.
                DialogueBoxes.displayDialogueBox(myBuilder, "Are you sure you would like to block " + user.getMainText()
                                + " as a friend?", "You will no longer receive any future invites from " +
                        user.getMainText() + ". To unblock, visit the settings page.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                blockFriendAndUpdate(position);
                            }
                        });
            }

        });
        // From here on, changes to users are reported to this adapter through the callback.
        usersCallback.setAdapter(mAdapter);
        //Sets the correct buttons to appear for each cell.
        mAdapter.filteredFriends = new SortedList<>(CellObject.class, new CellObject.CellCallback());
        mAdapter.configureButtonVisibility(false, true, false);
        // Block and report are enabled separately from the three flags above.
        mAdapter.setBlockVisible(true);
        mAdapter.setReportVisible(true);
        recyclerView.setAdapter(mAdapter);

        return v;
    }

    /**
     * A function called after the user clicks the "add friend" button for a certain user. Upon successful completion, updates the UI
     * such that the added friend is not on display.
     * @param index - The index to be removed.
     */
    public void addFriendAndUpdate(int index) {
        // The cast works because onChildAdded only ever adds User objects.
        User addedUser = (User) mAdapter.filteredFriends.get(index);
        // The shared friends-list store records the new friend for the signed-in user.
        NewHomeScreen.listsFromDB.addToFriendsList(addedUser, FirebaseAuth.getInstance());
        // Removed from both lists by object, so the user stays hidden from later searches and does
        // not linger on screen.
        mAdapter.friends.remove(addedUser);
        mAdapter.filteredFriends.remove(addedUser);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Blocks the user at the given index and removes them from the displayed lists.
     * @param index - The index to be removed.
     */
    public void blockFriendAndUpdate(int index) {
        CellObject blockedUser = mAdapter.filteredFriends.get(index);
        // The block is recorded by the user's database ID.
        NewHomeScreen.wingUser.blockDatabase(blockedUser.getID());
        mAdapter.friends.remove(blockedUser);
        mAdapter.filteredFriends.remove(blockedUser);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Retrieves all of the users in the database and adds them to the recycler view.
     */
    private void getAllUsers() {
        // The listener is assigned inline so onDestroy can remove it; Firebase calls onChildAdded
        // once for each existing child, then again for each child added later.
        FirebaseDatabase.getInstance().getReference("users").addChildEventListener(usersListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Any missing field makes getValue() return null, and calling toString on it
                // throws; the catch skips that user without adding a partial entry.
                try {
                    User nextUser = new User();
                    nextUser.id = dataSnapshot.getKey();
                    nextUser.fullName = dataSnapshot.child("Name").getValue().toString();
                    nextUser.userName = dataSnapshot.child("Username").getValue().toString();
                    nextUser.profileImage = dataSnapshot.child("Profile Image").getValue().toString();
                    nextUser.verified = dataSnapshot.child("Verified").getValue().toString();
                    // An empty image path is stored as "none".
                    if (nextUser.profileImage.isEmpty())
                        nextUser.profileImage = "none";
                    //Now check to see if this is in the friends list. If so, it shouldn't be added.
                    if (NewHomeScreen.listsFromDB.friendsList.indexOf(nextUser) < 0 && !dataSnapshot.getKey().equals(FirebaseAuth.getInstance().getUid())
                            && nextUser.verified.equals("true")) {
                        //This is called when the element is NOT in the list.
                        //Make sure this is not the user themselves and see if the uid is in the blocked list (if not, then it's OK):
                        //If not blocked add to the list!
                        if(!NewHomeScreen.listsFromDB.blockedByUsers.contains(nextUser.id) && !NewHomeScreen.listsFromDB.blockedUsers.contains(nextUser.id)) {
                            // Reached only when the user is not a friend, not the signed-in user,
                            // verified, and not blocked in either direction.
                            users.add(nextUser);
                        }
                    }
                } catch(NullPointerException e) {
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // A stub holding only the ID is used for the lookup, so finding the real entry
                // depends on how the callback compares Users.
                User nextUser = new User();
                nextUser.id = dataSnapshot.getKey();
                int index = users.indexOf(nextUser);
                //The removed user may never have been shown.
                if (index >= 0)
                    users.removeItemAt(index);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Search and scrolling are wired to this screen on every resume and unwired in onPause,
        // since the toolbar is shared across screens.
        NewHomeScreen.myToolbar.enableSearchBar();
        NewHomeScreen.myToolbar.configureSearchView(mAdapter);
        NewHomeScreen.myToolbar.setScrollingView(recyclerView);
        NewHomeScreen.myToolbar.setupScrollingView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disables the shared toolbar search and scrolling link while this screen is not in front.
        NewHomeScreen.myToolbar.disableSearchBar();
        NewHomeScreen.myToolbar.disableScrollingView();
    }

}
