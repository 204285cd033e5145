/*
 * Tops up the balance with card passwords whose paid state the test sets in Billing.PAID. topUp
 * opens the top-up screen from the balance screen, fills in the target id and the card, and
 * submits. After each attempt the test checks the toast, the balance text and the record list, and
 * finally a friend connected as a Peer sends a raw top-up frame for this account.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Billing;
import stubs.server.StandInServer;

public class UserChongzhiActivityTest extends AppTestCase {

	/**
	 * Three 24-character card passwords: UNPAID is never put in Billing.PAID, while PAID and
	 * FRIENDS are put there before use.
	 */
	private static final String UNPAID = "ABCDEFGH1234567890ABCDEF", PAID = "PAIDCARD1234567890ABCDEF",
			FRIENDS = "FRIENDSCARD1234567890ABC";

	/**
	 * Returns the top-up screen so the caller can check whether it finished.
	 */
	private Activity topUp(Activity balance, String me, String card) throws Exception {
		click(balance, R.id.chongzhi_rl);
		Activity top = waitForNext();
		type(top, R.id.chongzhi_mcn, me);
		type(top, R.id.chongzhi_password, card);
		click(top, R.id.chongzhi_btn);
		return top;
	}

	/** An unpaid card is refused with the app's message and leaves no record; a card the test marks paid
	 *  tops up the balance and writes a record, and so does a friend's top-up for me. */
	@Test
	public void unpaidCardRefusedPaidCardRecorded() throws Exception {
		String me = StandInServer.get().createAccount("13715000001", "123456", "张三");
		StandInServer.get().createAccount("13715000002", "123456", "李四");
		Activity main = login("13715000001", "123456");
		click(main, R.id.rl3);
		click(main, R.id.my_balance);
		Activity balance = waitForNext();
		assertEquals("0", text(balance, R.id.blance_txt));

		Activity refused = topUp(balance, me, UNPAID);
		// The app reports an unpaid card with its wrong-password toast and keeps the screen open.
		assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(refused.isFinishing());
		click(balance, R.id.chongzhi_record_rl);
		Activity records = waitForNext();
		assertEquals(View.VISIBLE, records.findViewById(R.id.no_cr_txt).getVisibility());

		Billing.PAID.put(PAID, 50);
		Activity paid = topUp(balance, me, PAID);
		assertTrue(waitFor(paid::isFinishing));
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// A new balance screen is opened so that it reads the balance after the top-up.
		click(main, R.id.my_balance);
		Activity after = waitForNext();
		assertEquals("50", text(after, R.id.blance_txt));

		Billing.PAID.put(FRIENDS, 30);
		Peer friend = new Peer("13715000002", "123456");
		// The frame names the card and the target account in the form GetMcnEncryptionRules gives
		// them; seq 130 lets await find the reply.
		friend.send("<iq seq=\"130\" mcn=\"" + friend.wire + "\" rcg=\"" + SuperApp.GetMcnEncryptionRules(FRIENDS)
				+ "\" user=\"" + SuperApp.GetMcnEncryptionRules(me) + "\">1</iq>");
		assertTrue(friend.await("seq=\"130\"").contains("succ=\"1\""));
		friend.close();
		TextView shown = (TextView) after.findViewById(R.id.blance_txt);
		// The balance screen that is already open updates itself: 50 plus 30 gives 80.
		assertTrue(waitFor(() -> shown.getText().toString().equals("80")));
		click(after, R.id.chongzhi_record_rl);
		// Two records, one for the paid card and one for the friend's top-up; the refused card
		// left none.
		assertEquals(2, ((ListView) waitForNext().findViewById(R.id.chongzhi_record_list)).getAdapter().getCount());
	}
}
