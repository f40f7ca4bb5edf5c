/*
 * Wallet screen that shows the user's balance above a tab group, switching the R.id.framelayout
 * container between a recharge fragment and a bill fragment. onCreate tints the status bar on API
 * 19 and later, shows the recharge fragment, and registers a receiver for the "updatauser"
 * broadcast so the balance text is redrawn; onDestroy unregisters it. Fragments are made on first
 * use and kept, and switching hides one and shows the other, so each keeps its state.
 */
package com.tf.financialguardclient.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.AppManager;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.SystemBarTintManager;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.fragment.BillFragment;
import com.tf.financialguardclient.fragment.RechargeFragment;

/**
 * 我的钱包
 *
 */
public class MyWalletActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private Fragment mContentFragment;
	private FragmentManager mFragmentMan;
	private RechargeFragment rechargeFragment;
	private RadioGroup walletGroup;
	private BillFragment billFragment;
	/**
	 * Action the balance receiver listens for; any broadcast with it makes updatBalance reread the
	 * user data.
	 */
	private IntentFilter updataUserInfoFilter = new IntentFilter("com.tf.financialguardclient.updatauser");
	private TextView balanceTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so the status bar is made translucent and
		// tinted only there.
		if (Build.VERSION.SDK_INT >= 19){
			setTranslucentStatus(true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(R.color.main_color_tone);
		}
		AppManager.getAppManager().addActivity(this);
		mFragmentMan = getSupportFragmentManager();
		rechargeFragment = new RechargeFragment();
		walletGroup = (RadioGroup)findViewById(R.id.walletGroup);
		walletGroup.setOnCheckedChangeListener(this);
		balanceTextView = (TextView)findViewById(R.id.balanceTextView);
		// mContentFragment is still null here, so switchContent takes the branch that adds without
		// hiding anything.
		switchContent(mContentFragment, rechargeFragment);
		initData();
	}


	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
		// Makes the content keep clear of the translucent status bar instead of drawing under it.
		win.getDecorView().setFitsSystemWindows(true);
	}

	private void initData(){
		AppContext appContext = (AppContext) getApplicationContext();
		UserInfoVo userInfoVo = appContext.getUserInfoVo();
		if(userInfoVo!=null){
			balanceTextView.setText("¥" + userInfoVo.getBalance() + "元");
		} else {
			balanceTextView.setText("¥0.00元");
		}
		// Registered once per activity and paired with unregisterReceiver in onDestroy.
		registerReceiver(updataUserInfoReceiver, updataUserInfoFilter);
	}

	/**
	 * 刷新余额
	 */
	public void updatBalance(){
		AppContext appContext = (AppContext) getApplicationContext();
		UserInfoVo userInfoVo = appContext.getUserInfoVo();
		if (userInfoVo != null) {
			balanceTextView.setText("你的余额为" + userInfoVo.getBalance() + "元");
		}else{
			balanceTextView.setText("");
		}
	}
	
	private BroadcastReceiver updataUserInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updatBalance();
		}
		
	};

	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(updataUserInfoReceiver);
	}

	private void switchContent(Fragment from, Fragment to) {
		// Picking the fragment already shown does nothing. The first time a fragment is shown it
		// is added to the container; after that the current one is hidden and the target shown, so
		// none are replaced or destroyed.
		if (mContentFragment != to) {
			mContentFragment = to;
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			if (!to.isAdded()) {
				if (from != null) {
					transaction.hide(from).add(R.id.framelayout, to).commit();
				} else {
					transaction.add(R.id.framelayout, to).commit();
				}
			} else {
				if (from != null) {
					transaction.hide(from).show(to).commit();
				} else {
					transaction.show(to).commit();
				}
			}
		}
	}

	// 用户点击监听
	public void backEvent(View view) {
		// The back button and the back key both finish through AppManager, which got this activity
		// in onCreate.
		AppManager.getAppManager().finishActivity(MyWalletActivity.this);
	}
	
	@Override
	public void onBackPressed() {
		backEvent(null);
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.recharge:
			// rechargeFragment is set in onCreate, so only the bill fragment is actually created
			// here, on its first selection.
			if(rechargeFragment ==null)
				rechargeFragment = new RechargeFragment();
			switchContent(mContentFragment, rechargeFragment);
			break;
		case R.id.bill:
			if (billFragment == null)
				billFragment = new BillFragment();
			switchContent(mContentFragment, billFragment);
			break;
		}
	}
}
