// Stands in for Firebase Auth's FirebaseAuthUserCollisionException (firebase-auth, not served
// here): an account with the given email already exists.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
