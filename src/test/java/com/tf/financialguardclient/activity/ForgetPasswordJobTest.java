/*
 * Tests the forgotten-password screen reached from the login screen. One test resets the password
 * with a texted code and then logs in with the new one. The other checks the send-code button and
 * the form's checks, which stop bad input before any request. Each test starts from a freshly
 * seeded back end, so the reset password does not outlive its test.
 */
package com.tf.financialguardclient.activity;

import static com.tf.financialguardclient.activity.RegisterJobTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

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
public class ForgetPasswordJobTest {

    /**
     * The order matches the values given to fill: account, code, new password, then the repeated
     * new password.
     */
    private static final int[] FIELDS = {R.id.forget_account_edittext, R.id.forget_code_edittext,
            R.id.forget_new_password_edittext, R.id.forget_algin_new_password_edittext};
    private ForgetPasswordActivity forget;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.forgetPasswordEvent(null);
        forget = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void resetWithSmsCodeThenLogIn() throws Exception {
        // The phone number must be in place before the code is requested.
        fill(forget, FIELDS, Backend.PHONE);
        View send = forget.findViewById(R.id.send_code_btn);
        // RegisterJobTest.smsCode uses the send button for this number and gives back the code
        // typed into the form below.
        String code = RegisterJobTest.smsCode(send, Backend.PHONE);
        // After sending, the button stays unclickable, so a second code cannot be requested at
        // once.
        assertFalse(send.isClickable());
        fill(forget, FIELDS, Backend.PHONE, code, "new2024", "new2024");
        forget.findViewById(R.id.enter_btn).performClick();
        // The toast and the screen finishing are awaited together, since both follow the same
        // answer.
        Backend.waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()) && forget.isFinishing());
        LoginActivity login = LoginJobTest.login(Backend.PHONE, "new2024");
        Backend.waitFor(login::isFinishing);
    }

    @Test
    public void inputChecksStopTheRequest() {
        View send = forget.findViewById(R.id.send_code_btn);
        send.performClick();
        // The send button checks the number first: an empty number, then one of only ten digits.
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        fill(forget, FIELDS, "1380013800");
        send.performClick();
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());

        // Each row holds the resource id of the expected message, then the account, code, new and
        // repeated password; an empty password and "new_24" both give the same password message.
        Object[][] cases = {{R.string.o_warn_input_phone_error, "", "1234", "new2024", "new2024"},
                {R.string.o_warn_phone_error, "2380013800", "1234", "new2024", "new2024"},
                {R.string.o_warn_input_code_error, Backend.PHONE, "", "new2024", "new2024"},
                {R.string.o_warn_authcode_error, Backend.PHONE, "123", "new2024", "new2024"},
                {R.string.o_warn_pass_and_align, Backend.PHONE, "1234", "new2024", "new2025"},
                {R.string.o_warn_password_error, Backend.PHONE, "1234", "", ""},
                {R.string.o_warn_password_error, Backend.PHONE, "1234", "new_24", "new_24"}};
        for (Object[] c : cases) {
            fill(forget, FIELDS, (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            // Clearing the latest toast makes a click that shows no toast fail, instead of
            // matching the previous case's text.
            ShadowToast.reset();
            forget.findViewById(R.id.enter_btn).performClick();
            assertEquals(forget.getString((Integer) c[0]), ShadowToast.getTextOfLatestToast());
        }
        // No dialog at the end means none of the cases reached a request.
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
    }
}
