package com.solmero.wing.Event;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionPredicates;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.Group;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.GlobalFuncs.SpacingItemDecoration;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Objects;

/**
 * Screen for making a new group, or editing presetGroup when one is given, by picking members from
 * the friends list with a SelectionTracker.
 */
public class GroupsFragment extends CustomFragment {

    private static final int CELL_PADDING_LEFT = 0;
    private static final int CELL_PADDING_RIGHT = 0;
    private static final int CELL_PADDING_TOP = 20;
    private static final int CELL_PADDING_BOTTOM = 20;
    private RecyclerView recyclerView;
    private SelectionTracker<CellObject> selectionTracker;
    private RecyclerView.LayoutManager layoutManager;
    private FriendsListAdapter mAdapter;
    private Group presetGroup = null;
    private Selection<CellObject> currentSelectedUsers = null;
    private String groupNameText;
    private EditText groupName;

    public GroupsFragment(){
        super("Groups");
        groupNameText = "";
    }

    /**
     * Edit mode: the group's own text fills the name box, and the existing ID is kept when saving.
     */
    public GroupsFragment(Group presetGroup){
        super("Groups");
        this.presetGroup = presetGroup;
        groupNameText = presetGroup.getMainText();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Relies on onCreateView having built selectionTracker; it is null before that.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save our selections when we get paused (activity/fragment restart)
        selectionTracker.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment and call it view.
        View view = inflater.inflate(R.layout.fragment_groups, container, false);


        // Setting up reference to group name input
        groupName = view.findViewById(R.id.input_group_nameID);

        // Setting up recycler view
        recyclerView = view.findViewById(R.id.recycler_friends_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(CELL_PADDING_TOP,CELL_PADDING_BOTTOM,CELL_PADDING_LEFT,CELL_PADDING_RIGHT)
        );

        SortedList<CellObject> listOfFriends;

        // Creating a deep copy so we don't ruin the main list
        if (presetGroup == null) {
            // If it's a normal group, use the normal list.
            listOfFriends = NewHomeScreen.listsFromDB.friendsList;
            // Now the rest is the same
            mAdapter = NewHomeScreen.listsFromDB.friendsListAdapter;
        } else {
            // Edit mode gets its own adapter, and the list returned for it is the one that gets
            // placeholder members added below, not friendsList itself.
            mAdapter = new SelectionAdapter();
            listOfFriends = NewHomeScreen.listsFromDB.deepCopy(
                    NewHomeScreen.listsFromDB.friendsList,
                    mAdapter);
            mAdapter.setFriends(listOfFriends);
        }

        groupName.setText(groupNameText);

        // Remove all the options.
        mAdapter.setHideButtonsOnSearch(true);
        mAdapter.setBlockVisible(false);
        mAdapter.setIsEditVisible(false);
        mAdapter.setIsRemoveVisible(false);

        // Reference to this fragment for use inside the click listener
        final GroupsFragment groupsFragment = this;
        /* Default setting up of the friends list */
        recyclerView.setAdapter(mAdapter);

        /* Button to create or update the group */
        Button createGroupButton = view.findViewById(R.id.create_group_button);
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only actually reassign stuff if we pressed it.

                // Give a group id if it's a newly created group. Otherwise, we use the old ID
                String groupID;

                // Check if it's a newGroup
                if (presetGroup != null) {
                    // That means we're editing a group.
                    groupID = presetGroup.getID();

                } else {
                    // If it's null, we're making a new group. Set to default key.
                    groupID = FirebaseDatabase.getInstance().getReference("users")
                            .child(Objects.requireNonNull(FirebaseAuth.getInstance().getUid()))
                            .child("Groups").push().getKey();
                }

                // getText() returns an Editable, so it is turned into a plain String for the
                // checks below.
                String customName = String.valueOf(groupName.getText());

                // Saves when editing, or when the name is non-empty and not already used by a
                // group; otherwise the press does nothing and shows no message.
                if (presetGroup != null
                    || (!customName.isEmpty()
                    && NewHomeScreen.listsFromDB.indexOfFromListUsingName(
                            NewHomeScreen.listsFromDB.groupsList, customName)
                            < 0)) {
                    // For a new group, push().getKey() makes a fresh key without writing anything;
                    // requireNonNull throws if nobody is signed in.
                    Group group = new Group(groupID, customName);

                    // Now, we simply add all the members:
                    for (CellObject user : selectionTracker.getSelection()) {
                        // Placeholder members added in edit mode have an empty userName, so their
                        // name is taken from the preset group's member map instead.
                        if (user != null && !((User) user).userName.isEmpty()) {
                            group.addToGroup(user.getID(), ((User) user).userName);
                        } else {
                            // Copy existing users.
                            group.addToGroup(user.getID(), presetGroup.getGroupMembers().get(user.getID()));
                        }
                    }

                    // Add the new group to the DB.
                    User.addNewGroup(group, FirebaseAuth.getInstance());

                    // Cleared so onResume has nothing to reapply; this screen is then popped and
                    // the one below it on the FRIEND stack is shown.
                    currentSelectedUsers = null;
                    NewHomeScreen.screenStack.pop(ScreenStack.TabName.FRIEND);
                    showOtherFragment(groupsFragment, NewHomeScreen.screenStack.peek(ScreenStack.TabName.FRIEND));
                }
            }
        });

        // Built after setAdapter, and the adapter is then cast to SelectionAdapter, so the shared
        // friendsListAdapter must be one too. Parcelable storage lets the selection go into the
        // saved-state Bundle.
        selectionTracker = new SelectionTracker.Builder<>(
                "friend-selection",
                recyclerView,
                new SelectionAdapter.FriendKeyProvider(ItemKeyProvider.SCOPE_CACHED, mAdapter),
                new SelectionAdapter.FriendLookUp(recyclerView),
                StorageStrategy.createParcelableStorage(CellObject.class)
        ).withSelectionPredicate(
                SelectionPredicates.createSelectAnything()
        ).build();

        ((SelectionAdapter)mAdapter).setSelectionTracker(selectionTracker);

        // Restore selections saved before a restart
        if (savedInstanceState != null) {
            // Restored before preset members are selected, so the restored selection and the
            // preset members both end up selected.
            selectionTracker.onRestoreInstanceState(savedInstanceState);
        }

        // When editing, the name box is disabled and only the members can change.
        if (presetGroup != null) {
            // No editing the name
            groupName.setEnabled(false);

            // It's only Edit then, so you might not have the user yet...
            // TODO: decide what to do if you can't find the Other User...

            // We need to add all the users that no longer exist into the list.

            for (String key : presetGroup.getGroupMembers().keySet()) {
                // Create user with only a name and ID
                User tmpUser = new User();
                // The ID alone is enough for the lookup; the other fields are filled only if the
                // member is missing from the list.
                tmpUser.id = key;

                // Members who are not in the friends list are added as placeholders so they can
                // still be shown and kept selected.
                if (NewHomeScreen.listsFromDB.indexOfFromList(listOfFriends, tmpUser.id) < 0) {
                    // If the tmpusers id is not found, add it

                    System.out.println(key);
                    tmpUser.fullName = presetGroup.getGroupMembers().get(key);
                    tmpUser.userName = "";
                    tmpUser.profileImage = "none";
                    listOfFriends.add(tmpUser);
                }


            }

            // Runs after every placeholder is added, so getFromList finds each member key.
            for (String key : presetGroup.getGroupMembers().keySet()) {
                selectionTracker.select(NewHomeScreen.listsFromDB.getFromList(listOfFriends, key));
            }

        }

        return view;
    }

    /**
     * Reapplies a selection that onPause kept while this screen stayed on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((SelectionAdapter)mAdapter).setUseSelection(true);
        mAdapter.setIsRemoveVisible(false);
        if(currentSelectedUsers != null){
            selectionTracker.setItemsSelected(currentSelectedUsers, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The selection is kept only if this screen is still the top of the FRIEND stack; when it
        // has been left, the selection is dropped so it is not reapplied later.
        if(NewHomeScreen.screenStack.peek(ScreenStack.TabName.FRIEND)==this){
            currentSelectedUsers = selectionTracker.getSelection();
            Log.i("Groups", "onPause: Setting the current selected users");
        }
        else{
            currentSelectedUsers = null;
            Log.i("Groups", "onPause: Nulling the current selected users");
        }
        ((SelectionAdapter)mAdapter).setUseSelection(false);
    }
}
