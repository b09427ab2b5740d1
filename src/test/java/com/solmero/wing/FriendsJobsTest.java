/*
 * Robolectric tests for the Friends tab, Find friends and group editing of NewHomeScreen. Each
 * test signs up its other users first and the acting user ("me") last. It seeds friendships,
 * blocks and groups by writing straight to Firebase paths, then opens the Friends tab. The UI is
 * driven through shared helpers. names lays out a RecyclerView so that every row has a view
 * holder. shown polls until the rows match, menu long-presses a row and clicks a popup entry, and
 * tap sends a touch to a row's centre. The tests check both the visible rows and the database
 * nodes read back through Device.read.
 */
package com.solmero.wing;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.solmero.wing.Classes.User;
import com.solmero.wing.MainScreen.NewHomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 Friends tab, J15 Find friends, J16 Groups. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    /**
     * Friends tab: the friends and groups lists follow the database live, filter on search, and
     * handle Remove, Block and Edit from a row's long-press menu.
     */
    @Test
    public void j14_friendsTab() {
        String ann = Device.signedUpUser("Ann", "Lee", "ann14", "ann14@wing.test", "secret1");
        String bob = Device.signedUpUser("Bob", "Ray", "bob14", "bob14@wing.test", "secret1");
        String cid = Device.signedUpUser("Cid", "Moe", "cid14", "cid14@wing.test", "secret1");
        // Meg signs up last. She is the user whose Friends, Groups and Blocked nodes the screen
        // reads and writes.
        String me = Device.signedUpUser("Meg", "Fox", "meg14", "meg14@wing.test", "secret1");
        befriend(me, ann, "ann14");
        befriend(me, bob, "bob14");
        group(me, "Team", ann, "ann14");
        // Ann is in both the friends list and the Team group, so removing her can be checked in
        // both places.
        NewHomeScreen home = friendsTab();
        RecyclerView friends = home.findViewById(R.id.recycler_friends_list);
        RecyclerView groups = home.findViewById(R.id.recycler_groups_list);
        // Rows come in asynchronously from the database, so shown polls rather than reading once.
        shown(friends, "Ann Lee", "Bob Ray");
        shown(groups, "Team");

        // Kept live: a friend added in the database shows, one removed goes.
        befriend(me, cid, "cid14");
        shown(friends, "Ann Lee", "Bob Ray", "Cid Moe");
        // The node is removed directly in the database with no UI action, and the list must still
        // drop Cid on its own.
        db("users/" + me + "/Friends/" + cid).removeValue();
        shown(friends, "Ann Lee", "Bob Ray");

        // The group name Team does not contain "bob", so the groups list empties while the friends
        // list keeps only Bob.
        search("bob");
        shown(friends, "Bob Ray");
        shown(groups);
        // Cancelling the search brings back the unfiltered list.
        NewHomeScreen.myToolbar.getSearchCancelButton().performClick();
        shown(friends, "Ann Lee", "Bob Ray");

        // Remove asks first: Cancel keeps the friend, Confirm removes them, from the group too.
        menu(friends, 0, "Remove");
        // The negative button leaves everything as it was.
        Device.answer(AlertDialog.BUTTON_NEGATIVE);
        shown(friends, "Ann Lee", "Bob Ray");
        menu(friends, 0, "Remove");
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming deletes Ann's Friends entry and also her member entry inside Team. groupKey
        // finds Team's push key by its GroupName.
        assertNull(Device.read("users/" + me + "/Friends/" + ann));
        assertNull(Device.read("users/" + me + "/Groups/" + groupKey(me, "Team") + "/" + ann));
        shown(friends, "Bob Ray");

        // With Ann gone, Bob is row 0.
        menu(friends, 0, "Block");
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        // Blocking writes 0 on both sides: under Meg's Blocked and under Bob's BlockedBy. Bob then
        // leaves the friends list.
        assertEquals(0L, Device.read("users/" + me + "/Blocked/" + bob));
        assertEquals(0L, Device.read("users/" + bob + "/BlockedBy/" + me));
        shown(friends);

        // Edit switches the toolbar to Groups and fills the name field with the group's name.
        menu(groups, 0, "Edit");
        assertEquals("Groups", NewHomeScreen.myToolbar.getTitle().toString());
        assertEquals("Team", ((EditText) home.findViewById(R.id.input_group_nameID)).getText().toString());
        home.onBackPressed();
        Device.idle();
        // After going back, the groups list is looked up again so the test reads the list now on
        // screen.
        groups = home.findViewById(R.id.recycler_groups_list);
        menu(groups, 0, "Remove");
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        // Removing the only group deletes the whole Groups node, so the read gives null.
        assertNull(Device.read("users/" + me + "/Groups"));
        shown(groups);
    }

    /**
     * Find friends: only verified users who are not friends, not blocked in either direction and
     * not Meg herself appear. Adding, reporting and blocking run from the result rows.
     */
    @Test
    public void j15_findFriends() {
        String ann = Device.signedUpUser("Ann", "Kim", "wing_ann", "ann15@wing.test", "secret1");
        String dan = Device.signedUpUser("Dan", "Orr", "wing_dan", "dan15@wing.test", "secret1");
        String eve = Device.signedUpUser("Eve", "Poe", "wing_eve", "eve15@wing.test", "secret1");
        String kat = Device.signedUpUser("Kat", "Ulm", "wing_kat", "kat15@wing.test", "secret1");
        String lou = Device.signedUpUser("Lou", "Vos", "wing_lou", "lou15@wing.test", "secret1");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("uma15@wing.test", "secret1");
        Device.idle();
        // Uma's record comes from User.uploadToDB without the sign-up helper. Her username matches
        // "win", yet she is missing from every result below.
        new User("Uma", "Wu", "wing_uma", "uma15@wing.test", "secret1", auth).uploadToDB();
        String me = Device.signedUpUser("Meg", "Fox", "wing_meg", "meg15@wing.test", "secret1");
        befriend(me, ann, "wing_ann");
        db("users/" + me + "/Blocked/" + kat).setValue(0);
        // Kat is blocked by Meg and Lou has blocked Meg. Both must stay out of the results, as
        // must Ann, who is already a friend.
        db("users/" + me + "/BlockedBy/" + lou).setValue(0);
        NewHomeScreen home = friendsTab();
        // The toolbar's add button opens the Find friends list.
        shadowOf(home).clickMenuItem(R.id.addButtonID);
        Device.idle();
        RecyclerView found = home.findViewById(R.id.friends_recycler);

        // Only verified users who are not friends, not blocked either way and not oneself.
        search("win");
        shown(found, "Dan Orr", "Eve Poe");
        search("wi");
        // A two-letter query lists nobody, while three letters already do.
        shown(found);
        search("wing");
        shown(found, "Dan Orr", "Eve Poe");

        // Dan is row 0. His add icon asks for confirmation, and the positive answer stores his
        // username under Meg's Friends, keyed by his uid.
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_add_user).performClick();
        Device.idle();
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("wing_dan", Device.read("users/" + me + "/Friends/" + dan));
        // The new friend drops out of the results, leaving Eve.
        shown(found, "Eve Poe");

        // Report opens a dialog whose positive button reads Done. The test dismisses it without
        // choosing anything.
        menu(found, 0, "Report");
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertEquals("Done", report.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        report.dismiss();

        // Blocking Eve writes both block nodes, like blocking a friend, and empties the results.
        menu(found, 0, "Block");
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0L, Device.read("users/" + me + "/Blocked/" + eve));
        assertEquals(0L, Device.read("users/" + eve + "/BlockedBy/" + me));
        shown(found);
    }

    /**
     * Groups: creating a group from picked friends, refusing empty or taken names, and editing the
     * members of an existing group.
     */
    @Test
    public void j16_groups() {
        String ann = Device.signedUpUser("Ann", "Day", "ann16", "ann16@wing.test", "secret1");
        String bob = Device.signedUpUser("Bob", "Elm", "bob16", "bob16@wing.test", "secret1");
        String cid = Device.signedUpUser("Cid", "Fir", "cid16", "cid16@wing.test", "secret1");
        String me = Device.signedUpUser("Meg", "Gil", "meg16", "meg16@wing.test", "secret1");
        befriend(me, ann, "ann16");
        befriend(me, bob, "bob16");
        befriend(me, cid, "cid16");
        // Team already exists, so "Team" is the taken name tried below.
        group(me, "Team", cid, "cid16");
        NewHomeScreen home = friendsTab();
        // The add-group button shows a picker that reuses the friends list id, with a name field
        // and a save button.
        home.findViewById(R.id.recycler_add_group).performClick();
        Device.idle();
        RecyclerView pick = home.findViewById(R.id.recycler_friends_list);
        EditText name = home.findViewById(R.id.input_group_nameID);
        View save = home.findViewById(R.id.create_group_button);
        // Rows are picked by touch so the selection tracker sees them. Each picked row shows a
        // checkmark, which picked reads.
        tap(pick, 0);
        tap(pick, 1);
        assertEquals(asList("Ann Day", "Bob Elm"), picked(pick));

        // An empty or taken name saves nothing.
        save.performClick();
        // The click above had an empty name. Together with this taken name, both attempts leave
        // exactly one stored group.
        name.setText("Team");
        save.performClick();
        Device.idle();
        assertEquals(1, ((Map<?, ?>) Device.read("users/" + me + "/Groups")).size());

        name.setText("Pals");
        save.performClick();
        Device.idle();
        String pals = groupKey(me, "Pals");
        // A saved group holds GroupName plus one entry per member, mapping uid to username.
        assertEquals(map("GroupName", "Pals", ann, "ann16", bob, "bob16"), Device.read("users/" + me + "/Groups/" + pals));
        RecyclerView groups = home.findViewById(R.id.recycler_groups_list);
        // Pals was pushed after Team yet is listed first, so the list is not in push order.
        shown(groups, "Pals", "Team");

        // Editing starts with the members picked; the name stays.
        menu(groups, 0, "Edit");
        // The picker is looked up again after Edit opens it. The name field is disabled so the
        // name cannot change.
        pick = home.findViewById(R.id.recycler_friends_list);
        assertFalse(home.findViewById(R.id.input_group_nameID).isEnabled());
        assertEquals(asList("Ann Day", "Bob Elm"), picked(pick));
        // Rows 1 and 2 are Bob and Cid: Bob is unpicked and Cid is picked.
        tap(pick, 1);
        tap(pick, 2);
        home.findViewById(R.id.create_group_button).performClick();
        Device.idle();
        // The save rewrites the same push key, with Cid replacing Bob and the name kept.
        assertEquals(map("GroupName", "Pals", ann, "ann16", cid, "cid16"), Device.read("users/" + me + "/Groups/" + pals));
    }

    // ---- the device's and earlier sessions' part ----

    private static DatabaseReference db(String path) {
        // A reference to any path in the default Firebase database.
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static void befriend(String me, String friend, String username) {
        // Stores a friendship the way the screens read it: the friend's uid as key and their
        // username as value.
        db("users/" + me + "/Friends/" + friend).setValue(username);
        Device.idle();
    }

    private static void group(String me, String name, String member, String username) {
        // Pushes a group under a generated key, with its name and a single member.
        db("users/" + me + "/Groups").push().setValue(map("GroupName", name, member, username));
        Device.idle();
    }

    /**
     * Returns the push key of the first group in me's Groups whose GroupName equals name, or null
     * if none matches. The Groups node must exist, because the read is cast and iterated without a
     * check.
     */
    private static String groupKey(String me, String name) {
        Map<?, ?> groups = (Map<?, ?>) Device.read("users/" + me + "/Groups");
        for (Map.Entry<?, ?> e : groups.entrySet()) {
            if (name.equals(((Map<?, ?>) e.getValue()).get("GroupName"))) {
                return (String) e.getKey();
            }
        }
        return null;
    }

    private static NewHomeScreen friendsTab() {
        // The EULA is marked accepted before the home screen starts. Then the bottom navigation is
        // switched to Friends.
        Device.eulaAccepted();
        NewHomeScreen home = Device.start(NewHomeScreen.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_friends);
        Device.idle();
        return home;
    }

    /**
     * Builds a map from alternating key and value arguments: map("a", "1", "b", "2") gives {a=1,
     * b=2}. An odd count throws at pairs[i + 1].
     */
    private static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The rows' names once they are as expected, or after a wait for the database and filters. */
    private static void shown(RecyclerView list, String... expected) {
        // Polls up to 200 times at 50 ms intervals, about 10 seconds in all. The final assert then
        // reports the last names seen if they never matched.
        for (int i = 0; i < 200 && !names(list).equals(asList(expected)); i++) {
            SystemClock.sleep(50);
            Device.idle();
        }
        assertEquals(asList(expected), names(list));
    }

    private static List<String> picked(RecyclerView list) {
        List<String> names = names(list);
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            // A row counts as picked when its checkmark is visible. names runs first so every row
            // has a holder to inspect.
            if (list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.recycler_checkmark)
                    .getVisibility() == View.VISIBLE) {
                picked.add(names.get(i));
            }
        }
        return picked;
    }

    /** A tap on the row's centre, as the selection tracker sees it. */
    private static void tap(RecyclerView list, int row) {
        // Lays the list out first so the row has a holder and real bounds.
        names(list);
        View v = list.findViewHolderForAdapterPosition(row).itemView;
        // A row spanning 0 to 480 across and 100 to 200 down is touched at (240, 150).
        Device.tap(list, (v.getLeft() + v.getRight()) / 2f, (v.getTop() + v.getBottom()) / 2f);
    }

    private static List<String> names(RecyclerView list) {
        // Lays the list out 480 px wide with unbounded height so every item is bound. Without a
        // layout, findViewHolderForAdapterPosition finds no holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The row's full-name text is what the tests compare.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.recycler_user_fullname)).getText().toString());
        }
        return names;
    }

    /** Types into the toolbar's search field, opening it first if it is closed. */
    private static void search(String query) {
        ArrayList<View> icon = new ArrayList<>();
        // Any view whose content description is "Search" is clicked to open the search field.
        NewHomeScreen.myToolbar.findViewsWithText(icon, "Search", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : icon) {
            v.performClick();
        }
        // Sets the query on each EditText that is a direct child of the toolbar.
        for (int i = 0; i < NewHomeScreen.myToolbar.getChildCount(); i++) {
            if (NewHomeScreen.myToolbar.getChildAt(i) instanceof EditText) {
                ((EditText) NewHomeScreen.myToolbar.getChildAt(i)).setText(query);
            }
        }
    }

    /** Long-presses a row and picks an item of the popup menu it shows. */
    private static void menu(RecyclerView list, int row, String item) {
        // The rows are laid out first so the long-pressed row has a holder.
        names(list);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        Device.idle();
        ListView popup = popupList();
        // Entries are matched by their label text. If no label matches, the test fails with the
        // missing name.
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (item.equals(popup.getAdapter().getItem(i).toString())) {
                // Clicks the entry by position alone, so no item view is needed.
                popup.performItemClick(null, i, 0);
                Device.idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the menu");
    }

    /** The list of the window added last, the popup menu's. */
    private static ListView popupList() {
        // Reads WindowManagerGlobal's private mViews list by reflection. Its last root is the
        // newest window, which here is the popup the long-press opened.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return findList(roots.get(roots.size() - 1));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Searches depth-first and descends only into ViewGroups. It returns the first ListView
        // found, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
