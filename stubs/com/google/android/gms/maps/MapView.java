// Stand-in for Google Play Services' com.google.android.gms.maps.MapView: a plain view that draws
// its GoogleMap's markers (and, with my-location on, the last known device position) on a plain
// background, and reports a tap as a map click at the projected position. No tiles are loaded.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final String KEY_LAT = "com.google.android.gms.maps.MapView.lat";
    private static final String KEY_LNG = "com.google.android.gms.maps.MapView.lng";
    private static final String KEY_ZOOM = "com.google.android.gms.maps.MapView.zoom";

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Hands the map to the callback on the main thread, after this call returns (as the real map does). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.target = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
            map.zoom = savedInstanceState.getFloat(KEY_ZOOM);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble(KEY_LAT, map.target.latitude);
        outState.putDouble(KEY_LNG, map.target.longitude);
        outState.putFloat(KEY_ZOOM, map.zoom);
    }

    // The plain view holds no tiles, threads or caches, so the other lifecycle calls have nothing to do.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop
                        && map.clickListener != null) {
                    map.clickListener.onMapClick(map.getProjection()
                            .fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
                }
                return true;
            default:
                return true;
        }
    }

    @SuppressWarnings("MissingPermission")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        Projection projection = map.getProjection();
        if (map.myLocationEnabled) {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // The dot comes only from the GPS provider's last known fix, read at each draw, so a
            // new fix appears only after something invalidates the view. The real my-location
            // layer follows location updates on its own.
            Location here = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (here != null) {
                Point p = projection.toScreenLocation(new LatLng(here.getLatitude(), here.getLongitude()));
                paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
                canvas.drawCircle(p.x, p.y, 12f, paint);
            }
        }
        for (Marker marker : map.markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                // Anchored at the bottom centre, like a pin.
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y - 16f, 16f, paint);
            }
        }
    }
}
