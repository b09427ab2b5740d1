package com.solmero.wing;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solmero.wing.Classes.User;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device, the system and earlier users do for the job tests: running the main thread's
 * queue, setting up the content provider the system would start, the EULA answered on an earlier
 * launch, and accounts made through the same calls SignUp and NewHomeScreen make.
 */
public final class Device {

    private Device() {
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Starts Picasso's provider, as the system does for the manifest's providers. */
    public static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.solmero.wing.com.squareup.picasso");
    }

    /** The EULA was accepted on an earlier launch. */
    public static void eulaAccepted() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eulaAgreement", Context.MODE_PRIVATE)
                .edit().putBoolean("rejectedAgreement", false).commit();
    }

    /**
     * A verified user who has signed up and opened the home screen once (so the record holds an
     * FCM Token). The new account stays signed in. Returns its uid.
     */
    public static String signedUpUser(String firstName, String lastName, String username, String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        idle();
        auth.getCurrentUser().sendEmailVerification();
        User.uploadToUsernameNode(username, auth.getCurrentUser());
        new User(firstName, lastName, username, email, password, auth).uploadToDB();
        User.updateVerificationStatus(auth.getCurrentUser());
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result ->
                User.setFCMToken(auth.getCurrentUser(), result.getToken()));
        idle();
        return auth.getUid();
    }

    public static void signIn(String email, String password) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        idle();
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle();
        return activity;
    }

    /** The value at a database path, read once as the app reads it. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** A finger's tap at (x, y) on the view. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Presses a button of the dialog on screen. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
