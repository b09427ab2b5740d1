/*
 * Loads the signed-in user's events from Firebase and splits them into events they own (sent) and
 * events they were invited to (received). Each list is shown by an EventListAdapter whose row
 * click opens an InviteViewFragment on the INVITE tab. The constructor builds both adapters and
 * registers a ChildEventListener on users/<id>/Events before any view exists. Each child there is
 * keyed by event ID, and its boolean value is true when the user owns the event; details are read
 * once from events/<id>/data. Pausing deletes events more than an hour past their start.
 */
package com.solmero.wing.Event;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.Classes.Event;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventFragment extends CustomFragment {
    private RecyclerView receivedRecycler;
    private RecyclerView.LayoutManager receivedLayoutManager;
    private EventListAdapter receivedAdapter;
    private List<Event> receivedEvents = new ArrayList<>();
    private RecyclerView sentRecycler;
    private RecyclerView.LayoutManager sentLayoutManager;
    private EventListAdapter sentAdapter;
    private List<Event> sentEvents = new ArrayList<>();
    /**
     * Built by setUpListeners; getEvents registers whatever this holds, so it must be set first.
     */
    private ChildEventListener currentUserEventListListener;
    /**
     * Every EventFragment's attached listener, so removeEventObserver can detach them all.
     */
    private static final List<ChildEventListener> userEventListListeners = new ArrayList<>();
    /**
     * Event ID to open automatically once it loads; it is cleared after the first match so later
     * loads do not navigate again.
     */
    private String eventIDFromDynamicLink = null;

    public EventFragment() {
        super("My Invites");
        receivedAdapter = new EventListAdapter(receivedEvents) {
            @Override
            public void rowClick(int position) {
                goToEventInvite(receivedEvents.get(position));
            }
        };
        sentAdapter = new EventListAdapter(sentEvents) {
            @Override
            public void rowClick(int position) {
                goToEventInvite(sentEvents.get(position));
            }
        };
        // setUpListeners must run before getEvents, which would otherwise register a null
        // listener.
        setUpListeners();
        getEvents();
    }

    /**
     * Pushes the invite screen on the INVITE stack, then shows the stack's top, which is the
     * fragment just pushed.
     */
    private void goToEventInvite(Event event) {
        NewHomeScreen.screenStack.push(ScreenStack.TabName.INVITE, new InviteViewFragment(event));
        super.showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.INVITE));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_event, container, false);

        receivedRecycler = v.findViewById(R.id.recyclerView_received);
        receivedLayoutManager = new LinearLayoutManager(v.getContext());
        receivedRecycler.setLayoutManager(receivedLayoutManager);
        receivedRecycler.addItemDecoration(new DividerItemDecoration(v.getContext(),DividerItemDecoration.VERTICAL));
        receivedRecycler.setAdapter(receivedAdapter);

        sentRecycler = v.findViewById(R.id.recyclerView_sent);
        sentLayoutManager = new LinearLayoutManager(v.getContext());
        sentRecycler.setLayoutManager(sentLayoutManager);
        sentRecycler.addItemDecoration(new DividerItemDecoration(v.getContext(),DividerItemDecoration.VERTICAL));
        sentRecycler.setAdapter(sentAdapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Expiry is checked on each pause, so an event that has finished is removed the next time
        // the user leaves this screen.
        checkAllEventsForFinish();
    }

    public void setEventIDFromDynamicLink(String id) {
        eventIDFromDynamicLink = id;
    }

    public void getEvents() {
        // NewHomeScreen.wingUser must already be set when an EventFragment is constructed, since
        // the path is built from its id.
        DatabaseReference userEventListRef = FirebaseDatabase.getInstance().getReference("users").child(NewHomeScreen.wingUser.id).child("Events");
        userEventListRef.addChildEventListener(currentUserEventListListener);
        // Recorded in the static list so removeEventObserver can detach it without a reference to
        // this fragment; calling getEvents twice registers and records the same listener twice.
        userEventListListeners.add(currentUserEventListListener);
    }

    private void setUpListeners() {
        currentUserEventListListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // Fires once for each existing child when attached and once for each later
                // addition; the child's key is the event ID, used to fetch that event's data node
                // in a single read.
                DatabaseReference eventReference = FirebaseDatabase.getInstance().getReference("events").child(dataSnapshot.getKey()).child("data");
                eventReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing data node means the event was deleted while this user's
                        // reference to it remained; the else branch cleans that reference up.
                        if(snapshot.exists()) {
                            String eventName  =snapshot.child("eventName").getValue().toString();
                            String info = snapshot.child("info").getValue().toString();
                            String capacity = snapshot.child("capacity").getValue().toString();
                            Object url = snapshot.child("URL").getValue();
                            String owner = snapshot.child("owner").getValue().toString();
                            // URL is optional and becomes the empty string when absent, while the
                            // fields read with toString() must be present.
                            String realURL = url==null? "" : url.toString();
                            // The cast to long means date has to be stored as a whole number, the
                            // milliseconds that checkEventFinished compares with the clock.
                            long time = (long) snapshot.child("date").getValue();
                            Event event = new Event(eventName, info, Integer.parseInt(capacity), time);
                            event.setEventID(dataSnapshot.getKey());
                            event.setEventURL(realURL);
                            event.setOwner(owner);
                            DataSnapshot myLocation = snapshot.child("location");
                            if (myLocation.exists()) {
                                // Location is stored as an array whose elements "0" and "1" are
                                // read as latitude and longitude.
                                double lat = (double) snapshot.child("location").child("0").getValue();
                                double lng = (double) snapshot.child("location").child("1").getValue();
                                try {
                                    event.setEventLocation(new LatLng(lat, lng));
                                    event.setVirtual(false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // check for virtual url
                                DataSnapshot virLoc = snapshot.child("virtualURL");
                                // Without coordinates, a virtualURL marks the event as virtual;
                                // with neither, the virtual flag keeps whatever Event sets by
                                // default.
                                if(virLoc.exists()) {
                                    String locationURL = snapshot.child("virtualURL").getValue().toString();
                                    event.setVirtual(true);
                                    event.setVirtualURL(locationURL);
                                }
                            }
                            if(snapshot.child("protected").exists()) {
                                event.setProtected((boolean) snapshot.child("protected").getValue());
                            }

                            // The user's own child value picks the list: true marks the user as
                            // owner and appends to sentEvents, false appends to receivedEvents;
                            // appending means the new index is size-1.
                            if ((boolean) dataSnapshot.getValue()) {
                                event.setOwnerBool(true);
                                sentEvents.add(event);
                                sentAdapter.notifyItemInserted(sentEvents.size()-1);
                            } else {
                                receivedEvents.add(event);
                                receivedAdapter.notifyItemInserted(receivedEvents.size()-1);
                            }

                            // Handles a dynamic-link open: the matching event opens as soon as it
                            // loads, whatever order the events arrive in.
                            if (eventIDFromDynamicLink != null && event.eventID().equals(eventIDFromDynamicLink)) {
                                // go automatically to invite screen
                                goToEventInvite(event);
                                eventIDFromDynamicLink = null;
                            }
                        } else {
                            System.out.println("Event no longer exists.");
                            // A bare Event built from the ID and owner flag, used only to find the
                            // stale row; indexOf matches it through Event's equals, and a result
                            // of -1 (never listed) is skipped.
                            Event event = new Event(dataSnapshot.getKey(), (boolean) dataSnapshot.getValue());
                            int position;
                            if (event.ownerIs()) {
                                position = sentEvents.indexOf(event);
                                if(position >= 0) {
                                    sentEvents.remove(position);
                                    sentAdapter.notifyItemRemoved(position);
                                }
                            } else {
                                position = receivedEvents.indexOf(event);
                                if(position >= 0) {
                                    receivedEvents.remove(position);
                                    receivedAdapter.notifyItemRemoved(position);
                                }
                            }
                            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("users").child(NewHomeScreen.wingUser.id).child("Events").child(dataSnapshot.getKey());
                            // Deleting the reference also fires onChildRemoved, which repeats this
                            // lookup and finds nothing left to remove.
                            myRef.removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("Read Error", "wtf happened - "+databaseError.getMessage());
                    }
                });
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Remove event from lists if removed from Firebase
                System.out.println("Event no longer exists.");
                // The removed snapshot still carries the old boolean, so the row is looked for
                // only in the list it was added to.
                Event event = new Event(dataSnapshot.getKey(), (boolean) dataSnapshot.getValue());
                int position;
                if (event.ownerIs()) {
                    position = sentEvents.indexOf(event);
                    if(position >= 0) {
                        sentEvents.remove(position);
                        sentAdapter.notifyItemRemoved(position);
                    }
                } else {
                    position = receivedEvents.indexOf(event);
                    if(position >= 0) {
                        receivedEvents.remove(position);
                        receivedAdapter.notifyItemRemoved(position);
                    }
                }
            }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("Read Error", "wtf happened - "+databaseError.getMessage());
            }
        };
    }

    // Need to check events for expiration
    private void checkAllEventsForFinish() {
        for (Event e : sentEvents) checkEventFinished(e);
        for (Event e : receivedEvents) checkEventFinished(e);
    }

    private void checkEventFinished(Event e) {
        long current = System.currentTimeMillis();
        // Maintaining event for 1 hr after time has started
        if (e.getDate() + 3600000 < current) {
            System.out.println("EVENT TIME EXPIRED");
            // Removing the user's reference is what onChildRemoved observes to drop the row.
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("users").child(NewHomeScreen.wingUser.id).child("Events").child(e.eventID());
            myRef.removeValue();
            // The whole event node is also deleted, so other users holding a reference find no
            // data node on their next load and clean up through onDataChange's else branch.
            DatabaseReference eventRef = FirebaseDatabase.getInstance().getReference("events").child(e.eventID());
            eventRef.removeValue();
        }
    }

    /**
     * Detaches the listener of every EventFragment made so far; wingUser must still be set.
     */
    public static void removeEventObserver() {
        // Each recorded listener is removed from the current user's Events node, so this matches
        // only listeners registered while that same user was signed in.
        for (ChildEventListener listener : userEventListListeners)
            FirebaseDatabase.getInstance().getReference("users").child(NewHomeScreen.wingUser.id).child("Events").removeEventListener(listener);
        userEventListListeners.clear();
    }
}
