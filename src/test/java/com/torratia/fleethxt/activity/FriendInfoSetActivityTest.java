package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class FriendInfoSetActivityTest extends AppTestCase {

	/** A remark set on the friend's settings shows on the profile and in the contacts list. */
	@Test
	public void remarkShowsInList() throws Exception {
		Activity main = loginWithFriend("13817000001", "13817000002");
		Activity info = openFriend(main);
		click(info, R.id.title_right_btn);
		Activity set = waitForNext();
		type(set, R.id.friend_mark_set, "老周");
		click(set, R.id.title_right_btn);
		assertTrue(waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(set.isFinishing());
		resume(info);
		assertEquals("老周", text(info, R.id.friend_mark));
		info.finish();
		resume(main);
		ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
		assertEquals("老周", text(list.getAdapter().getView(1, null, list), R.id.title));
	}

	/** Deleting the friend removes it from my list and me from the friend's. */
	@Test
	public void deleteOnBothSides() throws Exception {
		Activity main = loginWithFriend("13817000011", "13817000012");
		Activity info = openFriend(main);
		click(info, R.id.title_right_btn);
		Activity set = waitForNext();
		click(set, R.id.remove_friend_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		resume(info);
		assertTrue(info.isFinishing());
		resume(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_friend_txt).getVisibility());
		assertEquals(2, ((ListView) main.findViewById(R.id.country_lvcountry)).getCount());
		friend.await("seq=\"1071\"");
		friend.send(XmlGenerate.SubUidGeneraXml("103", friend.wire));
		friend.await("<iq seq=\"103\" succ=\"1\"></iq>");
		friend.close();
	}

	/** A remark for a friend who has since deleted me is refused by the server, and the app says so. */
	@Test
	public void refusedRemarkSaysSo() throws Exception {
		Activity main = loginWithFriend("13817000021", "13817000022");
		Activity info = openFriend(main);
		click(info, R.id.title_right_btn);
		Activity set = waitForNext();
		// The friend deletes me meanwhile.
		friend.send(XmlGenerate.SubUidAidGeneraXml("107", friend.wire,
				StandInServer.get().byPhone("13817000021").wire()));
		friend.await("<iq seq=\"107\" succ=\"1\"");
		type(set, R.id.friend_mark_set, "老周");
		click(set, R.id.title_right_btn);
		assertTrue(waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(set.isFinishing());
		friend.close();
	}

	private Peer friend;

	/** Logs in as a user whose one friend (the other number) stays online as a peer. */
	private Activity loginWithFriend(String me, String other) throws Exception {
		StandInServer.get().createAccount(me, "123456", "孙策");
		StandInServer.get().createAccount(other, "123456", "周瑜");
		Peer peer = new Peer(me, "123456");
		friend = new Peer(other, "123456");
		friend.befriend(peer);
		peer.close();
		return login(me, "123456");
	}

	private Activity openFriend(Activity main) throws InterruptedException {
		click(main, R.id.rl2);
		Shadows.shadowOf((ListView) main.findViewById(R.id.country_lvcountry)).performItemClick(1);
		return waitForNext();
	}
}
