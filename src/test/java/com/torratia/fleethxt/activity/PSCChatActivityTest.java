package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Service;
import stubs.server.Services;
import stubs.server.StandInServer;

public class PSCChatActivityTest extends AppTestCase {

	/** A new post of a subscription shows in the message list and its link opens in the browser screen;
	 *  counted unread until the chat opens; the user sends it a text, a voice clip and an image (a long press on it only offers deleting it), and gets its article and voice posts; cancelling it on its
	 *  profile closes the chat. */
	@Test
	public void subscriptionPostsAndChat() throws Exception {
		String me = StandInServer.get().createAccount("13836000001", "123456", "船长");
		Activity main = login("13836000001", "123456");
		Activity info = searchSubscription(main, "25001");
		click(info, R.id.sc_focus_btn);
		assertTrue(waitFor(() -> "已关注".equals(text(info, R.id.sc_focus_btn))));

		Service.Post post = Services.publishNext("25001");
		// The user looks a moment later: the app's DAOs close the shared database, so a list refreshing while the
		// push is still being stored fails.
		Thread.sleep(500);
		ListView recent = main.findViewById(R.id.recentf_listview);
		assertTrue(waitFor(() -> texts(recent, R.id.friend_mark).contains("航运快讯")));
		assertEquals(List.of("1"), texts(recent, R.id.rencent_isShowed));
		recent.performItemClick(null, 0, 0);
		Activity chat = waitForNext();
		top(PSCChatActivity.class);
		ListView rows = chat.findViewById(R.id.psc_chat_list);
		assertEquals(post.title + "\n" + post.text, texts(rows, R.id.tv_chatcontent).get(0));
		row(rows, 1).findViewById(R.id.tv_chatcontent).performClick();
		assertEquals(post.link, browse(waitForNext()));

		type(chat, R.id.input_msgtext, "你好");
		click(chat, R.id.send_text_msg_btn);
		assertTrue(waitFor(() -> got("25001", me + " 文字 你好")));
		assertTrue(waitFor(() -> texts(rows, R.id.tv_chatcontent).size() == 3));
		assertTrue(texts(rows, R.id.tv_chatcontent).get(2).startsWith("没有找到“你好”的内容，可以发送：长江口航道维护、"));

		click(chat, R.id.show_voice_btn);
		holdToTalk(chat.findViewById(R.id.sendvoice_btn));
		assertTrue(waitFor(() -> got("25001", me + " 语音 ")));

		click(chat, R.id.other_msg_btn);
		sendPicture(chat, chat.findViewById(R.id.cf_grid));
		assertTrue(waitFor(() -> got("25001", me + " 图片 ")));
		assertTrue(waitFor(() -> shown(rows, R.id.tv_chatimg_ly) != null));
		longPress(shown(rows, R.id.tv_chatimg_ly));
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();

		Service.Post article = Services.publishNext("25001");
		assertTrue(waitFor(() -> texts(rows, R.id.news_title_tv).contains(article.title)));
		Services.publishNext("25001");
		assertTrue(waitFor(() -> texts(rows, R.id.tv_voicetime).contains("6'")));
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			View news = row(rows, i).findViewById(R.id.news_detail_ly);
			if (news != null)
				news.performClick();
		}
		assertEquals(article.link, browse(waitForNext()));
		assertEquals(List.of("航运快讯"), texts(recent, R.id.friend_mark));
		assertEquals(View.GONE, recent.getAdapter().getView(0, null, recent).findViewById(R.id.rencent_isShowed).getVisibility());

		click(chat, R.id.friends_info);
		Activity profile = waitForNext();
		assertTrue(waitFor(() -> "取消关注".equals(text(profile, R.id.sc_focus_btn))));
		click(profile, R.id.sc_focus_btn);
		assertTrue(waitFor(profile::isFinishing));
		resume(chat);
		assertTrue(chat.isFinishing());
	}

	/** The public services listed at login, chat with one, its profile. */
	@Test
	public void publicServiceListChatAndProfile() throws Exception {
		String me = StandInServer.get().createAccount("13837000001", "123456", "大副");
		Activity main = login("13837000001", "123456");
		click(main, R.id.gongzhonghao);
		ListView list = waitForNext().findViewById(R.id.country_lvcountry);
		int i = texts(list, R.id.title).indexOf("海区天气");
		list.performItemClick(null, i, i);
		Activity chat = waitForNext();
		top(PSCChatActivity.class);
		assertEquals("海区天气", text(chat, R.id.friends_name));
		type(chat, R.id.input_msgtext, "南海天气");
		click(chat, R.id.send_text_msg_btn);
		assertTrue(waitFor(() -> got("10001", me + " 文字 南海天气")));
		ListView rows = chat.findViewById(R.id.psc_chat_list);
		assertTrue(waitFor(() -> texts(rows, R.id.tv_chatcontent).size() == 2));
		assertTrue(texts(rows, R.id.tv_chatcontent).get(1).startsWith("南海天气\n南海："));

		click(chat, R.id.friends_info);
		Activity profile = waitForNext();
		assertTrue(waitFor(() -> "发送海区名称，查询海区天气预报".equals(text(profile, R.id.fun_introduce))));
		assertEquals("海区天气", text(profile, R.id.sc_mk));
		assertEquals("账号：10001", text(profile, R.id.sc_id));
	}

	/** The address the browser screen loads, after checking the stand-in's web server serves a page there and the
	 *  screen's share button offers that address. */
	private static String browse(Activity browser) throws Exception {
		String url = shadowOf((WebView) browser.findViewById(R.id.hib_webview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text(browser, R.id.title_name).split("\n")[0]));
		}
		browser.findViewById(R.id.title_right_btn).performClick();
		Intent chooser = shadowOf(browser).getNextStartedActivity();
		assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		return url;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Whether the service account with this number got a message whose inbox line starts so. */
	private static boolean got(String number, String line) {
		StandInServer sv = StandInServer.get();
		synchronized (sv) {
			return sv.services.get(SuperApp.GetMcnEncryptionRules(number)).inbox.stream().anyMatch(l -> l.startsWith(line));
		}
	}
}
