/*
 * Drives the change-password screen against the back end that Backend starts. A logged-in user
 * opens the screen from the user centre, changes the password and then logs in with the new one. A
 * second test walks through the input checks that reject a form before any request goes out. setUp
 * restarts the back end with fresh seed data before each test, so a changed password does not
 * carry into the other test.
 */
package com.tf.financialguardclient.activity;

import static com.tf.financialguardclient.activity.RegisterJobTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    /**
     * The order matches the values given to fill: old password, new password, then the repeated
     * new password.
     */
    private static final int[] FIELDS = {R.id.old_editText, R.id.new_editText, R.id.new_algin_editText};
    private ChangePasswordActivity change;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.login();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The screen is reached the way the user centre opens it, and the started intent is read
        // straight after the call without waiting.
        info.changePasswordEvent(null);
        change = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) change.findViewById(id)).getText().toString();
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        assertEquals(Backend.PHONE, text(R.id.phone_textView));
        fill(change, FIELDS, Backend.PASSWORD, "abcdef9", "abcdef9");
        change.changeEvent(null);
        // The success toast is awaited because the answer is handled on the main looper, which
        // waitFor runs.
        Backend.waitFor(() -> "恭喜您,密码修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Joining the three texts checks in one assertion that every field was cleared after
        // success.
        assertEquals("", text(R.id.old_editText) + text(R.id.new_editText) + text(R.id.new_algin_editText));
        // A login with the new password that finishes the login screen shows that the server took
        // the change.
        LoginActivity login = LoginJobTest.login(Backend.PHONE, "abcdef9");
        Backend.waitFor(login::isFinishing);
    }

    @Test
    public void inputChecksStopTheRequest() {
        // Each row holds the expected toast, then the old, new and repeated password; the last row
        // sets the new password equal to the old one.
        String[][] cases = {{"请输入旧密码!", "", "abcdef9", "abcdef9"},
                {"旧密码格式错误!", "12345", "abcdef9", "abcdef9"},
                {"请输入新密码!", Backend.PASSWORD, "", ""},
                {"新密码格式错误!", Backend.PASSWORD, "abc", "abc"},
                {"请再次输入密码!", Backend.PASSWORD, "abcdef9", ""},
                {"两次密码输入不相同!", Backend.PASSWORD, "abcdef9", "abcdef8"},
                {"新密码不能与原密码相同!", Backend.PASSWORD, Backend.PASSWORD, Backend.PASSWORD}};
        for (String[] c : cases) {
            fill(change, FIELDS, c[1], c[2], c[3]);
            change.changeEvent(null);
            // Each case's toast replaces the latest one, so every assertion sees only its own
            // message.
            assertEquals(c[0], ShadowToast.getTextOfLatestToast());
        }
        // The test takes a dialog as the sign of a sent request, so none at the end means all
        // seven cases stopped first.
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
    }
}
