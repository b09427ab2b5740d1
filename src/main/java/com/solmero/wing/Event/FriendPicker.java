/*
 * Lets the user tick friends and groups to invite, in one of two modes chosen by the constructor.
 * For a new event it shows a Next button and a Select All menu item, and stores the friend picks
 * in InviteFragment.recipients before opening ContactsPreviewFragment with the group picks. For an
 * existing event it hides Next, and the invite menu item writes invite entries for people not yet
 * going, sends notifications and returns to the previous INVITE screen. Both lists reuse the
 * shared adapters in NewHomeScreen.listsFromDB, with SelectionTrackers attached in onCreateView.
 * onResume switches selection on and re-applies earlier picks, and onPause switches it off and
 * saves them.
 */
package com.solmero.wing.Event;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.ButtonHighlight;
import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.Event;
import com.solmero.wing.Classes.Group;
import com.solmero.wing.Classes.ListsFromDB;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.GlobalFuncs.SpacingItemDecoration;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendPicker extends CustomFragment {


    /**
     * Vertical gap in pixels above and below each cell in both lists.
     */
    private static final int CELL_PADDING_TOP = 20;
    private static final int CELL_PADDING_BOTTOM = 20;
    private static final int CELL_PADDING_LEFT = 0;
    private static final int CELL_PADDING_RIGHT = 0;


    //The following fields describe the recycler view and adapter to contain the items in the group:
    private RecyclerView friendsRecycler, groupRecycler;
    /**
     * One layout manager and one adapter for each list; both adapters are the shared instances
     * owned by listsFromDB.
     */
    private RecyclerView.LayoutManager friendsLayoutManager, groupLayoutManager;
    private FriendsListAdapter friendsAdapter, groupAdapter;
    private NestedScrollView scrollView;

    /**
     * Friend picks kept across pause and resume in existing-event mode; cleared once invites are
     * sent.
     */
    private Selection<CellObject> currentEventRecipients = null;
    private int nextButtonVisibility; // VISIBLE when creating a new event, GONE when inviting to an existing one
    /**
     * Chooses the menu, where picks are stored on pause, and whether onResume refreshes the
     * select-all state.
     */
    private boolean fromNewEvent;

    /**
     * True means the next press of the menu item selects everything, and false means it clears
     * everything; the item's title names that next action.
     */
    private boolean selectionMode;
    private Event event;
    /**
     * IDs of people already invited, supplied by the caller; inviteButtonAction adds to this same
     * set so nobody is invited twice.
     */
    private Set<String> alreadyGoingPeople;

    public FriendPicker() {
        super("Invite Friends");
        nextButtonVisibility = View.VISIBLE;
        fromNewEvent = true;
    }

    /**
     * Existing-event mode: the Next button is hidden, and the invite menu item sends invites for
     * this event.
     */
    public FriendPicker(Event event, Set<String> alreadyGoingPeople) {
        super("Invite Friends");
        this.event = event;
        this.alreadyGoingPeople = alreadyGoingPeople;
        nextButtonVisibility = View.GONE;
        fromNewEvent = false;
    }

    /**
     * Built in onCreateView; onSaveInstanceState and onResume use them, so they need a created
     * view.
     */
    private SelectionTracker<CellObject> friendsTracker;
    private SelectionTracker<CellObject> groupsTracker;
    /**
     * The select or deselect menu item, kept only in new-event mode so its title can be read back.
     */
    MenuItem item;

    /**
     * Rebuilds selectionMode from the menu title: "Deselect All" gives false, and any other title,
     * or no menu yet, gives true.
     */
    private void setupSelectAllButton() {
        if (item != null) {
            if (item.getTitle().equals("Deselect All"))
                selectionMode = false;
            else
                selectionMode = true;
        } else
            selectionMode = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Without this flag the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(fromNewEvent) {
            inflater.inflate(R.menu.select_contacts_button, menu);
            // The menu's first item is kept and titled to match selectionMode.
            item = menu.getItem(0);
            if(selectionMode)
                item.setTitle("Select All");
            else
                item.setTitle("Deselect All");
        } else {
            inflater.inflate(R.menu.invite_menu_button, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Acts in the current mode, then flips it and retitles the item; from "Select All" with
        // mode true, everything is selected, mode becomes false and the title becomes "Deselect
        // All".
        if(id == R.id.selectDeselect) {
            Log.i("MENUBUTT", "SELECT");
            selectDeselectAllFriends();
            selectDeselectAllGroups();
            if(selectionMode)
                selectionMode = false;
            else
                selectionMode = true;
            if(selectionMode)
                item.setTitle("Select All");
            else
                item.setTitle("Deselect All");
            return true;
        } else if(id == R.id.inviteMenuID) {
            Log.i("MENUBUTT", "SELECT");
            inviteButtonAction();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("\nON SAVE STATE\n");
        // Each tracker saves under its own selection ID, so both fit in one bundle.
        friendsTracker.onSaveInstanceState(outState);
        groupsTracker.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set the view layout of the fragment
        View v = inflater.inflate(R.layout.fragment_friend_group_list, container, false);

        //Friends recycler view setup:
        friendsRecycler = v.findViewById(R.id.recycler_friends_list);
        scrollView = v.findViewById(R.id.scroll_view);
        //Configure the recycler view.
        friendsLayoutManager = new LinearLayoutManager(v.getContext());
        friendsRecycler.setLayoutManager(friendsLayoutManager);
        friendsRecycler.addItemDecoration(new DividerItemDecoration(v.getContext(), DividerItemDecoration.VERTICAL));
        friendsRecycler.addItemDecoration(new SpacingItemDecoration(CELL_PADDING_TOP, CELL_PADDING_BOTTOM, CELL_PADDING_LEFT, CELL_PADDING_RIGHT));

        //Configure the adapter.
        friendsAdapter = NewHomeScreen.listsFromDB.friendsListAdapter;
        // These flags are set on the shared adapter instances, so they stay in effect after
        // leaving this screen.
        friendsAdapter.setIsRemoveVisible(false);
        friendsAdapter.setBlockVisible(false);
        friendsAdapter.setIsEditVisible(false);

        friendsRecycler.setAdapter(friendsAdapter);

        //Group recycler view setup:
        groupRecycler = v.findViewById(R.id.recycler_groups_list);

        groupLayoutManager = new LinearLayoutManager(v.getContext());
        groupRecycler.setLayoutManager(groupLayoutManager);
        groupRecycler.addItemDecoration(new DividerItemDecoration(v.getContext(), DividerItemDecoration.VERTICAL));
        groupRecycler.addItemDecoration(new SpacingItemDecoration(CELL_PADDING_TOP, CELL_PADDING_BOTTOM,
                CELL_PADDING_LEFT, CELL_PADDING_RIGHT));

        //Configure the adapter.
        groupAdapter = NewHomeScreen.listsFromDB.groupsListAdapter;
        groupAdapter.setIsRemoveVisible(false);
        groupAdapter.setIsEditVisible(false);
        groupAdapter.setBlockVisible(false);
        groupRecycler.setAdapter(groupAdapter);

        Button groupsButton = v.findViewById(R.id.recycler_group_button);
        Button friendsButton = v.findViewById(R.id.recycler_friend_button);

        //Each header button toggles its list's visibility
        groupsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each header button shows or hides its own list independently.
                if (groupRecycler.getVisibility() == View.GONE)
                    groupRecycler.setVisibility(View.VISIBLE);
                else
                    groupRecycler.setVisibility(View.GONE);
            }
        });
        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (friendsRecycler.getVisibility() == View.GONE)
                    friendsRecycler.setVisibility(View.VISIBLE);
                else {
                    friendsRecycler.setVisibility(View.GONE);
                    System.out.println();
                }
            }
        });

        groupsButton.setGravity(Gravity.LEFT);
        friendsButton.setGravity(Gravity.LEFT);
        ImageButton addGroup = v.findViewById(R.id.recycler_add_group);
        // Creating groups is not offered from this screen.
        addGroup.setVisibility(View.GONE);

        // Keys are the CellObject items themselves, stored as Parcelables so the selection
        // survives a saved state; the key provider reads them from the shared adapter.
        friendsTracker = new SelectionTracker.Builder<>(
                "friends-selection",
                friendsRecycler,
                new SelectionAdapter.FriendKeyProvider(ItemKeyProvider.SCOPE_CACHED, friendsAdapter),
                new SelectionAdapter.FriendLookUp(friendsRecycler),
                StorageStrategy.createParcelableStorage(CellObject.class)).build();

        ((SelectionAdapter)friendsAdapter).setSelectionTracker(friendsTracker);

        // The same setup for groups, under a separate selection ID.
        groupsTracker = new SelectionTracker.Builder<>(
                "groups-selection",
                groupRecycler,
                new SelectionAdapter.FriendKeyProvider(ItemKeyProvider.SCOPE_CACHED, groupAdapter),
                new SelectionAdapter.FriendLookUp(groupRecycler),
                StorageStrategy.createParcelableStorage(CellObject.class)).build();

        ((SelectionAdapter)groupAdapter).setSelectionTracker(groupsTracker);

        // The trackers exist only from here on, so the saved selection is restored here.
        if (savedInstanceState != null) {
            System.out.println("\nON RESTORE STATE\n");
            friendsTracker.onRestoreInstanceState(savedInstanceState);
            groupsTracker.onRestoreInstanceState(savedInstanceState);
        }

        ImageButton nextButton = v.findViewById(R.id.recycler_next_button);
        // VISIBLE for a new event, GONE for an existing one, as set by the constructor.
        nextButton.setVisibility(nextButtonVisibility);
        nextButton.setZ(10);

        // Gives the button a highlight while touched.
        nextButton.setOnTouchListener(new ButtonHighlight(nextButton, null));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Friend picks go into the static recipients list, while the group picks are
                // handed straight to the next screen.
                InviteFragment.recipients = ListsFromDB.convertSelectionToList(friendsTracker.getSelection());
                System.out.println("Leaving FriendPicker: " + friendsTracker.getSelection());
                // Pushes onto the EVENT stack and then peeks it, so the new preview fragment is
                // what gets shown.
                NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, new ContactsPreviewFragment(groupsTracker.getSelection()));
                showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.EVENT));
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search filters both lists at once, and scrolling follows the scroll view that holds
        // them both.
        NewHomeScreen.myToolbar.enableSearchBar();
        NewHomeScreen.myToolbar.configureSearchView(friendsAdapter, groupAdapter);
        NewHomeScreen.myToolbar.setScrollingView(scrollView);
        NewHomeScreen.myToolbar.setupScrollingView();
        // New-event mode restores picks from InviteFragment.recipients, which may have been filled
        // on an earlier visit; existing-event mode restores from currentEventRecipients.
        if(fromNewEvent) {
            setupSelectAllButton();
            if(InviteFragment.recipients != null) {
                friendsTracker.setItemsSelected(InviteFragment.recipients, true);
            }
        } else {
            if(currentEventRecipients != null) {
                friendsTracker.setItemsSelected(currentEventRecipients, true);
            }
        }
        ((SelectionAdapter)friendsAdapter).setUseSelection(true);
        ((SelectionAdapter)groupAdapter).setUseSelection(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Selection is switched off and the picks are saved here so onResume can re-apply them.
        NewHomeScreen.myToolbar.disableSearchBar();
        NewHomeScreen.myToolbar.disableScrollingView();
        ((SelectionAdapter)friendsAdapter).setUseSelection(false);
        ((SelectionAdapter)groupAdapter).setUseSelection(false);
        if(fromNewEvent) {
            // Picks are copied into a list in new-event mode, while the tracker's Selection object
            // itself is kept in existing-event mode.
            InviteFragment.recipients = ListsFromDB.convertSelectionToList(friendsTracker.getSelection());
        } else {
            currentEventRecipients = friendsTracker.getSelection();
        }
    }

    /**
     * Walks the full friends list, not just the search-filtered rows, so hidden rows are selected
     * or cleared as well.
     */
    private void selectDeselectAllFriends() {
        for (int i = 0; i < NewHomeScreen.listsFromDB.friendsList.size(); i++) {
            if (selectionMode)
                friendsTracker.select(NewHomeScreen.listsFromDB.friendsList.get(i));
            else
                friendsTracker.deselect(NewHomeScreen.listsFromDB.friendsList.get(i));
        }
    }

    private void selectDeselectAllGroups() {
        for (int i = 0; i < NewHomeScreen.listsFromDB.groupsList.size(); i++) {
            if (selectionMode)
                groupsTracker.select(NewHomeScreen.listsFromDB.groupsList.get(i));
            else
                groupsTracker.deselect(NewHomeScreen.listsFromDB.groupsList.get(i));
        }
    }

    /**
     * If the user hits the invite button, send these people an invite
     */
    private void inviteButtonAction() {
        // Maps each new invitee's ID to the value 3, which is written to the database for this
        // event.
        Map<String, Object> inviteMap = new HashMap<>();
        List<CellObject> newInvitees = new ArrayList<>();
        for(CellObject co : friendsTracker.getSelection()) {
            // A picked friend is invited only if not already going and still present in the
            // friends list.
            if(!alreadyGoingPeople.contains(co.getID()) && NewHomeScreen.listsFromDB.friendsList.indexOf(co) >= 0) {
                inviteMap.put(co.getID(), 3);
                newInvitees.add(co);
                alreadyGoingPeople.add(co.getID());
            }
        }
        for(CellObject co : groupsTracker.getSelection()) {
            Group g = (Group) co;
            // Group members are looked up among friends; members who are not friends are skipped,
            // and anyone already added directly is skipped through alreadyGoingPeople.
            for(String s : g.getGroupMembers().keySet()) {
                CellObject cellObject = NewHomeScreen.listsFromDB.getFromList(NewHomeScreen.listsFromDB.friendsList, s);
                if(cellObject != null && !alreadyGoingPeople.contains(cellObject.getID())) {
                    inviteMap.put(cellObject.getID(), 3);
                    newInvitees.add(cellObject);
                    alreadyGoingPeople.add(cellObject.getID());
                }
            }
        }
        // The same map updates the event's invitees and the invitees' event lists; notifications
        // go only to the people newly added in this call.
        Event.updateInvitees(event, inviteMap);
        Event.updateInviteesEventList(event, inviteMap);
        Event.sendNotifications(event, newInvitees);
        // Cleared so the next visit starts with no friends pre-selected.
        currentEventRecipients = null;
        // Pops this screen and shows whatever is now on top of the INVITE stack.
        NewHomeScreen.screenStack.pop(ScreenStack.TabName.INVITE);
        showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.INVITE));
    }

}
