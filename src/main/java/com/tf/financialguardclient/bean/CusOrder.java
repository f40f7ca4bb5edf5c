/*
 * Two read-only text fields; implementing Serializable lets an instance travel in an Intent extra
 * or a Bundle.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;

/**
 * 订单
 */
public class CusOrder implements Serializable {

    private String orderNo;
    private String orderPrice;

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderPrice() {
        return orderPrice;
    }
}
