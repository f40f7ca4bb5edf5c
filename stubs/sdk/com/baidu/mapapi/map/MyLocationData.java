// Stand-in for the Baidu map SDK's MyLocationData: the user's position shown on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MyLocationData {

    /**
     * Keeps the point as one package-private LatLng, whereas the Baidu SDK's MyLocationData
     * exposes public latitude and longitude fields.
     */
    final LatLng position;

    MyLocationData(LatLng position) {
        this.position = position;
    }

    public static class Builder {

        private double latitude;
        private double longitude;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(new LatLng(latitude, longitude));
        }
    }
}
