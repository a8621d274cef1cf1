/* Stand-in for Google Play services maps (no map renderer here): only the members the app and android-maps-utils call. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/** Draws a plain backdrop with the markers at their projected places, and the open info window; takes taps on both. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD8));
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    void setInfoWindow(View view) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = view;
        if (view != null) {
            if (view.getParent() != null) ((android.view.ViewGroup) view.getParent()).removeView(view);
            // The info window sits in the middle of the view, whereas the Maps SDK draws it above
            // its marker.
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.infoWindowTapped();
                }
            });
        }
    }

    /** A tap (down and up) reaches the map's markers. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) map.tap(event.getX(), event.getY());
        return true;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker m : map.getMarkers()) {
            if (!m.isVisible() || m.getPosition() == null) continue;
            double[] p = projection.toScreen(m.getPosition());
            if (m.getIcon() != null && m.getIcon().bitmap != null) {
                canvas.drawBitmap(m.getIcon().bitmap, (float) p[0] - m.getIcon().bitmap.getWidth() / 2f, (float) p[1] - m.getIcon().bitmap.getHeight() / 2f, paint);
            } else {
                // Default markers are a red circle whatever their hue, and bitmaps are centred on
                // the point, unlike the Maps SDK, which anchors a marker at its bottom centre.
                paint.setColor(Color.RED);
                canvas.drawCircle((float) p[0], (float) p[1], 12, paint);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
