/*
 * Lets the user rate the report record passed in the "result" extra by choosing one of five radio
 * options, then sends that score to the server. Each option maps to a score from 5 down to 1,
 * stored in evealuta_score. submitEvent sends the score with the activity as the callback. On
 * success, onResult hides the submit button and broadcasts ACTION_UPDATE carrying the record id
 * and score.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import retrofit.client.Response;

public class EvaluateActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, HttpCallBack.IpHttpCallBack<Result> {

    RadioGroup evaluta_group;

    Button submitBtn;

    /**
     * Starts at 5, so submitting without touching the radio group sends the top score.
     */
    short evealuta_score = 5;

    Dialog dialog = null;

    /**
     * Sent on a successful rating with a long "rpId" extra and a short "score" extra.
     */
    public static final String ACTION_UPDATE = "com.tf.evalate_done_update_all_verify_result_data";
    private ReportRecordVo evaluateRecordVo = null;
    LinearLayout childLayout;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_evaluate);
        evaluta_group = (RadioGroup) findViewById(R.id.evaluta_group);
        evaluta_group.setOnCheckedChangeListener(this);
        // Shown in submitEvaluta and dismissed in onResult.
        dialog = UIHelper.creatLoadingDialog(this, "正在提交，请稍候...");
        submitBtn=(Button)findViewById(R.id.submitBtn);
        childLayout=(LinearLayout)findViewById(R.id.childLayout);
    }

    @Override
    public void initData() {
        super.initData();
        // getData must run before updataView, which decides visibility from the record it loads.
        getData();
        updataView();
    }

    /**
     * With no cached user this opens the login screen; with no record it sends nothing.
     */
    public void submitEvent(View view){
        UserInfoVo infoVo=appContext.getUserInfoVo();
        if (infoVo==null){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else {
            if (evaluateRecordVo!=null) {
                submitEvaluta(infoVo.getUserId(),infoVo.getUserToken(),evaluateRecordVo.getRpId(),evealuta_score);
            }
        }
    }

    private void submitEvaluta(Long userId,String token ,String reportRecordId, short score) {
        TPHttpRequest.getInstence().setReportRecordScore(userId,token,reportRecordId, score, new HttpCallBack<Result>(this));
        dialog.show();

    }

    private void getData(){
        evaluateRecordVo=(ReportRecordVo)getIntent().getSerializableExtra("result");
    }

    private void updataView(){
        if (evaluateRecordVo==null){
            childLayout.setVisibility(View.GONE);
            submitBtn.setVisibility(View.GONE);
        }else {
            childLayout.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The order is reversed: evaluta_1 gives 5 and evaluta_5 gives 1, and any other id leaves
        // the current score unchanged.
        if (checkedId == R.id.evaluta_1) {
            evealuta_score = 5;

        } else if (checkedId == R.id.evaluta_2) {
            evealuta_score = 4;
        } else if (checkedId == R.id.evaluta_3) {
            evealuta_score = 3;
        } else if (checkedId == R.id.evaluta_4) {
            evealuta_score = 2;
        } else if (checkedId == R.id.evaluta_5) {
            evealuta_score = 1;
        }
    }

    @Override
    public void onResult(Result object, Response response) {
        // Dismissed first so the dialog closes on every outcome, including a null reply.
        dialog.dismiss();
        if (object == null) {
            ToastUtil.show(EvaluateActivity.this, "提交评价失败！");
            return;
        }
        int resultCode = object.getResultCode();
        if (resultCode == 1) {
            ToastUtil.show(EvaluateActivity.this, "评价成功！");
            submitBtn.setVisibility(View.GONE);

            Intent intent = new Intent(EvaluateActivity.ACTION_UPDATE);
            // The record id string is parsed into a long for the broadcast, e.g. "42" becomes 42L.
            intent.putExtra("rpId",Long.valueOf(evaluateRecordVo.getRpId()));
            intent.putExtra("score",evealuta_score);
            sendBroadcast(intent);
        } else if (resultCode == -101) {
            ToastUtil.show(EvaluateActivity.this, "登录超时，请重新登录");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (resultCode==-4){
            ToastUtil.show(EvaluateActivity.this, "上报记录已删除！");
        } else {
            ToastUtil.show(EvaluateActivity.this, "提交评价失败");
        }
    }

}
