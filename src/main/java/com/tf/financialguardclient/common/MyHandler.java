/*
 * Subclasses put their handling in myHandleMessage, which runs only while the owner is still
 * reachable; the handler's reference alone does not keep the owner alive.
 */
package com.tf.financialguardclient.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有所属对象的Handler，所属对象回收后不再处理消息
 */
public abstract class MyHandler<T> extends Handler {

	private final WeakReference<T> mOwner;

	public MyHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		if (mOwner.get() != null) {
			myHandleMessage(msg);
		}
	}

	protected abstract void myHandleMessage(Message msg);
}
