/*
 * Turns a login result code from the server into a message taken from string resources.
 */
package com.tf.financialguardclient.common;

import android.content.Context;

import com.tf.financialguardclient.R;

/**
 * 服务器返回码的含义
 */
public class ResultCode {

	/**
	 * 登录返回码对应的提示
	 */
	public static String getLoginCodeMean(int resultCode, Context context) {
		// Codes come in groups: -1 to -4, -11 to -13, -21 to -24, and -500.
		switch (resultCode) {
		case -1:
			return context.getString(R.string.login_code_error_phone_require);
		case -2:
			return context.getString(R.string.login_code_error_userpwd_require);
		case -3:
			return context.getString(R.string.login_code_error_client_type_require);
		case -4:
			return context.getString(R.string.login_code_error_udid_require);
		case -11:
			return context.getString(R.string.login_code_error_phone_format);
		case -12:
			return context.getString(R.string.login_code_error_userpwd_format);
		case -13:
			return context.getString(R.string.login_code_error_udid_length);
		case -21:
			return context.getString(R.string.login_code_error_user_noexit);
		case -22:
			return context.getString(R.string.login_code_error_userpwd_wrong);
		case -23:
			return context.getString(R.string.login_code_error_userstatus_delete);
		case -24:
			return context.getString(R.string.login_code_error_userstatus_locked);
		case -500:
			return context.getString(R.string.login_code_error_sys);
		default:
			// Any other value gets this fixed text, which is not read from resources and so is not
			// localised.
			return "登录失败!";
		}
	}
}
