// Stands in for com.google.firebase.database.DatabaseError (firebase-database, not served here):
// the in-memory database never cancels a listener, so this only carries a message.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
