/*
 * Calls TPHttpRequest methods directly against the Backend test server as the logged-in seeded
 * user, and checks each answer's result code or data. Each call gets a callback that appends its
 * result to the shared answers list. code() and data() wait for an entry and remove the oldest, so
 * each call must be followed by exactly one of them, in call order.
 */
package com.tf.financialguardclient.net;

import static org.junit.Assert.assertEquals;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls no screen makes yet reach the server and hand on its answer (the others run in the job tests). */
@RunWith(RobolectricTestRunner.class)
public class TPHttpRequestTest {

    private final List<Object> answers = new ArrayList<>();

    @Test
    public void unusedCallsReachServer() throws Exception {
        Backend.start();
        UserInfoVo me = Backend.login();
        long id = me.getUserId();
        String token = me.getUserToken();
        TPHttpRequest.getInstence().restTPHttpRequest();
        TPHttpRequest http = TPHttpRequest.getInstence();

        http.saveReportRecordNew(id, token, "113.26", "23.13", "", "小区里的理财讲座", "广州市天河区", "讲座", 3, 1L, cb());
        assertEquals(1, code());
        http.findFinancialGroup(cb());
        assertEquals(6, this.<List<?>>data().size());

        // the seeded user follows institution 1: add 2, drop 1
        http.addConcern(id, token, 2L, cb());
        assertEquals(1, code());
        http.cancelConcern(id, token, 1L, cb());
        assertEquals(1, code());
        http.getFinancialGroupByUser(id, token, cb());
        // Following 1, adding 2 and dropping 1 leaves one institution.
        assertEquals(1, this.<List<?>>data().size());
    }

    private <T> HttpCallBack<T> cb() {
        return new HttpCallBack<T>((result, response) -> answers.add(result));
    }

    private int code() throws Exception {
        Backend.waitFor(() -> !answers.isEmpty());
        return ((Result) answers.remove(0)).getResultCode();
    }

    @SuppressWarnings("unchecked")
    private <T> T data() throws Exception {
        Backend.waitFor(() -> !answers.isEmpty());
        CommonResult<T> answer = (CommonResult<T>) answers.remove(0);
        // Each data read also asserts success code 1, so a failed call fails here rather than on
        // its missing data.
        assertEquals(1, answer.getResultCode());
        return answer.getData();
    }
}
