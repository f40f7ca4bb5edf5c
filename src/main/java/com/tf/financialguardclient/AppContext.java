/*
 * Keeps the logged-in user in memory for the whole process and wraps SharedPreferences access by
 * file name and key. The user exists only in the field, so it is lost when the process ends, while
 * preference values are written to disk. Each read and write opens the named file in private mode
 * through the Context passed in, so any Context of this app reaches the same file.
 */
package com.tf.financialguardclient;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tf.financialguardclient.bean.UserInfoVo;

/**
 * 全局应用程序类：保存登录用户信息，读写本地配置
 */
public class AppContext extends Application {

    /** 登录用户，未登录时为 null */
    private UserInfoVo userInfoVo;

    public UserInfoVo getUserInfoVo() {
        return userInfoVo;
    }

    public void setUserInfoVo(UserInfoVo userInfoVo) {
        this.userInfoVo = userInfoVo;
    }

    /**
     * 读取本地字符串，没有保存时返回 null
     */
    public String getLocalShareData(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * 读取本地布尔值，没有保存时返回 true（首次启动）
     */
    public boolean getBooleanLocalShareData(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public void setLocalShareData(Context context, String spName, String key, String value) {
        // commit() writes to disk before it returns, so a value read straight after this call sees
        // the new value.
        edit(context, spName).putString(key, value).commit();
    }

    public void setLocalShareData(Context context, String spName, String key, boolean value) {
        edit(context, spName).putBoolean(key, value).commit();
    }

    private SharedPreferences.Editor edit(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
    }
}
