/*
 * Follows the forgotten-password flow from the login screen: request a code for the account's
 * phone, enter the code StandInServer recorded, then set and confirm a new password. It then
 * returns to the login screen and tries both the old and the new password.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.index.NewTabHostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class RetrievePasswordActivityTest extends AppTestCase {

	/** A new password set with the code from the stand-in's log logs in; the old one no longer does. */
	@Test
	public void resetByCodeThenLoginWithNewPassword() throws Exception {
		StandInServer.get().createAccount("13810030001", "old123", "赵六");
		Activity login = launch();
		click(login, R.id.back_pass_tv);
		Activity retrieve = waitForNext();
		assertEquals(RetrievePasswordActivity.class, retrieve.getClass());

		type(retrieve, R.id.et_phone_my, "13810030001");
		click(retrieve, R.id.btn_getcode);
		// Waiting for the toast makes sure the code has been issued before codeSentTo reads it.
		assertTrue(waitFor(() -> "验证码已发送，请查收".equals(ShadowToast.getTextOfLatestToast())));
		type(retrieve, R.id.et_yanzhengma, codeSentTo("13810030001"));
		type(retrieve, R.id.et_xinmima, "new456");
		type(retrieve, R.id.et_querenxinmima, "new456");
		click(retrieve, R.id.btn_send_getcode);
		assertTrue(waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(retrieve.isFinishing());

		// Brings the login screen back to the front after the retrieve screen has finished, so its
		// fields can be typed into again.
		resume(login);
		type(login, R.id.login_phone_username, "13810030001");
		type(login, R.id.login_phone_password, "old123");
		click(login, R.id.login_btn);
		// The old password must now fail with the app's wrong-password toast.
		assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		type(login, R.id.login_phone_password, "new456");
		click(login, R.id.login_btn);
		assertEquals(NewTabHostActivity.class, waitForNext().getClass());
	}
}
