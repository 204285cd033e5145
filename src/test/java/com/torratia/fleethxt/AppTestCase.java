package com.torratia.fleethxt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.torratia.fleethxt.activity.LogoActivity;

import stubs.server.StandInServer;

/** Base of the tests: one Robolectric sandbox for all, the app's addresses on 127.0.0.1 and the stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("nettype", 0).edit().putString("authip", "127.0.0.1")
				.putString("terminalip", "127.0.0.1").commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		StandInServer.start();
		top(LogoActivity.class);
	}

	/** Plays the device's task list: the activity on top of the front task. */
	protected void top(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Lets the main looper (and its clock) run until the condition holds; false after 10 s. */
	protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		return true;
	}

	/** Creates the activity the app started next, as Android resolves its intent; null if it started none. */
	protected Activity startNext() {
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
			controllers.put(c.get(), c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the app starts an activity and creates it; null if none comes. */
	protected Activity waitForNext() throws InterruptedException {
		Activity[] next = new Activity[1];
		waitFor(() -> (next[0] = startNext()) != null);
		return next[0];
	}

	/** The user comes back to a screen the app opened, once the screens above it closed: Android pauses and resumes it. */
	protected void resume(Activity activity) {
		controllers.get(activity).pause().resume();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the host for a service the app starts: creates and starts the next started service with this action
	 *  (the other starts seen before it are dropped); true when there was one. */
	protected boolean runService(String action) {
		for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null;) {
			if (action.equals(intent.getAction())) {
				String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
				try {
					Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create()
							.startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				return true;
			}
		}
		return false;
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Makes the accounts of the stand-in friends of a (by plain id), as accepted friend requests would. */
	protected void befriend(String a, String... others) {
		StandInServer s = StandInServer.get();
		synchronized (s) {
			for (String b : others) {
				s.account(a).friends.putIfAbsent(b, "");
				s.account(b).friends.putIfAbsent(a, "");
				s.account(a).friendsChanged();
				s.account(b).friendsChanged();
			}
		}
	}

	/** Starts the launcher, logs in on the login screen it opens and returns the main screen. */
	protected Activity login(String user, String password) throws InterruptedException {
		Robolectric.buildActivity(LogoActivity.class).setup();
		Activity login = waitForNext();
		type(login, R.id.login_phone_username, user);
		type(login, R.id.login_phone_password, password);
		click(login, R.id.login_btn);
		return waitForNext();
	}
}
