/*
 * Lists products recommended for the keyword of the report record held by the hosting
 * VerifyResultActivity; the cast means it must be hosted by that activity. On first view creation
 * it builds the list and an adapter over the single productsVos list and fires the request.
 * onResult then replaces that list's contents in place and notifies the adapter. A row click opens
 * the detail screen with the product as an extra, and updataRecommedList applies a favourite
 * change to the matching rows.
 */
package com.tf.financialguardclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.activity.FinanceProductsDetailsActivity;
import com.tf.financialguardclient.activity.VerifyResultActivity;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.FinancialProductsVo;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 推荐产品：按所示举报记录的关键字智能推荐理财产品，点击打开产品详情
 */
public class RecommendFragment extends Fragment implements HttpCallBack.IpHttpCallBack<CommonResult<List<FinancialProductsVo>>>, AdapterView.OnItemClickListener {
	private View rootView;
	private ListView listView;
	/**
	 * The adapter is built on this list itself, so it is changed in place (clear, addAll, setters)
	 * and never reassigned; otherwise the adapter would keep showing the old list.
	 */
	private List<FinancialProductsVo> productsVos;
	private ArrayAdapter<FinancialProductsVo> recommendAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept; a kept view is detached from its old parent first.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_recommend, null);
			listView = (ListView) rootView.findViewById(R.id.listView);
			listView.setEmptyView(rootView.findViewById(R.id.empty));
			productsVos = new ArrayList<FinancialProductsVo>();
			recommendAdapter = new ArrayAdapter<FinancialProductsVo>(getActivity(), R.layout.the_recommended_products_item,
					R.id.nameText, productsVos) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// super.getView inflates or reuses the row and sets nameText from toString(),
					// which the lines below overwrite with the product name.
					View view = super.getView(position, convertView, parent);
					// Yield gets a percent sign and the duration becomes a day count, e.g. yield
					// 5.2 and duration 90 show "5.2%" and "期限90天".
					FinancialProductsVo item = getItem(position);
					((TextView) view.findViewById(R.id.nameText)).setText(item.getName());
					((TextView) view.findViewById(R.id.startPriceText)).setText(item.getMinMoney());
					((TextView) view.findViewById(R.id.interest_rate_text)).setText(item.getExpectedYield() + "%");
					((TextView) view.findViewById(R.id.time_limit_text)).setText("期限" + item.getDuration() + "天");
					return view;
				}
			};
			listView.setAdapter(recommendAdapter);
			listView.setOnItemClickListener(this);
			// Requested only on first creation; a recreated view reuses the loaded rows without a
			// new request.
			recommendFinancialProducts();
		}
		return rootView;
	}

	/**
	 * 按 VerifyResultActivity 所示记录的关键字获取推荐；没有记录时列表为空
	 */
	private void recommendFinancialProducts() {
		ReportRecordVo recordVo = ((VerifyResultActivity) getActivity()).resultRecordVo;
		// Without a record no request is made and the empty view stays visible.
		if (recordVo != null) {
			String keyWord = "";
			// A null or empty keyword is sent as "".
			if (!StringUtils.isEmpty(recordVo.getKeyword())) {
				keyWord = recordVo.getKeyword();
			}
			// Without a logged-in user the products come without favourite marks (user 0).
			UserInfoVo userInfoVo = ((AppContext) getActivity().getApplicationContext()).getUserInfoVo();
			long userId = userInfoVo == null ? 0 : userInfoVo.getUserId();
			TPHttpRequest.getInstence().recommendFinancialProducts(userId, keyWord,
					new HttpCallBack<CommonResult<List<FinancialProductsVo>>>(this));
		}
	}

	@Override
	public void onResult(CommonResult<List<FinancialProductsVo>> object, Response response) {
		if (object != null && object.getResultCode() == 1) {
			// Clearing before adding means a success with null data empties the list.
			productsVos.clear();
			if (object.getData() != null) {
				productsVos.addAll(object.getData());
			}
			recommendAdapter.notifyDataSetChanged();
		} else {
			// On failure the earlier rows stay as they were.
			ToastUtil.show(getActivity(), "获取数据失败！");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), FinanceProductsDetailsActivity.class);
		// The whole product object from the adapter is passed under the key "product".
		intent.putExtra("product", recommendAdapter.getItem(position));
		startActivity(intent);
	}

	/**
	 * 产品详情里收藏(1)或取消收藏(2)后，更新该产品的收藏标记并重绘列表
	 */
	public void updataRecommedList(long id, int updata) {
		for (FinancialProductsVo productsVo : productsVos) {
			// Other values of updata change nothing, but the list is still redrawn; e.g. updata 1
			// with id 7 sets isFavorite to 1 on every row whose fpId is 7.
			if (productsVo.getFpId() == id && (updata == 1 || updata == 2)) {
				productsVo.setIsFavorite((short) updata);
			}
		}
		recommendAdapter.notifyDataSetChanged();
	}
}
