/*
 * Static helpers that check for a connected network and encode text, taken as UTF-8 bytes, either
 * to a lowercase MD5 hex digest or to single-line Base64.
 */
package com.tf.financialguardclient.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 网络判断和编码工具
 */
public class Tools {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 是否连接网络
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * MD5，32位小写十六进制
	 */
	public static String encodeByMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps a signed byte to 0-255 so %02x prints two digits, e.g.
				// byte -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected in practice.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Base64（不换行）
	 */
	public static String encodeByBase64(String text) {
		return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
	}
}
