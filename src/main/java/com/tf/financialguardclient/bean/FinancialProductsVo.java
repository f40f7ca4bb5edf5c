/*
 * Product record whose fields are all read-only except isFavorite, which has a setter so the flag
 * can be changed on the object already held.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;

/**
 * 金融产品
 */
public class FinancialProductsVo implements Serializable {

    private Long fpId;
    private String name;
    private String minMoney;
    private String expectedYield;
    private String duration;
    private String startTime;
    private String endTime;
    /**
     * Text here, whereas FinancialGroupProductsVo holds publishObj as a Short.
     */
    private String publishObj;
    private String publishArea;
    private String contacts;
    private String contactNumber;
    private String addr;
    /**
     * A primitive short, so it is 0 when nothing fills it, unlike the boxed fpId, which is null
     * then.
     */
    private short isFavorite;

    public Long getFpId() {
        return fpId;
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

    public String getPublishObj() {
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

    public short getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(short isFavorite) {
        this.isFavorite = isFavorite;
    }
}
