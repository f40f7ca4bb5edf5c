/*
 * Opens the ranking from the user info screen and checks the top rows and the user's own rank
 * panel, once both have loaded asynchronously. `texts` joins the text of each given view id, each
 * followed by '|', so one string comparison checks a whole row.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingListJobTest {

    private static String texts(View view, int... ids) {
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            // Every text, including the last, is followed by '|'. For example, ids for "1" and "2"
            // give "1|2|".
            shown.append(((TextView) view.findViewById(id)).getText()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void topTenAndMyRank() throws Exception {
        Backend.start();
        Backend.login();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Tapping the ranking entry starts RankingListActivity, which is built from that Intent.
        info.rankListEvent(null);
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ListAdapter list = ((PullToRefreshListView) ranking.findViewById(R.id.listView)).getRefreshableView().getAdapter();
        ListAdapter rows = ((HeaderViewListAdapter) list).getWrappedAdapter();
        View mine = ranking.findViewById(R.id.myRankLayout);
        // The list and the own-rank panel are filled separately, so the wait covers both.
        Backend.waitFor(() -> rows.getCount() == 4 && mine.getVisibility() == View.VISIBLE);
        int[] row = {R.id.positionTextView, R.id.phoneTextView, R.id.validTimesTextView, R.id.lastTimeTextView, R.id.integraltextView};
        assertEquals("1|139*****678|2|2024-03-02|200朵|", texts(rows.getView(0, null, null), row));
        // Row index 3 is the fourth and last place, with 0 valid times.
        assertEquals("4|186*****333|0|2024-03-10|50朵|", texts(rows.getView(3, null, null), row));
        assertEquals("2|有效次数：3次|时间：2024-03-12|", texts(mine, R.id.myRankTextView, R.id.validTimesTextView, R.id.lastTimeTextVuew));
    }
}
