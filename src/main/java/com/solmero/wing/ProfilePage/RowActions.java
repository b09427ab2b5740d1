/*
 * Static helpers behind the settings rows: open an email app for feedback, share the app link, and
 * read or explain the notification setting. Each helper takes its context from
 * GetActivity.getRunningActivity() rather than from an instance of this class.
 */
package com.solmero.wing.ProfilePage;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ShareCompat;

import com.solmero.wing.Constants;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.GetActivity;

public class RowActions extends AppCompatActivity {
    public static void sendFeedbackEmail(){
        // ACTION_SENDTO with mailto data limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String to = "support@wingapp.example";
        intent.putExtra(Intent.EXTRA_SUBJECT,"Wing App Feedback");
        intent.setData(Uri.parse("mailto:" + to));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure to start, such as no app able to handle the intent, is swallowed, so the tap
        // does nothing.
        try {
            GetActivity.getRunningActivity().startActivity(intent);
        } catch(Exception e) {
        }
    }

    public static void sendAppLink(){
        // The shared text is this URL followed directly by the app's package name.
        final String shareAppURL = Constants.getShareAppURL();
        try {
            ShareCompat.IntentBuilder.from(GetActivity.getRunningActivity())
                    .setType("text/plain")
                    .setChooserTitle("Hey, check out this app called Wing!")
                    .setText(shareAppURL + GetActivity.getRunningActivity().getPackageName())
                    .startChooser();
        }
        catch (Exception e) {
        }
    }

    /**
     * Reports the system-level notification setting for the whole app.
     */
    public static Boolean isNotificationsEnabled(){
        return NotificationManagerCompat.from(GetActivity.getRunningActivity()).areNotificationsEnabled();
    }

    /**
     * Never changes the setting; it only shows a dialog telling the user where to change it,
     * worded by the current state.
     */
    public static void notificationSwitchAction(AlertDialog.Builder builder){
        System.out.println("Notifications " + RowActions.isNotificationsEnabled());
        if (isNotificationsEnabled()){
            // If user toggles off notifications
            DialogueBoxes.displayNotificationsDialogueBox(builder, "Disable Notifications", "Turn off Notifications for the Wing app under Settings > Wing > Notifications. Please restart the app to notice changes.");
        } else {
            // if user want to opt-in into notifications
            DialogueBoxes.displayNotificationsDialogueBox(builder, "Enable Notifications", "Turn on Notifications for the Wing app under Settings > Wing > Notifications. Please restart the app to notice changes.");
        }
    }
}
