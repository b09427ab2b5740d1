/*
 * Builds ACTION_VIEW intents carrying the terms and privacy URLs from Constants, which SignUp
 * starts when its legal buttons are tapped, letting a browser display them.
 */
package com.solmero.wing.Registration.SignUp;

import android.content.Intent;
import android.net.Uri;

import com.solmero.wing.Constants;

// Intents for the buttons that open the legal documents
public class legalButtons {
    public Intent goToTOS(){
        Intent browserOpenTOS = new Intent(Intent.ACTION_VIEW);
        browserOpenTOS.setData(Uri.parse(Constants.getTermsURL()));
        return browserOpenTOS;
    }

    public Intent goToPP(){
        Intent browserOpenPP = new Intent(Intent.ACTION_VIEW);
        browserOpenPP.setData(Uri.parse(Constants.getPrivacyURL()));
        return browserOpenPP;
    }
}
