/*
 * Shows a titled progress dialog that the user cannot cancel. stopLoading dismisses it, and must
 * follow addLoadingIndicator, because nDialog stays null until then.
 */
package com.solmero.wing.GlobalFuncs;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingIndicator {

    ProgressDialog nDialog;
    public void addLoadingIndicator(String message, Context currentContext){

        nDialog = new ProgressDialog(currentContext);
        nDialog.setTitle(message);
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(false);
        nDialog.show();

    }

    public void stopLoading(){
        nDialog.dismiss();
    }

}
