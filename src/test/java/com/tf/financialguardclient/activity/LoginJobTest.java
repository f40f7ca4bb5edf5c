/*
 * Tests the login screen against the seeded back end. It covers a successful login with what it
 * stores and sets off, the input checks that stop a request, and the server's error answers shown
 * as messages. The static login helper, also used by the password tests, builds a fresh screen,
 * types the number and password and taps login. The helper does not wait, so each caller waits for
 * its own outcome.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.AppManager;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * The application is the AppContext, from which the tests read the logged-in user and the
     * shared data.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Opens the login screen, types the number and password and taps 登录. */
    static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) login.findViewById(R.id.passWordEdittext)).setText(password);
        login.loginEvent(null);
        return login;
    }

    private void expectToast(String text) throws Exception {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginKeepsUserUploadsClientIdAndFindsDepartment() throws Exception {
        // what the start screen has done before
        PushManager.getInstance().initialize(app);
        // This repeats the start screen's set-up before login, since the test opens the login
        // screen directly.
        OnlineConfigAgent.getInstance().updateOnlineConfig(app);
        // Clearing the field means the later wait sees the value set after this login, not one
        // left from an earlier test.
        AppManager.mobLocation = null;
        login = login(Backend.PHONE, Backend.PASSWORD);
        // The login screen finishes itself once the login has succeeded.
        Backend.waitFor(() -> login.isFinishing());
        assertEquals(Backend.PHONE, app.getUserInfoVo().getUserName());
        // The loginSequence the server returned must also be stored under "loginSequence" in the
        // "WisehomeSp" data.
        assertEquals(app.getUserInfoVo().getLoginSequence(), app.getLocalShareData(app, "WisehomeSp", "loginSequence"));
        // The test takes this OP log message as the sign that the client id was uploaded.
        Backend.waitFor(() -> ShadowLog.getLogsForTag("OP").stream().anyMatch(l -> l.msg.equals("Login更新Client 1")));
        // The department arrives later than the login itself, so it gets its own wait before the
        // stored province is checked.
        Backend.waitFor(() -> "广东省金融工作办公室".equals(AppManager.mobLocation));
        assertEquals("广东", app.getLocalShareData(app, "WisehomeSp", "userinfo"));
    }

    @Test
    public void inputChecksStopTheRequest() {
        // Each row holds the phone number, the password and the resource id of the expected
        // message.
        Object[][] cases = {{"", Backend.PASSWORD, R.string.o_warn_input_phone_error},
                {"2380013800", Backend.PASSWORD, R.string.o_warn_phone_error},
                {Backend.PHONE, "12345", R.string.o_warn_password_error}};
        for (Object[] c : cases) {
            login = login((String) c[0], (String) c[1]);
            // The toast is read right after the tap without running the looper, since the check
            // happens before any request.
            assertEquals(login.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
        }
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverErrorCodesShowTheirMeaning() throws Exception {
        // The seeded data answers these three logins with three different error codes, and each
        // one's string resource is awaited as a toast.
        login = login("13000000000", Backend.PASSWORD);
        expectToast(login.getString(R.string.login_code_error_user_noexit));
        login = login(Backend.PHONE, "654321");
        expectToast(login.getString(R.string.login_code_error_userpwd_wrong));
        login = login("15833334444", "222222");
        expectToast(login.getString(R.string.login_code_error_userstatus_locked));
        // After a failed login the screen stays open.
        assertFalse(login.isFinishing());
    }
}
