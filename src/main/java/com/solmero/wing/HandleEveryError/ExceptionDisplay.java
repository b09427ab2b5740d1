package com.solmero.wing.HandleEveryError;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.R;
import com.solmero.wing.Registration.SignIn.LoginScreen;

//This class handles the unknown error
public class ExceptionDisplay extends AppCompatActivity {
    //Alert builder to present options
    AlertDialog.Builder myBuilder;

    //Other useful classes
    DialogueBoxes notify;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unknown_error);

        //New alert builder to send alert to user
        myBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        notify = new DialogueBoxes();

        // Title and message are fixed, so every crash shows the same text.
        unknownErrorHandle(myBuilder, "Unknown Error #23", "Please try again in a little bit.");
    }

    //If the user wants to go back to other activity, bring them to login screen
    @Override
    public void onBackPressed() { goToLogin(); }

    //Redirect the user if there's an unknown error number #
    private void unknownErrorHandle(AlertDialog.Builder myBuilder, String title, String message)
    {
        myBuilder.setTitle(title);
        myBuilder.setMessage(message);
        // Okay and Back both end in goToLogin, so the user always leaves through the login screen.
        myBuilder.setPositiveButton("Okay \uD83D\uDC4D", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToLogin();
            }
        });
        // show() builds and displays the dialog in one call.
        myBuilder.show();
    }

    //Redirects the user to the login screen
    private void goToLogin()
    {
        // This screen is finished, so back on LoginScreen does not return to it.
        Intent login = new Intent(this, LoginScreen.class);
        startActivity(login);
        finish();
    }
}
