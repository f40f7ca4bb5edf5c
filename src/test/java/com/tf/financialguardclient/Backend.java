package com.tf.financialguardclient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.Tools;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.stub.server.StubServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part for tests and the start command: the back-end stand-in on 127.0.0.1 with the
 * app pointed at it, and what a phone gives (permissions, a device id, a location fix with its
 * address, a mounted SD card).
 */
public final class Backend {

    /** The seeded user of stubs/server-data.json. */
    public static final String PHONE = "13800138000", PASSWORD = "123456";
    public static final String DEVICE_ID = "860000000000001";
    /** Near the seeded institutions. */
    public static final double LATITUDE = 23.13, LONGITUDE = 113.26;
    /** What the phone's geocoding service answers for the fix. */
    public static final String ADDRESS = "广东省广州市天河区天河路100号";

    private static StubServer server;

    private Backend() {
    }

    /** Starts the stand-in with fresh seed data (same port for the whole run) and the phone. */
    public static synchronized StubServer start() throws IOException {
        int port = 0;
        if (server != null) {
            port = server.getPort();
            server.stop();
        }
        server = StubServer.start(port, StubServer.DEFAULT_DATA);
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("tf.api.url", base + "/TFFinanceSafeWebService");
        System.setProperty("tf.moblocation.url", base + "/apistore/mobilephoneservice/mobilephone");
        System.setProperty("tf.upyun.url", base);
        System.setProperty("tf.upyun.file.url", base + "/%s");
        phone(RuntimeEnvironment.getApplication());
        return server;
    }

    private static void phone(Context app) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The phone's geocoding service (robolectric.properties names it): the fix has its address,
     * other places none.
     */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (Math.abs(latitude - LATITUDE) > 1e-6 || Math.abs(longitude - LONGITUDE) > 1e-6) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }

    /**
     * Logs the seeded user in through the app's own request, as LoginActivity does, and keeps it
     * in AppContext.
     */
    public static UserInfoVo login() throws Exception {
        final List<CommonResult<UserInfoVo>> answer = new ArrayList<>();
        TPHttpRequest.getInstence().requestLogin(PHONE, Tools.encodeByBase64(Tools.encodeByMD5(PASSWORD)),
                DEVICE_ID, new HttpCallBack<CommonResult<UserInfoVo>>((result, response) -> answer.add(result)));
        waitFor(() -> !answer.isEmpty());
        UserInfoVo user = answer.get(0).getData();
        ((AppContext) RuntimeEnvironment.getApplication()).setUserInfoVo(user);
        return user;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
