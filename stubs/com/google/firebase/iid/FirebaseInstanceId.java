// Stands in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, its server not reachable
// here): one random token for the install (this process), given on the main thread.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * A new UUID is made on each process run, unlike Firebase, whose instance ID token persists
     * across app launches until it is reset.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    @NonNull
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    @NonNull
    public Task<InstanceIdResult> getInstanceId() {
        final TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(new InstanceIdResult() {
                    @NonNull
                    @Override
                    public String getToken() {
                        return token;
                    }
                });
            }
        });
        return source.getTask();
    }
}
