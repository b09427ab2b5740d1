// Stands in for com.google.firebase.functions.FirebaseFunctions (firebase-functions, not served
// and its server not reachable here): hands out callables that run in this process.
package com.google.firebase.functions;

import androidx.annotation.NonNull;

public class FirebaseFunctions {

    private static FirebaseFunctions instance;

    private FirebaseFunctions() {
    }

    @NonNull
    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseFunctions();
        }
        return instance;
    }

    @NonNull
    public HttpsCallableReference getHttpsCallable(@NonNull String name) {
        return new HttpsCallableReference(name);
    }
}
