/*
 * Shows one financial institution passed in through the intent, loads that institution's products
 * over the network, and lets the user open a product, the institution's home page, or a server
 * search about the institution. initView must run before initData, because initData writes to the
 * views and shows the loading dialog created there. A search sends the institution name with a key
 * code. If the server reports success but returns no data, a consume order is created for the same
 * code, and a successful order opens ConsumeWarnActivity. In either request a result code of -100
 * sends the user to LoginActivity, and each callback dismisses the shared loading dialog that its
 * request showed.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.List;

import retrofit.client.Response;

/**
 * 公司详情页面
 *
 */
public class CompanyDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private TextView companyNameTextView;
    private TextView workAdressTextView;
    private TextView creatTimeTextView;
    private TextView contactNumberTextView;
    /**
     * Read from the intent extra "financialGroupVo". When it is null the header is blanked, no
     * product request is made, the home page button only shows a toast, and search sends nothing.
     */
    private StrFinancialGroupVo financialGroupVo;
    /**
     * Assigned only by ProductsCallBack on a successful response; it is the same list that backs
     * the adapter, so onItemClick can index it by list position.
     */
    private List<FinancialGroupProductsVo> financialGroupProductsVos;
    /**
     * Loading dialog for the product request: initData shows it and ProductsCallBack dismisses it.
     */
    private Dialog dialog;
    private ListView listView;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_company_detail);
        companyNameTextView = (TextView) findViewById(R.id.companyNameTextView);
        workAdressTextView = (TextView) findViewById(R.id.workAdressTextView);
        creatTimeTextView = (TextView) findViewById(R.id.creatTimeTextView);
        contactNumberTextView = (TextView) findViewById(R.id.contactNumberTextView);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Created here so initData can show it as soon as the product request is queued.
        dialog = UIHelper.creatLoadingDialog(this,"正在获取产品信息，请稍候...");
    }


    @Override
    public void initData() {
        super.initData();


        financialGroupVo = (StrFinancialGroupVo) getIntent().getSerializableExtra("financialGroupVo");
        if(financialGroupVo==null) {
            companyNameTextView.setText("");
            workAdressTextView.setText("");
            // The labels keep their trailing line break so the value sits on a second line, the
            // same layout as the filled-in case.
            creatTimeTextView.setText("成立时间：" + "\n");
            contactNumberTextView.setText("联系电话：" + "\n");
        }else{
            // Example: a name like 甲乙银行丙分行 becomes 甲乙银行, the text up to and including the first 行.
            // A name with no 行 is shown whole.
            String companyName = financialGroupVo.getName();
            // 截取到第一个“行”字为止
            if (companyName.indexOf("行") >= 0) {
                companyName =  companyName.substring(0,companyName.indexOf("行")+1);
            }
            companyNameTextView.setText(companyName);
            workAdressTextView.setText(financialGroupVo.getAddr());
            // createTime is formatted through StringUtils.getDate2String before display.
            creatTimeTextView.setText("成立时间：" + "\n" + StringUtils.getDate2String(financialGroupVo.getCreateTime()));
            contactNumberTextView.setText("联系电话：" + "\n" + financialGroupVo.getContactNumber());
            // Products are looked up by the institution's fgId, and the dialog is shown right
            // after the request is queued; ProductsCallBack closes it.
            TPHttpRequest.getInstence().findFinancialGroupProductsByGroupId(financialGroupVo.getFgId(),
                    new HttpCallBack<CommonResult<List<FinancialGroupProductsVo>>>(new ProductsCallBack()));
            dialog.show();
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position n maps to element n of financialGroupProductsVos, because that list is the
        // adapter's backing data; the chosen product travels as a serializable extra.
        Intent intent = new Intent(this, CompanyProductsDetailsActivity.class);
        intent.putExtra("financialGroupProductsVo", financialGroupProductsVos.get(position));
        startActivity(intent);
    }

    /**
     * 机构产品回调：列出产品，每行复用收藏列表的条目布局
     */
    class ProductsCallBack implements HttpCallBack.IpHttpCallBack<CommonResult<List<FinancialGroupProductsVo>>> {

        @Override
        public void onResult(CommonResult<List<FinancialGroupProductsVo>> object, Response response) {
            // Dismissed before the result is checked, so the dialog closes on failure as well.
            dialog.dismiss();
            // A null response, a result code other than 1, or a null data list all count as
            // failure; in that case the list keeps whatever adapter it already had.
            if (object == null || object.getResultCode() != 1 || object.getData() == null) {
                ToastUtil.show(CompanyDetailActivity.this, "获取产品信息失败！");
                return;
            }
            financialGroupProductsVos = object.getData();
            // nameText is the adapter's text field id, so super.getView inflates or reuses an
            // item_favorite row and fills nameText from toString. The override then overwrites
            // nameText with the product name and fills the other three fields.
            listView.setAdapter(new ArrayAdapter<FinancialGroupProductsVo>(CompanyDetailActivity.this, R.layout.item_favorite,
                    R.id.nameText, financialGroupProductsVos) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    FinancialGroupProductsVo item = getItem(position);
                    ((TextView) view.findViewById(R.id.nameText)).setText(item.getName());
                    ((TextView) view.findViewById(R.id.startPriceText)).setText(item.getMinMoney());
                    ((TextView) view.findViewById(R.id.interest_rate_text)).setText(item.getExpectedYield() + "%");
                    ((TextView) view.findViewById(R.id.time_limit_text)).setText("期限" + item.getDuration() + "天");
                    return view;
                }
            });
        }
    }

    /**
     * 在手机浏览器打开网址
     * @param view
     */
    public void enterHomePageEvent(View view){
        if(financialGroupVo!=null){
            String purchaseLink = financialGroupVo.getHomeUrl();
            Intent intent= new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if(!(purchaseLink.startsWith("http://")||purchaseLink.startsWith("https://"))){
                purchaseLink = "http://" + purchaseLink;
            }
            intent.setData(Uri.parse(purchaseLink));
            startActivity(intent);

        }else{
            ToastUtil.show(this,"网页信息失效！");
        }

    }


    /**
     * 根据点击的按钮查询对应信息
     *
     * @param view
     */
    public void serachInfoEvent(View view) {

        // Each button sends the same code twice: as a string for the server and as an int that
        // rides along in the callbacks as the search type. falvBtn uses 40, companyBtn uses 11,
        // and creditBtn only shows a toast.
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
     * Created on the first search and reused after that. creatConsumeOrderNo also shows it; it is
     * reached only through SearchCallBack, so search has already created it by then.
     */
    Dialog searchDialog;

    /**
     * 查询详细信息
     *
     * @param keyCode
     */
    private void search(String keyCode, int searchType) {
        if (searchDialog == null) {
            searchDialog = UIHelper.creatLoadingDialog(this, "正在查询，请稍后...");
        }

        // Missing user info is treated as logged out, and the user is sent to LoginActivity
        // instead of searching.
        AppContext appContext = (AppContext) getApplicationContext();
        UserInfoVo userInfoVo = appContext.getUserInfoVo();
        if (userInfoVo != null) {

            if (financialGroupVo == null) {

            } else {
                // The search uses the institution's full name, not the shortened header text, and
                // the same name is handed to SearchCallBack as the keywords for any follow-up
                // order.
                TPHttpRequest.getInstence().search(userInfoVo.getUserId(), userInfoVo.getUserToken(), financialGroupVo.getName(),
                        keyCode, new HttpCallBack<CommonResult<List<Object>>>(new SearchCallBack(searchType, financialGroupVo.getName())));
                searchDialog.show();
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
        // Called only from SearchCallBack after an empty successful search; it reuses searchDialog
        // for the order request.
        AppContext appContext = (AppContext) getApplicationContext();
        UserInfoVo userInfoVo = appContext.getUserInfoVo();
        if (userInfoVo != null) {
            // keyCode is the search type as a string, for example "40"; the int form and the
            // keywords go into ConsumeOrderNoCallBack so they can be passed on to
            // ConsumeWarnActivity.
            TPHttpRequest.getInstence().creatConsumeOrderNo(userInfoVo.getUserId(), userInfoVo.getUserToken(), keyCode,
                    new HttpCallBack<CommonResult<CusOrder>>(new ConsumeOrderNoCallBack(orderNoType, keyWords)));
            searchDialog.show();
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
         * The search type as an int; it is forwarded to ConsumeWarnActivity under the extra key
         * "keyCode".
         */
        int orderNoType;
        String keyWords;

        public ConsumeOrderNoCallBack(int orderNoType, String keyWords) {
            this.orderNoType = orderNoType;
            this.keyWords = keyWords;
        }

        @Override
        public void onResult(CommonResult<CusOrder> object, Response response) {
            // Dismissed first so that every outcome, including a null response, closes the dialog.
            searchDialog.dismiss();


            if (object == null) {
                ToastUtil.show(CompanyDetailActivity.this, "查询失败！");
            } else {
                int resultCode = object.getResultCode();
                switch (resultCode) {
                    case 1:                //请求成功
                        CusOrder cusOrder = object.getData();
                        Intent intent = new Intent(CompanyDetailActivity.this, ConsumeWarnActivity.class);
                        intent.putExtra("cusOrder", cusOrder);
                        intent.putExtra("keyCode", orderNoType);
                        intent.putExtra("keyWords", keyWords);
                        startActivity(intent);
                        break;

                    case -100:             //登录超时
                        ToastUtil.show(CompanyDetailActivity.this, "登录超时，请重新登录！");
                        Intent intentLogin = new Intent(CompanyDetailActivity.this, LoginActivity.class);
                        startActivity(intentLogin);
                        break;
                    default:               //请求失败
                        ToastUtil.show(CompanyDetailActivity.this, "查询失败！");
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
         * Set from serachInfoEvent, so it is 40 or 11; it selects the order code and is stored in
         * the Thorough that is passed on.
         */
        int searchType = 0;
        String keyWords;

        public SearchCallBack(int searchType, String keyWords) {
            this.searchType = searchType;
            this.keyWords = keyWords;
        }

        @Override
        public void onResult(CommonResult<List<Object>> object, Response response) {
            searchDialog.dismiss();
            // 获取结果：获取data
            if (object == null) {
                ToastUtil.show(CompanyDetailActivity.this, "查询信息失败！");
            } else {
                int resultCode = object.getResultCode();
                switch (resultCode) {
                    case 1:                //请求成功
                        // Example: a search of type 40 that succeeds with null data calls
                        // creatConsumeOrderNo("40", 40, name). Non-null data is wrapped with the
                        // type in a Thorough and shown in ThoroughInfoActivity.
                        if (object.getData() == null) {
                            creatConsumeOrderNo("" + searchType, searchType, keyWords);
                        } else {

                            Intent intent = new Intent(CompanyDetailActivity.this, ThoroughInfoActivity.class);
                            intent.putExtra("thorough", new Thorough(searchType, object.getData()));
                            startActivity(intent);
                        }
                        break;

                    case -100:             //登录超时
                        ToastUtil.show(CompanyDetailActivity.this, "登录超时,请重新登录");
                        Intent intent = new Intent(CompanyDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    default:               //请求失败
                        ToastUtil.show(CompanyDetailActivity.this, "查询信息失败！");
                        break;

                }
            }
        }
    }


}
