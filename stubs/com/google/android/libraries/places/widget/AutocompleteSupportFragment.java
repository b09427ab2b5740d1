// Stand-in for the Places SDK's AutocompleteSupportFragment
// (com.google.android.libraries.places.widget), whose suggestions come from Google's servers. Here
// it is a text field: the keyboard's search or enter action looks the text up with the platform's
// Geocoder and hands the first result to the listener as a Place, or an error when none is found.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteSupportFragment extends Fragment {
    private EditText searchText;
    private CharSequence text = "";
    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener placeSelectionListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchText = new EditText(inflater.getContext());
        searchText.setSingleLine(true);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setHint("Search");
        searchText.setText(text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                    return false;
                }
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(v.getText().toString());
                }
                return true;
            }
        });
        return searchText;
    }

    @Override
    public void onDestroyView() {
        text = searchText.getText();
        searchText = null;
        super.onDestroyView();
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (searchText != null) {
            searchText.setText(text);
        }
    }

    // The stand-in shows no list of suggestions, so there is nothing to lay out either way.
    public void setActivityMode(AutocompleteActivityMode mode) {
    }

    /**
     * Only ID and LAT_LNG reach the Place that this stub builds. NAME and ADDRESS are kept in the
     * list but add nothing, unlike the SDK, whose Place then carries the name and address.
     */
    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        placeSelectionListener = listener;
    }

    private void search(String query) {
        final PlaceSelectionListener listener = placeSelectionListener;
        if (listener == null) {
            return;
        }
        Place place = null;
        Status status = null;
        try {
            List<Address> addresses = Places.getGeocoder().getFromLocationName(query, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).hasLatitude()
                    && addresses.get(0).hasLongitude()) {
                place = toPlace(addresses.get(0));
            } else {
                status = new Status(CommonStatusCodes.ERROR, "No place found");
            }
        } catch (IOException | IllegalArgumentException e) {
            status = new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage());
        }
        final Place foundPlace = place;
        final Status errorStatus = status;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (foundPlace != null) {
                    listener.onPlaceSelected(foundPlace);
                } else {
                    listener.onError(errorStatus);
                }
            }
        });
    }

    // The place's id is its coordinates, which is what tells one geocoded place from another.
    private Place toPlace(Address address) {
        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        String id = String.format(Locale.US, "%.6f,%.6f", latLng.latitude, latLng.longitude);
        return new Place(placeFields.contains(Place.Field.ID) ? id : null,
                placeFields.contains(Place.Field.LAT_LNG) ? latLng : null);
    }
}
