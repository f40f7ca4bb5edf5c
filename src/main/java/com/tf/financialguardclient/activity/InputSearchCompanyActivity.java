/*
 * Lets a signed-in user search a company by name in one of two categories, chosen by the button
 * pressed. search sends the query with the stored user id and token. When data comes back,
 * SearchCallBack opens ThoroughInfoActivity; when the result is 1 but there is no data, it calls
 * creatConsumeOrderNo, and that reply opens ConsumeWarnActivity. A missing user or a -100 result
 * sends the user to LoginActivity.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.CusOrder;
import com.tf.financialguardclient.bean.Thorough;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.HttpCallBack.IpHttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.List;

import retrofit.client.Response;

public class InputSearchCompanyActivity extends BaseActivity {

	private EditText editText;
	Dialog searchDialog;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_input_search_company);
		editText = (EditText) findViewById(R.id.editText);
	}

	/*
	 * 
	 * 查询信息
	 */
	public void serachInfoEvent(View view) {

		int id = view.getId();
		String nameCom = editText.getText().toString();
		// The name is checked before the button id, so every button, the credit one included,
		// first needs a non-empty name of at most 20 characters.
		if (StringUtils.isEmpty(nameCom)) {
			ToastUtil.show(this, "请输入公司名称！");
			return;
		} else if (nameCom.length() > 20) {
			ToastUtil.show(this, "公司名称请保持在20个字符以内！");
			return;
		}

		if (id == R.id.falvBtn) {
			// The key code goes as a string into the request and as an int that the callbacks
			// carry forward.
			search("40", 40, nameCom);
		} else if (id == R.id.companyBtn) {
			search("11", 11, nameCom);
		} else if (id == R.id.creditBtn) {
			ToastUtil.show(this,"该功能暂未开放！");
		}

	}

	private void search(String keyCode, final int searchType, final String nameCom) {
		// Created on the first search and kept; creatConsumeOrderNo and both callbacks use this
		// same dialog.
		if (searchDialog == null) {
			searchDialog = UIHelper.creatLoadingDialog(this, "正在查询，请稍后...");
		}
		AppContext appContext = (AppContext) this.getApplicationContext();
		UserInfoVo infoVo = appContext.getUserInfoVo();
		if (infoVo != null) {

			// keyCode 11 工商 ，40法律
			TPHttpRequest.getInstence().search(infoVo.getUserId(), infoVo.getUserToken(), nameCom, keyCode,
					new HttpCallBack<>(new SearchCallBack(searchType, nameCom)));
			searchDialog.show();
		} else {
			// Without a stored user, no request is sent and the login screen opens instead.
			Intent intent = new Intent(InputSearchCompanyActivity.this, LoginActivity.class);
			this.startActivity(intent);
		}
	}
	
	/**
	 * Relies on searchDialog already existing, which holds because its only caller is
	 * SearchCallBack, reached after search created the dialog.
	 */
	private void creatConsumeOrderNo(String keyCode,final int orderNoType,final String keyWords){
		AppContext appContext = (AppContext) this.getApplicationContext();
		UserInfoVo infoVo = appContext.getUserInfoVo();
		if (infoVo != null) {

			// keyCode 11 工商 ，40法律
			TPHttpRequest.getInstence().creatConsumeOrderNo(infoVo.getUserId(), infoVo.getUserToken(), keyCode,
					new HttpCallBack<>(new ConsumeOrderNoCallBack(orderNoType,keyWords)));
			searchDialog.show();
		} else {
			Intent intent = new Intent(InputSearchCompanyActivity.this, LoginActivity.class);
			this.startActivity(intent);
		}
	}
	

	class SearchCallBack implements IpHttpCallBack<CommonResult<List<Object>>> {
		int searchType = 0;
		String keyWords;

		public SearchCallBack(int searchType, String keyWords) {
			this.searchType = searchType;
			this.keyWords = keyWords;
		}

		@Override
		public void onResult(CommonResult<List<Object>> object, Response response) {
			// Dismissed before any branch; if the order step follows, creatConsumeOrderNo shows it
			// again for the second request.
			searchDialog.dismiss();
			if (object == null) {
				ToastUtil.show(InputSearchCompanyActivity.this, "查询信息失败！");
			} else {
                int resultCode = object.getResultCode();
				if(resultCode==1){
					if (object.getData() == null) {// 没有数据

						// A successful search with no data leads to the order step, e.g.
						// searchType 40 becomes key code "40".
						creatConsumeOrderNo(searchType+"",searchType,keyWords);

					} else {
						Intent intent = new Intent(InputSearchCompanyActivity.this, ThoroughInfoActivity.class);
						intent.putExtra("thorough", new Thorough(searchType, object.getData()));
						startActivity(intent);
					}
				}else if (resultCode == -100) {
					ToastUtil.show(InputSearchCompanyActivity.this, "登录超时,请重新登录");
					Intent intent = new Intent(InputSearchCompanyActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					ToastUtil.show(InputSearchCompanyActivity.this, "查询信息失败！");
				}
				
				
			}
		}
	}

	class ConsumeOrderNoCallBack implements IpHttpCallBack <CommonResult<CusOrder>>{

		int orderNoType;
		String keyWords;
		public ConsumeOrderNoCallBack(int orderNoType,String keyWords){
	        
			this.orderNoType=orderNoType;
			this.keyWords=keyWords;
		}
		
		@Override
		public void onResult(CommonResult<CusOrder> object, Response response) {

			searchDialog.dismiss();
			if (object == null) {
				ToastUtil.show(InputSearchCompanyActivity.this, "查询失败！");
			} else {
				int resultCode = object.getResultCode();
				if (resultCode == 1) {
					CusOrder cusOrder = object.getData();
					Intent intent = new Intent(InputSearchCompanyActivity.this,ConsumeWarnActivity.class);
					intent.putExtra("cusOrder", cusOrder);
					// Stored under keyCode as an int, 11 or 40, not as the string sent in the
					// request.
					intent.putExtra("keyCode", orderNoType);
					intent.putExtra("keyWords", keyWords);
					InputSearchCompanyActivity.this.startActivity(intent);
				}else if (resultCode == -100) {
					ToastUtil.show(InputSearchCompanyActivity.this, "登录超时，请重新登录！");
					Intent intent = new Intent(InputSearchCompanyActivity.this, LoginActivity.class);
					InputSearchCompanyActivity.this.startActivity(intent);
				}else{
					ToastUtil.show(InputSearchCompanyActivity.this, "查询失败！");
				}

			}
			
		}
		
	}
}
