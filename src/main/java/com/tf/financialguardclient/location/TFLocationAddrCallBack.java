package com.tf.financialguardclient.location;

/**
 * 定位地址回调
 *
 */
public interface TFLocationAddrCallBack {

    /**
     * @param province 定位省
     * @param city 定位市
     * @param district 定位县
     */
    void result(String province,String city,String district);
}
