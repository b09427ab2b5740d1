/*
 * Keeps the signed-in user's friends, groups and blocked-user sets in memory, mirrored from
 * children of the Firebase "users" node. The constructor calls startItUp, and configureLists must
 * run first in it: it builds the two sorted lists, their adapters and every listener object that
 * the three attach methods then register under users/<uid>/Friends, Groups, Blocked and BlockedBy.
 * Each friend child added under Friends attaches a shared value listener to that friend's own user
 * node, and that listener builds the User placed in friendsList. addToFriendsList only writes to
 * the database, so the local list changes only when the listener fires. clearLists detaches the
 * listeners and empties every collection.
 */
package com.solmero.wing.Classes;

import android.util.Log;

import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.widget.SortedList;

import com.solmero.wing.Event.FriendsListAdapter;
import com.solmero.wing.Event.InviteFragment;
import com.solmero.wing.Event.SelectionAdapter;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ListsFromDB {
    /**
     * Child key that holds a group's display name; every other child under a group node is read as
     * a member id mapped to a string value.
     */
    public static final String GROUP_NAME_KEY = "GroupName";
    /**
     * Filled only by friendListener, from the friend's own user node rather than from the value
     * stored under Friends.
     */
    public SortedList<CellObject> friendsList;
    public SortedList<CellObject> groupsList;

    /**
     * Ids of users who have blocked the current user, kept in step with the BlockedBy child
     * listener; addToFriendsList refuses any id found here or in blockedUsers.
     */
    public Set<String> blockedByUsers;
    public Set<String> blockedUsers;

    //DB
    private FirebaseAuth authUser;
    /**
     * Points at the "users" root, so every path below is built from it, for example
     * users/<uid>/Groups/<groupId>/<memberId>.
     */
    private DatabaseReference mDatabase;

    public FriendsListAdapter friendsListAdapter;
    public FriendsListAdapter groupsListAdapter;

    /**
     * Listening starts inside the constructor, so a user must already be signed in: a null uid
     * makes requireNonNull throw when the first listener is attached.
     */
    public ListsFromDB() {
        authUser = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference("users");
        startItUp();
    }

    /**
     * The order matters: the three attach calls pass listener fields that stay null until
     * configureLists has called configureListeners.
     */
    public void startItUp() {
        configureLists();
        getFriendsFromDB();
        getGroupsFromDB();
        getBlockedLists();
    }

    public void configureLists() {

        // Both adapters are SelectionAdapter instances with selection turned off; the casts below
        // rely on that concrete type.
        friendsListAdapter = new SelectionAdapter();
        friendsList = new SortedList<>(CellObject.class, new CellObject.CellCallback(friendsListAdapter));
        friendsListAdapter.setFriends(friendsList);
        friendsListAdapter.setDatabaseLocation("Friends");
        ((SelectionAdapter) friendsListAdapter).setUseSelection(false);

        groupsListAdapter = new SelectionAdapter();
        // The list's callback is built with the matching adapter, so the groups list and its
        // adapter are created and linked as a pair.
        groupsList = new SortedList<>(CellObject.class, new CellObject.CellCallback(groupsListAdapter));
        groupsListAdapter.setFriends(groupsList);
        groupsListAdapter.setDatabaseLocation("Groups");
        ((SelectionAdapter) groupsListAdapter).setUseSelection(false);

        blockedUsers = new HashSet<>();
        blockedByUsers = new HashSet<>();

        // The listeners are built after the lists and sets exist, because their callbacks write
        // into friendsList, groupsList and both sets.
        configureListeners();
    }

    /**
     * One value listener is shared by every friend's user node; the snapshot key tells which
     * friend fired.
     */
    private ValueEventListener friendListener;
    private ChildEventListener friendsListListener;
    private ChildEventListener groupsListListener;
    private ChildEventListener blockedListener, blockedByListener;

    /*-------------------------------------------------------------------------------------
    FRIENDS LIST
    -------------------------------------------------------------------------------------*/

    public void getFriendsFromDB() {
        //register listener for updates in DB everytime it adds a new child to your friends
        mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Friends").addChildEventListener(friendsListListener);
    }

    /**
     * Writes users/<uid>/Friends/<friendId> = userName only when the friend is not already in
     * friendsList, is not NewHomeScreen.wingUser and is in neither blocked set. The uid comes from
     * the passed authUser parameter, not from the field.
     */
    public void addToFriendsList(User newFriend, FirebaseAuth authUser) {

        if ((friendsList.indexOf(newFriend) < 0) && (!newFriend.id.equals(NewHomeScreen.wingUser.id)) &&
                (!blockedUsers.contains(newFriend.id)) && (!blockedByUsers.contains(newFriend.id))) {

            //update the friends node in db
            mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Friends").
                    child(newFriend.id).
                    setValue(newFriend.userName);
            System.out.println("\tADDED FRIEND");
            //right here will trigger our friendsListListener, which will add this user to our local list
        } else {
            System.out.println("\tFRIEND EXISTS IN THE LIST.");
        }
    }

    /*-------------------------------------------------------------------------------------
    GROUPS LIST
    -------------------------------------------------------------------------------------*/
    public void getGroupsFromDB() {

        // Each existing group child, and each group added later, arrives in onChildAdded of
        // groupsListListener.
        mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Groups").addChildEventListener(groupsListListener);

    }

    public void getBlockedLists() {
        // The keys under Blocked and BlockedBy are user ids; the listeners below store only those
        // keys and ignore the values.
        mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Blocked").addChildEventListener(blockedListener);
        mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("BlockedBy").addChildEventListener(blockedByListener);
    }

    /**
     * Linear scan comparing getID(); returns the first match, or null when the list is empty or
     * holds no such id.
     */
    public CellObject getFromList(SortedList<CellObject> list,String id) {
        for(int i = 0;i < list.size();i++) {
            if(list.get(i).getID().equals(id)) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Same scan as getFromList but returns the position, or -1 when the id is absent.
     */
    public int indexOfFromList(SortedList<CellObject> list,String id) {
        for(int i = 0;i < list.size();i++) {
            if(list.get(i).getID().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on getMainText() instead of the id, so when two cells share a name the lower index
     * is returned.
     */
    public int indexOfFromListUsingName(SortedList<CellObject> list,String name) {
        for(int i = 0;i < list.size();i++) {
            if(list.get(i).getMainText().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the container is new: the copy holds the same CellObject references, sorted through a
     * callback bound to the given adapter, so a change to a cell shows in both lists.
     */
    public SortedList<CellObject> deepCopy(SortedList<CellObject> original,FriendsListAdapter adapter) {
        SortedList<CellObject> newList = new SortedList<>(CellObject.class,new CellObject.CellCallback(adapter));

        for(int i = 0;i < original.size();i++) {
            newList.add(original.get(i));
        }

        return newList;
    }

    /**
     * Skips cells whose id is in rejects; for example, original A, B, C with rejects [B] gives A,
     * C. rejects.contains is a linear search, so the cost grows with both sizes.
     */
    public SortedList<CellObject> deepCopyWithRejections(SortedList<CellObject> original,FriendsListAdapter adapter,List<String> rejects) {
        SortedList<CellObject> newList = new SortedList<>(CellObject.class,new CellObject.CellCallback(adapter));

        for(int i = 0;i < original.size();i++) {
            if(!rejects.contains(original.get(i).getID())) newList.add(original.get(i));
        }

        return newList;
    }

    private void configureListeners() {

        friendListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Name, Username and Profile Image are read without existence checks, so they are
                // expected on every user node; FCM Token is read only when present.
                if (dataSnapshot.exists()) {
                    User friend = new User();
                    friend.id = dataSnapshot.getKey();
                    friend.fullName = dataSnapshot.child("Name").getValue().toString();
                    friend.userName = dataSnapshot.child("Username").getValue().toString();
                    friend.profileImage = dataSnapshot.child("Profile Image").getValue().toString();

                    if (friend.profileImage.isEmpty()) {
                        // An empty profile image is stored as the marker "none" instead of the
                        // empty string.
                        friend.profileImage = "none";
                    }

                    if (dataSnapshot.child("FCM Token").exists()) {
                        friend.fcm = dataSnapshot.child("FCM Token").getValue().toString();
                        System.out.println("Friend FCM received");
                    }
                    friendsList.add(friend);
                } else {
                    //the friend's user node no longer exists, so drop them from our friends node
                    mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Friends").child(dataSnapshot.getKey()).removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("Read Error", "wtf happened - " + databaseError.getMessage());
            }
        };

        friendsListListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                //A add B as friend so now this triggers once B gets in A's friends list
                String key = dataSnapshot.getKey();
                // Because this value listener stays attached, every later change to the friend's
                // user node runs onDataChange again.
                mDatabase.child(key).addValueEventListener(friendListener);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                //a friend was removed from our friends node, so remove them locally too

                String key = dataSnapshot.getKey();

                // Detaching first stops later changes to that user's node from adding them to
                // friendsList again.
                mDatabase.child(key).removeEventListener(friendListener);
                // oldFriend is null if their user node never loaded.
                CellObject oldFriend = getFromList(friendsList,key);
                friendsList.remove(oldFriend);

                //remove them from every group as well
                for (int i = 0; i < groupsList.size(); i++) {
                    // Deletes the removed friend's id under every group, whether or not they were
                    // a member; each deletion that changes a group then reaches
                    // groupsListListener.onChildChanged, which rebuilds that group's member list.
                    mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Groups").
                            child(groupsList.get(i).getID()).child(key).
                            removeValue();
                }

                //In InviteFragment, if they had been added to the recipient list, remove them
                if(InviteFragment.recipients != null) {
                    // The same oldFriend object found in friendsList is removed from the static
                    // recipients list.
                    InviteFragment.recipients.remove(oldFriend);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //some error happens when listening to the node
                Log.d("Read Error", "wtf happened - " + databaseError.getMessage());
            }
        };

        groupsListListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                //add to list
                Group nextGroup = new Group(dataSnapshot.getKey(), dataSnapshot.child(GROUP_NAME_KEY).getValue().toString());
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    if (!ds.getKey().equals(GROUP_NAME_KEY))
                        nextGroup.addToGroup(ds.getKey(), ds.getValue().toString());
                }
                groupsList.add(nextGroup);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                //update it in the local list
                int groupIndex = groupsList.indexOf(new Group(dataSnapshot.getKey(), dataSnapshot.child(GROUP_NAME_KEY).getValue().toString()));
                Group modifiedGroup = (Group) groupsList.get(groupIndex);
                modifiedGroup.getGroupMembers().clear();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    if (!ds.getKey().equals(GROUP_NAME_KEY))
                        modifiedGroup.addToGroup(ds.getKey(), ds.getValue().toString());
                }

                // The row is refreshed by index because the list itself was not changed, only the
                // contents of one item.
                groupsListAdapter.notifyItemChanged(groupIndex);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The removed snapshot still holds the old GroupName, which is needed to build a
                // Group that matches the stored one.
                Group oldGroup = new Group(dataSnapshot.getKey(), dataSnapshot.child(GROUP_NAME_KEY).getValue().toString());
                groupsList.remove(oldGroup);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("Read Error", "wtf happened - " + databaseError.getMessage());
            }

        };

        blockedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // A duplicate key has no effect because this is a Set.
                blockedUsers.add(snapshot.getKey());
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                blockedUsers.remove(snapshot.getKey());
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }

            // Read errors on Blocked and BlockedBy are ignored, unlike the friends and groups
            // listeners, which log them.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        blockedByListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                blockedByUsers.add(snapshot.getKey());
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                blockedByUsers.remove(snapshot.getKey());
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
    }

    private void clearFriends() {
        // The child listener is removed before the loop so no new friend listeners are attached
        // while the existing ones are being detached.
        mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Friends").removeEventListener(friendsListListener);
        for (int i = 0; i < friendsList.size(); i++) {
            // Only friends already in friendsList are reached here, since each listener is removed
            // through the id of a listed cell.
            mDatabase.child(friendsList.get(i).getID()).removeEventListener(friendListener);
        }
        friendsList.clear();
    }

    private void clearGroups() {
        mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Groups").removeEventListener(groupsListListener);
        // Removing the listener first means no onChildAdded can refill groupsList after it has
        // been cleared.
        groupsList.clear();
    }
    /*-------------------------------------------------------------------------------------
    BLOCKED/BLOCKED BY
    -------------------------------------------------------------------------------------*/

    private void clearBlockedLists() {
        mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("Blocked").removeEventListener(blockedListener);
        mDatabase.child(Objects.requireNonNull(authUser.getUid())).child("BlockedBy").removeEventListener(blockedByListener);
        // Both sets are emptied after their listeners are detached so the cleared state is final.
        blockedUsers.clear();
        blockedByUsers.clear();
    }

    /**
     * Copies the selected cells, in the selection's iteration order, into a new modifiable
     * ArrayList.
     */
    public static List<CellObject> convertSelectionToList(Selection<CellObject> selection) {
        List<CellObject> listOfCell = new ArrayList<>();
        for(CellObject cell : selection) {
            listOfCell.add(cell);
        }
        return listOfCell;
    }

    /**
     * If startItUp is called afterwards, configureLists assigns new lists, adapters and listeners,
     * so code holding the old adapter fields no longer receives updates.
     */
    public void clearLists() {
        clearFriends();
        clearGroups();
        clearBlockedLists();
    }
}
