/*
 * Four private fields with no accessors, reachable only through reflection.
 */
package com.tf.financialguardclient.bean;

/**
 * 金融机构
 */
public class FinancialGroupVo {

    private Long fgId;
    private String name;
    private String laitude;
    private String longitude;
}
