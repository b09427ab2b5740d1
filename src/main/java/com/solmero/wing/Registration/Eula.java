/*
 * Shows the licence agreement page in a web view and records acceptance in the "eulaAgreement"
 * preferences. onCreate binds the views before loading the page and wiring the buttons, because
 * the loader and the listeners use the fields setUpVariables fills. Accepting writes
 * rejectedAgreement as false and opens the login or home screen, chosen by the static fromLogin
 * flag. Rejecting only greys out the reject button, and back is swallowed, so accepting is the
 * only way on that this screen offers.
 */
package com.solmero.wing.Registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;
import com.solmero.wing.Registration.SignIn.LoginScreen;

public class Eula extends AppCompatActivity {

    private WebView webView;
    private Button accept, reject;
    /**
     * LoginScreen sets this to true just before starting this activity; it is read after accept to
     * choose login over home.
     */
    public static Boolean fromLogin = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);

        setUpVariables();
        loadWebView();
        ButtonActions();
    }

    private void setUpVariables(){
        webView = findViewById(R.id.webView);
        accept = findViewById(R.id.AcceptBtn);
        reject = findViewById(R.id.RejectBtn);
    }

    private void ButtonActions(){
        // LoginScreen checks the same file and key with a default of true, so every login launch
        // redirects here until accept writes false.
        final SharedPreferences settings = getSharedPreferences("eulaAgreement", Context.MODE_PRIVATE);
        accept.setOnClickListener(
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              settings.edit().putBoolean("rejectedAgreement", false).apply();
              if(fromLogin)
                  goToLogin();
              else
                  goToMain();
            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // No preference is written here, so the agreement still counts as not accepted on the
             // next login launch.
             reject.setClickable(false);
             reject.setTextColor(Color.GRAY);
            }
        });
    }

    @Override
    public void onBackPressed() {}

    private void goToLogin(){
        Intent toLogin = new Intent(this, LoginScreen.class);
        startActivity(toLogin);
    }

    private void goToMain(){
        Intent toMain = new Intent(this, NewHomeScreen.class);
        startActivity(toMain);
    }

    private void loadWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.eula-host.example/EULA.html");
    }
}
