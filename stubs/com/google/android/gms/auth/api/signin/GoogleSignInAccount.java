// Stands in for Google Sign-In's GoogleSignInAccount (play-services-auth, which needs Google Play
// services and Google's servers): the account picked, and the ID token that names it to the
// Firebase Auth stand-in.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    /**
     * A stable id for the Google account, derived from its email.
     */
    public String getId() {
        return UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * No server signs tokens here: the token is a URI-encoded query string, email=..&name=..&photo=..,
     * which FirebaseAuth.signInWithCredential reads.
     */
    public String getIdToken() {
        Uri.Builder token = new Uri.Builder().appendQueryParameter("email", email);
        if (displayName != null)
            token.appendQueryParameter("name", displayName);
        if (photoUrl != null)
            token.appendQueryParameter("photo", photoUrl);
        return token.build().getEncodedQuery();
    }
}
