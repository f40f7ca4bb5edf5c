/*
 * Robolectric tests for app start. LoadingActivity chooses between the guide and the main screen,
 * logs in again from the user name and login sequence saved in the WisehomeSp preferences, and
 * shows a department for a saved province. The tests seed those preferences through AppContext and
 * start the loading screen. They then wait with Backend.waitFor until the login and the province
 * lookup have written their results back. The guide test turns ViewPager pages by hand and checks
 * the start button is hidden on the first page and shown on the last.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.common.ConstUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * The running application, cast so the tests can read and write its saved preferences and its
     * current user.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartOpensGuide() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // With no saved preferences, the loading screen's next screen is the guide.
        assertEquals(GuideActivity.class.getName(), FavoritesJobTest.next(loading).getComponent().getClassName());
    }

    /** A later start logs in again with the saved sequence, keeps the province, opens the main screen. */
    @Test
    public void secondStartLogsInAgainAndOpensMain() throws Exception {
        // Logs in once to get a valid sequence, then clears the in-memory user so only the saved
        // preferences can restore the login.
        String sequence = Backend.login().getLoginSequence();
        app.setUserInfoVo(null);
        app.setLocalShareData(app, "WisehomeSp", "userName", Backend.PHONE);
        app.setLocalShareData(app, "WisehomeSp", "loginSequence", sequence);
        // Marks the first login as done, so this start is not treated like the first one in the
        // test above.
        app.setLocalShareData(app, ConstUtils.USERINFO_SP, ConstUtils.KEY_IS_FIRST_LOGIN, false);

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(loading);
        // Waits until a screen has been started and userinfo has been saved, because the checks
        // below need both.
        Backend.waitFor(() -> shadow.peekNextStartedActivity() != null && pref("userinfo") != null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(Backend.PHONE, app.getUserInfoVo().getUserName());
        // The re-login replaces the saved sequence with a new one, the same one the restored user
        // object holds.
        assertNotEquals(sequence, pref("loginSequence"));
        assertEquals(app.getUserInfoVo().getLoginSequence(), pref("loginSequence"));
        // The userinfo key holds the province name.
        assertEquals("广东", pref("userinfo"));
        // no province saved yet: the default department
        assertEquals(app.getString(R.string.version_company_recht), text(loading, R.id.tvMobLoaction));
        assertEquals(View.VISIBLE, loading.findViewById(R.id.imageOfDepartment).getVisibility());

        // the next start names the department of the saved province (online config)
        String again = pref("loginSequence");
        // again keeps the sequence saved by the first start, so the final wait can tell when this
        // second start has logged in too.
        LoadingActivity next = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Running the main looper's queued work lets the screen apply the saved province before
        // its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广东省金融工作办公室", text(next, R.id.tvMobLoaction));
        assertNotEquals(View.VISIBLE, next.findViewById(R.id.imageOfDepartment).getVisibility());
        // Confirms this start also logs in again, replacing the sequence saved by the first start.
        Backend.waitFor(() -> !again.equals(pref("loginSequence")));
    }

    /** A sequence the server no longer knows is dropped; nobody is logged in. */
    @Test
    public void staleSequenceIsDropped() throws Exception {
        app.setLocalShareData(app, "WisehomeSp", "userName", Backend.PHONE);
        // A sequence the backend never issued.
        app.setLocalShareData(app, "WisehomeSp", "loginSequence", "stale");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Dropping the login removes the loginSequence key, so it reads null, while the province
        // is still fetched and saved under userinfo.
        Backend.waitFor(() -> pref("loginSequence") == null && pref("userinfo") != null);
        assertNull(app.getUserInfoVo());
    }

    @Test
    public void guideStartButtonOnLastPageOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(app, GuideActivity.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        View start = guide.findViewById(R.id.start_button);
        // Three pages have indices 0 to 2, so page 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        // no frames are drawn here, so the page turns without the smooth scroll
        pager.setCurrentItem(2, false);
        // Showing the button depends only on reaching the last page.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Leaving through the start button must finish the guide.
        assertTrue(guide.isFinishing());
    }

    /**
     * Reads a string from the WisehomeSp preferences; the tests expect null when the key is
     * absent.
     */
    private String pref(String key) {
        return app.getLocalShareData(app, "WisehomeSp", key);
    }

    private static String text(LoadingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
