// Stands in for Firebase Auth's AuthCredential (firebase-auth, not served here): here only the
// Google kind, holding the ID token the Google Sign-In stand-in gave out.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
