// Stands in for Firebase Auth's FirebaseAuthInvalidUserException (firebase-auth, not served here):
// no account has the given email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
