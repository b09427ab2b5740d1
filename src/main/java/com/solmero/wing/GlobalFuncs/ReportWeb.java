package com.solmero.wing.GlobalFuncs;

import android.app.Activity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.solmero.wing.R;

// Shows the report form, a web page, in a dialog over the given activity
public class ReportWeb {
    private static final String REPORT_URL = "https://www.app.example/report";
    private final Activity activity;

    public ReportWeb(Activity activity) {
        this.activity = activity;
    }

    public void displayReportScreen() {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the form's own links inside the dialog
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(REPORT_URL);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setView(webView)
                .setPositiveButton("Done", null)
                .show();
        // The dialog blocks the keyboard for views it doesn't see as text fields, which a web form is
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
