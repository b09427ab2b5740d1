/*
 * Runs the sign-in flows through LoginScreen and the screens it leads to: the first-launch
 * agreement, sign-in with the error each bad input shows, password reset, and the crash screen.
 * The default uncaught-exception handler is saved before each test and put back after it.
 * LoginScreen installs its own handler, which j21 uses, and that handler must not leak into later
 * tests. The signIn and error helpers fill in the two fields, press sign-in, and read back the
 * error shown on a field.
 */
package com.solmero.wing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.solmero.wing.Classes.User;
import com.solmero.wing.HandleEveryError.ExceptionDisplay;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.Registration.Eula;
import com.solmero.wing.Registration.SignIn.LoginScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Saved before each test so restoreHandler can undo the handler that opening LoginScreen
     * installs.
     */
    private Thread.UncaughtExceptionHandler handlerBefore;
    private LoginScreen login;

    @Before
    public void keepHandler() {
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    @Test
    public void j1_firstLaunchEula() {
        // The agreement was never accepted in this test, so the login screen's first step is to
        // start Eula.
        login = Device.start(LoginScreen.class);
        Intent toEula = shadowOf(login).getNextStartedActivity();
        assertEquals(Eula.class.getName(), toEula.getComponent().getClassName());

        Eula eula = Robolectric.buildActivity(Eula.class, toEula).setup().get();
        Button reject = eula.findViewById(R.id.RejectBtn);
        reject.performClick();
        // Rejecting disables and greys the reject button and starts no activity.
        assertFalse(reject.isClickable());
        assertEquals(Color.GRAY, reject.getCurrentTextColor());
        assertNull(shadowOf(eula).getNextStartedActivity());

        eula.findViewById(R.id.AcceptBtn).performClick();
        assertEquals(LoginScreen.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
        // The stored flag is read with a default of true, so reading false proves accept actually
        // wrote it.
        assertFalse(eula.getSharedPreferences("eulaAgreement", Context.MODE_PRIVATE).getBoolean("rejectedAgreement", true));
        Device.start(LoginScreen.class);
        assertNull(shadowOf(eula).getNextStartedActivity());
    }

    @Test
    public void j2_signInWithEmailAndPassword() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The account and its user record are created, and then the session is signed out, so the
        // login screen starts with no one signed in.
        auth.createUserWithEmailAndPassword("bob@wing.example", "secret2");
        Device.idle();
        new User("Bob", "Ray", "bobray", "bob@wing.example", "secret2", auth).uploadToDB();
        auth.signOut();
        openLogin();

        signIn("bob@wing.example", "");
        assertEquals("Password can not be empty", error(R.id.PasswordInput));

        signIn("bob@wing.example", "secret2");
        // A correct password on an unverified account opens a dialog instead of going to the home
        // screen.
        AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your email for the verification link to authorize your account.",
                ((TextView) resend.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // The dialog's positive button is expected to leave the account verified, so the next
        // sign-in can pass.
        assertTrue(auth.getCurrentUser().isEmailVerified());

        signIn("bob@wing.example", "secret2");
        assertEquals(NewHomeScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful sign-in opens NewHomeScreen and writes Verified as the string "true", not a
        // boolean.
        assertEquals("true", Device.read("users/" + auth.getUid() + "/Verified"));
    }

    @Test
    public void signInErrorsShowOnTheEmailField() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cat@wing.example", "secret3");
        Device.idle();
        FirebaseAuth.getInstance().signOut();
        openLogin();

        signIn("", "secret3");
        // Every sign-in failure, including an empty email, is shown on the email field. No one
        // ends up signed in and no activity starts.
        assertEquals("You need to enter an email first! \uD83E\uDD2A", error(R.id.LoginEmailInput));
        signIn("cat@wing.example", "wrong1");
        assertEquals("Either your email or password is incorrect. Please try again. \uD83D\uDE14", error(R.id.LoginEmailInput));
        signIn("nobody@wing.example", "secret3");
        assertEquals("Your account was not found. Please create a new account.", error(R.id.LoginEmailInput));
        signIn("cat@", "secret3");
        assertEquals("Please enter a valid email.", error(R.id.LoginEmailInput));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void j3_passwordReset() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dan@wing.example", "secret4");
        Device.idle();
        openLogin();
        EditText email = login.findViewById(R.id.LoginEmailInput);

        login.findViewById(R.id.forgotPasswordBtn).performClick();
        // Reset with an empty email shows the same error as sign-in does and sends nothing.
        assertEquals("You need to enter an email first! \uD83E\uDD2A", error(R.id.LoginEmailInput));

        email.setText("nobody@wing.example");
        login.findViewById(R.id.forgotPasswordBtn).performClick();
        Device.idle();
        assertEquals("Password Reset Failed", ShadowToast.getTextOfLatestToast());
        // An unknown email gives both a toast and the not-found error on the email field.
        assertEquals("Your account was not found. Please create a new account.", error(R.id.LoginEmailInput));

        email.setText("dan@wing.example");
        login.findViewById(R.id.forgotPasswordBtn).performClick();
        Device.idle();
        assertEquals("Please check your email for a link to reset your password.", ShadowToast.getTextOfLatestToast());
        // After a reset link is sent, the email field's input type becomes TYPE_NULL, so it no
        // longer takes typed input.
        assertEquals(InputType.TYPE_NULL, email.getInputType());
    }

    @Test
    public void j21_crashShowsErrorScreen() {
        openLogin();
        // Read after openLogin, so this is the handler LoginScreen installed, not the one saved
        // before the test.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager managerBefore = System.getSecurityManager();
        // checkExit turns System.exit into a SecurityException so the test survives the handler
        // ending the process. The empty checkPermission allows everything else, including putting
        // the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the handler should end the process");
        } catch (SecurityException exit) {
            // The handler is expected to exit with status 10 after starting the error screen.
            assertEquals("exit 10", exit.getMessage());
        } finally {
            System.setSecurityManager(managerBefore);
        }

        Intent toDisplay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionDisplay.class.getName(), toDisplay.getComponent().getClassName());
        // The error extra carries the exception's text, including its class and message.
        assertTrue(toDisplay.getStringExtra("error").contains("java.lang.IllegalStateException: boom"));
        Activity display = Robolectric.buildActivity(ExceptionDisplay.class, toDisplay).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Accepting the error dialog returns to LoginScreen and finishes the error screen.
        assertEquals(LoginScreen.class.getName(), shadowOf(display).getNextStartedActivity().getComponent().getClassName());
        assertTrue(display.isFinishing());
    }

    private void openLogin() {
        // The agreement must be recorded before LoginScreen starts, or it would send the user to
        // Eula instead.
        Device.eulaAccepted();
        login = Device.start(LoginScreen.class);
    }

    /**
     * Both fields are set before the click, so each call replaces whatever the previous attempt
     * left.
     */
    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.LoginEmailInput)).setText(email);
        ((EditText) login.findViewById(R.id.PasswordInput)).setText(password);
        login.findViewById(R.id.SignInBtn).performClick();
        Device.idle();
    }

    private String error(int field) {
        CharSequence error = ((EditText) login.findViewById(field)).getError();
        // Returns null when the field shows no error, so an absent error can be asserted directly.
        return error == null ? null : error.toString();
    }
}
