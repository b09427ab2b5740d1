/*
 * Shows one event invite and lets the viewer answer it, keeping the answer and the attendee list
 * in sync with the Firebase node events/<eventID>. onCreateView binds the views, fills the card
 * and picks how the location or virtual link is shown from the event's protected and virtual
 * flags. onResume starts a HandlerThread, registers a MediaStore observer on it and attaches a
 * child listener to the event's users node; onPause undoes all three and empties the attendee
 * list. The viewer's own entry under users (accept writes 1, reject writes 0) drives the buttons
 * and whether a protected location or link is revealed. Options-menu actions come back through
 * handleOptions, and ListWrapper holds the attendees and their count.
 */
package com.solmero.wing.Event;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.Event;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.GlobalFuncs.SpacingItemDecoration;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InviteViewFragment extends CustomFragment implements OptionsAction{

    private TextView title;
    private TextView address;
    private TextView description;
    private TextView capacity;
    private TextView date;
    private TextView peopleCount;

    /**
     * Keys of every child seen under the users node, whatever its value. It feeds the FriendPicker
     * and the per-user cleanup on DELETE.
     */
    private Set<String> friendsIds;
    /**
     * Holds only the users whose entry is 1, that is, those attending.
     */
    private ListWrapper friends;
    /**
     * Created and started in onResume and quit in onPause. Its looper runs the screenshot
     * observer's callbacks off the main thread.
     */
    HandlerThread handlerThread;

    private Event currentEvent;

    private AlertDialog.Builder myBuilder;

    private Button acceptButton;
    private Button rejectButton;
    private LinearLayout buttonStack;

    private ContactsPreviewAdapter adapter;

    private View view;
    private RecyclerView optionsRecyclerView;
    private View optionsMenu;

    private TextView virtualLinkTV;

    private RecyclerView usersGoingList;

    SharedPreferences pref;

    /**
     * Counts MediaStore change callbacks. Every third one sends a screenshot notification and
     * resets the count.
     */
    int changeCount = 0;

    /**
     * Kept so that updateProtectedMap can call setUpMap later, once the viewer has accepted.
     */
    Bundle savedInstance;

    private MapView mapView;
    private CardView mapBackground;

    /**
     * Built once in onCreateView, then attached in onResume and removed in onPause, so the same
     * instance must be used for both calls.
     */
    private ChildEventListener childEventListener;
    /**
     * Reassigned on each resume so that onPause unregisters the observer that is currently
     * registered.
     */
    private ContentObserver screenshotObserver;

    /**
     * Only the Event constructor sets currentEvent, friends and friendsIds, which onCreateView,
     * setUpScreen and the listener all dereference.
     */
    public InviteViewFragment() {
        super("Invites");
    }

    public InviteViewFragment(Event currentEvent) {
        super("Invites");
        this.currentEvent = currentEvent;
        friends = new ListWrapper();
        this.friendsIds = new HashSet<String>();
    }

    /**
     * Builds the users-node listener without attaching it; getUsersGoing attaches it. Each child's
     * key is a user id and its value is that user's answer. A value of 1 adds the user to friends,
     * and any other value removes them if present. When the key is the current user, the value is
     * also passed to setResponseState.
     */
    public void setupChildEventListener(){

        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                friendsIds.add(dataSnapshot.getKey());
                if(dataSnapshot.getKey().equals(NewHomeScreen.wingUser.id)){
                    // The stored value is read as a Long. A value that is not a number would throw
                    // here.
                    int responseState = (int) (long) dataSnapshot.getValue();
                    setResponseState(responseState);
                }

                // Only 1 counts as attending. ListWrapper.add ignores a user already in the list,
                // so repeated 1s do not duplicate a row.
                if((long)dataSnapshot.getValue() == 1){
                    User.getUserForAndAddToList(dataSnapshot.getKey(), currentEvent.eventID(), friends);
                }
                else{
                    // A User built from the key alone is the lookup probe, so finding the row
                    // depends on User's equality check.
                    int pos = friends.list.indexOf(new User(dataSnapshot.getKey()));
                    if(pos >= 0){
                        friends.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // Mirrors onChildAdded, but leaves friendsIds alone because the key was already
            // recorded when the child was added.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if(dataSnapshot.getKey().equals(NewHomeScreen.wingUser.id)) {
                    int responseState = (int) (long) dataSnapshot.getValue();
                    setResponseState(responseState);
                }

                if((long)dataSnapshot.getValue() == 1){
                    User.getUserForAndAddToList(dataSnapshot.getKey(), currentEvent.eventID(), friends);
                }
                else{
                    int pos = friends.list.indexOf(new User(dataSnapshot.getKey()));
                    if(pos >= 0){
                        friends.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // A removed child leaves both the id set and the attendee list, so it no longer
                // gets the DELETE cleanup or the picker exclusion.
                friendsIds.remove(dataSnapshot.getKey());
                int pos = friends.list.indexOf(new User(dataSnapshot.getKey()));
                if(pos >= 0){
                    friends.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

    }
     /**
      * Creates a Handler on handlerThread's looper, so handlerThread must already be started, as
      * onResume ensures. It then registers an observer on external images, with descendants
      * included, so URIs of individual items also trigger it.
      */
     private void HandleEventScreenshots(){
         Handler mHandler =  new Handler(handlerThread.getLooper()){
             @Override
             public void handleMessage(Message msg){
                 super.handleMessage(msg);
             }
         };

         getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver = new ContentObserver(mHandler) {
             @Override
             public boolean deliverSelfNotifications() {
                 Log.d("TAG", "deliverSelfNotifications");
                 return super.deliverSelfNotifications();
             }

             @Override
             public void onChange(boolean selfChange) {
                 super.onChange(selfChange);
             }

             // Only the two-argument onChange counts changes. For example, three callbacks give
             // one sendScreenshotNotification call and set changeCount back to 0, and a fourth
             // callback starts a new count of 1.
             @Override
             public void onChange(boolean selfChange, Uri uri) {
                 Log.d("TAG", "onChange " + uri.toString());
                 changeCount++;
                 if (changeCount == 3) {
                     Event.sendScreenshotNotification(currentEvent, pref);
                     changeCount = 0;
                 }
                 super.onChange(selfChange, uri);
             }
         });
     }

    /**
     * The order matters. The listener is built first, setUpScreen binds the views that
     * initializeFields and setupRecyclerList use, and setUpScreen also needs friends from the
     * constructor. The four-way branch then decides what the location area shows before any answer
     * has loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        //inflate layout
        view = inflater.inflate(R.layout.fragment_invite_view, container, false);

        setupChildEventListener();

        //setup
        setUpScreen();

        this.initializeFields();

        this.setupRecyclerList();

        // pref is passed to the screenshot and cancellation notification senders.
        pref = getContext().getSharedPreferences("UserData", Context.MODE_MULTI_PROCESS);

        savedInstance = savedInstanceState;


        // Protected virtual event: the map is hidden and the link stays behind placeholder text
        // until setResponseState(1) reveals it.
        if(currentEvent.isProtected() && currentEvent.virtualEvent()) {
            mapView.setVisibility(View.INVISIBLE);
            resetVirtualURLText();
            mapBackground.setElevation(0);
            address.setText(Event.createColoredVirtualLabel());
        }
        else if(currentEvent.isProtected()) {
            mapView.setVisibility(View.VISIBLE);
            resetProtectedMap();
            address.setText("In-Person Event");
            mapBackground.setElevation(2f);
        }
        else if(currentEvent.virtualEvent()){
            mapView.setVisibility(View.INVISIBLE);
            virtualLinkTV.setText(currentEvent.virtualURL());
            mapBackground.setElevation(0);
            address.setText(Event.createColoredVirtualLabel());

        }
        else {
            mapView.setVisibility(View.VISIBLE);
            address.setText(currentEvent.returnAddress());
            currentEvent.setUpMap(mapView, savedInstanceState);
            mapBackground.setElevation(2f);
        }


        return view;
    }

    //sets up the screen elements
    private void setUpScreen(){
        mapBackground = view.findViewById(R.id.cardBehindMap);
        mapView = view.findViewById(R.id.sendCardMapViewID);
        title = view.findViewById(R.id.eventTitleID);
        description = view.findViewById(R.id.eventDescriptionID);
        capacity = view.findViewById(R.id.eventCapacityID);
        date = view.findViewById(R.id.eventTimeID);
        address = view.findViewById(R.id.cardSendAddressID);
        buttonStack = view.findViewById(R.id.buttons_stack);
        acceptButton = view.findViewById(R.id.invite_accept_button);
        rejectButton = view.findViewById(R.id.invite_deny_button);
        peopleCount = view.findViewById(R.id.invite_count_label);
        optionsMenu = view.findViewById(R.id.options_menu);

        myBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        virtualLinkTV = view.findViewById(R.id.virutal_event_text_view_invite_view);

        friends.setPeopleCount(peopleCount);
    }

    // sets up the recycler views for the invites and the options menu
    private void setupRecyclerList(){
        optionsRecyclerView = view.findViewById(R.id.options_menu_list);
        RecyclerView.LayoutManager optionsManager = new LinearLayoutManager(view.getContext());
        OptionLauncherClass olc = new OptionLauncherClass(this);
        if(currentEvent.ownerIs()) {
            olc.setOptions(Option.ownerOptions);
        }
        else {
            olc.setOptions(Option.recipOptions);
        }
        optionsRecyclerView.setAdapter(olc);
        optionsRecyclerView.setLayoutManager(optionsManager);

        usersGoingList = view.findViewById(R.id.invite_recycler);
        RecyclerView.LayoutManager usersGoingManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        usersGoingList.setLayoutManager(usersGoingManager);
        adapter = new ContactsPreviewAdapter(friends.list, getContext(), myBuilder);
        usersGoingList.setAdapter(adapter);
        usersGoingList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 25));

    }

    // update the card view ui
    private void initializeFields(){
        title.setText(currentEvent.getEventName());
        description.setText(currentEvent.getInfo());
        capacity.setText(currentEvent.returnCapInEventCardView());
        date.setText(Event.convertTime(currentEvent.getDate(), false));

        buttonStack.setVisibility(View.VISIBLE);
        setupResponseButtons();
        setupOptionsMenu();
    }


    /**
     * 0 (rejected) enables only accept, and 1 (accepted) enables only reject. Any other value
     * enables both. Only 1 reveals a protected link or map; the other states put the placeholder
     * back. For example, a viewer who rejects after accepting gets the protected map cleared
     * again.
     */
    private void setResponseState(int response){
        if(response == 0){

            acceptButton.setEnabled(true);
            rejectButton.setEnabled(false);
            if(currentEvent.isProtected() && currentEvent.virtualEvent()){
                resetVirtualURLText();
            }
            else if(currentEvent.isProtected()){
                resetProtectedMap();
            }

        }
        else if(response == 1){

            acceptButton.setEnabled(false);
            rejectButton.setEnabled(true);
            if(currentEvent.isProtected() && currentEvent.virtualEvent()){
                updateVirtualURLText();
            }
            else if(currentEvent.isProtected()){
                updateProtectedMap();
            }
        }
        else{
            acceptButton.setEnabled(true);
            rejectButton.setEnabled(true);
            if(currentEvent.isProtected() && currentEvent.virtualEvent()){
                resetVirtualURLText();
            }
            else if(currentEvent.isProtected()){
                resetProtectedMap();
            }
        }
    }

    //setup the accept and reject buttons
    private void setupResponseButtons(){
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quick local check against the live attendee count. The transaction below
                // checks the capacity again against the server's data.
                if(friends.peopleCountGoing >= currentEvent.getCapacity()){
                    DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Sorry, event is at capacity.");
                }
                else{
                    // unprotected events accept responses up to 30 minutes after the start
                    long time = currentEvent.isProtected() ? 0 : 1800000L;
                    if(currentEvent.getDate() + time >= System.currentTimeMillis()) {
                        // The transaction runs on the whole event node, so the attendee count and
                        // the write of 1 are applied together, even when other users accept at the
                        // same time.
                        FirebaseDatabase.getInstance().getReference("events").child(currentEvent.eventID()).runTransaction(new Transaction.Handler() {

                            boolean success = false;

                            @NonNull
                            @Override
                            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                // A node with no children means the event was deleted. It is
                                // returned unchanged, so onComplete sees an empty snapshot and
                                // reports the cancellation.
                                if (!mutableData.hasChildren()) {
                                    success = false;
                                    Log.i("SetUpButtons", "Accept: Event no longer exists.");
                                    return Transaction.success(mutableData);
                                }
                                // The count comes from the server data rather than the local list.
                                // success is assigned on every path, so if Firebase reruns
                                // doTransaction, the last run decides the outcome.
                                int count = 0;
                                for (MutableData m : mutableData.child("users").getChildren()) {
                                    if ((long) m.getValue() == 1) {
                                        count++;
                                    }
                                }
                                // For example, with capacity 10 and ten entries equal to 1,
                                // nothing is written and success stays false.
                                if (count >= currentEvent.getCapacity()) {
                                    success = false;
                                    return Transaction.success(mutableData);
                                }
                                mutableData.child("users").child(NewHomeScreen.wingUser.id).setValue(1);
                                success = true;
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                                // The outcomes are checked in order: a save error, then a deleted
                                // event (which pops back), then the capacity refusal, and only
                                // then is the accepted state applied.
                                if (databaseError != null) {
                                    DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Sorry, your answer could not be saved.");
                                } else if (!dataSnapshot.hasChildren()) {
                                    DialogueBoxes.displaySingleActionDialogueBox(myBuilder, "Uh Oh", currentEvent.getEventName() + " has been cancelled.", false, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Popping this screen and then peeking shows the
                                            // screen below it in the INVITE tab.
                                            NewHomeScreen.screenStack.pop(ScreenStack.TabName.INVITE);
                                            showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.INVITE));
                                        }
                                    });
                                    Log.d("InviteVAcceptBtn", "postTransaction:onComplete:" + databaseError);
                                } else {
                                    if (!success) {
                                        DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Sorry, event is at capacity.");
                                    } else {
                                        setResponseState(1);
                                        Log.d("InviteVAcceptBtn", "postTransaction:onComplete:" + databaseError);
                                    }
                                }
                            }
                        });
                    }
                    else{
                        DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Sorry, time to respond has expired.");
                    }
                }

            }
        });

        // Rejecting uses the same time window but has no capacity check, because writing 0 never
        // adds an attendee.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long time = currentEvent.isProtected() ? 0 : 1800000L;
                if(currentEvent.getDate() + time >= System.currentTimeMillis()) {
                    FirebaseDatabase.getInstance().getReference("events").child(currentEvent.eventID()).runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                            if(!mutableData.hasChildren()){
                                Log.i("SetUpButtons", "Reject: Event no longer exists.");
                                return Transaction.success(mutableData);
                            }
                            mutableData.child("users").child(NewHomeScreen.wingUser.id).setValue(0);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                            if(databaseError != null){
                                DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Sorry, your answer could not be saved.");
                            }
                            else if(!dataSnapshot.hasChildren()){
                                DialogueBoxes.displaySingleActionDialogueBox(myBuilder, "Uh Oh", currentEvent.getEventName() + " has been cancelled.", false, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        NewHomeScreen.screenStack.pop(ScreenStack.TabName.INVITE);
                                        showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.INVITE));
                                    }
                                });
                                Log.d("InviteVAcceptBtn", "postTransaction:onComplete:" + databaseError);
                            }
                            else{
                                Log.i("SetUpButtons", "Reject: Setting Response State to 0");
                                setResponseState(0);
                                Log.d("InviteVAcceptBtn", "postTransaction:onComplete:" + databaseError);
                            }
                        }
                    });
                }
                else{
                    DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Sorry, time to respond has expired.");
                }

            }
        });
    }

    //sets up the options menu behavior
    private void setupOptionsMenu(){
        optionsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsMenu.setVisibility(View.GONE);
            }
        });
    }

    //sets up who is going on the event
    private void getUsersGoing(){
        //fetch the data for users responding to the invite
        friends.setAdapter(adapter);
        FirebaseDatabase.getInstance().getReference("events").child(currentEvent.eventID()).child("users").addChildEventListener(childEventListener);
    }

    /**
     * Undoes onResume. The list is emptied and its count reset because re-attaching the listener
     * replays every child, so the count would otherwise be off.
     */
    @Override
    public void onPause(){
        super.onPause();
        NewHomeScreen.myToolbar.disableScrollingView();
        FirebaseDatabase.getInstance().getReference("events").child(currentEvent.eventID()).child("users").removeEventListener(childEventListener);
        friendsIds.clear();
        friends.clear();
        adapter.notifyDataSetChanged();
        getContext().getContentResolver().unregisterContentObserver(screenshotObserver);
        handlerThread.quit();
    }

    /**
     * The thread is started before HandleEventScreenshots, since that method's Handler needs the
     * thread's looper.
     */
    @Override
    public void onResume(){
        super.onResume();
        handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        NewHomeScreen.myToolbar.setScrollingView(view.findViewById(R.id.scroll_view));
        NewHomeScreen.myToolbar.setupScrollingView();
        HandleEventScreenshots();
        setHasOptionsMenu(true);
        getUsersGoing();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator){
        inflator.inflate(R.menu.options_button, menu);
        super.onCreateOptionsMenu(menu, inflator);
    }

    /**
     * The toolbar's options item shows and hides the overlay each time it is tapped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.optionMenuID){
            if(optionsMenu.getVisibility() != View.VISIBLE){
                optionsMenu.setVisibility(View.VISIBLE);
            }
            else{
                optionsMenu.setVisibility(View.GONE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs the attendee list with a running count. peopleCountGoing tracks the list size through
     * add, remove and clear, and add uses it as the insert position. setAdapter must be called
     * before add or remove is called. clear does not notify the adapter, so the caller does that.
     */
    public static class ListWrapper {

        public List<CellObject> list;
        private RecyclerView.Adapter adapter;
        private TextView peopleCount;

        public ListWrapper(){
            list = new ArrayList<>();
        }

        public int peopleCountGoing = 0;
        private String countText = " \t " + peopleCountGoing + " Attending: ";

        public void setAdapter(RecyclerView.Adapter adapter){
            this.adapter = adapter;
        }

        public void setPeopleCount(TextView view){
            this.peopleCount = view;
        }

        /**
         * Duplicates are skipped. For example, with 2 entries a new user is inserted at position
         * 2, the count becomes 3 and the label reads " \t 3 Attending: ".
         */
        public void add(CellObject c){
            if(!list.contains(c)) {
                list.add(c);
                adapter.notifyItemInserted(peopleCountGoing);
                peopleCountGoing++;
                countText = " \t " + peopleCountGoing + " Attending: ";
                if(peopleCount != null)
                    peopleCount.setText(countText);
            }
        }

        /**
         * pos must be a valid index, which callers make sure of by checking indexOf >= 0 first.
         */
        public void remove(int pos){
            list.remove(pos);
            adapter.notifyItemRemoved(pos);
            peopleCountGoing--;
            countText = " \t " + peopleCountGoing + " Attending: ";
            if(peopleCount != null)
                peopleCount.setText(countText);
        }

        public void clear(){
            list.clear();
            peopleCountGoing = 0;
            countText = " \t " + peopleCountGoing + " Attending: ";
        }
    }

    /**
     * Called only after an accepted answer. The link appears from the event's start time onward;
     * before that, the text gives the time to check back.
     */
    private void updateVirtualURLText(){
        System.out.println("UPDATE VIRTUAL URL FUNCTION");
        if(System.currentTimeMillis() >= currentEvent.getDate()){
            virtualLinkTV.setText(currentEvent.virtualURL());
        }
        else{
            virtualLinkTV.setText("This is a virtual event. To get the link to the event, please check back here at " + Event.convertTime(currentEvent.getDate(), false));
        }
    }

    private void resetVirtualURLText(){
        virtualLinkTV.setText("This is a virtual event. A link for the virtual event will be available to those who are attending the event.");
    }

    /**
     * Called only after an accepted answer. The map and address are filled in once the start time
     * is reached; before that, only the check-back time is shown.
     */
    private void updateProtectedMap(){

        if(System.currentTimeMillis() >= currentEvent.getDate()){
            mapBackground.setVisibility(View.VISIBLE);
            virtualLinkTV.setText("");
            currentEvent.setUpMap(mapView, savedInstance);
            address.setText(currentEvent.returnAddress());
        }
        else{
            virtualLinkTV.setText("This is a protected event. To get the address of the event, please check back here at " + Event.convertTime(currentEvent.getDate(), false));
        }

    }

    /**
     * The map is updated asynchronously: its markers are cleared and the camera is moved to 0,0,
     * so no location shows until the address is revealed.
     */
    private void resetProtectedMap(){
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(0,0)).build()));
            }
        });
        virtualLinkTV.setText("This is a protected event. The location of the event will be available to those who are attending.");
    }

     /**
      * SHARE builds a short link only while the event has no URL, then reuses it. INVITEINAPP
      * opens the picker with the ids already invited. DELETE and DELETERECIP act only after the
      * dialog is confirmed. CANCEL and any other option just hide the overlay.
      */
     @Override
    public void handleOptions(Option.OptionName name) {
        switch (name) {

            case SHARE:
                if(currentEvent.url().isEmpty()){
                    optionsMenu.setVisibility(View.GONE);

                    Event.createDynamicLink(currentEvent, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if(!task.isSuccessful()){
                                DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Sorry, the link to share could not be made.");
                                return;
                            }
                            Uri shortURL = task.getResult().getShortLink();

                            System.out.println("\nSHORTEDNED URL");
                            System.out.println(shortURL);

                            // setEventURL makes later SHARE taps on this screen take the reuse
                            // branch. The link is also stored under the event's data/URL.
                            currentEvent.setEventURL(shortURL.toString());

                            FirebaseDatabase.getInstance().getReference("events").child(currentEvent.eventID()).child("data").child("URL").setValue(currentEvent.url());
                            Intent intent = Event.createShareURLIntent(currentEvent, shortURL);
                            startActivity(intent);
                        }
                    });
                }
                else{
                    Intent intent = Event.createShareURLIntent(currentEvent, Uri.parse(currentEvent.url()));
                    optionsMenu.setVisibility(View.GONE);
                    startActivity(intent);
                }

                break;
            case INVITEINAPP:
                // The picker receives a copy, so later listener updates here do not change the set
                // it holds.
                NewHomeScreen.screenStack.push(ScreenStack.TabName.INVITE, new FriendPicker(currentEvent, new HashSet<>(friendsIds)));
                showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.INVITE));
                break;
            case DELETE:
                DialogueBoxes.displayDialogueBox(myBuilder, "Are you sure you want to cancel this event?", "The event will be cancelled and recipients will get a notification informing them that it was cancelled.", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FirebaseDatabase.getInstance().getReference("events").child(currentEvent.eventID()).removeValue();
                        // friendsIds covers everyone who has any answer, not just attendees, while
                        // the cancellation notification goes only to friends.list.
                        for (String p : friendsIds) {
                            FirebaseDatabase.getInstance().getReference("users").child(p).child("Events").child(currentEvent.eventID()).removeValue();
                        }
                        Event.sendCancelledNotification(currentEvent, friends.list, pref);
                        optionsMenu.setVisibility(View.GONE);
                        NewHomeScreen.screenStack.pop(ScreenStack.TabName.INVITE);
                        showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.INVITE));
                    }
                });
                break;
            case DELETERECIP:
                DialogueBoxes.displayDialogueBox(myBuilder, "Are you sure you want to delete this invite?", "This will automatically reject the invite and remove the invite from your invites list.", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This runs reject's own click handler, including its time-window check.
                        // Outside the window only the expiry dialog appears, but the invite entry
                        // is still removed.
                        InviteViewFragment.this.rejectButton.callOnClick();
                        FirebaseDatabase.getInstance().getReference("users").child(NewHomeScreen.wingUser.id).child("Events").child(currentEvent.eventID()).removeValue();
                        acceptButton.setEnabled(false);
                        rejectButton.setEnabled(false);
                        setHasOptionsMenu(false);
                        NewHomeScreen.screenStack.pop(ScreenStack.TabName.INVITE);
                        showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.INVITE));
                    }
                });
                break;
            case BLOCK:
                NewHomeScreen.wingUser.blockUser(currentEvent.getOwner(), "Are you sure you want to block the host?", "You will no longer receive any future invites from this host. To unblock the host, visit the settings page.", myBuilder);
                break;
            case REPORT:
                NewHomeScreen.reportWeb.displayReportScreen();
                break;
            case CANCEL:
                optionsMenu.setVisibility(View.GONE);
                break;
            default:
                optionsMenu.setVisibility(View.GONE);
                break;
        }
    }
}
