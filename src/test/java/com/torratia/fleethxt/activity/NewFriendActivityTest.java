package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class NewFriendActivityTest extends AppTestCase {

	/** A asks B; B sees the request under new friends and accepts; both list each other. */
	@Test
	public void acceptRequestUnderNewFriends() throws Exception {
		StandInServer.get().createAccount("13815000001", "123456", "刘备");
		String b = StandInServer.get().createAccount("13815000002", "123456", "关羽");
		String wireB = SuperApp.GetMcnEncryptionRules(b);
		Peer peerA = new Peer("13815000001", "123456");
		Activity main = login("13815000002", "123456");
		click(main, R.id.rl2);
		peerA.send(XmlGenerate.SubUidAidGeneraXml("105", peerA.wire, wireB));
		View badge = main.findViewById(R.id.new_friend_statu);
		assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
		click(main, R.id.new_friend);
		Activity requests = waitForNext();
		View row = ((ListView) requests.findViewById(R.id.newfriend_list)).getChildAt(0);
		assertEquals("刘备", text(row, R.id.nf_name));
		assertEquals("请求添加你为好友", text(row, R.id.receive_text));
		row.findViewById(R.id.receive_friend).performClick();
		assertTrue(waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("已接受", text(row, R.id.receive_friend));

		peerA.await("seq=\"1241\"");
		requests.finish();
		resume(main);
		ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
		assertEquals("刘备", text(list.getAdapter().getView(1, null, list), R.id.title));
		peerA.send(XmlGenerate.SubUidGeneraXml("103", peerA.wire));
		peerA.await("seq=\"103\" succ=\"1\"><usr mcn=\"" + wireB + "\"");
		peerA.close();
	}
}
