/*
 * Runs when the application process starts: it calls the base setup, then initializes the image
 * loader and installs the crash handler.
 */
package com.torratia.fleethxt.util;

import android.app.Application;

import com.torratia.fleethxt.img.AsynImageUtil;

public class CrashApplication extends Application{
	/**
	 * 应用程序初始化：初始化图片缓存 程序初始化异常类
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AsynImageUtil.initImageLoader(getApplicationContext());
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}

}
