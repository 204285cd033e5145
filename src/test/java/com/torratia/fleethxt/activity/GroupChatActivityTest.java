package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.sql.GroupChatDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Account;
import stubs.server.StandInServer;

public class GroupChatActivityTest extends GroupTestCase {

	/** The group list opens the chat; a text, a voice clip and a gallery image reach the two other members,
	 *  and a member's text shows up in the chat; a long press on the picture opens nothing. */
	@Test
	public void textVoiceAndImageReachTheOthers() throws Exception {
		Account a = account("13829000001", "安安"), b = account("13829000002", "贝贝"), c = account("13829000003", "晨晨");
		befriend(a.id, b.id, c.id);
		String gid = group("远洋一号", a, b, c);
		Peer pb = new Peer(b.phone, "123456"), pc = new Peer(c.phone, "123456");
		Activity chat = openChat(openGroups(login(a.phone, "123456")).get(), "远洋一号").get();
		assertEquals("远洋一号", text(chat, R.id.chat_group_name));

		type(chat, R.id.input_group_msgtext, "大家好");
		click(chat, R.id.gsend_text_msg_btn);
		for (Peer p : Arrays.asList(pb, pc))
			assertTrue(p.await("<body>大家好</body>").contains("gid=\"" + gid + "\""));

		pb.send(XmlGenerate.SendGroupMsgGeneraXml("113", pb.wire, gid, "", "收到"));
		ListView rows = (ListView) chat.findViewById(R.id.listview_showtext);
		assertTrue(waitFor(() -> child(rows, R.id.tv_chatcontent, "收到") != null));

		click(chat, R.id.show_voice_btn);
		int clip = holdToTalk(chat.findViewById(R.id.sendvoice_btn)).length;
		assertTrue(waitFor(() -> relayed(gid, "0x12", a, b, clip) && relayed(gid, "0x12", a, c, clip)));
		assertTrue(waitFor(() -> sent(rows)));

		click(chat, R.id.gother_msg_btn);
		int size = (int) sendPicture(chat, chat.findViewById(R.id.cf_grid)).length();
		assertTrue(waitFor(() -> relayed(gid, "0x11", a, b, size) && relayed(gid, "0x11", a, c, size)));
		assertTrue(waitFor(() -> sent(rows)));
		longPress(shown(rows, R.id.tv_chatimg_ly));
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		pb.close();
		pc.close();
	}

	/** The chat closes while its voice clip still waits for the server's receipt: the clip is not shown as sent. */
	@Test
	public void closedBeforeReceiptLeavesClipUnsent() throws Exception {
		Account a = account("13829000011", "安安"), b = account("13829000012", "贝贝");
		befriend(a.id, b.id);
		String gid = group("远洋二号", a, b);
		ActivityController<GroupChatActivity> chat = openChat(openGroups(login(a.phone, "123456")).get(), "远洋二号");
		click(chat.get(), R.id.show_voice_btn);
		StandInServer sv = StandInServer.get();
		synchronized (sv) {
			holdToTalk(chat.get().findViewById(R.id.sendvoice_btn));
			chat.pause().stop().destroy();
			List<HashMap<String, Object>> clips = GroupChatDao.GetGroupChatMsgData(app, gid, SuperApp.MYMCN);
			assertEquals(1, clips.size());
			assertEquals("n", clips.get(0).get("sendyn"));
		}
	}

	/** No message of the chat waits for the server's receipt of its upload any more. */
	private static boolean sent(ListView rows) {
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			if (row instanceof Map && "w".equals(((Map<?, ?>) row).get("sendyn")))
				return false;
		}
		return true;
	}

	/** The server passed the sender's upload on to the member (its log of group media). */
	private static boolean relayed(String gid, String type, Account from, Account to, int bytes) {
		return StandInServer.logLines().contains("group " + gid + " " + type + " from " + from.id + " to " + to.id
				+ ": " + bytes + " bytes");
	}
}
