/*
 * The logged-in user that AppContext holds and every screen reads, so the setters for reportTimes,
 * ranking and balance change what all of those screens see. All numeric fields are boxed and null
 * when absent, and unboxing such a null throws a NullPointerException. It is Serializable so it
 * can be put in an Intent or Bundle.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoVo implements Serializable {

    private Long userId;
    private String userToken;
    private String userName;
    private String phone;
    private String loginSequence;
    private Integer msgCount;
    private Integer favoriteTimes;
    /**
     * ReportActivity raises this by one after a successful report made with the user's
     * credentials.
     */
    private Integer reportTimes;
    private Integer ranking;
    private Integer score;
    private Double balance;

    public Long getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getLoginSequence() {
        return loginSequence;
    }

    public Integer getMsgCount() {
        return msgCount;
    }

    public Integer getFavoriteTimes() {
        return favoriteTimes;
    }

    public Integer getReportTimes() {
        return reportTimes;
    }

    public void setReportTimes(Integer reportTimes) {
        this.reportTimes = reportTimes;
    }

    public Integer getRanking() {
        return ranking;
    }

    public void setRanking(Integer ranking) {
        this.ranking = ranking;
    }

    public Integer getScore() {
        return score;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }
}
