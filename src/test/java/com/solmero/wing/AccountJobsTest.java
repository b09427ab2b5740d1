/*
 * Drives the account page and its settings rows through NewHomeScreen on a simulated phone,
 * checking what is shown, what lands in the Firebase database and storage, and which activities
 * start. Each test signs up its users through Device, opens home, then the account page through
 * the toolbar's account item, and acts by taps and dialog answers. The main thread's queue runs
 * only when Device.idle is called, so each action is followed by idle or waitFor before its result
 * is checked. Rows are found by adapter position, so the fixed order of the nine account rows
 * matters to j18.
 */
package com.solmero.wing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solmero.wing.Classes.User;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.ProfilePage.AccountScreen;
import com.solmero.wing.Registration.SignIn.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 Account, J18 the settings rows, on a phone's screen with native graphics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    @Test
    public void j17_account() {
        // The provider is set up before any activity starts, as the system would do at launch.
        Device.startProviders();
        // Signs up and verifies a new user, who stays signed in; its uid is used in every database
        // and storage path below.
        String me = Device.signedUpUser("Ann", "Lee", "ann17", "ann17@wing.test", "secret1");
        // A picture uploaded earlier, from another device.
        final StorageReference earlier = FirebaseStorage.getInstance().getReference().child("earlier/" + me + ".png");
        earlier.putBytes(png(30));
        // Running the queue lets the upload's callbacks finish before the download URL is asked
        // for.
        Device.idle();
        // A one-element array lets the lambda hand the URL out; it stays null if the success
        // listener never runs.
        final String[] earlierUrl = new String[1];
        earlier.getDownloadUrl().addOnSuccessListener(uri -> earlierUrl[0] = uri.toString());
        Device.idle();
        // Records the uploaded picture's URL on the user as its stored profile image, the one the
        // account page loads.
        User.updateProfileImage(FirebaseAuth.getInstance().getCurrentUser(), earlierUrl[0]);

        NewHomeScreen home = account();
        RecyclerView rows = home.findViewById(R.id.profileRecycleView);
        // The first three rows are the full name, email and username, in that order.
        assertEquals(asList("Ann Lee", "ann17@wing.test", "ann17"), texts(rows, R.id.profRow).subList(0, 3));
        // The stored picture is downloaded into the view.
        ImageView image = home.findViewById(R.id.accountImgView);
        // waitFor polls up to 400 times at 50 ms, about 20 seconds; a width of 30 tells this
        // picture apart from the later ones of 40 and 50.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);

        // Backing out of the gallery changes nothing; a picked image can then be saved.
        AccountScreen account = (AccountScreen) home.getSupportFragmentManager()
                .findFragmentByTag("accountScreenImageUpload");
        // Kept so the cancelled pick can be checked to leave this same drawable object in place.
        Drawable shown = image.getDrawable();
        ShadowActivity.IntentForResult pick = pickImage(home);
        // A cancelled result with no data must change neither the picture nor the fragment's menu,
        // which stays hidden.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertSame(shown, image.getDrawable());
        assertFalse(account.isMenuVisible());
        pick = pickImage(home);
        // The shadow content resolver serves a 40-pixel-wide PNG for this gallery URI, so the app
        // can read the picked image.
        Uri photo = Uri.parse("content://media/external/images/media/17");
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(40)));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // A successful pick replaces the drawable and makes the fragment's menu, with its save
        // item, visible.
        assertNotSame(shown, image.getDrawable());
        assertTrue(account.isMenuVisible());

        shadowOf(home).clickMenuItem(R.id.saveImg);
        Device.idle();
        // Saving writes the image's download URL to the user's Profile Image entry, a file named
        // by the uid in the profileImages folder.
        String url = (String) Device.read("users/" + me + "/Profile Image");
        assertTrue(url, url.endsWith("/profileImages/" + me + ".png"));
        // The URL's path points at a file that is not empty, so the image bytes were written.
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        // The new URL is stored beside the saved copy, so the next visit shows that copy and
        // downloads nothing, even after the stored picture changes again.
        assertEquals(url, home.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("profImage", ""));
        int picked = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
        // Replaces the stored picture with a 50-pixel-wide one; the revisit must still show the
        // saved copy.
        FirebaseStorage.getInstance().getReference().child("profileImages").child(me + ".png").putBytes(png(50));
        ImageView again = account().findViewById(R.id.accountImgView);
        // With no condition to wait on, the queue runs 20 times over about a second, giving any
        // download time to finish before checking that nothing changed.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(50);
            Device.idle();
        }
        assertEquals(picked, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void j18_settingsRows() {
        String kat = Device.signedUpUser("Kat", "Orr", "kat18", "kat18@wing.test", "secret1");
        String lou = Device.signedUpUser("Lou", "Pry", "lou18", "lou18@wing.test", "secret1");
        String me = Device.signedUpUser("Meg", "Fox", "meg18", "meg18@wing.test", "secret1");
        // Blocking is kept as a pair of records, Blocked under the blocker and BlockedBy under the
        // blocked user; unblocking must remove both.
        for (String blocked : new String[]{kat, lou}) {
            FirebaseDatabase.getInstance().getReference("users/" + me + "/Blocked/" + blocked).setValue(0);
            FirebaseDatabase.getInstance().getReference("users/" + blocked + "/BlockedBy/" + me).setValue(0);
        }
        NewHomeScreen home = account();
        // Three user rows, then six actions; the row calls below rely on these positions, 3 for
        // Notifications up to 8 for Log Out.
        assertEquals(asList("Meg Fox", "meg18@wing.test", "meg18", "Notifications", "Blocked", "Report",
                "Contact Team", "Share", "Log Out"), texts(home.findViewById(R.id.profileRecycleView), R.id.profRow));

        row(home, 3);
        // The notifications row asks first; its positive button opens the app's notification
        // settings screen.
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());

        // Blocked users: both listed; unblocking one clears both records and its row.
        row(home, 4);
        RecyclerView blocked = home.findViewById(R.id.friends_recycler);
        // The blocked list fills asynchronously, so its count is waited for.
        waitFor(() -> blocked.getAdapter().getItemCount() == 2);
        List<String> names = texts(blocked, R.id.recycler_user_fullname);
        assertTrue(names.containsAll(asList("Kat Orr", "Lou Pry")));
        // The list's order is not fixed, so the row to unblock is found by its name; the dialog's
        // positive answer then confirms it.
        blocked.findViewHolderForAdapterPosition(names.indexOf("Kat Orr")).itemView
                .findViewById(R.id.recycler_add_user).performClick();
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(Device.read("users/" + me + "/Blocked/" + kat));
        assertNull(Device.read("users/" + kat + "/BlockedBy/" + me));
        assertEquals(asList("Lou Pry"), texts(blocked, R.id.recycler_user_fullname));
        // Back returns to the account page so the settings list can be found again.
        home.onBackPressed();
        Device.idle();

        row(home, 5);
        // The report row opens the form dialog, recognised by its Done button.
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Done", report.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        report.dismiss();

        row(home, 6);
        // Contact Team starts an email, addressed by a mailto URI.
        Intent email = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        row(home, 7);
        // Share wraps an ACTION_SEND in a chooser; the shared text is the store address followed
        // by the package name.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Constants.getShareAppURL() + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Log out asks first; Cancel stays signed in.
        row(home, 8);
        Device.answer(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        row(home, 8);
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        // Other flags may also be set, so only these two bits are compared; together they leave
        // nothing behind the login screen.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, login.getFlags() & flags);
    }

    // ---- the device's part ----

    /** Home, then the toolbar's account button. */
    private static NewHomeScreen account() {
        Device.eulaAccepted();
        NewHomeScreen home = Device.start(NewHomeScreen.class);
        shadowOf(home).clickMenuItem(R.id.accountButton);
        Device.idle();
        return home;
    }

    /**
     * A blank PNG of the given width and a fixed height of 20; the width is what the tests use to
     * tell images apart.
     */
    private static byte[] png(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps the picture, lets the permissions through and chooses the gallery. */
    private static ShadowActivity.IntentForResult pickImage(NewHomeScreen home) {
        // Granted before the tap, so the app's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.accountImgView).performClick();
        Device.idle();
        // Item 0 of the dialog's list is the gallery; the started intent is returned so a result
        // can be sent back for it.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Scrolls the page until the row is wholly on screen, then taps it there. */
    private static void row(NewHomeScreen home, int position) {
        // Only bound rows have a view holder, so the position must already be laid out in the list
        // or this is null.
        View row = ((RecyclerView) home.findViewById(R.id.profileRecycleView)).findViewHolderForAdapterPosition(position).itemView;
        // Passing true scrolls without animation, so a single idle settles the position.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        Device.idle();
        Rect shown = new Rect();
        // A tap at the centre of a row only partly shown could land elsewhere, so the row must be
        // wholly visible.
        assertTrue(row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
        // The touch goes through the decor view, as a real one arrives, rather than calling
        // performClick on the row.
        Device.tap(home.getWindow().getDecorView(), shown.exactCenterX(), shown.exactCenterY());
    }

    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Reads one text view per adapter position; every row must be bound, or the view holder
        // lookup returns null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId))
                    .getText().toString());
        }
        return texts;
    }

    private static void waitFor(BooleanSupplier done) {
        // Stops as soon as the condition holds; after 400 rounds the final assert fails instead.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(50);
            Device.idle();
        }
        assertTrue(done.getAsBoolean());
    }

}
