// Stands in for Firebase Auth's FirebaseAuthInvalidCredentialsException (firebase-auth, not served
// here): a malformed email, a wrong password or an unusable credential.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
