package com.solmero.wing.Event;

import androidx.fragment.app.Fragment;

import com.solmero.wing.GlobalFuncs.FragmentChangeListener;
import com.solmero.wing.MainScreen.NewHomeScreen;

// Class to make fragment transitions easier from other fragments
//
// getFragmentTitle() gets the title as a string
// showOtherFragment(Fragment x) will switch from this fragment to Fragment x
public class CustomFragment extends Fragment {
    private String fragmentTitle;
    /**
     * Leaves the title null.
     */
    public CustomFragment() {}

    public CustomFragment(String title) {fragmentTitle = title;}

    public String getFragmentTitle() {
        return fragmentTitle;
    }

    public void showOtherFragment(Fragment f) {
        showOtherFragment(this, f);
    }

    /**
     * The first argument's activity must implement FragmentChangeListener, or the cast throws. It
     * must also still be attached, because getActivity() is null otherwise.
     */
    public static void showOtherFragment(Fragment currentFragment, Fragment f) {
        ((FragmentChangeListener) currentFragment.getActivity()).transitionFragment(f);
    }

    /**
     * Selects the bottom navigation item with this menu ID.
     */
    public void transitionFragment(int menuID) {
        NewHomeScreen.mBottomNav.setSelectedItemId(menuID);
    }
}
