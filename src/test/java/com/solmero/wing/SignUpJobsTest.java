/*
 * Exercises account sign-up and the profile picture step on a Robolectric device. The SignUp tests
 * fill the five form fields, press Next and check either a field error or dialog, or the stored
 * user record and the next activity. The terms and privacy links must open view intents for their
 * pages. The ProfilePic test walks the Dexter permission grant, a cancelled and then a successful
 * gallery pick, the upload, and the skip path. The signUp field is shared with the fill and error
 * helpers, so each test assigns it first.
 */
package com.solmero.wing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.karumi.dexter.DexterActivity;
import com.solmero.wing.ImageHandlers.GrabImage;
import com.solmero.wing.Registration.SignIn.LoginScreen;
import com.solmero.wing.Registration.SignUp.ProfilePic;
import com.solmero.wing.Registration.SignUp.SignUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {
    /**
     * Set at the start of every test that calls fill or error, both of which read it.
     */
    private SignUp signUp;

    @Test
    public void j4_signUp() {
        signUp = Device.start(SignUp.class);
        // A one-letter first name gets a field error, and no account is created.
        fill("A", "lee", "amylee", "Amy@Wing.example", "secret1");
        assertEquals("First Name has to be more than 1 character.", error(R.id.fNameID));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Lowercase input is stored as the capitalised full name "Amy Lee", and the email is
        // stored in lower case.
        fill("amy", "lee", "amylee", "Amy@Wing.example", "secret1");
        String uid = FirebaseAuth.getInstance().getUid();
        Map record = (Map) Device.read("users/" + uid);
        assertEquals("Amy Lee", record.get("Name"));
        assertEquals("amylee", record.get("Username"));
        assertEquals("amy@wing.example", record.get("Email"));
        assertEquals("none", record.get("Profile Image"));
        // The usernames node maps the new uid to its username.
        assertEquals("amylee", Device.read("usernames/" + uid));
        // A successful sign-up moves on to the profile picture step.
        assertEquals(ProfilePic.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpRefusesTakenAndInvalidAccounts() {
        Device.signedUpUser("Tom", "Hill", "tomhill", "tom@wing.example", "secret2");
        // Signed out so the form starts with no current user and the later null check means
        // something.
        FirebaseAuth.getInstance().signOut();
        signUp = Device.start(SignUp.class);

        fill("Eve", "Hill", "tomhill", "eve@wing.example", "secret3");
        // A taken username is reported in a dialog message, not as a field error.
        assertEquals("This username already exists! Please choose another.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A 5-character password is rejected with the 6-character rule.
        fill("Eve", "Hill", "evehill", "eve@wing.example", "12345");
        assertEquals("Your password is too weak. The password must be 6 characters long or more.", error(R.id.passID));
        // An email already in use is reported on the email field.
        fill("Eve", "Hill", "evehill", "tom@wing.example", "secret3");
        assertEquals("It looks like you already have an account with this email. \uD83E\uDD14", error(R.id.emailID));
        fill("Eve", "Hill", "evehill", "eve@wing", "secret3");
        assertEquals("Please enter a valid email! \uD83E\uDD2A", error(R.id.emailID));
        // None of the four attempts signs anyone in or starts another activity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        signUp = Device.start(SignUp.class);
        signUp.findViewById(R.id.tos).performClick();
        Intent terms = shadowOf(signUp).getNextStartedActivity();
        // The terms link opens an ACTION_VIEW intent whose data is the configured terms URL.
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Constants.getTermsURL(), terms.getDataString());
        signUp.findViewById(R.id.pp).performClick();
        assertEquals(Constants.getPrivacyURL(), shadowOf(signUp).getNextStartedActivity().getDataString());
    }

    @Test
    public void j5_profilePicture() throws Exception {
        String uid = Device.signedUpUser("Ivy", "Moss", "ivymoss", "ivy@wing.example", "secret4");
        // setup() takes the activity through create, start and resume, so its views are ready.
        ActivityController<ProfilePic> controller = Robolectric.buildActivity(ProfilePic.class).setup();
        ProfilePic pic = controller.get();
        ImageView image = pic.findViewById(R.id.imageView);

        // The user taps the picture; Dexter opens its activity, which asks the system.
        image.performClick();
        Intent toDexter = shadowOf(pic).getNextStartedActivity();
        // Paused so ProfilePic sits behind the Dexter activity, as it would on a device.
        controller.pause();
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, toDexter).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter.get()).getLastRequestedPermission();
        // Every requested permission is granted, and a matching array of GRANTED results is sent
        // back to Dexter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        dexter.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Dexter finishes itself once it has the results.
        assertTrue(dexter.get().isFinishing());
        dexter.pause().stop().destroy();
        // Resuming ProfilePic and idling lets the photo choice dialog appear.
        controller.resume();
        Device.idle();

        // Choose Photo, then back out of the gallery once: the picture stays as it was.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(0);
        ShadowActivity.IntentForResult pick = shadowOf(pic).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is started for a result with GrabImage.GALLERY, the code the result below is
        // delivered under.
        assertEquals(GrabImage.GALLERY, pick.requestCode);
        Drawable placeholder = image.getDrawable();
        // A cancelled result must leave the very same drawable instance in place.
        shadowOf(pic).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertSame(placeholder, image.getDrawable());

        // The gallery answers with an image the content resolver serves.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 bitmap encoded as PNG, served by the content resolver for the picked URI.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(pic.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(pic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The decoded image replaces the placeholder.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // Confirming uploads the image; the stored URL must be a file: URL pointing at a non-empty
        // file.
        pic.findViewById(R.id.profileLooksGoodBtn).performClick();
        Device.idle();
        String url = (String) Device.read("users/" + uid + "/Profile Image");
        assertTrue(url, url.startsWith("file:"));
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        AlertDialog almostThere = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the final prompt returns to the login screen with the user signed out.
        almostThere.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(LoginScreen.class.getName(), shadowOf(pic).getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Skip goes to the same prompt without an upload.
        String other = Device.signedUpUser("Jon", "Moss", "jonmoss", "jon@wing.example", "secret5");
        ProfilePic skipping = Device.start(ProfilePic.class);
        // Skipping shows the same verification prompt, and the Profile Image field stays "none".
        skipping.findViewById(R.id.skipButton).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your email for the verification link to authorize your account.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(LoginScreen.class.getName(), shadowOf(skipping).getNextStartedActivity().getComponent().getClassName());
        assertEquals("none", Device.read("users/" + other + "/Profile Image"));
    }

    /**
     * Fills first name, last name, username, email and password in that order, presses Next and
     * waits for the results.
     */
    private void fill(String first, String last, String username, String email, String password) {
        int[] fields = {R.id.fNameID, R.id.lNameID, R.id.uNameID, R.id.emailID, R.id.passID};
        String[] values = {first, last, username, email, password};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) signUp.findViewById(fields[i])).setText(values[i]);
        }
        signUp.findViewById(R.id.next).performClick();
        Device.idle();
    }

    private String error(int field) {
        CharSequence error = ((EditText) signUp.findViewById(field)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }
}
