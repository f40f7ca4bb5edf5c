/*
 * Base for the app's screens. onCreate registers the activity in AppManager's stack and then calls
 * initView before initData, so subclasses must set their content and find their views in initView
 * for initData to use them.
 */
package com.tf.financialguardclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.AppManager;

/**
 * 所有普通界面的基类：登记到 AppManager，依次调用 initView() 和 initData()
 */
public class BaseActivity extends Activity {

	protected AppContext appContext;
	protected Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast holds only when the manifest declares AppContext as the application class.
		appContext = (AppContext) getApplicationContext();
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	/** 初始化界面，子类在这里 setContentView */
	public void initView() {
	}

	/** 初始化数据 */
	public void initData() {
	}

	/**
	 * 返回事件
	 */
	public void backEvent(View v) {
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		// Routes the hardware back key through backEvent, so a subclass that overrides backEvent
		// changes both the on-screen button and the key.
		backEvent(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers screens finished by the system or by other paths; removing one that
		// finishActivity already removed has no effect.
		AppManager.getAppManager().removeActivity(this);
	}
}
