package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

public class AnotherLoginActivityTest extends AppTestCase {

	/** J6: the same account logging in on another device makes this one show the another-login notice with that
	 *  device's model; confirming it goes back to the login screen. */
	@Test
	public void secondLoginElsewhereShowsNotice() throws Exception {
		StandInServer.get().createAccount("13810060001", "kick12", "吴九");
		Activity main = login("13810060001", "kick12");
		Peer elsewhere = new Peer("13810060001", "kick12");
		try {
			Activity notice = waitForNext();
			assertEquals(AnotherLoginActivity.class, notice.getClass());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String text = shadowOf(dialog).getMessage().toString();
			assertTrue(text, text.startsWith("您的帐号已在其他设备上登录，本机已下线。"));
			assertTrue(text, text.contains("robolectric"));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(UserLoginActivity.class, waitForNext().getClass());
			assertTrue(main.isFinishing());
			assertEquals("n", app.getSharedPreferences("account", 0).getString("sendbeat", ""));
		} finally {
			elsewhere.close();
		}
	}
}
