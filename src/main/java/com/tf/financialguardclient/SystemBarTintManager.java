/*
 * Thin wrapper that forwards status bar tint calls to the library class of the same simple name,
 * which is why the field and the constructor use its fully qualified name.
 */
package com.tf.financialguardclient;

import android.app.Activity;

/**
 * 状态栏着色，交给 systembartint 库完成
 */
public class SystemBarTintManager {

	private final com.readystatesoftware.systembartint.SystemBarTintManager tintManager;

	public SystemBarTintManager(Activity activity) {
		tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		tintManager.setStatusBarTintEnabled(enabled);
	}

	public void setStatusBarTintResource(int res) {
		tintManager.setStatusBarTintResource(res);
	}
}
