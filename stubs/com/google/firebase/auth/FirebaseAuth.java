// Stands in for Firebase Auth's FirebaseAuth (firebase-auth, not served here): email/password and
// Google accounts kept in memory for the process, one signed-in user. Each call does its work in a
// Runnable posted to the main looper and completes its Task there, so listeners run on the main
// thread once the looper is idled.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    // Accounts by lower-case email; emails match whatever their case.
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    /**
     * This is held only in memory, so every new process starts signed out. Firebase Auth, by
     * contrast, keeps the signed-in user on the device across restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                if (!isEmail(email)) {
                    source.setException(invalidEmail());
                } else if (password.length() < 6) {
                    source.setException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                            "The given password is invalid. Password should be at least 6 characters."));
                } else if (accounts.containsKey(key(email))) {
                    source.setException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account."));
                } else {
                    FirebaseUser user = new FirebaseUser(newUid(), email, password, null, null, false);
                    accounts.put(key(email), user);
                    currentUser = user;
                    source.setResult(new AuthResult(true));
                }
            }
        });
        return source.getTask();
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                Exception failure = checkKnownEmail(email);
                FirebaseUser user = accounts.get(key(email));
                if (failure != null) {
                    source.setException(failure);
                } else if (user.password == null || !user.password.equals(password)) {
                    source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                            "The password is invalid or the user does not have a password."));
                } else {
                    currentUser = user;
                    source.setResult(new AuthResult(false));
                }
            }
        });
        return source.getTask();
    }

    /**
     * Signs in the Google account the credential's ID token names (see GoogleSignInAccount), making
     * its account on first use, verified, with the Google account's name and photo.
     */
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                // Unlike Firebase Auth, the ID token is not checked with Google's servers. It is
                // read as a query string, and its email, name and photo parameters find or make
                // the account.
                Uri token = new Uri.Builder().encodedQuery(credential.idToken).build();
                String email = credential.idToken == null ? null : token.getQueryParameter("email");
                if (email == null || !isEmail(email)) {
                    source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                            "The supplied auth credential is malformed."));
                    return;
                }
                FirebaseUser user = accounts.get(key(email));
                boolean newUser = user == null;
                if (newUser) {
                    user = new FirebaseUser(newUid(), email, null, token.getQueryParameter("name"),
                            token.getQueryParameter("photo"), true);
                    accounts.put(key(email), user);
                }
                currentUser = user;
                source.setResult(new AuthResult(newUser));
            }
        });
        return source.getTask();
    }

    /**
     * No mail is sent; the address is checked as sign-in checks it.
     */
    public Task<Void> sendPasswordResetEmail(final String email) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                Exception failure = checkKnownEmail(email);
                if (failure != null)
                    source.setException(failure);
                else
                    source.setResult(null);
            }
        });
        return source.getTask();
    }

    static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    private Exception checkKnownEmail(String email) {
        if (!isEmail(email))
            return invalidEmail();
        if (!accounts.containsKey(key(email)))
            return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier.");
        return null;
    }

    private static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static FirebaseAuthInvalidCredentialsException invalidEmail() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
