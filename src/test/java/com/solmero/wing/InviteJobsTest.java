/*
 * Runs the invite screens end to end under Robolectric. Users and events are written straight into
 * the Firebase paths the app reads, and then NewHomeScreen is opened on its invite tab and driven
 * by clicks, menu items and dialogs. The screen's text and the database are then checked against
 * what each step should do. The RequestQueue shadow keeps every outgoing Volley request in a
 * static list, and the tests read recipients and payloads from that list to check notifications.
 * The helpers that read views go through the home field, so openInvites must run before open,
 * option, text, texts or row.
 */
package com.solmero.wing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.solmero.wing.Classes.Event;
import com.solmero.wing.Event.InviteViewFragment;
import com.solmero.wing.MainScreen.HomeFragment;
import com.solmero.wing.MainScreen.NewHomeScreen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J10 My Invites, J11 answering an invite, J12 its options, J20 the screenshot notice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = InviteJobsTest.ShadowRequestQueue.class)
public class InviteJobsTest {

    /** The network's part: FCM is not reachable, so requests are kept, not sent. */
    @Implements(RequestQueue.class)
    public static class ShadowRequestQueue {
        /**
         * Static, so it is shared by every test in the class. setUp clears it before each test,
         * and j12 also clears it partway through so that only the delete step's notifications are
         * counted.
         */
        static final List<Request<?>> requests = new ArrayList<>();

        /**
         * An empty start means the queue never begins dispatching, so nothing leaves the process.
         */
        @Implementation
        protected void start() {
        }

        /**
         * Records the request and hands the same object back, as a real add would, so callers that
         * keep the returned request still work.
         */
        @Implementation
        protected <T> Request<T> add(Request<T> request) {
            requests.add(request);
            return request;
        }
    }

    /**
     * Milliseconds in an hour. For example, 2 * HOUR is 7,200,000 ms, which puts an event two
     * hours ahead of or behind now.
     */
    private static final long HOUR = 3600000L;
    /**
     * Set by openInvites and replaced by the recreated activity in j11. Every view lookup in the
     * helpers goes through it.
     */
    private NewHomeScreen home;
    private ActivityController<NewHomeScreen> controller;

    @Before
    public void setUp() {
        // The agreement is recorded before any activity starts. The request list is then emptied
        // so counts in a test start at zero.
        Device.eulaAccepted();
        Device.startProviders();
        ShadowRequestQueue.requests.clear();
    }

    @Test
    public void j10_myInvites() {
        String host = user("Hana", "hana10");
        String guest = user("Gil", "gil10");
        long later = System.currentTimeMillis() + 2 * HOUR;
        invite(host, "Picnic", false, 5, later, host, 1, guest, 3);
        String old = invite(host, "Old Party", false, 5, System.currentTimeMillis() - 2 * HOUR, host, 1, guest, 3);
        // Points the guest's Events list at an id that has no events node. After the screen opens,
        // that dangling entry is expected to be removed.
        db("users/" + guest + "/Events/gone").setValue(false); // its event was deleted meanwhile
        openInvites();
        // Both the upcoming and the two-hour-old invite are listed at first, in the order they
        // were written. The host's own event is not in the sent list because the signed-in user is
        // not the host.
        assertEquals(asList("Picnic", "Old Party"), texts(R.id.recyclerView_received, R.id.event_row_name));
        assertTrue(texts(R.id.recyclerView_sent, R.id.event_row_name).isEmpty());
        assertNull(Device.read("users/" + guest + "/Events/gone"));

        // These are written after the screen is open, so this checks that the lists follow
        // database changes without reopening.
        String dinner = invite(host, "Dinner", false, 5, later, host, 1, guest, 3);
        send("Brunch", later, host);
        assertEquals(asList("Picnic", "Old Party", "Dinner"), texts(R.id.recyclerView_received, R.id.event_row_name));
        assertEquals(asList("Brunch"), texts(R.id.recyclerView_sent, R.id.event_row_name));
        // Removing only the guest's Events entry is enough to drop Dinner from the received list,
        // even though the event itself still exists.
        db("users/" + guest + "/Events/" + dinner).removeValue();
        Device.idle();
        assertEquals(asList("Picnic", "Old Party"), texts(R.id.recyclerView_received, R.id.event_row_name));

        click(row(R.id.recyclerView_received, R.id.event_row_name, "Picnic"));
        assertEquals("Picnic", text(R.id.eventTitleID));
        // Opening an invite is expected to have deleted the past event, both its events node and
        // the guest's entry.
        assertNull(Device.read("events/" + old));
        assertNull(Device.read("users/" + guest + "/Events/" + old));
        home.onBackPressed();
        Device.idle();
        // After returning, the deleted Old Party row is gone and only Picnic remains.
        assertEquals(asList("Picnic"), texts(R.id.recyclerView_received, R.id.event_row_name));
    }

    @Test
    public void j11_answerInvite() {
        String host = user("Hana", "hana11");
        String cara = user("Cara", "cara11");
        String guest = user("Gil", "gil11");
        long now = System.currentTimeMillis();
        // Picnic is protected with capacity 3, and the host and Cara have each answered 1. That
        // gives 2 attending before the guest answers, and 3 after the guest accepts.
        String picnic = invite(host, "Picnic", true, 3, now + 2 * HOUR, host, 1, cara, 1, guest, 3);
        // Capacity 2 with two answers of 1 already, so the guest's accept must be refused.
        String full = invite(host, "Full", false, 2, now + 2 * HOUR, host, 1, cara, 1, guest, 3);
        // Started 45 minutes ago (2,700,000 ms), which is past the window for answering.
        String late = invite(host, "Late", false, 9, now - 2700000L, host, 1, guest, 3);
        // Protected and started 10 minutes ago, and the guest has already answered 1, so the
        // meeting link is shown at once.
        invite(host, "Live", true, 9, now - 600000L, host, 1, guest, 1);
        // Removing the host's token checks that accepting still writes the answer when the owner
        // cannot be notified.
        db("users/" + host + "/FCM Token").removeValue(); // the host turned notifications off
        openInvites();

        open("Picnic");
        assertEquals("Bring a blanket", text(R.id.eventDescriptionID));
        assertEquals("Capacity: 3", text(R.id.eventCapacityID));
        // The expected time goes through the same RoundedTime the invite helper stored, then
        // through convertTime, so both sides are formatted the same way.
        assertEquals(Event.convertTime(Event.RoundedTime(now + 2 * HOUR), false), text(R.id.eventTimeID));
        assertTrue(text(R.id.invite_count_label).contains(" 2 Attending"));
        // Only users who answered 1 are listed, so the guest (answer 3) is absent. The names are
        // sorted because row order is not part of the rule.
        assertEquals(asList("Cara Tester", "Hana Tester"), sorted(texts(R.id.invite_recycler, R.id.preview_name)));
        // Kept so that after accepting and then denying, the text can be checked to return exactly
        // to its first form.
        String hidden = text(R.id.virutal_event_text_view_invite_view);
        assertFalse(hidden.contains("meet.example"));
        click(home.findViewById(R.id.invite_accept_button));
        // Accepting writes 1 as the guest's answer and raises the count label from 2 to 3.
        assertEquals(1L, Device.read("events/" + picnic + "/users/" + guest));
        assertTrue(text(R.id.invite_count_label).contains(" 3 Attending"));
        assertTrue(text(R.id.virutal_event_text_view_invite_view).contains("check back here at"));
        // After accepting, the accept button is disabled, while deny stays clickable for the next
        // step.
        assertFalse(home.findViewById(R.id.invite_accept_button).isEnabled());
        click(home.findViewById(R.id.invite_deny_button));
        // Denying writes 0, the count drops back to 2, and the protected link text reverts.
        assertEquals(0L, Device.read("events/" + picnic + "/users/" + guest));
        assertTrue(text(R.id.invite_count_label).contains(" 2 Attending"));
        assertEquals(hidden, text(R.id.virutal_event_text_view_invite_view));

        back();
        open("Full");
        click(home.findViewById(R.id.invite_accept_button));
        assertEquals("Sorry, event is at capacity.", dialogMessage());
        // A refused accept leaves the guest's answer at 3.
        assertEquals(3L, Device.read("events/" + full + "/users/" + guest));

        back();
        open("Late");
        click(home.findViewById(R.id.invite_accept_button));
        assertEquals("Sorry, time to respond has expired.", dialogMessage());
        assertEquals(3L, Device.read("events/" + late + "/users/" + guest));

        back();
        open("Live");
        assertEquals("https://meet.example/Live", text(R.id.virutal_event_text_view_invite_view));

        // Turning the phone with the invite open rebuilds the tabs from Home
        home = controller.recreate().get();
        Device.idle();
        assertEquals(HomeFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.home_frame).getClass());
    }

    @Test
    public void j12_inviteOptions() throws Exception {
        String host = user("Hana", "hana12");
        String cara = user("Cara", "cara12");
        String dan = user("Dan", "dan12");
        String kim = user("Kim", "kim12");
        String eve = user("Eve", "eve12");
        String finn = user("Finn", "finn12");
        String guest = user("Gil", "gil12");
        // Cara, Dan and Kim become the guest's friends, stored with their usernames as values, so
        // that they appear in the in-app invite list.
        db("users/" + guest + "/Friends/" + cara).setValue("cara12");
        db("users/" + guest + "/Friends/" + dan).setValue("dan12");
        db("users/" + guest + "/Friends/" + kim).setValue("kim12");
        long later = System.currentTimeMillis() + 2 * HOUR;
        String gala = invite(host, "Gala", false, 9, later, host, 1, eve, 1, finn, 1, guest, 3);
        openInvites();
        // Brunch is sent with Cara invited (answer 3), and then Cara's answer is raised to 1. She
        // is therefore already in the event when the owner invites again.
        String brunch = send("Brunch", later, cara).eventID();
        db("events/" + brunch + "/users/" + cara).setValue(1);
        Device.idle();

        // The owner invites Dan and Kim in the app; Cara, already invited, is not asked again.
        click(row(R.id.recyclerView_sent, R.id.event_row_name, "Brunch"));
        // Cara's row is tapped along with the others, yet her answer stays 1. Only Dan and Kim are
        // newly written with answer 3 and a false Events entry.
        option("Add an in app user");
        for (String name : asList("Cara Tester", "Dan Tester", "Kim Tester")) {
            tap(row(R.id.recycler_friends_list, R.id.recycler_user_fullname, name));
        }
        shadowOf(home).clickMenuItem(R.id.inviteMenuID);
        Device.idle();
        assertEquals(1L, Device.read("events/" + brunch + "/users/" + cara));
        for (String id : asList(dan, kim)) {
            assertEquals(3L, Device.read("events/" + brunch + "/users/" + id));
            assertEquals(false, Device.read("users/" + id + "/Events/" + brunch));
        }
        // Exactly one notification goes to each new invitee and none to Cara. The tokens are
        // sorted because send order is not fixed.
        assertEquals(asList("fcm-dan12", "fcm-kim12"), sorted(requestsTo()));

        option("Add Outside Users");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share chooser wraps the real share intent in EXTRA_INTENT. Its EXTRA_TEXT carries
        // the link, which must also be saved under the event's data/URL.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link.startsWith("https://links.example/"));
        assertEquals(link, Device.read("events/" + brunch + "/data/URL"));

        ShadowRequestQueue.requests.clear();
        option("Delete Event");
        confirm();
        assertNull(Device.read("events/" + brunch));
        for (String id : asList(guest, cara, dan, kim)) {
            assertNull(Device.read("users/" + id + "/Events/" + brunch));
        }
        // Only Cara, the one invitee who answered 1, gets the cancellation. Dan and Kim, still at
        // 3, are not notified.
        assertEquals(asList("fcm-cara12"), requestsTo());
        assertEquals("C: Brunch has been cancelled.", request(0).getJSONObject("notification").get("title"));
        assertTrue(texts(R.id.recyclerView_sent, R.id.event_row_name).isEmpty());

        // The recipient: long-press on attendees, then the options.
        open("Gala");
        longPress(row(R.id.invite_recycler, R.id.preview_name, "Eve Tester"), "Add as Friend");
        confirm();
        // Adding a friend from an attendee's long-press stores that user's username under the
        // guest's Friends.
        assertEquals("eve12", Device.read("users/" + guest + "/Friends/" + eve));
        longPress(row(R.id.invite_recycler, R.id.preview_name, "Finn Tester"), "Block");
        confirm();
        // Blocking writes 0 on both sides: under the guest's Blocked and under the blocked user's
        // BlockedBy.
        assertEquals(0L, Device.read("users/" + guest + "/Blocked/" + finn));
        assertEquals(0L, Device.read("users/" + finn + "/BlockedBy/" + guest));

        option("Report...");
        // The report page opens in a WebView inside the latest dialog, so the dialog's decor view
        // is searched for it.
        WebView report = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://www.app.example/report", shadowOf(report).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        option("Block Host");
        confirm();
        assertEquals(0L, Device.read("users/" + guest + "/Blocked/" + host));
        option("Delete Invite");
        confirm();
        // Deleting the invite sets the guest's answer to 0 instead of removing it, but it does
        // remove the Events entry. That is why the received list ends empty.
        assertEquals(0L, Device.read("events/" + gala + "/users/" + guest));
        assertNull(Device.read("users/" + guest + "/Events/" + gala));
        assertTrue(texts(R.id.recyclerView_received, R.id.event_row_name).isEmpty());
    }

    @Test
    public void j20_screenshotNotifiesOwner() throws Exception {
        String host = user("Hana", "hana20");
        String guest = user("Gil", "gil20");
        invite(host, "Picnic", false, 5, System.currentTimeMillis() + 2 * HOUR, host, 1, guest, 3);
        openInvites();
        open("Picnic");
        // Leaving the invite tab and coming back is expected to leave exactly one screenshot
        // observer registered, not two.
        NewHomeScreen.mBottomNav.setSelectedItemId(R.id.nav_home);
        Device.idle();
        NewHomeScreen.mBottomNav.setSelectedItemId(R.id.nav_invite);
        Device.idle();
        assertEquals(1, shadowOf(home.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        Uri shot = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "41");
        // After three shots the owner turns notifications off: the next three send nothing.
        for (int i = 1; i <= 6; i++) {
            if (i == 4) {
                db("users/" + host + "/FCM Token").removeValue();
            }
            home.getContentResolver().notifyChange(shot, null);
            // The observer's work runs on a looper thread named after InviteViewFragment. Idling
            // every live looper with that name lets each shot be handled before the count is
            // checked.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals(InviteViewFragment.class.getName()) && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            Device.idle();
            assertEquals(i >= 3 ? 1 : 0, ShadowRequestQueue.requests.size());
        }
        // The single request goes to the owner's token and names the guest who took the shot.
        assertEquals(asList("fcm-hana20"), requestsTo());
        JSONObject notification = request(0).getJSONObject("notification");
        assertEquals("A: Picnic", notification.get("title"));
        assertEquals("Gil Tester took a screenshot of your event!", notification.get("body"));
    }

    // ---- the app's data, made as its own code makes it ----

    private static String user(String first, String username) {
        // The token is derived from the username, so requestsTo can report recipients as readable
        // values such as fcm-hana20.
        String id = Device.signedUpUser(first, "Tester", username, username + "@example.com", "secret1");
        db("users/" + id + "/FCM Token").setValue("fcm-" + username);
        Device.idle();
        return id;
    }

    /** An invite from host written in the shapes the app writes; users are pairs of id and answer. */
    private static String invite(String host, String name, boolean protect, int capacity, long date, Object... users) {
        // push() gives a fresh, unique key, so repeated invites with the same name never collide.
        String id = db("events").push().getKey();
        Map<String, Object> data = new HashMap<>();
        data.put("eventName", name);
        data.put("info", "Bring a blanket");
        data.put("capacity", capacity);
        // The date is rounded with the app's own RoundedTime, so j11 can compare the shown time
        // with the same rounding.
        data.put("date", Event.RoundedTime(date));
        data.put("owner", host);
        data.put("protected", protect);
        data.put("virtualURL", "https://meet.example/" + name);
        db("events/" + id + "/data").setValue(data);
        // The users arguments are read in pairs: an id, then its answer. For example, (host, 1,
        // guest, 3) writes two answers, plus an Events entry that is true for the host and false
        // for the guest. An odd count makes users[i + 1] go out of bounds.
        for (int i = 0; i < users.length; i += 2) {
            db("events/" + id + "/users/" + users[i]).setValue(users[i + 1]);
            db("users/" + users[i] + "/Events/" + id).setValue(users[i].equals(host));
        }
        Device.idle();
        return id;
    }

    /** A virtual event sent by the signed-in user, the way SendEvent sends it. */
    private static Event send(String name, long date, String... invitees) {
        // The capacity is 4 and there is one invitee, so the capacity rules are not reached in
        // j12.
        Event event = new Event(name, "Eggs and coffee", 4, date);
        event.setVirtual(true);
        event.setVirtualURL("https://meet.example/" + name);
        event.setOwner(NewHomeScreen.wingUser.id);
        Map<String, Object> ids = new HashMap<>();
        for (String id : invitees) {
            // Every invitee starts with answer 3. Tests that need an accepted invitee overwrite it
            // afterwards.
            ids.put(id, 3);
        }
        // The event is written first, then its invitee answers, then each invitee's Events list,
        // in the same order the app sends them.
        Event.sendEvent(event);
        Event.updateInvitees(event, ids);
        Event.updateInviteesEventList(event, ids);
        Device.idle();
        return event;
    }

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    // ---- the user's part ----

    private void openInvites() {
        // setup() takes the activity through create, start, resume and visible, so views can be
        // found and clicked.
        controller = Robolectric.buildActivity(NewHomeScreen.class).setup();
        home = controller.get();
        Device.idle();
        NewHomeScreen.mBottomNav.setSelectedItemId(R.id.nav_invite);
        Device.idle();
    }

    private void open(String name) {
        click(row(R.id.recyclerView_received, R.id.event_row_name, name));
        // Checking the title confirms that the click really opened the invite view before the
        // caller goes on.
        assertEquals(name, text(R.id.eventTitleID));
    }

    private void back() {
        home.onBackPressed();
        Device.idle();
    }

    private void option(String label) {
        // The options menu item opens a list, and the row with the matching label is then clicked
        // in that list.
        shadowOf(home).clickMenuItem(R.id.optionMenuID);
        Device.idle();
        click(row(R.id.options_menu_list, R.id.options_text, label));
    }

    private static void click(View view) {
        view.performClick();
        Device.idle();
    }

    private static void tap(View row) {
        // Sends a touch to the centre of the row through its parent RecyclerView, which is the
        // touch path selection in the friends list relies on. getX and getY are relative to that
        // parent.
        Device.tap((View) row.getParent(), row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
    }

    /** Long-presses the view and picks the popup menu's item with this title. */
    private static void longPress(View view, String title) {
        // The popup menu lives in its own window, not in the activity's views, so every window
        // root is searched for a ListView that holds the item.
        view.performLongClick();
        Device.idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class);
            // A root without a ListView gives null, and the null check in the loop condition skips
            // it.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                    list.performItemClick(null, i, i);
                    Device.idle();
                    return;
                }
            }
        }
        // Reached only when no window had an item with the title, so a missing menu option fails
        // the test.
        fail("no menu item " + title);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    // ---- what the screen shows ----

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the rows the RecyclerView has laid out. The tall qualifier on the class gives
     * room for every row the tests expect.
     */
    private List<String> texts(int listId, int textId) {
        RecyclerView list = home.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private View row(int listId, int textId, String text) {
        RecyclerView list = home.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(textId)).getText())) {
                return list.getChildAt(i);
            }
        }
        // Lists the texts that are present, so a failure shows what the list held instead of the
        // wanted row.
        throw new AssertionError("no row " + text + " in " + texts(listId, textId));
    }

    /**
     * Depth-first search that returns the first view of the type, checking the view itself before
     * its children. Returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts by natural String order. The caller's list is left unchanged.
        copy.sort(null);
        return copy;
    }

    private static JSONObject request(int i) throws Exception {
        // The kept request body is decoded as UTF-8 and parsed as JSON, so fields such as
        // notification and to can be read.
        return new JSONObject(new String(ShadowRequestQueue.requests.get(i).getBody(), "utf-8"));
    }

    /** The FCM tokens the kept requests are addressed to. */
    private static List<String> requestsTo() throws Exception {
        List<String> to = new ArrayList<>();
        for (int i = 0; i < ShadowRequestQueue.requests.size(); i++) {
            // Every kept request must target the FCM send endpoint, and its to field is collected
            // in the order the requests were kept.
            assertEquals("https://fcm.googleapis.com/fcm/send", ShadowRequestQueue.requests.get(i).getUrl());
            to.add(request(i).getString("to"));
        }
        return to;
    }
}
