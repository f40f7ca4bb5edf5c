// Stand-in for the Baidu map SDK's BaiduMapOptions: the start status of a MapView.
// The plain map draws no scale or zoom controls, so those switches change nothing.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    MapStatus mapStatus = new MapStatus.Builder().build();

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions mapStatus(MapStatus status) {
        mapStatus = status;
        return this;
    }
}
