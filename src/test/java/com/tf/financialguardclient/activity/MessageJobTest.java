/*
 * Covers the message list reached from the main screen: paging with pull-up, deleting a row,
 * opening a message, marking messages read, and rolling back after a failed page. `setUp` logs in,
 * taps the main screen's message entry, builds MessageActivity from the started Intent and waits
 * for the first page of ten, so every test starts from that state. The helpers read rows through
 * the adapter wrapped by the list's HeaderViewListAdapter, which leaves header views out of
 * counts. `token` overwrites the session token by reflection to force a server rejection.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.MsgTabVo;
import com.tf.financialguardclient.bean.UserInfoVo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    /**
     * The screens and the list are kept in fields because `setUp` builds them and every test and
     * helper uses them.
     */
    private UserInfoVo user;
    private MainActivity main;
    private MessageActivity messages;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        user = Backend.login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.systemMessageEvent(null);
        messages = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // `getRefreshableView` returns the inner ListView, whose children include header views,
        // hence the header offsets used below.
        list = ReportHistoryJobTest.list(messages).getRefreshableView();
        Backend.waitFor(() -> count() == 10);
    }

    @Test
    public void pagesDeleteAndDetail() throws Exception {
        // newest first: the seed's 12 messages of the user, page 1 holds ten
        assertEquals("您的举报已处理", title(0));
        // The first data row comes after the headers; its delete view removes the newest message.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.deleteView).performClick();
        // The forced layout pass runs before the reload is awaited, as a device would run one.
        ReportHistoryJobTest.relayout(messages);
        // fewer than a page left: page 1 of the 11 remaining is reloaded
        Backend.waitFor(() -> count() == 10 && title(9).equals("风险提醒：养老投资"));

        // Header count plus 1 is the second message row.
        list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.detail).performClick();
        Intent detail = shadowOf(messages).getNextStartedActivity();
        MessageDetailActivity page = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        // The detail screen shows the message title in its author view.
        assertEquals("风险提醒：冒充银行", ((TextView) page.findViewById(R.id.authorTextView)).getText().toString());
        assertEquals("有人冒充银行员工销售理财，请认准柜台。", ((TextView) page.findViewById(R.id.contentTextView)).getText().toString());

        // opening the list read its messages: the user's next login or refresh (as the service sends it) shows no badge
        Backend.login();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tf.financialguardclient.updatauser"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.messgeNum_textView).getVisibility());
    }

    @Test
    public void loadMoreStopsAtTotalAndRollsBackOnFailure() throws Exception {
        // The real token is saved so it can be put back after the forced failure.
        String token = user.getUserToken();
        // A token the server does not know makes the next page request fail with the login-timeout
        // toast.
        token("expired");
        ReportHistoryJobTest.pullUp(messages);
        Backend.waitFor(() -> "登录超时!".equals(ShadowToast.getTextOfLatestToast()));
        token(token);
        // the failed page 2 is asked again, not page 3
        ReportHistoryJobTest.pullUp(messages);
        // 12 rows are page 1's ten plus page 2's two.
        Backend.waitFor(() -> count() == 12);
        // all 12 shown: a pull-up asks nothing more
        ReportHistoryJobTest.pullUp(messages);
        // No loading dialog is showing and the page counter stays at 2, so no request for a third
        // page was made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, messages.tempCurPage);
    }

    private Adapter rows() {
        // Unwrapping leaves header views out of `count` and `title`.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private int count() {
        return rows().getCount();
    }

    private String title(int row) {
        return ((MsgTabVo) rows().getItem(row)).getMsgTitle();
    }

    /** The session the screen holds (no setter in the app). */
    private void token(String token) throws Exception {
        // The private field is written directly. Whatever holds this same UserInfoVo instance sees
        // the new token.
        Field f = UserInfoVo.class.getDeclaredField("userToken");
        f.setAccessible(true);
        f.set(user, token);
    }
}
