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
     * @param longitude 经度
     * @param latitude 纬度
     * @param addr 地址
     */
    void result(String longitude,String latitude,String addr);
}
