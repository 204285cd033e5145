package com.torratia.fleethxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.torratia.fleethxt.activity.LogoActivity;
import com.torratia.fleethxt.speech.MediaRecordFunc;

import stubs.server.StandInServer;

/** Base of the tests: one Robolectric sandbox for all, the app's addresses on 127.0.0.1 and the stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("nettype", Context.MODE_PRIVATE).edit().putString("authip", "127.0.0.1")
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
				try {
					Robolectric.buildService(Class.forName(service(intent)).asSubclass(Service.class), intent).create()
							.startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				return true;
			}
		}
		return false;
	}

	/** The class of the service the intent starts, as Android resolves it. */
	protected String service(Intent intent) {
		return app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}

	/** The system hands the closed screen's result to the screen that started it. */
	protected static void returnResult(Activity from, Activity to) {
		Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(),
				Shadows.shadowOf(from).getResultIntent());
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts the list's rows show in the view id. */
	protected static List<String> texts(ListView list, int id) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(id) != null)
				r.add(text(row, id));
		}
		return r;
	}

	/** The row laid out in the list whose view id shows the text, or null. */
	protected static View child(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		return null;
	}

	/** The first view with this id that is shown in a row of the list, or null. */
	protected static View shown(ListView list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && v.isShown())
				return v;
		}
		return null;
	}

	/** Waits until the list lays out a row whose view id shows the text, and taps it. */
	protected void clickRow(ListView list, int id, String text) throws InterruptedException {
		View[] row = new View[1];
		assertTrue(waitFor(() -> (row[0] = child(list, id, text)) != null));
		list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
	}

	protected void clickItem(AdapterView<?> grid, int position) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, position);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	protected void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on the view for a second, then lifts it. */
	protected void longPress(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(v, MotionEvent.ACTION_UP);
	}

	/** A cursor of one row, as a content provider of the device returns it. */
	protected static RoboCursor cursor(String[] columns, Object... row) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(columns));
		c.setResults(new Object[][] { row });
		return c;
	}

	/** A PNG picture of that size. */
	protected static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A picture in the device's camera folder (DCIM on the SD card): a 40 x 30 PNG. */
	protected static File picture(String name) throws IOException {
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), png(40, 30));
		return picture;
	}

	/** An AMR file as the microphone writes it: the header and one silent frame a second (50 frames). */
	protected static byte[] amr(int seconds) {
		byte[] b = new byte[6 + seconds * 50 * 13];
		System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
		for (int i = 6; i < b.length; i += 13)
			b[i] = 0x04;
		return b;
	}

	/** Holds a chat's "hold to talk" button for 2 s while the microphone records; returns the clip it wrote where the
	 *  recorder writes. */
	protected byte[] holdToTalk(View talk) throws Exception {
		touch(talk, MotionEvent.ACTION_DOWN);
		byte[] clip = amr(2);
		Files.write(MediaRecordFunc.MediaFile.toPath(), clip);
		Thread.sleep(2100);
		touch(talk, MotionEvent.ACTION_UP);
		return clip;
	}

	/** Album in a chat's "more" grid, a picture from the device's gallery, "send" on the photo screen: the photo
	 *  screen's result goes back to the chat. Returns the picture. */
	protected File sendPicture(Activity chat, AdapterView<?> more) throws Exception {
		File picture = picture("p1.png");
		clickItem(more, 0);
		Activity photo = waitForNext();
		Intent pick = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://gallery/photos/1");
		Shadows.shadowOf(photo.getContentResolver()).setCursor(uri,
				cursor(new String[] { MediaStore.Images.Media.DATA }, picture.getPath()));
		Shadows.shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		click(photo, R.id.sure_btn);
		returnResult(photo, chat);
		return picture;
	}

	/** The verification code the stand-in "sent by SMS" to the phone last (read from its log), or null. */
	protected static String codeSentTo(String phone) {
		String code = null;
		for (String line : StandInServer.logLines())
			if (line.startsWith("验证码 " + phone + ": "))
				code = line.substring(line.length() - 6);
		return code;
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

	/** Contacts, subscriptions, search: looks the text up and returns the profile the app opens. */
	protected Activity searchSubscription(Activity main, String what) throws InterruptedException {
		click(main, R.id.dingyue);
		click(waitForNext(), R.id.title_right_btn);
		Activity search = waitForNext();
		type(search, R.id.sc_search_et, what);
		click(search, R.id.sc_search_btn);
		return waitForNext();
	}

	/** Accounts A (甲, the app's) and B (乙, the peer's), friends on the server; B logged in. */
	protected Peer friends(String a, String b) throws Exception {
		StandInServer s = StandInServer.get();
		befriend(s.createAccount(a, "123456", "甲"), s.createAccount(b, "123456", "乙"));
		return new Peer(b, "123456");
	}

	/** Starts the launcher and returns the screen it opens. */
	protected Activity launch() throws InterruptedException {
		Robolectric.buildActivity(LogoActivity.class).setup();
		return waitForNext();
	}

	/** Starts the launcher, logs in on the login screen it opens and returns the main screen. */
	protected Activity login(String user, String password) throws InterruptedException {
		Activity login = launch();
		type(login, R.id.login_phone_username, user);
		type(login, R.id.login_phone_password, password);
		click(login, R.id.login_btn);
		return waitForNext();
	}
}
