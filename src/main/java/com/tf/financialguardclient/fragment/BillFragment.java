/*
 * Shows the user's order history as a paged pull-to-refresh list. onCreateView builds the view
 * once and loads page 1. Pulling down reloads page 1, and pulling up asks for the next page until
 * the list holds total rows. getCusOrderHis sends the request and shows a loading dialog.
 * onResult, the HTTP callback, dismisses the dialog, ends the refresh through listHandler, then
 * replaces or appends rows depending on isRefresh. The fields curPage, tempPage, isRefresh and
 * total carry state between these steps, and some failures roll curPage back to the last page that
 * loaded.
 */
package com.tf.financialguardclient.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.activity.BillDetailActivity;
import com.tf.financialguardclient.activity.LoginActivity;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.CusOrderVo;
import com.tf.financialguardclient.bean.PagingResultData;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class BillFragment extends Fragment implements HttpCallBack.IpHttpCallBack<CommonResult<PagingResultData<CusOrderVo>>>,AdapterView.OnItemClickListener{
	/**
	 * Page size sent with every request.
	 */
	public final static int PAGEUTIL=20;
	private PullToRefreshListView listView;
	private View rootView;
	List<CusOrderVo> cusOrderVos ;
	private BillAdpter billAdpter;
	/**
	 * Starts at Long.MAX_VALUE so a pull-up before the first successful response always requests a
	 * page; onResult then sets the real count.
	 */
	private long total = Long.MAX_VALUE;
	private int curPage = 1;
	/**
	 * Last page that loaded. Example: page 3 loaded, a pull-up sets curPage to 4, the server
	 * errors, curPage returns to 3, and the next pull-up asks for page 4 again.
	 */
	private int tempPage = 1;
	/**
	 * True replaces the list with the response; false appends to it.
	 */
	boolean isRefresh = false;
	private Dialog getDataDialog; 
	/**
	 * What 1 stops the refresh animation. It is posted rather than called directly, so it runs
	 * after the current callback returns.
	 */
	private Handler listHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what ==1) {
				listView.onRefreshComplete();
			}
		}
		
	};
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// On a repeat call the cached view is detached from its old parent and reused: adding a
		// view that still has a parent throws IllegalStateException. Reuse also keeps the loaded
		// rows and skips a new request.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_bill,null);
			listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
			listView.setEmptyView(rootView.findViewById(R.id.empty));
			// (true, false) selects the header labels; the footer proxy below uses (false, true).
			ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel(getString(R.string.pull_to_refresh));
			startLabels.setRefreshingLabel(getString(R.string.refreshing));
			startLabels.setReleaseLabel(getString(R.string.release_to_refresh));
			startLabels.setLastUpdatedLabel("最后更新时间："+StringUtils.getDateString(System.currentTimeMillis()+""));
			// 设置footer label
			ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(getString(R.string.pull_to_bottom_refresh));
			endLabels.setRefreshingLabel(getString(R.string.loading));
			endLabels.setReleaseLabel(getString(R.string.release_to_load));	
			
			// The adapter holds this same list object, so onResult changes it in place and only
			// calls notifyDataSetChanged.
			cusOrderVos = new ArrayList<CusOrderVo>();
			billAdpter = new BillAdpter(getActivity(),cusOrderVos);	
			
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
					startLabels.setLastUpdatedLabel("最后更新时间："+StringUtils.getDateString(System.currentTimeMillis()+""));
					curPage = 1;
					isRefresh = true;
					getCusOrderHis(curPage, PAGEUTIL);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Example with total 45 and page size 20: at 40 rows page 3 is requested; at
					// 45 rows the pull just ends.
					if (cusOrderVos.size() >= total) {
						Message msg = listHandler.obtainMessage();
						msg.what = 1;
						listHandler.sendMessage(msg);
					} else {
						// curPage moves forward before the request, and onResult moves it back on
						// a failed result.
						curPage = curPage + 1;
						isRefresh = false;
						getCusOrderHis(curPage, PAGEUTIL);
					}
				}
			});
			ListView actualListView = listView.getRefreshableView();
			actualListView.setAdapter(billAdpter);
			curPage = 1;
			isRefresh = true;
			getCusOrderHis(curPage, PAGEUTIL);
			listView.setOnItemClickListener(this);
		}
		return rootView;
	}

	/**
	 * The curPage parameter shadows the field of the same name.
	 */
	private void getCusOrderHis(int curPage,int pageUtil) {
		AppContext appContext = (AppContext) getActivity().getApplicationContext();
		UserInfoVo userInfoVo = appContext.getUserInfoVo();
		// With no logged-in user, no request is sent. The login screen opens and the pending
		// refresh is ended.
		if (userInfoVo==null) {
			ToastUtil.show(getActivity(), "登录超时，请重新登录！");
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
			Message msg = listHandler.obtainMessage();
			msg.what = 1;
			listHandler.sendMessage(msg);
		} else {
			// The response arrives in onResult through HttpCallBack, which wraps this fragment.
			// The loading dialog is created once and reused for later requests.
			TPHttpRequest.getInstence().getCusOrderHis(userInfoVo.getUserId(), userInfoVo.getUserToken(), curPage, pageUtil, new HttpCallBack<CommonResult<PagingResultData<CusOrderVo>>>(this));
			if (getDataDialog==null) {
				getDataDialog = UIHelper.creatLoadingDialog(getActivity(), "正在获取数据，请稍后...");
			}
			getDataDialog.show();
		}
	}


	@Override
	public void onResult(CommonResult<PagingResultData<CusOrderVo>> object,Response response) {
		// The dialog exists here because it is created in the same step that sends the request.
		getDataDialog.dismiss();
		Message msg = listHandler.obtainMessage();
		msg.what = 1;
		listHandler.sendMessage(msg);
		if (object != null) {
			int resultCode = object.getResultCode();
			if (resultCode == 1) {
				PagingResultData<CusOrderVo> data = object.getData();
				if (data != null) {
					// Every successful page refreshes total, which the pull-up check compares with
					// the row count.
					total = data.getTotalData();
					List<CusOrderVo> temps = data.getDataList();
					tempPage = curPage;
					// A refresh drops all rows loaded so far, so after reloading page 1 only its
					// rows remain.
					if (isRefresh) {
						cusOrderVos.clear();
						if ((temps!=null)&&(temps.size() > 0)) {
							cusOrderVos.addAll(temps);
						}
					} else {
						if ((temps!=null)&&(temps.size() > 0)) {
							cusOrderVos.addAll(temps);
						}
					}
					billAdpter.notifyDataSetChanged();
				} else {
					if (isRefresh) {
						ToastUtil.show(getActivity(), "当前没有交易记录！");
					} else {
						ToastUtil.show(getActivity(), "没有更多的交易记录！");
					}
				}
			} else if (resultCode == -100) {
				ToastUtil.show(getActivity(), "登录超时，请重新登录！");
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				curPage = tempPage;
			} else {
				ToastUtil.show(getActivity(), "获取数据失败！");
				curPage = tempPage;
			}
		} else {
			ToastUtil.show(getActivity(), "获取数据失败！");
			curPage = tempPage;
		}
		
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),BillDetailActivity.class);
		// The inner ListView counts the pull-to-refresh header as row 0, so the adapter index is
		// position minus one.
		CusOrderVo item = (CusOrderVo) billAdpter.getItem(position-1);
		intent.putExtra("item", item);
		startActivity(intent);
	}
	
	/**
	 * Renders rows straight from the fragment's list, so changes made in onResult appear after
	 * notifyDataSetChanged.
	 */
	class BillAdpter extends BaseAdapter{
		Context context;
		List<CusOrderVo> cusOrderVos;
		class ViewHolder{
			TextView typeTextView;
			TextView dataTextView;
			TextView costHowTextView;
		}
		public BillAdpter(Context context,List<CusOrderVo> cusOrderVos) {
			this.context = context;
			this.cusOrderVos = cusOrderVos;
		}
		@Override
		public int getCount() {
			return cusOrderVos.size();
		}
	
		@Override
		public Object getItem(int position) {
			return cusOrderVos.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their views in the tag, so findViewById runs only when a row is
			// first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_bill, null);
				viewHolder = new ViewHolder();
				viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
				viewHolder.costHowTextView = (TextView) convertView.findViewById(R.id.costHowTextView);
				viewHolder.dataTextView = (TextView) convertView.findViewById(R.id.dataTextView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CusOrderVo item = (CusOrderVo) getItem(position);
			viewHolder.dataTextView.setText(item.getLastModifyTime());
			try {
				// A null or non-numeric order type throws NumberFormatException and jumps to the
				// catch block.
				int type = Integer.valueOf(item.getOrderType());
				if(type==1){
					viewHolder.typeTextView.setTextColor(Color.parseColor("#1f9fdb"));
					viewHolder.costHowTextView.setTextColor(Color.parseColor("#3fd81c"));
					viewHolder.costHowTextView.setText("+"+item.getOrderPrice());
					// A bad pay type also lands in the catch block, which overwrites the colours
					// and texts set just above.
					int payType = Integer.valueOf(item.getPayType());
					if (payType == 1) {
						viewHolder.typeTextView.setText("支付宝充值");
					}else if (payType == 2) {
						viewHolder.typeTextView.setText("微信充值");
					}
				}else if (type==2) {
					viewHolder.typeTextView.setTextColor(Color.parseColor("#000000"));
					viewHolder.costHowTextView.setTextColor(Color.parseColor("#d81c1c"));
					viewHolder.typeTextView.setText("信息查询");
					viewHolder.costHowTextView.setText("-"+item.getOrderPrice());
				}
			} catch (NumberFormatException e) {
				// Every view is reset, so a recycled row shows none of its previous item's values.
				viewHolder.typeTextView.setTextColor(Color.parseColor("#000000"));
				viewHolder.costHowTextView.setTextColor(Color.parseColor("#000000"));
				viewHolder.typeTextView.setText("未知");
				viewHolder.costHowTextView.setText("未知");
				viewHolder.dataTextView.setText(item.getLastModifyTime());
			}
			
			return convertView;
		}
	}

	
	
}
