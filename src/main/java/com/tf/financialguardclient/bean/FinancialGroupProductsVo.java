/*
 * Read-only product record that nests the owning group as a StrFinancialGroupVo. Java
 * serialization of this object also writes that nested object, which works because
 * StrFinancialGroupVo is Serializable too.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;

/**
 * 金融机构产品
 */
public class FinancialGroupProductsVo implements Serializable {

    private StrFinancialGroupVo financialGroupVo;
    private String name;
    /**
     * Kept as text, like expectedYield, so comparing amounts needs parsing.
     */
    private String minMoney;
    private String expectedYield;
    private String duration;
    private String startTime;
    private String endTime;
    /**
     * A boxed Short here, while FinancialProductsVo holds the field of the same name as a String;
     * a missing value is null, and unboxing it throws.
     */
    private Short publishObj;
    private String publishArea;
    private String contacts;
    private String contactNumber;
    private String addr;
    private String purchaseLink;

    public StrFinancialGroupVo getFinancialGroupVo() {
        return financialGroupVo;
    }

    public String getName() {
        return name;
    }

    public String getMinMoney() {
        return minMoney;
    }

    public String getExpectedYield() {
        return expectedYield;
    }

    public String getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Short getPublishObj() {
        return publishObj;
    }

    public String getPublishArea() {
        return publishArea;
    }

    public String getContacts() {
        return contacts;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getAddr() {
        return addr;
    }

    public String getPurchaseLink() {
        return purchaseLink;
    }
}
