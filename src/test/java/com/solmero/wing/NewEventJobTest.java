/*
 * Drives the New Event job end to end on a Robolectric device. It fills the details form, passes
 * the location or virtual-link step, then the friend picker, the contacts preview and the send
 * screen. Afterwards it reads back the database nodes that were written. A shadow Geocoder
 * replaces the system one, so reverse and name lookups depend only on the coordinates or text
 * given. Helpers find the fragment currently in home_frame, fill the form, and read then close the
 * latest dialog. Before each test, setUp starts the providers, accepts the EULA and grants fine
 * location.
 */
package com.solmero.wing;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.solmero.wing.Classes.Group;
import com.solmero.wing.Classes.User;
import com.solmero.wing.Event.ContactsPreviewFragment;
import com.solmero.wing.Event.FriendPicker;
import com.solmero.wing.Event.LocationPicker;
import com.solmero.wing.Event.SendEvent;
import com.solmero.wing.Event.VirtualLocationFragment;
import com.solmero.wing.MainScreen.HomeFragment;
import com.solmero.wing.MainScreen.NewHomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: New Event, through location, friend picker, preview and send. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewEventJobTest.ShadowGeocoderAnswers.class)
public class NewEventJobTest {

    /** The device's geocoder: City Hall by name and near its point; a plain address north of the equator; nothing south. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderAnswers {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Reverse lookup within 1e-4 degrees of the same point that the name search returns,
            // so a searched place and its coordinates resolve to one address.
            if (Math.abs(latitude - 40.7128) < 1e-4 && Math.abs(longitude + 74.006) < 1e-4) {
                return Collections.singletonList(address("City Hall Park, New York", 40.7128, -74.006));
            }
            // Any other point resolves by hemisphere: positive latitude gets a generic address,
            // while zero or negative latitude gets an empty list. The map taps below rely on this
            // split.
            return latitude > 0 ? Collections.singletonList(address("1 North Road", latitude, longitude)) : new ArrayList<>();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Only the exact text "City Hall" resolves; any other name yields an empty list.
            return name.equals("City Hall") ? Collections.singletonList(address("City Hall Park, New York", 40.7128, -74.006)) : new ArrayList<>();
        }

        private static Address address(String line, double latitude, double longitude) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }
    }

    @Before
    public void setUp() {
        Device.startProviders();
        Device.eulaAccepted();
        // Granted up front so the location step can read the device's last known fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void j9_createInPersonEvent() throws Exception {
        String bea = Device.signedUpUser("Bea", "Friend", "beafriend", "bea@event.example", "secret1");
        String cal = Device.signedUpUser("Cal", "Friend", "calfriend", "cal@event.example", "secret1");
        String dan = Device.signedUpUser("Dan", "Friend", "danfriend", "dan@event.example", "secret1");
        String eve = Device.signedUpUser("Eve", "Member", "evemember", "eve@event.example", "secret1");
        String host = Device.signedUpUser("Hal", "Host", "halhost", "hal@event.example", "secret1");
        // Friend entries are written straight under the host's Friends node, keyed and valued by
        // the friend's uid.
        for (String friend : new String[]{bea, cal, dan}) {
            FirebaseDatabase.getInstance().getReference("users").child(host).child("Friends").child(friend).setValue(friend);
        }
        // Dan is both a friend and a group member, and Eve is only a group member; together they
        // test de-duplication in the preview.
        Group crew = new Group("crew1", "Crew");
        crew.addToGroup(dan, "Dan Friend");
        crew.addToGroup(eve, "Eve Member");
        User.addNewGroup(crew, FirebaseAuth.getInstance());
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the device's last GPS fix, at 0,0
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The map opens centred on this 0,0 fix, so taps above centre fall north of the equator
        // and taps below fall south.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        NewHomeScreen home = Device.start(NewHomeScreen.class);

        // Name, description, capacity, then date and time; a past time is refused
        tab(R.id.nav_event);
        // The epoch millis of today at 23:59:00.000, compared later with the stored date.
        long when = fillDetails(home, "Picnic", "Bring a blanket", "12", true);

        // No location is refused; a tap with an address (north of the equator) fills the search
        // field, but a later tap where the geocoder finds none (the map centred on the last tap) is
        // refused too; a search then picks a place
        LocationPicker picker = (LocationPicker) shown(home);
        // Next with no location chosen must be refused with a dialog.
        picker.getView().findViewById(R.id.nextButtonLocationID).performClick();
        assertEquals("Missing Location!", dialogTitle());
        View map = picker.getView().findViewById(R.id.locationMapView);
        // The autocomplete fragment's view is used directly as the search EditText.
        EditText search = (EditText) picker.getChildFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        // 60 px above centre lands at positive latitude, so the shadow returns the generic address
        // and the search field takes it.
        Device.tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 60);
        assertEquals("1 North Road", search.getText().toString());
        // 120 px below centre lands at negative latitude, where the shadow returns nothing. The
        // next Next is refused, so only the latest tap's result counts.
        Device.tap(map, map.getWidth() / 2f, map.getHeight() / 2f + 120);
        picker.getView().findViewById(R.id.nextButtonLocationID).performClick();
        assertEquals("Missing Location!", dialogTitle());
        search.setText("City Hall");
        // The search action runs a name lookup; "City Hall" is the one name the shadow resolves.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.idle();
        // Turns on protection; checked later as data "protected" being true.
        picker.getView().findViewById(R.id.protection_switch).performClick();
        picker.getView().findViewById(R.id.nextButtonLocationID).performClick();
        Device.idle();

        // Select All takes every friend and group; a tap then leaves Bea out
        FriendPicker friends = (FriendPicker) shown(home);
        // The toolbar menu item selects every friend and group and flips its own title.
        NewHomeScreen.myToolbar.getMenu().performIdentifierAction(R.id.selectDeselect, 0);
        Device.idle();
        assertEquals("Deselect All", NewHomeScreen.myToolbar.getMenu().findItem(R.id.selectDeselect).getTitle().toString());
        // The row is found from Bea's index in the loaded friends list, and tapping it deselects
        // her.
        tapRow(friends.getView().findViewById(R.id.recycler_friends_list), NewHomeScreen.listsFromDB.indexOfFromList(NewHomeScreen.listsFromDB.friendsList, bea));
        friends.getView().findViewById(R.id.recycler_next_button).performClick();
        Device.idle();

        // The preview lists Cal and Dan and the group's Dan (once) and Eve
        Fragment preview = shown(home);
        assertEquals(ContactsPreviewFragment.class, preview.getClass());
        // 3 rows: Cal and Dan as friends, with Dan again and Eve from the group, but Dan counted
        // once and Bea left out.
        assertEquals(3, ((RecyclerView) preview.getView().findViewById(R.id.recycler_grid_friends)).getAdapter().getItemCount());
        preview.getView().findViewById(R.id.recycler_next_button).performClick();
        Device.idle();

        SendEvent send = (SendEvent) shown(home);
        assertEquals("City Hall Park, New York", text(send, R.id.cardSendAddressID));
        assertEquals("Capacity: 12", text(send, R.id.eventCapacityID));
        send.getView().findViewById(R.id.sendInviteBtnID).performClick();
        Device.idle();

        assertEquals("Success!", dialogTitle());
        // A successful send returns to the home tab with its fragment and toolbar title.
        assertEquals(R.id.nav_home, NewHomeScreen.mBottomNav.getSelectedItemId());
        assertEquals(HomeFragment.class, shown(home).getClass());
        assertEquals("Let's Go", NewHomeScreen.myToolbar.getTitle().toString());
        // onlyKey also asserts that the host now has exactly one event.
        String id = onlyKey(Device.read("users/" + host + "/Events"));
        // The host's own entry for the event is true; each guest's entry is false (checked below).
        assertEquals(true, Device.read("users/" + host + "/Events/" + id));
        Map<?, ?> data = (Map<?, ?>) Device.read("events/" + id + "/data");
        assertEquals("Picnic", data.get("eventName"));
        assertEquals("Bring a blanket", data.get("info"));
        // The capacity text "12" comes back from the database as a Long.
        assertEquals(12L, data.get("capacity"));
        assertEquals(when, data.get("date"));
        assertEquals(host, data.get("owner"));
        assertEquals(true, data.get("protected"));
        // Compares the location map's values in iteration order as latitude then longitude.
        assertEquals(Arrays.asList(40.7128, -74.006), new ArrayList<>(((Map<?, ?>) data.get("location")).values()));
        assertTrue(((String) data.get("URL")).startsWith("https://links.example/"));
        Map<?, ?> invitees = (Map<?, ?>) Device.read("events/" + id + "/users");
        // 4 = the host (role 1) plus Cal, Dan and Eve (role 3); Bea gets neither an invite nor an
        // Events node.
        assertEquals(4, invitees.size());
        assertEquals(1L, invitees.get(host));
        assertNull(Device.read("users/" + bea + "/Events"));
        for (String guest : new String[]{cal, dan, eve}) {
            assertEquals(3L, invitees.get(guest));
            assertEquals(false, Device.read("users/" + guest + "/Events/" + id));
        }

        // With no last fix on the device, the location step still opens
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        tab(R.id.nav_event);
        // The returned time is not needed; only the step that follows is checked.
        fillDetails(home, "Tea", "Green tea", "2", true);
        assertEquals(LocationPicker.class, shown(home).getClass());
    }

    /**
     * Runs in native graphics mode; assertTitleClear below compares the toolbar children's
     * measured bounds.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j9_createVirtualEventNeedsLink() throws Exception {
        String fay = Device.signedUpUser("Fay", "Friend", "fayfriend", "fay@virtual.example", "secret1");
        String host = Device.signedUpUser("Vic", "Host", "vichost", "vic@virtual.example", "secret1");
        FirebaseDatabase.getInstance().getReference("users").child(host).child("Friends").child(fay).setValue("fayfriend");
        NewHomeScreen home = Device.start(NewHomeScreen.class);

        tab(R.id.nav_event);
        // An empty capacity with the virtual option leads to the virtual-link screen instead of
        // the map.
        fillDetails(home, "Quiz", "Online quiz", "", false);
        VirtualLocationFragment virtual = (VirtualLocationFragment) shown(home);
        // Next with an empty link must be refused.
        virtual.getView().findViewById(R.id.nextButtonVirtual).performClick();
        assertEquals("Invalid Text!", dialogTitle());
        ((TextView) virtual.getView().findViewById(R.id.virtual_link_text)).setText("https://meet.example/quiz");
        virtual.getView().findViewById(R.id.nextButtonVirtual).performClick();
        Device.idle();

        FriendPicker friends = (FriendPicker) shown(home);
        assertTitleClear();
        // Fay is the host's only friend, so she is row 0.
        tapRow(friends.getView().findViewById(R.id.recycler_friends_list), 0);
        friends.getView().findViewById(R.id.recycler_next_button).performClick();
        Device.idle();
        // Next on the contacts preview, then Send on the following screen.
        shown(home).getView().findViewById(R.id.recycler_next_button).performClick();
        Device.idle();
        shown(home).getView().findViewById(R.id.sendInviteBtnID).performClick();
        Device.idle();

        String id = onlyKey(Device.read("users/" + host + "/Events"));
        Map<?, ?> data = (Map<?, ?>) Device.read("events/" + id + "/data");
        assertEquals("https://meet.example/quiz", data.get("virtualURL"));
        assertNull(data.get("location"));
        // An empty capacity field is stored as 999999999.
        assertEquals(999999999L, data.get("capacity"));
        // Fay is stored with the guest role value 3, as in the in-person case.
        assertEquals(3L, Device.read("events/" + id + "/users/" + fay));
    }

    // Fills the first New Event screen and passes its date and time steps; returns the minute chosen
    private static long fillDetails(NewHomeScreen home, String name, String info, String capacity, boolean inPerson) {
        // The details form is the fragment the New Event tab put in home_frame.
        View form = shown(home).getView();
        ((TextView) form.findViewById(R.id.eventNameID)).setText(name);
        ((TextView) form.findViewById(R.id.descriptionID)).setText(info);
        ((TextView) form.findViewById(R.id.capacityID)).setText(capacity);
        // This choice decides whether Next leads to the map picker or to the virtual-link screen.
        form.findViewById(inPerson ? R.id.inPersonButton : R.id.virtualButton).performClick();
        Calendar today = Calendar.getInstance();
        ((DatePicker) form.findViewById(R.id.datePickerID)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The first Next accepts the date and reveals the time picker on the same form.
        form.findViewById(R.id.nextButtonID).performClick();
        TimePicker time = form.findViewById(R.id.timePickerID);
        assertEquals(View.VISIBLE, time.getVisibility());
        if (inPerson) { // fails only in the minute after midnight
            time.setHour(0);
            time.setMinute(0);
            form.findViewById(R.id.nextButtonID).performClick();
            // The past time brings up a dialog titled "Uh Oh"; dialogTitle also closes it before
            // retrying.
            assertEquals("Uh Oh", dialogTitle());
        }
        time.setHour(23);
        time.setMinute(59);
        form.findViewById(R.id.nextButtonID).performClick();
        Device.idle();
        // Rebuilds the chosen instant with seconds and millis zeroed; e.g. the picker at 23:59
        // gives today 23:59:00.000, the value the send must store.
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    private static Fragment shown(NewHomeScreen home) {
        // home_frame holds whichever screen the bottom tabs or the flow last put there.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_frame);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void tab(int id) {
        // Clicks the bottom navigation item by view id, then lets the resulting transactions run.
        NewHomeScreen.mBottomNav.findViewById(id).performClick();
        Device.idle();
    }

    // The title of the dialog on screen, which is then closed
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was already closed, so a stale dialog is never read as the
        // current one.
        assertTrue(dialog.isShowing());
        // The appcompat alert title view holds the dialog's title text.
        String title = ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
        // Closed so it no longer covers the screen while later steps click through.
        dialog.dismiss();
        Device.idle();
        return title;
    }

    private static void tapRow(RecyclerView list, int position) {
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Taps the row's centre in list coordinates; e.g. left 0 and right 100 give x = 50.
        Device.tap(list, (row.getLeft() + row.getRight()) / 2f, (row.getTop() + row.getBottom()) / 2f);
    }

    // The up button, the search button and the menu keep their room, and the title keeps clear of them
    private static void assertTitleClear() {
        ArrayList<View> titles = new ArrayList<>();
        // Finds the view showing the toolbar title text and takes the first match.
        NewHomeScreen.myToolbar.findViewsWithText(titles, NewHomeScreen.myToolbar.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        View title = titles.get(0);
        for (int i = 0; i < NewHomeScreen.myToolbar.getChildCount(); i++) {
            View other = NewHomeScreen.myToolbar.getChildAt(i);
            // Every other visible child must have a non-zero width and sit wholly left or right of
            // the title.
            if (other != title && other.getVisibility() == View.VISIBLE) {
                assertTrue(other.getWidth() > 0 && (other.getRight() <= title.getLeft() || other.getLeft() >= title.getRight()));
            }
        }
    }

    private static String onlyKey(Object node) {
        // Exactly one child key, which is returned as the node's only id.
        assertEquals(1, ((Map<?, ?>) node).size());
        return (String) ((Map<?, ?>) node).keySet().iterator().next();
    }
}
