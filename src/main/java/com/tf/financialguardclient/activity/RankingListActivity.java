/*
 * Shows a pull-to-refresh leaderboard fetched from the server, with a header row for the signed-in
 * user's own rank. initView sets up the loading labels and the adapter over allRankingList, then
 * calls requestAllRankList. When the device is online, that method requests both the top list and
 * the user's rank and shows a loading dialog. AllRankListCallBack refills the shared list in place
 * and closes the dialog and the refresh spinner. MyRankListCallBack stores mineRanking, fills the
 * header, copies the rank into the shared user info and sends a broadcast. A pull gesture repeats
 * the same requests.
 */
package com.tf.financialguardclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.RankingList;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.MyHandler;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.Tools;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.client.Response;

/**
 * 排行榜
 */
public class RankingListActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private Dialog dialog;
	/**
	 * The adapter holds this exact list, so callbacks must clear and refill it rather than assign
	 * a new one.
	 */
	private List<RankingList> allRankingList;
	private TextView lastTimeTextVuew; // 最后时间
	private TextView validTimesTextView;

	private RankingListAdapter rankingListAdapter;
	private RelativeLayout myRankLayout;
	/**
	 * Stays null until a rank response succeeds with data. After that it is kept, so a later
	 * failed request leaves the earlier rank on screen.
	 */
	private RankingList mineRanking;
	private TextView myRankTextView;

	/**
	 * A message with what == 1 ends the pull-to-refresh animation. Other messages are ignored.
	 */
	private MyHandler<Activity> listHandler = new MyHandler<Activity>(this) {
		@Override
		protected void myHandleMessage(final Message msg) {
			if (msg.what == 1) {
				listView.onRefreshComplete();
			}
		}
	};

	/**
	 * A null rank hides the whole header. Otherwise it shows the rank, the last report time and
	 * the valid count. An empty count is shown as "0".
	 */
	private void updateMineRankView() {
		if (mineRanking == null) {
			myRankLayout.setVisibility(View.GONE);
		} else {
			myRankTextView.setText("" + mineRanking.getRank());
			// The stored time string goes to milliseconds through StringUtils and back into a
			// display string.
			lastTimeTextVuew.setText("时间：" + StringUtils.getDate2String(StringUtils.getTimeMillis(mineRanking.getLastReportTime())));
			String validCount = mineRanking.getValidCount();
			if(TextUtils.isEmpty(validCount)){
				validCount = "0";
			}
			validTimesTextView.setText("有效次数："+validCount+"次");
		}
	}

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_rankinglist);
		allRankingList = new ArrayList<RankingList>();
		myRankLayout = (RelativeLayout) findViewById(R.id.myRankLayout);
		validTimesTextView = (TextView) findViewById(R.id.validTimesTextView);
		myRankTextView = (TextView) findViewById(R.id.myRankTextView);
		lastTimeTextVuew = (TextView) findViewById(R.id.lastTimeTextVuew);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// The arguments (true, false) pick the loading layout at the start of the list only, which
		// matches the PULL_FROM_START mode set below.
		ILoadingLayout startLabels = this.listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_to_refresh));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
		startLabels.setLastUpdatedLabel("最后更新时间："+StringUtils.getDateString(""+System.currentTimeMillis()));
		allRankingList = new ArrayList<RankingList>();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter receives the list created just above, the one the callbacks clear and
		// refill.
		rankingListAdapter = new RankingListAdapter(allRankingList);
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
				startLabels.setLastUpdatedLabel("最后更新时间："+StringUtils.getDateString(""+System.currentTimeMillis()));
				// When offline, the refresh is completed at once, so the spinner does not stay up
				// with no request behind it.
				if (Tools.isConnectingToInternet(RankingListActivity.this)) {
					requestAllRankList();
				} else {
					listView.onRefreshComplete();
				}
			}
		});
		// The adapter goes on the inner ListView, not on the pull-to-refresh wrapper.
		ListView actualListView = listView.getRefreshableView();
		actualListView.setAdapter(rankingListAdapter);

		dialog = UIHelper.creatLoadingDialog(this, "正在加载，请稍候...");
		// The first load runs during view setup and shows the loading dialog.
		requestAllRankList();
	}

	/**
	 * Only the top-list callback dismisses the dialog. The user's-rank request, sent alongside it,
	 * has no part in closing it. When offline, the no-network view becomes the list's empty view.
	 */
	private void requestAllRankList() {
		if (Tools.isConnectingToInternet(this)) {
			TPHttpRequest.getInstence().getRankingListTopTen(
					new HttpCallBack<CommonResult<List<RankingList>>>(
							new RankingListActivity.AllRankListCallBack()));
			requestMineRankList();
			dialog.show();
		} else {
			listView.setEmptyView(findViewById(R.id.no_net));
			listView.onRefreshComplete();
		}
	}

	private void requestMineRankList() {
		// With no signed-in user info, no rank is requested and the header keeps its current
		// state.
		UserInfoVo infoVo = appContext.getUserInfoVo();
		if (infoVo != null) {
			TPHttpRequest.getInstence().getRankingListUserSite(
					infoVo.getUserId() + "",
					infoVo.getUserToken(),
					new HttpCallBack<CommonResult<RankingList>>(
							new RankingListActivity.MyRankListCallBack()));
		}
	}

	class AllRankListCallBack implements
			HttpCallBack.IpHttpCallBack<CommonResult<List<RankingList>>> {

		@Override
		public void onResult(CommonResult<List<RankingList>> object,
				Response response) {
			// The dialog is dismissed first, so it closes even for a null or failed response.
			dialog.dismiss();
			if (object == null) {
				listView.setEmptyView(findViewById(R.id.empty));
			} else {
				// Result code 1 means success. The list is cleared before refilling, so repeated
				// refreshes do not duplicate rows. An empty or null data list leaves the list
				// empty and shows the empty view. On any other code the old rows stay and a toast
				// is shown.
				if (object.getResultCode() == 1) {
					List<RankingList> temps = object.getData();
					allRankingList.clear();
					if (temps == null || temps.size() == 0) {
						listView.setEmptyView(findViewById(R.id.empty));
					} else {
						allRankingList.addAll(temps);
					}
					rankingListAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(RankingListActivity.this, "获取排行榜失败！");
				}
			}
			// The refresh is completed on every branch, including a null response.
			listView.onRefreshComplete();
		}
	}

	class MyRankListCallBack implements
			HttpCallBack.IpHttpCallBack<CommonResult<RankingList>> {

		@Override
		public void onResult(CommonResult<RankingList> object, Response response) {
			// On a null or failed response, the header is hidden only when no rank was ever
			// loaded. A rank from an earlier request stays visible.
			if (object == null) {
				if (mineRanking == null) {
					myRankLayout.setVisibility(View.GONE);
				}
			} else {
				if (object.getResultCode() == 1) {
					RankingList tempRankList = object.getData();
					if (tempRankList != null) {
						mineRanking = tempRankList;
						myRankLayout.setVisibility(View.VISIBLE);
						updateMineRankView();
						// 同样更新我的信息
						UserInfoVo info = appContext.getUserInfoVo();
						if (info != null) {
							// The rank is written into the shared user info, then a broadcast with
							// this action is sent.
							info.setRanking(Integer.valueOf(mineRanking.getRank()));
							Intent intent = new Intent("com.tf.financialguardclient.updatauser");
							sendBroadcast(intent);
						}
					}
				} else {
					if (mineRanking == null) {
						myRankLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * The flower icon's bounds are set once in the constructor, because setCompoundDrawables draws
	 * a drawable only within bounds that were set beforehand. Every row then reuses that one
	 * drawable.
	 */
	class RankingListAdapter extends BaseAdapter {
		Drawable flower = getResources().getDrawable(R.mipmap.ui_flower);
		Date date;
		SimpleDateFormat sdf;

		public RankingListAdapter(List<RankingList> adpterRandLists) {
			this.adpterRandLists = adpterRandLists;
			flower.setBounds(0, 0, flower.getMinimumWidth(), flower.getMinimumHeight());
		}

		private List<RankingList> adpterRandLists;

		@Override
		public int getCount() {
			return adpterRandLists.size();
		}

		@Override
		public Object getItem(int position) {
			return adpterRandLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold hold;
			// A new row view is inflated once and its child views are cached in a ViewHold stored
			// as the tag. Recycled views reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(RankingListActivity.this).inflate(R.layout.item_ranking_list, null);
				hold = new ViewHold();
				hold.rootView = convertView;
				hold.positionTextView = (TextView) convertView.findViewById(R.id.positionTextView);
				hold.lastTimeTextView = (TextView) convertView.findViewById(R.id.lastTimeTextView);
				hold.validTimesTextView = (TextView) convertView.findViewById(R.id.validTimesTextView);
				hold.phoneTextView = (TextView) convertView.findViewById(R.id.phoneTextView);
				hold.integraltextView = (TextView) convertView.findViewById(R.id.integraltextView);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			RankingList item = (RankingList) getItem(position);
			// The rank shown is the row position plus one, so the order the server sends decides
			// the numbers.
			hold.positionTextView.setText("" + (position + 1));
			// Parsing and reformatting keeps only the yyyy-MM-dd part of the report time and drops
			// any time of day. A time that does not parse shows empty.
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			date = null;
			try {
				date = sdf.parse(item.getLastReportTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			hold.lastTimeTextView.setText(date == null ? "" : sdf.format(date));
			if(StringUtils.isEmpty(item.getValidCount())){
				hold.validTimesTextView.setText("0");
			}else{
				hold.validTimesTextView.setText(item.getValidCount());
			}
			// Phones shorter than 10 characters are shown unchanged. Longer ones keep the first
			// and last three characters, so "12345678901" shows as "123*****901".
			if (item.getPhone().length() < 10) {
				hold.phoneTextView.setText(item.getPhone());
			} else {
				hold.phoneTextView.setText(item.getPhone().substring(0, 3) + "*****" + item.getPhone().substring(item.getPhone().length() - 3, item.getPhone().length()));
			}
			hold.integraltextView.setCompoundDrawables(flower, null, null, null);
			// The score is shown with the unit 朵 and the flower icon on its left.
			hold.integraltextView.setText(item.getResult() + "朵");
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView does not look them up again.
	 */
	class ViewHold {
		View rootView;
		TextView positionTextView; // 排名
		TextView lastTimeTextView; // 最后时间
		TextView validTimesTextView; // 有效次数
		TextView phoneTextView; // 手机号
		TextView integraltextView; // 积分
	}

}
