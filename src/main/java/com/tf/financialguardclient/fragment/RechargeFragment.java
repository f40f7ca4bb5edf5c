/*
 * Takes an amount, asks the server to create a top-up order for the logged-in user and, when that
 * succeeds, pays the order for the same amount, then broadcasts an action so the user data is
 * reloaded. Control passes from onClick to OrderCallBack and then to PayCallBack. The loading
 * dialog opened in onClick stays up across both requests and is closed by whichever callback ends
 * the chain. The amount field is read again by the payment step when the order answer arrives.
 */
package com.tf.financialguardclient.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.activity.LoginActivity;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.CusOrder;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;

import retrofit.client.Response;

/**
 * 充值：输入金额，支付宝充值先创建充值订单，再支付该订单；成功后广播刷新用户信息（余额）
 */
public class RechargeFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private EditText amountEdit;
	private Dialog payDialog;
	/**
	 * Set by each click and read again in OrderCallBack to pay the created order.
	 */
	private double amount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept; a kept view is detached from its old parent first.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_select_recharge_type, null);
			amountEdit = (EditText) rootView.findViewById(R.id.amount_of_money_edit);
			rootView.findViewById(R.id.alipay_to_recharge).setOnClickListener(this);
		}
		return rootView;
	}

	/**
	 * 支付宝充值
	 */
	@Override
	public void onClick(View v) {
		try {
			// Empty or non-numeric text becomes 0 and is rejected below, as are negatives; e.g.
			// "abc" gives 0 and a toast, while "50.5" goes on.
			amount = Double.valueOf(amountEdit.getText().toString());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			ToastUtil.show(getActivity(), "请输入正确的充值金额！");
			return;
		}
		UserInfoVo userInfoVo = ((AppContext) getActivity().getApplicationContext()).getUserInfoVo();
		// Without a cached user the login screen opens and no request is sent.
		if (userInfoVo == null) {
			ToastUtil.show(getActivity(), "登录超时，请重新登录！");
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			TPHttpRequest.getInstence().createCusOrder(userInfoVo.getUserId(), userInfoVo.getUserToken(), amount,
					new HttpCallBack<CommonResult<CusOrder>>(new OrderCallBack(userInfoVo)));
			// The dialog is built once and reused on later clicks.
			if (payDialog == null) {
				payDialog = UIHelper.creatLoadingDialog(getActivity(), "正在支付，请稍后...");
			}
			payDialog.show();
		}
	}

	/**
	 * 创建充值订单 回调：成功即支付该订单
	 */
	class OrderCallBack implements HttpCallBack.IpHttpCallBack<CommonResult<CusOrder>> {
		UserInfoVo userInfoVo;

		OrderCallBack(UserInfoVo userInfoVo) {
			this.userInfoVo = userInfoVo;
		}

		@Override
		public void onResult(CommonResult<CusOrder> object, Response response) {
			// Success means result code 1 with an order body; the order number from that body is
			// paid with the same user id and token.
			if (object != null && object.getResultCode() == 1 && object.getData() != null) {
				TPHttpRequest.getInstence().payForCusOrder(userInfoVo.getUserId(), userInfoVo.getUserToken(),
						object.getData().getOrderNo(), amount, new HttpCallBack<Result>(new PayCallBack()));
			} else {
				// Ending the chain here closes the dialog from onClick, and no payment request is
				// made.
				payDialog.dismiss();
				ToastUtil.show(getActivity(), "支付失败！");
			}
		}
	}

	/**
	 * 支付 回调
	 */
	class PayCallBack implements HttpCallBack.IpHttpCallBack<Result> {

		@Override
		public void onResult(Result object, Response response) {
			// The dialog closes first, whatever the result.
			payDialog.dismiss();
			if (object != null && object.getResultCode() == 1) {
				ToastUtil.show(getActivity(), "支付成功！");
				// UpDataUserInfoSevice reloads the user, and the wallet then shows the new balance.
				getActivity().sendBroadcast(new Intent(UpDataUserInfoSevice.ACTIONNAME));
			} else {
				ToastUtil.show(getActivity(), "支付失败！");
			}
		}
	}
}
