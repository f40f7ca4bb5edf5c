/*
 * Checked exception with only a message, thrown by makePolicy when its JSON cannot be built.
 */
package com.tf.financialguardclient.net;

/**
 * 又拍云上传异常
 */
public class UpYunException extends Exception {

    public UpYunException(String message) {
        super(message);
    }
}
