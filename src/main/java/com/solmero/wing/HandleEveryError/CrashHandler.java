package com.solmero.wing.HandleEveryError;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

//Builds a crash report and shows it in ExceptionDisplay
public class CrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Used to launch ExceptionDisplay, possibly from a non-Activity context. That is why the
     * launch adds FLAG_ACTIVITY_NEW_TASK, which CLEAR_TASK also requires. The activity is started
     * before the process is killed so the request reaches the system first.
     */
    private final Context myContext;
    /**
     * Always "\n", whatever the platform's own separator is.
     */
    private final String LINE_SEPARATOR = "\n";

    public CrashHandler(Context context) {
        myContext = context;
    }

    //This function gets triggered each time app crashes
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        //Gets the exception as stacktrace, or the root cause of the error
        StringWriter stackTrace = new StringWriter();
        // printStackTrace also writes every "Caused by" section, so the report reaches the root
        // cause.
        exception.printStackTrace(new PrintWriter(stackTrace));
        String errorReport = stackTrace.toString();

        //Holds the specifications of the user phone
        String phoneBrand = Build.BRAND;
        String phoneDevice = Build.DEVICE;
        String phoneModel = Build.MODEL;
        String phoneId = Build.ID;
        String phoneProduct = Build.PRODUCT;

        //Firmware version details
        String version_SDK = Build.VERSION.SDK;
        // SDK is the API level as a string, RELEASE the user-visible version, INCREMENTAL the
        // build's internal number.
        String version_Release = Build.VERSION.RELEASE;
        String version_Incremental = Build.VERSION.INCREMENTAL;

        //Initiate a new intent to a different activity to display the crash report
        Intent intent = new Intent(myContext, ExceptionDisplay.class);
        //Organize all the different details into a string format
        StringBuilder errorInformation = new StringBuilder();
        // Layout: stack trace, then device section, then firmware section, each field as "Label:
        // value" on its own line. The whole text travels as the "error" extra, and Intent extras
        // are limited in size.
        errorInformation.append("************ CAUSE OF ERROR ************\n\n");
        errorInformation.append(errorReport);
        errorInformation.append("\n************ DEVICE INFORMATION ***********\n");
        errorInformation.append("Brand: ");
        errorInformation.append(phoneBrand);
        errorInformation.append(LINE_SEPARATOR);
        errorInformation.append("Device: ");
        errorInformation.append(phoneDevice);
        errorInformation.append(LINE_SEPARATOR);
        errorInformation.append("Model: ");
        errorInformation.append(phoneModel);
        errorInformation.append(LINE_SEPARATOR);
        errorInformation.append("Id: ");
        errorInformation.append(phoneId);
        errorInformation.append(LINE_SEPARATOR);
        errorInformation.append("Product: ");
        errorInformation.append(phoneProduct);
        errorInformation.append(LINE_SEPARATOR);
        // The leading "\n" gives a blank line here, because Product already ended with a
        // separator.
        errorInformation.append("\n************ FIRMWARE ************\n");
        errorInformation.append("SDK: ");
        errorInformation.append(version_SDK);
        errorInformation.append(LINE_SEPARATOR);
        errorInformation.append("Release: ");
        errorInformation.append(version_Release);
        errorInformation.append(LINE_SEPARATOR);
        errorInformation.append("Incremental: ");
        errorInformation.append(version_Incremental);
        errorInformation.append(LINE_SEPARATOR);

        //Add the error to the extras for the intent
        intent.putExtra("error", errorInformation.toString());

        //Start in a new task, clearing the existing one
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //Start the ExceptionDisplay activity
        myContext.startActivity(intent);

        //Kill the current process
        android.os.Process.killProcess(android.os.Process.myPid());
        //Exit with status 10
        System.exit(10);
    }
}
