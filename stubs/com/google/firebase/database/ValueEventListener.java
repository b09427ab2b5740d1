// Stands in for com.google.firebase.database.ValueEventListener (firebase-database, not served
// here): told the whole value at a path, once or on every change.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
