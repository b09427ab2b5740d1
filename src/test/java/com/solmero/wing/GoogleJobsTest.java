/*
 * Robolectric tests of Google sign-in and the username screen that can follow it.
 * pickGoogleAccount starts GoogleSignInClass and checks that it launched Google's sign-in action.
 * It then hands the account picker's answer back through receiveResult and returns whatever
 * activity was started next. From that, the tests check the user record written under the
 * signed-in uid and whether the user is sent to choose a username or straight home. The second
 * test drives SetUsernameForGoogleSignIn through a too-short name, a taken name and a free one.
 */
package com.solmero.wing;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.Registration.SignIn.GoogleSignInClass;
import com.solmero.wing.Registration.SignIn.SetUsernameForGoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleJobsTest {

    /**
     * A first Google sign-in writes the user record from the picker's extras. Later sign-ins route
     * by whether a username exists yet.
     */
    @Test
    public void j6_googleSignIn() {
        // Backing out of the account picker opens nothing new.
        assertNull(pickGoogleAccount(null));

        // Cancelling gave null. A real account leads to the username screen, because the new
        // record's Username is still empty.
        Intent next = pickGoogleAccount("gail@gmail.example");
        assertEquals(SetUsernameForGoogleSignIn.class.getName(), next.getComponent().getClassName());
        String uid = FirebaseAuth.getInstance().getUid();
        Map record = (Map) Device.read("users/" + uid);
        assertEquals("Gail Green", record.get("Name"));
        assertEquals("", record.get("Username"));
        assertEquals("gail@gmail.example", record.get("Email"));
        // Verified is stored as the string "true", not as a boolean.
        assertEquals("true", record.get("Verified"));
        assertEquals("https://photos.example/gail.png", record.get("Profile Image"));

        // Returning without a username yet: asked again; with one: home.
        assertEquals(SetUsernameForGoogleSignIn.class.getName(), pickGoogleAccount("gail@gmail.example").getComponent().getClassName());
        // Writing a username directly is enough to send the next sign-in home, under the same uid.
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("Username").setValue("gailgreen");
        assertEquals(NewHomeScreen.class.getName(), pickGoogleAccount("gail@gmail.example").getComponent().getClassName());
        assertEquals(uid, FirebaseAuth.getInstance().getUid());

        // A Google account with no photo gets the app's no-picture marker.
        pickGoogleAccount("nopic@gmail.example");
        // The nopic account sends a null photo extra, and the record stores "none" for it.
        assertEquals("none", Device.read("users/" + FirebaseAuth.getInstance().getUid() + "/Profile Image"));
    }

    /**
     * The username screen rejects short and taken names and saves a free one in two places before
     * going home.
     */
    @Test
    public void j7_chooseUsernameAfterGoogleSignIn() {
        // Hal takes "halstone" first so that name is taken.
        Device.signedUpUser("Hal", "Stone", "halstone", "hal@wing.example", "secret1");
        SetUsernameForGoogleSignIn screen = Robolectric.buildActivity(SetUsernameForGoogleSignIn.class,
                pickGoogleAccount("kim@gmail.example")).setup().get();
        String uid = FirebaseAuth.getInstance().getUid();
        EditText name = screen.findViewById(R.id.usernameEditText);
        Button looksGood = screen.findViewById(R.id.looksGoodBtn);

        name.setText("kim");
        looksGood.performClick();
        Device.idle();
        // Three letters is still too short, and the error is shown on the field.
        assertEquals("Username has to be more than 3 character.", name.getError().toString());

        name.setText("halstone");
        looksGood.performClick();
        Device.idle();
        // A taken name raises a dialog and disables the button until the dialog's positive button
        // is pressed. Nothing is started meanwhile.
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This username already exists! Please choose another.",
                ((TextView) taken.findViewById(android.R.id.message)).getText().toString());
        assertFalse(looksGood.isEnabled());
        taken.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(looksGood.isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());

        name.setText("kimlee");
        looksGood.performClick();
        Device.idle();
        // A free name is written both to the user's record and to the usernames node keyed by uid.
        // Then a toast shows and home opens.
        assertEquals("kimlee", Device.read("users/" + uid + "/Username"));
        assertEquals("kimlee", Device.read("usernames/" + uid));
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertEquals(NewHomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens Google sign-in and answers its account picker as the device would, with the account of
     * this email (none: the user backed out). Returns the screen it then opens, if any.
     */
    private static Intent pickGoogleAccount(String email) {
        // Each call starts a new GoogleSignInClass, so every pick is a fresh sign-in.
        GoogleSignInClass google = Device.start(GoogleSignInClass.class);
        // The for-result request is kept so its intent can be passed back to receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(google).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(google).getNextStartedActivity().getAction());
        if (email == null) {
            shadowOf(google).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(google).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                    .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gail Green")
                    .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, email.startsWith("nopic") ? null : "https://photos.example/gail.png"));
        }
        Device.idle();
        // The activity started after the result, or null if none was started, as when the picker
        // is cancelled.
        return shadowOf(google).getNextStartedActivity();
    }
}
