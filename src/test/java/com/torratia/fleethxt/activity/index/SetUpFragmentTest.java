/*
 * Covers the settings tab: logging out, the version check and update download, the version
 * comparison rule, and the general and about pages. Each screen test logs into a fresh
 * StandInServer account and opens the tab via rl4. The update test drives the app through
 * Release.release, which sets the version StandInServer offers, and waits until the app has stored
 * it under appv in the dataversion preferences before pressing the version row.
 */
package com.torratia.fleethxt.activity.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.AboutOurActivity;
import com.torratia.fleethxt.activity.GeneralActivity;
import com.torratia.fleethxt.activity.McnService;
import com.torratia.fleethxt.activity.UserLoginActivity;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Release;
import stubs.server.StandInServer;

public class SetUpFragmentTest extends AppTestCase {

	/** Log out from the settings tab: after the confirmation the login screen opens with the remembered account,
	 *  the heartbeat is off and the running McnService is stopped. */
	@Test
	public void logoutReturnsToLogin() throws Exception {
		StandInServer.get().createAccount("13810050001", "out123", "周八");
		Activity main = login("13810050001", "out123");
		// the device lists the service the main screen started as running
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(McnService.class.getName(), service(started));
		// Robolectric lists no running services by itself, so McnService is registered with the
		// ActivityManager shadow; a lookup of running services then finds it, and its stop can be
		// observed at the end.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, McnService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		click(main, R.id.rl4);
		click(main, R.id.exit_app);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity login = waitForNext();
		assertEquals(UserLoginActivity.class, login.getClass());
		// After logout the login screen opens with the account's number already entered.
		assertEquals("13810050001", text(login, R.id.login_phone_username));
		assertTrue(main.isFinishing());
		// Logging out writes n under sendbeat in the account preferences, which turns the
		// heartbeat off.
		assertEquals("n", app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("sendbeat", ""));
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(McnService.class.getName(), service(stopped));
	}

	/** With nothing released the installed version is up to date; a newer version on the stand-in is offered
	 *  and downloaded; once it is the installed one again, up to date. */
	@Test
	public void newerVersionDownloadedSameVersionUpToDate() throws Exception {
		StandInServer.get().createAccount("13823000001", "123456", "张三");
		Activity main = login("13823000001", "123456");
		click(main, R.id.rl4);
		click(main, R.id.set_version);
		assertTrue(waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		// Clearing the toast matters: the last step waits for the same up-to-date text, and
		// without the reset the old toast would satisfy that wait at once.
		ShadowToast.reset();

		byte[] apk = "package of 1.0.1".getBytes("UTF-8");
		Release.release("1.0.1", apk);
		// Pressing the version row before the new version is stored would only repeat the
		// up-to-date answer.
		assertTrue(waitFor(() -> "1.0.1".equals(app.getSharedPreferences("dataversion", Context.MODE_PRIVATE).getString("appv", ""))));
		click(main, R.id.set_version);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(offer).getMessage().toString().endsWith("V1.0.1"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// Accepting the offer downloads the package; the check then passes once an activity start
		// appears with the package-archive MIME type, whose file holds exactly the released bytes.
		assertTrue(waitFor(() -> (install[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

		// Releasing 1.0.0, the installed version (the about page shows V1.0.0), makes the app up
		// to date again.
		Release.release("1.0.0", "package of 1.0.0".getBytes("UTF-8"));
		assertTrue(waitFor(() -> "1.0.0".equals(app.getSharedPreferences("dataversion", Context.MODE_PRIVATE).getString("appv", ""))));
		click(main, R.id.set_version);
		assertTrue(waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The version row's rule compares major, minor and patch as numbers (true: up to date). */
	@Test
	public void versionsComparedAsNumbers() {
		// The rule returns true when the first version is not above the second. In 1.10.0 against
		// 1.9.0 the minor parts compare as 10 > 9, so the result is false, whereas a text
		// comparison would put 1.10 before 1.9.
		assertFalse(SuperApp.ContrastVersion("1.1.0", "1.0.5"));
		assertTrue(SuperApp.ContrastVersion("1.0.5", "1.0.5"));
		assertFalse(SuperApp.ContrastVersion("1.10.0", "1.9.0"));
		assertTrue(SuperApp.ContrastVersion("1.0.4", "1.0.5"));
	}

	/** The general row opens the general settings, the about row the about page with the version. */
	@Test
	public void generalAndAboutOpen() throws Exception {
		StandInServer.get().createAccount("13823000002", "123456", "张三");
		Activity main = login("13823000002", "123456");
		click(main, R.id.rl4);
		click(main, R.id.set_general);
		Activity general = waitForNext();
		assertEquals(GeneralActivity.class, general.getClass());
		assertEquals(general.getString(R.string.general_text), text(general, R.id.title_name));
		// The main screen's rows still take clicks while the general page is in front, so the
		// about page opens without going back.
		click(main, R.id.set_about_our);
		Activity about = waitForNext();
		assertEquals(AboutOurActivity.class, about.getClass());
		assertEquals("V1.0.0", text(about, R.id.version_txt));
		assertEquals(about.getString(R.string.aboutour_content), text(about, R.id.about_tv));
	}
}
