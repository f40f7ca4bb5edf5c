/*
 * Read-only message record. createTime is a boxed Long, so it is null when absent, and unboxing it
 * to a long then throws.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;

/**
 * 系统消息
 */
public class MsgTabVo implements Serializable {

    private Long msgId;
    private String msgTitle;
    private String msgContent;
    private Long createTime;

    public Long getMsgId() {
        return msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
