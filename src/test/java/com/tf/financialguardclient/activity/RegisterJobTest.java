/*
 * Tests registration opened from the login screen: a full run with an SMS code, the send-button
 * countdown and a login afterwards, and a table of input errors that must be rejected before any
 * request. `fill` and `smsCode` are static so other tests can reuse them. `smsCode` captures
 * `System.out` while the code is sent and pulls the code out of the printed line.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    private static final String NEW_PHONE = "13612345678";
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.registerEvent(null);
        // RegisterActivity is built from the Intent the login screen started on its register tap.
        register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Puts the texts into the views with these ids. */
    static void fill(Activity screen, int[] ids, String... texts) {
        // Only as many fields as there are texts are set. For example, `fill(register, FIELDS,
        // NEW_PHONE)` sets only the account field, and more texts than ids would overrun the
        // array.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(texts[i]);
        }
    }

    /** Taps the send-code button and reads the code the stand-in prints instead of sending it. */
    static String smsCode(View sendButton, String phone) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Autoflush with UTF-8 makes the printed line land in the buffer in a form that
        // `toString("UTF-8")` below decodes.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            sendButton.performClick();
            Backend.waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The console is restored even if the wait times out, so later output is not
            // swallowed.
            System.setOut(out);
        }
        // The digits after "your code is" for this phone number form the code.
        Matcher m = Pattern.compile("SMS to " + phone + ": your code is (\\d+)").matcher(console.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    private static final int[] FIELDS = {R.id.register_account_edittext, R.id.register_password_edittext,
            R.id.register_password_enter_edittext, R.id.register_auth_code};

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        fill(register, FIELDS, NEW_PHONE);
        String code = smsCode(register.register_getCode_btn, NEW_PHONE);
        // The first countdown text shows 59 seconds, and the button stays unclickable meanwhile.
        Backend.waitFor(() -> register.register_getCode_btn.getText().toString().equals("重新发送(59)"));
        assertFalse(register.register_getCode_btn.isClickable());
        // Setting the counter directly ends the countdown without waiting a minute.
        register.countTime = 0; // the last second of the countdown
        Backend.waitFor(() -> register.register_getCode_btn.getText().toString().equals("获取验证码"));
        assertTrue(register.register_getCode_btn.isClickable());

        fill(register, FIELDS, NEW_PHONE, "abc123", "abc123", code);
        register.findViewById(R.id.resgiter_enter_btn).performClick();
        Backend.waitFor(() -> "注册成功!".equals(ShadowToast.getTextOfLatestToast()) && register.isFinishing());
        // The new account must be able to log in with the password it registered.
        LoginActivity login = LoginJobTest.login(NEW_PHONE, "abc123");
        Backend.waitFor(login::isFinishing);
    }

    @Test
    public void inputChecksStopTheRequest() {
        View send = register.register_getCode_btn;
        send.performClick();
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        // Ten digits are one short of a valid number, so the format check fires.
        fill(register, FIELDS, "1361234567");
        send.performClick();
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());

        // Each row holds the expected message resource, then the texts for account, password,
        // confirmation and code, in FIELDS order. Each row breaks one rule; for example, "abc12"
        // (5 characters) fails the password check.
        Object[][] cases = {{R.string.o_warn_input_phone_error, "", "abc123", "abc123", "1234"},
                {R.string.o_warn_phone_error, "2361234567", "abc123", "abc123", "1234"},
                {R.string.o_warn_password_error, NEW_PHONE, "abc12", "abc12", "1234"},
                {R.string.o_warn_password_algin_input, NEW_PHONE, "abc123", "", "1234"},
                {R.string.o_warn_pass_and_align, NEW_PHONE, "abc123", "abc124", "1234"},
                {R.string.o_warn_input_code_error, NEW_PHONE, "abc123", "abc123", ""},
                {R.string.o_warn_authcode_error, NEW_PHONE, "abc123", "abc123", "12a4"}};
        for (Object[] c : cases) {
            fill(register, FIELDS, (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            register.findViewById(R.id.resgiter_enter_btn).performClick();
            assertEquals(register.getString((Integer) c[0]), ShadowToast.getTextOfLatestToast());
        }
        // No dialog was ever shown, so the input checks stopped every case before a request was
        // sent.
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
    }
}
