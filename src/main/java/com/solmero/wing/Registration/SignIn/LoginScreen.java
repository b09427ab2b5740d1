/*
 * Email and password login screen that also gates on the licence agreement and leads to sign-up,
 * Google sign-in and password reset. onCreate installs CrashHandler as the default
 * uncaught-exception handler, redirects to Eula if the agreement is not yet accepted, then binds
 * views and wires listeners; setUpVariables must run before variableActions because the listeners
 * use its fields. Login checks both fields for emptiness, calls Firebase
 * signInWithEmailAndPassword, and on success sends verified users home or offers to resend
 * verification to the others. Firebase error codes become field errors or dialogs, and the loading
 * indicator shown on click is stopped on every path.
 */
package com.solmero.wing.Registration.SignIn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmero.wing.Classes.ButtonHighlight;
import com.solmero.wing.Classes.User;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.LoadingIndicator;
import com.solmero.wing.GlobalFuncs.TextFieldRemoveWhiteLimitCount;
import com.solmero.wing.HandleEveryError.CrashHandler;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.solmero.wing.Registration.Eula;
import com.solmero.wing.Registration.SignUp.SignUp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

import java.util.Objects;

public class LoginScreen extends AppCompatActivity {
    private EditText email, password;
    private FirebaseAuth mAuth;

    /**
     * Set on each successful password sign-in; nothing in this class reads it afterwards.
     */
    private User wingUser;

    /**
     * Opened once in setUpVariables on the "UserData" file and handed to the User built after a
     * successful login.
     */
    private SharedPreferences.Editor editor;

    private TextFieldRemoveWhiteLimitCount cleanText = new TextFieldRemoveWhiteLimitCount();
    private Button login, signup, forgotPswd, googleSignInBtn;

    private String userEmail, userPass;

    private AlertDialog.Builder myBuilder;
    private InputMethodManager inputManager;
    private LoadingIndicator activityIndicator;
    /**
     * Keeps the handler that was installed before CrashHandler replaced it.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    SharedPreferences settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is process-wide, so each thread without its own handler reports to
        // CrashHandler; passing the application context keeps it from holding this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // startActivity does not stop onCreate, so the login screen finishes building underneath
        // Eula and is what the user sees once Eula returns here.
        checkEULAagreement();
        mAuth = FirebaseAuth.getInstance();
        setUpVariables();
        variableActions();
    }

    private void checkEULAagreement(){
        //Check Eula to see if the user has agreed to EULA before
        settings = getSharedPreferences("eulaAgreement", MODE_PRIVATE);
        // The default of true makes a fresh install, where the key is absent, count as not
        // accepted; only Eula's accept button writes false.
        if(settings.getBoolean("rejectedAgreement", true)){
            Intent toEula = new Intent(this, Eula.class);
            // Set before the launch so Eula sends the user back to login rather than home after
            // accepting.
            Eula.fromLogin = true;
            startActivity(toEula);
        }
    }

    private void setUpVariables(){
        settings = getSharedPreferences("eulaAgreement", MODE_PRIVATE);
        email = findViewById(R.id.LoginEmailInput);
        // The filters run in array order, the cleanText filter first, then a cap of 254
        // characters.
        email.setFilters(new InputFilter[]{cleanText.filter, new InputFilter.LengthFilter(254)});

        password = findViewById(R.id.PasswordInput);
        password.setFilters(new InputFilter[]{cleanText.filter});

        login = findViewById(R.id.SignInBtn);
        Typeface loginTF = Typeface.createFromAsset(getAssets(), "sfui.ttf");
        login.setTypeface(loginTF);
        login.setTextSize(16.0f);

        googleSignInBtn = findViewById(R.id.signInWithGoogle);
        Typeface googleSignInTF = Typeface.createFromAsset(getAssets(), "robotomedium.ttf");
        googleSignInBtn.setTypeface(googleSignInTF);
        googleSignInBtn.setTextSize(17.0f);

        signup = findViewById(R.id.SignUpBtn);
        forgotPswd = findViewById(R.id.forgotPasswordBtn);
        // Every successful login hands this editor to the new User.
        editor = getSharedPreferences("UserData", Context.MODE_MULTI_PROCESS).edit(); //To Global Storage
        myBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme); //Setup the dialoguebox builder
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        activityIndicator = new LoadingIndicator();
    }

    private void variableActions(){
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only while an input is active, using the window token of
                // the view that currently has focus.
                if(inputManager.isAcceptingText()){
                    inputManager.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The indicator goes up before SignIn; each branch in SignIn, including empty
                // fields, stops it again.
                activityIndicator.addLoadingIndicator("Please Wait", LoginScreen.this);
                SignIn();
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
        signup.setOnTouchListener(new ButtonHighlight(null, signup));

        googleSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google sign-in runs in its own activity; its failures come back here either by
                // finishing or by starting a new LoginScreen.
                Intent googleSignInIntent = new Intent(LoginScreen.this, GoogleSignInClass.class);
                startActivity(googleSignInIntent);
            }
        });

        forgotPswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordReset();
            }
        });
        forgotPswd.setOnTouchListener(new ButtonHighlight(null, forgotPswd));
    }

    private void gotoMain(){
        Intent main = new Intent(this, NewHomeScreen.class);
        startActivity(main);
    }

    private void createAccount(){
        Intent signUp = new Intent(this, SignUp.class);
        startActivity(signUp);
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home launcher and does not call super, so this activity is
        // not finished and stays underneath.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void SignIn() {
        userEmail = String.valueOf(this.email.getText());
        userPass = String.valueOf(this.password.getText());

        // The email field is checked first, so with both fields empty only the email error shows.
        if(userEmail.isEmpty() || userPass.isEmpty()){
            activityIndicator.stopLoading();
            if(userEmail.isEmpty()) {
                email.setError("You need to enter an email first! \uD83E\uDD2A");
                email.requestFocus();
            }
            else {
                password.setError("Password can not be empty");
                password.requestFocus();
            }
        }
        else {
            mAuth.signInWithEmailAndPassword(userEmail, userPass)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d("INFO", "Signing in existing user was successful");
                        wingUser = new User(mAuth, editor);
                        // A successful task means a current user exists; verification decides
                        // between the home screen and the resend dialog.
                        final boolean verified = Objects.requireNonNull(mAuth.getCurrentUser()).isEmailVerified();
                        if (verified) {
                            // Verification status and platform type are updated only for verified
                            // users, before the home screen opens.
                            User.updateVerificationStatus(mAuth.getCurrentUser());
                            User.updatePlatformType(mAuth.getCurrentUser());
                            activityIndicator.stopLoading();
                            gotoMain();
                        } else {
                            activityIndicator.stopLoading();
                            // Unverified users stay on this screen with a dialog offering to
                            // resend the verification email.
                            DialogueBoxes.resendVerifcation(myBuilder, mAuth);
                        }
                    } else {
                        activityIndicator.stopLoading();
                        Log.w("WARN", "signing in existing user failed");
                        String errorCode = task.getException() instanceof FirebaseAuthException ? ((FirebaseAuthException) task.getException()).getErrorCode() : "";
                        // Firebase Auth error code strings. Wrong password and unknown user get
                        // separate messages on the email field. A failure that is not an auth
                        // error (no network, too many requests) has no code and goes to default.
                        switch (errorCode) {
                            case "ERROR_WRONG_PASSWORD":
                                email.setError("Either your email or password is incorrect. Please try again. \uD83D\uDE14");
                                email.requestFocus();
                                break;
                            case "ERROR_USER_DISABLED":
                                DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Your account is now disabled. Nice Going \uD83D\uDC4F.");
                                break;
                            case "ERROR_INVALID_EMAIL":
                                email.setError("Please enter a valid email.");
                                email.requestFocus();
                                break;

                            case "ERROR_USER_NOT_FOUND":
                                email.setError("Your account was not found. Please create a new account.");
                                email.requestFocus();
                                break;

                            //Any Other Error
                            default:
                                DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "Unknown Error #23");
                                // Only the catch-all branch clears both inputs; the specific
                                // errors keep them so the user can correct one field.
                                email.setText("");
                                password.setText("");
                                break;
                        }
                    }

                }
            });
        }
    }

    //Password Change
    private void passwordReset(){
        // getInstance returns the default app's instance, the same one held in mAuth.
        final FirebaseAuth auth = FirebaseAuth.getInstance();

        userEmail = String.valueOf(email.getText());
        // A reset needs the address from the email field; an empty field shows an error and no
        // request is sent.
        if (!userEmail.isEmpty()) {//means they have an email typed in
            auth.sendPasswordResetEmail(userEmail).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d("Success", "Email sent.");
                        // With TYPE_NULL the email field no longer opens a soft keyboard after the
                        // reset link has been sent.
                        email.setInputType(InputType.TYPE_NULL);
                        Toast toast = Toast.makeText(getApplicationContext(), "Please check your email for a link to reset your password.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                        toast.show();
                    } else {
                        Log.w("Fail", "reset email was not sent");
                        Toast.makeText(LoginScreen.this, "Password Reset Failed", Toast.LENGTH_SHORT).show();
                        try {
                            // Rethrowing lets the catch clauses pick the message by exception
                            // type; the two Firebase subclasses must stay ahead of Exception,
                            // which also catches the NullPointerException that throwing a null
                            // exception produces.
                            throw task.getException();
                        }
                        //If the user typed incorrect email
                        catch (FirebaseAuthInvalidCredentialsException invalidCred) {
                            email.setError("Please enter a correct email address! \uD83D\uDE42");
                            email.requestFocus();
                        } catch (FirebaseAuthInvalidUserException noUser) {
                            email.setError("Your account was not found. Please create a new account.");
                            email.requestFocus();
                        } // If everything else failed
                        catch (Exception exception) {
                            // Any other failure is only logged; the generic failure toast has
                            // already been shown above.
                            exception.printStackTrace();
                        }
                    }
                }
            });
        } else {//if no email is typed in...
            email.setError("You need to enter an email first! \uD83E\uDD2A");
            email.requestFocus();
        }
    }
}
