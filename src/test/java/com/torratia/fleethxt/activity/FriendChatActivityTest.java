package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.speech.MediaRecordFunc;
import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.MyFavoriteDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.Account;
import stubs.server.FriendChat;
import stubs.server.StandInServer;

public class FriendChatActivityTest extends AppTestCase {

	/** A opens the chat from the contacts, sends two texts and an emoji from the emoji dialog; B gets them in
	 *  order; a text over 700 characters is not sent. */
	@Test
	public void textsAndEmojiReachTheFriendInOrder() throws Exception {
		Peer peer = friends("13852000001", "13852000002");
		Activity chat = openChat(login("13852000001", "123456"), "乙");
		for (String text : new String[] { "你好", "在吗" }) {
			type(chat, R.id.input_msgtext, text);
			click(chat, R.id.send_text_msg_btn);
		}
		click(chat, R.id.chat_biaoqing_btn);
		ViewGroup emoji = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		clickItem((GridView) emoji.getChildAt(0), 3);
		assertEquals("s003", text(chat, R.id.input_msgtext));
		click(chat, R.id.send_text_msg_btn);
		peer.await("<body>s003</body>");
		type(chat, R.id.input_msgtext, "长".repeat(701));
		click(chat, R.id.send_text_msg_btn);
		assertEquals(chat.getString(R.string.text_is_long_no_send), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(List.of("<body>你好</body>", "<body>在吗</body>", "<body>s003</body>"), peer.frames.stream()
				.filter(f -> f.contains("seq=\"108\"")).map(f -> f.substring(f.indexOf("<body>"), f.indexOf("</iq>")))
				.collect(Collectors.toList()));
		peer.close();
	}

	/** B's voice clip reaches A (the server announces it with 129, the file service answers with 0x51) and plays
	 *  on a tap; a clip under 2 s is not sent; A holds "hold to talk" for 2 s and B gets the clip. */
	@Test
	public void voiceClipsPlayAndSend() throws Exception {
		Peer peer = friends("13852100001", "13852100002");
		peer.media();
		Activity chat = openChat(login("13852100001", "123456"), "乙");
		byte[] clip = amr(3);
		peer.sendMedia(0x02, SuperApp.GetMcnRules(SuperApp.MYMCN), 3, clip);
		assertTrue(waitFor(() -> runService("com.superh.mcnfileservice")));
		ListView list = (ListView) chat.findViewById(R.id.listview_showtext);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		DataSource[] played = new DataSource[1];
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played[0] = source;
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		list.getChildAt(1).findViewById(R.id.tv_voice).performClick();
		File[] got = new File(MediaRecordFunc.VoicePath + SuperApp.MYMCN + "/" + peer.wire)
				.listFiles((d, n) -> n.startsWith("IMG_"));
		assertArrayEquals(clip, Files.readAllBytes(got[0].toPath()));
		assertEquals(DataSource.toDataSource(got[0].getPath()), played[0]);
		assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(MediaRecordFunc.mediaplayer).getState());

		click(chat, R.id.show_voice_btn);
		View talk = chat.findViewById(R.id.sendvoice_btn);
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		assertEquals(chat.getString(R.string.recording_time_is_short), ShadowToast.getTextOfLatestToast());
		// a press slid up to cancel, then one that is not: the second is sent
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_MOVE);
		touch(talk, MotionEvent.ACTION_UP);
		clip = holdToTalk(talk);
		Peer.Media sent = peer.awaitMedia(0x02);
		assertArrayEquals(clip, sent.data);
		assertEquals(2, sent.seconds);
		assertEquals(SuperApp.MYMCN, sent.from);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && shown(list, R.id.sendyn_pb) == null));
		peer.close();
	}

	/** B's image reaches A and opens in the album view (a long press only offers deleting it); in the "more" grid video, location, favourites and
	 *  video chat are not open yet; A sends a gallery picture and a camera shot through the photo screen and B gets
	 *  the files. */
	@Test
	public void imagesViewAndSend() throws Exception {
		Peer peer = friends("13852200001", "13852200002");
		peer.media();
		Activity chat = openChat(login("13852200001", "123456"), "乙");
		peer.sendMedia(0x01, SuperApp.GetMcnRules(SuperApp.MYMCN), 0, png(8, 6));
		assertTrue(waitFor(() -> runService("com.superh.mcnfileservice")));
		ListView list = (ListView) chat.findViewById(R.id.listview_showtext);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		longPress(list.getChildAt(1).findViewById(R.id.tv_chatimg_ly));
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();
		list.getChildAt(1).findViewById(R.id.tv_chatimg_ly).performClick();
		Activity album = waitForNext();
		assertEquals(PhotoAlbumDetailActivity.class, album.getClass());
		assertEquals("1/1", text(album, R.id.img_current));

		GridView grid = more(chat);
		int[] closed = { R.string.chat_bottom_video, R.string.chat_bottom_location, R.string.chat_bottom_fav,
				R.string.chat_bottom_videochat };
		for (int i = 0; i < closed.length; i++) {
			clickItem(grid, i + 1);
			assertEquals(chat.getString(closed[i]), ShadowToast.getTextOfLatestToast());
		}
		File picture = sendPicture(chat, grid);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), peer.awaitMedia(0x01).data);

		// The photo screen puts the shot in the camera folder of the device's root, here the working directory.
		File root = new File("mnt");
		new File(root, "sdcard/DCIM/Camera").mkdirs();
		try {
			clickItem(grid, 10);
			Activity photo = waitForNext();
			Intent capture = Shadows.shadowOf(app).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			byte[] shot = png(50, 40);
			Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), shot);
			Shadows.shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
			click(photo, R.id.sure_btn);
			returnResult(photo, chat);
			List<byte[]> got = new ArrayList<>();
			assertTrue(waitFor(() -> peer.media.stream().filter(m -> m.type == 0x01).count() == 2));
			peer.media.stream().filter(m -> m.type == 0x01).forEach(m -> got.add(m.data));
			assertArrayEquals(shot, got.get(1));
		} finally {
			try (Stream<Path> files = Files.walk(root.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4 && shown(list, R.id.sendyn_pb) == null));
		peer.close();
	}

	/** A copies, favourites and deletes B's text; A's picture to B, who has not added A yet, gets no
	 *  acknowledgement and is marked failed after 15 s; resent once B added A, it reaches B. */
	@Test
	public void copyFavouriteDeleteAndResend() throws Exception {
		StandInServer s = StandInServer.get();
		Account a = s.account(s.createAccount("13852400001", "123456", "甲"));
		Account b = s.account(s.createAccount("13852400002", "123456", "乙"));
		synchronized (s) {
			a.friends.put(b.id, "");
		}
		Peer peer = new Peer("13852400002", "123456");
		peer.media();
		Activity chat = openChat(login("13852400001", "123456"), "乙");
		peer.send(XmlGenerate.SendMsgGeneraXml("108", peer.wire, a.wire(), "", "记下这句"));
		ListView list = (ListView) chat.findViewById(R.id.listview_showtext);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		String[] done = { chat.getString(R.string.copy_msg_success), chat.getString(R.string.fav_success) };
		for (int i = 0; i < 3; i++) {
			list.getChildAt(1).findViewById(R.id.tv_chatcontent).performLongClick();
			Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (i < 2)
				assertEquals(done[i], ShadowToast.getTextOfLatestToast());
		}
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("记下这句", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("记下这句", MyFavoriteDao.GetMyFavListData(app, SuperApp.MYMCN).get(0).get("favcontent"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> list.getChildCount() == 1));

		sendPicture(chat, more(chat));
		click(chat, R.id.other_msg_btn);
		Thread.sleep(16000);
		peer.send(XmlGenerate.SendMsgGeneraXml("108", peer.wire, a.wire(), "", "加你了"));
		View[] failed = new View[1];
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && (failed[0] = shown(list, R.id.sendyn_img)) != null));
		assertTrue(peer.media.isEmpty());
		failed[0].performClick();
		befriend(b.id, a.id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		String stored = FriendChatDao.GetImgMsg(app, peer.wire, SuperApp.MYMCN).get(0).substring(7);
		assertArrayEquals(Files.readAllBytes(new File(stored).toPath()), peer.awaitMedia(0x01).data);
		assertTrue(waitFor(() -> shown(list, R.id.sendyn_img) == null && shown(list, R.id.sendyn_pb) == null));
		peer.close();
	}

	/** The assistant row of the contacts opens its chat; a text goes out as 144 to the editor, whose answer
	 *  lands in the same chat; images and voice are refused. */
	@Test
	public void assistantChat() throws Exception {
		Peer editor = friends("13852600001", "13852600002");
		FriendChat.editor = StandInServer.get().byWire(editor.wire);
		try {
			Activity main = login("13852600001", "123456");
			click(main, R.id.rl2);
			click(main, R.id.haixintong_xiaobian_ly);
			Activity chat = waitForNext();
			top(FriendChatActivity.class);
			type(chat, R.id.input_msgtext, "请问怎么充值");
			click(chat, R.id.send_text_msg_btn);
			String got = editor.await("<body>请问怎么充值</body>");
			assertTrue(got.contains("seq=\"144\"") && got.contains("from=\"" + SuperApp.MYMCN + "\""));
			editor.send(XmlGenerate.SendMsgGeneraXml("144", editor.wire, SuperApp.MYMCN, "", "请到我的页面充值"));
			ListView list = (ListView) chat.findViewById(R.id.listview_showtext);
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
			assertEquals("请到我的页面充值", text(list.getAdapter().getView(2, null, list), R.id.tv_chatcontent));

			click(chat, R.id.show_voice_btn);
			touch(chat.findViewById(R.id.sendvoice_btn), MotionEvent.ACTION_DOWN);
			assertEquals(chat.getString(R.string.xiaobian_not_voice), ShadowToast.getTextOfLatestToast());
			clickItem(more(chat), 0);
			assertEquals(chat.getString(R.string.xiaobian_not_img), ShadowToast.getTextOfLatestToast());
		} finally {
			FriendChat.editor = null;
			editor.close();
		}
	}

	/** Contacts tab, the friend's row, "send message" on the profile: the chat opens. */
	private Activity openChat(Activity main, String nick) throws Exception {
		click(main, R.id.rl2);
		clickRow((ListView) main.findViewById(R.id.country_lvcountry), R.id.title, nick);
		Activity info = waitForNext();
		click(info, R.id.go_chat_btn);
		Activity chat = waitForNext();
		top(FriendChatActivity.class);
		return chat;
	}

	/** The "more" button of the chat: its grid, once shown. */
	private GridView more(Activity chat) throws InterruptedException {
		click(chat, R.id.other_msg_btn);
		GridView[] grid = new GridView[1];
		assertTrue(waitFor(() -> (grid[0] = (GridView) chat.findViewById(R.id.cf_grid)) != null));
		return grid[0];
	}
}
