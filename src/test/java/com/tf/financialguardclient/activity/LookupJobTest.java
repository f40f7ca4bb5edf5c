/*
 * Drives the paid company lookup through Robolectric against a backend that is started, with a
 * user logged in, before each test. A company name and a category button on the search screen lead
 * to a consume-warning screen showing the price and balance; continuing either opens the detail
 * page or shows a toast. The private `search` and `open` helpers chain screens by taking the
 * Intent each screen started (via `FavoritesJobTest.next`) and building the next activity from it,
 * so each step needs the previous screen to have started exactly the expected activity. Balances
 * on the server side are read back through `Backend.login()`.
 */
package com.tf.financialguardclient.activity;

import static com.tf.financialguardclient.activity.FavoritesJobTest.next;
import static com.tf.financialguardclient.activity.FavoritesJobTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tf.financialguardclient.AppContext;
import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LookupJobTest {

    @Before
    public void setUp() throws Exception {
        // The backend is started before the login, because the login request goes to it.
        Backend.start();
        Backend.login();
    }

    /** Types the name into the search screen (started by intent, or else from the main screen's search field) and taps the button. */
    private Intent search(int button, String name) throws Exception {
        // The default start Intent names `InputSearchCompanyActivity` directly, skipping the main
        // screen.
        return search(button, name, new Intent(RuntimeEnvironment.getApplication(), InputSearchCompanyActivity.class));
    }

    private Intent search(int button, String name, Intent start) throws Exception {
        // `open` checks the Intent's target first, so a caller passing the main screen's started
        // Intent fails right here if the main screen opened something else.
        InputSearchCompanyActivity search = open(InputSearchCompanyActivity.class, start);
        ((EditText) search.findViewById(R.id.editText)).setText(name);
        search.findViewById(button).performClick();
        // The result is the Intent the search screen started after the tap, which the caller opens
        // as the next screen.
        return next(search);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The check compares class names, so the Intent must be explicit: an Intent without a
        // component would throw here rather than fail the assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // `setup()` runs the activity through create, start and resume, so its views exist before
        // any `findViewById`.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void courtRecordsArePaidFromTheBalanceOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search field is located by position, as the second child of the content root's first
        // child; the hint check below confirms that this position really holds the search field.
        TextView field = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(main.getString(R.string.main_search_hint), field.getHint().toString());
        field.performClick();
        // The chain runs from the Intent the main screen started, to the search screen with the
        // legal-records button, to the warning screen.
        ConsumeWarnActivity warn = open(ConsumeWarnActivity.class, search(R.id.falvBtn, "鑫利银行广州越秀支行", next(main)));
        assertEquals("本次消费：3.00元", text(warn, R.id.consumeTextView));
        warn.continueEvent(null);
        ThoroughInfoActivity info = open(ThoroughInfoActivity.class, next(warn));
        assertEquals("法律诉讼", text(info, R.id.titleTextView));
        assertTrue(text(info, R.id.content_textView).contains("案号：(2023)粤0104执1234号"));
        assertTrue(text(info, R.id.content_textView).contains("案号：(2022)粤01执567号"));
        // The balance is derived from the price: 42.00 after paying 3.00 means the user held 45.00
        // before the search.
        assertEquals(42.0, Backend.login().getBalance(), 0);
        // paid once: the same search now shows the records at once
        open(ThoroughInfoActivity.class, search(R.id.falvBtn, "鑫利银行广州越秀支行"));
    }

    @Test
    public void balanceCheckWarnsOrPaysAndNoRecordsCostNothing() throws Exception {
        // too little: warned, nothing sent, recharge leads to the wallet
        ((AppContext) RuntimeEnvironment.getApplication()).getUserInfoVo().setBalance(2.0);
        // The balance is lowered only in the app's local user object, to 2.00, which is below the
        // 3.00 price.
        ConsumeWarnActivity warn = open(ConsumeWarnActivity.class, search(R.id.falvBtn, "鑫利银行"));
        assertTrue(text(warn, R.id.wranTextView).endsWith("您的余额不够本次消费。"));
        warn.continueEvent(null);
        assertEquals("当前余额不足，请充值后继续", ShadowToast.getTextOfLatestToast());
        // With too little balance, continuing starts no activity; only the toast above reacts.
        assertNull(shadowOf(warn).getNextStartedActivity());
        warn.rechargeEvent(null);
        assertEquals(MyWalletActivity.class.getName(), shadowOf(warn).getNextStartedActivity().getComponent().getClassName());
        // Recharging both opens the wallet and finishes the warning screen.
        assertTrue(warn.isFinishing());

        // enough, but the server has no records: -10, nothing taken
        ((AppContext) RuntimeEnvironment.getApplication()).getUserInfoVo().setBalance(45.0);
        // 45.00 covers the price, so the warning text changes and continuing sends the request.
        warn = open(ConsumeWarnActivity.class, search(R.id.companyBtn, "无此公司"));
        assertTrue(text(warn, R.id.wranTextView).endsWith("您的余额足够本次消费。"));
        warn.continueEvent(null);
        // `waitToast` waits because the deduction reply arrives asynchronously.
        waitToast("无相关信息，扣费失败！");
        assertNull(shadowOf(warn).getNextStartedActivity());
        // The server still reports 45.00, so a failed lookup takes nothing.
        assertEquals(45.0, Backend.login().getBalance(), 0);
    }
}
