/*
 * Tracks live activities in a static stack that all callers share. BaseActivity pushes each screen
 * in onCreate and removes it in onDestroy, and finishActivity removes a given or the topmost
 * screen and finishes it. The singleton holds no state of its own, and mobLocation is a separate
 * static value shared between screens.
 */
package com.tf.financialguardclient;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	/** 手机号归属地对应的服务属地，由启动页和登录页写入 */
	public static String mobLocation;

	/** Stack is synchronized: backEvent may run on a Timer thread. */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的），没有时为 null
	 */
	public Activity currentActivity() {
		// Returns null on an empty stack instead of letting lastElement throw, so finishActivity()
		// with nothing tracked does nothing.
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		finishActivity(currentActivity());
	}

	/**
	 * 结束指定的Activity，并移出堆栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed before finish() so the stack no longer lists it even before
			// onDestroy runs; the later removeActivity then finds nothing.
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 把已销毁的Activity移出堆栈
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
