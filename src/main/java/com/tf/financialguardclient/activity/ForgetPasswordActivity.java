/*
 * Drives password reset by phone: the user asks for an SMS code, then submits phone, code and a
 * new password typed twice. onClick checks the phone before sending a code, and only a server
 * result of 1 in CodeIpCallBack starts the countdown. While it runs, the send button is disabled
 * and a background Timer posts one UPDATE_TIME message per second to the handler, which rewrites
 * the button text on the handler's thread. Submitting runs checkParam first; requestForget then
 * shows a loading dialog, and onResult dismisses it before mapping the server's result code to a
 * toast.
 */
package com.tf.financialguardclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.common.MyHandler;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.HttpCallBack.IpHttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Response;

public class ForgetPasswordActivity extends BaseActivity implements OnClickListener, IpHttpCallBack<Result> {

	private EditText forget_account_edittext;// 手机号输入框
	private EditText forget_code_edittext;// 验证码
	private EditText forget_new_password_edittext;// 密码
	private EditText forget_algin_new_password_edittext;// 确认密码
	private Button send_code_btn;// 发送验证码按钮
	private Dialog updata_dialog;
	/**
	 * Value of Message.what that the countdown task posts and the handler acts on.
	 */
	public static final int UPDATE_TIME = 1;// 更新时间
	public static final int TOTAL_TIME = 60; //时间总长
	// 倒计数
	public int countTime = TOTAL_TIME;
	// 定时器
	Timer timer;

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_forgetpassword);
		forget_account_edittext = (EditText) findViewById(R.id.forget_account_edittext);
		forget_code_edittext = (EditText) findViewById(R.id.forget_code_edittext);
		forget_new_password_edittext = (EditText) findViewById(R.id.forget_new_password_edittext);
		forget_algin_new_password_edittext = (EditText) findViewById(R.id.forget_algin_new_password_edittext);
		send_code_btn = (Button) findViewById(R.id.send_code_btn);
		findViewById(R.id.enter_btn).setOnClickListener(this);
		send_code_btn.setOnClickListener(this);
		updata_dialog = UIHelper.creatLoadingDialog(this, "正在修改，请稍候...");
		// This local Timer shadows the timer field, so the countdown field stays null; its task
		// fires once, 500 ms after the view is built, to raise the keyboard on the phone field.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(forget_account_edittext, 0);
				// Its only task has run, so the timer's thread ends.
				timer.cancel();
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_btn:
			// checkParam has already shown its own toast when it returns false, so nothing more is
			// needed here.
			if (checkParam()) {
				requestForget(forget_account_edittext.getText().toString(), forget_code_edittext.getText().toString(),
						forget_new_password_edittext.getText().toString());
			}
			break;
		case R.id.send_code_btn:
			String account = forget_account_edittext.getText().toString();
			if (account.length() == 0) {
				ToastUtil.show(this, "手机号码不能为空！");
			} else if (!StringUtils.isphoneNumer(account)) {
				ToastUtil.show(this, "手机号码格式错误！");
			} else {
				sendCode(account);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private MyHandler<Activity> handler = new MyHandler<Activity>(this) {

		@Override
		protected void myHandleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TIME:
				// A tick still queued after the countdown finished finds timer null and is
				// dropped.
				if (null != timer) {
					if (countTime > 0) {
						// Post-decrement shows the value before lowering it: with TOTAL_TIME 60
						// the ticks display 60, 59 … 1, and the next tick sees 0 and resets, about
						// 60 seconds after the start.
						send_code_btn.setText("重新发送(" + countTime-- + ")");// 设置文字
					} else if (countTime == 0) {
						send_code_btn.setText("获取验证码");
						timer.cancel();
						timer = null; // 将其设置为null，给countTime重新赋值
						countTime = TOTAL_TIME; // 重置秒数
						send_code_btn.setClickable(true);
					}
				}
				break;
			}
		}
	};

	/**
	 * 倒计时
	 */
	private void CountDown() {
		send_code_btn.setClickable(false); // 首先将其设置为false
		// A daemon timer does not keep the process alive. A countdown already running (two sends
		// answered) is stopped first, so only one timer ticks.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		// First run after 0 ms, so the button shows the full count at once, then again every 1000
		// ms.
		timer.schedule(new TimerTask() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_TIME;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	/** 输入栏目正确性检查 */
	private boolean checkParam() {
		// Every check is computed up front, but the else-if chain shows only the first failing
		// message, while the result is false if any single check fails.
		boolean flag = true;
		String phone = forget_account_edittext.getText().toString();
		String pass = forget_new_password_edittext.getText().toString();
		String pass_again = forget_algin_new_password_edittext.getText().toString();
		String authcode = forget_code_edittext.getText().toString();

		boolean isPoneValied = StringUtils.isphoneNumer(phone);
		boolean isPassWordValied = StringUtils.isPassword(pass);
		boolean isAuthCodeValied = StringUtils.isCode(authcode);
		boolean isPasswordEqual = pass.equals(pass_again);
		boolean isPhoneFilled = !StringUtils.isEmpty(phone);
		boolean isCodeFilled = !StringUtils.isEmpty(authcode);
		boolean isPassFilled = !StringUtils.isEmpty(pass);
		if (!isPhoneFilled) {// 提示输入手机号
			ToastUtil.show(this, getString(R.string.o_warn_input_phone_error));
		} else if (!isPoneValied) {
			ToastUtil.show(this, R.string.o_warn_phone_error);
		}else if(!isCodeFilled){
			ToastUtil.show(this, getString(R.string.o_warn_input_code_error));
		} else if (!isAuthCodeValied) {
			ToastUtil.show(this, R.string.o_warn_authcode_error);
		} else if (!isPasswordEqual) {
			// Equality is tested before emptiness, so two empty password fields pass this step and
			// reach the password-empty message.
			ToastUtil.show(this, getString(R.string.o_warn_pass_and_align));
		}
		// 提示请输入密码
		else if (!isPassFilled) {
			ToastUtil.show(this, getString(R.string.o_warn_password_error));
		} else if (!isPassWordValied) {
			ToastUtil.show(this, R.string.o_warn_password_error);
		}
		if (!isPoneValied || !isPassWordValied || !isAuthCodeValied || !isPasswordEqual || !isPhoneFilled || !isCodeFilled
				|| !isPassFilled) {
			flag = false;
		}
		return flag;
	}

	/** 修改密码 */
	private void requestForget(String userName, String smsCode, String newPasswd) {
		// The activity itself is the callback, so the reply arrives in onResult below.
		TPHttpRequest.getInstence().requestForgetPassword(userName, smsCode, newPasswd, new HttpCallBack<>(this));
		updata_dialog.show();
	}

	@Override
	public void onResult(Result object, Response response) {
		// Dismissed first so the dialog closes whatever the outcome, a null result included.
		updata_dialog.dismiss();
		if (object != null) {
			int resultCode = object.getResultCode();
			switch (resultCode) {
			case -1:
				ToastUtil.show(this, "手机号不能为空！");
				break;
			case -2:
				ToastUtil.show(this, "验证码不能为空！");
				break;
			case -3:
				ToastUtil.show(this, "密码不能为空 ！");
				break;
			case -4:
				ToastUtil.show(this, "该手机号还未注册！");
				break;
			case -12:
				ToastUtil.show(this, "验证码失效！");
				break;
			case -13:
				ToastUtil.show(this, "请输入6-20位的密码 ！");
				break;
			case -14:
				ToastUtil.show(this, "该手机号已注销！");
				break;
			case -22:
				ToastUtil.show(this, "验证码错误！");
				break;
			case -24:
				ToastUtil.show(this, "该手机号已被锁定！");
				break;
			case -500:
				ToastUtil.show(this, "服务器内部错误！");
				break;

			// Only success leaves the screen; result codes not listed here show no message.
			case 1:
				ToastUtil.show(this, "修改成功！");
				backEvent(null);
				break;
			default:
				break;
			}
		} else {
			ToastUtil.show(this, "修改密码失败");
		}
	}

	/** 发验证码 */
	private void sendCode(String target) {
		// A separate callback object keeps send-code replies apart from the reset replies handled
		// by the activity's own onResult.
		TPHttpRequest.getInstence().requestGetForgetCode(target, new HttpCallBack<>(new CodeIpCallBack()));
	}

	class CodeIpCallBack implements IpHttpCallBack<Result> {

		@Override
		public void onResult(Result object, Response response) {
			if (object != null) {
				int resultCode = object.getResultCode();
				switch (resultCode) {
				case -1:
					ToastUtil.show(ForgetPasswordActivity.this, "发送验证码失败");
					break;
				case 1:
					// The countdown starts only once the server confirms the send, so after a
					// failed send the button stays clickable.
					CountDown();
					ToastUtil.show(ForgetPasswordActivity.this, "发送验证码成功");
					break;
				case -2:
					ToastUtil.show(ForgetPasswordActivity.this, "请填写手机号");
					break;
				case -3:
					ToastUtil.show(ForgetPasswordActivity.this, "手机号格式错误");
					break;
				case -4:
					ToastUtil.show(ForgetPasswordActivity.this, "发送验证码失败");
					break;
				case -5:
					ToastUtil.show(ForgetPasswordActivity.this, "不能频繁返送，请稍后！");
					break;
				case -500:
					ToastUtil.show(ForgetPasswordActivity.this, "服务器内部错误！");
					break;
				default:
					break;
				}
			} else {
				ToastUtil.show(ForgetPasswordActivity.this, "获取验证码失败");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown has nothing left to show once the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
