/*
 * Writes msg at info level, tagged with the simple name of the given class.
 */
package com.tf.financialguardclient.common;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void log(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), msg);
	}
}
