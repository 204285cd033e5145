/*
 * Two peers, A and C, ask B, the logged-in user, to be friends. B accepts both on the new-friends
 * screen, tapping both before any reply arrives. The test then waits for both peers to get seq
 * 1241 and for FriendListDao to hold two friends. It reopens the contact list, and finally checks
 * that the server's friend list for A starts with B's wire id.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.NewFriendDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class NewFriendActivityTest extends AppTestCase {

	/** A and C ask B; B sees the requests under new friends and accepts both before the first reply comes; each
	 *  reply adds its own friend, and A and B list each other. */
	@Test
	public void acceptRequestUnderNewFriends() throws Exception {
		StandInServer.get().createAccount("13815000001", "123456", "刘备");
		String b = StandInServer.get().createAccount("13815000002", "123456", "关羽");
		StandInServer.get().createAccount("13815000003", "123456", "张飞");
		// B's id in wire form, used as the target of both requests and in the final check.
		String wireB = SuperApp.GetMcnEncryptionRules(b);
		Peer peerA = new Peer("13815000001", "123456"), peerC = new Peer("13815000003", "123456");
		Activity main = login("13815000002", "123456");
		// The contacts tab is selected before the requests are sent, so the badge and new_friend
		// entry can be read from it afterwards.
		click(main, R.id.rl2);
		peerA.send(XmlGenerate.SubUidAidGeneraXml("105", peerA.wire, wireB));
		peerC.send(XmlGenerate.SubUidAidGeneraXml("105", peerC.wire, wireB));
		View badge = main.findViewById(R.id.new_friend_statu);
		assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
		// Both requests must be stored under SuperApp.MYMCN before the screen opens; otherwise the
		// list could show only one.
		assertTrue(waitFor(() -> NewFriendDao.GetNewFriendListData(app, SuperApp.MYMCN).size() == 2));
		click(main, R.id.new_friend);
		Activity requests = waitForNext();
		ListView rows = (ListView) requests.findViewById(R.id.newfriend_list);
		// Rows are found by name, so the order of the two requests does not matter.
		View row = child(rows, R.id.nf_name, "刘备");
		assertEquals("请求添加你为好友", text(row, R.id.receive_text));
		// C is accepted first and then A, with no wait between the taps; one toast wait covers
		// both.
		child(rows, R.id.nf_name, "张飞").findViewById(R.id.receive_friend).performClick();
		row.findViewById(R.id.receive_friend).performClick();
		assertTrue(waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast())));
		// A's button text changes to 已接受 once the request is accepted.
		assertEquals("已接受", text(row, R.id.receive_friend));

		// Both peers must receive seq 1241, one reply for each acceptance.
		peerA.await("seq=\"1241\"");
		peerC.await("seq=\"1241\"");
		assertTrue(waitFor(() -> FriendListDao.GetFriendListData(app).size() == 2));
		requests.finish();
		// Finishing the requests screen and resuming main lets the contact list reload with the
		// new friends.
		resume(main);
		ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
		assertTrue(waitFor(() -> texts(list, R.id.title).containsAll(List.of("刘备", "张飞"))));
		peerA.send(XmlGenerate.SubUidGeneraXml("103", peerA.wire));
		// The prefix requires a successful seq 103 reply whose first usr entry is B.
		peerA.await("seq=\"103\" succ=\"1\"><usr mcn=\"" + wireB + "\"");
		peerA.close();
		peerC.close();
	}
}
