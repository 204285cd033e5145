/*
 * Creates one received and one sent text between two befriended accounts, then checks that the
 * monthly statistics screen counts them. It also checks that picking the previous month and
 * querying again shows zero. Peer plays the friend on the wire: it sends message XML and awaits
 * the app's reply. The per-friend counters are read from the first page kept in
 * MsgStatisticalActivity.MyPagerAdapter.mListViews.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

public class MsgStatisticalActivityTest extends AppTestCase {

	/** The friend's message received and the reply sent in the chat are this month's statistics; the month
	 *  picked before it has none. */
	@Test
	public void monthCountsSentAndReceived() throws Exception {
		StandInServer sv = StandInServer.get();
		String me = sv.createAccount("13717000001", "123456", "张三");
		befriend(me, sv.createAccount("13717000002", "123456", "李四"));
		Activity main = login("13717000001", "123456");
		Peer friend = new Peer("13717000002", "123456");
		// The recipient is given as SuperApp.GetMcnEncryptionRules(me), the wire form of my
		// account id, and the sender as friend.wire.
		friend.send(XmlGenerate.SendMsgGeneraXml("108", friend.wire, SuperApp.GetMcnEncryptionRules(me), "", "你好"));
		ListView recent = (ListView) main.findViewById(R.id.recentf_listview);
		// The adapter can be null before the list loads; exactly one row, the friend's
		// conversation, must appear before it is clicked.
		assertTrue(waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1));
		// A freshly built view for position 0 is passed so that the item click opens that chat.
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		Activity chat = waitForNext();
		type(chat, R.id.input_msgtext, "收到");
		click(chat, R.id.send_text_msg_btn);
		// The friend must receive the reply before statistics are opened, so both messages exist
		// when they are counted.
		friend.await("<body>收到</body>");
		friend.close();

		click(main, R.id.rl3);
		click(main, R.id.msg_statistical);
		Activity stats = waitForNext();
		// 2 is one received plus one sent message.
		assertTrue(waitFor(() -> text(stats.getWindow().getDecorView(), R.id.total_all_tv).equals("2")));
		ViewPager pager = (ViewPager) stats.findViewById(R.id.ms_viewpager);
		View friends = ((MsgStatisticalActivity.MyPagerAdapter) pager.getAdapter()).mListViews.get(0);
		// Four counters read 1 and imgs_tv reads 0, matching one text each way and nothing else.
		assertEquals("1", text(friends, R.id.sd_tv));
		assertEquals("1", text(friends, R.id.txs_tv));
		assertEquals("1", text(friends, R.id.rc_tv));
		assertEquals("1", text(friends, R.id.txr_tv));
		assertEquals("0", text(friends, R.id.imgs_tv));

		Calendar last = Calendar.getInstance();
		// Calendar.add also rolls the year back: in January this gives December of the year
		// before.
		last.add(Calendar.MONTH, -1);
		click(stats, R.id.inputDate);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Calendar.MONTH counts from 0, hence the +1: December is 11 and shows as 12月.
		String month = last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月";
		// The label must change to the picked month before the query button is clicked.
		assertTrue(waitFor(() -> text(stats.getWindow().getDecorView(), R.id.inputDate).equals(month)));
		click(stats, R.id.btn_query_msgtotal);
		assertTrue(waitFor(() -> text(stats.getWindow().getDecorView(), R.id.total_all_tv).equals("0")));
		// friends is the same view taken earlier, so this checks that the page was refreshed in
		// place.
		assertEquals("0", text(friends, R.id.sd_tv));
	}
}
