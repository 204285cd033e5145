package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Account;
import stubs.server.Session;
import stubs.server.StandInServer;

public class AnotherLoginActivityTest extends AppTestCase {

	/** The same account logging in on another device makes this one show the another-login notice with that
	 *  device's model; while it is open the heartbeat does not take the session back, so a friend's message reaches
	 *  the other device; confirming it goes back to the login screen. */
	@Test
	public void secondLoginElsewhereShowsNotice() throws Exception {
		String me = StandInServer.get().createAccount("13810060001", "kick12", "吴九");
		befriend(me, StandInServer.get().createAccount("13810060002", "kick12", "郑十"));
		Activity main = login("13810060001", "kick12");
		Peer elsewhere = new Peer("13810060001", "kick12"), friend = new Peer("13810060002", "kick12");
		try {
			Activity notice = waitForNext();
			assertEquals(AnotherLoginActivity.class, notice.getClass());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String text = shadowOf(dialog).getMessage().toString();
			assertTrue(text, text.startsWith("您的帐号已在其他设备上登录，本机已下线。"));
			assertTrue(text, text.contains("robolectric"));

			Account account = StandInServer.get().account(me);
			Session session = StandInServer.get().session(account);
			SuperClient.GetInstance().SendBeat("<id>T</id>"); // McnService's heartbeat
			friend.send(XmlGenerate.SendMsgGeneraXml("108", friend.wire, elsewhere.wire, "", "还在船上吗"));
			elsewhere.await("还在船上吗");
			assertSame(session, StandInServer.get().session(account));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(UserLoginActivity.class, waitForNext().getClass());
			assertTrue(main.isFinishing());
			assertEquals("n", app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("sendbeat", ""));
		} finally {
			elsewhere.close();
			friend.close();
		}
	}
}
