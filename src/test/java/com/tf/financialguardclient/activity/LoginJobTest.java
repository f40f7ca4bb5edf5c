package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String phone, String password) {
        ((EditText) login.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) login.findViewById(R.id.passWordEdittext)).setText(password);
        login.loginEvent(null);
    }

    private void expectToast(String text) throws Exception {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginKeepsUserUploadsClientIdAndFindsDepartment() throws Exception {
        // what the start screen has done before
        PushManager.getInstance().initialize(app);
        OnlineConfigAgent.getInstance().updateOnlineConfig(app);
        AppManager.mobLocation = null;
        login(Backend.PHONE, Backend.PASSWORD);
        Backend.waitFor(() -> login.isFinishing());
        assertEquals(Backend.PHONE, app.getUserInfoVo().getUserName());
        assertEquals(app.getUserInfoVo().getLoginSequence(), app.getLocalShareData(app, "WisehomeSp", "loginSequence"));
        Backend.waitFor(() -> ShadowLog.getLogsForTag("OP").stream().anyMatch(l -> l.msg.equals("Login更新Client 1")));
        Backend.waitFor(() -> "广东省金融工作办公室".equals(AppManager.mobLocation));
        assertEquals("广东", app.getLocalShareData(app, "WisehomeSp", "userinfo"));
    }

    @Test
    public void inputChecksStopTheRequest() throws Exception {
        login("", Backend.PASSWORD);
        expectToast(login.getString(R.string.o_warn_input_phone_error));
        login("2380013800", Backend.PASSWORD);
        expectToast(login.getString(R.string.o_warn_phone_error));
        login(Backend.PHONE, "12345");
        expectToast(login.getString(R.string.o_warn_password_error));
        login(Backend.PHONE, "123456#");
        expectToast(login.getString(R.string.o_warn_password_error));
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverErrorCodesShowTheirMeaning() throws Exception {
        login("13000000000", Backend.PASSWORD);
        expectToast(login.getString(R.string.login_code_error_user_noexit));
        login(Backend.PHONE, "654321");
        expectToast(login.getString(R.string.login_code_error_userpwd_wrong));
        login("15833334444", "222222");
        expectToast(login.getString(R.string.login_code_error_userstatus_locked));
        assertFalse(login.isFinishing());
    }
}
