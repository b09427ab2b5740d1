// Stands in for Firebase Auth's FirebaseAuthWeakPasswordException (firebase-auth, not served here):
// a new password under 6 characters. A kind of invalid credentials, as SignUp's catch order needs.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    public FirebaseAuthWeakPasswordException(String errorCode, String message) {
        super(errorCode, message);
    }
}
