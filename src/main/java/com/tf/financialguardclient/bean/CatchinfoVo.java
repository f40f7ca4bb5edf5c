package com.tf.financialguardclient.bean;

/**
 * 报警信息
 */
public class CatchinfoVo {

    private Long rpId;
    private String keyword;
    private String isRead;
}
