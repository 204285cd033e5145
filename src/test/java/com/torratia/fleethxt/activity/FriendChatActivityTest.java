package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.FriendChat;
import stubs.server.StandInServer;

public class FriendChatActivityTest extends AppTestCase {

	/** J20: A opens the chat from the contacts, sends two texts and an emoji from the emoji dialog; B gets them in
	 *  order. */
	@Test
	public void textsAndEmojiReachTheFriendInOrder() throws Exception {
		Peer peer = friends("13852000001", "13852000002");
		Activity chat = openChat(login("13852000001", "123456"), "乙");
		for (String text : new String[] { "你好", "在吗" }) {
			type(chat, R.id.input_msgtext, text);
			click(chat, R.id.send_text_msg_btn);
		}
		click(chat, R.id.chat_biaoqing_btn);
		clickItem((GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0), 3);
		assertEquals("s003", ((TextView) chat.findViewById(R.id.input_msgtext)).getText().toString());
		click(chat, R.id.send_text_msg_btn);
		peer.await("<body>s003</body>");
		assertEquals(List.of("<body>你好</body>", "<body>在吗</body>", "<body>s003</body>"), peer.frames.stream()
				.filter(f -> f.contains("seq=\"108\"")).map(f -> f.substring(f.indexOf("<body>"), f.indexOf("</iq>")))
				.collect(Collectors.toList()));
		peer.close();
	}

	/** Accounts A (甲, the app's) and B (乙, the peer's), friends on the server; B logged in. */
	private Peer friends(String a, String b) throws Exception {
		StandInServer s = StandInServer.get();
		FriendChat.befriend(s.account(s.createAccount(a, "123456", "甲")), s.account(s.createAccount(b, "123456", "乙")));
		return new Peer(b, "123456");
	}

	/** Contacts tab, the friend's row, "send message" on the profile: the chat opens. */
	private Activity openChat(Activity main, String nick) throws Exception {
		click(main, R.id.rl2);
		ListView contacts = (ListView) main.findViewById(R.id.country_lvcountry);
		View[] row = new View[1];
		assertTrue(waitFor(() -> (row[0] = child(contacts, nick)) != null));
		contacts.performItemClick(row[0], contacts.getPositionForView(row[0]), 0);
		Activity info = waitForNext();
		click(info, R.id.go_chat_btn);
		Activity chat = waitForNext();
		top(FriendChatActivity.class);
		return chat;
	}

	private static View child(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (t != null && t.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		return null;
	}

	private void clickItem(AdapterView<?> grid, int position) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, position);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the device's task list: the activity on top of the front task. */
	private void top(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}
}
