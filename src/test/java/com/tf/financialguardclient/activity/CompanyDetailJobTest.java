/*
 * Checks the institution detail screen and the screens it leads to, using the seeded back end. The
 * first test fetches nearby institutions through the request the main map uses and opens the first
 * one. It then checks the name, the phone number and the product list that loads behind a loading
 * dialog. After that it follows the home-page link, a product's detail and purchase link, and the
 * paid look-up from both screens. The second test builds an institution from JSON to check how a
 * name without 行 is shown.
 */
package com.tf.financialguardclient.activity;

import static com.tf.financialguardclient.activity.FavoritesJobTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.StrFinancialGroupVo;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailJobTest {

    @Test
    public void companyDataHomePageProductsAndPurchaseLink() throws Exception {
        Backend.start();
        Backend.login();
        // the nearest institution of the list the main map asks for
        final List<CommonResult<List<StrFinancialGroupVo>>> nearby = new ArrayList<>();
        // This call takes longitude before latitude, the reverse of the order in which Backend
        // declares them.
        TPHttpRequest.getInstence().findFinancialGroupByPosition(Backend.LONGITUDE, Backend.LATITUDE, 5000,
                new HttpCallBack<CommonResult<List<StrFinancialGroupVo>>>((r, response) -> nearby.add(r)));
        Backend.waitFor(() -> !nearby.isEmpty());
        // The institution travels as the "financialGroupVo" extra, and the screen is built from
        // that extra alone.
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class,
                new Intent().putExtra("financialGroupVo", nearby.get(0).getData().get(0))).setup().get();
        assertEquals("鑫利银行", ((TextView) company.findViewById(R.id.companyNameTextView)).getText().toString());
        assertEquals("联系电话：\n020-88880002", ((TextView) company.findViewById(R.id.contactNumberTextView)).getText().toString());
        // At this point the latest dialog is the one the screen opened during setup while it
        // fetches products.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在获取产品信息，请稍候...", ((TextView) loading.findViewById(R.id.loading_textView)).getText().toString());

        ListView products = (ListView) company.findViewById(R.id.listView);
        // The list fills only once the product request answers, so the count is awaited before
        // checking that the dialog has closed.
        Backend.waitFor(() -> products.getCount() == 2);
        assertFalse(loading.isShowing());
        // Index 1 is the second product, and getView with a null convertView builds a fresh row to
        // read.
        assertEquals("鑫利宝365天", ((TextView) products.getAdapter().getView(1, null, products).findViewById(R.id.nameText)).getText().toString());

        company.enterHomePageEvent(null);
        // The home page opens as an ACTION_VIEW intent that carries the web address, not as a
        // screen of the app.
        Intent home = next(company);
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("http://www.example.com/xinli", home.getDataString());

        // Tapping position 0 starts the first product's detail, which is built from the intent
        // that next returns.
        products.performItemClick(null, 0, 0);
        CompanyProductsDetailsActivity product = Robolectric.buildActivity(CompanyProductsDetailsActivity.class, next(company)).setup().get();
        assertEquals("鑫利宝180天", ((TextView) product.findViewById(R.id.productsNameText)).getText().toString());
        assertEquals("鑫利银行广州越秀支行", ((TextView) product.findViewById(R.id.companyNameText)).getText().toString());
        product.payProductsEvent(null);
        assertEquals("http://www.example.com/xinli/3", next(product).getDataString());

        // both screens start the paid look-up: the registry record of the company
        company.findViewById(R.id.companyBtn).performClick();
        // The look-up first shows ConsumeWarnActivity; continueEvent leads on to
        // ThoroughInfoActivity, whose text holds the registry record.
        ConsumeWarnActivity pay = Robolectric.buildActivity(ConsumeWarnActivity.class, next(company)).setup().get();
        pay.continueEvent(null);
        ThoroughInfoActivity info = Robolectric.buildActivity(ThoroughInfoActivity.class, next(pay)).setup().get();
        // The check uses contains, so only the record's opening fields are pinned.
        assertTrue(((TextView) info.findViewById(R.id.content_textView)).getText().toString()
                .contains("企业名称：鑫利银行广州越秀支行\n法定代表人姓名：刘明\n"));
        product.findViewById(R.id.falvBtn).performClick();
        Intent warn = next(product);
        assertEquals(ConsumeWarnActivity.class.getName(), warn.getComponent().getClassName());
        // From the product screen the test stops at the warning screen and checks only its target
        // and the keyCode extra.
        assertEquals(40, warn.getIntExtra("keyCode", 0));
    }

    /** An institution that is no bank (no 行 in its name) shows its whole name. */
    @Test
    public void nameWithoutBankIsShownWhole() throws Exception {
        Backend.start();
        // Gson leaves every field missing from the JSON at its default, and no user is logged in
        // for this test.
        StrFinancialGroupVo insurer = new Gson().fromJson("{\"fgId\":7,\"name\":\"恒信保险广州分公司\",\"createTime\":0}",
                StrFinancialGroupVo.class);
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class,
                new Intent().putExtra("financialGroupVo", insurer)).setup().get();
        assertEquals("恒信保险广州分公司", ((TextView) company.findViewById(R.id.companyNameTextView)).getText().toString());
    }
}
