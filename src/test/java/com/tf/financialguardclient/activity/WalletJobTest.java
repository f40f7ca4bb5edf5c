/*
 * Drives the wallet flow on Robolectric against the Backend test server. The user-info screen's
 * wallet event opens MyWalletActivity, whose intent FavoritesJobTest.next reads, and the starting
 * balance is checked. A recharge of 20 is then tried twice, refused first and accepted second.
 * StubServer.paymentsAccepted is static, shared state, so it is reset in a finally block, along
 * with the UpDataUserInfoSevice controller that brings the refreshed balance. The bill tab must
 * then list three rows, and tapping one opens BillDetailActivity with that bill's type and amount.
 */
package com.tf.financialguardclient.activity;

import static com.tf.financialguardclient.activity.FavoritesJobTest.next;
import static com.tf.financialguardclient.activity.FavoritesJobTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;
import com.tf.financialguardclient.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Test
    public void balanceRechargeBillsAndBillDetail() throws Exception {
        Backend.start();
        Backend.login();
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        user.myWalletEvent(null);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, next(user)).setup().get();
        TextView balance = (TextView) wallet.findViewById(R.id.balanceTextView);
        assertEquals("¥45.0元", balance.getText().toString());

        // the billing stand-in answers unpaid
        ((EditText) wallet.findViewById(R.id.amount_of_money_edit)).setText("20");
        wallet.findViewById(R.id.alipay_to_recharge).performClick();
        waitToast("支付失败！");
        // paid: the user refresh (started by the main screen) brings the new balance
        ServiceController<UpDataUserInfoSevice> refresh = Robolectric.buildService(UpDataUserInfoSevice.class).create();
        StubServer.paymentsAccepted = true;
        try {
            wallet.findViewById(R.id.alipay_to_recharge).performClick();
            waitToast("支付成功！");
            // 45.0 plus the accepted 20 gives 65.0; the text now has a different format from the
            // starting ¥45.0元.
            Backend.waitFor(() -> balance.getText().toString().equals("你的余额为65.0元"));
        } finally {
            StubServer.paymentsAccepted = false;
            refresh.destroy();
        }

        wallet.findViewById(R.id.bill).performClick();
        Backend.waitFor(() -> wallet.findViewById(R.id.listView) != null);
        ListView list = ((PullToRefreshListView) wallet.findViewById(R.id.listView)).getRefreshableView();
        // Counts data rows only, since the pull-to-refresh list's getCount also includes its
        // header and footer views.
        Backend.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.costHowTextView);
        assertEquals("+20.00", row.getText().toString());
        // all 3 shown: a pull-up asks nothing more
        ReportHistoryJobTest.pullUp(wallet);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The tap at position 2 goes through the list's click handling; next(wallet) reads the
        // activity intent it started.
        list.performItemClick(null, 2, 0);
        BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, next(wallet)).setup().get();
        assertEquals("消费类型：企业工商信息查询", ((TextView) detail.findViewById(R.id.typeTextView)).getText().toString());
        assertEquals("消费金额：5.00元", ((TextView) detail.findViewById(R.id.costHowTextView)).getText().toString());
    }
}
