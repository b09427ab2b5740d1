package com.solmero.wing;

// Keys and web addresses the app uses. The values here are placeholders: the real keys are not
// part of the source and go in before a release.
public class Constants {
    // The whole Authorization header of the FCM send request, "key=" followed by the server key
    public static final String serverKey = "key=YOUR_FCM_SERVER_KEY";
    // Key for the Places SDK
    public static final String apiKey = "YOUR_PLACES_API_KEY";

    public static String getTermsURL() {
        return "https://www.app.example/terms";
    }

    public static String getPrivacyURL() {
        return "https://www.app.example/privacy";
    }

    // RowActions appends the app's package name to this
    public static String getShareAppURL() {
        return "https://play.google.com/store/apps/details?id=";
    }
}
