/*
 * Previews, in a sideways-scrolling three-row grid, everyone an event is about to be sent to: the
 * recipients already chosen in InviteFragment plus every member of the groups passed to the
 * constructor. The friends list is held here and shared by reference with the
 * ContactsPreviewAdapter. onResume fills that list and onPause empties it, so each return to this
 * screen rebuilds it. The next button builds a SendEvent from that list and pushes it on the EVENT
 * tab's screen stack.
 */
package com.solmero.wing.Event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.ButtonHighlight;
import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.Group;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.GlobalFuncs.SpacingItemDecoration;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsPreviewFragment extends CustomFragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private List<CellObject> friends = new ArrayList<>();
    /**
     * Only Group objects are expected here; addGroupsToList casts the selection to
     * Selection<Group>, and any other kind of CellObject throws ClassCastException during
     * iteration.
     */
    private Selection<CellObject> groups;

    public ContactsPreviewFragment(Selection<CellObject> groups) {
        super("Contacts");
        this.groups = groups;
    }

    // Adds every member of the selected groups, using the friends list entry when there is one
    private void addGroupsToList() {
        for(Group g : (Selection<Group>) (Selection) groups) {
            for(String id : g.getGroupMembers().keySet()) {
                // A member who is not in the friends list gets a new User whose full and user
                // names are the display name stored in the group's member map and whose picture is
                // "none", so the adapter shows the default image.
                User u = (User) NewHomeScreen.listsFromDB.getFromList(NewHomeScreen.listsFromDB.friendsList, id);
                if(u==null) {
                    u = new User(id);
                    u.fullName = g.getGroupMembers().get(id);
                    u.userName = u.fullName;
                    u.profileImage = "none";
                }
                // Skips people already listed, for example someone who is both an InviteFragment
                // recipient and a group member; contains compares with User's equals.
                if(!friends.contains(u)) {
                    friends.add(u);
                }
            }
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_contacts_preview, container, false);
        // hook up each row element
        recyclerView = v.findViewById(R.id.recycler_grid_friends);
        // With HORIZONTAL orientation the span count of 3 is the number of rows, so items fill
        // each column of three before the next column starts.
        layoutManager = new GridLayoutManager(v.getContext(), 3, GridLayoutManager.HORIZONTAL, false);
        // The adapter shares the friends list, which is filled in onResume()
        adapter = new ContactsPreviewAdapter(friends);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0,25));

        ImageButton nextButton = v.findViewById(R.id.recycler_next_button);
        nextButton.setOnTouchListener(new ButtonHighlight(nextButton, null));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushing and then peeking the EVENT stack shows the SendEvent just created.
                NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, new SendEvent(friends));
                showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.EVENT));
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Add new recipients from InviteFragment
        friends.addAll(InviteFragment.recipients);
        addGroupsToList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove all friends from the list to prevent duplicates on other fragment transitions
        friends.clear();
    }
}
