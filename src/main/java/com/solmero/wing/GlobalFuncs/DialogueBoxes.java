package com.solmero.wing.GlobalFuncs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.Registration.SignIn.LoginScreen;

// The app's standard dialogs. Callers reuse one builder, so every dialog here sets everything it
// shows and clears what an earlier dialog may have left on the builder.
public class DialogueBoxes {

    public DialogueBoxes() {}

    // Sets the title, message and cancelable flag and clears the buttons and items
    private static void reset(AlertDialog.Builder builder, String title, String message, boolean cancelable) {
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setItems((CharSequence[]) null, null);
        builder.setCancelable(cancelable);
    }

    // An information dialog with one Okay button
    public static void displayDialogueBox(AlertDialog.Builder builder, String title, String message) {
        reset(builder, title, message, true);
        builder.setPositiveButton("Okay \uD83D\uDC4D", null);
        builder.show();
    }

    // Confirm runs onConfirm, Cancel only closes the dialog
    public static void displayDialogueBox(AlertDialog.Builder builder, String title, String message, DialogInterface.OnClickListener onConfirm) {
        reset(builder, title, message, true);
        builder.setPositiveButton("Confirm", onConfirm);
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    // One button that runs the listener
    public static void displaySingleActionDialogueBox(AlertDialog.Builder builder, String title, String message, boolean cancelable, DialogInterface.OnClickListener listener) {
        reset(builder, title, message, cancelable);
        builder.setPositiveButton("Okay \uD83D\uDC4D", listener);
        builder.show();
    }

    // The app cannot switch its notifications itself, so this leads to its notification settings
    public static void displayNotificationsDialogueBox(final AlertDialog.Builder builder, String title, String message) {
        reset(builder, title, message, true);
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = builder.getContext();
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    // For a signed-in user whose email is not verified yet: offers to send the verification email again
    public static void resendVerifcation(AlertDialog.Builder builder, final FirebaseAuth auth) {
        reset(builder, "Please Verify Your Email", "Please check your email for the verification link to authorize your account.", true);
        builder.setPositiveButton("Resend", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                auth.getCurrentUser().sendEmailVerification();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    // Asks before signing out, then returns to the login screen with nothing behind it
    public static void signOutConfirm(AlertDialog.Builder builder, final Context con) {
        reset(builder, "Log Out", "Are you sure you want to log out?", true);
        builder.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NewHomeScreen.wingUser.signOut(con, con.getSharedPreferences("UserData", Context.MODE_MULTI_PROCESS).edit());
                Intent intent = new Intent(con, LoginScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                con.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
