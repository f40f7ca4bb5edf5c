/*
 * Opens the page at the Intent's "url" in a WebView behind a loading dialog, which onPageFinished
 * closes. Right after the load starts, noticeReaded tells the server that item "catchId" was read,
 * without waiting for the page, and ignores the answer.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import retrofit.client.Response;

/**
 * 新闻详情。
 *
 */
public class NewsDetailActivity extends BaseActivity {
	
	private WebView webView;
	private String url;
	private String catchId;
	private Dialog waitDialog;
	
	@Override
	public void initView() {
		super.initView();
		
		setContentView(R.layout.activity_news_detail);
		webView = (WebView)findViewById(R.id.webView1);
		url = getIntent().getStringExtra("url");
		catchId = getIntent().getStringExtra("catchId");
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// waitDialog is assigned below before loadUrl is called, so it is already set when
				// this callback runs.
				waitDialog.cancel();
			}
		});
		waitDialog = UIHelper.creatLoadingDialog(NewsDetailActivity.this, "正在获取数据...");
		waitDialog.show();
		webView.loadUrl(url);
		noticeReaded();
	}
	//接收后，通知后台
	private void noticeReaded(){
		AppContext context = (AppContext) getApplicationContext();
		UserInfoVo info = context.getUserInfoVo();
		// Uses the signed-in user's id and token from AppContext for the read notice.
		TPHttpRequest.getInstence().sendReaded(info.getUserId(),
				info.getUserToken(), catchId,
				new HttpCallBack<Result>(new HttpCallBack.IpHttpCallBack<Result>(){

					@Override
					public void onResult(Result object, Response response) {
						//不作任何操作
					}
				}));
	}
}
