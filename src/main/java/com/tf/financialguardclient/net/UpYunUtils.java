/*
 * Builds the policy and signature fields that Uploader posts with each file. The signature must be
 * computed over the exact policy string returned here, since any change to that string changes the
 * MD5.
 */
package com.tf.financialguardclient.net;

import com.tf.financialguardclient.common.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 又拍云表单上传的 policy 与签名
 */
public class UpYunUtils {

    /**
     * policy：{bucket, save-key, expiration} 的 JSON 经 Base64 编码
     */
    public static String makePolicy(String saveKey, long expirationSec, String bucket) throws UpYunException {
        try {
            JSONObject json = new JSONObject();
            json.put("bucket", bucket);
            json.put("save-key", saveKey);
            // Expiration is absolute epoch seconds, not a duration.
            json.put("expiration", expirationSec);
            return Tools.encodeByBase64(json.toString());
        } catch (JSONException e) {
            throw new UpYunException(e.getMessage());
        }
    }

    /**
     * 签名：policy + "&" + 表单密钥 的 MD5（小写十六进制）
     */
    public static String signature(String policyAndKey) {
        return Tools.encodeByMD5(policyAndKey);
    }
}
