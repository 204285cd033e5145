package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class BlackListActivityTest extends AppTestCase {

	/** A blocks B from B's settings (B is told, the server refuses B's messages to A), finds B on the black list
	 *  under the privacy settings and takes B off it. */
	@Test
	public void blockAndUnblock() throws Exception {
		StandInServer server = StandInServer.get();
		String a = server.createAccount("13819000001", "123456", "曹操");
		String b = server.createAccount("13819000002", "123456", "许褚");
		Peer peerA = new Peer("13819000001", "123456"), peerB = new Peer("13819000002", "123456");
		// B asks and A accepts. Each side waits for its frame, so the friendship is on the server
		// before the app logs in.
		peerB.befriend(peerA);
		peerA.close();
		Activity main = login("13819000001", "123456");
		click(main, R.id.rl2);
		ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
		// The contacts list holds two rows (see the count check below), and B's is row 1.
		Shadows.shadowOf(list).performItemClick(1);
		Activity info = waitForNext();
		click(info, R.id.title_right_btn);
		Activity set = waitForNext();
		click(set, R.id.blacklist_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "已将许褚加入黑名单".equals(ShadowToast.getTextOfLatestToast())));
		// The server tells B with a 132 frame that carries A's wire id and fg="1".
		peerB.await("seq=\"132\" mcn=\"" + SuperApp.GetMcnEncryptionRules(a) + "\" fg=\"1\"");
		// The lock is the server's own, because its threads change account state. The blocked set
		// holds plain ids as returned by createAccount.
		synchronized (server) {
			assertTrue(server.account(a).blocked.contains(b));
		}
		peerB.send(XmlGenerate.SendMsgGeneraXml("108", peerB.wire, SuperApp.GetMcnEncryptionRules(a), "", "在吗"));
		// The refusal is only visible in the server log, which names both accounts by plain id.
		assertTrue(waitFor(() -> StandInServer.logLines().contains("not relayed from " + b + " to " + a)));
		resume(info);
		resume(main);
		// Blocking does not end the friendship: after the screens resume, B is still listed.
		assertEquals(2, list.getCount());

		click(main, R.id.rl4);
		click(main, R.id.set_privacy);
		Activity privacy = waitForNext();
		click(privacy, R.id.black_list_btn);
		Activity blackList = waitForNext();
		ListView blocked = (ListView) blackList.findViewById(R.id.black_listview);
		assertEquals("许褚", text(blocked.getAdapter().getView(0, null, blocked), R.id.title));
		// A blocked user opens as a stranger profile whose add button now offers removal.
		Shadows.shadowOf(blocked).performItemClick(0);
		Activity stranger = waitForNext();
		assertEquals("移出黑名单", text(stranger, R.id.add_friend_btn));
		click(stranger, R.id.add_friend_btn);
		assertTrue(waitFor(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(stranger.isFinishing());
		// Resuming reloads the list. With nobody blocked, the empty notice shows and the side bar
		// is hidden.
		resume(blackList);
		assertEquals(View.VISIBLE, blackList.findViewById(R.id.no_black_list_ly).getVisibility());
		assertEquals(View.GONE, blackList.findViewById(R.id.bl_sidrbar).getVisibility());
		synchronized (server) {
			assertTrue(server.account(a).blocked.isEmpty());
		}
		peerB.close();
	}
}
