// Stands in for Google Sign-In's GoogleSignInClient (play-services-auth, which needs Google Play
// services and Google's servers): hands out the account picker's intent and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * The request for the device's account picker, started for a result. Whoever stands for the
     * picker answers with an intent carrying the chosen account in GoogleSignIn's EXTRA_ names.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /**
     * The picker remembers no account between picks, so there is nothing to forget; the task
     * completes on the main thread.
     */
    public Task<Void> signOut() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
