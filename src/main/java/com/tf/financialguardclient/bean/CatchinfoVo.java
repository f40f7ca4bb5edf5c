/*
 * Read-only record with no setters or constructor, so its private fields can be filled only by
 * reflection, such as by a JSON mapper; isRead has no getter.
 */
package com.tf.financialguardclient.bean;

/**
 * 报警信息
 */
public class CatchinfoVo {

    private Long catchId;
    private Long rpId;
    private String title;
    private String isRead;
    private String url;

    public Long getCatchId() {
        return catchId;
    }

    public Long getRpId() {
        return rpId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
