/*
 * Reply status only; ReportActivity reads 1 as success and -100 as a login timeout.
 */
package com.tf.financialguardclient.bean;

/**
 * 请求结果
 */
public class Result {

    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
