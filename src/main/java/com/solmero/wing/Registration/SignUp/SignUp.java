/*
 * Collects a new account's name, username, email and password and first asks the "checkUsername"
 * callable function whether the username is free. If it is, the code creates a Firebase Auth
 * account, sends the verification email, writes the username node and the user record, and opens
 * ProfilePic. Next runs initStrings, which copies the fields into the String members.
 * validateUsernameAndMakeUser builds a User from those members and makes the call. createAccount
 * then reads the same members. Failures appear as errors on the matching text field, a dialog or a
 * toast. The legal buttons open browser intents from legalButtons.
 */
package com.solmero.wing.Registration.SignUp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmero.wing.Classes.ButtonHighlight;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.TextFieldRemoveWhiteLimitCount;
import com.solmero.wing.R;
import com.solmero.wing.Registration.SignIn.LoginScreen;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Map;

public class SignUp extends AppCompatActivity {
    private EditText firstNameET;
    private EditText lastNameET;
    private EditText userNameET;
    private  EditText emailET;
    private  EditText passET;
    private FirebaseAuth mAuth;
    private ImageButton backBtn;
    private Button tos;
    private Button privPol;
    legalButtons legalButtonsObject = new legalButtons();
    TextFieldRemoveWhiteLimitCount cleanText = new TextFieldRemoveWhiteLimitCount();
    private AlertDialog.Builder myBuilder;
    /**
     * Snapshots of the text fields set by initStrings; createAccount passes userEmail and userPass
     * from here to Firebase, so initStrings must run before it.
     */
    private String fName;
    private String lName;
    private String userName;
    private String userEmail;
    private String userPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_view);

        mAuth = FirebaseAuth.getInstance();
        setUpVariables();
        variableActions();
        legalButtonFunctionality();
    }

    private void legalButtonFunctionality(){
        tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(legalButtonsObject.goToTOS());
            }
        });
        privPol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(legalButtonsObject.goToPP());
            }
        });
    }

    private void initStrings(){
        fName = String.valueOf(firstNameET.getText());
        lName = String.valueOf(lastNameET.getText());
        userName = String.valueOf(userNameET.getText());
        userEmail = String.valueOf(emailET.getText());
        userPass = String.valueOf(passET.getText());
    }

    private void setUpVariables(){
        firstNameET = findViewById(R.id.fNameID);
        // Each field runs the shared cleaning filter and then a length cap: 14 for names, 24 for
        // the username, and 254 for email (the usual maximum address length). The password has no
        // cap.
        firstNameET.setFilters(new InputFilter[]{cleanText.filter,new InputFilter.LengthFilter(14)});
        lastNameET = findViewById(R.id.lNameID);
        lastNameET.setFilters(new InputFilter[]{cleanText.filter,new InputFilter.LengthFilter(14)});
        userNameET = findViewById(R.id.uNameID);
        userNameET.setFilters(new InputFilter[]{cleanText.filter,new InputFilter.LengthFilter(24)});
        emailET = findViewById(R.id.emailID);
        emailET.setFilters(new InputFilter[]{cleanText.filter,new InputFilter.LengthFilter(254)});
        passET = findViewById(R.id.passID);
        passET.setFilters(new InputFilter[]{cleanText.filter});


        // Alert dialog builder
        myBuilder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
    }

    private void variableActions(){
        //wing font
        Button next = findViewById(R.id.next);
        // Loads the font from the app's assets on every creation of the screen.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "sfui.ttf"); // Font path
        next.setTypeface(myTypeface); // Set typeface
        next.setTextSize(16);

        backBtn = findViewById(R.id.backButton);
        tos = findViewById(R.id.tos);
        privPol = findViewById(R.id.pp);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            validateUsernameAndMakeUser();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backBtn.setOnTouchListener(new ButtonHighlight(backBtn, null));
    }

    private void gotoUploadProfilePic(){
        startActivity(new Intent(SignUp.this, ProfilePic.class));
    }

    private void gotoLoginScreen(){
        startActivity(new Intent(SignUp.this, LoginScreen.class));
    }

    private void validateUsernameAndMakeUser(){
        // Reads the fields once per tap, so edits made while the username check is pending do not
        // affect the account that gets created.
        initStrings();
        // The User is built before the network call and captured by the callback, so the account
        // uses the values from the moment Next was tapped.
        User newWingUser = new User(fName, lName, userName, userEmail, userPass, mAuth);
        FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();
        mFunctions
            .getHttpsCallable("checkUsername")
            .call(userName)
            .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                @Override
                public void onComplete(Task<HttpsCallableResult> task) {
                    if (task.isSuccessful()) {
                        // The function's result is read as a map whose "usernameExists" Boolean
                        // decides the branch: true shows a dialog, false goes on to createAccount.
                        Map response = (Map) task.getResult().getData();
                        Boolean usernameTaken = (Boolean) response.get("usernameExists");
                        System.out.println("Got username: "+usernameTaken);
                        if(usernameTaken){
                            DialogueBoxes.displayDialogueBox(myBuilder,"Uh oh","This username already exists! Please choose another.");
                        }else{
                            createAccount(newWingUser);
                        }
                    } else {
                        // Any failure of the callable itself, such as a network error, sends the
                        // user to the login screen instead of retrying.
                        gotoLoginScreen();
                    }
                    }
                });
        
    }

    public void createAccount(User user){

        // validFieldLengths gates account creation. When it fails, the else branch flags only the
        // first short or empty field, checked in order: first name, last name, username, email,
        // password. For example, with first name "A" and username "ab", only the first name gets
        // an error.
        if(user.validFieldLengths()){
            mAuth.createUserWithEmailAndPassword(userEmail, userPass)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                Log.d("INFO", "createUserWithEmail was successful");
                                // Verification goes out before the username node and user record
                                // are written, and ProfilePic opens last because it reads the
                                // current user's uid to name the upload.
                                FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
                                User.uploadToUsernameNode(userName,FirebaseAuth.getInstance().getCurrentUser());
                                user.uploadToDB();
                                gotoUploadProfilePic();

                            }else if(!task.isSuccessful()){
                                Log.e("FAIL", "onComplete: Failed=" + task.getException().getMessage());
                                try {
                                    // Rethrowing lets the catch blocks sort the failure by type.
                                    // The weak-password catch must stay above the
                                    // invalid-credentials one, since
                                    // FirebaseAuthWeakPasswordException is a subclass of
                                    // FirebaseAuthInvalidCredentialsException.
                                    throw task.getException();
                                } catch (FirebaseAuthWeakPasswordException e) {
                                    passET.setError("Your password is too weak. The password must be 6 characters long or more.");
                                    passET.requestFocus();
                                } catch (FirebaseAuthUserCollisionException e) {
                                    emailET.setError("It looks like you already have an account with this email. \uD83E\uDD14");
                                    emailET.requestFocus();
                                } catch (FirebaseAuthInvalidCredentialsException e) {
                                    emailET.setError("Please enter a valid email! \uD83E\uDD2A");
                                    emailET.requestFocus();
                                } catch (Exception e) {
                                    Log.e("Fail", e.getLocalizedMessage());
                                    Toast toast = Toast.makeText(getApplicationContext(), "Unknown Failure.", Toast.LENGTH_LONG);
                                    // Places the toast at the top centre, 50 pixels down, instead
                                    // of the default bottom position.
                                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                                    toast.show();
                                }
                            }
                        }
                    });
        }else{
        if(fName.length() < 2){
                firstNameET.setError("First Name has to be more than 1 character.");
                firstNameET.requestFocus();
            }else if(lName.length() < 2){
                lastNameET.setError("Last Name has to be more than 1 character.");
                lastNameET.requestFocus();
            }else if(userName.length() < 4){
                // Minimum username length here is 4, i.e. "more than 3".
                userNameET.setError("Username has to be more than 3 character.");
                userNameET.requestFocus();
            }else if(userEmail.isEmpty()){
                emailET.setError("Email address can not be empty");
                emailET.requestFocus();
            }else if(userPass.isEmpty()){
                passET.setError("Password can not be empty");
                passET.requestFocus();
            }
        }
    }
}
