/*
 * Robolectric tests for VerifyResultActivity. One opens it from a push intent that carries only
 * the record id, then follows its picture into ImagePagerActivity. The other reaches it from a row
 * of ReportHistoryActivity and rates the report in EvaluateActivity. It then checks that the new
 * score appears on the result screen, on the history row's record and on the server.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.broadreceiver.PushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyResultJobTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void pushOpensResultByIdAndItsPictureOpensPager() throws Exception {
        // With only rpId and the push source, the screen must load the record itself, so the test
        // waits until resultRecordVo is filled.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), VerifyResultActivity.class)
                .putExtra("rpId", "2").putExtra("from", PushReceiver.PUSH_FROM);
        VerifyResultActivity result = Robolectric.buildActivity(VerifyResultActivity.class, push).setup().get();
        Backend.waitFor(() -> result.resultRecordVo != null);
        assertEquals("举报线索", text(result, R.id.titleTextView));
        assertEquals("金融小卫士已经记录的您的上传信息，为您购买产品提供安全证据。", text(result, R.id.briefIntroductionTextView));
        assertEquals("满意", text(result, R.id.evaluateTextView));
        // This record is already rated, so its evaluate button is hidden.
        assertEquals(View.GONE, result.evaluateEvent.getVisibility());

        result.findViewById(R.id.reportImgView).performClick();
        Intent pager = shadowOf(result).getNextStartedActivity();
        // The pager receives the record's imgs value as the first entry of image_urls.
        assertEquals(result.resultRecordVo.getImgs(), pager.getStringArrayExtra("image_urls")[0]);
        ImagePagerActivity images = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        // A single image gives the indicator 1/1.
        assertEquals("1/1", text(images, R.id.indicator));
    }

    /** From my history to the result, then evaluate: the server keeps the score, both screens show it. */
    @Test
    public void evaluateProcessedReportUpdatesResultAndHistory() throws Exception {
        UserInfoVo user = Backend.login();
        ReportHistoryActivity history = Robolectric.buildActivity(ReportHistoryActivity.class).setup().get();
        BaseAdapter rows = ReportHistoryJobTest.rows(history);
        // The history fills in later, so the test waits for all four rows before indexing them.
        Backend.waitFor(() -> rows.getCount() == 4);
        // Row 3, the last of four, holds the record with rpId 1.
        ReportRecordVo first = (ReportRecordVo) rows.getItem(3);
        assertEquals("1", first.getRpId());
        // getView with no convert view builds the row afresh. Clicking its flower text starts the
        // result screen for that record.
        rows.getView(3, null, null).findViewById(R.id.flower_textView).performClick();
        // The intent is sent through a parcel first, so the result screen gets its own copy of the
        // record. The score checks below then show the update reaching both copies.
        VerifyResultActivity result = Robolectric.buildActivity(VerifyResultActivity.class,
                delivered(shadowOf(history).getNextStartedActivity())).setup().get();
        assertEquals("企业认证", text(result, R.id.titleTextView));
        assertEquals("丰泽稳盈是备案理财产品", text(result, R.id.briefIntroductionTextView));
        // Not rated yet, so the evaluate button stays usable.
        assertEquals("未知", text(result, R.id.evaluateTextView));

        result.evaluateEvent.performClick();
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        evaluate.findViewById(R.id.evaluta_2).performClick();
        // Choosing evaluta_2 and submitting must lead to a stored score of 4.
        evaluate.findViewById(R.id.submitBtn).performClick();
        Backend.waitFor(() -> "评价成功！".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.GONE, evaluate.findViewById(R.id.submitBtn).getVisibility());
        assertEquals(View.GONE, result.evaluateEvent.getVisibility());
        assertEquals("满意", text(result, R.id.evaluateTextView));
        // first is the adapter's own object, so the history screen's record received the new score
        // too.
        assertEquals("4", first.getScore());
        assertEquals("4", result.resultRecordVo.getScore());
        // The server's copy, fetched again, also holds 4.
        assertEquals("4", ReportTextJobTest.find(ReportTextJobTest.history(user), first.getComment()).getScore());
    }

    /** The intent as the system hands it over: through a parcel, so the record is a copy. */
    private static Intent delivered(Intent intent) {
        // The parcel must be rewound to position 0 after writing; otherwise reading would start at
        // its end.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
