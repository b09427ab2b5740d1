/*
 * Asks for fine location access through Dexter, on the activity found by GetActivity. When access
 * is granted, it turns on the my-location layer of LocationPicker's static map and sets
 * havePermission. That map must already exist when this happens. A permanent denial clears the
 * flag and opens a dialog that points the user to the app settings.
 */
package com.solmero.wing.GlobalFuncs;

import android.Manifest;

import androidx.appcompat.app.AlertDialog;

import com.solmero.wing.Event.LocationPicker;
import com.solmero.wing.ImageHandlers.GrabImage;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class Permissions {

    /**
     * Shared flag that stays false until a grant arrives, and is set back to false on permanent
     * denial.
     */
    public static boolean havePermission = false;

    public static void getLocationPermissions(final AlertDialog.Builder myBuilder){
        Dexter.withActivity(GetActivity.getRunningActivity())
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            //User has granted the permissions.
                            LocationPicker.googleMap.setMyLocationEnabled(true);
                            havePermission = true;
                        }
                        // Checked separately from the grant, so a denial result still reaches the
                        // settings dialog.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            //User has permanently denied the permission
                            havePermission = false;
                            GrabImage.openSettingsDialog(myBuilder, "Enable Location Access");
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request straight away, without showing the user any reason
                        // first.
                        token.continuePermissionRequest();
                    }
                }).
                onSameThread().check();
    }
}
