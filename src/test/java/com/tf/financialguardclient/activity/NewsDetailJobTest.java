/*
 * Follows a report's unread news from the report history screen, through the news dialog, into
 * NewsDetailActivity. That screen loads a URL on the local backend into its WebView. The test
 * fetches the page over HTTP to check its content, then confirms through
 * `ReportTextJobTest.history` and a freshly built history screen that the server now counts the
 * news as read. `row` finds a history row by report id, so the checks do not depend on row order.
 */
package com.tf.financialguardclient.activity;

import static com.tf.financialguardclient.activity.ReportHistoryJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.UserInfoVo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailJobTest {

    /** Report history's 未读消息 of report 1 lists its news; the tapped one opens and is read. */
    @Test
    public void unreadNewsOfAReportOpenAndAreRead() throws Exception {
        Backend.start();
        UserInfoVo user = Backend.login();
        ReportHistoryActivity history = Robolectric.buildActivity(ReportHistoryActivity.class).setup().get();
        // The seeded user has 4 reports.
        Backend.waitFor(() -> rows(history).getCount() == 4);
        View row = row(history, "1");
        assertEquals("未读消息：1", ((TextView) row.findViewById(R.id.unreadMessagesTextView)).getText().toString());
        row.findViewById(R.id.unreadMessagesTextView).performClick();
        // The dialog appears only after the asynchronous news request returns.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView news = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        // The dialog lists 2 news items although the badge counted 1 unread.
        assertEquals(2, news.getCount());
        assertEquals("丰泽稳盈相关新闻：监管部门提示风险", news.getItemAtPosition(0));
        shadowOf(news).performItemClick(0);

        Intent intent = shadowOf(history).getNextStartedActivity();
        // The detail Intent carries the report id as `catchId`.
        assertEquals("1", intent.getStringExtra("catchId"));
        NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The page comes from the local backend's address, whose port varies.
        assertTrue(url.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(url).openStream()) {
            // With the `\A` delimiter, the Scanner returns the whole response as one token.
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("监管部门提示风险"));
        }
        // the server holds the news as read: the next load shows no unread news for report 1
        Backend.waitFor(() -> "0".equals(ReportTextJobTest.find(ReportTextJobTest.history(user), "有人在小区门口推销丰泽稳盈，承诺年化15%").getNewsCount()));
        // A new activity instance is built so the counts come from a fresh server load.
        ReportHistoryActivity again = Robolectric.buildActivity(ReportHistoryActivity.class).setup().get();
        Backend.waitFor(() -> rows(again).getCount() == 4);
        assertEquals("未读消息：0", ((TextView) row(again, "1").findViewById(R.id.unreadMessagesTextView)).getText().toString());
    }

    private static View row(ReportHistoryActivity history, String rpId) {
        for (int i = 0; i < rows(history).getCount(); i++) {
            if (((ReportRecordVo) rows(history).getItem(i)).getRpId().equals(rpId)) {
                // A null convertView makes the adapter build a new row for the item.
                return rows(history).getView(i, null, null);
            }
        }
        // The AssertionError fails the test when no row holds the given id.
        throw new AssertionError("no report " + rpId);
    }
}
