/*
 * Tests the app's push broadcast receiver by sending it the Getui SDK's broadcasts through the
 * application context, then running the main looper until idle. One test follows the client-id
 * upload, seen in the "OP" log tag, and then a flag-110 payload. That payload must post
 * notification 1, ask UpDataUserInfoSevice to refresh, and carry a content intent that opens the
 * company-verify result. The other test checks which 110 payloads are dropped and how a flag-120
 * payload's daily-reminder dialog text is built. The push and refreshAsked helpers read what the
 * receiver leaves on the Robolectric shadows of the app and the notification manager.
 */
package com.tf.financialguardclient.broadreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.activity.MainActivity;
import com.tf.financialguardclient.activity.VerifyResultActivity;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private AppContext app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void clientIdIsUploadedAndNewResultNotifiesAndOpensIt() throws Exception {
        Backend.login();
        // the main screen starts the push SDK, which hands its client id (10002) to the receiver
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls the "OP" log tag until the upload's line appears, since setup alone does not
        // ensure it is there yet.
        Backend.waitFor(() -> ShadowLog.getLogsForTag("OP").stream().anyMatch(l -> l.msg.equals("更新Client 1")));

        push("{\"msgFlag\":110,\"msgContent\":{\"rpId\":\"1\"}}");
        // Id 1 is the id under which the receiver posts the result notification.
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("有新的处理结果", shadowOf(n).getContentText());
        assertTrue(refreshAsked());
        // The saved intent behind the notification's PendingIntent is the one a tap would start,
        // so building VerifyResultActivity from it reproduces the tap.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        VerifyResultActivity result = Robolectric.buildActivity(VerifyResultActivity.class, open).setup().get();
        TextView title = (TextView) result.findViewById(R.id.titleTextView);
        Backend.waitFor(() -> app.getString(R.string.text_company_verify).equals(title.getText().toString()));
    }

    /** 110 notifies only for a positive numeric rpId; 120 shows the day's reminder on the current screen. */
    @Test
    public void payloadFlags() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each of these, and the payload without an rpId below, must be dropped: none may post a
        // notification or broadcast the refresh action.
        for (String rpId : new String[]{"0", "-3", "abc", ""}) {
            push("{\"msgFlag\":110,\"msgContent\":{\"rpId\":\"" + rpId + "\"}}");
        }
        push("{\"msgFlag\":110,\"msgContent\":{}}");
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(refreshAsked());

        push("{\"msgFlag\":120,\"msgContent\":{\"companyName\":\"丰泽,鑫利\",\"reportCount\":3,\"worningCount\":2}}");
        // The latest dialog is the reminder the receiver shows on the current screen, here the
        // MainActivity built above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("金融小卫士每日提醒", ((TextView) dialog.findViewById(R.id.tip_titextView)).getText().toString());
        // Built from reportCount 3 and companyName; worningCount 2 does not appear in the text.
        assertEquals("主人您好，您提交审核的3个公司中丰泽,鑫利进入非法集资名单，祝您天天安全发财",
                ((TextView) dialog.findViewById(R.id.message_View)).getText().toString());
        assertEquals(0, shadowOf(notifications).size());

        // no company listed, or no content: nobody is told a company entered the list
        push("{\"msgFlag\":120,\"msgContent\":{\"companyName\":\"\",\"reportCount\":3,\"worningCount\":0}}");
        assertEquals("主人您好，您提交审核的3个公司今天没有进入非法集资名单，祝您天天安全发财",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_View)).getText().toString());
        // These two payloads are only sent, not checked: the test passes as long as handling a
        // missing msgContent, or content without companyName, throws nothing.
        push("{\"msgFlag\":120}");
        push("{\"msgFlag\":120,\"msgContent\":{\"reportCount\":3}}");
    }

    /** The push SDK's payload broadcast (action 10001), as the manifest routes it. */
    private void push(String json) {
        // The action string matches the receiver's filter. Extra "action" 10001 marks a payload,
        // and "payload" carries the JSON as bytes in the platform default charset.
        Intent intent = new Intent("com.igexin.sdk.action.financialguardclient");
        intent.putExtra("action", 10001);
        intent.putExtra("payload", json.getBytes());
        app.sendBroadcast(intent);
        // Runs the queued receiver call, and anything it posts to the main thread, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean refreshAsked() {
        // Searches every broadcast the app has sent during the test for the refresh service's
        // action name; one match is enough.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UpDataUserInfoSevice.ACTIONNAME.equals(i.getAction()));
    }
}
