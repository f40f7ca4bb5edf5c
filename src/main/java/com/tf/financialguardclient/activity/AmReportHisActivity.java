/*
 * Shows a paged, pull-to-refresh list of report records fetched for this device's identifier, and
 * opens a record's result screen when a row is tapped. Paging state lives in two fields:
 * mCurrentPage is the page being asked for, and mTempPage is the last page that loaded. Pulling
 * down reloads from page 1 and replaces the list. Pulling up asks for the next page and appends
 * it. ReportHistoryCallBack is the single place that commits a page into the list or rolls
 * mCurrentPage back to mTempPage, and it always ends the refresh animation.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.PagingResultData;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.Tools;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.weight.TitleBar;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class AmReportHisActivity extends BaseActivity implements TitleBar.TitleBarListener, AdapterView.OnItemClickListener {

    /**
     * The pull-to-refresh wrapper; its inner ListView, from getRefreshableView, is what carries
     * the adapter.
     */
    private PullToRefreshListView listView;
    private TitleBar titleBar;
    private AmHistoryAdapter mAmHistoryAdapter;
    /**
     * Backing data for AmHistoryAdapter; it is cleared on a successful refresh and grown on a
     * successful load-more.
     */
    private ArrayList<ReportRecordVo> mRecordVoList;
    /**
     * Supplies the device identifier that every history request sends as phone_sn.
     */
    private TelephonyManager tm;
    /**
     * Page numbers start at 1; each request asks for mPageSize records.
     */
    private int mCurrentPage = 1;
    private final int mPageSize = 10;
    /**
     * Last page that loaded successfully, used to undo a speculative page bump; for example, after
     * pages 1 and 2 have loaded it holds 2.
     */
    private int mTempPage = mCurrentPage;
    private Dialog dialog;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_am_report_his);
        // A single loading dialog is reused for every request; the callback dismisses it.
        dialog = UIHelper.creatLoadingDialog(this, "正在加载，请稍候...");
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.rightBtnIsVisible();
        titleBar.setTitleBarListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        // The (true, false) proxy styles only the pull-down header, and (false, true) below styles
        // only the pull-up footer.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_to_refresh));
        startLabels.setRefreshingLabel(getString(R.string.refreshing));
        startLabels.setReleaseLabel(getString(R.string.release_to_refresh));
        startLabels.setLastUpdatedLabel("最后更新时间：" + StringUtils
                .getDateString(System.currentTimeMillis() + ""));

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.pull_to_bottom_refresh));
        endLabels.setRefreshingLabel(getString(R.string.loading));
        endLabels.setReleaseLabel(getString(R.string.release_to_load));

        mRecordVoList = new ArrayList<ReportRecordVo>();
        mAmHistoryAdapter = new AmHistoryAdapter();

        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
                startLabels.setLastUpdatedLabel("最后更新时间：" + StringUtils
                        .getDateString(System.currentTimeMillis() + ""));

                // A refresh always restarts at page 1, whatever page was loaded before.
                mCurrentPage = 1;
                if (Tools.isConnectingToInternet(AmReportHisActivity.this)) {
                    getAnReportRecordHis(tm.getDeviceId(), mCurrentPage, mPageSize ,true);
                }else {
                    // Nothing was reloaded, so the list keeps its pages and the counter its page.
                    mCurrentPage = mTempPage;
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (Tools.isConnectingToInternet(AmReportHisActivity.this)) {
                    // The page is bumped before the request so that it names the page being asked
                    // for; if that page yields nothing, the callback restores mTempPage.
                    mCurrentPage++;
                    getAnReportRecordHis(tm.getDeviceId(), mCurrentPage, mPageSize, false);
                }else {
                    listView.onRefreshComplete();
                }
            }
        });
        // The adapter must be attached before the first load, because the callback calls
        // notifyDataSetChanged on it.
        ListView actualListView = listView.getRefreshableView();
        actualListView.setAdapter(mAmHistoryAdapter);
        // The first load is treated as a refresh, so it replaces the list rather than appending to
        // it.
        getAnReportRecordHis(tm.getDeviceId(), mCurrentPage, mPageSize, true);
    }

    /**
     * The request uses the page passed in. Only the callback moves the mCurrentPage field.
     */
    private void getAnReportRecordHis(String phone_sn, int page, int pageSize, boolean isRefresh) {
        // The pull handlers check connectivity themselves, so this offline branch mainly serves
        // the first load from initView.
        if (Tools.isConnectingToInternet(this)) {
            // The callback captures isRefresh, which tells it whether to replace the list or
            // append to it.
            TPHttpRequest.getInstence().getAnReportRecordHis(phone_sn, page, pageSize, new HttpCallBack<>(new ReportHistoryCallBack(isRefresh)));
            dialog.show();
        } else {
            // Offline, the list's empty view becomes the no-network placeholder and the refresh
            // animation is stopped.
            listView.setEmptyView(findViewById(R.id.no_net));
            listView.onRefreshComplete();
        }
    }

    @Override
    public void rigthBtnClickListener() {
        // Opens the login screen, then calls backEvent to leave this screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        backEvent(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, VerifyResultActivity.class);
        // The clicked position is reduced by one before indexing, so clicked position 1 maps to
        // the first record, index 0.
        ReportRecordVo item = (ReportRecordVo) mAmHistoryAdapter.getItem(position - 1);
        // The whole record is passed in the intent under "result" for the result screen to read.
        intent.putExtra("result", item);
        startActivity(intent);
    }

    /**
     * Reads mRecordVoList from the outer activity directly, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    class AmHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecordVoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecordVoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder stored in the row's tag
            // saves repeating the findViewById lookups.
            if (null == convertView) {
                convertView = LayoutInflater.from(AmReportHisActivity.this).inflate(
                        R.layout.item_am_report_history, null);
                holder = new ViewHolder();
                holder.img_Report = (ImageView) convertView.findViewById(R.id.reportImgView);
                holder.tv_Address = (TextView) convertView.findViewById(R.id.addressTextView);
                holder.tv_Info = (TextView) convertView.findViewById(R.id.infoTextView);
                holder.tv_More = (TextView) convertView.findViewById(R.id.flower_textView);
                holder.tv_Time = (TextView) convertView.findViewById(R.id.timeTextView);
                holder.tv_UnreadMessages = (TextView) convertView.findViewById(R.id.unreadMessagesTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReportRecordVo item = (ReportRecordVo) getItem(position);

            String imgs = item.getImgs();
            // A record with an image URL loads it through Picasso, showing loading_img while it
            // loads and if it fails; a record without one shows the text icon.
            if (!StringUtils.isEmpty(imgs)) {
                Picasso.with(AmReportHisActivity.this).load(item.getImgs()).error(
                        R.mipmap.loading_img).placeholder(R.mipmap.loading_img).into(holder.img_Report);
            }else {
                holder.img_Report.setImageDrawable(ContextCompat.getDrawable(AmReportHisActivity.this, R.mipmap.icon_wenzi));
            }

            holder.tv_Time.setText("时间：" + item.getCreateTime());
            String addr = item.getAddr();
            // Empty or missing fields are shown as their label alone, for example "地址：" with
            // nothing after it.
            holder.tv_Address.setText("地址：" + (StringUtils.isEmpty(addr) ? "" : addr));
            String comment = item.getComment();
            holder.tv_Info.setText("信息：" + (StringUtils.isEmpty(comment) ? "" : comment));
            String newCount = item.getNewsCount();
            holder.tv_UnreadMessages.setText("未读消息：" + (StringUtils.isEmpty(newCount) ? "" : newCount));
            return convertView;
        }
    }

    class ViewHolder {
        ImageView img_Report;
        TextView tv_Address;
        TextView tv_Info;
        TextView tv_More;
        TextView tv_Time;
        TextView tv_UnreadMessages;
    }

    /**
     * Handles one history request. Whether it replaces or appends the list is fixed when it is
     * built.
     */
    class ReportHistoryCallBack implements HttpCallBack.IpHttpCallBack<CommonResult<PagingResultData<ReportRecordVo>>>{

        boolean isRefresh = true;

        public ReportHistoryCallBack(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onResult(CommonResult<PagingResultData<ReportRecordVo>> object, Response response) {
            dialog.dismiss();
            if (null != object) {
                // Any result code other than 1 leaves the list unchanged and rolls the page back.
                if (1 == object.getResultCode()) {
                    PagingResultData<ReportRecordVo> pagingResultData = object.getData();
                    if (null != pagingResultData) {
                        List<ReportRecordVo> temps = pagingResultData.getDataList();
                        if (null != temps) {
                            if(isRefresh){
                                // A refresh replaces the list even when the new list is empty, and
                                // then records this page as the last good one.
                                mRecordVoList.clear();
                                mRecordVoList.addAll(temps);
                                mTempPage = mCurrentPage;
                                mAmHistoryAdapter.notifyDataSetChanged();
                            }else {
                                if(temps.size() == 0){
                                    mCurrentPage = mTempPage;
                                }else {
                                    mRecordVoList.addAll(temps);
                                    mTempPage = mCurrentPage;
                                    mAmHistoryAdapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                            mCurrentPage = mTempPage;
                        }
                    }else {
                        // With no paging data, the empty placeholder is set; a refresh also clears
                        // the old records.
                        listView.setEmptyView(findViewById(R.id.empty));
                        if(isRefresh) {
                            mRecordVoList.clear();
                            mTempPage = mCurrentPage;
                            mAmHistoryAdapter.notifyDataSetChanged();
                        }else {
                            mCurrentPage = mTempPage;
                        }
                    }
                }else {
                    mCurrentPage = mTempPage;
                }
            }else {
                mCurrentPage = mTempPage;
                listView.setEmptyView(findViewById(R.id.empty));
            }
            // This runs on every path, so the pull gesture never stays stuck in its refreshing
            // state.
            listView.onRefreshComplete();
        }
    }
}
