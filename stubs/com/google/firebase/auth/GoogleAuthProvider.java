// Stands in for Firebase Auth's GoogleAuthProvider (firebase-auth, not served here): turns a
// Google ID token into a credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /**
     * The access token is not used: the ID token alone names the Google account.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
