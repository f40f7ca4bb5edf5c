package com.tf.financialguardclient.common;

/**
 * 常量
 */
public class ConstUtils {

	/** 用户信息的本地存储名 */
	public static final String USERINFO_SP = "userinfo_sp";
	/** 是否第一次启动（显示引导页） */
	public static final String KEY_IS_FIRST_LOGIN = "is_first_login";
}
