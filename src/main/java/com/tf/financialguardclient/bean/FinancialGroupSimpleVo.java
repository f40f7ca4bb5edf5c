/*
 * Two private fields with no accessors; only reflection can read or write them.
 */
package com.tf.financialguardclient.bean;

/**
 * 订阅的金融机构
 */
public class FinancialGroupSimpleVo {

    private Long fgId;
    private String name;
}
