package com.solmero.wing.GlobalFuncs;

import androidx.fragment.app.Fragment;

// Callback for switching the displayed fragment.
public interface FragmentChangeListener {
    /**
     * Called to replace the screen currently shown with newScreen.
     */
    public void transitionFragment(Fragment newScreen);
}
