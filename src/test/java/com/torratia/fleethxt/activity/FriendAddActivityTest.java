/*
 * Tests the add-friend screen. One test covers refused searches, finding a user by phone and by
 * id, sending the request, and seeing the new friend in contacts after acceptance. The other
 * checks the SMS invitation intent. B is a Peer client: it receives A's request and answers with
 * 124 as B's own device would. All searches reuse one field, typed over each time. Each user found
 * opens a stranger profile screen, which is finished before the next search so that waitForNext
 * returns the next screen.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class FriendAddActivityTest extends AppTestCase {

	/** An empty number, my own and an unknown one are refused; B is found by phone and by id and gets A's request; once B accepts,
	 *  A's contacts list B. */
	@Test
	public void findByPhoneAndIdAndAsk() throws Exception {
		String a = StandInServer.get().createAccount("13812000001", "123456", "赵云");
		String b = StandInServer.get().createAccount("13812000002", "123456", "钱多多");
		Peer peerB = new Peer("13812000002", "123456");
		Activity main = login("13812000001", "123456");
		click(main, R.id.rl2);
		click(main, R.id.add_friend_btn);
		Activity add = waitForNext();

		click(add, R.id.search_btn);
		// The empty and own-number checks show their toasts at once, without asking the server, so
		// no wait is needed.
		assertEquals("号码格式错误", ShadowToast.getTextOfLatestToast());
		type(add, R.id.search_friend, "13812000001");
		click(add, R.id.search_btn);
		assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
		// Seven digits is the id form. An unknown id is only refused after the server replies,
		// hence the wait.
		type(add, R.id.search_friend, "9999999");
		click(add, R.id.search_btn);
		assertTrue(waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));

		type(add, R.id.search_friend, "13812000002");
		click(add, R.id.search_btn);
		Activity stranger = waitForNext();
		assertEquals("钱多多", text(stranger, R.id.user_name));
		assertEquals("添加到通讯录", text(stranger, R.id.add_friend_btn));
		stranger.finish();
		// Finishing the profile and resuming the search screen lets the next search's result be
		// the next started activity.
		resume(add);

		// b is the plain id from createAccount, and the profile shows it after "账号：".
		type(add, R.id.search_friend, b);
		click(add, R.id.search_btn);
		stranger = waitForNext();
		assertEquals("账号：" + b, text(stranger, R.id.mcn));
		click(stranger, R.id.add_friend_btn);
		assertTrue(waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("已发送请求", text(stranger, R.id.add_friend_btn));
		String wireA = SuperApp.GetMcnEncryptionRules(a);
		// Frames carry A's id in its wire form, so B waits for that form in the request.
		peerB.await("friendmcn=\"" + wireA + "\"");

		// The unread count adds up every account's chats on this device: wait for the greeting to raise it.
		TextView unread = (TextView) main.findViewById(R.id.tab_redshow);
		// A hidden badge counts as zero. Any change from this baseline shows the greeting arrived.
		String before = unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "0";
		peerB.send(XmlGenerate.SubUidAidGeneraXml("124", peerB.wire, wireA));
		assertTrue(waitFor(() -> unread.getVisibility() == View.VISIBLE && !before.equals(unread.getText().toString())));
		// Contacts reload on resume and now hold three rows, with B at row 1.
		resume(main);
		ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
		assertEquals(3, list.getCount());
		assertEquals("钱多多", text(list.getAdapter().getView(1, null, list), R.id.title));
		peerB.close();
	}

	/** The title button opens the SMS app with the invitation and my id. */
	@Test
	public void inviteBySms() throws Exception {
		String a = StandInServer.get().createAccount("13812000011", "123456", "孙权");
		Activity main = login("13812000011", "123456");
		click(main, R.id.rl2);
		click(main, R.id.add_friend_btn);
		Activity add = waitForNext();
		click(add, R.id.title_right_btn);
		// Robolectric records the started intent without launching anything. The empty smsto:
		// address leaves the recipient to the user, and the body ends in two spaces.
		Intent sms = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("我在用船舶即时通讯，快来加我吧！我的账号：" + a + "  ", sms.getStringExtra("sms_body"));
	}
}
