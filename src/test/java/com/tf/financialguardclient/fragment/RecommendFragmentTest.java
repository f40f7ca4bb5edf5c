/*
 * Checks the recommend tab of the verify-result screen. It first loads report record 1 over
 * TPHttpRequest from the Backend test server, then starts VerifyResultActivity with that record's
 * data as the "result" extra. Clicking the recommend view must fill a list with the one product of
 * the report's keyword. Tapping that row must start FinanceProductsDetailsActivity carrying that
 * product, id 1, as a serializable extra.
 */
package com.tf.financialguardclient.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.activity.FavoritesJobTest;
import com.tf.financialguardclient.activity.FinanceProductsDetailsActivity;
import com.tf.financialguardclient.activity.VerifyResultActivity;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.FinancialProductsVo;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    @Test
    public void recommendTabListsProductsOfTheKeywordAndOpensOne() throws Exception {
        Backend.start();
        // the report with keyword 丰泽稳盈, as the history screens hand it on
        final List<CommonResult<ReportRecordVo>> answer = new ArrayList<>();
        // The answer comes back through the callback, so it is collected in a list that waitFor
        // polls.
        TPHttpRequest.getInstence().findReportRecordById(1, new HttpCallBack<CommonResult<ReportRecordVo>>((r, response) -> answer.add(r)));
        Backend.waitFor(() -> !answer.isEmpty());
        VerifyResultActivity result = Robolectric.buildActivity(VerifyResultActivity.class,
                new Intent().putExtra("result", answer.get(0).getData())).setup().get();

        result.findViewById(R.id.recommend).performClick();
        // Both checks are needed: after the click, the list view may not exist yet, or may still
        // be empty.
        Backend.waitFor(() -> result.findViewById(R.id.listView) != null
                && ((ListView) result.findViewById(R.id.listView)).getCount() > 0);
        ListView list = (ListView) result.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("丰泽稳盈1号", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nameText)).getText().toString());
        list.performItemClick(null, 0, 0);
        // next returns the intent that the row tap started.
        Intent detail = FavoritesJobTest.next(result);
        assertEquals(FinanceProductsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, (long) ((FinancialProductsVo) detail.getSerializableExtra("product")).getFpId());
    }
}
