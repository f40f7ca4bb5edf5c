/*
 * Shows one product passed in as the intent extra "financialGroupProductsVo", opens its purchase
 * link in a browser, and runs the same search-then-order flow as the institution page, keyed on
 * the product name instead. initData reads the extra and then fills the views, so it depends on
 * initView having already found them. No loading dialog is shown for the search or order requests
 * here. A server result code of 1 means success, and -100 sends the user to LoginActivity.
 */
package com.tf.financialguardclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.CusOrder;
import com.tf.financialguardclient.bean.FinancialGroupProductsVo;
import com.tf.financialguardclient.bean.StrFinancialGroupVo;
import com.tf.financialguardclient.bean.Thorough;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.List;

import retrofit.client.Response;

public class CompanyProductsDetailsActivity extends BaseActivity {
    /**
     * Null when the intent carries no product; updataView then hides the whole root layout, and
     * search sends nothing.
     */
    private FinancialGroupProductsVo financialGroupProductsVo;//详情属性

    private TextView productsNameText;
    private TextView companyNameText;
    private TextView startPriceText;
    private TextView interest_rate_text;
    private TextView deadlineTextView;
    private TextView start_pay_time;
    private TextView stop_pay_time;
    private TextView send_object;
    private TextView send_city;
    private TextView contactPerson;
    private TextView phoneTextView;
    private TextView addressTextView;
    private TextView searchTimesTextView;
    private View rootLayout;


    /**
     * Fills every field from the product, taking the company name from the nested institution
     * object. The "" + prefix turns each value into a String, so setText always receives text
     * rather than a number.
     */
    private void updataView() {
        if (financialGroupProductsVo == null) {
            rootLayout.setVisibility(View.GONE);
        } else {
            rootLayout.setVisibility(View.VISIBLE);


            startPriceText.setText("" + financialGroupProductsVo.getMinMoney());

            interest_rate_text.setText(financialGroupProductsVo.getExpectedYield() + "%");

            StrFinancialGroupVo company = financialGroupProductsVo.getFinancialGroupVo();

            deadlineTextView.setText("" + financialGroupProductsVo.getDuration());

            productsNameText.setText("" + financialGroupProductsVo.getName());

            companyNameText.setText("" + company.getName());

            // Start and end times are first converted by StringUtils.getTimeMillis and then
            // formatted by StringUtils.getDate2String.
            stop_pay_time.setText("停售日：" + StringUtils.getDate2String(StringUtils.getTimeMillis(financialGroupProductsVo.getEndTime())));

            start_pay_time.setText("起售日：" + StringUtils.getDate2String(StringUtils.getTimeMillis(financialGroupProductsVo.getStartTime())));

            // A null value shows the bare label, 1 shows 个人 and 2 shows 企业; any other value leaves
            // send_object as it was.
            Short publishObj = financialGroupProductsVo.getPublishObj();
            if (publishObj == null) {
                send_object.setText("发行对象：");
            } else {
                int publishObjValue = Integer.valueOf(publishObj);
                if (publishObjValue == 1) {
                    send_object.setText("发行对象：个人");
                } else if (publishObjValue == 2) {
                    send_object.setText("发行对象：企业");
                }

            }

            send_city.setText("发行地区：" + financialGroupProductsVo.getPublishArea());

            contactPerson.setText("联系人：" + financialGroupProductsVo.getContacts());

            phoneTextView.setText("手机号：" + financialGroupProductsVo.getContactNumber());

            addressTextView.setText("最近办理地点：" + financialGroupProductsVo.getAddr());
        }
    }

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_company_products_details);
        // rootLayout is the container that updataView hides when there is no product.
        rootLayout = findViewById(R.id.rootLayout);

        searchTimesTextView = (TextView) findViewById(R.id.searchTimesTextView);
        startPriceText = (TextView) findViewById(R.id.startPriceText);
        interest_rate_text = (TextView) findViewById(R.id.interest_rate_text);
        deadlineTextView = (TextView) findViewById(R.id.deadlineTextView);
        productsNameText = (TextView) findViewById(R.id.productsNameText);
        companyNameText = (TextView) findViewById(R.id.companyNameText);
        start_pay_time = (TextView) findViewById(R.id.start_pay_time);
        stop_pay_time = (TextView) findViewById(R.id.stop_pay_time);
        send_object = (TextView) findViewById(R.id.send_object);
        send_city = (TextView) findViewById(R.id.send_city);
        contactPerson = (TextView) findViewById(R.id.contactPerson);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);

        // The search count field is always hidden on this screen.
        searchTimesTextView.setVisibility(View.GONE);


    }

    @Override
    public void initData() {
        super.initData();


        // Must run before updataView, which reads the field this call sets.
        getData();


        updataView();


    }

    /**
     * 获取intent传来的数据
     */
    private void getData() {

        financialGroupProductsVo = (FinancialGroupProductsVo) getIntent().getSerializableExtra("financialGroupProductsVo");

    }

    /**
     * 在手机浏览器打开网址，立即预约
     *
     * @param view
     */
    public void payProductsEvent(View view) {
        if (financialGroupProductsVo != null) {
            String purchaseLink = financialGroupProductsVo.getPurchaseLink();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (!(purchaseLink.startsWith("http://") || purchaseLink.startsWith("https://"))) {
                purchaseLink = "http://" + purchaseLink;
            }
            intent.setData(Uri.parse(purchaseLink));
            startActivity(intent);

        } else {
            ToastUtil.show(this, "网也信息失效，预约失败！");
        }

    }


    /**
     * 根据点击的按钮查询对应信息
     *
     * @param view
     */
    public void serachInfoEvent(View view) {

        // Same mapping as on the institution page: falvBtn sends 40 and companyBtn sends 11, each
        // as both a string and an int, and creditBtn only shows a toast.
        switch (view.getId()) {
            case R.id.falvBtn:
                search("40", 40);
                break;
            case R.id.companyBtn:
                search("11", 11);
                break;
            case R.id.creditBtn:
                ToastUtil.show(this, "该功能暂未开放！");
                break;
            default:
                break;

        }
    }


    /**
     * 查询详细信息
     *
     * @param keyCode
     */
    private void search(String keyCode, int searchType) {
        // Missing user info is treated as logged out, and the user is sent to LoginActivity.
        AppContext appContext = (AppContext) getApplicationContext();
        UserInfoVo userInfoVo = appContext.getUserInfoVo();
        if (userInfoVo != null) {
            if (financialGroupProductsVo == null) {

            } else {
                // The search is keyed on the product name, and the same name becomes the keywords
                // for any order created afterwards.
                TPHttpRequest.getInstence().search(userInfoVo.getUserId(), userInfoVo.getUserToken(), financialGroupProductsVo.getName(),
                        keyCode, new HttpCallBack<CommonResult<List<Object>>>(new SearchCallBack(searchType, financialGroupProductsVo.getName())));
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }


    /**
     * 创建订单
     *
     * @param keyCode
     */
    private void creatConsumeOrderNo(String keyCode, int orderNoType, String keyWords) {
        // Called only from SearchCallBack when a successful search returns no data; keyCode is the
        // search type in string form.
        AppContext appContext = (AppContext) getApplicationContext();
        UserInfoVo userInfoVo = appContext.getUserInfoVo();
        if (userInfoVo != null) {
            TPHttpRequest.getInstence().creatConsumeOrderNo(userInfoVo.getUserId(), userInfoVo.getUserToken(), keyCode,
                    new HttpCallBack<CommonResult<CusOrder>>(new ConsumeOrderNoCallBack(orderNoType, keyWords)));
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 创建订单回调
     */
    class ConsumeOrderNoCallBack implements HttpCallBack.IpHttpCallBack<CommonResult<CusOrder>> {

        /**
         * The int search type; ConsumeWarnActivity receives it under the extra key "keyCode".
         */
        int orderNoType;
        String keyWords;

        public ConsumeOrderNoCallBack(int orderNoType, String keyWords) {
            this.orderNoType = orderNoType;
            this.keyWords = keyWords;
        }

        @Override
        public void onResult(CommonResult<CusOrder> object, Response response) {
            // A null response and any result code other than 1 or -100 both end with the same
            // failure toast.
            if (object == null) {
                ToastUtil.show(CompanyProductsDetailsActivity.this, "查询失败！");
            } else {
                int resultCode = object.getResultCode();
                switch (resultCode) {
                    case 1:                //请求成功
                        CusOrder cusOrder = object.getData();
                        Intent intent = new Intent(CompanyProductsDetailsActivity.this, ConsumeWarnActivity.class);
                        intent.putExtra("cusOrder", cusOrder);
                        // orderNoType goes under "keyCode", next to the order and the keywords.
                        intent.putExtra("keyCode", orderNoType);
                        intent.putExtra("keyWords", keyWords);
                        startActivity(intent);
                        break;

                    case -100:             //登录超时
                        ToastUtil.show(CompanyProductsDetailsActivity.this, "登录超时，请重新登录！");
                        Intent intentLogin = new Intent(CompanyProductsDetailsActivity.this, LoginActivity.class);
                        startActivity(intentLogin);
                        break;
                    default:               //请求失败
                        ToastUtil.show(CompanyProductsDetailsActivity.this, "查询失败！");
                        break;

                }
            }
        }

    }

    /**
     * 查询结果回调（无数据时创建订单）
     */
    class SearchCallBack implements HttpCallBack.IpHttpCallBack<CommonResult<List<Object>>> {
        /**
         * Set from serachInfoEvent, so it is 40 or 11.
         */
        int searchType = 0;
        String keyWords;

        public SearchCallBack(int searchType, String keyWords) {
            this.searchType = searchType;
            this.keyWords = keyWords;
        }

        @Override
        public void onResult(CommonResult<List<Object>> object, Response response) {
            // 获取结果：获取data
            if (object == null) {
                ToastUtil.show(CompanyProductsDetailsActivity.this, "查询信息失败！");
            } else {
                int resultCode = object.getResultCode();
                switch (resultCode) {
                    case 1:                //请求成功
                        // Success with null data starts an order for the same code; for example,
                        // type 11 calls creatConsumeOrderNo("11", 11, product name). Otherwise the
                        // list is wrapped with the type in a Thorough for ThoroughInfoActivity.
                        if (object.getData() == null) {
                            creatConsumeOrderNo("" + searchType, searchType, keyWords);
                        } else {

                            Intent intent = new Intent(CompanyProductsDetailsActivity.this, ThoroughInfoActivity.class);
                            intent.putExtra("thorough", new Thorough(searchType, object.getData()));
                            startActivity(intent);
                        }
                        break;

                    case -100:             //登录超时
                        ToastUtil.show(CompanyProductsDetailsActivity.this, "登录超时,请重新登录");
                        Intent intent = new Intent(CompanyProductsDetailsActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    default:               //请求失败
                        ToastUtil.show(CompanyProductsDetailsActivity.this, "查询信息失败！");
                        break;

                }
            }
        }
    }
}
