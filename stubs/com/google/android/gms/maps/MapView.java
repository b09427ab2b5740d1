// Stand-in for Google Maps' MapView (com.google.android.gms.maps), a renderer that needs Google
// Play services. A plain view usable from layouts: it paints a background with the map's markers as
// dots, hands its GoogleMap on the main thread, and passes a tap to the map as the LatLng under it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap googleMap = new GoogleMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(229, 227, 223));
        }
        markerPaint.setColor(Color.rgb(235, 75, 99));
    }

    // The stand-in keeps no state between instances and needs no lifecycle of its own.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            googleMap.onTap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : googleMap.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] point = googleMap.toScreenLocation(marker.getPosition());
            canvas.drawCircle(point[0], point[1], radius, markerPaint);
        }
    }
}
