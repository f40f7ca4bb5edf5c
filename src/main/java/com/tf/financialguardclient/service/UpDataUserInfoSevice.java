/*
 * Refreshes the cached user info whenever another component broadcasts ACTIONNAME. The receiver
 * only raises the isUpdata flag. A background thread loops until onDestroy and calls findUserInfo
 * whenever the flag is up; findUserInfo sends a request with the stored user id and token. The
 * reply comes back in onResult, which stores the data in AppContext and broadcasts an update
 * action. The two volatile flags are the only state shared between the receiver, the loop thread
 * and the callback.
 */
package com.tf.financialguardclient.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import retrofit.client.Response;

/**
 * 用于更新统廨用户信息<br>
 */
public class UpDataUserInfoSevice extends Service implements HttpCallBack.IpHttpCallBack<CommonResult<UserInfoVo>> {
	
	public static String ACTIONNAME = "com.tf.financialguardclient.findUserinfo";
	
	/**
	 * Set by the receiver and by a null reply; cleared by findUserInfo once it runs.
	 */
	private volatile boolean isUpdata = false;
	/**
	 * Cleared in onDestroy to let the loop thread finish.
	 */
	private volatile boolean isWhile = true;

	@Override
	public void onCreate() {
		super.onCreate();
		
		IntentFilter filter = new IntentFilter(ACTIONNAME);
		// Paired with unregisterReceiver in onDestroy, so the receiver only lives as long as the
		// service.
		registerReceiver(broadcastReceiver, filter);

		new Thread(){
			@Override
			public void run() {
				// Each pass re-reads the flag; the loop never blocks, so a request goes out on the
				// first pass after a broadcast.
				while(isWhile){
					if(isUpdata){
						findUserInfo();
					}
				}
			}
		}.start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTIONNAME)) {
				isUpdata = true;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		isWhile = false;
	}

	@Override
	public void onResult(CommonResult<UserInfoVo> commonResult, Response response) {
		if(commonResult!=null){
			if(commonResult.getResultCode()==1){
				AppContext myApplication = (AppContext) getApplicationContext();
				if(commonResult.getData()!=null){
					myApplication.setUserInfoVo(commonResult.getData());
					//发送用户信息修改广播
					
					Intent intent = new Intent("com.tf.financialguardclient.updatauser");
					// Cleared before the update broadcast so a listener that re-broadcasts
					// ACTIONNAME raises the flag again.
					this.isUpdata = false;
					sendBroadcast(intent);
				} else {
					Log.i("OP","+------service获取用户为空-------------");
				}
				
			} else {
				Log.i("OP","+------service获取用户数据失败-------------"+commonResult.getResultCode());

			}
		} else {
			Log.i("OP","+------service获取用户数据失败-------------");
			// A null reply raises the flag again, so the loop thread retries on its next pass.
			isUpdata = true;
		}
		
	}
	
	/**
	 * 查询用户信息
	 */
	private void findUserInfo() {
		AppContext myApplication = (AppContext) getApplicationContext();
		UserInfoVo userInfo = myApplication.getUserInfoVo();
		
		// With no stored user, no request is sent, but the flag is still cleared below.
		if(userInfo != null){
			TPHttpRequest.getInstence().findUserInfo(userInfo.getUserId(), userInfo.getUserToken(), new HttpCallBack<CommonResult<UserInfoVo>>(this));
		}
		// Cleared as soon as the request is issued; the reply arrives later through onResult.
		this.isUpdata = false;
	}

	
	
}
