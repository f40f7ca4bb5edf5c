// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles) that shows its BaiduMap's
// markers (their icons), the my-location point and the info window at their places around the
// map's centre, and turns taps on them, or on the empty map, into the BaiduMap's callbacks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private float touchX, touchY;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this, options.mapStatus);
        setOnClickListener(v -> map.clickMap(new LatLng(
                map.status.target.latitude - (touchY - getHeight() / 2) / scale(),
                map.status.target.longitude + (touchX - getWidth() / 2) / scale())));
    }

    public BaiduMap getMap() {
        return map;
    }

    // The plain map runs nothing between frames: nothing to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }

    /** Builds the child views anew from the map's markers, my location and info window. */
    void sync() {
        removeAllViews();
        for (final Marker marker : map.markers) {
            View icon = marker.icon.toView(getContext());
            icon.setOnClickListener(v -> map.clickMarker(marker));
            addView(icon, new Pin(marker.getPosition(), 0, LayoutParams.WRAP_CONTENT));
        }
        if (map.myLocationEnabled && map.locationData != null) {
            View dot = new View(getContext());
            dot.setBackgroundColor(Color.BLUE);
            addView(dot, new Pin(map.locationData.position, 0, 16));
        }
        final InfoWindow window = map.infoWindow;
        if (window != null) {
            View view = window.view.toView(getContext());
            if (window.listener != null) {
                view.setOnClickListener(v -> window.listener.onInfoWindowClick());
            }
            addView(view, new Pin(window.position, window.yOffset, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Pixels per degree at the map's zoom. */
    private double scale() {
        return 256 * Math.pow(2, map.status.zoom) / 360;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** Each child stands with its bottom centre on its point, raised by its y offset. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LatLng centre = map.status.target;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Pin pin = (Pin) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = (int) (getWidth() / 2 + (pin.at.longitude - centre.longitude) * scale()) - w / 2;
            int y = (int) (getHeight() / 2 - (pin.at.latitude - centre.latitude) * scale()) - h + pin.yOffset;
            child.layout(x, y, x + w, y + h);
        }
    }

    static class Pin extends FrameLayout.LayoutParams {

        final LatLng at;
        final int yOffset;

        Pin(LatLng at, int yOffset, int size) {
            super(size, size);
            this.at = at;
            this.yOffset = yOffset;
        }
    }
}
