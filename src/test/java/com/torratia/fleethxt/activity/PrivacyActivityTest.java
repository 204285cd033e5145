/*
 * Exercises the privacy screen against searches made by a second account. A Peer logged in as that
 * account sends phone searches over its own connection before the switches change, after the four
 * taps, and after phone search is turned back on. The app's changes are read back from the Account
 * object on StandInServer.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;

import org.junit.Test;

import stubs.server.Account;
import stubs.server.StandInServer;

public class PrivacyActivityTest extends AppTestCase {

	/** What a search by my phone number finds. */
	private String searchByPhone(Peer other) throws Exception {
		// Old frames are dropped first, so await returns this search's reply and not one from an
		// earlier search with the same seq.
		other.frames.clear();
		other.send(XmlGenerate.SearchFriendGeneraXml("104", other.wire, "phone", "13722000001"));
		return other.await("seq=\"104\"");
	}

	/** Each privacy switch is stored on the stand-in; "findable by phone" off hides me from phone searches. */
	@Test
	public void switchesStoredAndPhoneSearchRespectsThem() throws Exception {
		StandInServer sv = StandInServer.get();
		Account me = sv.account(sv.createAccount("13722000001", "123456", "张三"));
		sv.createAccount("13722000002", "123456", "李四");
		Activity main = login("13722000001", "123456");
		Peer other = new Peer("13722000002", "123456");
		assertTrue(searchByPhone(other).contains("succ=\"1\""));

		click(main, R.id.rl4);
		click(main, R.id.set_privacy);
		Activity privacy = waitForNext();
		click(privacy, R.id.friend_vali_rl);
		click(privacy, R.id.phone_serarh_rl);
		click(privacy, R.id.nick_serarh_rl);
		click(privacy, R.id.recom_friend_rl);
		// The four taps flip each switch from its starting value: test becomes 1, and bynum,
		// bynick and addl become 0. The check waits because the server receives the changes after
		// the clicks return.
		assertTrue(waitFor(() -> me.test.equals("1") && me.bynum.equals("0") && me.bynick.equals("0")
				&& me.addl.equals("0")));
		// With bynum at 0, a search by phone no longer succeeds and carries code 4 instead.
		assertTrue(searchByPhone(other).contains("<code>4</code>"));

		click(privacy, R.id.phone_serarh_rl);
		assertTrue(waitFor(() -> me.bynum.equals("1")));
		assertTrue(searchByPhone(other).contains("nick=\"张三\""));
		other.close();
	}
}
