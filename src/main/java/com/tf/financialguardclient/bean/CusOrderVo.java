/*
 * Read-only record of five text fields filled by reflection. It is Serializable so a record can
 * pass between screens in an Intent or Bundle, and every value, including orderPrice, stays text.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;

/**
 * 充值和消费记录
 */
public class CusOrderVo implements Serializable {

    private String orderType;
    private String payType;
    private String orderPrice;
    private String lastModifyTime;
    private String remark;

    public String getOrderType() {
        return orderType;
    }

    public String getPayType() {
        return payType;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getRemark() {
        return remark;
    }
}
