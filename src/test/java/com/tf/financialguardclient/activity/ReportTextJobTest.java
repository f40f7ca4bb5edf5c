/*
 * Robolectric tests for text reports sent through ReportTextActivity. They check the user's report
 * count, a broadcast with UpDataUserInfoSevice.ACTIONNAME, and whether the server files each
 * report under the logged-in user or under the device id. After each commit the tests wait for a
 * thank-you dialog. They then read the server's history either through the app's own TPHttpRequest
 * calls or, in stored, by a raw HTTP POST that returns every field of a record. The static helpers
 * waitForThanks, find, history and deviceHistory are also used by ReportJobTest and
 * VerifyResultJobTest.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.PagingResultData;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTextJobTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts the Backend before building any screen.
        Backend.start();
    }

    @Test
    public void textReportFromMainScreenThanksAndCountsForTheUser() throws Exception {
        UserInfoVo user = Backend.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called with a null view; it opens a dialog whose OK button leads to a second dialog
        // holding the from_text choice.
        main.reportPersonEcvent(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_text).performClick();
        // The intent that from_text started is taken from the main activity's shadow and used to
        // build the report screen.
        ReportTextActivity report = Robolectric.buildActivity(ReportTextActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        send(report, "小区门口有人推销高息理财");

        // The count is read from the same UserInfoVo object that login returned, so the app must
        // update that object in place. 5 is one more than the 4 the anonymous test still sees
        // after its report.
        assertEquals(5, (int) user.getReportTimes());
        // At least one broadcast sent on the application must carry the
        // UpDataUserInfoSevice.ACTIONNAME action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> UpDataUserInfoSevice.ACTIONNAME.equals(i.getAction())));
        assertEquals("1", find(history(user), "小区门口有人推销高息理财").getReportType());
        // the fix and its address reach the stand-in
        JsonObject stored = stored(user, "小区门口有人推销高息理财");
        // Longitude is compared as text, so the stored value must match String.valueOf of
        // Backend.LONGITUDE exactly.
        assertEquals(String.valueOf(Backend.LONGITUDE), stored.get("longitude").getAsString());
        // The stored record names its latitude key laitude, and the lookup must use that key as it
        // stands.
        assertEquals(String.valueOf(Backend.LATITUDE), stored.get("laitude").getAsString());
        assertEquals(Backend.ADDRESS, stored.get("addr").getAsString());
        // Confirming the thank-you dialog must finish the report screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.o_sure_exit_system_button).performClick();
        assertTrue(report.isFinishing());
    }

    /** Anonymous or logged out: the device id sends it; a stale token opens the login. */
    @Test
    public void reportGoesOutUnderDeviceIdWhenAnonymousOrLoggedOut() throws Exception {
        UserInfoVo user = Backend.login();
        // One intent with verifyType 3 is reused for all three screens below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportTextActivity.class).putExtra("verifyType", 3);
        ReportTextActivity report = Robolectric.buildActivity(ReportTextActivity.class, intent).setup().get();
        ((CheckBox) report.findViewById(R.id.anonymity_report_checkBox)).setChecked(true);
        // With the anonymity box checked, the report goes to the device history. The user's
        // history and count both stay at 4.
        send(report, "匿名：朋友圈高息揽储");
        assertEquals(4, history(user).size());
        assertEquals(4, (int) user.getReportTimes());
        assertEquals("3", find(deviceHistory(), "匿名：朋友圈高息揽储").getReportType());

        ((AppContext) RuntimeEnvironment.getApplication()).setUserInfoVo(null);
        // With the app's user cleared, a new screen hides the anonymity box. It is INVISIBLE, not
        // GONE, so it still takes its space.
        report = Robolectric.buildActivity(ReportTextActivity.class, intent).setup().get();
        assertEquals(View.INVISIBLE, report.findViewById(R.id.anonymity_report_checkBox).getVisibility());
        send(report, "未登录：街头传单");
        assertEquals("3", find(deviceHistory(), "未登录：街头传单").getReportType());

        // Logging in again issues a new session, while the app is handed back the earlier user
        // object. The commit below therefore carries that object's older token.
        Backend.login();
        ((AppContext) RuntimeEnvironment.getApplication()).setUserInfoVo(user);
        ReportTextActivity stale = Robolectric.buildActivity(ReportTextActivity.class, intent).setup().get();
        ((EditText) stale.findViewById(R.id.report)).setText("旧登录");
        // No waitForThanks here: this commit is expected to be refused, so the test waits for a
        // started screen instead.
        stale.findViewById(R.id.btn_commit).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        Backend.waitFor(() -> shadowOf(stale).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录超时!", ShadowToast.getTextOfLatestToast());
        // The device history must still hold 4 records after the refused commit.
        assertEquals(4, deviceHistory().size());
    }

    /**
     * Fills the report field, commits and waits for the thank-you dialog.
     */
    private static void send(ReportTextActivity report, String text) throws Exception {
        ((EditText) report.findViewById(R.id.report)).setText(text);
        report.findViewById(R.id.btn_commit).performClick();
        waitForThanks();
    }

    /**
     * The condition re-reads the latest dialog on each check. A dialog without the title view
     * makes findViewById return null, and the null check turns that into false instead of an
     * exception.
     */
    static void waitForThanks() throws Exception {
        Backend.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView title = d.findViewById(R.id.tip_titextView);
            return d.isShowing() && title != null && title.getText().toString().contains("感谢");
        });
    }

    /** The user's report as the stand-in holds it, with every field it was sent. */
    private static JsonObject stored(UserInfoVo user, String comment) throws Exception {
        // The base URL comes from the tf.api.url system property. The query asks for page 1 with
        // up to 100 entries.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("tf.api.url") + "/services/userManager/getReportRecordHis?userId="
                + user.getUserId() + "&token=" + user.getUserToken() + "&curPage=1&pageUtil=100").openConnection();
        // The request method is POST, while every parameter stays in the query string.
        http.setRequestMethod("POST");
        try (Reader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            // Walks data.dataList and returns the first record whose comment matches exactly.
            for (JsonElement report : new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("dataList")) {
                if (comment.equals(report.getAsJsonObject().get("comment").getAsString())) {
                    return report.getAsJsonObject();
                }
            }
        }
        // Reached only when no record in the page carried the comment.
        throw new AssertionError("not stored: " + comment);
    }

    /**
     * Optional.get throws NoSuchElementException when no comment matches, which fails the calling
     * test.
     */
    static ReportRecordVo find(List<ReportRecordVo> reports, String comment) {
        return reports.stream().filter(r -> comment.equals(r.getComment())).findFirst().get();
    }

    static List<ReportRecordVo> history(UserInfoVo user) throws Exception {
        // The list collects the callback's result, and waitFor holds until it is non-empty.
        List<CommonResult<PagingResultData<ReportRecordVo>>> answer = new ArrayList<>();
        TPHttpRequest.getInstence().getReportRecordHis(user.getUserId(), user.getUserToken(), 1, 100,
                new HttpCallBack<>((r, response) -> answer.add(r)));
        Backend.waitFor(() -> !answer.isEmpty());
        // Only the first answer is read, and only its page of up to 100 records.
        return answer.get(0).getData().getDataList();
    }

    static List<ReportRecordVo> deviceHistory() throws Exception {
        List<CommonResult<PagingResultData<ReportRecordVo>>> answer = new ArrayList<>();
        // Same page 1, size 100 query as history, but keyed by Backend.DEVICE_ID instead of a user
        // id and token.
        TPHttpRequest.getInstence().getAnReportRecordHis(Backend.DEVICE_ID, 1, 100,
                new HttpCallBack<>((r, response) -> answer.add(r)));
        Backend.waitFor(() -> !answer.isEmpty());
        return answer.get(0).getData().getDataList();
    }
}
