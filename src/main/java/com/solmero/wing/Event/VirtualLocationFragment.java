/*
 * Screen for entering a virtual event's link and choosing whether it is protected, both stored on
 * the shared InviteFragment.eventObj. onResume loads the two values from that event and onPause
 * writes them back, so edits survive leaving and returning without pressing next. The next button
 * refuses an empty link with a dialog; otherwise it saves both values and pushes a FriendPicker
 * onto the Event tab's stack and shows it.
 */
package com.solmero.wing.Event;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;

public class VirtualLocationFragment extends CustomFragment {

    private View view;

    private ImageButton nextButton;

    private TextView virtualLinkText;

    private Switch locationProtection;

    private AlertDialog.Builder myBuilder;

    public VirtualLocationFragment() {
        super("Virtual Event");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are bound in onCreateView, which runs before onResume, so they can be filled from
        // the event here.
        virtualLinkText.setText(InviteFragment.eventObj.virtualURL());
        locationProtection.setChecked(InviteFragment.eventObj.isProtected());
    }
    @Override
    public void onPause() {
        super.onPause();
        InviteFragment.eventObj.setVirtualURL(virtualLinkText.getText().toString());
        InviteFragment.eventObj.setProtected(locationProtection.isChecked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_virtual_location, container, false);

        setUpScreen();
        setUpNextButton();
        setSwitchState();

        return view;
    }


    /**
     * Tints the switch's thumb and track with a single list, light blue when checked and gray
     * otherwise. A ColorStateList uses the first state set that matches, and the empty set matches
     * every state, so it has to stay last; placed first, the switch would always be gray.
     */
    private void setSwitchState() {

        int checkedColor = Color.rgb(118, 198, 245);
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked}, // checked
                new int[] { }  // unchecked
        };
        int[] colors = new int[] {
                checkedColor,
                Color.GRAY
        };
        ColorStateList list = new ColorStateList(states, colors);
        locationProtection.getThumbDrawable().setTintList(list);
        locationProtection.getTrackDrawable().setTintList(list);
    }


    private void setUpScreen(){
        virtualLinkText = view.findViewById(R.id.virtual_link_text);
        nextButton = view.findViewById(R.id.nextButtonVirtual);
        locationProtection = view.findViewById(R.id.protection_switch);
        // The builder is used only for the empty-link warning.
        myBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
    }

    private void setUpNextButton(){
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Only an empty field is rejected; a link of one space has length 1 and passes.
                if(virtualLinkText.getText().length() == 0){

                    DialogueBoxes.displayDialogueBox(myBuilder, "Invalid Text!", "Please enter some text.");

                } else {
                    //save link text
                    InviteFragment.eventObj.setVirtualURL(virtualLinkText.getText().toString());
                    System.out.println(InviteFragment.eventObj);
                    //save protection boolean
                    InviteFragment.eventObj.setProtected(locationProtection.isChecked());


                    //showing the next fragment of inviteFragment
                    NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, new FriendPicker());
                    // peek returns the FriendPicker just pushed, so that is the screen shown.
                    showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.EVENT));
                }



            }
        });
    }
}
