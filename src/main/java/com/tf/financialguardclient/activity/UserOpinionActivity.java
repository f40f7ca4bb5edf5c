/*
 * Collects a text opinion with an optional picture and submits it as user feedback. commit takes
 * one of two paths: with no picture it calls userFeedback at once with an empty image address;
 * with a picture, PicAsyn uploads the file off the main thread and passes the returned address to
 * userFeedback. The server reply comes back through onResult, since this activity is the
 * HttpCallBack listener. While a submission runs, isReport is true and dispatchTouchEvent swallows
 * every touch; failure paths reset it, while success keeps it set until the screen closes.
 */
package com.tf.financialguardclient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.ImageUtils;
import com.tf.financialguardclient.common.LogUtils;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.location.TFLocationAddr;
import com.tf.financialguardclient.location.TFLocationAddrCallBack;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.net.Uploader;
import com.tf.financialguardclient.weight.TitleBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Response;

public class UserOpinionActivity extends BaseActivity implements TitleBar.TitleBarListener, HttpCallBack.IpHttpCallBack<Result> {

    private ImageView mImgPic;
    private TitleBar mTitleBar;
    private TextView mInputCount;
    private EditText mOpinion;
    private Button mCommit;
    private ImageView mImgClose;
    /**
     * Path of the chosen picture. An empty string means no picture, which selects the text-only
     * path in commit.
     */
    private String filePath = "";
    /**
     * Set when a submission starts and cleared on each failure path.
     */
    boolean isReport = false;
    private int IMAGE_CODE = 1;
    TFLocationAddr locationAddr;
    String up_longitude;
    String up_latitude;
    String up_addr;
    private Dialog mDialog;
    /**
     * Read once in initView; commit treats null as not logged in.
     */
    private UserInfoVo info;
    private String comment;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_user_opinion);
        info = appContext.getUserInfoVo();
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleBarListener(this);
        mTitleBar.rightBtnIsVisible();
        mInputCount = (TextView) findViewById(R.id.inputCount);
        mOpinion = (EditText) findViewById(R.id.opinion);
        mOpinion.setFocusable(true);
        mOpinion.setFocusableInTouchMode(true);
        mOpinion.requestFocus();
        mImgPic = (ImageView) findViewById(R.id.imgPic);
        mImgClose = (ImageView) findViewById(R.id.imgclose);
        mCommit = (Button) findViewById(R.id.btn_commit);
        mDialog = UIHelper.creatLoadingDialog(this, "正在提交中...");
        // Opens the soft keyboard on the opinion box 500 ms after setup, from a timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mOpinion, 0);
            }
        }, 500);

        mOpinion.addTextChangedListener(new TextWatcher() {
            // Holds the latest text from onTextChanged, which runs before afterTextChanged, so it
            // is set by the time the length is read.
            CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows length over 100; for example, 37 characters gives "37/100".
                // Empty text disables the submit button and swaps its background. Reaching 100 or
                // more shows a toast and recolors the counter.
                mInputCount.setText(temp.length() + "/100");
                if (temp.length() == 0) {
                    mCommit.setEnabled(false);
                    mCommit.setBackgroundResource(R.mipmap.btn_disenable);
                } else {
                    mCommit.setEnabled(true);
                    mCommit.setBackgroundResource(R.drawable.submit_btn);
                }
                if (temp.length() >= 100) {
                    ToastUtil.show(UserOpinionActivity.this, "已达到输入上限！");
                    mInputCount.setTextColor((getResources().getColor(R.color.main_color_tone)));
                } else {
                    mInputCount.setTextColor(Color.BLACK);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {
        super.initData();
        locationAddr = new TFLocationAddr(this, new TFLocationAddrCallBack() {

            @Override
            public void result(String longitude, String latitude, String addr) {
                // Location is stored only when longitude, latitude and address are all non-empty,
                // so a partial result leaves the previous values.
                if (!StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(latitude)
                        && !StringUtils.isEmpty(addr)) {
                    up_longitude = longitude;
                    up_latitude = latitude;
                    up_addr = addr;
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Block all touches while a submission is in progress
        if (isReport)
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * No user info opens login, and empty text shows a toast. Otherwise filePath decides between
     * direct submission and uploading the picture first. Both submit branches set isReport and
     * show the loading dialog before any network work.
     */
    public void commit(View view) {
        if (info == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            comment = mOpinion.getText().toString();
            if (StringUtils.isEmpty(comment)) {
                ToastUtil.show(this, "亲,请填写内容后再提交！");
            } else if (!StringUtils.isEmpty(comment) && StringUtils.isEmpty(filePath)) {
                isReport = true;
                mDialog.show();
                userFeedback(info.getUserId(), info.getUserToken(), comment, "");
            } else if (!StringUtils.isEmpty(comment) && !StringUtils.isEmpty(filePath)) {
                isReport = true;
                mDialog.show();
                new PicAsyn().execute(new File(filePath));
            }
        }
    }

    /**
     * doInBackground uploads the picture, and onPostExecute continues on the main thread. An empty
     * result ends the submission with a failure toast and clears isReport; otherwise the result
     * becomes the image address, sent with the comment captured in commit.
     */
    class PicAsyn extends AsyncTask<File, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(File... params) {
            // An empty string means nothing was uploaded; onPostExecute treats that as failure.
            return Uploader.uploadPicture(params[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (StringUtils.isEmpty(result)) {
                mDialog.dismiss();
                isReport = false;
                ToastUtil.show(UserOpinionActivity.this, "上传数据失败！");
                Log.i("OP", "-+----------------onpost-----");
            } else {
                // If any location field is missing, all three are blanked, so they are never left
                // partly set.
                if (StringUtils.isEmpty(up_longitude) || StringUtils.isEmpty(up_latitude)
                        || StringUtils.isEmpty(up_addr)) {
                    up_longitude = "";
                    up_latitude = "";
                    up_addr = "";
                }
                userFeedback(info.getUserId(), info.getUserToken(), comment, result);
            }

        }
    }


    /**
     * Removes the preview and clears filePath, so the next commit sends text only.
     */
    public void imgClose(View view) {
        mImgPic.setImageBitmap(null);
        mImgClose.setVisibility(View.GONE);
        filePath = "";
    }


    private void userFeedback(long userId, String userToken, String fbText, String imgs_url) {

        TPHttpRequest.getInstence().userFeedback(userId, userToken, fbText, imgs_url, new HttpCallBack<Result>(this));
    }


    @Override
    public void rigthBtnClickListener() {
        Intent intent = new Intent();
        // KitKat and later use the document picker; older versions use the generic content
        // chooser. Both ask for images only, and IMAGE_CODE is matched in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns early and keeps any earlier picture choice.
        if (resultCode != RESULT_OK) {
            LogUtils.log(this.getClass(), "ActivityResult resultCode error");
            return;
        }
        if (requestCode == IMAGE_CODE) {
            Uri originalUri = data.getData();

            // filePath is overwritten before the check, so a pick that cannot be resolved leaves
            // it empty and a later commit sends text only.
            filePath = ImageUtils.getImageAbsolutePath(this, originalUri);
            if (!StringUtils.isEmpty(filePath)) {
                File picFile = new File(filePath);
                if (picFile != null && picFile.exists()) {
                    // The compressed bitmap is used only for the preview; the upload reads the
                    // file at filePath.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    Bitmap cbitmap = ImageUtils.compressImage(bitmap);
                    mImgPic.setImageBitmap(cbitmap);
                    if (mImgClose.getVisibility() == View.GONE)
                        mImgClose.setVisibility(View.VISIBLE);

                }
            } else {
                ToastUtil.show(this, "该文件不可用");
            }
        }
    }

    @Override
    public void onResult(Result object, Response response) {
        if (object != null) {
            int resultCode = object.getResultCode();
            // 1 means success: the dialog closes, a thank-you toast shows, and the screen closes
            // 1200 ms later with isReport still true, so touches stay blocked meanwhile. -100 is
            // treated as a login timeout and opens login. Any other code, or a null result, counts
            // as a generic failure.
            if (resultCode == 1) {
                mDialog.dismiss();
                ToastUtil.show(this, "提交成功,感谢您的反馈!");
                Timer timer = new Timer();
                timer.schedule(new TimerTask(){
                    public void run() {
                        backEvent(null);
                    }
                },1200);
            } else if (resultCode == -100) {
                mDialog.dismiss();
                isReport = false;
                ToastUtil.show(this, "登录超时!");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                mDialog.dismiss();
                isReport = false;
                ToastUtil.show(this, "提交好像遇到点问题,再试试吧!");
            }
        } else {
            mDialog.dismiss();
            isReport = false;
            ToastUtil.show(this, "提交好像遇到点问题,再试试吧!");
        }
    }

}
