/*
 * Tests the two report-history screens: ReportHistoryActivity for a logged-in user and
 * AmReportHisActivity for reports tied to the device. They cover paging by pull-up, deleting,
 * opening a result, rolling back after a failed page, and an offline pull-down. The static helpers
 * `list`, `rows`, `pull` and `relayout` are shared with other tests; `pull` calls the
 * pull-to-refresh library's stored listener by reflection instead of simulating a gesture.
 * `report` adds reports through the client API and waits for each reply before sending the next.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.stub.server.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportHistoryJobTest {

    /**
     * The server is kept in a field so that `failedPageRollsThePageBack` can stop it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @Test
    public void myHistoryPagesDeletesAndOpensResult() throws Exception {
        UserInfoVo user = Backend.login();
        // The 4 seeded reports plus 8 new ones make 12: page 1 holds 10, and the pull-up adds 2.
        report(user, 8);
        ReportHistoryActivity history = Robolectric.buildActivity(ReportHistoryActivity.class).setup().get();
        Backend.waitFor(() -> rows(history).getCount() == 10);
        pullUp(history);
        Backend.waitFor(() -> rows(history).getCount() == 12);

        View row = rows(history).getView(0, null, null);
        String rpId = ((ReportRecordVo) rows(history).getItem(0)).getRpId();
        row.findViewById(R.id.deleteView).performClick();
        // The row leaves the list at once, before the server confirms the delete.
        assertEquals(11, rows(history).getCount());
        // The server's own history then drops to 11, without the deleted id.
        Backend.waitFor(() -> ReportTextJobTest.history(user).size() == 11);
        assertFalse(ReportTextJobTest.history(user).stream().anyMatch(r -> r.getRpId().equals(rpId)));

        rows(history).getView(0, null, null).findViewById(R.id.flower_textView).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(VerifyResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((ReportRecordVo) rows(history).getItem(0)).getRpId(),
                ((ReportRecordVo) open.getSerializableExtra("result")).getRpId());
    }

    /** Below a page each delete reloads page 1, which never lists the deleted report again. */
    @Test
    public void deleteBelowAPageReloadsWithoutTheDeletedReport() throws Exception {
        // The 4 seeded reports plus 6 make exactly one page of 10, so each delete leaves fewer
        // than a page. The loop deletes 5 times, from 10 rows down to 5.
        report(Backend.login(), 6);
        ReportHistoryActivity history = Robolectric.buildActivity(ReportHistoryActivity.class).setup().get();
        Backend.waitFor(() -> rows(history).getCount() == 10);
        for (int left = 9; left >= 5; left--) {
            String gone = ((ReportRecordVo) rows(history).getItem(0)).getRpId();
            rows(history).getView(0, null, null).findViewById(R.id.deleteView).performClick();
            relayout(history);
            // The loop counter is copied to a final local for the lambda.
            final int count = left;
            Backend.waitFor(() -> rows(history).getCount() == count);
            for (int i = 0; i < count; i++) {
                assertFalse(gone.equals(((ReportRecordVo) rows(history).getItem(i)).getRpId()));
            }
        }
    }

    /** A failed load-more (stale login, then no server) rolls the page back to the last loaded one. */
    @Test
    public void failedPageRollsThePageBack() throws Exception {
        report(Backend.login(), 8);
        ReportHistoryActivity history = Robolectric.buildActivity(ReportHistoryActivity.class).setup().get();
        Backend.waitFor(() -> rows(history).getCount() == 10);
        // `curPage` is private, so it is read by reflection to check the rollback.
        Field curPage = ReportHistoryActivity.class.getDeclaredField("curPage");
        curPage.setAccessible(true);

        // Logging in again makes the token the screen holds stale, so the page-2 request is
        // rejected and the screen starts LoginActivity.
        Backend.login();
        pullUp(history);
        Backend.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        // After the rejection, the page stays at 1.
        assertEquals(1, curPage.getInt(history));

        // With the server stopped, the next request fails without any reply.
        server.stop();
        pullUp(history);
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, curPage.getInt(history));
        assertEquals(10, rows(history).getCount());
        // The list's empty view is still the `empty` layout after the failure.
        assertEquals(R.id.empty, list(history).getRefreshableView().getEmptyView().getId());
    }

    @Test
    public void deviceHistoryForLoggedOutUserOpensResult() throws Exception {
        // No login happens here, so the history shown is the device's, reached from the user
        // entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.userinfoEvent(null);
        AmReportHisActivity history = Robolectric.buildActivity(AmReportHisActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The device has 2 seeded reports.
        Backend.waitFor(() -> rows(history).getCount() == 2);
        View row = rows(history).getView(0, null, null);
        assertEquals("信息：匿名举报：高息揽储", ((TextView) row.findViewById(R.id.infoTextView)).getText().toString());

        ListView listView = list(history).getRefreshableView();
        // The position is given in the ListView's own numbering, which counts header views. The
        // asserted id shows which record was opened.
        listView.performItemClick(row, 2, 1);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(VerifyResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10", ((ReportRecordVo) open.getSerializableExtra("result")).getRpId());
    }

    /** A pull-down while offline keeps the pages loaded, so the next pull-up asks the page after them. */
    @Test
    public void deviceHistoryOfflineReloadKeepsItsPage() throws Exception {
        // Nine device reports plus the 2 seeded ones make 11: a page of 10, then 1 more.
        for (int i = 0; i < 9; i++) {
            List<Result> done = new ArrayList<>();
            TPHttpRequest.getInstence().saveReportRecordNoRegist(Backend.DEVICE_ID, "", "", "", "", "举报" + i, "", "",
                    1, "", "", "d" + i, new HttpCallBack<>((r, response) -> done.add(r)));
            Backend.waitFor(() -> !done.isEmpty());
        }
        AmReportHisActivity history = Robolectric.buildActivity(AmReportHisActivity.class).setup().get();
        Backend.waitFor(() -> rows(history).getCount() == 10);
        pullUp(history);
        Backend.waitFor(() -> rows(history).getCount() == 11);

        ConnectivityManager connectivity = (ConnectivityManager) history.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is saved so it can be restored after the offline pull.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network, the screen treats the device as offline.
        network.setActiveNetworkInfo(null);
        pull(history, false);
        network.setActiveNetworkInfo(online);
        pullUp(history);
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Still 11 rows: the pull-up asked for the page after the two loaded ones, and the rows
        // were not loaded twice.
        assertEquals(11, rows(history).getCount());
    }

    /** A layout pass that gives the list a new height, as the device may at any frame. */
    static void relayout(Activity activity) {
        ListView view = list(activity).getRefreshableView();
        // The bottom edge moves up by one pixel, so the list gets a new height in a real layout
        // pass.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 1);
    }

    static PullToRefreshListView list(Activity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.listView);
    }

    static BaseAdapter rows(Activity activity) {
        // The HeaderViewListAdapter is unwrapped so counts and items leave header views out.
        return (BaseAdapter) ((HeaderViewListAdapter) list(activity).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** What the list does when the user pulls up from its end. */
    static void pullUp(Activity activity) throws Exception {
        pull(activity, true);
    }

    /** What the list does when the user pulls up from its end, or down from its top. */
    @SuppressWarnings("unchecked")
    static void pull(Activity activity, boolean up) throws Exception {
        // The listener sits in a private library field, so it is read by reflection. If the
        // library renamed it, this would throw NoSuchFieldException.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> pulled = (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list(activity));
        if (up) {
            pulled.onPullUpToRefresh(list(activity));
        } else {
            pulled.onPullDownToRefresh(list(activity));
        }
    }

    private static void report(UserInfoVo user, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            List<Result> done = new ArrayList<>();
            // Each report gets distinct text ("举报" plus the index) and a distinct last argument,
            // so the records can be told apart.
            TPHttpRequest.getInstence().saveReportRecord(user.getUserId(), user.getUserToken(), "", "", "", "举报" + i,
                    "", "", 1, "", "", "h" + i, new HttpCallBack<>((r, response) -> done.add(r)));
            // Waiting for each reply keeps the reports in order and completes all of them before
            // the screen loads.
            Backend.waitFor(() -> !done.isEmpty());
        }
    }
}
