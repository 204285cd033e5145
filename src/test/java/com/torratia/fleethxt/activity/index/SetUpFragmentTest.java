package com.torratia.fleethxt.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.McnService;
import com.torratia.fleethxt.activity.UserLoginActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

public class SetUpFragmentTest extends AppTestCase {

	/** J5: log out from the settings tab: after the confirmation the login screen opens with the remembered account,
	 *  the heartbeat is off and the running McnService is stopped. */
	@Test
	public void logoutReturnsToLogin() throws Exception {
		StandInServer.get().createAccount("13810050001", "out123", "周八");
		Activity main = login("13810050001", "out123");
		// the device lists the service the main screen started as running
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(McnService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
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
		assertEquals("13810050001", ((EditText) login.findViewById(R.id.login_phone_username)).getText().toString());
		assertTrue(main.isFinishing());
		assertEquals("n", app.getSharedPreferences("account", 0).getString("sendbeat", ""));
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(McnService.class.getName(), app.getPackageManager().resolveService(stopped, 0).serviceInfo.name);
	}
}
