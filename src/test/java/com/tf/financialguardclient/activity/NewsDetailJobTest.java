package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailJobTest {

    @Test
    public void showsPageAndSendsReadReceipt() throws Exception {
        Backend.start();
        Backend.login();
        assertEquals("1", newsCount());
        String url = "http://127.0.0.1/news/1.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("url", url).putExtra("catchId", "1");
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) news.findViewById(R.id.webView1)).getLastLoadedUrl());
        // the server marks the news read: report 1 has no unread news left
        Backend.waitFor(() -> "0".equals(newsCount()));
    }

    private static String newsCount() throws Exception {
        final List<CommonResult<ReportRecordVo>> answer = new ArrayList<>();
        TPHttpRequest.getInstence().findReportRecordById(1, new HttpCallBack<CommonResult<ReportRecordVo>>((r, response) -> answer.add(r)));
        Backend.waitFor(() -> !answer.isEmpty());
        return answer.get(0).getData().getNewsCount();
    }
}
