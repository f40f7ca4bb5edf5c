/*
 * Shows the charge for viewing a paid page, using the order passed in the launching Intent and the
 * balance of the cached user, and then pays that order through a network check request. initView
 * builds the views and a loading dialog, and initData then reads the extras and fills the views.
 * continueEvent lets payOrder run only when the balance covers the price, and onResult handles the
 * server reply. On success it lowers the local balance, sends two user-refresh broadcasts and
 * opens ThoroughInfoActivity with the returned data. rechargeEvent instead opens the wallet screen
 * and closes this one.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.CusOrder;
import com.tf.financialguardclient.bean.Thorough;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.List;

import retrofit.client.Response;

/**
 * 费用提示
 */

public class ConsumeWarnActivity extends BaseActivity implements HttpCallBack.IpHttpCallBack<CommonResult<List<Object>>> {


    private TextView balanceTextView;
    private TextView consumeTextView;
    private TextView wranTextView;
    private View rootLayout;

    private Dialog payDialog;

    /**
     * Order from the "cusOrder" extra; continueEvent, payOrder and onResult read its price and
     * order number from here.
     */
    private CusOrder cusOrder;

    /**
     * Read from the "keyCode" extra, which defaults to 0; it is sent as text in the check request
     * and packed into the Thorough passed on after payment.
     */
    private int keyCode;
    private String keyWords;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_consume_warn);

        balanceTextView=(TextView)findViewById(R.id.balanceTextView);
        consumeTextView=(TextView)findViewById(R.id.consumeTextView);
        wranTextView=(TextView)findViewById(R.id.wranTextView);
        rootLayout=findViewById(R.id.rootLayout);

        // Created once here, shown by payOrder and dismissed by onResult, so initView must run
        // before any payment starts.
        payDialog= UIHelper.creatLoadingDialog(this,"正在支付，请稍后...");

    }

    @Override
    public void initData() {
        super.initData();

        Intent intent=getIntent();
        CusOrder tempCusorder=(CusOrder)intent.getSerializableExtra("cusOrder");
        keyCode=intent.getIntExtra("keyCode",0);
        keyWords=intent.getStringExtra("keyWords");

        updataView(tempCusorder);

        // Stored only after updataView, which works from its parameter rather than this field.
        cusOrder=tempCusorder;
    }

    /**
     * Hides the whole layout when no user is cached or no order was passed; otherwise it shows the
     * balance, the price and one of two warnings.
     */
    private void updataView(CusOrder cusOrder){
        UserInfoVo infoVo=appContext.getUserInfoVo();
        if (infoVo==null){
            rootLayout.setVisibility(View.GONE);
        }else {
            if (cusOrder!=null){
                rootLayout.setVisibility(View.VISIBLE);
                balanceTextView.setText("账户余额："+infoVo.getBalance()+"元");
                consumeTextView.setText("本次消费："+cusOrder.getOrderPrice()+"元");
                String warnText="";
                // The price string is parsed as a double, and equal amounts count as enough: a
                // balance of 10.0 against a price of "10" takes this branch.
                if (infoVo.getBalance()>= Double.valueOf(cusOrder.getOrderPrice())) {
                    warnText="本页内容查看需要收费"+cusOrder.getOrderPrice()+"元，查看后您再次查看将不收取费用，您当前余额为"+infoVo.getBalance()+"元，您的余额足够本次消费。";
                }else {
                    warnText="本页内容查看需要收费"+cusOrder.getOrderPrice()+"元，查看后您再次查看将不收取费用，您当前余额为"+infoVo.getBalance()+"元，您的余额不够本次消费。";
                }
                // Full-width characters are narrowed before display by ToDBC.
                wranTextView.setText(ToDBC(warnText));
            }else {
                rootLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes this screen after opening the wallet, so returning from the wallet does not land back
     * on the charge prompt.
     */
    public void rechargeEvent(View view){
        Intent intent=new Intent(this,MyWalletActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Does nothing when no user is cached; it uses the same comparison as updataView, so a balance
     * exactly equal to the price may pay.
     */
    public void continueEvent(View view){
        UserInfoVo infoVo=appContext.getUserInfoVo();
        if (infoVo!=null){
            if (infoVo.getBalance()< Double.valueOf(cusOrder.getOrderPrice())){
                ToastUtil.show(this,"当前余额不足，请充值后继续");
            }else{
                payOrder();
            }
        }
    }

    private void payOrder() {
        payDialog.show();
        UserInfoVo infoVo=appContext.getUserInfoVo();
        if (infoVo!=null){
            // The activity itself is the callback, so the reply arrives in onResult.
            TPHttpRequest.getInstence().check(infoVo.getUserId(),infoVo.getUserToken(), keyWords, "2",keyCode+"", cusOrder.getOrderNo(), new HttpCallBack<CommonResult<List<Object>>>(this));
        }
    }

    /** Converts full-width characters to their half-width equivalents. */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i< c.length; i++) {
            // The value 12288 is mapped to an ordinary space (32).
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }if (c[i]> 65280&& c[i]< 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    @Override
    public void onResult(CommonResult<List<Object>> object, Response response) {

        // Dismissed before any branch so the loading dialog closes whatever the result.
        payDialog.dismiss();
        if (object == null) {
            ToastUtil.show(this, "支付失败！");
            return;
        }
        int resultCode = object.getResultCode();
        if (resultCode == 1) {
            ToastUtil.show(this, "支付成功！");

            UserInfoVo userInfo = appContext.getUserInfoVo();
            if (userInfo != null) {
                // The cached balance is reduced locally by the order price before the refresh
                // broadcasts, e.g. 10.0 - 2.5 leaves 7.5.
                userInfo.setBalance(appContext.getUserInfoVo().getBalance() - Double.valueOf(cusOrder.getOrderPrice()));
                Intent updateUserIntent = new Intent("com.tf.financialguardclient.updatauser");
                sendBroadcast(updateUserIntent);
                Intent findUserIntent = new Intent("com.tf.financialguardclient.findUserinfo");
                sendBroadcast(findUserIntent);
            }

            Intent intent = new Intent(this, ThoroughInfoActivity.class);
            // The next screen receives the keyCode together with the list returned by the server.
            intent.putExtra("thorough", new Thorough(keyCode, object.getData()));
            startActivity(intent);
            finish();

        } else if (resultCode == -100) {
            ToastUtil.show(this, "登录超时，请重新登录!");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (resultCode == -10) {
            ToastUtil.show(this, "无相关信息，扣费失败！");
        } else {
            ToastUtil.show(this, "支付失败！");
        }
    }
}
