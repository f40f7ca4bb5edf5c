/*
 * Collects a free-text report, an optional name and an ID number, and uploads them with the
 * device's last known location and a SHA-1 hash of the report text. initView builds the form, the
 * loading dialog and the thank-you dialog. initData reads the report type, fetches the push client
 * ID and starts location updates, which fill the up_* fields. commit picks a registered or an
 * unregistered upload from the login state and the anonymous checkbox, and a ReportCallBack then
 * reports the server's answer unless the activity has been destroyed.
 */
package com.tf.financialguardclient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.location.TFLocationAddr;
import com.tf.financialguardclient.location.TFLocationAddrCallBack;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.digest.DigestUtils;

import retrofit.client.Response;

public class ReportTextActivity extends BaseActivity {


    private EditText mReport, mUserName, mUserNum;

    private String mStrReportText, mStrUsername, mStrUserNum;

    private boolean isDestory = false;

    private Dialog up_dialog;

    private int verifyType = MainActivity.VERIFY_PERSON;

    private TextView mInputCount;

    private Button mCommit;

    private CheckBox mAnonymous;

    /**
     * Consumes back-key events whose repeat count is 0, so the back key does not close the
     * thank-you dialog; the user has to press its confirm button.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0;
        }
    };

    /**
     * Thank-you alert shown after a successful upload. Its confirm button dismisses it and then
     * calls backEvent.
     */
    private Dialog dialog;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_report_text);

        mCommit = (Button) findViewById(R.id.btn_commit);
        mReport = (EditText) findViewById(R.id.report);
        mUserName = (EditText) findViewById(R.id.ed_userName);
        mUserNum = (EditText) findViewById(R.id.ed_userNum);
        mInputCount = (TextView) findViewById(R.id.inputCount);
        mAnonymous = (CheckBox) findViewById(R.id.anonymity_report_checkBox);

        // Shows the soft keyboard for the name field 500 ms after the view is built. The call runs
        // on the Timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ReportTextActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mUserName, 0);

            }

        }, 500);

        mReport.addTextChangedListener(new TextWatcher() {

            // Set in onTextChanged, which TextWatcher calls before afterTextChanged, so
            // afterTextChanged reads the current text of the report field.
            CharSequence temp ;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s ;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is enabled only while the report has at least one character,
                // so clearing the field disables it again.
                if(temp.length() == 0) {
                    mCommit.setEnabled(false);
                    mCommit.setBackgroundResource(R.mipmap.btn_disenable);
                } else {
                    mCommit.setEnabled(true);
                    mCommit.setBackgroundResource(R.drawable.submit_btn);
                }
                // The counter reads length/100, for example "37/100". From 100 characters on,
                // every further edit shows the limit toast again and colours the counter.
                mInputCount.setText(temp.length()+"/100");
                if(temp.length() >= 100){
                    ToastUtil.show(ReportTextActivity.this,"已达到输入上限！");
                    mInputCount.setTextColor(getResources().getColor(R.color.main_color_tone));
                } else {
                    mInputCount.setTextColor(Color.BLACK) ;

                }
            }
        });

        up_dialog = UIHelper.creatLoadingDialog(this, "正在上传中...");
        dialog = UIHelper.creatAlertDialog(ReportTextActivity.this,
                new UIHelper.CommonTipAlertDialogCallback() {
                    @Override
                    public void sureButton() {
                        dialog.dismiss();
                        backEvent(null);
                    }
                }, " 感谢您的举报信息！\n因涉嫌非法集资线索处置属涉\n密内容，不接受对奖励情况的咨询。", keylistener);
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {
        super.initData();
        // The report type defaults to VERIFY_PERSON when the caller passes none, and is sent to the
        // server as reportType.
        verifyType = getIntent().getIntExtra("verifyType", MainActivity.VERIFY_PERSON);
        // With no logged-in user, commit always takes the unregistered path, so the anonymous
        // option is hidden.
        if (appContext.getUserInfoVo() == null){
            mAnonymous.setVisibility(View.INVISIBLE);
        }
        clientId = PushManager.getInstance().getClientid(this);

        // Stores a location only when longitude, latitude and address are all non-empty, so a
        // partial result keeps the previous values. Until a full result arrives, the up_* fields
        // stay null and are sent as null.
        locationAddr = new TFLocationAddr(this, new TFLocationAddrCallBack() {

            @Override
            public void result(String longitude, String latitude, String addr) {
                if (!StringUtils.isEmpty(longitude)
                        && !StringUtils.isEmpty(latitude)
                        && !StringUtils.isEmpty(addr)) {
                    up_longitude = longitude;
                    up_latitude = latitude;
                    up_addr = addr;

                }

            }
        });
    }

    boolean isRegist = false;

    /**
     * Button handler for submitting. The image list and keyword arguments are always sent as empty
     * strings.
     */
    public void commit(View v) {

        mStrReportText = mReport.getText().toString();
        mStrUsername = mUserName.getText().toString();
        mStrUserNum = mUserNum.getText().toString();

        UserInfoVo info = appContext.getUserInfoVo();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


        // SHA-1 hex digest of the report text's bytes in the platform default charset, sent as
        // clientHash with either kind of upload.
        String hash = DigestUtils.shaHex(mStrReportText.getBytes());
        // A logged-out user and a logged-in user who ticked anonymous are both sent by device ID
        // and push client ID. Only a named report carries the user ID and token.
        if (info == null) {
            String DEVICE_ID = tm.getDeviceId();
            saveReprotRecordNoRegist(DEVICE_ID, clientId, up_longitude, up_latitude, "", mStrReportText, up_addr, "", verifyType, mStrUsername, mStrUserNum, hash);
        } else {
            if (mAnonymous.isChecked()) {
                String DEVICE_ID = tm.getDeviceId();
                saveReprotRecordNoRegist(DEVICE_ID, clientId, up_longitude, up_latitude, "", mStrReportText, up_addr, "", verifyType, mStrUsername, mStrUserNum, hash);
            } else {
                long userId = info.getUserId();
                String token = info.getUserToken();
                saveReport(userId, token, up_longitude, up_latitude, "",
                        mStrReportText, up_addr, "", verifyType, mStrUsername,
                        mStrUserNum, hash);
            }

        }

    }

    /**
     * Push client ID from PushManager, set in initData and sent with unregistered reports.
     */
    String clientId;

    /**
     * Latest complete location from the location callback in initData, read by commit when it
     * builds the request.
     */
    String up_longitude, up_latitude, up_addr;

    /**
     * 上传文本信息
     */
    private void saveReport(long userId, String token, String longitude,
                            String laitude, String imgs, String comment, String addr,
                            String keyWords, int reportType, String name, String identification, String clientHash) {

        // The request is started before the loading dialog is shown. ReportCallBack(false) allows
        // the login-timeout handling and the report-count update.
        TPHttpRequest.getInstence()
                .saveReportRecord(userId, token, longitude, laitude, imgs,
                        comment, addr, keyWords, reportType, name,
                        identification, clientHash, new HttpCallBack(
                                new ReportCallBack(false)));
        up_dialog.show();
    }

    private void saveReprotRecordNoRegist(String identity, String clientId, String longitude,
                                          String laitude, String imgs, String comment, String addr,
                                          String keyWords, int reportType, String name, String identification, String clientHash) {
        // ReportCallBack(true) skips the local report count, the broadcast and the -100
        // login-timeout branch.
        TPHttpRequest.getInstence().saveReportRecordNoRegist(identity, clientId, longitude, laitude, imgs, comment, addr, keyWords, reportType, name, identification, clientHash, new HttpCallBack(new ReportCallBack(true)));
        up_dialog.show();
    }

    /**
     * 上传文本信息 回调
     */

    class ReportCallBack implements HttpCallBack.IpHttpCallBack<Result> {
        /**
         * True for uploads sent by device ID. It decides whether a success updates the logged-in
         * user's data and whether code -100 means an expired login.
         */
        boolean isNoRegist = false;

        public ReportCallBack(boolean isNoRegist) {
            this.isNoRegist = isNoRegist;
        }

        @Override
        public void onResult(Result object, Response response) {

            // Once onDestroy has set isDestory, a late response is dropped without touching this
            // activity's dialogs.
            if (!isDestory) {
                if (object != null) {
                    // Result code 1 means success. A registered success adds one to the cached
                    // report count and broadcasts UpDataUserInfoSevice.ACTIONNAME so listeners can
                    // refresh the user data.
                    if (object.getResultCode() == 1) {
                        if (!isNoRegist) {
                            appContext.getUserInfoVo().setReportTimes(
                                    appContext.getUserInfoVo().getReportTimes() + 1);
                            Intent intent = new Intent(
                                    UpDataUserInfoSevice.ACTIONNAME);
                            sendBroadcast(intent);
                        }
                        up_dialog.dismiss();
                        dialog.show();

                    } else {
                        // Code -100 on a registered upload means the session expired and opens
                        // LoginActivity. Any other code, or a null result, shows a generic
                        // upload-failed toast.
                        if (!isNoRegist && object.getResultCode() == -100) {
                            up_dialog.dismiss();
                            ToastUtil.show(ReportTextActivity.this, "登录超时!");
                            Intent intent = new Intent(ReportTextActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                        } else {
                            up_dialog.dismiss();
                            ToastUtil.show(ReportTextActivity.this, "上传数据失败！");
                        }
                    }
                } else {
                    up_dialog.dismiss();
                    ToastUtil.show(ReportTextActivity.this, "上传数据失败！");
                }
            }
        }

    }

    TFLocationAddr locationAddr;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by ReportCallBack, so responses that arrive after this point are ignored.
        isDestory = true;
    }
}
