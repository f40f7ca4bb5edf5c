/*
 * Shows the signed-in user's report records in a pull-to-refresh list, fetched from the server 10
 * per page, and lets each row open its verify result, list its related news, or be deleted. A
 * pull-down reloads page 1 and replaces the list. A pull-up asks for the next page unless the
 * shown rows already reach the server's total. ReportHistoryCallBack merges each answer and rolls
 * curPage back to tempCurPage when a page brings nothing. A delete drops the row at once, and the
 * activity's own onResult reloads page 1 if that emptied the list. A broadcast receiver,
 * registered in initView and unregistered in onDestroy, updates one record's score in place.
 */
package com.tf.financialguardclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CatchinfoVo;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.PagingResultData;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.MyHandler;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.Tools;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.weight.MySwipView;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**举报记录列表页面
 */
public class ReportHistoryActivity extends BaseActivity implements HttpCallBack.IpHttpCallBack<Result>{

    /**
     * The same list instance is handed to HistoryAdapter, so clearing or adding here changes what
     * the rows show once notifyDataSetChanged is called.
     */
    private List<ReportRecordVo> reportRecordVos;
    private HistoryAdapter historyAdapter;
    private PullToRefreshListView listView;
    private UserInfoVo infoVo;
    private Dialog dilog;
    private Dialog del_dialog;

    /**
     * Page number sent with the next history request, starting at 1.
     */
    private int curPage=1;

    /**
     * Last page that actually loaded; curPage falls back to it when a request fails or brings
     * nothing. For example, with page 2 shown, a pull-up sets curPage to 3; if page 3 comes back
     * empty, curPage returns to 2, so the next pull-up asks for page 3 again.
     */
    public int tempCurPage=curPage;

    /**
     * Starts at Long.MAX_VALUE so the first pull-up is never stopped before the server has
     * reported a real total; every successful answer overwrites it with getTotalData.
     */
    private long total=Long.MAX_VALUE;

    /**
     * Page size sent to the server; the delete handler also uses it as the row count below which
     * the list is reloaded.
     */
    public static final int pageUtil=10;
    /**
     * Its action filter is set up in initView and must match the action string checked in
     * onReceive.
     */
    UpdataItemReceiver updataItemReceiver=new UpdataItemReceiver();

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_report_history);
        // Both dialogs are created once and reused; dilog is shown while history or news is being
        // fetched.
        dilog=UIHelper.creatLoadingDialog(this,"正在加载，请稍候...");
        del_dialog=UIHelper.creatLoadingDialog(this,"正在删除，请稍后...");
        // May be null, and then no fetch is started here or on pull-down.
        infoVo=appContext.getUserInfoVo();
        reportRecordVos=new ArrayList<>();
        listView= (PullToRefreshListView) findViewById(R.id.listView);
        //下拉刷新列表风格
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_to_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getString((R.string.release_to_refresh)));// 下来达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("最后更新时间："+ StringUtils
                .getDateString(System.currentTimeMillis() + ""));

        // The proxy for the footer only, used by the pull-up gesture that loads more rows.
        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.pull_to_bottom_refresh));
        endLabels.setRefreshingLabel(getString(R.string.loading));
        endLabels.setReleaseLabel(getString(R.string.release_to_load));

        // The adapter shares reportRecordVos rather than a copy.
        historyAdapter=new HistoryAdapter(reportRecordVos,this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                ILoadingLayout startLabels = refreshView
                        .getLoadingLayoutProxy(true, false);
                startLabels.setLastUpdatedLabel("最后更新时间："+ StringUtils
                        .getDateString(System.currentTimeMillis() + ""));
                // Resets to the first page so the callback, told isRefresh is true, replaces the
                // list instead of appending.
                curPage=1;
                if(infoVo!=null&&Tools.isConnectingToInternet(ReportHistoryActivity.this)){
                    findHistory(infoVo.getUserId(),infoVo.getUserToken(),true);
                }else {
                    // Nothing reloads, so the page stays. The refresh is ended by posting to the
                    // handler instead of calling onRefreshComplete here, so it runs after this
                    // listener returns.
                    curPage=tempCurPage;
                    Message mesg = listHandler.obtainMessage(1);
                    listHandler.sendMessage(mesg);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with a total of 30 and 30 rows shown, no request is sent and the
                // footer is simply closed.
                if(historyAdapter.getCount()>= total){
                    Message mesg = listHandler.obtainMessage(1);
                    listHandler.sendMessage(mesg);
                }else {
                    if(infoVo!=null&&Tools.isConnectingToInternet(ReportHistoryActivity.this)){
                        // Advanced before the request; the callback restores tempCurPage if the
                        // new page fails or is empty.
                        curPage++;
                        findHistory(infoVo.getUserId(),infoVo.getUserToken(),false);
                    }else {
                        Message mesg = listHandler.obtainMessage(1);
                        listHandler.sendMessage(mesg);
                    }
                }
            }
        });
        // The adapter goes on the inner ListView, not on the pull-to-refresh wrapper.
        ListView actualListView = listView.getRefreshableView();
        actualListView.setAdapter(historyAdapter);
        if(infoVo!=null){
            // The first load is treated as a refresh, so it fills the empty list.
            findHistory(infoVo.getUserId(),infoVo.getUserToken(),true);//请求数据
        }
        registerReceiver(updataItemReceiver,new IntentFilter("com.tf.evalate_done_update_all_verify_result_data"));//注册broadreceiver

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(updataItemReceiver);
    }
    /**
     * 请求数据
     * @param userId
     * @param token
     * @param isRefresh 是否是下拉刷新 true 是，false 不是
     */
    private void findHistory(long userId,String token,boolean isRefresh){
        // Checked again here because this is also reached from the delete answer and the handler,
        // not only from the pull listeners.
        if(Tools.isConnectingToInternet(this)) {
            // The page number is read from curPage at call time, and isRefresh travels inside the
            // callback so the answer knows whether to replace or append.
            TPHttpRequest.getInstence().getReportRecordHis(userId, token, curPage, pageUtil, new HttpCallBack<CommonResult<PagingResultData<ReportRecordVo>>>(new ReportHistoryCallBack(isRefresh)));
            dilog.show();
        }else {
            // No callback will arrive, so the no-network view is set and the refresh indicator is
            // closed here.
            listView.setEmptyView(findViewById(R.id.no_net));
            listView.onRefreshComplete();
        }
    }

    /**
     * 删除举报记录
     * @param userId
     * @param token
     * @param rpId
     */
    private void delReportRecord(long userId,String token,long rpId){
        // The activity itself receives the answer, in onResult(Result, Response).
        TPHttpRequest.getInstence().delReportRecord(userId,token,rpId,new HttpCallBack<Result>(this));
    }

    /**
     * 获取举报记录的相关新闻并列出，点击一条打开新闻详情
     * @param rpId
     */
    private void findNews(final String rpId){
        dilog.show();
        // All of the user's news items are requested, then filtered on this side by the record's
        // id.
        TPHttpRequest.getInstence().getCatchinfoVos(infoVo.getUserId(), infoVo.getUserToken(), new HttpCallBack<CommonResult<List<CatchinfoVo>>>(new HttpCallBack.IpHttpCallBack<CommonResult<List<CatchinfoVo>>>() {
            @Override
            public void onResult(CommonResult<List<CatchinfoVo>> object, Response response) {
                dilog.dismiss();
                // A missing answer, a result code other than 1, or no data shows a toast and no
                // dialog.
                if(object==null||object.getResultCode()!=1||object.getData()==null){
                    ToastUtil.show(ReportHistoryActivity.this,getString(R.string.find_data_fail));
                    return;
                }
                final List<CatchinfoVo> news=new ArrayList<>();
                List<String> titles=new ArrayList<>();
                for(CatchinfoVo catchinfoVo:object.getData()){
                    // Compared as text, since the record id arrives as a String and each news
                    // item's id is turned into one with String.valueOf.
                    if(String.valueOf(catchinfoVo.getRpId()).equals(rpId)){
                        news.add(catchinfoVo);
                        titles.add(catchinfoVo.getTitle());
                    }
                }
                // Titles and news are filled in the same loop, so the clicked index "which" picks
                // the matching news item; with no matches the dialog shows an empty list.
                new AlertDialog.Builder(ReportHistoryActivity.this).setTitle(R.string.aboutnews)
                        .setAdapter(new ArrayAdapter<>(ReportHistoryActivity.this, R.layout.item_about_news, R.id.newTextView, titles), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent(ReportHistoryActivity.this,NewsDetailActivity.class);
                                intent.putExtra("url",news.get(which).getUrl());
                                intent.putExtra("catchId",String.valueOf(news.get(which).getCatchId()));
                                startActivity(intent);
                            }
                        }).show();
            }
        }));
    }

    /**
     * 按举报记录id更新对应记录的评分
     */
    private void updataReportRecordVoById(long rpId,short score){
        for(ReportRecordVo re:reportRecordVos){
            // Long.valueOf unboxes for the == against the long rpId. The loop does not stop at the
            // first match, and every matching record is updated.
            if(Long.valueOf(re.getRpId())==rpId){
                re.setScore(""+score);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Handles one history page; isRefresh is fixed when the request is made.
     */
    class ReportHistoryCallBack implements HttpCallBack.IpHttpCallBack<CommonResult<PagingResultData<ReportRecordVo>>>{
        boolean isRefresh;
        public ReportHistoryCallBack( boolean isRefresh){
            this.isRefresh=isRefresh;
        }
        @Override
        public void onResult(CommonResult<PagingResultData<ReportRecordVo>> object, Response response) {
            // The loading dialog is closed before any branch, including the early return on result
            // code -100.
            dilog.dismiss();
            if(object!=null){
                if(object.getResultCode()==1){
                    PagingResultData<ReportRecordVo> pagingResultData = object.getData();
                    if(pagingResultData!=null) {
                        List<ReportRecordVo> temps= pagingResultData.getDataList();
                        // Total is taken from every successful answer, even when its data list is
                        // null.
                        total = pagingResultData.getTotalData();
                        if (temps != null) {
                            if(isRefresh){
                                reportRecordVos.clear();
                                reportRecordVos.addAll(temps);
                                tempCurPage = curPage;
                                historyAdapter.notifyDataSetChanged();
                            }else {//加载更多
                                // An empty page while loading more means there is nothing further,
                                // so curPage goes back to the last page that loaded.
                                if(temps.size()==0){
                                    curPage=tempCurPage;
                                }else {
                                    reportRecordVos.addAll(temps);
                                    tempCurPage = curPage;
                                    historyAdapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                            curPage=tempCurPage;
                        }
                    }else {
                        // No paging data at all shows the empty view; a refresh then clears the
                        // old rows, while a load-more only rolls the page back.
                        listView.setEmptyView(findViewById(R.id.empty));
                        if(isRefresh){
                            reportRecordVos.clear();
                            tempCurPage = curPage;
                            historyAdapter.notifyDataSetChanged();
                        }else {
                            curPage=tempCurPage;
                        }
                    }
                }else {
                    curPage=tempCurPage;
                    // Result code -100 closes the indicator itself and opens the login screen,
                    // then returns, skipping the completion below.
                    if(object.getResultCode()==-100){
                        listView.onRefreshComplete();
                        ToastUtil.show(ReportHistoryActivity.this,"登录超时!");
                        Intent intent=new Intent(ReportHistoryActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
            }else {
                // No answer object: the page is rolled back and the empty view is set.
                curPage=tempCurPage;
                listView.setEmptyView(findViewById(R.id.empty));
            }
            // Closes the pull-to-refresh indicator for every path except the -100 one, which
            // closed it already.
            listView.onRefreshComplete();
        }
    }

    /**
     * Builds the report rows and handles taps on their three clickable views; it reads and removes
     * from the shared record list.
     */
    class HistoryAdapter extends BaseAdapter implements View.OnClickListener {

        private List<ReportRecordVo> adpterRecordVos;

        Drawable flower=getResources().getDrawable(R.mipmap.ui_flower);

        Drawable allower=getResources().getDrawable(R.drawable.selector_right_arrow_button);

        public HistoryAdapter(List<ReportRecordVo> adpterRecordVos,Context context){
            this.adpterRecordVos=adpterRecordVos;
            // Drawables need bounds before they can be drawn; here they are sized to their minimum
            // width and height.
            flower.setBounds(0,0,flower.getMinimumWidth(),flower.getMinimumHeight());
            allower.setBounds(0,0,allower.getMinimumWidth(),allower.getMinimumHeight());
        }

        @Override
        public int getCount() {
            return adpterRecordVos.size();
        }

        @Override
        public Object getItem(int position) {
            return adpterRecordVos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold;
            // Views are inflated once per recycled row, and their lookups are cached in a ViewHold
            // stored as the row's tag.
            if(convertView==null){
                convertView= LayoutInflater.from(ReportHistoryActivity.this).inflate(R.layout.item_report_history,null);
                viewHold=new ViewHold();
                viewHold.reportImgView= (ImageView) convertView.findViewById(R.id.reportImgView);
                viewHold.timeTextView= (TextView) convertView.findViewById(R.id.timeTextView);
                viewHold.addressTextView= (TextView) convertView.findViewById(R.id.addressTextView);
                viewHold.infoTextView= (TextView) convertView.findViewById(R.id.infoTextView);
                viewHold.flower_textView= (TextView) convertView.findViewById(R.id.flower_textView);
                viewHold.unreadMessagesTextView= (TextView) convertView.findViewById(R.id.unreadMessagesTextView);
                viewHold.deleteView= (TextView) convertView.findViewById(R.id.deleteView);
                viewHold.contentView= (LinearLayout) convertView.findViewById(R.id.contentView);
                convertView.setTag(viewHold);
            }else {
                viewHold= (ViewHold) convertView.getTag();
            }
            //设置删除按钮
            viewHold.deleteView.setTag(position);
            viewHold.deleteView.setOnClickListener(this);
            viewHold.flower_textView.setTag(position);
            viewHold.flower_textView.setOnClickListener(this);
            viewHold.unreadMessagesTextView.setTag(position);
            viewHold.unreadMessagesTextView.setOnClickListener(this);

            ReportRecordVo item= (ReportRecordVo) getItem(position);
            String imgs=item.getImgs();
            // A record with an image string is loaded by Picasso with a placeholder and an error
            // image; one without gets the text icon.
            if(!StringUtils.isEmpty(imgs)){
                Picasso.with(ReportHistoryActivity.this).load(item.getImgs()).error(R.mipmap.empty_photo).placeholder(R.mipmap.empty_photo).into(viewHold.reportImgView);
            }else {
                viewHold.reportImgView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wenzi));
            }

            viewHold.timeTextView.setText("时间："+item.getCreateTime());
            String addr=item.getAddr();
            viewHold.addressTextView.setText("地址："+(StringUtils.isEmpty(addr)?"":addr));
            String comment=item.getComment();
            viewHold.infoTextView.setText("信息："+(StringUtils.isEmpty(comment)?"":comment));
            String newCount=item.getNewsCount();
            viewHold.unreadMessagesTextView.setText("未读消息："+(StringUtils.isEmpty(newCount)?"":newCount));
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.flower_textView:
                    int position= (int) v.getTag();
                    Intent intent=new Intent(ReportHistoryActivity.this,VerifyResultActivity.class);
                    ReportRecordVo item= (ReportRecordVo) historyAdapter.getItem(position);
                    // The whole record is passed as an extra, which compiles only because
                    // ReportRecordVo is Serializable or Parcelable.
                    intent.putExtra("result",item);
                    startActivity(intent);
                    break;
                case R.id.unreadMessagesTextView:
                    // The record's id is passed on as text to findNews, which shows the related
                    // news dialog.
                    findNews(((ReportRecordVo) historyAdapter.getItem((int) v.getTag())).getRpId());
                    break;
                case R.id.deleteView:
                    // Offline, the swiped row is closed and nothing is deleted.
                    if(!Tools.isConnectingToInternet(ReportHistoryActivity.this)){
                        ToastUtil.show(ReportHistoryActivity.this,"请检查网络连接后在进行尝试！");
                        ((MySwipView)v.getParent()).close();
                        return;
                    }
                    int pos= (int) v.getTag();
                    //删除数据请求
                    ((MySwipView)v.getParent()).quickClose();
                    // Reads the id from reportRecordVos, which is the same list as
                    // adpterRecordVos, before the row is removed.
                    long rpid=Long.parseLong(reportRecordVos.get(pos).getRpId());
                    delReportRecord(infoVo.getUserId(),infoVo.getUserToken(),rpid);
                    //界面刷新
                    adpterRecordVos.remove(pos);
                    // For example, deleting one of 10 shown rows leaves 9 < 10, so the list is
                    // cleared and page 1 is fetched again once the delete is answered (onResult).
                    // With 20 rows, the adapter is only notified.
                    if(this.getCount()<ReportHistoryActivity.pageUtil){//重新请求数据
                        curPage=1;
                        if(infoVo!=null){
                            // Clearing the list makes reportRecordVos empty, which is the
                            // condition onResult checks before it reloads page 1.
                            reportRecordVos.clear();
                            historyAdapter.notifyDataSetChanged();
                        }else {
                            Message mesg=listHandler.obtainMessage(1);
                            listHandler.sendMessage(mesg);
                        }
                    }else {
                        historyAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    }

    class ViewHold{
        ImageView reportImgView;
        TextView timeTextView;
        TextView addressTextView;
        TextView infoTextView;
        TextView flower_textView; //评价 翻牌 花掉
        TextView unreadMessagesTextView; //未读消息数
        TextView deleteView;//滑动时候出现的删除按钮
        LinearLayout contentView;
    }

    /**
     * Message 1 closes the refresh indicator after the current listener returns; message 2 reloads
     * page 1 and needs infoVo to be non-null.
     */
    private final MyHandler<Activity> listHandler = new MyHandler<Activity>(this) {
        @Override
        protected void myHandleMessage(Message msg) {
            if(msg.what==1){
                listView.onRefreshComplete();
            }else if(msg.what==2){
                findHistory(infoVo.getUserId(), infoVo.getUserToken(), true);
            }
        }
    };

    @Override
    public void onResult(Result object, Response response) {
        // No answer or a result code other than 1 is reported to the user. A list the delete
        // cleared reloads page 1 only here, after the server has dropped the report.
        if(object==null||object.getResultCode()!=1){
            ToastUtil.show(this,"删除遇到点问题,再试试吧！！");
        }
        // This check runs whether the delete succeeded or not.
        if(reportRecordVos.isEmpty()){
            findHistory(infoVo.getUserId(),infoVo.getUserToken(),true);
        }
    }


    class UpdataItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.tf.evalate_done_update_all_verify_result_data")){
                // Missing extras fall back to 0 for both score and rpId.
                short score=intent.getShortExtra("score",(short)0);
                long rpId=intent.getLongExtra("rpId",0);
                // Only the matching row's score changes in memory; nothing is fetched from the
                // server.
                updataReportRecordVoById(rpId,score);
            }
        }
    }
}
