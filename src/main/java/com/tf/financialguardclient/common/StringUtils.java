/*
 * Static checks for phone numbers, passwords and SMS codes using whole-string regular expressions,
 * plus conversions between epoch milliseconds and date text. Every conversion builds a new
 * SimpleDateFormat in the device's default time zone and locale.
 */
package com.tf.financialguardclient.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串校验和日期格式化
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 11位手机号，1开头
	 */
	public static boolean isphoneNumer(String phone) {
		// matches() must cover the whole string, so "10000000000" passes and a twelfth digit
		// fails; the argument must not be null.
		return phone.matches("1\\d{10}");
	}

	/**
	 * 6-20位字母或数字
	 */
	public static boolean isPassword(String password) {
		return password.matches("[A-Za-z0-9]{6,20}");
	}

	/**
	 * 4-6位数字短信验证码
	 */
	public static boolean isCode(String code) {
		return code.matches("\\d{4,6}");
	}

	/**
	 * 毫秒数文本 -> "yyyy-MM-dd HH:mm"
	 */
	public static String getDateString(String millis) {
		// Text that is not a valid long throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
	}

	/**
	 * "yyyy-MM-dd" -> 毫秒数，无法解析时为 0
	 */
	public static long getTimeMillis(String date) {
		try {
			// The result is midnight at the start of that day in the default time zone; any
			// exception, including a null argument, gives 0.
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 毫秒数 -> "yyyy-MM-dd"
	 */
	public static String getDate2String(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/**
	 * 毫秒数 -> "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateLongToString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
