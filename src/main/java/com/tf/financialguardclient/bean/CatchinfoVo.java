package com.tf.financialguardclient.bean;

/**
 * 报警信息
 */
public class CatchinfoVo {

    private Long catchId;
    private Long rpId;
    private String title;
    private String isRead;
}
