/*
 * Changes the password from the my-info screen. A wrong old password is refused and keeps the
 * new-password fields hidden; the right one opens them, and the new password is saved. The result
 * is checked in the account preferences and by a fresh Peer login.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.content.Context;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class UpdatePasswordActivityTest extends AppTestCase {

	/** A wrong old password is refused; after the change the new password logs in. */
	@Test
	public void changedPasswordLogsIn() throws Exception {
		String me = StandInServer.get().createAccount("13713000001", "123456", "张三");
		Activity main = login("13713000001", "123456");
		click(main, R.id.rl3);
		click(main, R.id.my_info);
		click(waitForNext(), R.id.passowrd_rl);
		Activity pwd = waitForNext();
		type(pwd, R.id.old_pass, "111111");
		click(pwd, R.id.up_sure_btn);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pwd.findViewById(R.id.new_pass).getVisibility());
		type(pwd, R.id.old_pass, "123456");
		click(pwd, R.id.up_sure_btn);
		// The same button first checks the old password and, once it is accepted, submits the new
		// one, so it is clicked again after the new fields are filled.
		type(pwd, R.id.new_pass, "654321");
		type(pwd, R.id.new_pass_again, "654321");
		click(pwd, R.id.up_sure_btn);
		assertTrue(waitFor(pwd::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The preference keeps the password in the form GetPassEncryptionRules gives it, not as
		// typed.
		assertEquals(SuperApp.GetPassEncryptionRules("654321"),
				app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("password", ""));

		Peer again = new Peer("13713000001", "654321");
		// A login with the new password yields the account's id in wire form, which shows the
		// server holds the new password.
		assertEquals(SuperApp.GetMcnEncryptionRules(me), again.wire);
		again.close();
	}
}
