/*
 * A single Robolectric test of UserInfoActivity with a logged-in user. It reads the seven figures
 * the screen shows, fires each of its seven link handlers and checks the screen each one starts.
 * It then logs out and checks that the app's user, the saved login sequence and the phone field
 * are cleared.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoJobTest {

    @Test
    public void userCentreShowsFiguresOpensLinksAndLogsOut() throws Exception {
        Backend.start();
        Backend.login();
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The views are read in this order and joined with a pipe, so one assertion covers all of
        // them. Reordering the ids means reordering the expected string.
        int[] ids = {R.id.phoneTextView, R.id.ranking, R.id.report, R.id.score, R.id.favoritesNumTextView,
                R.id.reportHistoryNumTextView, R.id.balanceTextView};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(((TextView) info.findViewById(id)).getText()).append('|');
        }
        assertEquals(Backend.PHONE + "|排名:2位|上传:4条|获得120朵icon|共2条|共4个|余额为45.0元|", shown.toString());

        // Handlers are called with a null view. taps and screens are paired by index, so both
        // arrays must keep the same length and order.
        Runnable[] taps = {() -> info.rankListEvent(null), () -> info.favoriteEvent(null),
                () -> info.reportHistortEvent(null), () -> info.myWalletEvent(null),
                () -> info.changePasswordEvent(null), () -> info.userOpinionEvent(null), () -> info.versionEvent(null)};
        Class<?>[] screens = {RankingListActivity.class, FavoritesActivity.class, ReportHistoryActivity.class,
                MyWalletActivity.class, ChangePasswordActivity.class, UserOpinionActivity.class, VersionInfoActivity.class};
        for (int i = 0; i < taps.length; i++) {
            taps[i].run();
            // getNextStartedActivity removes each intent, so every tap is checked only against the
            // screen it started.
            assertEquals(screens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }

        info.exitsLoginEvent(null);
        // Idling the main looper runs any work the logout queued before the checks read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getUserInfoVo());
        assertNull(app.getLocalShareData(app, "WisehomeSp", "loginSequence"));
        // The phone field is emptied rather than keeping the old number.
        assertEquals("", ((TextView) info.findViewById(R.id.phoneTextView)).getText().toString());
        assertTrue(info.isFinishing());
    }
}
