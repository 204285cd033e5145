/*
 * Checks how the add-by-phone-book screen matches the device's contacts against accounts on
 * StandInServer. Three accounts are set up: the second is made a friend of the first over Peer
 * connections, and the third stays connected as a Peer so it can receive the friend request. A
 * RoboCursor gives the content resolver three contacts. The test reads each row's name and action
 * label, taps the action on the user and on the stranger, and checks the request frame and the SMS
 * intent.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class PhoneBookActivityTest extends AppTestCase {

	/** The phone's contacts are matched with the server's users: a friend is marked added, a user can be asked,
	 *  a stranger to the service gets an SMS invitation. */
	@Test
	public void phoneBookMarksUsersAndFriends() throws Exception {
		StandInServer server = StandInServer.get();
		String me = server.createAccount("13813000001", "123456", "刘禅");
		server.createAccount("13813000002", "123456", "关羽");
		server.createAccount("13813000003", "123456", "张飞");
		// The friendship is made over Peer connections before the app logs in, so it already
		// exists on the server when the app loads its data.
		Peer peer = new Peer("13813000001", "123456"), friend = new Peer("13813000002", "123456");
		friend.befriend(peer);
		peer.close();
		friend.close();
		// Left open so it can await the friend request the app sends further down.
		Peer user = new Peer("13813000003", "123456");
		// The device's contacts, as the contacts provider returns them (by sort key).
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER));
		contacts.setResults(new Object[][] { { "二哥", "er ge", 1, "13813000002" }, { "黄忠", "huang zhong", 2, "13813000009" },
				{ "张飞", "zhang fei", 3, "+86 138-1300-0003" } });
		Shadows.shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);

		Activity main = login("13813000001", "123456");
		click(main, R.id.rl2);
		click(main, R.id.add_friend_btn);
		Activity add = waitForNext();
		click(add, R.id.add_phone_friend);
		Activity book = waitForNext();
		ListView list = (ListView) book.findViewById(R.id.add_book_list);
		// The list counts four entries for three contacts; only positions 0 to 2 are built and
		// checked.
		assertTrue(waitFor(() -> list.getCount() == 4));
		List<View> rows = new ArrayList<>();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// Each row is built straight from the adapter with no view to recycle, so each is a
			// separate view whose action button can be clicked below.
			rows.add(list.getAdapter().getView(i, null, list));
			shown.add(text(rows.get(i), R.id.ab_name) + " " + text(rows.get(i), R.id.ab_type));
		}
		assertEquals("[二哥 已添加, 黄忠 邀请, 张飞 添加]", shown.toString());

		rows.get(2).findViewById(R.id.ab_type).performClick();
		assertTrue(waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast())));
		// The request reaches the user as a frame that carries my id in the form
		// GetMcnEncryptionRules gives it.
		user.await("friendmcn=\"" + SuperApp.GetMcnEncryptionRules(me) + "\"");
		user.close();

		rows.get(1).findViewById(R.id.ab_type).performClick();
		// The invitation leaves the app as a started activity, which Robolectric records instead
		// of opening.
		Intent sms = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("我在用船舶即时通讯，快来加我吧！我的账号：" + me + "  ", sms.getStringExtra("sms_body"));
	}
}
