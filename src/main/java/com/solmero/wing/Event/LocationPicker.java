package com.solmero.wing.Event;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.solmero.wing.Classes.ButtonHighlight;
import com.solmero.wing.Constants;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.GetActivity;
import com.solmero.wing.GlobalFuncs.Permissions;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Screen where the user picks the event location, either by tapping the map or by choosing an
 * autocomplete result. The result is written to InviteFragment.eventObj.
 */
public class LocationPicker extends CustomFragment {
    private View view;
    private MapView mapView;
    private ImageButton nextButton;
    private Switch locationProtection;
    private AlertDialog.Builder myBuilder;

    //Used to keep track of the previously added location by the user.
    //Initialized to 0,0 and will be set to 0,0 if there is no address match
    private LatLng haveLatLong = new LatLng(0,0);

    //GPS Settings
    static LocationManager lm;
    static Boolean isGpsEnabled = false;

    private MarkerOptions marker;
    public static GoogleMap googleMap;
    AutocompleteSupportFragment autocompleteFragment;

    //Converting between latitude/longitude and addresses
    private Geocoder geocoder;
    private List<Address> addresses;

    public LocationPicker() {
        super("Location");
    }

    @Override
    public void onPause(){
        // Storing the switch here is what lets onResume restore it when the user comes back to
        // this screen.
        super.onPause();
        //Save this to event object
        InviteFragment.eventObj.setProtected(locationProtection.isChecked());
    }

    @Override
    public void onResume() {
        super.onResume();

        //SET UP THE PROTECTION SWITCH
        locationProtection.setChecked(InviteFragment.eventObj.isProtected());

        //SET UP THE MAP IF THE EVENT HAS BEEN PASSED BACK A LOCATION
        if(InviteFragment.eventObj.eventLocationCoordinates() != null){
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.clear();
                    marker = new MarkerOptions().position(InviteFragment.eventObj.eventLocationCoordinates()).title(InviteFragment.eventObj.getEventName());
                    googleMap.addMarker(marker);

                    try {
                        autocompleteFragment.setText(convertToAddress(InviteFragment.eventObj.eventLocationCoordinates()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(InviteFragment.eventObj.eventLocationCoordinates()).zoom(15).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_location_picker, container, false);

        // Must run first: it looks up mapView, the switch, the builder and the autocomplete
        // fragment that every later step uses.
        setUpScreen();
        // MapView needs the fragment lifecycle forwarded to it, and onCreate has to come before
        // getMapAsync in setUpMap.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        //SET UP MAP
        setUpMap();
        //SET UP NEXT BUTTON
        setUpNextButton();
        //SET THE SWITCH COLORS/STATE
        setSwitchState();

        checkLocationEnabled();

        return view;
    }

    //JUST COLORING THE SWITCH
    private void setSwitchState() {
        // The first matching state set wins, and the empty set matches every state, so it must
        // stay last as the unchecked fallback.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{} //unchecked
                },
                new int[] {Color.rgb(235,75,99), Color.GRAY}  //Checked/Unchecked
        );

        locationProtection.getThumbDrawable().setTintList(colorStateList);
        locationProtection.getTrackDrawable().setTintList(colorStateList);
    }


    private void setUpScreen() {
        mapView = view.findViewById(R.id.locationMapView);
        nextButton = view.findViewById(R.id.nextButtonLocationID);
        nextButton.setOnTouchListener(new ButtonHighlight(nextButton, null));

        locationProtection = view.findViewById(R.id.protection_switch);

        myBuilder = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.AlertDialogTheme);

        // Initialize the AutocompleteSupportFragment.
        autocompleteFragment = (AutocompleteSupportFragment)
                getChildFragmentManager().findFragmentById(R.id.autocomplete_fragment);
    }

    private void setUpMap() {
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                //GET THE MAP
                googleMap = map;
                //GET PERMISSION FOR LOCATION
                Permissions.getLocationPermissions(myBuilder);

                // Only centres on the device when GPS is on, permission is held and a last location
                // is known. Otherwise the map keeps its default camera.
                if(isGpsEnabled && Permissions.havePermission && getLocationWithCheckNetworkAndGPS(getContext()) != null){
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(getLocationWithCheckNetworkAndGPS(getContext()).getLatitude(),
                                    getLocationWithCheckNetworkAndGPS(getContext()).getLongitude()))  // Sets the center of the map to location user
                            .zoom(15)                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

                //SET UP AUTOFILL SEARCH FUNCTIONALITY
                setUpAutofillSearch(googleMap);

                //SET UP MARKER FUNCTIONALITY
                setUpMarkerAdded(googleMap, null);
            }
        });
    }

    //SETS UP THE MARKER SEARCH/DISPLAY FUNCTIONALITY
    //IF THE USER HAS TO ADD IN PLACE MANUALLY THEN USE THIS
    public void setUpMarkerAdded(final GoogleMap googleMap, Place place){
        if(place == null){
            //People have to manually click on place
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
                @Override
                public void onMapClick(LatLng latLng) {
                    //CLEAR ANY PREVIOUS MARKERS
                    googleMap.clear();

                    //CREATE THE NEW MARKER
                    try {
                        // Saved to the event on every tap, even one with no address match.
                        // haveLatLong is still reset to 0,0 below in that case.
                        InviteFragment.eventObj.setEventLocation(latLng);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    marker = new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude)).title(InviteFragment.eventObj.getEventName());
                    //ADD THE MARKER
                    googleMap.addMarker(marker);

                    try {
                        //ONCE MARKER ADDED WE ADD IN LOCATION TO TEXT EDIT
                        autocompleteFragment.setText(convertToAddress(latLng));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    //ANIMATION TO ZOOM IN ON LOCATION
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latLng.latitude, latLng.longitude)).zoom(15).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        } else {
            //CLEAR ANY PREVIOUS MARKERS
            googleMap.clear();
            //CREATE MARKER
            marker = new MarkerOptions().position(new LatLng(Objects.requireNonNull(place.getLatLng()).latitude, place.getLatLng().longitude)).title(InviteFragment.eventObj.getEventName());
            //ADD MARKER
            googleMap.addMarker(marker);
            //ANIMATE CAMERA TO SHOW LOCATION
            CameraPosition cameraPosition = new CameraPosition.Builder().target(place.getLatLng()).zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    //SETS UP A SEARCH BAR WHERE PEOPLE CAN SELECT THE CURRENT PLACE
    //THEY WANT TO LOCATE EVENT
    private void setUpAutofillSearch(final GoogleMap googleMap){
        //INITIALIZE PLACES
        // Initialize the SDK
        if (!Places.isInitialized()) {
            Places.initialize(view.getContext(), Constants.apiKey, Locale.US);
        }

        autocompleteFragment.setActivityMode(AutocompleteActivityMode.OVERLAY);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                setUpMarkerAdded(googleMap, place);
                // Unlike a map tap, a search result is stored without a geocoder lookup, so it
                // counts as chosen even with no address line.
                haveLatLong = place.getLatLng();

                Log.i("TAG", "Place: " + place.getLatLng() + ", " + place.getId());
            }

            @Override
            public void onError(@NonNull Status status) {
                Log.i("TAG", "An error occurred: " + status);
            }
        });

    }

    private void setUpNextButton(){
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //MAKE SURE THAT YOU HAVE A LOCATION
                if(haveLatLong.latitude == 0 && haveLatLong.longitude == 0){
                    DialogueBoxes.displayDialogueBox(myBuilder, "Missing Location!", "Please tap or search for your event location.");
                } else {
                    //SAVE THE LOCATION TO EVENT OBJECT
                    try {
                        // Only a non-0,0 location reaches the event here. The protection flag is
                        // saved too, before moving on.
                        InviteFragment.eventObj.setEventLocation(haveLatLong);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println(InviteFragment.eventObj);

                    //CHECK IF THE EVENT IS PROTECTED
                    InviteFragment.eventObj.setProtected(locationProtection.isChecked());

                    // GO TO FRIEND PICKER PAGE
                    NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, new FriendPicker());
                    showOtherFragment(NewHomeScreen.screenStack.peek(ScreenStack.TabName.EVENT));
                }
            }
        });
    }

    //METHOD TO CONVERT FROM LATITUDE AND LONGITUDE TO THE LOCATIONS ADDRESS
    private String convertToAddress(LatLng latLng) throws IOException {
        String address;
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

        //NO ADDRESS MATCH RESETS THE SAVED LOCATION
        if(addresses.isEmpty()){
            address = "";

            haveLatLong = new LatLng(0,0);
        } else {
            address = addresses.get(0).getAddressLine(0);

            haveLatLong = latLng;
        }

        System.out.println("Address: " + addresses);

        return address;
    }



    //CHECK WHETHER THE LOCATION SERVICES ARE ENABLED ON DEVICE
    private static void checkLocationEnabled(){
        lm = (LocationManager) GetActivity.getRunningActivity().getSystemService(Context.LOCATION_SERVICE);
        isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    //FINDS AND RETURNS A LOCATION GIVEN THAT WE HAVE THE PERMISSION
    public static Location getLocationWithCheckNetworkAndGPS(Context context) {
        Location location = null;
        Location gps_loc=null,
                network_loc=null;

        Boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGpsEnabled && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        gps_loc= lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (isNetworkEnabled) {
            network_loc= lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        //if both are not null
        //if gps accuracy < network accuracy
        //use gps
        //else use network
        if(gps_loc!=null && network_loc!=null){
            // getAccuracy is a radius in metres, so smaller is better. For example, GPS at 20 m
            // against network at 50 m keeps GPS. A tie also keeps GPS.
            if(gps_loc.getAccuracy()>network_loc.getAccuracy())
                location= network_loc;
            else
                location= gps_loc;
        }else{
            //return any location
            //either gps location or network location or null if both are null
            if(gps_loc != null) {
                location = gps_loc;
            }
            else if(network_loc!=null){
                location=network_loc;
            } else {
                location = null;
            }
        }

        return location;
    }
}
