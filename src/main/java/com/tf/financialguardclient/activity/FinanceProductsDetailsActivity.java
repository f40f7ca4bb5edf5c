/*
 * Shows one financial product passed in the "product" extra and lets the signed-in user add it to
 * or remove it from favorites. initData reads the product and fills the views through updataView,
 * which also picks which of the two favorite buttons is visible. addFavoriteEvent sends an add
 * request answered in this activity's onResult, and cancle_collecEvent sends a cancel request
 * answered by CancelCallBack. On success each swaps the buttons and broadcasts the
 * recommend-update action with the product id and an updata type of 1 or 2, followed by the
 * user-info action.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.FinancialProductsVo;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;

import retrofit.client.Response;

public class FinanceProductsDetailsActivity extends BaseActivity implements HttpCallBack.IpHttpCallBack<Result> {
	private LinearLayout rootLayout;
	private TextView nameText;
	private TextView startPriceText;
	private TextView interest_rate_text;
	private TextView start_pay_time;
	private TextView stop_pay_time;
	private TextView send_object;
	private TextView send_city;
	private TextView contactPerson;
	private TextView phoneTextView;
	private TextView addressTextView;
	private Button cancle_collectBtn;
	private Button addFavoriteBtn;

	private FinancialProductsVo financialProductsVo;
	/**
	 * Loading dialog for the add request; the cancel request uses delectDialog instead.
	 */
	private Dialog doalog;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_financeproductsdetails);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		nameText = (TextView) findViewById(R.id.nameText);
		startPriceText = (TextView) findViewById(R.id.startPriceText);
		interest_rate_text = (TextView) findViewById(R.id.interest_rate_text);
		start_pay_time = (TextView) findViewById(R.id.start_pay_time);
		stop_pay_time = (TextView) findViewById(R.id.stop_pay_time);
		send_object = (TextView) findViewById(R.id.send_object);
		send_city = (TextView) findViewById(R.id.send_city);
		contactPerson = (TextView) findViewById(R.id.contactPerson);
		phoneTextView = (TextView) findViewById(R.id.phoneTextView);
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		addFavoriteBtn = (Button) findViewById(R.id.addFavoriteBtn);
		cancle_collectBtn = (Button) findViewById(R.id.cancle_collectBtn);

		doalog = UIHelper.creatLoadingDialog(this, "正在处理，请稍候...");
	}

	private void updataView() {
		nameText.setText(financialProductsVo.getName());
		interest_rate_text.setText(financialProductsVo.getExpectedYield() + "%");
		// Start and end times go through StringUtils twice: first to milliseconds, then to the
		// displayed date text.
		start_pay_time.setText("起售日期：" + StringUtils.getDate2String(
				StringUtils.getTimeMillis(financialProductsVo.getStartTime())));
		stop_pay_time.setText("停售日期：" + StringUtils
				.getDate2String(StringUtils.getTimeMillis(financialProductsVo.getEndTime())));
		String pushObj = financialProductsVo.getPublishObj();
		// An empty publish object shows only the label; "1" shows individual and "2" enterprise,
		// any other number leaves the text as the layout set it, and a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		if (StringUtils.isEmpty(pushObj)) {
			send_object.setText("发行对象：");
		} else {
			int intPushObj = Integer.valueOf(pushObj);
			if (intPushObj == 1) {
				send_object.setText("发行对象：个人");
			} else if (intPushObj == 2) {
				send_object.setText("发行对象：企业");
			}
		}
		send_city.setText("发行地区：" + financialProductsVo.getPublishArea());
		contactPerson.setText("联系人：" + financialProductsVo.getContacts());
		phoneTextView.setText("手机号：" + financialProductsVo.getContactNumber());
		addressTextView.setText("最近办理地点：" + financialProductsVo.getAddr());
		startPriceText.setText(financialProductsVo.getMinMoney());

		UserInfoVo userInfo = appContext.getUserInfoVo();
		// The add button appears only for a signed-in user and a product whose isFavorite is not
		// 1; a signed-out user sees the cancel button, whose handler then sends them to
		// LoginActivity.
		if (userInfo != null && financialProductsVo.getIsFavorite() != 1) {
			cancle_collectBtn.setVisibility(View.GONE);
			addFavoriteBtn.setVisibility(View.VISIBLE);
		} else {
			addFavoriteBtn.setVisibility(View.GONE);
			cancle_collectBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		super.initData();
		// FavoritesActivity.onItemClick puts it there; without it the whole content area is hidden
		// and no view is filled.
		financialProductsVo = (FinancialProductsVo) this.getIntent().getSerializableExtra("product");
		if (financialProductsVo == null) {
			rootLayout.setVisibility(View.GONE);
		} else {
			rootLayout.setVisibility(View.VISIBLE);
			updataView();
		}
	}

	public void addFavoriteEvent(View view) {

		UserInfoVo userInfoVo = appContext.getUserInfoVo();
		// Signed out, the tap does nothing.
		if (userInfoVo != null) {
			addFavorite(userInfoVo.getUserId(), userInfoVo.getUserToken(), financialProductsVo.getFpId());
		}
	}

	public void cancle_collecEvent(View view) {
		if (financialProductsVo != null) {
			cancelFavorite(financialProductsVo);
		} else {
			ToastUtil.show(FinanceProductsDetailsActivity.this, "获取收藏信息失败！");
		}

	}

	/**
	 * 添加收藏到网络
	 */
	private void addFavorite(long userId, String token, long resId) {
		// The callback wraps this activity, so the response goes to onResult below.
		TPHttpRequest.getInstence().addFavorite(userId, token, 1, resId, new HttpCallBack<Result>(this));
		doalog.show();
	}

	/**
	 * Created on the first cancel and reused afterwards; CancelCallBack dismisses it.
	 */
	private Dialog delectDialog;

	private void cancelFavorite(FinancialProductsVo financialProductsVo) {

		UserInfoVo infoVo = appContext.getUserInfoVo();

		if (infoVo == null) {
			ToastUtil.show(this, "用户未登录");
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			// Same request as in FavoritesActivity, but this callback swaps the buttons and
			// broadcasts instead of editing a list.
			TPHttpRequest.getInstence().cancelFavorite(infoVo.getUserId(), infoVo.getUserToken(),
					financialProductsVo.getFpId(), new HttpCallBack<Result>(new CancelCallBack(financialProductsVo)));
			if (delectDialog == null) {
				delectDialog = UIHelper.creatLoadingDialog(FinanceProductsDetailsActivity.this, "正在删除，请稍后...");
			}
			delectDialog.show();

		}
	}

	/**
	 * 添加收藏网络请求回调
	 */
	@Override
	public void onResult(Result object, Response response) {
		doalog.dismiss();
		if (object != null) {
			if (object.getResultCode() == 1) {
				ToastUtil.show(this, "收藏成功！");
				addFavoriteBtn.setVisibility(View.GONE);
				cancle_collectBtn.setVisibility(View.VISIBLE);
				Intent updateListIntent = new Intent("com.tf.financialguardclient.updata.recommend.data");
				// Marked before it is attached as the extra, so the product carried by the
				// broadcast has isFavorite 1.
				financialProductsVo.setIsFavorite((short) 1);
				updateListIntent.putExtra("id", financialProductsVo.getFpId());
				// Type 1 makes FavoritesActivity.updataRecommedList append the attached product.
				updateListIntent.putExtra("updata", 1);
				updateListIntent.putExtra("financialProductsVo", financialProductsVo);
				sendBroadcast(updateListIntent);
				// Sent after the list update, with no extras.
				Intent findUserIntent = new Intent(UpDataUserInfoSevice.ACTIONNAME);
				sendBroadcast(findUserIntent);
			} else if (object.getResultCode() == -100) {
				ToastUtil.show(this, "登录超时!");
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			} else {
				ToastUtil.show(this, "收藏失败！");
			}
		} else {
			ToastUtil.show(this, "收藏失败！");
		}

	}

	/**
	 * 取消收藏 回调
	 */
	class CancelCallBack implements HttpCallBack.IpHttpCallBack<Result> {

		FinancialProductsVo financialProductsVo;

		public CancelCallBack(FinancialProductsVo financialProductsVo) {
			this.financialProductsVo = financialProductsVo;
		}

		@Override
		public void onResult(Result object, Response response) {
			delectDialog.dismiss();
			if (object != null) {
				if (object.getResultCode() == 1) {
					ToastUtil.show(FinanceProductsDetailsActivity.this, "取消收藏成功！");
					cancle_collectBtn.setVisibility(View.GONE);
					addFavoriteBtn.setVisibility(View.VISIBLE);
					Intent updateListIntent = new Intent("com.tf.financialguardclient.updata.recommend.data");
					updateListIntent.putExtra("id", financialProductsVo.getFpId());
					// Type 2 carries only the id, since the receiving list finds the entry by
					// fpId, so no product is attached.
					updateListIntent.putExtra("updata", 2);
					if (financialProductsVo != null) {
						// Flag 2 is not 1, so updataView would show the add button for this
						// product if it ran again.
						financialProductsVo.setIsFavorite((short) 2);
					}
					sendBroadcast(updateListIntent);
					Intent findUserIntent = new Intent(UpDataUserInfoSevice.ACTIONNAME);
					sendBroadcast(findUserIntent);
				} else if (object.getResultCode() == -100) {
					ToastUtil.show(FinanceProductsDetailsActivity.this, "登录超时!");
					Intent intent = new Intent(FinanceProductsDetailsActivity.this, LoginActivity.class);
					FinanceProductsDetailsActivity.this.startActivity(intent);
				} else {
					ToastUtil.show(FinanceProductsDetailsActivity.this, "取消收藏失败！");
				}
			} else {
				ToastUtil.show(FinanceProductsDetailsActivity.this, "取消收藏失败！");
			}
		}

	}
}
