/*
 * Fills two labels: one from the installed package's version name and one from the static
 * AppManager.mobLocation.
 */
package com.tf.financialguardclient.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.tf.financialguardclient.AppManager;
import com.tf.financialguardclient.R;

/**
 * 版本信息：版本号、应用简介和服务属地
 */
public class VersionInfoActivity extends BaseActivity {

	private TextView versionNameTextView;
	private TextView texVersionMobLocation;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_versioninfo);
		versionNameTextView = (TextView) findViewById(R.id.versionNameTextView);
		texVersionMobLocation = (TextView) findViewById(R.id.texVersionMobLocation);
	}

	@Override
	public void initData() {
		super.initData();
		try {
			versionNameTextView.setText("当前版本：V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Read once, at creation; if the value is still null the TextView shows empty text, and
		// later changes do not update the label.
		texVersionMobLocation.setText(AppManager.mobLocation);
	}
}
