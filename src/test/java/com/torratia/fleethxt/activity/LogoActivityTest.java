package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.index.NewTabHostActivity;

import org.junit.Test;

import stubs.server.StandInServer;

public class LogoActivityTest extends AppTestCase {

	/** Start: with no saved password the launcher opens the login screen and its fields. */
	@Test
	public void startWithoutPasswordOpensLogin() throws Exception {
		Activity login = launch();
		assertEquals(UserLoginActivity.class, login.getClass());
		assertTrue(login.findViewById(R.id.login_phone_username).isShown());
		assertTrue(login.findViewById(R.id.login_phone_password).isShown());
		assertTrue(login.findViewById(R.id.login_btn).isShown());
	}

	/** Auto-login: started again, the launcher logs in by itself with the saved account and shows the main screen
	 *  with its four tabs. */
	@Test
	public void startAgainLogsInByItself() throws Exception {
		StandInServer.get().createAccount("13810040001", "auto12", "孙七");
		login("13810040001", "auto12");
		Activity main = launch();
		assertEquals(NewTabHostActivity.class, main.getClass());
		int[] tabs = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4 };
		String[] names = { "消息", "通讯录", "我", "设置" };
		for (int i = 0; i < 4; i++)
			assertEquals(names[i], text(main, tabs[i]));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		click(main, R.id.rl4);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.exit_app).isShown());
	}
}
