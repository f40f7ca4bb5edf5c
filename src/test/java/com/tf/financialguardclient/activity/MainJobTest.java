/*
 * Exercises the main screen: map markers for nearby institutions, the marker popup leading to the
 * company detail, the my-location reset, the double-back exit, and the unread-message badge,
 * including its refresh from the background user service. Markers are found by `markers`, which
 * treats the map's ImageView children as markers. The exit check swaps in a SecurityManager that
 * turns `System.exit` into a catchable exception and removes it again in `finally`. The refresh
 * test builds the service from the Intent the main screen started, and destroys it in `finally`.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.StrFinancialGroupVo;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainJobTest {

    /**
     * The application object, cast to the app's own type, is used for the user info and for
     * sending broadcasts.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // No login happens here: `messageBadgeRule` runs with whatever user it installs itself,
        // and the other tests log in on their own.
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    @Test
    public void mapShowsNearbyInstitutionsAndOpensCompanyDetail() throws Exception {
        Backend.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "4" is the seeded unread count that the logged-in user arrives with.
        assertEquals("4", ((TextView) main.findViewById(R.id.messgeNum_textView)).getText().toString());
        // The MapView is taken as the first child of the map container.
        MapView map = (MapView) ((ViewGroup) main.findViewById(R.id.mapLayout)).getChildAt(0);
        // the four seeded institutions within 5 km of the fix, nearest first
        Backend.waitFor(() -> markers(map).size() == 4);
        // Index 0 is the nearest institution, since the markers are added nearest first.
        markers(map).get(0).performClick();
        TextView name = (TextView) map.findViewById(R.id.companyNameTextView);
        assertEquals("鑫利银行广州越秀支行", name.getText().toString());
        ((View) name.getParent()).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("鑫利银行广州越秀支行", ((StrFinancialGroupVo) detail.getSerializableExtra("financialGroupVo")).getName());

        // moved to Beijing the map shows the one there; the my-location button brings back the near ones
        map.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.92, 116.46)));
        Backend.waitFor(() -> markers(map).size() == 1);
        // The my-location button recentres on the fix, and the query brings back the four nearby
        // markers.
        main.findViewById(R.id.mineAddressBtn).performClick();
        Backend.waitFor(() -> markers(map).size() == 4);

        // back once warns, back again at once ends the app
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // `onKeyUp` returns true, meaning the first back press is consumed and only warns.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再摁一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // `checkPermission` allows everything, so the test itself (including
        // `setSecurityManager(null)` later) keeps working, while `checkExit` throws with the
        // status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            // This point is reached only if the second back press did not call `System.exit`.
            fail("no exit");
        } catch (SecurityException e) {
            // "exit 0" proves that the app quit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed in every case, so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    /** Badge: hidden with no user, no count or a count of 0; 1..99 as is; 100 and more "99+"; cleared on opening the messages. */
    @Test
    public void messageBadgeRule() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.messgeNum_textView);
        // {msgCount (none: no user), badge (none: hidden)}
        String[][] cases = {{"99", "99"}, {"0", null}, {"100", "99+"}, {"null", null}, {"1", "1"}, {null, null}, {"5", "5"}};
        for (String[] c : cases) {
            // Gson builds a UserInfoVo in which only msgCount is set from the JSON.
            app.setUserInfoVo(c[0] == null ? null : new Gson().fromJson("{\"msgCount\":" + c[0] + "}", UserInfoVo.class));
            // This is the action the main screen listens on. Idling the main looper delivers the
            // broadcast before the badge is checked.
            app.sendBroadcast(new Intent("com.tf.financialguardclient.updatauser"));
            shadowOf(Looper.getMainLooper()).idle();
            // The msgCount value is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1] == null ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (c[1] != null) {
                assertEquals(c[1], badge.getText().toString());
            }
        }
        // Opening the messages clears the badge no matter which case ran last.
        main.systemMessageEvent(null);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The background user refresh, on its broadcast. */
    @Test
    public void refreshBroadcastReloadsTheUserAndTheBadge() throws Exception {
        UserInfoVo user = Backend.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.messgeNum_textView);
        assertEquals("4", badge.getText().toString());
        // the service the main screen starts
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpDataUserInfoSevice.class.getName(), started.getComponent().getClassName());
        // Only `create()` runs, which is enough for the service to register its work; `destroy()`
        // in `finally` stops it even when a wait fails.
        ServiceController<UpDataUserInfoSevice> service = Robolectric.buildService(UpDataUserInfoSevice.class, started).create();
        try {
            // one unread message goes away on the server
            final List<Result> deleted = new ArrayList<>();
            // Deleting message 12 through the client API lowers the server's unread count from 4
            // to 3. The callback collects the reply so the test can wait for it.
            TPHttpRequest.getInstence().delMsgTab(user.getUserId(), user.getUserToken(), 12,
                    new HttpCallBack<Result>((result, response) -> deleted.add(result)));
            Backend.waitFor(() -> !deleted.isEmpty());
            // The service's own action triggers a reload of the user, as the service would send
            // it.
            app.sendBroadcast(new Intent(UpDataUserInfoSevice.ACTIONNAME));
            Backend.waitFor(() -> "3".equals(badge.getText().toString()));
            // The app's user object is replaced by a newly loaded one, not updated in place.
            assertNotSame(user, app.getUserInfoVo());
        } finally {
            // ends its polling thread
            service.destroy();
        }
    }

    /** The markers are the map's image children. */
    private static List<View> markers(MapView map) {
        // Only ImageView children are collected; other children of the MapView, such as the popup,
        // are skipped.
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                markers.add(map.getChildAt(i));
            }
        }
        return markers;
    }
}
