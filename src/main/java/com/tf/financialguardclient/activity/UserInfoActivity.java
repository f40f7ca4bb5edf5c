/*
 * Shows the current user's profile summary, read from the user info that appContext holds, and
 * links to related screens. initView must run before initData, because updateUserInfo writes into
 * the views that initView looks up. The same refresh runs at start and whenever a broadcast with
 * action com.tf.financialguardclient.updatauser arrives; the receiver is registered in initData
 * and unregistered in onDestroy. Logging out clears the stored login data and then sends that same
 * broadcast, which this screen's receiver also catches.
 */
package com.tf.financialguardclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.weight.CircleImageView;

public class UserInfoActivity extends BaseActivity {

    private CircleImageView userImg;
    private TextView ranking;
    private TextView report;
    private TextView score;
    private TextView phoneTextView;
    private TextView favoritesNumTextView;
    private TextView reportHistoryNumTextView;
    private TextView balanceTextView;
    /**
     * The broadcast in exitsLoginEvent uses this same action string. The two must stay identical,
     * or logout will not refresh this screen.
     */
    private IntentFilter updataUserInfoFilter = new IntentFilter("com.tf.financialguardclient.updatauser");

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_userinfo);
        userImg = (CircleImageView) findViewById(R.id.userImg);
        ranking = (TextView) findViewById(R.id.ranking);
        report = (TextView) findViewById(R.id.report);
        score = (TextView) findViewById(R.id.score);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        favoritesNumTextView = (TextView) findViewById(R.id.favoritesNumTextView);
        reportHistoryNumTextView = (TextView) findViewById(R.id.reportHistoryNumTextView);
        balanceTextView = (TextView) findViewById(R.id.balanceTextView);

    }

    @Override
    public void initData() {
        super.initData();
        updateUserInfo();
        registerReceiver(updataUserInfoReceiver, updataUserInfoFilter);
    }

    /**
     * Reads the user info from appContext on every call instead of caching it, so it reflects
     * logins and logouts signalled by the broadcast. A null info clears the name, count and
     * balance fields, but ranking, report and score keep their previous text.
     */
    private void updateUserInfo() {
        UserInfoVo info = appContext.getUserInfoVo();
		if (info != null) {
            phoneTextView.setText(info.getUserName());
            favoritesNumTextView.setText("共" + info.getFavoriteTimes() + "条");
            reportHistoryNumTextView.setText("共" + info.getReportTimes() + "个");

            // Bounds must be set before the drawable goes into an ImageSpan, or it draws with zero
            // size; here the image's natural size is used.
            Drawable flowerDrawable = getResources().getDrawable(R.mipmap.ui_flower);
            flowerDrawable.setBounds(0, 0, flowerDrawable.getIntrinsicWidth(), flowerDrawable.getIntrinsicHeight());
            // Ranking, report count and score are boxed numbers that may be null. A null or
            // non-positive value shows a placeholder or 0 rather than the raw value.
            if (info.getRanking() != null && info.getRanking() > 0) {
                ranking.setText("排名:" + info.getRanking() + "位");
            } else {
                ranking.setText("排名:暂无");
            }
            if (info.getReportTimes() != null && info.getReportTimes() > 0) {
                report.setText("上传:" + info.getReportTimes() + "条");
            } else {
                report.setText("上传:" + 0 + "条");
            }

            if(info.getScore() != null && info.getScore() > 0){
                score.setText("获得" + info.getScore() + "朵icon");
            }else{
                score.setText("获得" + 0 + "朵icon");
            }
            // Replace the trailing "icon" text with the flower image
            SpannableString spannable = new SpannableString(score.getText().toString());
            ImageSpan span = new ImageSpan(flowerDrawable, ImageSpan.ALIGN_BOTTOM);
            // The span covers the last four characters, which are the word "icon" appended above.
            // For example, score 3 gives "获得3朵icon" (length 8), so indices 4 to 8 become the
            // flower. Changing that suffix means changing this 4.
            spannable.setSpan(span, score.getText().length() - 4, score.getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            score.setText(spannable);
            balanceTextView.setText("余额为" + info.getBalance() + "元");
        } else {
			balanceTextView.setText("");
            phoneTextView.setText("");
            favoritesNumTextView.setText("");
            reportHistoryNumTextView.setText("");
        }

    }
	
	/**
	 * Runs on the update broadcast and simply reruns updateUserInfo, so logins and the logout
	 * below both redraw the screen.
	 */
	private BroadcastReceiver updataUserInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateUserInfo();
		}
	};

    public void rankListEvent(View view) {
        Intent intent = new Intent(this, RankingListActivity.class);
        startActivity(intent);
    }

    public void favoriteEvent(View view) {
        Intent intent = new Intent(this, FavoritesActivity.class);
        startActivity(intent);
    }

    public void versionEvent(View view) {
        Intent intent = new Intent(this, VersionInfoActivity.class);
        startActivity(intent);
    }

    public void changePasswordEvent(View view) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    public void reportHistortEvent(View view) {
        Intent intent = new Intent(this, ReportHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * 用户意见
     *
     * @param view
     */
    public void userOpinionEvent(View view){
        Intent intent = new Intent(this, UserOpinionActivity.class);
        startActivity(intent);
    }

    /**
     * 我的余额
     * @param view
     */
    public void myWalletEvent(View view){
        // With no user info the wallet is not opened; the user is sent to login instead.
        if (appContext.getUserInfoVo() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MyWalletActivity.class);
            startActivity(intent);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData. Without it the receiver stays registered after
		// the activity is gone.
		unregisterReceiver(updataUserInfoReceiver);
	}
	
	/**
	 * Clears the three stored login entries in WisehomeSp and the in-memory user info before
	 * broadcasting, so receivers that call getUserInfoVo see null. It then closes this screen.
	 */
	public void exitsLoginEvent(View view){
		appContext.setLocalShareData(this, "WisehomeSp","userName", null);
		appContext.setLocalShareData(this, "WisehomeSp","loginSequence", null);
		appContext.setLocalShareData(this, "WisehomeSp", "userinfo", null);
		appContext.setUserInfoVo(null);
		
		Intent intent = new Intent("com.tf.financialguardclient.updatauser");
        sendBroadcast(intent); 
		backEvent(null);
	}
}
