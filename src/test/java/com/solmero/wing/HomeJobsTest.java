/*
 * Robolectric tests of NewHomeScreen: the preset grid with its search filter, per-tab back stacks,
 * invites opened from a dynamic link or a notification's eventID, and storing the notification
 * token. setUp starts the providers and accepts the EULA before each test. Each test then signs
 * users up and writes seed events straight into Firebase paths. assertScreen checks the fragment
 * in the home frame together with the toolbar's title and up button. The tests reach the toolbar
 * and bottom navigation through the static fields NewHomeScreen.myToolbar and mBottomNav.
 */
package com.solmero.wing;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solmero.wing.Classes.Event;
import com.solmero.wing.Classes.PresetInviteButton;
import com.solmero.wing.Event.InviteFragment;
import com.solmero.wing.Event.InviteViewFragment;
import com.solmero.wing.MainScreen.HomeFragment;
import com.solmero.wing.MainScreen.NewHomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 home screen, J13 opening an invite from a link or a notification, J19 the notification token. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        Device.startProviders();
        Device.eulaAccepted();
    }

    @Test
    public void j8_homePresetsSearchAndTabs() throws Exception {
        // With no query, the grid holds every preset in PresetInviteButton.emojis.
        Device.signedUpUser("Hana", "Home", "hanahome", "hana@home.example", "secret1");
        NewHomeScreen home = Device.start(NewHomeScreen.class);
        assertEquals(PresetInviteButton.emojis.size(), presetCount(home));
        assertScreen(home, HomeFragment.class, "Let's Go", null);

        // Tabs keep their own stacks: Account pushed on Home survives a visit to Friends
        openAccount();
        // Account sits on top of Home, so the up button offers the way back to Let's Go.
        assertScreen(home, null, "Account", "< Let's Go");
        tab(R.id.nav_friends);
        assertScreen(home, null, "Friends", null);
        tab(R.id.nav_home);
        // The Friends visit did not clear Home's stack, and Account is still on top.
        assertScreen(home, null, "Account", "< Let's Go");
        // The up button, re-pressing the current tab and back each go back one screen
        upButton().performClick();
        Device.idle();
        assertScreen(home, HomeFragment.class, "Let's Go", null);
        openAccount();
        // Re-selecting the current Home tab pops Account, the same as up and back.
        tab(R.id.nav_home);
        assertScreen(home, HomeFragment.class, "Let's Go", null);
        openAccount();
        home.onBackPressed();
        Device.idle();
        assertScreen(home, HomeFragment.class, "Let's Go", null);

        // The toolbar's search filters the grid, ignoring case and outer spaces
        ArrayList<View> found = new ArrayList<>();
        NewHomeScreen.myToolbar.findViewsWithText(found, "Search", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        EditText search = null;
        // If the toolbar holds several EditTexts, the last one is used as the search field.
        for (int i = 0; i < NewHomeScreen.myToolbar.getChildCount(); i++) {
            if (NewHomeScreen.myToolbar.getChildAt(i) instanceof EditText) search = (EditText) NewHomeScreen.myToolbar.getChildAt(i);
        }
        assertEquals(View.VISIBLE, search.getVisibility());
        // Case is ignored and the surrounding spaces are trimmed, so "  BALL " matches four
        // presets.
        search.setText("  BALL ");
        waitFor(() -> presetCount(home) == 4); // Basketball, Football, Baseball, Volleyball

        // A tap that lands after the filter's answer, before the next layout, opens nothing
        View cell = ((RecyclerView) home.findViewById(R.id.emoji_recycler)).findViewHolderForAdapterPosition(0).itemView;
        // cell keeps row 0's view from the four-match layout. The loop below waits only for the
        // one-match answer, without waitFor's extra frame, so the click hits a view the grid has
        // not laid out again.
        search.setText("baseball");
        for (int i = 0; i < 200 && presetCount(home) != 1; i++) {
            Thread.sleep(10);
            Device.idle();
        }
        cell.performClick();
        Device.idle();
        // The stale click left Home unchanged.
        assertScreen(home, HomeFragment.class, "Let's Go", null);
        search.setText("  BALL ");
        waitFor(() -> presetCount(home) == 4);

        // The second match opens New Event filled in with that preset
        ((RecyclerView) home.findViewById(R.id.emoji_recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.idle();
        // Row 1 is Football, the second of the four ball presets. Opening it moves the bottom
        // navigation to the event tab, fills in the preset's name and description, and hides the
        // search field.
        InviteFragment invite = (InviteFragment) assertScreen(home, InviteFragment.class, "New Event", null);
        assertEquals(R.id.nav_event, NewHomeScreen.mBottomNav.getSelectedItemId());
        assertEquals("Football", ((TextView) invite.getView().findViewById(R.id.eventNameID)).getText().toString());
        assertEquals("Hey, let's play football!", ((TextView) invite.getView().findViewById(R.id.descriptionID)).getText().toString());
        assertEquals(View.GONE, search.getVisibility());

        // Back on the first New Event screen returns to Home, whose search shows every preset again
        home.onBackPressed();
        Device.idle();
        // Back from the first New Event screen returns to Home and its tab, and the filter is
        // cleared.
        assertEquals(R.id.nav_home, NewHomeScreen.mBottomNav.getSelectedItemId());
        assertScreen(home, HomeFragment.class, "Let's Go", null);
        assertEquals(PresetInviteButton.emojis.size(), presetCount(home));

        // Back on Home's first screen leaves the app for the launcher
        home.onBackPressed();
        // Back on Home's root starts an intent in the HOME category, as leaving to the launcher
        // does.
        Intent left = shadowOf(home).getNextStartedActivity();
        assertTrue(left.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Invites open from a shared dynamic link or a notification's eventID. Opening one adds the
     * user as an invitee, and a signed-out list stops updating.
     */
    @Test
    public void j13_openInviteFromSharedLinkOrNotification() throws Exception {
        String owner = Device.signedUpUser("Olga", "Owner", "olgaowner", "olga@link.example", "secret1");
        Event picnic = seedEvent(owner, "Picnic");
        Event quiz = seedEvent(owner, "Quiz Night");
        Uri[] link = new Uri[1];
        // The short link is captured from the callback and read after the idle that follows.
        Event.createDynamicLink(picnic, task -> link[0] = task.getResult().getShortLink());
        Device.idle();
        // Gus signs up after the seeding and is the user who opens the links.
        String guest = Device.signedUpUser("Gus", "Guest", "gusguest", "gus@link.example", "secret1");

        // A link the link service did not make leaves the user on Home with nothing written
        ActivityController<NewHomeScreen> other = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/notmade1")));
        // An unknown link lands on Home and writes no Events node for Gus.
        assertScreen(other.get(), HomeFragment.class, "Let's Go", null);
        assertNull(Device.read("users/" + guest + "/Events"));
        other.pause().stop().destroy();

        // The shared link opens its invite and makes the user an invitee
        ActivityController<NewHomeScreen> viaLink = open(new Intent(Intent.ACTION_VIEW, link[0]));
        assertInviteShown(viaLink.get(), "Picnic");
        assertEquals(false, Device.read("users/" + guest + "/Events/" + picnic.eventID()));
        // An invitee is stored as false in their own Events and as 3 in the event's users, whereas
        // seedEvent writes true and 1 for the owner.
        assertEquals(3L, Device.read("events/" + picnic.eventID() + "/users/" + guest));
        viaLink.pause().stop().destroy();

        // So does a notification's eventID
        ActivityController<NewHomeScreen> viaNotification = open(new Intent().putExtra("eventID", quiz.eventID()));
        assertInviteShown(viaNotification.get(), "Quiz Night");
        assertEquals(false, Device.read("users/" + guest + "/Events/" + quiz.eventID()));
        assertEquals(3L, Device.read("events/" + quiz.eventID() + "/users/" + guest));

        // Back on My Invites, then logged out: no invites list hears of a later invite any more
        viaNotification.get().onBackPressed();
        Device.idle();
        RecyclerView received = viaNotification.get().findViewById(R.id.recyclerView_received);
        // My Invites lists both opened events.
        assertEquals(2, received.getAdapter().getItemCount());
        // After sign-out, a third invite written straight to Gus's Events must not reach the list,
        // which stays at 2.
        NewHomeScreen.wingUser.signOut(viaNotification.get(), viaNotification.get().getSharedPreferences("UserData", Context.MODE_MULTI_PROCESS).edit());
        Event later = seedEvent(owner, "Later");
        FirebaseDatabase.getInstance().getReference("users").child(guest).child("Events").child(later.eventID()).setValue(false);
        Device.idle();
        assertEquals(2, received.getAdapter().getItemCount());
    }

    @Test
    public void j19_notificationTokenStoredWhenHomeOpens() throws Exception {
        String uid = Device.signedUpUser("Tia", "Token", "tiatoken", "tia@token.example", "secret1");
        DatabaseReference token = FirebaseDatabase.getInstance().getReference("users").child(uid).child("FCM Token");
        // The token is cleared first, so a null read means this open stored nothing.
        token.removeValue();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // With notifications turned off no token is asked for
        shadowOf(notifications).setNotificationsEnabled(false);
        // With notifications off, opening home writes no token.
        open(new Intent()).pause().stop().destroy();
        assertNull(Device.read("users/" + uid + "/FCM Token"));

        shadowOf(notifications).setNotificationsEnabled(true);
        open(new Intent());
        String[] expected = new String[1];
        // The expected token comes from FirebaseInstanceId itself and is compared with the value
        // home stored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> expected[0] = result.getToken());
        Device.idle();
        assertEquals(expected[0], Device.read("users/" + uid + "/FCM Token"));
    }

    // An event another user sent earlier, written where Event.sendEvent writes it
    private static Event seedEvent(String owner, String name) {
        // The event starts one day (86,400,000 ms) after now.
        Event event = new Event(name, name + " at the park", 10, System.currentTimeMillis() + 86400000L);
        event.setOwner(owner);
        event.setVirtual(true);
        // The URL ends in the name's length: Picnic gives /6.
        event.setVirtualURL("https://meet.example/" + name.length());
        DatabaseReference events = FirebaseDatabase.getInstance().getReference("events");
        event.setEventID(events.push().getKey());
        events.child(event.eventID()).child("data").setValue(event);
        // The event is stored under data, and virtualURL is also set as a child of data.
        events.child(event.eventID()).child("data").child("virtualURL").setValue(event.virtualURL());
        // The owner is marked 1 on the event and true in their own Events.
        events.child(event.eventID()).child("users").child(owner).setValue(1);
        FirebaseDatabase.getInstance().getReference("users").child(owner).child("Events").child(event.eventID()).setValue(true);
        return event;
    }

    private static ActivityController<NewHomeScreen> open(Intent intent) {
        // setup carries the activity through creation, start and resume with the given intent.
        ActivityController<NewHomeScreen> controller = Robolectric.buildActivity(NewHomeScreen.class, intent).setup();
        Device.idle();
        return controller;
    }

    private static void assertInviteShown(NewHomeScreen home, String eventName) {
        assertEquals(R.id.nav_invite, NewHomeScreen.mBottomNav.getSelectedItemId());
        Fragment shown = assertScreen(home, InviteViewFragment.class, "Invites", "< My Invites");
        assertEquals(eventName, ((TextView) shown.getView().findViewById(R.id.eventTitleID)).getText().toString());
    }

    // The fragment in the home frame, the toolbar's title and its up button's text (null: hidden)
    private static Fragment assertScreen(NewHomeScreen home, Class<?> fragmentClass, String title, String up) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_frame);
        // A null fragmentClass skips the class check. The shown fragment is returned either way.
        if (fragmentClass != null) assertEquals(fragmentClass, shown.getClass());
        assertEquals(title, NewHomeScreen.myToolbar.getTitle().toString());
        TextView upButton = upButton();
        // A null up means the button must be hidden. Otherwise it must be visible and show exactly
        // that text.
        assertEquals(up != null, upButton.getVisibility() == View.VISIBLE);
        if (up != null) assertEquals(up, upButton.getText().toString());
        return shown;
    }

    private static int presetCount(NewHomeScreen home) {
        // Counts adapter items, which reflect the filter before any layout does.
        return ((RecyclerView) home.findViewById(R.id.emoji_recycler)).getAdapter().getItemCount();
    }

    private static TextView upButton() {
        // The up button is taken to be the toolbar's first child.
        return (TextView) NewHomeScreen.myToolbar.getChildAt(0);
    }

    private static void openAccount() {
        // Fires the Account menu action as if it were chosen from the toolbar.
        NewHomeScreen.myToolbar.getMenu().performIdentifierAction(R.id.accountButton, 0);
        Device.idle();
    }

    private static void tab(int id) {
        // Clicks the tab's item view in the bottom navigation, as a user tap would.
        NewHomeScreen.mBottomNav.findViewById(id).performClick();
        Device.idle();
    }

    // Filtering runs on its own thread and answers on the main one; a frame then lays out the change
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 10 ms intervals, about 2 seconds, and fails if the condition
        // still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Device.idle();
        }
        assertTrue(done.getAsBoolean());
        // Then advances the main looper by 50 ms so the change is laid out before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
