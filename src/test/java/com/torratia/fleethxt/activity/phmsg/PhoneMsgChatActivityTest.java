/*
 * Exercises phone-to-phone text messages over the fleet network, with TerminalStandIn providing
 * the terminal and a Peer logged in as the second account. The app sends through the chat screen
 * to a number picked from faked device contacts, and the Peer sees the seq 151 frame. The Peer's
 * replies go through seq 150 and reach the app's database and the open conversation. Rows are read
 * through the model each adapter holds; state() reads a row's delivery mark from that model, and
 * the try/finally stops the terminal and closes the Peer even when a check fails.
 */
package com.torratia.fleethxt.activity.phmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.PhoneMsgChatModel;
import com.torratia.fleethxt.model.PhoneMsgListModel;
import com.torratia.fleethxt.sql.PhoneMsgChatDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.TimeUitl;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;
import stubs.terminal.TerminalStandIn;

public class PhoneMsgChatActivityTest extends AppTestCase {

	/** On the fleet network: A picks B from the contacts and writes to B's bound number, B answers and A finds the
	 *  answer in the same conversation; a number nobody has bound is marked failed; empty and over-70 texts are refused;
	 *  B's next texts show in the open conversation, and deleting one of them keeps the others. */
	@Test
	public void phoneMessagesOnFleetNetwork() throws Exception {
		StandInServer.get().createAccount("13839000001", "123456", "甲");
		StandInServer.get().createAccount("13839000002", "123456", "乙");
		TerminalStandIn.start();
		Peer b = new Peer("13839000002", "123456");
		try {
			Activity login = launch();
			// Logging in only starts once SuperApp.IsNetWorkTypes has turned false after the
			// terminal came up.
			assertTrue(waitFor(() -> !SuperApp.IsNetWorkTypes(app)));
			type(login, R.id.login_phone_username, "13839000001");
			type(login, R.id.login_phone_password, "123456");
			click(login, R.id.login_btn);
			Activity main = waitForNext();
			assertTrue(main.findViewById(R.id.phone_msg_ly).isShown());
			click(main, R.id.phone_msg_ly);
			// The conversation list's title button opens an empty new conversation.
			click(waitForNext(), R.id.title_right_btn);
			Activity chat = waitForNext();
			ListView rows = chat.findViewById(R.id.pm_listview);

			click(chat, R.id.send_pm_ib);
			assertEquals(chat.getString(R.string.please_input_sendchat), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			// 71 characters is one over the 70-character limit, so this text is refused with the
			// same toast as an empty one.
			type(chat, R.id.input_msg_et, "长".repeat(71));
			click(chat, R.id.send_pm_ib);
			assertEquals(chat.getString(R.string.please_input_sendchat), ShadowToast.getTextOfLatestToast());
			// A null adapter shows that neither refused text was added to the conversation.
			assertNull(rows.getAdapter());

			// The contact picker is simulated through the content resolver shadow with three
			// cursors: contact 7 named 乙, that contact's phone number, and the name lookup for
			// that number.
			Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
			ContentResolver device = chat.getContentResolver();
			shadowOf(device).setCursor(contact, cursor(new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, "7", "乙"));
			shadowOf(device).setCursor(Phone.CONTENT_URI, cursor(new String[] { Phone.NUMBER }, "13839000002"));
			shadowOf(device).setCursor(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, "13839000002"),
					cursor(new String[] { PhoneLookup.DISPLAY_NAME }, "乙"));
			click(chat, R.id.choice_pn_ib);
			// Hands the started picker activity a result whose data is the contact URI, as if the
			// user had chosen contact 7.
			shadowOf(chat).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(contact));
			assertEquals("13839000002", text(chat, R.id.input_rece_et));
			assertEquals("乙", text(chat, R.id.title_name));
			type(chat, R.id.input_msg_et, "你好");
			click(chat, R.id.send_pm_ib);
			// B must receive the message with A's number as fmp and the typed text as body.
			String got = b.await("seq=\"151\"");
			assertTrue(got, got.contains("fmp=\"13839000001\"") && got.contains("<body>你好</body>"));
			assertTrue(waitFor(() -> state(rows, 0).equals("y")));

			// 13839000099 is bound to no account, so this send is expected to be marked n and to
			// show the failure icon.
			type(chat, R.id.input_rece_et, "13839000099");
			type(chat, R.id.input_msg_et, "在吗");
			click(chat, R.id.send_pm_ib);
			assertTrue(waitFor(() -> state(rows, 0).equals("n")));
			assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.sendyn_img).getVisibility());
			assertEquals(chat.getString(R.string.request_fails), ShadowToast.getTextOfLatestToast());

			String toA = SuperApp.GetMcnEncryptionRules("13839000001");
			b.send(XmlGenerate.PMsgGeneraXml(b.wire, SuperApp.GetMcnEncryptionRules("13839000002"), toA,
					TimeUitl.PmMsgUniqueId("13839000001"), "收到"));
			// StandInServer acknowledges B's reply with succ=1 before the app has necessarily
			// stored it.
			assertTrue(b.await("seq=\"150\"").contains("succ=\"1\""));
			String toB = SuperApp.GetMcnEncryptionRules("13839000002");
			// Both messages of the conversation with B must be in the database before the list is
			// opened.
			assertTrue(waitFor(() -> PhoneMsgChatDao.GetPhoneMsgList(app, SuperApp.MYMCN, toB).size() == 2));
			click(main, R.id.phone_msg_ly);
			ListView list = waitForNext().findViewById(R.id.pm_list);
			list.performItemClick(null, list.getCount() - 1, 0); // the footer row opens nothing
			int row = 0;
			// The row for B's number is searched for, so the check does not depend on the order of
			// the conversation list.
			while (!((PhoneMsgListModel) list.getAdapter().getItem(row)).getExtension2().equals("13839000002"))
				row++;
			assertEquals("收到", ((PhoneMsgListModel) list.getAdapter().getItem(row)).getExtension3());
			list.performItemClick(null, row, row);
			ListView talk = waitForNext().findViewById(R.id.pm_listview);
			assertEquals(2, talk.getAdapter().getCount());
			assertEquals(List.of("你好", "收到"), texts(talk, R.id.pm_text));

			// Texts arriving while the conversation is open are appended to it in order.
			for (String text : new String[] { "一", "二" })
				b.send(XmlGenerate.PMsgGeneraXml(b.wire, toB, toA, TimeUitl.PmMsgUniqueId("13839000001"), text));
			assertTrue(waitFor(() -> texts(talk, R.id.pm_text).equals(List.of("你好", "收到", "一", "二"))));
			View[] one = new View[1];
			assertTrue(waitFor(() -> (one[0] = child(talk, R.id.pm_text, "一")) != null));
			// A long press on a message offers its deletion, and confirming removes only that
			// message.
			one[0].findViewById(R.id.pm_text).performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waiting until fewer than four rows remain shows that the deletion has been applied
			// before the exact list is compared.
			assertTrue(waitFor(() -> texts(talk, R.id.pm_text).size() < 4));
			assertEquals(List.of("你好", "收到", "二"), texts(talk, R.id.pm_text));
		} finally {
			b.close();
			TerminalStandIn.stop();
		}
	}

	/** The delivery mark of a shown message: w waiting, y delivered, n failed. */
	private static String state(ListView rows, int i) {
		// An empty string stands for a list that has no adapter yet, so the caller's waits keep
		// polling instead of failing.
		return rows.getAdapter() == null ? "" : ((PhoneMsgChatModel) rows.getAdapter().getItem(i)).getExtension11();
	}
}
