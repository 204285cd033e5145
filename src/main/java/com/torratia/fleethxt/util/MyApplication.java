package com.torratia.fleethxt.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the opened screens so that exit() can close them all. The process keeps running: the
 * callers go on to stop services and open the login screen.
 */
public class MyApplication {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static MyApplication instance;

	private MyApplication() {
	}

	public synchronized static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有Activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
