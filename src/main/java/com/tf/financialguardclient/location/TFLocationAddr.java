/*
 * Starts listening to the GPS and network providers when constructed and reports each location to
 * the callback as longitude text, latitude text and a reverse-geocoded address line. A last known
 * location, if any, is reported straight from the constructor, so the callback can run before the
 * constructor returns.
 */
package com.tf.financialguardclient.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * 定位：创建即开始定位（GPS 与网络），每得到一次位置就在主线程回调经度、纬度和地址
 */
public class TFLocationAddr implements LocationListener {

    private Context context;
    private TFLocationAddrCallBack callBack;

    @SuppressLint("MissingPermission")
    public TFLocationAddr(Context context, TFLocationAddrCallBack callBack) {
        // Location updates keep this object for the life of the process, so it holds the
        // application context rather than the activity.
        this.context = context.getApplicationContext();
        this.callBack = callBack;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getAllProviders();
        Location last = null;
        // GPS is tried first, so its last known location is preferred over the network's; a
        // provider the device lacks is skipped.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                if (last == null) {
                    last = manager.getLastKnownLocation(provider);
                }
                // Updates come at most about every 10 s and only after a move of 10 m. They arrive
                // on the main looper, so the callback runs on the main thread whatever thread
                // built this object.
                manager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
            }
        }
        if (last != null) {
            // Replaying the last known location gives the caller a position before the first live
            // update.
            onLocationChanged(last);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        callBack.result(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),
                getAddr(location));
    }

    /**
     * 地址文字，没有地理编码服务或查不到时为 ""
     */
    private String getAddr(Location location) {
        if (Geocoder.isPresent()) {
            try {
                // getFromLocation takes latitude first, the reverse of the callback's order; only
                // the first line of the first result is used.
                List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                    return list.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
