/*
 * Previews the invite held in the shared InviteFragment.eventObj and sends it. onCreateView binds
 * the views, fills them from that event, and shows either a map or a virtual-event label. The send
 * button sets the owner, saves the event, updates the invitees, and sends their notifications. It
 * then copies the event, clears the shared invite state, moves to the home tab, and shows a
 * success dialog. Last, it asks for a short link in the background and writes it to the database
 * when it arrives.
 */
package com.solmero.wing.Event;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.Event;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SendEvent extends CustomFragment {

    private TextView title, description, capacity, date, address, virtualLinkTV;
    private MapView mapView;
    private CardView mapBackground;
    private Button sendButton;
    private View view;
    Bundle savedInstance;
    private AlertDialog.Builder myBuilder;
    private ScrollView scrollView;

    private GoogleMap googleMap;

    //for sending notifications to the invitees
    List<CellObject> invitees;
    /**
     * Recipient ID to value map passed to Event.updateInvitees and updateInviteesEventList.
     */
    Map<String, Object> inviteesID;

    public SendEvent(){
        super("Preview Invite");
    }

    public SendEvent(List<CellObject> recipients){
        super("Preview Invite");
        inviteesID = new HashMap<>();
        invitees = new ArrayList<>();
        for (CellObject c: recipients) {
            // Each recipient ID maps to the value 3. A duplicate ID writes the same key again, so
            // the map holds it once while the list keeps every entry.
            inviteesID.put(c.getID(), 3);
            invitees.add(c);
        }
    }

    // attaches the scroll view to the toolbar while this screen is visible
    @Override
    public void onResume() {
        super.onResume();
        // scrollView is bound in onCreateView, which runs before onResume, so the toolbar gets a
        // real view here; it must be set before setupScrollingView is called.
        NewHomeScreen.myToolbar.setScrollingView(scrollView);
        NewHomeScreen.myToolbar.setupScrollingView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the toolbar on pause so it stops following this screen's scroll view once
        // another screen takes over.
        NewHomeScreen.myToolbar.disableScrollingView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_send_event, container, false);
        // setUpScreen must run first, since initializeFields writes into the view references it
        // assigns.
        setUpScreen();//set up the frames on the screen
        initializeFields();//display the current information

        savedInstance = savedInstanceState;

        //display the map with the marker showing where the event is located
        if (InviteFragment.eventObj.virtualEvent()) {
            mapView.setVisibility(View.GONE);
            address.setText(Event.createColoredVirtualLabel());
            mapBackground.setElevation(0);
        } else {
            mapView.setVisibility(View.VISIBLE);
            // The saved state is handed to the map setup so the MapView can restore itself.
            InviteFragment.eventObj.setUpMap(mapView, savedInstanceState);
            mapBackground.setElevation(2);
        }

        return view;
    }

    /*
    This method sets up all of the fields on the screen and makes sure that the references are set up correctly
    nothing more
     */
    private void setUpScreen(){

        mapBackground = view.findViewById(R.id.cardBehindMap);

        mapView = view.findViewById(R.id.sendCardMapViewID);
        title = view.findViewById(R.id.eventTitleID);
        description = view.findViewById(R.id.eventDescriptionID);
        capacity = view.findViewById(R.id.eventCapacityID);
        date = view.findViewById(R.id.eventTimeID);
        address = view.findViewById(R.id.cardSendAddressID);
        sendButton = view.findViewById(R.id.sendInviteBtnID);
        virtualLinkTV = view.findViewById(R.id.virtual_link_text_send_event);
        scrollView = view.findViewById(R.id.scroll_view);
        // requireNonNull throws if the fragment has no context yet; the builder is kept for the
        // success dialog shown after sending.
        myBuilder = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.AlertDialogTheme);
    }


    /*
    This method displays the event's information in each of the fields.
     */
    private void initializeFields(){

        title.setText(InviteFragment.eventObj.getEventName());
        description.setText(InviteFragment.eventObj.getInfo());
        capacity.setText(InviteFragment.eventObj.returnCapInEventCardView());
        date.setText(Event.convertTime(InviteFragment.eventObj.getDate(), false));

        if (InviteFragment.eventObj.virtualEvent()) {
            // Virtual events show their link instead of an address; physical events leave the link
            // text untouched.
            virtualLinkTV.setText(InviteFragment.eventObj.virtualURL());
        } else {
            address.setText(InviteFragment.eventObj.returnAddress());
        }


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set the ownerBools
                InviteFragment.eventObj.setOwner(NewHomeScreen.wingUser.id);

                //send event
                Event.sendEvent(InviteFragment.eventObj);
                // The button is disabled right after the event is sent so a second tap cannot send
                // it again.
                sendButton.setClickable(false);
                sendButton.setEnabled(false);

                //update the invitees of the new event
                Event.updateInvitees(InviteFragment.eventObj, inviteesID);
                Event.updateInviteesEventList(InviteFragment.eventObj, inviteesID);

                //send the notifications
                System.out.println("SENDING NOTIF");
                Event.sendNotifications(InviteFragment.eventObj, invitees);
                // The link callback below finishes only after the shared invite state is cleared,
                // so it works on this copy instead of InviteFragment.eventObj.
                final Event event = InviteFragment.eventObj.deepCopy();

                InviteFragment.clearStaticFields();
                transitionFragment();

                // Create a dynamic link .
                Event.createDynamicLink(event, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // Without a link the URL stays empty, and sharing the invite makes one later.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // On success the short link is stored in the copied event and also written
                        // under events/<eventID>/data/URL.
                        Uri invitationUrl = task.getResult().getShortLink();

                        System.out.println("\nSHORTEDNED URL");
                        System.out.println(invitationUrl);
                        event.setEventURL(invitationUrl.toString());
                        FirebaseDatabase.getInstance().getReference("events").child(event.eventID()).child("data").child("URL").setValue(event.url());
                    }
                });
            }
        });

    }

    /*
    This method transitions from the inviteFragment to the MyEvents area.
     */

    private void transitionFragment(){
        // The Event tab's stack is emptied and given a new InviteFragment as its default and only
        // screen, so the tab reopens at a blank invite; then the view moves to the home tab.
        NewHomeScreen.screenStack.clearStack(ScreenStack.TabName.EVENT);
        NewHomeScreen.screenStack.setDefaults(ScreenStack.TabName.EVENT, new InviteFragment());
        NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, NewHomeScreen.screenStack.getDefault(ScreenStack.TabName.EVENT));
        transitionFragment(R.id.nav_home);

        // The confirmation appears after the screen change, using the builder created with this
        // fragment's context.
        customUserNotification();

    }

    private void customUserNotification(){
        //let the user know that the invite was sent
        myBuilder.setTitle("Success!");
        myBuilder.setMessage("Your invite has been sent!");
        // The only button just closes the dialog; nothing else happens on confirm.
        myBuilder.setPositiveButton("Awesome \uD83D\uDE00", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        myBuilder.show();
    }
}
