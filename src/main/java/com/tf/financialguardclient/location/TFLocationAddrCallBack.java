package com.tf.financialguardclient.location;

/**
 * 定位地址回调
 *
 */
public interface TFLocationAddrCallBack {

    /**
     * 定位结果，在主线程回调，依次为经度、纬度、地址（longitude, latitude, addr），
     * 地址可能为空字符串
     *
     * @param province 经度 longitude
     * @param city 纬度 latitude
     * @param district 地址 addr
     */
    void result(String province,String city,String district);
}
