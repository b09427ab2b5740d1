// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): the camera position a
// move or an animation ends on.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
