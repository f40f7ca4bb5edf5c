/*
 * Splash screen that checks for an app update before continuing startup. Startup resumes either
 * when the update check returns status 1, 2 or 3, or when the update dialog reports button status
 * 6. It then runs initText and initFirst. initText resolves a location label from a cached key
 * through online config, animates it on screen and, when online, silently logs in again with the
 * stored login sequence. initFirst reads the first-login flag and posts a delayed message that the
 * handler routes to the guide or main screen. AppManager.mobLocation and the "WisehomeSp"
 * preferences are shared with LoginActivity.
 */
package com.tf.financialguardclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf.financialguardclient.AppManager;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.ConstUtils;
import com.tf.financialguardclient.common.Tools;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.MobLoaction;
import com.tf.financialguardclient.net.MobLoactionUtils;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import retrofit.client.Response;

public class LoadingActivity extends BaseActivity {
    /**
     * Message codes posted by initFirst and dispatched by the handler below.
     */
    private static final int GO_MAIN = 1000;
    private static final int GO_GUIDE = 1001;
    private ImageView mImgDepartment;
    private TextView mTvMobLoaction;
    private String mMobLoaction;
    private Animation animation;
    private AlphaAnimation alphaAnimation;
    /**
     * Overwritten by initFirst from the stored flag, so the default only matters before that call.
     */
    private boolean isFirst = true;
    private TelephonyManager telephonyManager;
    /**
     * The handler is created with the activity, so goMain and goGuide run on that thread once the
     * delay ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_MAIN:
                    goMain();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        // The layout must be set before the findViewById calls that follow.
        setContentView(R.layout.activity_loading);
        mImgDepartment = (ImageView) findViewById(R.id.imageOfDepartment);
        mTvMobLoaction = (TextView) findViewById(R.id.tvMobLoaction);
        animation = AnimationUtils.loadAnimation(this,
                R.anim.department_anim);
        // Fade from fully transparent to opaque over 800 ms, applied to the location text in
        // initText.
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(800);
    }

    @Override
    public void initData() {

        super.initData();
        // Refreshes online config so that getConfigParams in initText can read current values.
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        UmengUpdateAgent.setDefault();
        // Auto popup is off, so the listener below alone decides whether an update dialog appears.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent
                .setUpdateListener(new UmengUpdateListener() {

                    @Override
                    public void onUpdateReturned(int updateStatus,
                                                 UpdateResponse updateInfo) {
                        // Status 0 shows the dialog and leaves startup to the dialog listener.
                        // Statuses 1 to 3 continue startup directly. Any other status does
                        // nothing, so navigation never starts.
                        switch (updateStatus) {
                            case 0:
                                UmengUpdateAgent.showUpdateDialog(LoadingActivity.this, updateInfo);
                                break;
                            case 1:
                            case 2:
                            case 3:
                                initText();
                                initFirst();
                                break;

                            default:
                                break;
                        }

                    }

                });

        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                // Only button status 6 resumes startup. Other statuses leave the splash screen
                // without a scheduled navigation.
                switch (status) {
                    case 6:
                        initText();
                        initFirst();
                        break;
                }
            }
        });
        // Both listeners are registered first because the update result is delivered only through
        // them.
        UmengUpdateAgent.update(this);

    }

    private void initFirst() {
        // A true flag routes to the guide. goGuide then stores false, so later starts go to main.
        isFirst = appContext.getBooleanLocalShareData(this,
                ConstUtils.USERINFO_SP,
                ConstUtils.KEY_IS_FIRST_LOGIN);
        if (isFirst) {
            // Both routes wait 3000 ms so the splash animations can play.
            handler.sendEmptyMessageDelayed(GO_GUIDE, 3000);
        } else {
            handler.sendEmptyMessageDelayed(GO_MAIN, 3000);
        }
    }

    public void initText() {
        // The key under "userinfo" is written by the location callbacks in this class and in
        // LoginActivity.
        mMobLoaction = appContext.getLocalShareData(this,
                "WisehomeSp", "userinfo");
        if (mMobLoaction != null) {
            // The cached key selects an online config value. With no cached key, the default
            // string resource is used instead.
            AppManager.mobLocation = OnlineConfigAgent.getInstance().getConfigParams(this, mMobLoaction);
        } else {
            AppManager.mobLocation = getResources().getString(
                    R.string.version_company_recht);
        }
        // The department image is shown and animated only when the location equals that default
        // string.
        if (AppManager.mobLocation.equals(getResources().getString(
                R.string.version_company_recht))) {
            mImgDepartment.setVisibility(View.VISIBLE);
            mImgDepartment.startAnimation(animation);
        }
        mTvMobLoaction.setText(AppManager.mobLocation);
        mTvMobLoaction.startAnimation(alphaAnimation);
        // Re-login is attempted only with a connection. Navigation in initFirst does not wait for
        // it.
        if (Tools.isConnectingToInternet(this)) {
            requestSequenceLogin();
        }
    }

    /**
     * 已登录重新登录
     */

    private void requestSequenceLogin() {
        // userName and loginSequence are cached by LoginActivity.onResult after a successful
        // login.
        final String userName = appContext.getLocalShareData(this,
                "WisehomeSp", "userName");
        String loginSequence = appContext.getLocalShareData(this,
                "WisehomeSp", "loginSequence");
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); // 获取设备id
        String udid = telephonyManager.getDeviceId();
        // The request is sent if either value is stored.
        if (userName != null || loginSequence != null) {
            TPHttpRequest.getInstence().requestSequenceLogin(userName, loginSequence, udid,
                            new HttpCallBack<CommonResult<UserInfoVo>>(
                                    new HttpCallBack.IpHttpCallBack<CommonResult<UserInfoVo>>() {

                                        @Override
                                        public void onResult(
                                                CommonResult<UserInfoVo> object, Response response) {
                                            // On result code 1, the user info is stored and the
                                            // new sequence from the response replaces the old one.
                                            // On any other result, including null, the stored
                                            // sequence is set to null.
                                            if (object != null && object.getResultCode() == 1) {
                                                appContext.setUserInfoVo(object.getData());
                                                appContext.setLocalShareData(LoadingActivity.this,
                                                        "WisehomeSp",
                                                        "loginSequence", object.getData().getLoginSequence());
                                            } else {
                                                appContext.setLocalShareData(LoadingActivity.this,
                                                        "WisehomeSp",
                                                        "loginSequence", null);
                                            }
                                            // Refreshes the cached location key. initText has
                                            // already read it, so the new value is used on the
                                            // next start.
                                            if (userName!=null){
                                                MobLoactionUtils.requestLoaction(userName,new MobLoaction(){
                                                    @Override
                                                    public void mobLactionCallBack(String  str) {
                                                        appContext.setLocalShareData(LoadingActivity.this, "WisehomeSp", "userinfo", str);
                                                    }
                                                });
                                            }
                                        }
                                    }));
        }
    }

    private void goMain() {
        backEvent(null);
        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
    }
    private void goGuide() {
        backEvent(null);
        startActivity(new Intent(LoadingActivity.this,
                GuideActivity.class));
        // The flag is cleared only after the guide starts, so the guide appears on the first run
        // alone.
        appContext.setLocalShareData(this,
                ConstUtils.USERINFO_SP,
                ConstUtils.KEY_IS_FIRST_LOGIN, false);
    }
}
