/*
 * Tests the login screen. One test logs in by phone through the login helper. The other drives the
 * screen from launch through the app's own field checks and a wrong-password refusal, then logs in
 * by account id.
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

public class UserLoginActivityTest extends AppTestCase {

	/** Log in by phone number: the main screen opens. */
	@Test
	public void loginByPhoneOpensMainScreen() throws Exception {
		StandInServer.get().createAccount("13800000001", "123456", "张三");
		assertEquals(NewTabHostActivity.class, login("13800000001", "123456").getClass());
	}

	/** On the login screen: an empty field and a wrong password are refused with the app's messages, then the
	 *  account's ID logs in. */
	@Test
	public void refusalsThenLoginById() throws Exception {
		String id = StandInServer.get().createAccount("13810010001", "abc123", "李四");
		Activity login = launch();

		click(login, R.id.login_btn);
		// With both fields empty the number check fails first, so the password length check is
		// never reached.
		assertEquals("号码格式错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone_username, id);
		click(login, R.id.login_btn);
		// The account id passes as a user name, and the empty password is then refused for its
		// length.
		assertEquals("密码长度为6～16位", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_phone_password, "abc124");
		click(login, R.id.login_btn);
		assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		type(login, R.id.login_phone_username, "12345678901");
		click(login, R.id.login_btn);
		// This number's refusal is waited on, unlike the empty field's immediate one.
		assertTrue(waitFor(() -> "号码格式错误".equals(ShadowToast.getTextOfLatestToast())));
		// The button is enabled again after a refusal, so the final login can still be clicked.
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());
		type(login, R.id.login_phone_username, id);

		type(login, R.id.login_phone_password, "abc123");
		click(login, R.id.login_btn);
		assertEquals(NewTabHostActivity.class, waitForNext().getClass());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}
}
