/*
 * Login screen. loginEvent validates the phone number and password, then login shows a wait dialog
 * and sends the phone, an encoded password hash and the device id. The activity itself receives
 * the answer in onResult. On result code 1, onResult stores the user info, broadcasts an update
 * action, and caches userName and loginSequence for LoadingActivity's silent re-login. It also
 * reports the push client id and fetches a location key that may update AppManager.mobLocation,
 * then closes with backEvent.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.tf.financialguardclient.AppManager;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.ResultCode;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.Tools;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.MobLoaction;
import com.tf.financialguardclient.net.MobLoactionUtils;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.weight.TitleBar;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements
        HttpCallBack.IpHttpCallBack<CommonResult<UserInfoVo>> {

    private EditText phoneEditText;
    private EditText passWordEdittext;
    private Dialog wait_dialog;
    private TitleBar bar;
    /**
     * Assigned in initData. login reads the device id from it, so initData must have run before a
     * login request.
     */
    private TelephonyManager telephonyManager;

    @Override
    public void initData() {
        super.initData();
        telephonyManager = (TelephonyManager) getSystemService(Context
                .TELEPHONY_SERVICE); // 获取设备id
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_login);
        bar = (TitleBar) findViewById(R.id.titleBar);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        passWordEdittext = (EditText) findViewById(R.id.passWordEdittext);
        // Shown by login and dismissed at the start of onResult whatever the outcome.
        wait_dialog = UIHelper
                .creatLoadingDialog(this, "正在登录,请稍候...");

        // After 500 ms, asks for the soft keyboard on the phone field. The task runs on the
        // Timer's own thread.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEditText, 0);
            }
        }, 500);

    }

    public void registerEvent(View registerBt) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void forgetPasswordEvent(View forgetPasswordBt) {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    public void loginEvent(View loginBt) {
        String phoneNumer = phoneEditText.getText().toString();
        String password = passWordEdittext.getText().toString();

        // No request is sent unless all three checks in checkParam pass.
        if (checkParam(phoneNumer, password)) {
            login(phoneNumer, password);
        }

    }

    private void login(String phoneNumer, String password) {
        wait_dialog.show();
        TPHttpRequest.getInstence().requestLogin(phoneNumer,
                Tools.encodeByBase64(Tools.encodeByMD5(password)),
                telephonyManager.getDeviceId(),
                new HttpCallBack<CommonResult<UserInfoVo>>(this));
    }

    private boolean checkParam(String phoneNumer, String password) {
        boolean isPhoneNumer = StringUtils.isphoneNumer(phoneNumer);
        boolean isPassword = StringUtils.isPassword(password);
        boolean isphone_not_null = !StringUtils.isEmpty(phoneNumer);
        // Checks run in order: empty, phone format, password. Only the first failure is shown, so
        // an empty phone with a bad password toasts only the phone error.
        if (!isphone_not_null) {
            ToastUtil.show(this, R.string.o_warn_input_phone_error);
        } else if (!isPhoneNumer) {
            ToastUtil.show(this, R.string.o_warn_phone_error);
        } else if (!isPassword) {
            ToastUtil.show(this, R.string.o_warn_password_error);
        }

        return isPhoneNumer && isPassword && isphone_not_null;
    }

    private void updataClient(long userId, String token, String clientId) {
        // The outcome is only logged by UpdataClientCallBack and does not affect the login flow.
        TPHttpRequest.getInstence().updateClientId(userId, token, clientId,
                new HttpCallBack<Result>(new UpdataClientCallBack()));
    }

    @Override
    public void onResult(CommonResult<UserInfoVo> object, Response response) {
        // Dismissed before branching, so the dialog closes on success, on an error code and on a
        // null result alike.
        wait_dialog.dismiss();
        if (object != null) {

            int resultCode = object.getResultCode();
            if (resultCode == 1) {
                UserInfoVo userInfoVo = object.getData();
                appContext.setUserInfoVo(userInfoVo);
                // Notifies receivers of this action that the logged-in user changed.
                Intent intent = new Intent("com.tf.financialguardclient.updatauser");
                sendBroadcast(intent);
                // With null data, caching and the follow-up requests are skipped, but backEvent
                // still runs.
                if (userInfoVo != null) {
                    /**
                     * 缓存当前登录用户
                     */
                    appContext.setLocalShareData(this, "WisehomeSp",
                            "userName", userInfoVo.getUserName());
                    /**
                     * 缓存loginSequence
                     */
                    appContext.setLocalShareData(this, "WisehomeSp",
                            "loginSequence", userInfoVo.getLoginSequence());

                    /**
                     * 上报当前用户的推送clientId
                     */
                    updataClient(userInfoVo.getUserId(),
                            userInfoVo.getUserToken(),
                            PushManager.getInstance().getClientid(this));
                    /**
                     * 检测获取登陆的服务属地
                     */
                    MobLoactionUtils.requestLoaction(userInfoVo.getUserName(), new MobLoaction() {
                        @Override
                        public void mobLactionCallBack(String str) {
                            appContext.setLocalShareData(LoginActivity.this, "WisehomeSp", "userinfo", str);
                            // The key is cached even when empty. mobLocation changes only when
                            // both the key and its config value are non-empty.
                            if (!StringUtils.isEmpty(str)) {
                                String mMobLoaction = OnlineConfigAgent.getInstance().getConfigParams(LoginActivity.this, str);
                                if (!StringUtils.isEmpty(mMobLoaction)) {
                                    AppManager.mobLocation = mMobLoaction;
                                }
                            }
                        }

                    });

                }
                // Reached only for result code 1. Other codes stay on this screen with a mapped
                // message.
                backEvent(null);
            } else {
                ToastUtil.show(this, ResultCode.getLoginCodeMean(resultCode, this));
            }

        } else {
            // A null result shows a generic failure message.
            ToastUtil.show(this, "登录失败!");
        }

    }

    /**
     * Callback for the client id report. It logs the result code, or the failure text when the
     * result is null.
     */
    class UpdataClientCallBack implements HttpCallBack.IpHttpCallBack<Result> {

        @Override
        public void onResult(Result object, Response response) {
            Log.i("OP", "Login更新Client "
                    + (object == null ? "失败" : object.getResultCode()));

        }

    }

}
