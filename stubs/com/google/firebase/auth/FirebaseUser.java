// Stands in for Firebase Auth's FirebaseUser (firebase-auth, not served here): one account kept in
// memory by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {
    final String uid;
    final String email;
    // null for an account made through Google sign-in, which has no password.
    final String password;
    final String displayName;
    final String photoUrl;
    boolean verified;

    FirebaseUser(String uid, String email, String password, String displayName, String photoUrl, boolean verified) {
        this.uid = uid;
        this.email = email;
        this.password = password;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.verified = verified;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        if (photoUrl == null || photoUrl.isEmpty())
            return null;
        return Uri.parse(photoUrl);
    }

    public boolean isEmailVerified() {
        return verified;
    }

    /**
     * There is no mailbox here, so the mail counts as delivered and its link as followed: the
     * account is verified once this completes.
     */
    public Task<Void> sendEmailVerification() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseAuth.post(new Runnable() {
            @Override
            public void run() {
                verified = true;
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
