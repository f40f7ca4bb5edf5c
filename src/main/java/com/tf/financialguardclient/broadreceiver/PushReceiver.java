/*
 * Handles push SDK broadcasts, dispatched on the integer "action" extra. Payload messages are
 * parsed from JSON with Gson into PushData<MsgTip>. Flag 110 with a positive numeric rpId posts a
 * notification that opens VerifyResultActivity with "from" set to PUSH_FROM, and it also
 * broadcasts UpDataUserInfoSevice.ACTIONNAME. Flag 120 builds a company-list message shown as a
 * dialog over the current activity. Client-id messages send the new id to the server for the
 * logged-in user, and the outcome is only logged.
 */
package com.tf.financialguardclient.broadreceiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.AppManager;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.activity.VerifyResultActivity;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;

import java.io.Serializable;

import retrofit.client.Response;

/**
 * 个推接收广播
 * 
 * 
 */
public class PushReceiver extends BroadcastReceiver {
	
	/**
	 * Marker put into the "from" extra; VerifyResultActivity compares against it to decide whether
	 * to fetch the record by id.
	 */
	public static final int PUSH_FROM = 1;
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		
		// A missing "action" key reads as 0 and falls to the default branch.
		switch (bundle.getInt("action")) {
		// =========== 消息数据回执 ===========
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String data;
			if (payload != null) {
				// The payload bytes are decoded with the platform default charset.
				data = new String(payload);
				Log.i("OP", data);
				if (!StringUtils.isEmpty(data)) {
					Gson gson = new Gson();
					// The TypeToken keeps the generic argument, so msgContent is built as a MsgTip
					// rather than a map.
					PushData<MsgTip> pushData = gson.fromJson(data,
							new TypeToken<PushData<MsgTip>>() {
							}.getType());
					MsgTip msgTip = pushData == null ? null : pushData.getMsgContent();
					if (pushData != null) {
						
						if (pushData.getMsgFlag() == 110) {
							if (msgTip != null && !StringUtils.isEmpty(msgTip.getRpId())) {
								try {
									// A non-numeric rpId throws NumberFormatException, which is
									// caught, so the message is dropped; ids of zero or below are
									// skipped as well.
									long resultId = Long.valueOf(msgTip.getRpId());
									if (resultId > 0) {
										notification(context, msgTip.getRpId());
										Intent serviceIntent = new Intent(
												UpDataUserInfoSevice.ACTIONNAME);
										context.sendBroadcast(serviceIntent);
									}
								} catch (NumberFormatException e) {
									
								}
							}
						} else if (pushData.getMsgFlag() == 120 && msgTip != null) {
						//公司非法集资提醒
							// No company name means no company entered the list.
							String[] companyNames = StringUtils.isEmpty(msgTip.getCompanyName())
									? new String[0] : msgTip.getCompanyName().split(",");
							int counts = msgTip.getReportCount();
							int scamCount =msgTip.getWorningCount();
							String message;
							// Example: counts 3 and names "A,B" build the prefix plus "A,B,". The
							// substring then removes the trailing comma before the closing text is
							// appended.
							if (companyNames.length > 0) {
								message = "主人您好，您提交审核的" + counts+"个公司中";
								for (String companyName : companyNames) {
									message = message + companyName + ",";
								}
								message = message.substring(0,
										message.length() - 1);
								message =message+"进入非法集资名单，祝您天天安全发财";
							} else {
								message = "主人您好，您提交审核的" + counts+"个公司今天没有进入非法集资名单，祝您天天安全发财";
								
							}
							
							Activity activity =  AppManager
									.getAppManager().currentActivity();
							// The dialog needs a foreground activity; with none, the message is
							// not shown.
							if (activity != null) {
								UIHelper.messageDialog(activity, "金融小卫士每日提醒", message);
								
							}
							
						}
					}
				}
			}
			break;
		case 10002:
			// 获取ClientID

			String cid = bundle.getString("clientid");
			Log.d("OP", "Got ClientID:" + cid);
			 Activity activity =  AppManager
					.getAppManager().currentActivity();
			// The client id is forwarded only when an activity exists and a user is logged in;
			// otherwise it is only logged.
			if(activity==null){
				
			}else{
				//调用服务更新推送id
				AppContext appContext  = (AppContext) AppManager.getAppManager().currentActivity().getApplicationContext();
				UserInfoVo userInfoVo = appContext.getUserInfoVo();
				if(userInfoVo!=null){
					updataClient(userInfoVo.getUserId(),userInfoVo.getUserToken(),cid);
				}
			}
			break;
		default:
			break;
		}

	}

	 private void updataClient(long userId, String userToken,String clientId) {
		 TPHttpRequest.getInstence().updateClientId(userId,userToken,clientId,new HttpCallBack<Result>(new UpdataClientCallBack()));
	    }
		
	 class UpdataClientCallBack implements HttpCallBack.IpHttpCallBack<Result> {

			@Override
			public void onResult(Result result, Response response) {
				Log.i("OP","更新Client "+(result==null?"失败":result.getResultCode()));
				
			}
	    }
	private void notification(Context context, String rpId) {
		
		
		Intent intent = new Intent(context,VerifyResultActivity.class);
		intent.putExtra("rpId", rpId);
		intent.putExtra("from", PUSH_FROM);
		// Request code 1 with FLAG_UPDATE_CURRENT, together with notification id 1, makes each new
		// result replace the previous notification and its extras, so only the latest rpId can be
		// opened.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent,  
				PendingIntent.FLAG_UPDATE_CURRENT);  
		NotificationManager mNotificationManager =  
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		
		

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		mBuilder.setContentTitle("金融小卫士")//设置通知栏标题  
		.setContentText("有新的处理结果") //设置通知栏显示内容  
		.setContentIntent(pendingIntent)//设置通知栏点击意图  
		.setTicker("金融小卫士，有新的处理结果") //通知首次出现在通知栏，带上升动画效果的  
		.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间  
		.setPriority(NotificationCompat.PRIORITY_DEFAULT)//设置该通知优先级  
		.setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消  
		.setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)  
		.setSmallIcon(R.mipmap.ic_launcher);//设置通知小ICON 
		mNotificationManager.notify(1, mBuilder.build());

	}

	/**
	 * Gson fills this by field name, so msgFlag and msgContent must match the JSON keys.
	 */
	public class PushData<T> implements Serializable {
		private static final long serialVersionUID = 1L;

		private int msgFlag;
		private T msgContent;

		public int getMsgFlag() {
			return msgFlag;
		}

		public void setMsgFlag(int msgFlag) {
			this.msgFlag = msgFlag;
		}

		public T getMsgContent() {
			return msgContent;
		}

		public void setMsgContent(T msgContent) {
			this.msgContent = msgContent;
		}
	}
	public class MsgTip {
		/**
		 * Kept as a string and parsed in onReceive, where a non-numeric value is ignored.
		 */
		private String rpId;
		private int reportCount;
		private int  worningCount;
		private String companyName;
		public String getRpId() {
			return rpId;
		}
		public void setRpId(String rpId) {
			this.rpId = rpId;
		}
		public int getReportCount() {
			return reportCount;
		}
		public void setReportCount(int reportCount) {
			this.reportCount = reportCount;
		}
		public int getWorningCount() {
			return worningCount;
		}
		public void setWorningCount(int worningCount) {
			this.worningCount = worningCount;
		}
		public String getCompanyName() {
			return companyName;
		}
		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}
		
	}
}
