/*
 * Lets a user who came through Google sign-in choose a username. onCreate binds the views, wires
 * the legal links and the Looks Good button, then filters the input to at most 24 characters;
 * setUpButtons must run first because the other steps use its fields. Pressing Looks Good disables
 * the button and rejects names under four characters on the device. Otherwise it asks the
 * checkUsername callable function whether the name exists: a taken name shows a dialog that
 * re-enables the button, a free one is stored and opens home, and a failed call returns to login.
 * Back is swallowed.
 */
package com.solmero.wing.Registration.SignIn;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.TextFieldRemoveWhiteLimitCount;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.solmero.wing.Registration.SignUp.legalButtons;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Map;
import java.util.Objects;

public class SetUsernameForGoogleSignIn extends AppCompatActivity {
    TextView title, subtitle;
    EditText userNameET;
    String username;
    Button looksGood;
    FirebaseAuth mAuth;
    private AlertDialog.Builder myBuilder;

    private Button tos, privPol;

    legalButtons legalButtonsObject = new legalButtons();
    TextFieldRemoveWhiteLimitCount cleanText = new TextFieldRemoveWhiteLimitCount();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_username_for_google_user);

        mAuth = FirebaseAuth.getInstance();

        setUpButtons();
        legalButtonFunctionality();
        nextButtonAction(); //Once the user clicks on looks good button
        // Must follow setUpButtons, which assigns userNameET; together with the check in
        // uploadUsernameToDB, valid names are 4 to 24 characters long.
        userNameET.setFilters(new InputFilter[]{cleanText.filter, new InputFilter.LengthFilter(24)});
    }

    private void legalButtonFunctionality(){
        tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(legalButtonsObject.goToTOS());
            }
        });

        privPol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(legalButtonsObject.goToPP());
            }
        });
    }

    /**
     * Back is ignored, so a new Google user leaves this screen only through the username flow or
     * the legal links.
     */
    @Override
    public void onBackPressed() {}

    public void setUpButtons(){
        title = findViewById(R.id.titleHeading);
        subtitle = findViewById(R.id.subTitleHeading);
        userNameET = findViewById(R.id.usernameEditText);
        looksGood = findViewById(R.id.looksGoodBtn);
        tos = findViewById(R.id.tos);
        privPol = findViewById(R.id.pp);

        Typeface loginTF = Typeface.createFromAsset(getAssets(), "sfui.ttf");
        looksGood.setTypeface(loginTF);
        looksGood.setTextSize(16.0f);

        // Reused for every dialog this screen shows, including the username-taken one.
        myBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);//Setup the dialoguebox builder
    }
    public void nextButtonAction(){
        looksGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadUsernameToDB();
            }
        });
    }

    public void gotoMain(){
        Intent main = new Intent(this, NewHomeScreen.class);
        startActivity(main);
    }

    public void gotoLogin(){
        Intent login = new Intent(this, LoginScreen.class);
        startActivity(login);
    }

    public void uploadUsernameToDB(){
        // Disabled before any check so repeated taps cannot start overlapping requests; the
        // short-name and taken-name paths re-enable it, and the other paths leave the screen.
        looksGood.setEnabled(false);
        username = String.valueOf(userNameET.getText());
        // "abc" (3 characters) is rejected here without a network call, while "abcd" goes on to
        // the server check.
        if (username.length() < 4) {
            userNameET.setError("Username has to be more than 3 character.");
            userNameET.requestFocus();
            looksGood.setEnabled(true);
        } else {
            //check to see if the username already exists
            FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();
            mFunctions
                    .getHttpsCallable("checkUsername")
                    .call(username)
                    .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                        @Override
                        public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                            if (task.isSuccessful()) {
                                Map<String, Object> result = (Map<String, Object>)task.getResult().getData();
                                Boolean usernameTaken = (Boolean)result.get("usernameExists");
                                System.out.println("Got username: " + usernameTaken);
                                if (usernameTaken) {
                                    // The dialog's one button dismisses it and re-enables Looks
                                    // Good so another name can be tried.
                                    DialogueBoxes.displaySingleActionDialogueBox(myBuilder, "Uh oh", "This username already exists! Please choose another.", false, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            looksGood.setEnabled(true);
                                        }
                                    });
                                } else {
                                    // uploadUsername and uploadToUsernameNode each get the same
                                    // name and current user; gotoMain follows without using any
                                    // result from them.
                                    User.uploadUsername(username, Objects.requireNonNull(mAuth.getCurrentUser()));
                                    Toast toast = Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                                    toast.show();
                                    User.uploadToUsernameNode(username,  Objects.requireNonNull(mAuth.getCurrentUser()));
                                    gotoMain();
                                }
                            } else {
                                // Any failure of the callable sends the user back to login, told
                                // so, and ends this screen.
                                Toast.makeText(getApplicationContext(), "Unknown Error #23", Toast.LENGTH_LONG).show();
                                // finish removes this screen, so back from the new login screen
                                // does not return here.
                                gotoLogin();
                                finish();
                            }
                        }
                    });
        }
    }
}
