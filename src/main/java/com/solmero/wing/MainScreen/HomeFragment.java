/*
 * Home tab screen: a four-column grid of preset emojis, where tapping one opens a prefilled invite
 * in the Event tab. It also has an account button that opens the account screen on top of the Home
 * tab. It relies on NewHomeScreen's static screenStack and myToolbar, so both must already exist
 * when this fragment is created and resumed. It hands its adapter to the toolbar only while it is
 * resumed.
 */
package com.solmero.wing.MainScreen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.PresetInviteButton;
import com.solmero.wing.Event.CustomFragment;
import com.solmero.wing.Event.InviteFragment;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.ProfilePage.AccountScreen;
import com.solmero.wing.R;

public class HomeFragment extends CustomFragment{

    EmojiAdapter mAdapter;
    RecyclerView emojiRecycler;
    public HomeFragment(){
        super("Let's Go");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true); //This is required to display the options menu
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        emojiRecycler = view.findViewById(R.id.emoji_recycler);
        emojiRecycler.setBackgroundColor(Color.WHITE);
        // Four columns, scrolling vertically.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), 4, GridLayoutManager.VERTICAL, false);
        emojiRecycler.setLayoutManager(mLayoutManager);

        mAdapter = new EmojiAdapter() {
            @Override
            public void emojiSelect(PresetInviteButton button) {
                // The Event tab's stack is emptied and that tab is switched to, and then it is
                // given a new InviteFragment built from the preset's name and event info. The
                // fragment shown afterwards is read back with peek, so it is the one just pushed.
                NewHomeScreen.screenStack.clearStack(ScreenStack.TabName.EVENT);
                transitionFragment(R.id.nav_event);
                NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, new InviteFragment(button.getName(), button.getEventInfo()));
                InviteFragment.clearStaticFields();
                showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.EVENT));
            }
        };
        emojiRecycler.setAdapter(mAdapter);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        emojiRecycler.setHasFixedSize(true);



        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.account_btn, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.accountButton){
            showOtherFragment();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showOtherFragment(){
        // The account screen is pushed onto the Home tab's stack, so back or a second tap on the
        // Home tab pops it and returns to this grid.
        NewHomeScreen.screenStack.push(ScreenStack.TabName.HOME, new AccountScreen());
        showOtherFragment(this, NewHomeScreen.screenStack.peek(ScreenStack.TabName.HOME));
    }

    @Override
    public void onResume() {
        super.onResume();
        NewHomeScreen.myToolbar.enableSearchBar();
        // The toolbar's search is given this adapter each time the fragment resumes, and onPause
        // disables it again. This keeps the search bar and the scroll tracking tied to this grid
        // only while it is in front.
        NewHomeScreen.myToolbar.configureSearchView(new EmojiAdapter[]{mAdapter});
        NewHomeScreen.myToolbar.setScrollingView(emojiRecycler);
        NewHomeScreen.myToolbar.setupScrollingView();
    }

    @Override
    public void onPause() {
        super.onPause();
        NewHomeScreen.myToolbar.disableSearchBar();
        NewHomeScreen.myToolbar.disableScrollingView();
    }
}
