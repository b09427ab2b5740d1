// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), a renderer that needs Google
// Play services. It keeps the camera and the markers and turns a point of its MapView into the
// LatLng under it with Web Mercator: the world is 256 * 2^zoom pixels wide, centred on the camera
// target in the middle of the view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final double MAX_LATITUDE = 85.05112878;

    private final MapView mapView;
    private CameraPosition cameraPosition = new CameraPosition.Builder().build();
    final List<Marker> markers = new ArrayList<>();
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
        mapView.invalidate();
    }

    // Nothing is drawn in between, so an animation ends where a move would.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // The stand-in has no location layer to show; the setting is kept.
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    void onTap(float x, float y) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreenLocation(x, y));
        }
    }

    LatLng fromScreenLocation(float x, float y) {
        double worldSize = worldSize();
        double[] centre = toWorld(cameraPosition.target, worldSize);
        double worldX = centre[0] + x - mapView.getWidth() / 2.0;
        double worldY = Math.max(0, Math.min(worldSize, centre[1] + y - mapView.getHeight() / 2.0));
        double longitude = worldX / worldSize * 360 - 180;
        longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));
        return new LatLng(latitude, longitude);
    }

    float[] toScreenLocation(LatLng latLng) {
        double worldSize = worldSize();
        double[] centre = toWorld(cameraPosition.target, worldSize);
        double[] point = toWorld(latLng, worldSize);
        return new float[]{(float) (point[0] - centre[0] + mapView.getWidth() / 2.0),
                (float) (point[1] - centre[1] + mapView.getHeight() / 2.0)};
    }

    private double worldSize() {
        return 256 * Math.pow(2, cameraPosition.zoom);
    }

    private static double[] toWorld(LatLng latLng, double worldSize) {
        double latitude = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.latitude)));
        double x = (latLng.longitude + 180) / 360 * worldSize;
        double y = (0.5 - Math.log((1 + Math.sin(latitude)) / (1 - Math.sin(latitude))) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }
}
