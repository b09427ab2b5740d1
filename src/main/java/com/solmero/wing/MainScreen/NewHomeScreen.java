/*
 * Main activity that hosts four tabs in one frame and keeps a separate back stack of
 * CustomFragments for each tab in the static screenStack. Several actions end the same way:
 * choosing a tab, the toolbar's up button, the system back button and re-tapping the current tab.
 * Each replaces home_frame with the top of the current tab's stack and then refreshes the toolbar
 * from that stack. On start it also checks the EULA flag, sets up the user and the notification
 * token, and opens an event when one arrives from a notification extra or a dynamic link.
 * Fragments read its public static fields directly, so onCreate must set them before any fragment
 * runs.
 */
package com.solmero.wing.MainScreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solmero.wing.Classes.ListsFromDB;
import com.solmero.wing.Classes.User;
import com.solmero.wing.Event.CustomFragment;
import com.solmero.wing.Event.EventFragment;
import com.solmero.wing.Event.FriendsListFragment;
import com.solmero.wing.Event.InviteFragment;
import com.solmero.wing.GlobalFuncs.FragmentChangeListener;
import com.solmero.wing.GlobalFuncs.IosToolbar;
import com.solmero.wing.GlobalFuncs.ReportWeb;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.ProfilePage.AccountScreen;
import com.solmero.wing.R;
import com.solmero.wing.Registration.Eula;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class NewHomeScreen extends AppCompatActivity implements FragmentChangeListener {
    private static final String TAG = "TAGGED";
    private FrameLayout mHomeFrame;
    private FirebaseAuth mAuth;
    /**
     * These are static so fragments can reach the activity's shared objects without holding a
     * reference to it. Each is assigned again whenever onCreate runs.
     */
    public static BottomNavigationView mBottomNav;
    public static User wingUser;
    public static ListsFromDB listsFromDB;
    public static ScreenStack screenStack;
    public static ReportWeb reportWeb;

    public static IosToolbar myToolbar;

    private SharedPreferences.Editor editor;
    SharedPreferences settings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No saved fragment is brought back: the tabs' screens are rebuilt below from a new
        // screenStack, and a fragment made again by the system would lack what its constructor got.
        super.onCreate(null);
        setContentView(R.layout.new_home_screen);

        // Runs first, so the agreement screen is started before the tabs are built.
        checkEULAagreement();


        myToolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(myToolbar);

        myToolbar.setBackNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up button acts like tapping the current tab again: it pops one
                // screen off that tab.
                onTabPressed();
            }
        });

        reportWeb = new ReportWeb(this);
        mAuth = FirebaseAuth.getInstance();

        // Needs mAuth, so it must stay after FirebaseAuth.getInstance().
        configureUser();

        setUpScreen();
        setNavBarButtons();
        getNotificationPermission();
        listsFromDB = new ListsFromDB();

        //Screenstack is a custom stack that allows us to access and change the top fragment of each tab separately

        screenStack = new ScreenStack();
        // The EVENT stack starts with an InviteFragment and the INVITE stack with an
        // EventFragment. The nav items nav_event and nav_invite select these stacks by those same
        // tab names.
        screenStack.setDefaults(ScreenStack.TabName.HOME, new HomeFragment());
        screenStack.setDefaults(ScreenStack.TabName.EVENT, new InviteFragment());
        screenStack.setDefaults(ScreenStack.TabName.INVITE, new EventFragment());
        screenStack.setDefaults(ScreenStack.TabName.FRIEND, new FriendsListFragment());

        // Each stack gets its default as its root entry. From here on, peek on any tab returns a
        // fragment, and a tab at its root reports getTop of 0.
        screenStack.push(ScreenStack.TabName.HOME, screenStack.getDefault(ScreenStack.TabName.HOME));
        screenStack.push(ScreenStack.TabName.EVENT, screenStack.getDefault(ScreenStack.TabName.EVENT));
        screenStack.push(ScreenStack.TabName.INVITE, screenStack.getDefault(ScreenStack.TabName.INVITE));
        screenStack.push(ScreenStack.TabName.FRIEND, screenStack.getDefault(ScreenStack.TabName.FRIEND));
        // Home is shown first. setFragment also sets the toolbar title from screenStack, so this
        // call must come after the stacks are filled.
        setFragment(screenStack.peek(ScreenStack.TabName.HOME));

        Bundle extras = getIntent().getExtras();

        // The dynamic link check and the notification extra below are independent of each other.
        // Either can open an event, and both do it through updateWithEvent.
        handleDynamicLinks();

        if(extras != null){
            System.out.println("\nNHS\tGetting NOtification Data");
            if(extras.containsKey("eventID")){
                String eventID = extras.getString("eventID");
                if(eventID != null && !eventID.isEmpty()) {
                    Log.d("NHS OnCreate", "\t\tEVENTID NOTIF: " + eventID);
                    updateWithEvent(eventID);
                }
                extras.remove("eventID");
            }
        }
    }

    private void checkEULAagreement(){
        // Check if user has previously accepted the EULA agreement - if not, display the agreement screen
        settings = getSharedPreferences("eulaAgreement", MODE_PRIVATE);
        // The flag defaults to true, so a device that has never stored it, such as on first
        // launch, is sent to the agreement screen.
        boolean rejectedAgreement = settings.getBoolean("rejectedAgreement",true);

        if(rejectedAgreement){
            Intent intent = new Intent(this, Eula.class);
            Eula.fromLogin = false;
            startActivity(intent);
        }
    }

    private void configureUser(){
        editor = getSharedPreferences("UserData", MODE_MULTI_PROCESS).edit();
        wingUser = new User(mAuth, editor);
    }

    private void setUpScreen(){
        mHomeFrame = findViewById(R.id.home_frame);
        mBottomNav = findViewById(R.id.bottom_nav);
    }

    public void setNavBarButtons() {
        mBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Handle clicking the same tab TWICE.
                if(item.getItemId() == mBottomNav.getSelectedItemId()){
                    onTabPressed();
                    return true;
                }

                switch (item.getItemId()) {
                    case R.id.nav_home:
                        // Switching tabs leaves every stack as it is: only the current tab changes
                        // and its top fragment is shown. A user therefore comes back to wherever
                        // they left each tab.
                        screenStack.setCurrentTab(ScreenStack.TabName.HOME);
                        setFragment(screenStack.peek(ScreenStack.TabName.HOME));

                        return true;
                    case R.id.nav_friends:
                        screenStack.setCurrentTab(ScreenStack.TabName.FRIEND);
                        setFragment(screenStack.peek(ScreenStack.TabName.FRIEND));
                        return true;
                    case R.id.nav_invite:
                        screenStack.setCurrentTab(ScreenStack.TabName.INVITE);
                        setFragment(screenStack.peek(ScreenStack.TabName.INVITE));

                        return true;
                    case R.id.nav_event:
                        screenStack.setCurrentTab(ScreenStack.TabName.EVENT);
                        setFragment(screenStack.peek(ScreenStack.TabName.EVENT));
                        return true;
                }

                // Any other item id is unhandled, and returning false leaves the selection where
                // it was.
                return false;
            }
        });


    }

    // Used when changing default situations - such as using the tab button
    public void setFragment(CustomFragment fragment){
        Log.i("Fragment", "setFragment() has been called" + fragment.toString());
        // The account screen is also committed under the tag that onActivityResult looks up, so
        // results can be passed on to it.
        if(fragment instanceof  AccountScreen) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_frame, fragment, "accountScreenImageUpload").commit();
        }

        // Animate all transitions for a smoother experience
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.home_frame, fragment).commit();

        // Update the toolbar based on the new fragment
        updateToolbarHeader();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an AccountScreen found under that tag gets the result. If none is attached, the
        // lookup is null, instanceof is false and nothing is forwarded.
        Fragment f = getSupportFragmentManager().findFragmentByTag("accountScreenImageUpload");
        if(f instanceof AccountScreen) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void transitionFragment(Fragment fragment) {
        // Anything that is not a CustomFragment is ignored, since setFragment only takes a
        // CustomFragment.
        if (fragment instanceof CustomFragment) {
            setFragment((CustomFragment) fragment);
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("Backpress", "button has been pressed");

        // An open search is closed first, and that uses up this back press.
        if(myToolbar.getSearchCancelButton().getVisibility() == View.VISIBLE){
            myToolbar.getSearchCancelButton().callOnClick();
            return;
        }

        ScreenStack.TabName tab = screenStack.getCurrentTab();

        // If we are hitting the back button on the Event tab - ensure all fields are reverted back to their defaults
        if(tab == ScreenStack.TabName.EVENT && screenStack.getTop(ScreenStack.TabName.EVENT) <= 0) {
            screenStack.setDefaults(ScreenStack.TabName.EVENT, new InviteFragment());
            InviteFragment.clearStaticFields();
        }

        Log.i("TAB", "Current tab is: " +tab);

        // If this is tab is uninitialized (i.e top of stack is 0) - then we are on the first fragment
        if(tab == ScreenStack.TabName.HOME && screenStack.getTop(tab) <= 0){
            // At the Home tab's root, back sends the user to the device home screen instead of
            // finishing this activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        else if(screenStack.getTop(tab) <= 0){
            // At the root of any other tab, back switches to Home by selecting its nav item. This
            // runs the listener from setNavBarButtons, which changes the current tab and shows
            // Home's top fragment.
            mBottomNav.setSelectedItemId(R.id.nav_home);
            updateToolbarHeader();
            return;
        }
        // Back pressed always restores the previous fragment
        screenStack.pop(tab);
        CustomFragment fragment = screenStack.peek(tab);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.home_frame, fragment, "test");

        transaction.commit();
        updateToolbarHeader();

    }

    /**
     * If user taps on the same tab icon that they were previously on, pop the top fragment of that tab and show the one below it.
     */
    private void onTabPressed(){

        // If the search view is up, just close it.
        if(myToolbar.getSearchCancelButton().getVisibility() == View.VISIBLE){
            myToolbar.getSearchCancelButton().callOnClick();
            return;
        }

        Log.i("Backpress", "Tab button has been pressed");
        ScreenStack.TabName tab = screenStack.getCurrentTab();

        // If we are hitting the back button on the Event tab - ensure all fields are reverted back to their defaults
        if(tab == ScreenStack.TabName.EVENT && screenStack.getTop(ScreenStack.TabName.EVENT) <= 0) {
            screenStack.setDefaults(ScreenStack.TabName.EVENT, new InviteFragment());
            InviteFragment.clearStaticFields();
        }

        Log.i("TAB", "Current tab is: " +tab);

        screenStack.pop(tab);
        CustomFragment fragment = screenStack.peek(tab);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.home_frame, fragment, "test");

        transaction.commit();
        updateToolbarHeader();
    }

    private void handleDynamicLinks(){
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        System.out.println("SUCCESSFULLY GOT A DYNAMIC LINK");
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // A null result means the intent carried no dynamic link. Only links whose
                        // path is exactly /events are handled: for example, a link with path
                        // /events and query eventID=abc opens event abc.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            String path = deepLink.getPath();
                            if(path.equals("/events")){
                                String eventID = deepLink.getQueryParameter("eventID");
                                System.out.println(eventID);
                                updateWithEvent(eventID);
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener(){
                    @Override
                    public void onFailure(@NonNull Exception e){
                        System.out.println("DYNAMIC LINK FAILURE");
                    }
                });
    }

    /**
     * Reads users/<id>/Events/<eventID> once for the signed-in user; wingUser must already be set
     * by configureUser. If the entry exists, the event is simply shown. Otherwise the user is
     * first linked to the event in both directions: false is stored under the user's Events, and 3
     * under the event's users. In both cases the Invite tab is selected, the search bar is turned
     * off, and a new EventFragment replaces the frame without being pushed on the stack.
     */
    private void updateWithEvent(String eventID){
        FirebaseDatabase.getInstance().getReference("users").child(wingUser.id).child("Events").child(eventID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            System.out.println("Already have been invited to this event.");
                            EventFragment eventFragment = new EventFragment();
                            mBottomNav.setSelectedItemId(R.id.nav_invite);
                            myToolbar.disableSearchBar();
                            setFragment(eventFragment);
                            eventFragment.setEventIDFromDynamicLink(eventID);
                        }else{
                            FirebaseDatabase.getInstance().getReference("users").child(wingUser.id)
                                    .child("Events").child(eventID).setValue(false);
                            FirebaseDatabase.getInstance().getReference("events").child(eventID)
                                    .child("users").child(wingUser.id).setValue(3);
                            EventFragment eventFragment = new EventFragment();
                            mBottomNav.setSelectedItemId(R.id.nav_invite);
                            myToolbar.disableSearchBar();
                            setFragment(eventFragment);
                            eventFragment.setEventIDFromDynamicLink(eventID);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("Read Error", "wtf happened - " + databaseError.getMessage());
                    }
                });
    }

    /**
     * If notifications are enabled on the user's device, requests a Firebase token and stores it for the current user.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 42069;
    public void getNotificationPermission()
    {
        // If notifications are enabled, then send request for a Firebase token to be used for the notifications.
        if(NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            if(instanceIdResult != null) {
                                String fcmToken = instanceIdResult.getToken();

                                User.setFCMToken(mAuth.getCurrentUser(), fcmToken);
                                Log.d("FCM Token", "Token generated");
                            }else{
                                Log.w("FCM Token", "instanceResult was null");
                            }
                        }
                    });
        } else {
            Log.w("FCM Token", "Token was unable to be generated");
        }
    }

    /**
     * The title comes from the current tab's top fragment. A tab at its root (getTop 0) has
     * nothing beneath it, so the up button is disabled. Otherwise the button is labelled with the
     * title of the screen below, so Home showing AccountScreen over HomeFragment gets
     * HomeFragment's title.
     */
    private void updateToolbarHeader(){
        ScreenStack.TabName tab = screenStack.getCurrentTab();

        myToolbar.setTitle(screenStack.peek(tab).getFragmentTitle());

        if(screenStack.getTop(tab) <= 0) myToolbar.disableUpButton();
        else{
            myToolbar.setUpButtonText(screenStack.getPrevious(tab).getFragmentTitle());
            myToolbar.enableUpButton();
        }
    }
}
