package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.activity.index.NewTabHostActivity;

import org.junit.Test;

import stubs.server.StandInServer;

public class UserLoginActivityTest extends AppTestCase {

	/** J2 log in by phone number: the main screen opens. */
	@Test
	public void loginByPhoneOpensMainScreen() throws Exception {
		StandInServer.get().createAccount("13800000001", "123456", "张三");
		assertEquals(NewTabHostActivity.class, login("13800000001", "123456").getClass());
	}
}
