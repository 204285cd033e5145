package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class ResetPassActivityTest extends AppTestCase {

	/** Starts the screen by its intent, as nothing in the app opens it, and resets the account's password. */
	private Activity reset(String id) {
		Activity reset = Robolectric.buildActivity(ResetPassActivity.class, new Intent(app, ResetPassActivity.class))
				.setup().get();
		type(reset, R.id.input_mcn_et, id);
		click(reset, R.id.title_right_btn);
		return reset;
	}

	/** The administrator 111111 resets an account's password to a new six-digit one that the screen shows; each reset
	 *  gives another. */
	@Test
	public void adminResetsPassword() throws Exception {
		StandInServer sv = StandInServer.get();
		sv.createAccount("111111", "13724000000", "123456", "管理员");
		String user = sv.createAccount("13724000001", "abcdef", "张三");
		login("13724000000", "123456");
		Activity screen = reset(user);
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("密码已重置为\\d{6}")));
		String shown = ShadowToast.getTextOfLatestToast().substring(6);
		assertEquals(shown, sv.account(user).password);
		Peer again = new Peer("13724000001", shown);
		assertEquals(SuperApp.GetMcnEncryptionRules(user), again.wire);
		again.close();
		click(screen, R.id.title_right_btn);
		assertTrue(waitFor(() -> !ShadowToast.getTextOfLatestToast().endsWith(shown)));
		assertEquals(ShadowToast.getTextOfLatestToast().substring(6), sv.account(user).password);
	}

	/** For any other account the screen closes and sends nothing. */
	@Test
	public void otherAccountCannotReset() throws Exception {
		StandInServer sv = StandInServer.get();
		sv.createAccount("13724000002", "123456", "李四");
		String user = sv.createAccount("13724000003", "abcdef", "张三");
		login("13724000002", "123456");
		assertTrue(reset(user).isFinishing());
		assertEquals("abcdef", sv.account(user).password);
	}
}
