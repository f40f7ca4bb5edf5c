/*
 * Drives a report from a chosen image to the server in two asynchronous steps. commit() captures
 * the form and starts PicAsyn; its result either ends in a failure toast or calls save(), which
 * posts through TPHttpRequest with a ReportCallBack. The location callback from initData fills the
 * up_* fields whenever it delivers all three values, so a report carries the last complete result,
 * or nulls. isDestory is checked on both async returns so that nothing touches the views or
 * dialogs after onDestroy.
 */
package com.tf.financialguardclient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.ImageUtils;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.location.DataDAO;
import com.tf.financialguardclient.location.TFLocationAddr;
import com.tf.financialguardclient.location.TFLocationAddrCallBack;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.net.Uploader;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;

import retrofit.client.Response;

/**
 * 图片举报：拍照（PhotoActivity）或相册（MainActivity）选出的图片先上传到 UpYun，再把图片地址作为
 * 举报提交。未登录或勾选匿名时以设备号提交，否则以用户 id 和 token 提交。
 */
public class ReportActivity extends BaseActivity {

    private ImageView mImageView;

    private EditText mDescription, mUserName, mUserNum;

    private CheckBox mAnonymous;

    /** 要上传的图片；uri 为相册原图路径（拍照时为 null），上传成功后记入 DataDAO */
    private String path, uri;

    private String mStrDescription, mStrUsername, mStrUserNum;

    /**
     * Set in onDestroy and read by both async callbacks, which return early once it is true.
     */
    private boolean isDestory = false;

    private Dialog up_dialog;

    /**
     * Used when the Intent carries no verifyType; the value is passed unchanged to both submit
     * calls.
     */
    private int verifyType = MainActivity.VERIFY_PERSON;

    /**
     * 感谢对话框上第一次按返回键不起作用，只能点确定离开。
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Returning true consumes the back key so it does not cancel the dialog; a repeated
            // key event, with a repeat count above 0, is not consumed.
            return keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0;
        }
    };

    /**
     * Hides the inherited BaseActivity.dialog, so every use of dialog in this class means the
     * thank-you dialog built in initView.
     */
    private Dialog dialog;

    /**
     * Fetched in initData and sent only with reports submitted without user credentials.
     */
    String clientId;

    /**
     * These stay null until the location callback delivers a longitude, latitude and address that
     * are all non-empty; each later complete result overwrites them.
     */
    String up_longitude, up_latitude, up_addr;

    TFLocationAddr locationAddr;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_report);

        mImageView = (ImageView) findViewById(R.id.imageView);
        mDescription = (EditText) findViewById(R.id.descriptionEdittext);
        mUserName = (EditText) findViewById(R.id.ed_userName);
        mUserNum = (EditText) findViewById(R.id.ed_userNum);
        mAnonymous = (CheckBox) findViewById(R.id.anonymity_report_chenckBox);

        // Both dialogs are built here because initView runs before initData and before any click,
        // so commit() and the callbacks can show them without null checks.
        up_dialog = UIHelper.creatLoadingDialog(this, "正在上传中...");
        dialog = UIHelper.creatAlertDialog(ReportActivity.this,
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
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        uri = intent.getStringExtra("uri");
        verifyType = intent.getIntExtra("verifyType", MainActivity.VERIFY_PERSON);
        // Decodes the image at path for the preview; commit() uploads the same path later.
        mImageView.setImageBitmap(ImageUtils.getimage(path));
        // 未登录时无所谓匿名，隐藏匿名选项
        if (appContext.getUserInfoVo() == null) {
            mAnonymous.setVisibility(View.INVISIBLE);
        }
        clientId = PushManager.getInstance().getClientid(this);

        // 三项都有值才记下位置，之前提交的举报不带位置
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

    /**
     * 先上传图片，PicAsyn 拿到图片地址后再提交举报。
     */
    public void commit(View v) {
        // The texts are read here on the UI thread, so save(), which runs after the upload,
        // submits what the fields held when the button was pressed.
        mStrDescription = mDescription.getText().toString();
        mStrUsername = mUserName.getText().toString();
        mStrUserNum = mUserNum.getText().toString();
        up_dialog.show();
        // The upload runs off the main thread; up_dialog stays shown until onPostExecute or
        // ReportCallBack dismisses it.
        new PicAsyn().execute(new File(path));
    }

    class PicAsyn extends AsyncTask<File, String, String> {
        protected String doInBackground(File... params) {
            // 空串表示没有上传成功
            return Uploader.uploadPicture(params[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Once the screen is destroyed, its dialog and toast target a finished screen, so the
            // result is dropped.
            if (isDestory) {
                return;
            }
            if (StringUtils.isEmpty(result)) {
                up_dialog.dismiss();
                ToastUtil.show(ReportActivity.this, "上传数据失败！");
            } else {
                // On success up_dialog stays up, and ReportCallBack dismisses it after the submit
                // returns.
                save(result);
            }
        }
    }

    /**
     * 提交举报，imgs 为上传后的图片地址
     */
    private void save(String imgs) {
        UserInfoVo info = appContext.getUserInfoVo();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 图片地址按文件名区分每次上传，摘要取它
        String hash = DigestUtils.shaHex(imgs.getBytes());
        // The anonymous path is taken whenever no user is logged in or the box is ticked; the
        // checkbox is hidden when logged out, and the null check short-circuits first in that
        // case.
        if (info == null || mAnonymous.isChecked()) {
            // Identifies the reporter by the telephony device id and the push client id instead of
            // user credentials.
            TPHttpRequest.getInstence().saveReportRecordNoRegist(tm.getDeviceId(), clientId, up_longitude,
                    up_latitude, imgs, mStrDescription, up_addr, "", verifyType, mStrUsername, mStrUserNum,
                    hash, new HttpCallBack<Result>(new ReportCallBack(true)));
        } else {
            // Uses the logged-in user's id and token; a -100 reply to this call is what
            // ReportCallBack turns into a login prompt.
            TPHttpRequest.getInstence().saveReportRecord(info.getUserId(), info.getUserToken(), up_longitude,
                    up_latitude, imgs, mStrDescription, up_addr, "", verifyType, mStrUsername, mStrUserNum,
                    hash, new HttpCallBack<Result>(new ReportCallBack(false)));
        }
    }

    /**
     * 提交举报 回调
     */
    class ReportCallBack implements HttpCallBack.IpHttpCallBack<Result> {
        /**
         * true 表示以设备号提交，不改动用户信息
         */
        boolean isNoRegist = false;

        public ReportCallBack(boolean isNoRegist) {
            this.isNoRegist = isNoRegist;
        }

        @Override
        public void onResult(Result object, Response response) {
            if (isDestory) {
                return;
            }
            // Dismissed before branching so that every outcome, including a null body, ends the
            // loading state.
            up_dialog.dismiss();
            if (object != null && object.getResultCode() == 1) {
                if (!isNoRegist) {
                    // Updates the shared cached user in place, for example 3 reports become 4,
                    // then broadcasts UpDataUserInfoSevice.ACTIONNAME so receivers of that action
                    // learn of it.
                    appContext.getUserInfoVo().setReportTimes(
                            appContext.getUserInfoVo().getReportTimes() + 1);
                    sendBroadcast(new Intent(UpDataUserInfoSevice.ACTIONNAME));
                }
                // 记下相册原图，下次再选它时提示已上传
                if (uri != null) {
                    new DataDAO(appContext).insert(uri);
                }
                dialog.show();
            } else if (object != null && !isNoRegist && object.getResultCode() == -100) {
                ToastUtil.show(ReportActivity.this, "登录超时!");
                startActivity(new Intent(ReportActivity.this, LoginActivity.class));
            } else {
                ToastUtil.show(ReportActivity.this, "上传数据失败！");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, which also removes this screen from AppManager's stack.
        isDestory = true;
    }
}
