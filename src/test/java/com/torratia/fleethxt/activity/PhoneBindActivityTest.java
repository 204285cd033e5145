/*
 * Drives the phone-rebind screen from login through the settings tab to the bind screen. It
 * requests a code for a new number, submits a wrong code and then the real one, and checks the
 * toasts, the stored phone preference and the account that StandInServer finds under the new
 * number.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class PhoneBindActivityTest extends AppTestCase {

	/** The code from the stand-in's log binds the new phone; a wrong code is refused. */
	@Test
	public void codeFromLogBindsNewPhone() throws Exception {
		String me = StandInServer.get().createAccount("13714000001", "123456", "张三");
		Activity main = login("13714000001", "123456");
		click(main, R.id.rl4);
		click(main, R.id.set_myphone);
		Activity bind = waitForNext();
		type(bind, R.id.ph_et, "13914000009");
		click(bind, R.id.getcode_btn);
		assertTrue(waitFor(() -> "验证码已发送，请查收！".equals(ShadowToast.getTextOfLatestToast())));
		String code = codeSentTo("13914000009");
		// Picks a wrong code that always differs from the real one: if the sent code is 000000 the
		// test types 000001, otherwise it types 000000.
		type(bind, R.id.code_et, code.equals("000000") ? "000001" : "000000");
		click(bind, R.id.sure_btn);
		assertTrue(waitFor(() -> "更换手机号码失败！".equals(ShadowToast.getTextOfLatestToast())));
		type(bind, R.id.code_et, code);
		click(bind, R.id.sure_btn);
		// Waiting on the screen finishing rather than on a toast means the success toast and the
		// stored values are checked only after the screen has closed.
		assertTrue(waitFor(bind::isFinishing));
		assertEquals("更换手机号码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13914000009", app.getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("phone", ""));
		assertEquals(me, StandInServer.get().byPhone("13914000009").id);
	}
}
