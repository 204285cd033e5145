/*
 * Covers the subscription search screen and the subscription list. Subscriptions are checked on
 * both sides: the Account's subs set holds ids in the form GetMcnEncryptionRules gives them, and
 * the list reached from the dingyue button shows titles. Services.publishNext makes a service
 * post, so its name appears in the main screen's recent list. A Service put straight into the
 * server's map covers a subscription that has no name.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Service;
import stubs.server.Services;
import stubs.server.StandInServer;

public class SubscribeSearchActivityTest extends AppTestCase {

	/** Find a subscription by name, subscribe, see it listed; find it by number, cancel it. */
	@Test
	public void searchSubscribeAndCancel() throws Exception {
		String me = StandInServer.get().createAccount("13835000001", "123456", "渔民");
		Activity main = login("13835000001", "123456");
		// Part of the name is enough to find 渔业资讯; the number 25002 checked below belongs to it.
		Activity info = searchSubscription(main, "渔业");
		assertEquals("渔业资讯", text(info, R.id.sc_mk));
		assertEquals("关注", text(info, R.id.sc_focus_btn));
		click(info, R.id.sc_focus_btn);
		// The button's label changes once the server confirms, so the test waits on it before
		// checking the toast and the server's set.
		assertTrue(waitFor(() -> "已关注".equals(text(info, R.id.sc_focus_btn))));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		String scid = SuperApp.GetMcnEncryptionRules("25002");
		assertTrue(StandInServer.get().account(me).subs.contains(scid));
		click(main, R.id.dingyue);
		assertTrue(texts(waitForNext().findViewById(R.id.country_lvcountry), R.id.title).contains("渔业资讯"));

		// Searching by number reaches the same subscription, and since it is already subscribed
		// the button now offers to cancel.
		Activity again = searchSubscription(main, "25002");
		assertEquals("取消关注", text(again, R.id.sc_focus_btn));
		click(again, R.id.sc_focus_btn);
		// Cancelling closes the search result screen instead of relabelling the button.
		assertTrue(waitFor(again::isFinishing));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(StandInServer.get().account(me).subs.contains(scid));
		click(main, R.id.dingyue);
		assertFalse(texts(waitForNext().findViewById(R.id.country_lvcountry), R.id.title).contains("渔业资讯"));
	}

	/** A subscription the server holds (made on another device) is listed after a fresh login, and its post then
	 *  shows under its name. */
	@Test
	public void serverSubscriptionsListedAfterLogin() throws Exception {
		String me = StandInServer.get().createAccount("13835000003", "123456", "渔民");
		// The subscription is put on the server before login, so only the login can bring it into
		// the app.
		StandInServer.get().account(me).subs.add(SuperApp.GetMcnEncryptionRules("25001"));
		Activity main = login("13835000003", "123456");
		click(main, R.id.dingyue);
		assertEquals(List.of("航运快讯"), texts(waitForNext().findViewById(R.id.country_lvcountry), R.id.title));
		// Makes 25001 post; the post appears in the recent list under the service's name rather
		// than its number.
		Services.publishNext("25001");
		ListView recent = main.findViewById(R.id.recentf_listview);
		assertTrue(waitFor(() -> !texts(recent, R.id.friend_mark).isEmpty()));
		assertEquals(List.of("航运快讯"), texts(recent, R.id.friend_mark));
	}

	/** A subscription the server holds without a name is listed under the default name after the login. */
	@Test
	public void unnamedSubscriptionListedAfterLogin() throws Exception {
		StandInServer sv = StandInServer.get();
		String me = sv.createAccount("13835000004", "123456", "渔民");
		Service blank = new Service(SuperApp.GetMcnEncryptionRules("25999"), true);
		// Both writes are made while holding the server object's monitor, so any code synchronized
		// on it sees the service and the subscription together.
		synchronized (sv) {
			sv.services.put(blank.id, blank);
			sv.account(me).subs.add(blank.id);
		}
		click(login("13835000004", "123456"), R.id.dingyue);
		assertEquals(List.of("订阅号"), texts(waitForNext().findViewById(R.id.country_lvcountry), R.id.title));
	}

	/** Errors: an unknown number is refused by the server, numbers out of the 20000-29999 form by the app. */
	@Test
	public void unknownOrMalformedNumbersAreRefused() throws Exception {
		StandInServer.get().createAccount("13835000002", "123456", "渔民");
		Activity main = login("13835000002", "123456");
		click(main, R.id.dingyue);
		click(waitForNext(), R.id.title_right_btn);
		Activity search = waitForNext();
		// 29999 has the accepted form but no service holds it, so only the server refuses it, and
		// its toast arrives after a round trip.
		type(search, R.id.sc_search_et, "29999");
		click(search, R.id.sc_search_btn);
		assertTrue(waitFor(() -> "订阅号不存在".equals(ShadowToast.getTextOfLatestToast())));
		type(search, R.id.sc_search_et, "30000");
		click(search, R.id.sc_search_btn);
		// 30000 is outside 20000-29999 and is refused by the app at once, so no wait is needed.
		assertEquals("订阅号格式错误", ShadowToast.getTextOfLatestToast());
		type(search, R.id.sc_search_et, "2500");
		click(search, R.id.sc_search_btn);
		// A four-digit entry gets a different message from the out-of-range one.
		assertEquals("号码格式错误", ShadowToast.getTextOfLatestToast());
		// None of the refused searches opened a further screen.
		assertNull(startNext());
	}
}
