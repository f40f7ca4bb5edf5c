/*
 * Mutable holder of seven String fields, each with a getter and a setter. Every field starts null
 * and no value is parsed, so money and time stay text that callers must convert themselves.
 */
package com.tf.financialguardclient.bean;

/**
 * 法律诉讼（被执行人）信息
 */
public class Courtdebtor {

    private String status;
    private String enfcourt;
    private String money;
    /**
     * Same name and type as the field in Basic.
     */
    private String regno;
    private String name;
    private String time;
    private String casenumber;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnfcourt() {
        return enfcourt;
    }

    public void setEnfcourt(String enfcourt) {
        this.enfcourt = enfcourt;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRegno() {
        return regno;
    }

    public void setRegno(String regno) {
        this.regno = regno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCasenumber() {
        return casenumber;
    }

    public void setCasenumber(String casenumber) {
        this.casenumber = casenumber;
    }
}
