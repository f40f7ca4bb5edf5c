/*
 * Shows the signed-in user's messages as a paged list with pull-down reload and pull-up load-more,
 * lets a row be swiped open and deleted, and opens a detail screen when a row is tapped. initView
 * builds the list and asks for page 1. getMsgTab sends each page request, and MessageCallBacck
 * merges the answer into msgTabVos, the same list the adapter reads. curPage is the page being
 * asked for and tempCurPage the last page that loaded, so a failed or empty load sets curPage
 * back. Deletes go out through delMsgTab and are answered in this class's onResult; listHandler
 * message 1 only ends the refresh animation.
 */
package com.tf.financialguardclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.MsgTabVo;
import com.tf.financialguardclient.bean.PagingResultData;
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

/**
 * 消息
 *
 */
public class MessageActivity extends BaseActivity implements HttpCallBack.IpHttpCallBack<Result>{

	private PullToRefreshListView listView;
	private MessageListAdapter messgaeListAdapter;		//消息列表适配器
	private UserInfoVo infoVo;		//用户数据
	private List<MsgTabVo> msgTabVos;		//消息数据
	/**
	 * Page number sent with the next request, starting at 1; it is raised before a load-more and
	 * reset to 1 on pull-down.
	 */
	private int curPage = 1;
	/**
	 * Page size sent to the server; it is also the row count below which a delete clears the list.
	 */
	public static final int pageUtil = 10;
	/**
	 * Last page that loaded successfully; curPage falls back to it whenever a load fails or
	 * returns nothing.
	 */
	public int tempCurPage = curPage;
	/**
	 * Server-reported total; it starts at Long.MAX_VALUE so a pull-up before any answer is never
	 * treated as "everything loaded".
	 */
	private long total = Long.MAX_VALUE;		//总条数
	/**
	 * Shown by getMsgTab while a page request is out and dismissed first thing in
	 * MessageCallBacck.
	 */
	private Dialog dilog;		//加载提示

	@Override
	public void initView() {
		super.initView();
		// Read before the layout is built; when it is null no first request is made, and pulls
		// only end the animation.
		infoVo = appContext.getUserInfoVo();
		setContentView(R.layout.activity_message);
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		msgTabVos = new ArrayList<MsgTabVo>();
		// The adapter keeps this same list object, so rows added or removed here show after
		// notifyDataSetChanged.
		messgaeListAdapter = new MessageListAdapter(msgTabVos);
		//下拉
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);
		// getLoadingLayoutProxy(true, false) reaches only the header loading view, so these labels
		// apply to pull-down; the (false, true) proxy below reaches only the footer.
		startLabels.setPullLabel(getString(R.string.pull_to_refresh));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
		startLabels.setLastUpdatedLabel("最后更新时间："
				+ StringUtils
				.getDateString(System.currentTimeMillis() + ""));
		//上啦
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_to_bottom_refresh));// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.release_to_load));// 下来达到一定距离时，显示的提示
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLabels = refreshView
						.getLoadingLayoutProxy(true, false);
				startLabels.setLastUpdatedLabel("最后更新时间："
						+ StringUtils.getDateString(System
						.currentTimeMillis() + ""));
				// Pull-down always restarts from page 1 with isRefresh true, so the answer
				// replaces the list instead of appending to it.
				curPage = 1;
				if(infoVo !=null && Tools.isConnectingToInternet(MessageActivity.this)) {
					getMsgTab(infoVo.getUserId(), infoVo.getUserToken(), (short)1, curPage, pageUtil, true);
				} else{
					// Offline or no user: nothing reloads, so the page stays, and message 1 only
					// ends the refresh animation.
					curPage = tempCurPage;
					Message mesg = listHandler.obtainMessage(1);
					listHandler.sendMessage(mesg);
				}
			}

			@Override
			public void onPullUpToRefresh(
			        final PullToRefreshBase<ListView> refreshView) {

				// Nothing is left to load once the list holds total rows, e.g. 30 shown with total
				// 30, so only the animation ends.
				if(messgaeListAdapter.getCount()>=total){
					Message mesg = listHandler.obtainMessage(1);
					listHandler.sendMessage(mesg);
				}else {
					if (infoVo == null || !Tools.isConnectingToInternet(MessageActivity.this)) {
						Message mesg = listHandler.obtainMessage(1);
						listHandler.sendMessage(mesg);
					}else{
						// curPage is raised before the request; an empty or failed answer restores
						// it from tempCurPage, e.g. tempCurPage 2, curPage 3, empty page 3 gives
						// curPage 2 again.
						curPage++;
						getMsgTab(infoVo.getUserId(), infoVo.getUserToken(), (short) 1, curPage, pageUtil, false);

					}
				}
			}
		});

		ListView actualListView = listView.getRefreshableView();
		// The adapter goes on the inner ListView that the pull-to-refresh wrapper holds.
		actualListView.setAdapter(messgaeListAdapter);
		// Created before the first getMsgTab call, since getMsgTab shows it.
		dilog = UIHelper.creatLoadingDialog(this, "正在加载，请稍候...");
		if(infoVo != null){
			getMsgTab(infoVo.getUserId(), infoVo.getUserToken(), (short)1, curPage, pageUtil, true);
		}
	}

	/**
	 * 获取列表数据。
	 * @param userId	用户ID
	 * @param userToken	用户token
	 * @param type	消息类型
	 */
	private void getMsgTab(Long userId, String userToken, short type, int curPage, int pageUtil, boolean isRefresh){
		// Connectivity is checked again here; when offline no request is sent, the no_net view
		// becomes the empty view and the refresh ends.
		if(Tools.isConnectingToInternet(this)) {
			TPHttpRequest.getInstence().getMsgTab(userId,
					userToken, type, curPage, pageUtil,
					new HttpCallBack<CommonResult<PagingResultData<MsgTabVo>>>(new MessageCallBacck(isRefresh)));
			dilog.show();
		}else{
			listView.setEmptyView(findViewById(R.id.no_net));
			listView.onRefreshComplete();
		}
	}

	/**
	 * 删除消息
	 * @param userId	用户ID
	 * @param userToken	用户令牌
	 * @param msgId		消息Id
	 */
	private void delMsgTab(long userId, String userToken, long msgId){
		// The answer comes back to this activity's own onResult, since the activity is passed as
		// the callback.
		TPHttpRequest.getInstence().delMsgTab(userId, userToken, msgId,
				new HttpCallBack<Result>(this));
	}

	/**
	 * Only delete requests report here. The row is already removed locally, so a failure (or no
	 * answer) only shows a toast and the row is not put back. A list the delete cleared reloads
	 * page 1 only here, after the server has dropped the message.
	 */
	@Override
	public void onResult(Result object, Response response) {
		if(object == null || object.getResultCode() != 1){
			ToastUtil.show(this, "删除遇到点问题,再试试吧！！");
		}
		if (msgTabVos.isEmpty()) {
			getMsgTab(infoVo.getUserId(), infoVo.getUserToken(), (short) 1, curPage, pageUtil, true);
		}
	}


	/**
	 * 获取消息数据回调
	 *
	 */
	class MessageCallBacck implements HttpCallBack.IpHttpCallBack<CommonResult<PagingResultData<MsgTabVo>>>{
		/**
		 * True replaces the list with the answered page; false appends it.
		 */
		boolean isRefresh;
		public MessageCallBacck(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		@Override
		public void onResult(
				final CommonResult<PagingResultData<MsgTabVo>> object,
				Response response) {
			dilog.dismiss();
			if(object!=null){
					if(object.getResultCode() ==1){
						PagingResultData<MsgTabVo> pagingResultData = object.getData();
						List<MsgTabVo> temps = pagingResultData.getDataList();
						// total is updated on every successful answer; onPullUpToRefresh compares
						// the row count with it.
						total = pagingResultData.getTotalData();
						if(temps != null){
							// A refresh replaces the rows even when the new page is empty, and
							// records curPage as loaded.
							if (isRefresh){
								msgTabVos.clear();
								msgTabVos.addAll(temps);
								tempCurPage = curPage;
								messgaeListAdapter.notifyDataSetChanged();
							}else if (temps.size() == 0) {
								curPage = tempCurPage;
								ToastUtil.show(MessageActivity.this, getResources().getString(R.string.no_data));
							}else{
								msgTabVos.addAll(temps);
								tempCurPage = curPage;
								messgaeListAdapter.notifyDataSetChanged();
							}
						}else{
							// With no list in the answer the empty layout is shown; a refresh
							// clears the rows, and a load-more only sets the page back.
							listView.setEmptyView(findViewById(R.id.empty));
							if(isRefresh){
								msgTabVos.clear();
								tempCurPage = curPage;
								messgaeListAdapter.notifyDataSetChanged();
							}else{
								curPage = tempCurPage;
							}
						}
					}else{
						// Any result code other than 1 puts the page back, so the next pull-up
						// asks for the same page again.
						curPage = tempCurPage;
						// -100 opens the login screen and returns early, so the refresh ends
						// first.
						if(object.getResultCode() == -100){
							listView.onRefreshComplete();
							ToastUtil.show(MessageActivity.this,"登录超时!");
							Intent intent = new Intent(MessageActivity.this,LoginActivity.class);
							startActivity(intent);
							return;
						}else{
							ToastUtil.show(MessageActivity.this, getResources().getString(R.string.find_data_fail));
						}
					}
			}else{
				curPage = tempCurPage;
				ToastUtil.show(MessageActivity.this, getResources().getString(R.string.find_data_fail));
			}
			// Ends the refresh on every path that reaches it; the -100 path ended it before
			// returning.
			listView.onRefreshComplete();
		}

	}

	/**
	 * 通知线程
	 */
	private final MyHandler<Activity> listHandler = new MyHandler<Activity>(
			MessageActivity.this) {

		@Override
		protected void myHandleMessage(Message msg) {
			// what 1 only stops the refresh animation; what 2 reloads with isRefresh true using
			// the current curPage and infoVo.
			if (msg.what == 1) {
				listView.onRefreshComplete();
			} else if (msg.what == 2) {
				getMsgTab(infoVo.getUserId(), infoVo.getUserToken(), (short)1, curPage, pageUtil, true);
			}
		}
	};

	//列表项视图缓存
	class ViewHold {
		/**
		 * Holds the row's views found once at inflation, so recycled rows skip findViewById.
		 */
		TextView deleteView;
		TextView detail;
		TextView timeTextView;
		TextView messageContentTextView;
	}

	//列表适配器
	class MessageListAdapter extends BaseAdapter implements View.OnClickListener{

		/**
		 * The same list object as msgTabVos, so removals here change the activity's data.
		 */
		private List<MsgTabVo> adMsgTabVos;

		public MessageListAdapter(List<MsgTabVo> adMsgTabVos) {
			this.adMsgTabVos = adMsgTabVos;
		}

		@Override
		public int getCount() {
			return adMsgTabVos.size();
		}

		@Override
		public Object getItem(int position) {
			return adMsgTabVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when a row above is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			// Only newly inflated rows register the adapter as click listener; recycled rows keep
			// the listener they already have.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(
						R.layout.item_system_message, null);
				viewHold = new ViewHold();
				viewHold.deleteView = (TextView)convertView.findViewById(R.id.deleteView);
				viewHold.deleteView.setOnClickListener(this);
				viewHold.detail = (TextView)convertView.findViewById(R.id.detail);
				viewHold.detail.setOnClickListener(this);
				viewHold.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
				viewHold.messageContentTextView = (TextView)convertView.findViewById(R.id.messageContentTextView);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// 复用的视图也要更新位置
			viewHold.deleteView.setTag(position);
			viewHold.detail.setTag(position);

			MsgTabVo item = (MsgTabVo) (getItem(position));
			viewHold.timeTextView.setText(StringUtils.getDate2String(item.getCreateTime()));
			viewHold.messageContentTextView.setText(item.getMsgTitle());
			return convertView;
		}

		@Override
		public void onClick(final View v) {
			// Clicks are routed by view id, and the row index comes from the tag set in getView.
			switch (v.getId()){
				case R.id.deleteView:
					// Offline, the swiped row just closes and nothing is deleted.
					if(!Tools.isConnectingToInternet(MessageActivity.this)){
						ToastUtil.show(MessageActivity.this, "请检查网络连接后在进行尝试！");
						((MySwipView)v.getParent()).close();
					}else{
						int pos = (Integer) v.getTag();
						((MySwipView)v.getParent()).quickClose();
						// The id is read before the row is removed, because removing shifts later
						// rows down one place.
						long msgId = msgTabVos.get(pos).getMsgId();
						//删除
						delMsgTab(infoVo.getUserId(), infoVo.getUserToken(), msgId);
						// The row is removed locally at once, without waiting for the server to
						// answer.
						adMsgTabVos.remove(pos);
						// With fewer than one page (10) left, the list is cleared and page 1 is
						// reloaded once the delete is answered (onResult); otherwise only the view
						// is redrawn.
						if (getCount() < pageUtil) {
							curPage = 1;
							if (infoVo != null) {
								adMsgTabVos.clear();
								notifyDataSetChanged();
							} else {
								Message mesg = listHandler.obtainMessage(1);
								listHandler.sendMessage(mesg);
							}
						} else {
							notifyDataSetChanged();
						}
					}
					break;
				case R.id.detail:
					// The tapped MsgTabVo is passed under "msgTabVo", the key
					// MessageDetailActivity reads with getSerializableExtra.
					int pos= (Integer) v.getTag();
					MsgTabVo item = (MsgTabVo) messgaeListAdapter.getItem(pos);
					Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
					intent.putExtra("msgTabVo", item);
					startActivity(intent);
					break;
			}
		}
	}
}
