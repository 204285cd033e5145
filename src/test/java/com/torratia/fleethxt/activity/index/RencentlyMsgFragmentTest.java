/*
 * Checks how incoming friend messages surface on the main screen: in the recent-messages list, in
 * a notification, and after a chat has been cleared. Each test creates two befriended accounts on
 * StandInServer, logs the app in as one of them and drives the other through a Peer. The Peer
 * sends seq 108 message XML addressed to the app's account, using the id form that
 * SuperApp.GetMcnEncryptionRules produces. The screens are then inspected as they react.
 */
package com.torratia.fleethxt.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.FriendChatActivity;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.StandInServer;

public class RencentlyMsgFragmentTest extends AppTestCase {

	/** B gets two texts and an emoji from A; the message tab shows the last one and 3 unread; the chat
	 *  opened from it shows them in order, the emoji drawn; B's answer reaches A, blanks offer no send button. */
	@Test
	public void incomingMessagesListedAndAnswered() throws Exception {
		StandInServer s = StandInServer.get();
		String a = s.createAccount("13851000001", "123456", "甲"), b = s.createAccount("13851000002", "123456", "乙");
		befriend(a, b);
		Peer peer = new Peer("13851000001", "123456");
		Activity main = login("13851000002", "123456");
		// Messages are addressed by this encoded id, and B's reply is expected to carry the same
		// id as its sender.
		String to = SuperApp.GetMcnEncryptionRules(b);
		for (String text : new String[] { "你好", "在吗", "笑s003" })
			peer.send(XmlGenerate.SendMsgGeneraXml("108", peer.wire, to, "", text));

		ListView recent = (ListView) main.findViewById(R.id.recentf_listview);
		// All three messages share one conversation, so the list must settle at a single row whose
		// unread badge reads 3.
		assertTrue(waitFor(() -> recent.getChildCount() == 1
				&& "3".equals(text(recent.getChildAt(0), R.id.rencent_isShowed))));
		View row = recent.getChildAt(0);
		assertEquals("甲", text(row, R.id.friend_mark));
		// The list shows the last message as raw text, code included; only the chat screen draws
		// the emoji.
		assertEquals("笑s003", text(row, R.id.friend_content));

		row.findViewById(R.id.front).performClick();
		Activity chat = waitForNext();
		assertEquals(FriendChatActivity.class, chat.getClass());
		top(FriendChatActivity.class);
		ListAdapter rows = ((ListView) chat.findViewById(R.id.listview_showtext)).getAdapter();
		// The adapter holds four rows, and the three messages are taken from positions 1 to 3 in
		// the order they were sent.
		assertEquals(4, rows.getCount());
		assertEquals("你好", text(rows.getView(1, null, null), R.id.tv_chatcontent));
		assertEquals("在吗", text(rows.getView(2, null, null), R.id.tv_chatcontent));
		Spanned emoji = (Spanned) ((TextView) rows.getView(3, null, null).findViewById(R.id.tv_chatcontent)).getText();
		// 笑s003 is five characters long, so the range 1 to 5 covers s003; exactly one ImageSpan
		// there means that code was drawn as a picture.
		assertEquals(1, emoji.getSpans(1, 5, ImageSpan.class).length);

		type(chat, R.id.input_msgtext, "   ");
		// Input made only of spaces must not show the send button.
		assertFalse(chat.findViewById(R.id.send_text_msg_btn).isShown());
		type(chat, R.id.input_msgtext, "收到");
		click(chat, R.id.send_text_msg_btn);
		assertTrue(peer.await("<body>收到</body>").contains("from=\"" + to + "\""));
		// A received exactly one seq 108 frame, which is B's answer.
		assertEquals(1, peer.frames.stream().filter(f -> f.contains("seq=\"108\"")).count());
		peer.close();
	}

	/** A text arriving while the chat is not shown raises the notification "1 contact sent 1 message"; its tap
	 *  opens the main screen, which opens the chat with the sender. */
	@Test
	public void notificationOpensTheChat() throws Exception {
		StandInServer s = StandInServer.get();
		String a = s.createAccount("13851100001", "123456", "甲"), b = s.createAccount("13851100002", "123456", "乙");
		befriend(a, b);
		Peer peer = new Peer("13851100001", "123456");
		login("13851100002", "123456");
		// Brings the main screen to the front so the chat with the sender is not the visible
		// screen when the message arrives.
		top(NewTabHostActivity.class);
		peer.send(XmlGenerate.SendMsgGeneraXml("108", peer.wire, SuperApp.GetMcnEncryptionRules(b), "", "有空吗"));
		ShadowNotificationManager notices = Shadows.shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification is looked up under id 1, and the wait covers the time the message takes
		// to arrive.
		assertTrue(waitFor(() -> notices.getNotification(1) != null));
		Notification notice = notices.getNotification(1);
		// The expected text joins three string resources with the counts one sender and one
		// message.
		assertEquals(app.getString(R.string.you_have) + 1 + app.getString(R.string.people_send) + 1
				+ app.getString(R.string.tiao_msg), Shadows.shadowOf(notice).getContentText().toString());

		notice.contentIntent.send();
		assertEquals(NewTabHostActivity.class, waitForNext().getClass());
		// Opening the main screen from the notification leads on to a second screen, the chat with
		// the sender.
		Activity chat = waitForNext();
		assertEquals(FriendChatActivity.class, chat.getClass());
		// The chat is keyed by A's wire id.
		assertEquals(peer.wire, chat.getIntent().getStringExtra("friendid"));
		assertEquals("甲", text(chat, R.id.friends_name));
		peer.close();
	}

	/** After A clears the chat with B on B's settings, B's next text shows in the message tab with its time. */
	@Test
	public void newMessageListedAfterChatCleared() throws Exception {
		StandInServer s = StandInServer.get();
		String a = s.createAccount("13851200001", "123456", "甲"), b = s.createAccount("13851200002", "123456", "乙");
		befriend(a, b);
		Peer peer = new Peer("13851200001", "123456");
		Activity main = login("13851200002", "123456");
		String to = SuperApp.GetMcnEncryptionRules(b);
		peer.send(XmlGenerate.SendMsgGeneraXml("108", peer.wire, to, "", "你好"));
		ListView recent = (ListView) main.findViewById(R.id.recentf_listview);
		assertTrue(waitFor(() -> child(recent, R.id.friend_content, "你好") != null));

		click(main, R.id.rl2);
		// Opens a friend's profile from the contacts tab; from there the title button opens the
		// chat settings, where the history is deleted and the deletion confirmed.
		Shadows.shadowOf((ListView) main.findViewById(R.id.country_lvcountry)).performItemClick(1);
		Activity info = waitForNext();
		click(info, R.id.title_right_btn);
		Activity set = waitForNext();
		click(set, R.id.deletemsg_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both screens are finished and the message tab is selected again, so the next row is
		// looked for in the same list as before.
		set.finish();
		info.finish();
		resume(main);
		click(main, R.id.rl1);

		// The minute is taken both before the send and when checking, so a minute change in
		// between is allowed: a message sent at 10:59 may be shown as 10:59 or 11:00.
		String before = StandInServer.time("HH:mm");
		peer.send(XmlGenerate.SendMsgGeneraXml("108", peer.wire, to, "", "还在吗"));
		View[] row = new View[1];
		assertTrue(waitFor(() -> (row[0] = child(recent, R.id.friend_content, "还在吗")) != null));
		String shown = text(row[0], R.id.rencent_time);
		assertTrue(shown, shown.equals(before) || shown.equals(StandInServer.time("HH:mm")));
		peer.close();
	}
}
