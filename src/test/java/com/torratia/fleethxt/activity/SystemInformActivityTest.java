/*
 * Follows a system notice from the server to the screen. Billing.notice pushes a notice for the
 * logged-in account, and the test waits for it in the main screen's recent list. It checks the
 * stored balance preference and the row's unread mark, opens the notices screen from the row and
 * reads the notice text. After returning, it checks that the unread mark is hidden.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.content.Context;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;

import org.junit.Test;

import stubs.server.Billing;
import stubs.server.StandInServer;

public class SystemInformActivityTest extends AppTestCase {

	/** The stand-in's system notice shows in the message list, counted unread until it is opened on the notices screen. */
	@Test
	public void noticePushShowsInListAndScreen() throws Exception {
		StandInServer sv = StandInServer.get();
		String me = sv.createAccount("13716000001", "123456", "张三");
		Activity main = login("13716000001", "123456");
		Billing.notice(sv.account(me));
		ListView recent = (ListView) main.findViewById(R.id.recentf_listview);
		assertTrue(waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1));
		// The notice also sets the yue preference; the default of -1 makes an unset key fail the
		// check.
		assertEquals(0, app.getSharedPreferences("myinfo", Context.MODE_PRIVATE).getInt("yue", -1));
		View row = recent.getAdapter().getView(0, null, recent);
		assertEquals("系统通知", text(row, R.id.friend_mark));
		// The unread mark shows a count of one before the notice is opened.
		assertEquals("1", text(row, R.id.rencent_isShowed));
		recent.performItemClick(row, 0, 0);
		Activity notices = waitForNext();
		assertEquals(SystemInformActivity.class, notices.getClass());
		ListView list = (ListView) notices.findViewById(R.id.si_list);
		assertEquals(1, list.getAdapter().getCount());
		String shown = text(list.getAdapter().getView(0, null, list), R.id.siyue);
		assertTrue(shown, shown.contains("余额为0元") && shown.contains("剩余文字500条"));
		notices.finish();
		resume(main);
		// A fresh row view is built after resume, so it reflects the adapter's updated read state.
		assertEquals(View.GONE, recent.getAdapter().getView(0, null, recent).findViewById(R.id.rencent_isShowed).getVisibility());
	}
}
