// Stand-in for the Places SDK's Places (com.google.android.libraries.places.api), whose service
// needs Google's servers. Initializing keeps the context and locale that place searches use with
// the platform's Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

public final class Places {
    private static Context context;
    private static Locale locale;

    private Places() {
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    // The API key is not needed by the stand-in.
    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
        Places.context = context.getApplicationContext();
        Places.locale = locale;
    }

    // The stand-in's own: the Geocoder that AutocompleteSupportFragment searches with.
    public static synchronized Geocoder getGeocoder() {
        if (context == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new Geocoder(context, locale);
    }
}
