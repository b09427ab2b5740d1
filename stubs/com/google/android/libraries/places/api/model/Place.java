// Stand-in for the Places SDK's Place (com.google.android.libraries.places.api.model): a place
// found by a search, holding the fields that were asked for.
package com.google.android.libraries.places.api.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String id;
    private final LatLng latLng;

    public enum Field {
        ID,
        NAME,
        LAT_LNG,
        ADDRESS
    }

    public Place(String id, LatLng latLng) {
        this.id = id;
        this.latLng = latLng;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public LatLng getLatLng() {
        return latLng;
    }
}
