/*
 * Read-only record of five text fields filled by reflection; rank and validCount stay text, so
 * sorting or arithmetic on them needs parsing.
 */
package com.tf.financialguardclient.bean;

/**
 * 积分排名
 */
public class RankingList {

    private String rank;
    private String lastReportTime;
    private String validCount;
    private String phone;
    private String result;

    public String getRank() {
        return rank;
    }

    public String getLastReportTime() {
        return lastReportTime;
    }

    public String getValidCount() {
        return validCount;
    }

    public String getPhone() {
        return phone;
    }

    public String getResult() {
        return result;
    }
}
