/*
 * Shows the outcome of one submitted report in two switchable fragments and decides whether the
 * evaluate button is offered. The record comes either as a serialized "result" extra or, when the
 * launch came from a push notification, is fetched by id over HTTP. In that case onResult stores
 * it, refreshes the title and asks the result fragment to redraw. Two broadcast receivers,
 * registered in initData and unregistered in onDestroy, keep the recommend list and the evaluate
 * button in step with other screens. resultRecordVo is the shared state that updateTitle and
 * evaluateEvent read.
 */
package com.tf.financialguardclient.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tf.financialguardclient.AppManager;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.SystemBarTintManager;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.broadreceiver.PushReceiver;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.fragment.RecommendFragment;
import com.tf.financialguardclient.fragment.VerifyResultFragment;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import retrofit.client.Response;

/**
 * 审核详情APP
 * 
 */
public class VerifyResultActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, HttpCallBack.IpHttpCallBack<CommonResult<ReportRecordVo>> {
	/**
	 * Action of recommend-list update broadcasts; updataListReceiver passes their "id" and
	 * "updata" extras on to the recommend fragment.
	 */
	public static final String UPDATELIST = "com.tf.financialguardclient.updata.recommend.data";
	private FragmentManager mFragmentMan;
	/**
	 * Starts null, so the first switchContent call adds the result fragment without hiding
	 * anything.
	 */
	private Fragment mContentFragment; // 当前显示的fragment
	private TextView titleTextView;
	/**
	 * Public record of the report being shown; it is cleared on every new intent and replaced
	 * after a successful fetch.
	 */
	public ReportRecordVo resultRecordVo = null;
	private VerifyResultFragment verifyResultFragment;
	private RecommendFragment recommendFragment;
	private RadioGroup result_group;
	public Button evaluateEvent;
	/**
	 * 广播类
	 */
	UpdataReceiver updataReceiver = new UpdataReceiver();
	/**
	 * Created on the first fetch and reused by later fetches; onResult dismisses it.
	 */
	Dialog findReportDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyresult);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.main_color_tone);
		}
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        evaluateEvent = (Button) findViewById(R.id.evaluateEvent);
        AppManager.getAppManager().addActivity(this);
        result_group = (RadioGroup) findViewById(R.id.result_group);
        result_group.setOnCheckedChangeListener(this);
        mFragmentMan = this.getSupportFragmentManager();
        verifyResultFragment = new VerifyResultFragment();
        switchContent(mContentFragment, verifyResultFragment);
        // Runs after verifyResultFragment exists, because the receivers and the fetch callback
        // call methods on it.
        initData();
    } 
	@TargetApi(Build.VERSION_CODES.KITKAT)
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
		win.getDecorView().setFitsSystemWindows(true);
	}
	/**
	 * The reply arrives in this activity's onResult, which dismisses the dialog shown here.
	 */
	private void findReportRecordById(long prId) {
		TPHttpRequest.getInstence().findReportRecordById(prId,
				new HttpCallBack<CommonResult<ReportRecordVo>>(this));

		if (findReportDialog == null) {
			findReportDialog = UIHelper.creatLoadingDialog(this, "正在获取处理结果，请稍候...");
		}
		findReportDialog.show();

	}

	/**
	 * 推荐列表更新广播的过滤器
	 */
	private IntentFilter updataListFilter = new IntentFilter(UPDATELIST);
	/**
	 * Reads the launch intent, then registers both receivers, which stay registered until
	 * onDestroy.
	 */
	private void initData() {
		getData(getIntent());
		registerReceiver(updataListReceiver, updataListFilter);// 注册广播
		registerReceiver(updataReceiver, new IntentFilter(
				"com.tf.evalate_done_update_all_verify_result_data"));
	}

	/**
	 * 监听推荐列表更新广播
	 */
	private BroadcastReceiver updataListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (VerifyResultActivity.UPDATELIST.equals(intent.getAction())) {
				// Missing extras default to 0 and are passed on unchanged.
				long id = intent.getLongExtra("id", 0);
				int updata = intent.getIntExtra("updata", 0);
				// The recommend fragment is created only when its tab is first chosen, so updates
				// that arrive earlier are dropped.
				if (recommendFragment != null) {
					recommendFragment.updataRecommedList(id, updata);
				}
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears the previous record so a failed or pending fetch never leaves the old report on
		// screen.
		resultRecordVo = null;
		getData(intent);
	}
	/**
	 * Shows evaluate only when the record has a process result and a score of zero or below; a
	 * missing score counts as "0". Example: processResult "done" with score "" gives 0, so the
	 * button is visible; score "5" hides it. Report types 3, 1 and 4 each select a title string,
	 * and any other type leaves the title as it was.
	 */
	private void updateTitle() {

		if (resultRecordVo != null) {
			String processRsult = resultRecordVo.getProcessResult();
			String score = resultRecordVo.getScore();
			if (StringUtils.isEmpty(score)) {
				score = "0";
			}
			Short evaluation = Short.valueOf(score);
			if (!StringUtils.isEmpty(processRsult)
					&& (evaluation == null || (evaluation != null && evaluation <= 0))) {
				evaluateEvent.setVisibility(View.VISIBLE);
			} else {
				evaluateEvent.setVisibility(View.GONE);
			}
			int reportType = Integer.valueOf(resultRecordVo.getReportType());
			if (reportType == 3) {
				titleTextView.setText(getString(R.string.text_company_verify));
			} else if (reportType == 1) {
				titleTextView.setText(getString(R.string.text_report_person));
			} else if (reportType == 4) {
				titleTextView.setText(getString(R.string.text_product_verify));
			}
		} else {
			evaluateEvent.setVisibility(View.GONE);
			titleTextView.setText("");
		}
	}
	/**
	 * When "from" equals PUSH_FROM, the "rpId" string is trimmed, parsed and fetched; otherwise
	 * the serialized record is used directly. If that record is null, updateTitle hides the button
	 * and clears the title.
	 */
	private void getData(Intent intent) {
		int from = intent.getIntExtra("from", 0);
		String rpId = intent.getStringExtra("rpId");
		resultRecordVo = (ReportRecordVo) intent.getSerializableExtra("result");
		if (from == PushReceiver.PUSH_FROM) {
			findReportRecordById(Long.valueOf(rpId.trim()));
		} else {
			updateTitle();
		}
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(updataListReceiver);
		unregisterReceiver(updataReceiver);
	}

	/**
	 * Does nothing when the target is already current. Otherwise the target is added on its first
	 * showing and only shown after that, while the previous fragment is hidden rather than
	 * removed, so its state survives tab switches.
	 */
	private void switchContent(Fragment from, Fragment to) {
		if (mContentFragment != to) {
			mContentFragment = to;
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				if (from != null) {
					transaction.hide(from).add(R.id.framelayout, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
				} else {
					transaction.add(R.id.framelayout, to).commit();
				}
			} else {
				if (from != null) {
					transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
				} else {
					transaction.show(to).commit();
				}
			}
		}
	}

	/**
	 * 返回事件
	 * 
	 * @param view
	 */
	public void backEvent(View view) {
		// Closes through AppManager, which onCreate registered this activity with.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the on-screen back button.
		backEvent(null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 if (checkedId == R.id.result) {
		     switchContent(mContentFragment, verifyResultFragment);
		 } else if (checkedId == R.id.recommend) {
			 // Created once and reused on later selections.
			 if (recommendFragment == null) {
				 recommendFragment = new RecommendFragment();
			 }
		     switchContent( mContentFragment, recommendFragment);	
		 }
	}

	public void evaluateEvent(View view) {
		Intent intent = new Intent(this, EvaluateActivity.class);
		// Passes the current record, which is still null if no fetch has completed yet.
		intent.putExtra("result", resultRecordVo);
		startActivity(intent);
	}

	@Override
	public void onResult(CommonResult<ReportRecordVo> result, Response response) {

		// The dialog closes for every outcome. A null result and any code other than 1 or -100
		// show the same failure toast; -100 also opens the login screen.
		findReportDialog.dismiss();
		if (result == null) {
			ToastUtil.show(this, "获取结果失败!");
		} else if (result.getResultCode() == 1) {
            this.resultRecordVo = result.getData();
            updateTitle();
            verifyResultFragment.updataView();
		} else if (result.getResultCode() == -100) {
			ToastUtil.show(this, "登录超时!");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			ToastUtil.show(this, "获取结果失败!");
		}
	}
	/**
	 * Handles the broadcast sent after an evaluation is finished. It writes the new score into the
	 * matching record held by the result fragment and hides the evaluate button.
	 */
	class UpdataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.tf.evalate_done_update_all_verify_result_data")) {
				// Missing extras default to 0.
				short score = intent.getShortExtra("score", (short) 0);
				long rpId = intent.getLongExtra("rpId", 0L);
				verifyResultFragment.updataReportRecordVoById(rpId, score);
				evaluateEvent.setVisibility(View.GONE);
			}

		}
	}
}
