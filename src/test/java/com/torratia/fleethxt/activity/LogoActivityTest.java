package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogoActivityTest extends AppTestCase {

	/** J1 start: with no saved password the launcher opens the login screen and its fields. */
	@Test
	public void startWithoutPasswordOpensLogin() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		Activity login = waitForNext();
		assertEquals(UserLoginActivity.class, login.getClass());
		assertTrue(login.findViewById(R.id.login_phone_username).isShown());
		assertTrue(login.findViewById(R.id.login_phone_password).isShown());
		assertTrue(login.findViewById(R.id.login_btn).isShown());
	}
}
