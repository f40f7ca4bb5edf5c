// Stand-in for the Baidu map SDK's BaiduMap: keeps the map's status (centre, zoom), its
// listeners, the my-location data, the markers and the info window, and has its MapView draw
// them. The plain map has one look (no map types) and no gestures but taps.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    MapStatus status;
    boolean myLocationEnabled;
    MyLocationData locationData;
    final List<Marker> markers = new ArrayList<>();
    InfoWindow infoWindow;
    private OnMapStatusChangeListener statusListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view, MapStatus status) {
        this.view = view;
        this.status = status;
    }

    public void setMapType(int mapType) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.sync();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.sync();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Always builds and returns a Marker through newMarker. The Baidu SDK's addOverlay instead
     * returns the general Overlay type and also draws other shapes, such as polylines.
     */
    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.newMarker();
        markers.add(marker);
        view.sync();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.sync();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        view.sync();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        view.sync();
    }

    /** Moves the centre after the caller returns, as the SDK's animation does. */
    public void animateMapStatus(final MapStatusUpdate update) {
        view.post(() -> {
            if (statusListener != null) {
                statusListener.onMapStatusChangeStart(status);
            }
            status = new MapStatus(update.target, status.zoom);
            view.requestLayout();
            if (statusListener != null) {
                statusListener.onMapStatusChange(status);
                statusListener.onMapStatusChangeFinish(status);
            }
        });
    }

    void clickMarker(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    void clickMap(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
