/*
 * Tests the favourites list and the favourite buttons on a product detail, with the seeded user
 * logged in before each test. The helpers open screens the way the app does and wait on the main
 * looper. next returns the intent an activity started, waitToast waits for a toast text, and
 * favourites reopens the list from the user centre until it holds a given number of data rows.
 * Each change is checked in the open list and again in a freshly loaded one, so it is known to
 * have reached the server.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.FinancialProductsVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.login();
    }

    /**
     * This helper is public and static so that other tests reuse it, and it fails through waitFor
     * if nothing starts within 10 s.
     */
    public static Intent next(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // The array cell lets the lambda pass the intent out, and the assignment inside the
        // condition keeps the first non-null one.
        Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void waitToast(String text) throws Exception {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the favourites from the user centre and waits for the list (one header row). */
    private ListView favourites(int rows) throws Exception {
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        user.favoriteEvent(null);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, next(user)).setup().get();
        ListView list = ((PullToRefreshListView) favorites.findViewById(R.id.listView)).getRefreshableView();
        // Waiting for the exact count shows the request has answered; if the count never matches,
        // the test fails after 10 s.
        Backend.waitFor(() -> rows(list) == rows);
        return list;
    }

    private static int rows(ListView list) {
        // Header and footer views are counted by getCount, so they are taken off: two products,
        // one header and no footer give getCount 3 and 2 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private FinanceProductsDetailsActivity open(ListView list, int position) throws Exception {
        // Positions include the header row, so position 1 is the first product and position 2 the
        // second.
        list.performItemClick(null, position, 0);
        // The list's context is the favourites activity, and that activity is the one that started
        // the detail.
        return Robolectric.buildActivity(FinanceProductsDetailsActivity.class, next((Activity) list.getContext())).setup().get();
    }

    @Test
    public void listOpenAndLongPressRemove() throws Exception {
        ListView list = favourites(2);
        // The adapter's indexes also include the header, so index 1 builds the first product's
        // row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("丰泽稳盈1号", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        assertEquals("4.5%", ((TextView) row.findViewById(R.id.interest_rate_text)).getText().toString());
        assertEquals("期限180天", ((TextView) row.findViewById(R.id.time_limit_text)).getText().toString());
        FinanceProductsDetailsActivity detail = open(list, 2);
        assertEquals("鑫利宝180天", ((TextView) detail.findViewById(R.id.nameText)).getText().toString());

        // The long press goes straight to the listener with a null view, and position 1 is the
        // first product.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_collect).performClick();
        waitToast("取消收藏成功！");
        // The open list loses the row without being reloaded.
        assertEquals(1, rows(list));
        ListView again = favourites(1);
        // Once the first product is gone, the one left is the product opened above, with fpId 3.
        assertEquals(3L, (long) ((FinancialProductsVo) again.getItemAtPosition(1)).getFpId());
    }

    @Test
    public void productDetailCancelsAndAddsFavourite() throws Exception {
        ListView list = favourites(2);
        FinanceProductsDetailsActivity detail = open(list, 1);
        View add = detail.findViewById(R.id.addFavoriteBtn), cancel = detail.findViewById(R.id.cancle_collectBtn);
        // For a product already in favourites, the add button is hidden and the cancel button is
        // used.
        assertEquals(View.GONE, add.getVisibility());

        cancel.performClick();
        waitToast("取消收藏成功！");
        assertEquals(View.VISIBLE, add.getVisibility());
        // the broadcast takes the product off the open favourites list
        Backend.waitFor(() -> rows(list) == 1);
        favourites(1);

        add.performClick();
        waitToast("收藏成功！");
        assertEquals(View.GONE, add.getVisibility());
        // Adding the product again brings its row back to the open list as well as to a reloaded
        // one.
        Backend.waitFor(() -> rows(list) == 2);
        favourites(2);
    }
}
