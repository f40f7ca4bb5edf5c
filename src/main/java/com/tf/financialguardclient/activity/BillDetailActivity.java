/*
 * Shows the details of one order passed in the intent under "item". Order type 1 is shown as a
 * recharge with its payment channel, and type 2 as a purchase with its remark. Any other type
 * leaves the layout text unchanged.
 */
package com.tf.financialguardclient.activity;

import android.widget.TextView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CusOrderVo;

public class BillDetailActivity extends BaseActivity {

    private TextView typeTextView;
    private TextView costHowTextView;
    private TextView costTimeTextView;


    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_billdetail);
        typeTextView = (TextView) findViewById(R.id.typeTextView);
        costHowTextView = (TextView) findViewById(R.id.costHowTextView);
        costTimeTextView = (TextView) findViewById(R.id.costTimeTextView);
    }

    @Override
    public void initData() {
        super.initData();
        // If no "item" extra is present, the three text views keep their layout defaults.
        CusOrderVo item = (CusOrderVo) getIntent().getSerializableExtra("item");
        if (item != null){
            updataView(item);
        }
    }

    private void updataView(CusOrderVo item){
        // The order type and pay type are strings and are parsed with Integer.valueOf, so they
        // must hold digits.
        int type = Integer.valueOf(item.getOrderType());
        if (type == 1){//充值记录
            int payType = Integer.valueOf(item.getPayType());//充值途径
            // Only pay types 1 and 2 set the type text; any other value leaves it as it was, while
            // the amount and time are still filled in.
            if (payType == 1){
                typeTextView.setText("充值类型：支付宝充值");
            }else if (payType== 2){
                typeTextView.setText("充值类型：微信充值");
            }
            costHowTextView.setText("充值金额："+item.getOrderPrice()+"元");
            costTimeTextView.setText("消费时间："+item.getLastModifyTime());
        }else if (type == 2){//消费记录
            typeTextView.setText("消费类型："+item.getRemark());
            costHowTextView.setText("消费金额："+item.getOrderPrice()+"元");
            costTimeTextView.setText("消费时间："+item.getLastModifyTime());
        }
    }
}
