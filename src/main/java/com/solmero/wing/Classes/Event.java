/*
 * Holds one event's details in memory and moves them to and from the Firebase Realtime Database,
 * under an "events" tree and per-user entries in a "users" tree. Instance methods keep related
 * fields consistent (geocoding coordinates into an address, building the latitude/longitude list,
 * formatting capacity) and show the location on a MapView. Static helpers publish a new event,
 * record invitees on the event and on each invitee's user record, and send push messages through
 * FirebaseEventFunctions for invitations, cancellation and screenshots. Several helpers read the
 * current user and block lists from NewHomeScreen, so those must be loaded first. Identity is the
 * event ID alone.
 */
package com.solmero.wing.Classes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmero.wing.GlobalFuncs.GetActivity;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Event {
    /**
     * Root references are resolved once when the class loads, so Firebase must already be
     * initialised the first time Event is used.
     */
    private static DatabaseReference mEventDatabase =
            FirebaseDatabase.getInstance().getReference("events");
    private static DatabaseReference mUserDatabase =
            FirebaseDatabase.getInstance().getReference("users");

    private String eventName, eventInfo, eventURL, eventLocationAddress, eventID, owner, virtualURL;
    private boolean isOwner, isProtected, isVirtual;
    private LatLng eventLocationCoordinates;
    private List<Address> addresses;
    /**
     * Rebuilt from eventLocationCoordinates on every call to location() rather than kept in step
     * automatically.
     */
    private ArrayList<Double> locationList = new ArrayList<>();
    /**
     * Epoch milliseconds; -1 marks a date not yet set.
     */
    private long eventDate;
    /**
     * 999999999 is the unlimited marker: clearFields assigns it and returnCapInEventCardView shows
     * it as infinity.
     */
    private int eventCapacity;
    private Geocoder geocoder;

    /**
     * Builds an event from form values with no location, ID or owner; a non-virtual event needs
     * setEventLocation before sendEvent, which reads the coordinates.
     */
    public Event(String eventName, String eventInfo, int eventCapacity, long eventDate) {
        this.eventName = eventName;
        this.eventInfo = eventInfo;
        this.eventCapacity = eventCapacity;
        this.eventDate = eventDate;
        this.isOwner = false;
        this.eventURL = "";
        this.isVirtual = false;
        this.isProtected = false;
    }

    /**
     * Stores the coordinates without geocoding, so eventLocationAddress stays unset; deepCopy
     * relies on this constructor and then copies the address itself.
     */
    public Event(String eventName, String eventInfo, LatLng location, String eventURL, long eventDate) {
        this.eventName = eventName;
        this.eventInfo = eventInfo;
        eventLocationCoordinates = location;
        this.eventURL = eventURL;
        this.eventDate = eventDate;
        this.isOwner = false;
        this.isVirtual = false;
        this.isProtected = false;
    }

    /**
     * An event known only by its ID, with the date marked unset.
     */
    public Event(String eventID, boolean isOwner) {
        this.eventID = eventID;
        this.isOwner = isOwner;
        this.eventURL = "";
        this.isVirtual = false;
        this.isProtected = false;
        this.eventDate = -1;
    }

    /**
     * Update fields of the event.
     * Mainly used for editing event.
     * @param eventName -- String of the event name
     * @param eventInfo -- String description of the event
     * @param eventCapacity -- capacity of the event
     * @param eventDate -- date of the event in epoch milliseconds
     */
    public void setEventFields(String eventName, String eventInfo, int eventCapacity, long eventDate) {
        this.eventName = eventName;
        this.eventInfo = eventInfo;
        this.eventCapacity = eventCapacity;
        this.eventDate = eventDate;
        // Editing marks the current instance as owned; URL and ID are reset to empty strings, so a
        // caller that must keep writing to the existing record has to restore the ID with
        // setEventID.
        this.isOwner = true;
        this.eventURL = "";
        this.eventID = "";
    }

    /**
     * Leaves the instance as a blank event: empty strings, null coordinates and geocoder, capacity
     * at the unlimited marker and date at -1.
     */
    public void clearFields() {
        this.addresses = null;
        this.locationList = new ArrayList<>();
        this.eventCapacity = 999999999; // Unlimited Capacity
        this.eventDate = -1;
        this.eventID = "";
        this.eventInfo = "";
        this.eventLocationAddress = "";
        this.eventLocationCoordinates = null;
        this.eventName = "";
        this.eventURL = "";
        this.geocoder = null;
        this.isOwner = false;
        this.isProtected = false;
        this.isVirtual = false;
        this.owner = "";
        this.virtualURL = "";
    }

    // =====================================
    // ========== Getter Functions =========
    // =====================================

    public LatLng eventLocationCoordinates() { return eventLocationCoordinates; }
    public boolean virtualEvent() { return isVirtual; }
    public boolean ownerIs() { return isOwner; }
    public String eventID() { return eventID; }
    public String getOwner() { return owner; }

    // =====================================
    // ========== Setter Functions =========
    // =====================================

    public void setOwner(String owner) { this.owner = owner; }
    public void setVirtual(boolean isVirtual){ this.isVirtual = isVirtual; }
    public void setProtected(boolean isProtected){ this.isProtected = isProtected; }
    public void setVirtualURL(String link){ this.virtualURL = link; }
    public void setOwnerBool(boolean isOwner) { this.isOwner = isOwner; }
    public void setEventID(String eventID) { this.eventID = eventID; }
    public void setEventCapacity(int capacity) { eventCapacity = capacity; }
    public void setEventLocation(LatLng location) throws IOException {
        // Geocodes first, so if the lookup throws, neither the address nor the coordinates change.
        eventLocationAddress = convertCoordinates(location);
        eventLocationCoordinates = location;
    }
    public void setEventURL(String url) { eventURL = url; }

    // ======================================
    // =========== Other Functions ==========
    // ======================================

    public String toString() {
        String result = "Event Name: " + eventName + "\n Description: " + eventInfo + "\n Time: " + eventDate +
                "\nIsLocationProtected: " + isProtected + "\nIsVirtual: " + isVirtual;
        // Non-virtual events report their coordinates and geocoded address; virtual ones report
        // the link instead.
        if(!isVirtual){
            result += "\n " + eventLocationCoordinates +"\n Address: " + eventLocationAddress;
        }else{
            result += "\nVirtual Link: " + virtualURL;
        }
        return result;
    }

    public String virtualURL(){ return virtualURL; }
    /**
     * Gets the event title
     * @return Event title string
     */
    public String getEventName() {
        return eventName;
    }

    public String getInfo() {
        return eventInfo;
    }

    /**
     * checks if event is protected
     * @return if Event is protected
     */
    public boolean isProtected(){
        return isProtected;
    }

    /**
     * Return capacity of the event
     * @return  capacity of the event
     */
    public int getCapacity() {
        return eventCapacity;
    }

    /**
     * Get the date of the event
     * @return date of the event in epoch milliseconds
     */
    public long getDate() {
        return eventDate;
    }

    /**
     * Creates a fresh two-element list, latitude then longitude, stores it in locationList and
     * returns it; sendEvent writes this list under data/location. Coordinates must be set before
     * calling.
     */
    public ArrayList<Double> location(){
        locationList = new ArrayList<>(Arrays.asList(eventLocationCoordinates.latitude,
                eventLocationCoordinates.longitude));
       return locationList;
    }

    public String returnAddress(){return eventLocationAddress;}

    /**
     * Get the url of the event
     * @return url of the event
     **/
    public String url() {
        return eventURL;
    }

    /**
     * Returns the capacity string of the event
     * @return String representation of event capacity
     */
    public String returnCapInEventCardView() {
        // Example: a capacity of 50 gives "Capacity: 50"; the unlimited marker gives "Capacity:
        // ∞".
        if (eventCapacity == 999999999)
            return "Capacity: ∞";
        return "Capacity: " + eventCapacity;
    }

    /**
     * Looks up at most one address for the coordinates in the device's default locale and returns
     * its first address line, or an empty string when nothing is found. Geocoder.getFromLocation
     * runs synchronously and may throw IOException, which passes to the caller; the geocoder and
     * result list are kept in fields.
     */
    public String convertCoordinates(LatLng location) throws IOException {
        geocoder = new Geocoder(GetActivity.getRunningActivity(), Locale.getDefault());
       addresses =  geocoder.getFromLocation(location.latitude, location.longitude, 1);
        return addresses == null || addresses.isEmpty() ? "" : addresses.get(0).getAddressLine(0);
    }

    /**
     * set up map
     * @param map
     * @param savedInstanceState
     */
    public void setUpMap(MapView map, Bundle savedInstanceState){
        // A MapView must receive its onCreate and onResume lifecycle calls before it renders; this
        // method forwards both itself.
        map.onCreate(savedInstanceState);
            map.onResume();
        Log.i("EVENTMAP", "MAP SETUP");
        try {
            MapsInitializer.initialize(GetActivity.getRunningActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marker and camera use the fields as they are when the map becomes ready, not when
        // setUpMap was called, so the coordinates must be non-null by then.
        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions().position(eventLocationCoordinates).title(eventName));

                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(eventLocationCoordinates).zoom(15).build()));

            }
        });
    }

    /**
     * Convert epoch milliseconds to string for event viewing purposes
     * @param date
     * @param dateOnly
     * @return
     */
    public static String convertTime(Long date, Boolean dateOnly) {
        // Interprets the milliseconds in the device's default zone; dateOnly chooses between
        // month/day/year alone and the same followed by a 12-hour time with AM/PM marker.
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(date), ZoneOffset.systemDefault());

        String toFormat;
        if(dateOnly){
            toFormat = DateTimeFormatter.ofPattern("MM/dd/yyyy").format(dateTime);
        }else{
            toFormat = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a").format(dateTime);
        }

        return toFormat;
    }

    public static long RoundedTime(long date){
        // Drops seconds and milliseconds: 125000 ms gives 125000 - 5000 = 120000, the start of
        // that minute.
        return date - (date % 60000);
    }

    /**
     * Each attendee is cast to User; the one whose ID equals the event owner is skipped, and
     * everyone else gets the notification naming the cancelling user.
     */
    public static void sendCancelledNotification(Event event, List<CellObject> attendees, SharedPreferences sp) {
        // The sender's name comes from the given preferences under "name"; when absent, the
        // fallback text appears in the body instead.
        String name = sp.getString("name", "name = null");
        String notificationTitle = "C: " + event.eventName + " has been cancelled.";
        String notificationBody = name + " cancelled this event.";
        for(CellObject user : attendees) {
            if(!user.getID().equals(event.owner)) {
                System.out.println("CANCEL FCM: " + ((User) user).fcm);
                FirebaseEventFunctions.setupNotifications(((User) user).fcm, notificationTitle, notificationBody, event.eventID);
            }
        }
    }

    public static void sendScreenshotNotification(Event event, SharedPreferences sp) {
        String name = sp.getString("name", "name = null");

        String notificationTitle = "A: " + event.eventName;
        String notificationBody = name + " took a screenshot of your event!";
        // Reads the owner's user record once, so event.owner must hold that user's ID; nothing is
        // sent when this instance is flagged isOwner or the owner has no token.
        mUserDatabase.child(event.owner).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // notify the owner through their FCM token, if they have one
                if (!event.isOwner && snapshot.child("FCM Token").exists()){
                    FirebaseEventFunctions.setupNotifications(snapshot.child("FCM Token").getValue().toString(), notificationTitle, notificationBody, event.eventID);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });



    }

    /**
     * Bold text rendering "Virtual" and "Event" each in its own colour, ready to set on a
     * TextView.
     */
    public static Spanned createColoredVirtualLabel() {
        return Html.fromHtml("<strong><font color=#ed72ad>Virtual </font> " +
                "<font color=#4bace9>Event</font></strong>");
    }

    // ===========================
    // ======== Firebase =========
    // ===========================

    /**
     * push the event to firebase
     * @param event
     */
    public static void sendEvent(Event event) {
        // Round the date down to the minute
        event.eventDate = RoundedTime(event.eventDate);

        // create event in event database
        event.eventID = mEventDatabase.push().getKey();
        // The ID comes from push().getKey(), a new unique child key, and every later path here
        // uses it; the Event object is written under data, then the location list or virtual link
        // is set as its own child.
        mEventDatabase.child(event.eventID).child("data").setValue(event);

        // depending if event is virtual or not, push the correct location/url to firebase
        if(event.isVirtual) {
            mEventDatabase.child(event.eventID).child("data").child("virtualURL").setValue(event.virtualURL);
        }else{
            mEventDatabase.child(event.eventID).child("data").child("location").setValue(event.location());
        }

        // The creator is recorded with value 1 in the event's users map and the event is listed
        // under the creator's Events as true; invitees instead get false from
        // updateInviteesEventList.
        mEventDatabase.child(event.eventID).child("users").child(NewHomeScreen.wingUser.id).setValue(1);

        // add eventID reference to user
        FirebaseDatabase.getInstance().getReference("users").child(NewHomeScreen.wingUser.id)
                .child("Events").child(event.eventID).setValue(true);
    }

    /**
     * update the event's invitees in firebase
     */
    public static void updateInvitees(Event event, Map<String,Object> invitees) {
        // updateChildren merges the given user-ID entries into the event's users map, leaving
        // entries not named in the map untouched.
        mEventDatabase.child(event.eventID).child("users").updateChildren(invitees);
    }
    /**
     * For each invitee not in either block list, reads the user record once and, only if it
     * exists, sets that user's Events entry for this event to false; IDs with no user record are
     * skipped rather than created. The reads are asynchronous, so the writes finish in no fixed
     * order after this returns.
     */
    public static void updateInviteesEventList(Event event, Map<String,Object> invitees) {
        final String eventID = event.eventID;
        // skip users who blocked or were blocked by the current user
        for (String id : invitees.keySet()) {
            if (NewHomeScreen.listsFromDB.blockedByUsers.contains(id) || NewHomeScreen.listsFromDB.blockedUsers.contains(id))
                continue;
            FirebaseDatabase.getInstance().getReference("users").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // add the event to the existing user's event list as not yet accepted
                    if(snapshot.exists()){
                        FirebaseDatabase.getInstance().getReference("users").child(id)
                                .child("Events").child(eventID).setValue(false);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {}
            });
        }
    }

    /**
     * Sends the event name and description as a push to each invited User that has a non-empty FCM
     * token and is in neither block list; every entry is cast to User.
     */
    public static void sendNotifications(Event event, List<CellObject> invited) {
        System.out.println("Going to attempt notif sends to " + invited.size() + "empty: " + invited.isEmpty());
        for (CellObject user : invited) {
            if (((User) user).fcm == null || ((User) user).fcm.isEmpty())
                continue;
            // skip blocked users
            if (NewHomeScreen.listsFromDB.blockedByUsers.contains(((User) user).id) || NewHomeScreen.listsFromDB.blockedUsers.contains(((User) user).id)) {
                continue;
            }

            FirebaseEventFunctions.setupNotifications(((User) user).fcm, event.eventName, event.eventInfo, event.eventID());
            System.out.println("Notification sent to " + user.getMainText());
        }
    }

    /**
     * Builds a deep link whose eventID query parameter carries the event's ID, wraps it in a short
     * dynamic link with Android and iOS package parameters and a social preview from the event's
     * name and description, and reports the result asynchronously to onCompleteListener. The event
     * ID must be set first.
     */
    public static void createDynamicLink(Event event, OnCompleteListener<ShortDynamicLink> onCompleteListener) {
        Uri deepLink = new Uri.Builder()
                .scheme("https")
                .authority("www.app.example")
                .path("/events")
                .appendQueryParameter("eventID", event.eventID).build();

        System.out.println(deepLink);

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix("https://links.example") // Your assigned domain
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solmero.wing")
                        .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.iOS.wing")
                                // Set iTunes Connect App ID to associate your iOS app(s) with your
                                // App Store listing.
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle("You're are invited to " + event.getEventName() + " on the Wing app!")
                                .setDescription(event.getInfo() + "\nDownload the app to accept or reject the invite.")
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Wraps a plain-text ACTION_SEND intent in a system chooser with no title; the shared text is
     * the event's stored URL from url().
     */
    public static Intent createShareURLIntent(@NonNull Event event, @NonNull Uri shortDynamicLink){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Hey! You're are invited to " + event.eventName + " through the wing app!");
        shareIntent.putExtra(Intent.EXTRA_TEXT, event.url());
        shareIntent.setType("text/plain"); // Set the MIME type

        return Intent.createChooser(shareIntent, null);
    }

    /**
     * Copies every field into a new Event; the address list, location list and geocoder are the
     * same objects as in this instance, so changing their contents affects both.
     */
    public Event deepCopy() {
        Event event = new Event(eventName, eventInfo, eventLocationCoordinates, eventURL, eventDate);

        event.addresses = addresses;
        event.locationList = locationList;
        event.eventCapacity = eventCapacity;
        event.eventID = eventID;
        event.eventLocationAddress = eventLocationAddress;
        event.geocoder = geocoder;
        event.isOwner = isOwner;
        event.isProtected = isProtected;
        event.isVirtual = isVirtual;
        event.owner = owner;
        event.virtualURL = virtualURL;

        return event;
    }

    @Override
    public boolean equals(@Nullable Object comparingEvent) {
        if (!(comparingEvent instanceof Event))
            return false;
        // Two events with null IDs compare equal, since Objects.equals treats two nulls as equal;
        // hashCode uses the same ID so hash-based collections agree with equals.
        return Objects.equals(eventID, ((Event) comparingEvent).eventID);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(eventID);
    }
}
