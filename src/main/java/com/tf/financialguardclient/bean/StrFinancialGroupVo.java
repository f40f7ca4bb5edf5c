/*
 * Read-only group record nested in FinancialGroupProductsVo, so it must stay Serializable for that
 * class to serialize.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;

/**
 * 金融机构（地图展示）
 */
public class StrFinancialGroupVo implements Serializable {

    private Long fgId;
    private String name;
    private String addr;
    /**
     * Coordinates are text and must be parsed to numbers before use.
     */
    private String laitude;
    private String longitude;
    private Long createTime;
    private String contactNumber;
    private String homeUrl;

    public Long getFgId() {
        return fgId;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String getLaitude() {
        return laitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getHomeUrl() {
        return homeUrl;
    }
}
