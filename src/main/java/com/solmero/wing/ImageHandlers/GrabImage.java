/*
 * Lets the running activity obtain a photo: requestMultiplePermissions asks for camera and storage
 * access through Dexter, then either shows a chooser between gallery and camera or, after a
 * permanent denial, offers the app's settings page. Every step goes through
 * GetActivity.getRunningActivity(), and the picked source is launched with startActivityForResult,
 * so that activity's onActivityResult gets GALLERY or CAMERA as the request code to tell the
 * results apart. The caller's AlertDialog.Builder is passed along and reused for each dialog.
 */
package com.solmero.wing.ImageHandlers;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmero.wing.GlobalFuncs.GetActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class GrabImage {

    //Request codes for activity results
    public static int CAMERA = 2;
    /**
     * Plain mutable statics; if changed, the result-handling code in the activity must compare
     * against the same values.
     */
    public static int GALLERY = 1;
    //Context of the app
    static Context con;

    //Pop up asking user to check if they want to enable permissions
    public static void requestMultiplePermissions(AlertDialog.Builder myBuilder) {
        Dexter.withActivity(GetActivity.getRunningActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    // The chooser needs all three permissions; if some are denied but none
                    // permanently, neither dialog appears, and a permanent denial means not all
                    // are granted, so at most one branch runs.
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showPictureDialog(myBuilder);
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // permission is denied permanently, navigate user to app settings
                            openSettingsDialog(myBuilder, "Enable Photos Access");
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request at once, so the system prompt shows again with no
                        // explanation step.
                        token.continuePermissionRequest();
                    }
                })

                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(con.getApplicationContext(), "Unknown Error.", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    //Pop up asking if the user would like to go to settings and enable permissions
    public static void openSettingsDialog(AlertDialog.Builder myBuilder, String title) {
        myBuilder.setTitle(title);
        myBuilder.setItems(new String[]{"Cancel", "Settings"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index, 0 for Cancel and 1 for Settings.
                switch (which) {
                    case 0: {
                        dialog.cancel();
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a package: URI with the app's package name, which tells the
                        // details settings screen which app to show.
                        Uri uri = Uri.fromParts("package", GetActivity.getRunningActivity().getPackageName(), null);
                        intent.setData(uri);
                        GetActivity.getRunningActivity().startActivity(intent);
                        break;
                    }
                }
            }
        });
        myBuilder.show();
    }

    //Dialog asking user if user wants to pull a picture from gallery or take it with camera
    public static void showPictureDialog(AlertDialog.Builder myBuilder) {
        // No title is set here, so any title already on the shared builder, such as one set by
        // openSettingsDialog, shows again.
        myBuilder.setItems(new String[]{"Choose Photo", "Take Photo"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the item order, 0 opening the gallery and 1 the camera; any other
                // value is ignored.
                switch (which) {
                    default: {
                        break;
                    }
                    case 0: {
                        choosePhotoFromGallery();
                        break;
                    }
                    case 1: {
                        takePhotoFromCamera();
                        break;
                    }
                }
            }
        });
        myBuilder.show();
    }

    //Pick a photo from the gallery
    public static void choosePhotoFromGallery() {
        // ACTION_PICK on the external images collection; the result Intent's data carries the
        // picked image's content Uri.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        GetActivity.getRunningActivity().startActivityForResult(galleryIntent, GALLERY);
    }

    //Start the user's camera
    private  static void takePhotoFromCamera() {
        // No EXTRA_OUTPUT is supplied, so the camera app returns only a small thumbnail Bitmap in
        // the result's "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        GetActivity.getRunningActivity().startActivityForResult(intent, CAMERA);
    }
}
