/*
 * Shows the signed-in user's favorite financial products in a pull-to-refresh list and lets the
 * user open or remove them. initData and each pull from the top call findUserFavorite, whose
 * response arrives in onResult and replaces the contents of favoriteVos, the one list shared with
 * FavoriteAdapter. A long press opens DeleteDialog, whose delect callback sends a cancel request,
 * and CancelCallBack drops that product locally on success. The broadcast receiver registered in
 * initView and removed in onDestroy applies add and cancel events, such as those
 * FinanceProductsDetailsActivity sends, through updataRecommedList.
 */
package com.tf.financialguardclient.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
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
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.FinancialProductsVo;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.Tools;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;
import com.tf.financialguardclient.weight.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class FavoritesActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, HttpCallBack.IpHttpCallBack<CommonResult<List<FinancialProductsVo>>>,
		DeleteDialog.DelectDialogListener {

	/**
	 * Backing list for the adapter, created once in initView and afterwards only changed in place,
	 * so the adapter's reference to it stays the same list.
	 */
	private List<FinancialProductsVo> favoriteVos;

	private FavoriteAdapter favoriteAdapter;

	private DeleteDialog deleteDialog;

	private PullToRefreshListView listView;

	/**
	 * Loading dialog shown while the favorites request is in flight and dismissed first thing in
	 * onResult.
	 */
	private Dialog dialog;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_favorites);
		favoriteVos = new ArrayList<FinancialProductsVo>();
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_to_refresh));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
		// The label starts with the time the list was set up; onRefresh rewrites it with the
		// current time on each pull.
		startLabels.setLastUpdatedLabel("最后更新时间：" + StringUtils.getDateString(System.currentTimeMillis() + ""));
		// 设置底部标签
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_to_bottom_refresh));// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
		// This replaces the Mode.BOTH set above, so only a pull from the top starts onRefresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置回调
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
				startLabels.setLastUpdatedLabel("最后更新时间："
						+ StringUtils.getDateString(System.currentTimeMillis() + ""));
				UserInfoVo userinfo = appContext.getUserInfoVo();
				// With no signed-in user there is nothing to fetch, but the refresh indicator
				// still has to stop; the handler ends it on a later pass of the main thread's
				// message loop instead of inside this callback.
				if (userinfo == null) {
					Message message = handler.obtainMessage(1);
					handler.sendMessage(message);
				} else {
					findUserFavorite(userinfo.getUserId(), userinfo.getUserToken());
				}
			}
		});
		// The dialog reports confirmation back through delect, handing on the position given to
		// show.
		deleteDialog = new DeleteDialog(this);
		deleteDialog.setDialogListener(this);
		dialog = UIHelper.creatLoadingDialog(this, "正在获取数据，请稍候...");
		// The long-click listener and the adapter go on the inner ListView, while item clicks are
		// registered on the wrapper.
		ListView actualListView = listView.getRefreshableView();
		actualListView.setOnItemLongClickListener(this);
		favoriteAdapter = new FavoriteAdapter(this, favoriteVos);
		actualListView.setAdapter(favoriteAdapter);
		listView.setOnItemClickListener(this);

		// 注册广播
		IntentFilter updatelistFilter = new IntentFilter("com.tf.financialguardclient.updata.recommend.data");
		// Paired with unregisterReceiver in onDestroy; the filter matches the action
		// FinanceProductsDetailsActivity broadcasts after adding or cancelling a favorite.
		registerReceiver(updataListReceiver, updatelistFilter);
	}

	@Override
	public void initData() {
		super.initData();
		// Without a signed-in user the first load is skipped and the list stays empty.
		UserInfoVo userinfo = appContext.getUserInfoVo();
		if (userinfo != null) {
			findUserFavorite(userinfo.getUserId(), userinfo.getUserToken());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updataListReceiver);
	}

	/**
	 * 获取用户收藏列表
	 */
	private void findUserFavorite(long userId, String token) {
		// Offline, the no-network view becomes the list's empty view and any running refresh is
		// ended here, since no onResult will arrive to end it.
		if (Tools.isConnectingToInternet(this)) {
			// The callback wraps this activity, so the response lands in onResult, which dismisses
			// the dialog shown next.
			TPHttpRequest.getInstence().getUserFavorite(userId, token,
					new HttpCallBack<CommonResult<List<FinancialProductsVo>>>(this));
			dialog.show();
		} else {
			listView.setEmptyView(this.findViewById(R.id.no_net));
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FinanceProductsDetailsActivity.class);
		// 由于添加了headview 所以需要position-1 才是正数的positon
		FinancialProductsVo item = (FinancialProductsVo) favoriteAdapter.getItem(position - 1);
		// FinanceProductsDetailsActivity reads this serializable extra back under the same
		// "product" key.
		intent.putExtra("product", item);
		startActivity(intent);
	}

	@Override
	public void onResult(CommonResult<List<FinancialProductsVo>> object, Response response) {
		dialog.dismiss();
		if (object != null) {
			// Code 1 is success, -100 a login timeout that opens LoginActivity, and any other code
			// only shows a failure toast with the list left as it was.
			if (object.getResultCode() == 1) {
				List<FinancialProductsVo> temps = object.getData();
				// Clearing before adding replaces the whole list, so repeated refreshes do not
				// stack entries; null data leaves it empty and switches to the empty view.
				favoriteVos.clear();
				if (temps != null) {
					favoriteVos.addAll(temps);
				} else {
					listView.setEmptyView(this.findViewById(R.id.empty));
				}
				favoriteAdapter.notifyDataSetChanged();
			} else if (object.getResultCode() == -100) {
				ToastUtil.show(this, "登录超时!");
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			} else {
				ToastUtil.show(this, "获取数据失败！");
			}
		} else {
			listView.setEmptyView(this.findViewById(R.id.empty));
		}
		// Runs on every outcome so the pull indicator stops after any response.
		listView.onRefreshComplete();
	}

	/**
	 * 收藏列表的适配器
	 */
	class FavoriteAdapter extends BaseAdapter {
		/**
		 * Same list instance as favoriteVos, so changes the activity makes show up after
		 * notifyDataSetChanged.
		 */
		private List<FinancialProductsVo> adperFavoriteVos;
		private Context context;

		public FavoriteAdapter(Context context, List<FinancialProductsVo> adperFavoriteVos) {
			this.adperFavoriteVos = adperFavoriteVos;
			this.context = context;
		}

		@Override
		public int getCount() {
			return adperFavoriteVos.size();
		}

		@Override
		public Object getItem(int position) {
			return adperFavoriteVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold viewHold = null;
			// Rows are recycled: a row is inflated and its holder stored in the tag only the first
			// time, and later reuses read the holder back instead of repeating findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, null);
				viewHold = new ViewHold(convertView);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			FinancialProductsVo item = (FinancialProductsVo) getItem(position);
			viewHold.nameText.setText(item.getName());
			viewHold.startPriceText.setText(item.getMinMoney());
			viewHold.interest_rate_text.setText(item.getExpectedYield() + "%");
			viewHold.time_limit_text.setText("期限" + item.getDuration() + "天");
			return convertView;
		}

		/**
		 * 优化listview
		 */
		class ViewHold {

			public TextView nameText;
			public TextView startPriceText;
			public TextView interest_rate_text;
			public TextView time_limit_text;

			ViewHold(View view) {
				nameText = (TextView) view.findViewById(R.id.nameText);
				startPriceText = (TextView) view.findViewById(R.id.startPriceText);
				interest_rate_text = (TextView) view.findViewById(R.id.interest_rate_text);
				time_limit_text = (TextView) view.findViewById(R.id.time_limit_text);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The raw position is passed on unchanged and delect subtracts the header offset;
		// returning true consumes the long press so no item click follows it.
		deleteDialog.show(position);
		return true;
	}

	@Override
	public void delect(final int position) {
		// Example: long-pressing the second product gives position 2 and removes index 1.
		FinancialProductsVo financialProductsVo = (FinancialProductsVo) favoriteAdapter
				.getItem(position - 1);// 由于添加了headview 所以需要position-1 才是正数的positon;
		cancelFavorite(financialProductsVo);
		if (deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
	}

	/**
	 * Created on the first cancel and reused afterwards; CancelCallBack dismisses it.
	 */
	Dialog delectDialog;

	private void cancelFavorite(FinancialProductsVo financialProductsVo) {

		UserInfoVo infoVo = appContext.getUserInfoVo();

		if (infoVo == null) {
			ToastUtil.show(this, "用户未登录");
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			// The product travels with its own CancelCallBack, so the response removes that
			// product rather than whatever sits at the pressed position by then.
			TPHttpRequest.getInstence().cancelFavorite(infoVo.getUserId(), infoVo.getUserToken(),
					financialProductsVo.getFpId(), new HttpCallBack<Result>(new CancelCallBack(financialProductsVo)));
			if (delectDialog == null) {
				delectDialog = UIHelper.creatLoadingDialog(FavoritesActivity.this, "正在删除，请稍后...");
			}
			delectDialog.show();
		}
	}

	/**
	 * 取消收藏 回调
	 */
	public class CancelCallBack implements HttpCallBack.IpHttpCallBack<Result> {

		FinancialProductsVo financialProductsVo;

		public CancelCallBack(FinancialProductsVo financialProductsVo) {
			this.financialProductsVo = financialProductsVo;
		}

		@Override
		public void onResult(Result object, Response response) {
			delectDialog.dismiss();
			if (object != null) {
				if (object.getResultCode() == 1) {
					// List.remove(Object) matches by equals against the captured product; this
					// path broadcasts only the user-info action, not the recommend-update one.
					favoriteVos.remove(financialProductsVo);
					favoriteAdapter.notifyDataSetChanged();
					ToastUtil.show(FavoritesActivity.this, "取消收藏成功！");
					Intent findUserIntent = new Intent(UpDataUserInfoSevice.ACTIONNAME);
					sendBroadcast(findUserIntent);
				} else if (object.getResultCode() == -100) {
					ToastUtil.show(FavoritesActivity.this, "登录超时!");
					Intent intent = new Intent(FavoritesActivity.this, LoginActivity.class);
					FavoritesActivity.this.startActivity(intent);
				} else {
					ToastUtil.show(FavoritesActivity.this, "取消收藏失败！");
				}
			} else {
				ToastUtil.show(FavoritesActivity.this, "取消收藏失败！");
			}

		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			listView.onRefreshComplete();
		}
	};

	private BroadcastReceiver updataListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新listview的数据
			if ("com.tf.financialguardclient.updata.recommend.data".equals(intent.getAction())) {
				// Missing extras fall back to 0, which updataRecommedList treats as nothing to do.
				long id = intent.getLongExtra("id", 0);
				int updata = intent.getIntExtra("updata", 0);
				FinancialProductsVo financialProductsVo = (FinancialProductsVo) intent
						.getSerializableExtra("financialProductsVo");
				updataRecommedList(id, updata, financialProductsVo);
			}
		}
	};

	/**
	 * Applies one add or cancel event to favoriteVos: type 1 appends the given product, type 2
	 * removes the entry whose fpId equals id.
	 */
	public void updataRecommedList(long id, int updataType, FinancialProductsVo financialProductsVo) {
		// Rejects ids of 0 or less and type 0, the defaults used when the extras are absent.
		if (id <= 0 || updataType == 0)
			return;
		if (updataType == 1) {// 添加收藏
			if (financialProductsVo != null) {
				// Appended at the end without checking for an entry with the same fpId already in
				// the list.
				favoriteVos.add(financialProductsVo);
			}
		} else if (updataType == 2) {// 取消收藏
			FinancialProductsVo tempProductsVo = null;
			// Scans the whole list and keeps the last entry whose fpId equals id; example: id 42
			// with one product 42 present removes it, and an id not present leaves the list
			// unchanged.
			for (FinancialProductsVo productsVo : favoriteVos) {
				if (productsVo.getFpId() == id) {
					tempProductsVo = productsVo;
				}
			}
			if (tempProductsVo != null) {
				favoriteVos.remove(tempProductsVo);
			}
		}
		// Also runs for type values other than 1 and 2, which change nothing.
		favoriteAdapter.notifyDataSetChanged();
	}
}
