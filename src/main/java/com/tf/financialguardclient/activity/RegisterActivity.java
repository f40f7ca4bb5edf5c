/*
 * Registers a new account from a phone number, an SMS code and a password typed twice. The
 * get-code button checks the phone number and requests a code. When the server confirms, CountDown
 * starts a timer that locks the button and relabels it each second through the handler. The
 * register button runs checkParam, sends the request and shows a loading dialog. onResult turns
 * the server's result codes into toasts and goes back on success. The timer field is shared by
 * CountDown, the handler and onDestroy.
 */
package com.tf.financialguardclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.View;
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
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Response;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, HttpCallBack.IpHttpCallBack<Result> {

	/**
	 * Seconds left in the code countdown. It is reset to TOTAL_TIME when the countdown finishes.
	 */
	public int countTime = TOTAL_TIME;

	public static final int UPDATE_TIME = 1;
	public static final int TOTAL_TIME = 60;
	private EditText register_password_enter_edittext;
	private EditText register_password_edittext;
	private EditText register_auth_code_edittext;
	private EditText register_account_edittext;

	private Dialog register_dialog;

	/**
	 * The first tick shows "(60)" and the count drops to 59. The 60th tick shows "(1)" and leaves
	 * 0. The 61st tick restores the label, cancels and clears the timer, resets the count and
	 * re-enables the button.
	 */
	private MyHandler<Activity> handler = new MyHandler<Activity>(RegisterActivity.this) {
		@Override
		protected void myHandleMessage(final Message msg) {
			switch (msg.what) {
			case UPDATE_TIME:
				// A tick still queued after the timer was cleared finds null here and does
				// nothing.
				if (timer != null) {
					if (countTime > 0) {
						// The postfix decrement shows the current value before lowering it.
						register_getCode_btn.setText("重新发送(" + countTime-- + ")");
					} else if (countTime == 0) {
						register_getCode_btn.setText("获取验证码");
						timer.cancel();
						timer = null;
						countTime = TOTAL_TIME;
						register_getCode_btn.setClickable(true);
					}
				}
				break;
			}
		}
	};

	/**
	 * Null when no countdown is running. CountDown sets it, and the handler clears it when the
	 * count reaches zero.
	 */
	private Timer timer;
	public Button register_getCode_btn;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_register);

		register_account_edittext = ((EditText) findViewById(R.id.register_account_edittext));
		register_auth_code_edittext = ((EditText) findViewById(R.id.register_auth_code));
		register_password_edittext = (EditText) findViewById(R.id.register_password_edittext);
		register_password_enter_edittext = (EditText) findViewById(R.id.register_password_enter_edittext);

		findViewById(R.id.resgiter_enter_btn).setOnClickListener(this);
		register_getCode_btn = (Button) findViewById(R.id.register_getCode_btn);
		register_getCode_btn.setOnClickListener(this);

		register_dialog = UIHelper.creatLoadingDialog(this, "正在注册，请稍候...");

		// 自动弹出软键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(register_account_edittext, 0);
				// Its only task has run, so the timer's thread ends.
				timer.cancel();
			}
		}, 500);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.register_getCode_btn) {
			String account = register_account_edittext.getText().toString();
			// An empty number gets its own message before the format check runs.
			if (account.length() == 0) {
				ToastUtil.show(this, "手机号码不能为空！");
			} else if (!StringUtils.isphoneNumer(account)) {
				ToastUtil.show(this, "手机号码格式错误！");
			} else {
				// The countdown is not started here. It begins only when the server reports that
				// the code was sent.
				sendCode(account);
			}
		} else if (id == R.id.resgiter_enter_btn) {
			// checkParam has already shown a toast for the first field that fails, so nothing more
			// is shown here.
			if (checkParam()) {
				String phone = register_account_edittext.getText().toString();
				String pass = register_password_edittext.getText().toString();
				String authcode = register_auth_code_edittext.getText().toString();
				requestRegister(phone, pass, authcode);
			}
		}
	}

	/**
	 * 验证码倒计时方法
	 *
	 */
	private void CountDown() {
		// 倒计时60秒
		register_getCode_btn.setClickable(false);
		// A daemon timer ticks every second, starting now. The task only posts UPDATE_TIME, so the
		// button text is changed on the handler's thread instead of the timer thread. A countdown
		// already running (two sends answered) is stopped first, so only one timer ticks.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(UPDATE_TIME));
			}
		}, 0, 1000);
	}

	/**
	 * 参数校验
	 */
	private boolean checkParam() {
		String phone = register_account_edittext.getText().toString();
		String pass = register_password_edittext.getText().toString();
		String pass_again = register_password_enter_edittext.getText().toString();
		String authcode = register_auth_code_edittext.getText().toString();

		boolean isPhoneValid = StringUtils.isphoneNumer(phone);
		boolean isPasswordValid = StringUtils.isPassword(pass);
		boolean isCodeValid = StringUtils.isCode(authcode);
		boolean isPasswordEqual = pass.equals(pass_again);
		boolean isPhoneFilled = !StringUtils.isEmpty(phone);
		boolean isPasswordAgainFilled = !StringUtils.isEmpty(pass_again);
		boolean isCodeFilled = !StringUtils.isEmpty(authcode);
		boolean isPasswordFilled = !StringUtils.isEmpty(pass);

		// Only the first failing check is reported, in this order: phone, password, confirmation,
		// then code.
		if (!isPhoneFilled) {
			ToastUtil.show(this, getString(R.string.o_warn_input_phone_error));
		} else if (!isPhoneValid) {
			ToastUtil.show(this, R.string.o_warn_phone_error);
		} else if (!isPasswordFilled) {
			ToastUtil.show(this, getString(R.string.o_warn_password_error));
		} else if (!isPasswordValid) {
			ToastUtil.show(this, R.string.o_warn_password_error);
		} else if (!isPasswordAgainFilled) {
			ToastUtil.show(this,R.string.o_warn_password_algin_input);
		} else if (!isPasswordEqual) {
			ToastUtil.show(this, getString(R.string.o_warn_pass_and_align));
		} else if (!isCodeFilled) {
			ToastUtil.show(this, getString(R.string.o_warn_input_code_error));
		} else if (!isCodeValid) {
			ToastUtil.show(this, R.string.o_warn_authcode_error);
		}
		// isPasswordAgainFilled is not in the result because an empty confirmation with a non-empty
		// password already fails isPasswordEqual.
		return isPhoneValid && isPasswordValid && isCodeValid && isPasswordEqual && isPhoneFilled
				&& isCodeFilled && isPasswordFilled;
	}

	/**
	 * 请求注册
	 */
	private void requestRegister(String userName, String userPasswd, String smsCode) {
		// The activity itself is the callback, so the response arrives in onResult, which
		// dismisses this dialog.
		TPHttpRequest.getInstence().requestRegister(
				userName, userPasswd, smsCode,new HttpCallBack<Result>(RegisterActivity.this));
		register_dialog.show();
	}

	@Override
	public void onResult(Result object, Response response) {
		register_dialog.dismiss();
		// A code not listed below ends in the default branch with no message. A null result is
		// reported as a failed registration.
		if (object != null) {
			int resultCode = object.getResultCode();
			switch (resultCode) {
			case 1:
				ToastUtil.show(RegisterActivity.this, "注册成功!");
				// On success the screen goes back.
				onBackPressed();
				break;
			case -500:
				ToastUtil.show(RegisterActivity.this, "服务器内部错误！");
				break;
			case -6:
				ToastUtil.show(RegisterActivity.this, "用户类型为空!");
				break;
			case -3:
				ToastUtil.show(RegisterActivity.this, "用户类型为空!");
				break;
			case -21:
				ToastUtil.show(RegisterActivity.this, "该手机号已被注册!");
				break;
			case -4:
				ToastUtil.show(RegisterActivity.this, "验证码错误!");
				break;
			case -2:
				ToastUtil.show(RegisterActivity.this, "密码不能为空!");
				break;
			case -11:
				ToastUtil.show(RegisterActivity.this, "手机号格式错误!");
				break;
			case -12:
				ToastUtil.show(RegisterActivity.this, "请输入6-20位的密码!");
				break;
			case -1:
				ToastUtil.show(RegisterActivity.this, "手机号不能为空!");
				break;
			case -5:
				ToastUtil.show(RegisterActivity.this, "该手机号已被注册!");
				break;
			case -14:
				ToastUtil.show(RegisterActivity.this, "验证码失效!");
				break;
			case -61:
				ToastUtil.show(RegisterActivity.this, "注册失败!");
				break;
			default:
				break;
			}
		} else {
			ToastUtil.show(RegisterActivity.this, "注册失败!");
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCode(String target) {
		// The response goes to CodeIpCallBack, not to this activity's onResult, so code results
		// and registration results are handled apart.
		TPHttpRequest.getInstence().requestGetRegisterCode(
				target,new HttpCallBack<Result>(
						new RegisterActivity.CodeIpCallBack()));
	}

	class CodeIpCallBack implements HttpCallBack.IpHttpCallBack<Result> {

		@Override
		public void onResult(Result object, Response response) {

			if (object == null) {
				ToastUtil.show(RegisterActivity.this, "获取验证码失败");
			} else {
				int resultCode = object.getResultCode();
				switch (resultCode) {
				case 1:
					// Only a confirmed send starts the countdown. Every other code leaves the
					// button clickable, so the user can try again.
					CountDown();
					ToastUtil.show(RegisterActivity.this, "发送验证码成功");
					break;
				case -500:
					ToastUtil.show(RegisterActivity.this, "服务器内部错误！");
					break;
				case -5:
					ToastUtil.show(RegisterActivity.this, "不能频繁发送，请稍后！");
					break;
				case -4:
					ToastUtil.show(RegisterActivity.this, "发送验证码失败");
					break;
				case -3:
					ToastUtil.show(RegisterActivity.this, "手机号格式错误");
					break;
				case -2:
					ToastUtil.show(RegisterActivity.this, "请填写手机号");
					break;
				case -1:
					ToastUtil.show(RegisterActivity.this, "发送验证码失败");
					break;
				default:
					break;
				}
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
