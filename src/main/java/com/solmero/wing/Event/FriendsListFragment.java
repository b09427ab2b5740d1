/*
 * Builds the screen that lists the user's friends and groups, one RecyclerView each, both fed by
 * adapters taken from NewHomeScreen.listsFromDB. onCreateView sets which row actions each adapter
 * offers and what they do: friend rows can be removed, blocked or reported, and group rows removed
 * or edited. Removals are confirmed in a dialog first. onResume hands both adapters to the toolbar
 * search bar, and onPause takes the search bar and scroll link away again, so search runs only
 * while this screen is showing. Screens opened from here are pushed onto the FRIEND tab of
 * NewHomeScreen.screenStack before being shown.
 */
package com.solmero.wing.Event;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.CellActions;
import com.solmero.wing.Classes.Group;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.GlobalFuncs.SpacingItemDecoration;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;

public class FriendsListFragment extends CustomFragment {

    // Static Constants
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Spacing given to SpacingItemDecoration for every row in both lists: 20 above and below, none
     * at the sides.
     */
    private static final int CELL_PADDING_LEFT = 0;
    private static final int CELL_PADDING_TOP = 20;
    private static final int CELL_PADDING_RIGHT = 0;
    private static final int CELL_PADDING_BOTTOM = 20;

    // Instance Attributes
    private String mParam1;
    private String mParam2;

    /**
     * Kept so the anonymous listeners below can pass this fragment to
     * CustomFragment.showOtherFragment, where a bare this would mean the listener.
     */
    final Fragment currentFrag = this;

    /**
     * Dialog builder shared by the removal confirmations and by blocking; it is created again on
     * each onCreateView with the AlertDialogTheme style.
     */
    private AlertDialog.Builder myBuilder;

    private RecyclerView friendsRecycler, groupRecycler;
    private RecyclerView.LayoutManager friendsLayoutManager, groupLayoutManager;
    private FriendsListAdapter friendsAdapter, groupAdapter;

    private NestedScrollView scrollView;

    public FriendsListFragment() {
        // Required empty public constructor
        super("Friends");
    }

    /**
     * Stores both strings in the arguments bundle, which onCreate reads back; arguments are kept
     * when the system recreates the fragment.
     */
    public static FriendsListFragment newInstance(String param1, String param2) {
        FriendsListFragment fragment = new FriendsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_group_list, container, false);
        myBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        // Setup Scroll View
        scrollView = view.findViewById(R.id.scroll_view);
        // Friends Recycler
        friendsRecycler = view.findViewById(R.id.recycler_friends_list);
        friendsLayoutManager = new LinearLayoutManager(view.getContext());
        friendsRecycler.setLayoutManager(friendsLayoutManager);
        friendsRecycler.addItemDecoration(new DividerItemDecoration(view.getContext(),
                                                                  DividerItemDecoration.VERTICAL));
        friendsRecycler.addItemDecoration(new SpacingItemDecoration(CELL_PADDING_TOP, CELL_PADDING_BOTTOM,
                                                                  CELL_PADDING_LEFT, CELL_PADDING_RIGHT));
        // This adapter is the shared object from listsFromDB, so the flags and callbacks set below
        // stay on it after this screen is left. Remove, block and report start visible and are
        // hidden while a query is typed.
        friendsAdapter = NewHomeScreen.listsFromDB.friendsListAdapter;
        friendsAdapter.setIsRemoveVisible(true);
        friendsAdapter.setBlockVisible(true);
        friendsAdapter.setReportVisible(true);
        friendsAdapter.setHideButtonsOnSearch(true);
        friendsAdapter.setCustomFunctions(new CellActions() {
            @Override
            public void remove(int position) {
                // Removal is not immediate: the database delete under "Friends" runs only from the
                // dialog's click listener.
                DialogueBoxes.displayDialogueBox(myBuilder,
                        "Confirm",
                        "Are you sure you would like to remove " +
                                friendsAdapter.friends.get(position).getMainText() +
                                " as a friend?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                User.removeFromDatabase(friendsAdapter.friends.get(position).getID(),
                                        "Friends");
                            }
                        }
                    );
            }
            @Override
            public void edit(int position) {
            }
            public void addFriend(int position) {}
            public void blockUser(int position) {
                // Blocking is handed to the signed-in user object, passing the shared dialog
                // builder along.
                NewHomeScreen.wingUser.blockUser(friendsAdapter.friends.get(position),myBuilder);
            }
            // Report opens the report screen held by NewHomeScreen; the position is not used.
            public void reportUser(int position) {

                System.out.println("REPORT");
                NewHomeScreen.reportWeb.displayReportScreen();
            }
        });
        friendsRecycler.setAdapter(friendsAdapter);

        // Group Recycler
        groupRecycler = view.findViewById(R.id.recycler_groups_list);
        groupLayoutManager = new LinearLayoutManager(view.getContext());
        groupRecycler.setLayoutManager(groupLayoutManager);
        groupRecycler.addItemDecoration(new DividerItemDecoration(view.getContext(),
                                                                DividerItemDecoration.VERTICAL));
        groupRecycler.addItemDecoration(new SpacingItemDecoration(CELL_PADDING_TOP, CELL_PADDING_BOTTOM,
                                                                CELL_PADDING_LEFT, CELL_PADDING_RIGHT));
        // Groups offer remove and edit only; block and report are set off explicitly so that
        // earlier values on the shared adapter do not carry over.
        groupAdapter = NewHomeScreen.listsFromDB.groupsListAdapter;
        groupAdapter.setIsRemoveVisible(true);
        groupAdapter.setIsEditVisible(true);
        groupAdapter.setBlockVisible(false);
        groupAdapter.setReportVisible(false);
        groupAdapter.setHideButtonsOnSearch(true);
        groupAdapter.setCustomFunctions(new CellActions() {
            @Override
            public void remove (int position) {
                DialogueBoxes.displayDialogueBox(myBuilder,
                                                "Confirm",
                                                "Are you sure you would like to remove " +
                                                groupAdapter.friends.get(position).getMainText() +
                                                " as a group?",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        User.removeFromDatabase(groupAdapter.friends.get(position).getID(),
                                                                                "Groups");
                                                    }
                                                }
                        );
            }
            public void edit(int position) {
                // Edit reads filteredFriends, so the position matches the row shown during a
                // search. The CellObject is cast to Group, so this adapter must hold Group items.
                GroupsFragment gf = new GroupsFragment((Group) groupAdapter.filteredFriends.get(position));
                // The new screen is pushed onto the FRIEND tab's stack before it is shown, the
                // same order used by the other navigation in this file.
                NewHomeScreen.screenStack.push(ScreenStack.TabName.FRIEND, gf);
                CustomFragment.showOtherFragment(currentFrag, gf);
            }
            public void addFriend(int position) {}
            public void blockUser(int position) {}
            public void reportUser(int position) {}
        });
        groupRecycler.setAdapter(groupAdapter);

        // Handle Click Action on Separator
        Button group_button = view.findViewById(R.id.recycler_group_button);
        Button friend_button = view.findViewById(R.id.recycler_friend_button);
        group_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header button toggles its list between VISIBLE and GONE; GONE also frees
                // the space the list took.
                if (groupRecycler.getVisibility() == View.GONE)
                    groupRecycler.setVisibility(View.VISIBLE);
                else
                    groupRecycler.setVisibility(View.GONE);
            }
        });
        friend_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendsRecycler.getVisibility() == View.GONE)
                    friendsRecycler.setVisibility(View.VISIBLE);
                else {
                    friendsRecycler.setVisibility(View.GONE);
                    System.out.println();
                }
            }
        });
        // Left-aligns the text of both header buttons.
        group_button.setGravity(Gravity.LEFT);
        friend_button.setGravity(Gravity.LEFT);

        // Setup Floating Button
        ImageButton addGroupButton = view.findViewById(R.id.recycler_add_group);

        // Handle Click
        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same push-then-show order as edit, but with a GroupsFragment built without a
                // Group; the screen shown is read back from the top of the stack.
                NewHomeScreen.screenStack.push(ScreenStack.TabName.FRIEND, new GroupsFragment());
                CustomFragment.showOtherFragment(currentFrag,
                        NewHomeScreen.screenStack.peek(ScreenStack.TabName.FRIEND));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        NewHomeScreen.myToolbar.enableSearchBar();
        // Both adapters go to the search view, so one query filters friends and groups together.
        // It is wired here rather than in onCreateView because onPause disables the search bar
        // each time the screen leaves.
        NewHomeScreen.myToolbar.configureSearchView(new FriendsListAdapter[]{friendsAdapter, groupAdapter});
        // Hands this screen's scroll view to the toolbar and sets it up; onPause calls
        // disableScrollingView to undo it.
        NewHomeScreen.myToolbar.setScrollingView(scrollView);
        NewHomeScreen.myToolbar.setupScrollingView();
        // Requests onCreateOptionsMenu, so the menu from R.menu.add_button is added to the
        // toolbar.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume set, so the next screen does not inherit this search bar and scroll
        // view.
        NewHomeScreen.myToolbar.disableSearchBar();
        NewHomeScreen.myToolbar.disableScrollingView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_button, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add menu item opens FindFriendsFragment on the FRIEND tab; other items fall through
        // to the default handling.
        if (item.getItemId() == R.id.addButtonID) {
            NewHomeScreen.screenStack.push(ScreenStack.TabName.FRIEND, new FindFriendsFragment());
            CustomFragment.showOtherFragment(currentFrag,
                    NewHomeScreen.screenStack.peek(ScreenStack.TabName.FRIEND));
        }
        return super.onOptionsItemSelected(item);

    }
}
