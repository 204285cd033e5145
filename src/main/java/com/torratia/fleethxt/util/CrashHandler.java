package com.torratia.fleethxt.util;

import android.content.Context;

import com.torratia.fleethxt.speech.FileOperate;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes every uncaught exception to a file under FileOperate.SD_THREE_PATH, then hands it on to
 * the handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own predecessor.
		if (old != this) {
			mDefaultHandler = old;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	// 保存错误信息到文件中
	private void saveCrashInfo(Thread thread, Throwable ex) {
		try {
			File dir = new File(FileOperate.SD_THREE_PATH);
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log"), true));
			pw.println(time + " " + thread.getName() + " " + SuperApp.getVersionName(mContext));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
