// Stands in for com.google.firebase.FirebaseException (firebase-common, not served here): the
// checked base of the Firebase errors that reach a task's failure.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
