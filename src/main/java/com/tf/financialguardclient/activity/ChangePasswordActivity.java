/*
 * Lets a logged-in user change their password. changeEvent checks the three input fields in a
 * fixed order and, only if every check passes, sends the old and new passwords together with the
 * stored user id and token. The request callback does not touch the UI itself: it posts a Message
 * to the Handler built in initData. handleMessage closes the loading dialog and turns the server's
 * result code into a toast, clearing the fields on success or sending the user to login when the
 * session has expired.
 */
package com.tf.financialguardclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Response;

public class ChangePasswordActivity extends BaseActivity{

    //请求失败 请求成功
    public static final int CASE_FAIL = 0;
    /**
     * Message codes shared by the request callback and the handler: CASE_FAIL means no result
     * object came back, and CASE_MODIFY_PASSWORD means one did, carrying its result code in
     * msg.obj.
     */
    public static final int CASE_MODIFY_PASSWORD = 1;

    private String oldPassword ;
    private String newPassword ;
    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText new_algin_editText;
    private Handler handler;
    private TextView phoneTextView;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_changepassword);
        phoneTextView = (TextView) findViewById(R.id.phone_textView);
        oldPasswordEditText = (EditText) findViewById(R.id.old_editText);
        newPasswordEditText = (EditText) findViewById(R.id.new_editText);
        new_algin_editText = (EditText) findViewById(R.id.new_algin_editText);

        // After a 500 ms delay, asks the input method to show the keyboard for the old-password
        // field; the task then cancels its own timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(oldPasswordEditText, 0);
                // Its only task has run, so the timer's thread ends.
                timer.cancel();
            }
        },500);
    }

    @Override
    public void initData() {
        super.initData();
        phoneTextView.setText(appContext.getUserInfoVo().getPhone());
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message closes the loading dialog first, whether the request succeeded or
                // not.
                if (dialog != null){
                    dialog.cancel();
                }
                if (msg.what == CASE_MODIFY_PASSWORD){
                    // The callback boxed the result code into msg.obj as an Integer, so it is
                    // unboxed here.
                    int resultCode = (Integer)msg.obj;

                    checkResult(resultCode);
                }
                else if (msg.what == CASE_FAIL){
                    ToastUtil.show(ChangePasswordActivity.this, "请求服务器超时!");
                }
            }
        };
    }

    public void changeEvent(View v){
        // The two passwords are stored in fields because requestModifyPassword reads them from
        // there rather than taking parameters.
        oldPassword = oldPasswordEditText.getText().toString();
        newPassword = newPasswordEditText.getText().toString();
        String alginnewPassword = new_algin_editText.getText().toString();
        // Checks run in order and the first one that fails shows its toast and stops; for example,
        // "abc" as the new password with a mismatched confirmation reports only the new password's
        // format.
        if (StringUtils.isEmpty(oldPassword)){
            ToastUtil.show(this, "请输入旧密码!");
        }else if (!StringUtils.isPassword(oldPassword)){
            ToastUtil.show(this, "旧密码格式错误!");
        }else if (StringUtils.isEmpty(newPassword)){
            ToastUtil.show(this, "请输入新密码!");
        }else if (!StringUtils.isPassword(newPassword)){
            ToastUtil.show(this, "新密码格式错误!");
        }else if (StringUtils.isEmpty(alginnewPassword)){
            ToastUtil.show(this, "请再次输入密码!");
        }else if (!alginnewPassword.equals(newPassword)){
            ToastUtil.show(this, "两次密码输入不相同!");
        }else if (oldPassword.equals(newPassword)){
            ToastUtil.show(this, "新密码不能与原密码相同!");
        }else {
            requestModifyPassword();
        }
    }

    private void requestModifyPassword(){
        // The loading dialog is created on first use and then reused for later attempts.
        if (dialog == null){
            dialog = UIHelper.creatLoadingDialog(this,"正在修改，请稍候！");
        }
        dialog.show();


        // The request needs both the user id and the session token from the stored user info.
        UserInfoVo userInfoVo = appContext.getUserInfoVo();
        if(userInfoVo != null) {
            TPHttpRequest.getInstence().requestModifyPassword(userInfoVo.getUserId(), userInfoVo.getUserToken(), oldPassword, newPassword
                    , new HttpCallBack<>(new HttpCallBack.IpHttpCallBack<Result>() {
                        @Override
                        public void onResult(Result object, Response response) {
                            // A null result is reported as CASE_FAIL, which the handler shows as a
                            // server timeout.
                            if (object != null) {
                                Message message = new Message();
                                message.what = CASE_MODIFY_PASSWORD;
                                message.obj = object.getResultCode();
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = CASE_FAIL;
                                handler.sendMessage(message);
                            }
                        }
                    }));
        }

    }

    /**
     * Maps the server result code to a message: 1 means success, -100 and -101 mean the login
     * expired, -500 means a server error, and -2, -3, -5, -6 and -13 are input errors. Any other
     * code shows nothing.
     */
    private void checkResult(int resultCode){
        if(resultCode == 1){
            ToastUtil.show(this, "恭喜您,密码修改成功!");
            // After a successful change, all three fields are cleared so the old input cannot be
            // sent again.
            oldPasswordEditText.setText("");
            newPasswordEditText.setText("");
            new_algin_editText.setText("");
        }
        else if (resultCode == -100 || resultCode == -101){
            ToastUtil.show(this, "登录超时！请重新登录");
            // An expired session opens the login screen on top of this one.
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }

        else if (resultCode == -500) {
            ToastUtil.show(this, "服务器内部错误!");
        }

        //新密码为空
        else if(resultCode == -3){
            ToastUtil.show(this, "新密码不能为空!");
        }

        //新密码格式错误
        else if(resultCode == -13){
            ToastUtil.show(this, "新密码格式错误!");
        }

        //旧密码错误
        else if(resultCode == -5){
            ToastUtil.show(this, "旧密码不正确!");
        }

        //旧密码为空
        else if(resultCode == -2){
            ToastUtil.show(this, "旧密码不能为空!");
        }

        //新密码与旧密码相同
        else if(resultCode == -6){
            ToastUtil.show(this, "新密码不能与原密码相同!");
        }
    }
}
