/*
 * Read-only report record except for score, which has a setter. rpId is text here while
 * CatchinfoVo holds rpId as a Long, so matching the two needs a conversion.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;

/**
 * 举报记录
 */
public class ReportRecordVo implements Serializable {

    private String rpId;
    /**
     * ReportActivity submits a single uploaded image URL in its imgs argument; this field comes
     * back as one String.
     */
    private String imgs;
    private String comment;
    private String keyword;
    private String processResult;
    private String reportType;
    private String score;
    private String addr;
    private String newsCount;
    private String createTime;

    public String getRpId() {
        return rpId;
    }

    public String getImgs() {
        return imgs;
    }

    public String getComment() {
        return comment;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getProcessResult() {
        return processResult;
    }

    public String getReportType() {
        return reportType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAddr() {
        return addr;
    }

    public String getNewsCount() {
        return newsCount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
