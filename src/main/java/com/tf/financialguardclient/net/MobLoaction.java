package com.tf.financialguardclient.net;

/**
 * 返回归属地信息
 */

public interface MobLoaction {

    // 归属地信息回调
    void mobLactionCallBack(String location);


}
