// Stands in for com.google.firebase.functions.HttpsCallableReference (firebase-functions, not
// served here): the one function the app calls, checkUsername, answered from the Realtime
// Database stand-in. The task completes on the main thread.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    @NonNull
    public Task<HttpsCallableResult> call(@Nullable final Object data) {
        final TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        if (name.equals("checkUsername")) {
            // usernames/<uid> = username; the name is taken when any of those values equals it.
            FirebaseDatabase.getInstance().getReference("usernames").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    boolean exists = false;
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        if (ds.getValue() != null && ds.getValue().equals(data)) {
                            exists = true;
                            break;
                        }
                    }
                    Map<String, Object> answer = new HashMap<>();
                    answer.put("usernameExists", exists);
                    source.setResult(new HttpsCallableResult(answer));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    source.setException(new Exception(error.getMessage()));
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Firebase fails a call to a function that does not exist with a
                    // FirebaseFunctionsException whose code is NOT_FOUND. Here it is a plain
                    // Exception with this message.
                    source.setException(new Exception("No function named " + name));
                }
            });
        }
        return source.getTask();
    }
}
