/*
 * Runs Google sign-in, turns the picked account into a Firebase session, then routes the user.
 * onCreate builds options that request an ID token and email and opens the Google picker at once
 * through signIn. The result comes back in onActivityResult under RC_SIGN_IN. The account's ID
 * token goes to firebaseAuthWithGoogle. There, a first-time Firebase user has their data uploaded
 * and goes to username setup, while a returning user is looked up through a GoogleCallback and
 * sent home only if their username has at least four characters. Failures either finish back to
 * the caller or show a dialog whose button opens LoginScreen.
 */
package com.solmero.wing.Registration.SignIn;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmero.wing.Classes.User;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class GoogleSignInClass extends AppCompatActivity {
    private static final String TAG = "GoogleActivity";
    /**
     * Ties the launch in signIn to the check in onActivityResult; results carrying any other
     * request code are passed to super and otherwise ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * A single builder made in onCreate serves every dialog; displayDialogueBox overwrites its
     * title, message and button each time it is used.
     */
    AlertDialog.Builder myBuilder;
    String userName = "";
    private User u1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);
        myBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);//Setup the dialoguebox builder
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The options request an ID token for the web client id, and firebaseAuthWithGoogle needs
        // that token to build the Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // mAuth is assigned only after the picker is launched, which works because the pick result
        // can only arrive in onActivityResult after onCreate has returned.
        signIn();
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }

    public void gotoMain(){
        Intent main = new Intent(this, NewHomeScreen.class);
        startActivity(main);
    }

    public void goToUsernameSet(){ //Set username for google user
        Intent setUsername = new Intent(this, SetUsernameForGoogleSignIn.class);
        startActivity(setUsername);
    }

    //GETTING RESULTS FROM GOOGLE
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed pick surfaces as an ApiException from getResult, which sends
            // control to the catch block and finishes this screen.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e);
                System.out.println(e.getLocalizedMessage());
                // Back to the login screen this one was opened from.
                finish();
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // The credential is built from the Google ID token alone; the access-token argument is
        // null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            final FirebaseUser user = mAuth.getCurrentUser();
                            AuthResult result = task.getResult();

                            // isNewUser is true only on the first Firebase sign-in for this Google
                            // account, so only that case uploads fresh profile data before asking
                            // for a username.
                            if(result.getAdditionalUserInfo().isNewUser()){
                                User.uploadNewGoogleUserData(user, mGoogleSignInClient);
                                goToUsernameSet();
                            }else{
                                // For a returning user, routing happens inside this callback, not
                                // after this statement.
                                new User(mAuth, new GoogleCallback() {
                                    @Override
                                    public void checkUsername(String username) {
                                                System.out.println("username: "+ username);
                                            // The same four-character minimum as the username
                                            // screen: "abc" or null goes to username setup, while
                                            // "abcd" goes home.
                                            if(username != null && username.length() >= 4){
                                                //Go to main
                                                gotoMain();

                                            }
                                            else{
                                                goToUsernameSet();
                                            }
                                    }
                                });
                            }

                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // A disabled account gets its own message; any other failure, auth
                            // error or not (no network, too many requests), the unknown-error one.
                            // Both dialogs lead back to login.
                            String errorCode = task.getException() instanceof FirebaseAuthException ? ((FirebaseAuthException)task.getException()).getErrorCode() : "";
                            switch (errorCode) {
                                case "ERROR_USER_DISABLED":
                                    displayDialogueBox(myBuilder, "Uh Oh", "Your account is now disabled. Nice Going 👏.");
                                    break;
                                default:
                                    displayDialogueBox(myBuilder, "Uh Oh", "Unknown Error #23");
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Opens Google's account picker; its outcome is delivered to onActivityResult with RC_SIGN_IN.
     */
    void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Fills the shared builder and shows it; Okay starts a new LoginScreen on top, and this
     * activity stays in the back stack.
     */
    public void displayDialogueBox(AlertDialog.Builder builder, String title, String message){
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Okay \uD83D\uDC4D", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            Intent login = new Intent(GoogleSignInClass.this, LoginScreen.class);
            startActivity(login);
        }
        });
        builder.show();
    }
}
