/*
 * Generic reply wrapper; resultCode defaults to 0 and data to null when nothing fills them.
 */
package com.tf.financialguardclient.bean;

/**
 * 带数据的请求结果
 */
public class CommonResult<T> {

    private int resultCode;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public T getData() {
        return data;
    }
}
