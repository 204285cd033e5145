/*
 * Checks that the three clear buttons of the cache and record screen empty the recent list, the
 * stored chats and the cached files. The data is set up first. A friend's text and a billing
 * notice give the recent list two rows, and a small file is written into the app's storage folder.
 * After each confirmed clear, the test waits for the toast. The main screen is then paused and
 * resumed so it reloads, and the database and file system are checked directly.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.UserYueDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Billing;
import stubs.server.StandInServer;

public class ClearChatRecordActivityTest extends AppTestCase {

	private void clear(Activity screen, int button) throws Exception {
		// Every clear shows the same toast, so resetting first stops the previous clear's toast
		// from satisfying this wait.
		ShadowToast.reset();
		click(screen, button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "已清空".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Clearing the message list, all chats and the cache empties them. */
	@Test
	public void clearingEmptiesListChatsAndCache() throws Exception {
		StandInServer sv = StandInServer.get();
		String me = sv.createAccount("13721000001", "123456", "张三");
		String friendId = sv.createAccount("13721000002", "123456", "李四");
		befriend(me, friendId);
		Activity main = login("13721000001", "123456");
		Peer friend = new Peer("13721000002", "123456");
		friend.send(XmlGenerate.SendMsgGeneraXml("108", friend.wire, SuperApp.GetMcnEncryptionRules(me), "", "你好"));
		// The Peer is closed as soon as its frame is written. Delivery is then seen only through
		// the app's recent list.
		friend.close();
		Billing.notice(sv.account(me));
		ListView recent = (ListView) main.findViewById(R.id.recentf_listview);
		// The adapter may still be null, and both rows arrive asynchronously, one from the
		// friend's text and one from the billing notice.
		assertTrue(waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 2));
		File cached = new File(FileOperate.SD_FIRST_PATH, "IMG_received.jpg");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// The two bytes are the JPEG start marker, which is enough to stand as a received
			// image.
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8 });
		}

		click(main, R.id.rl4);
		click(main, R.id.set_cache_record);
		Activity clear = waitForNext();
		clear(clear, R.id.clear_msglist);
		clear(clear, R.id.clear_chatcord);
		clear(clear, R.id.clear_cache);

		Instrumentation back = ShadowInstrumentation.getInstrumentation();
		// The recent list is only reloaded on resume, so it is read after this pause and resume.
		back.callActivityOnPause(main);
		back.callActivityOnResume(main);
		assertTrue(waitFor(() -> recent.getAdapter().getCount() == 0));
		assertEquals(0, FriendChatDao.getCount(app, SuperApp.GetMcnEncryptionRules(friendId), SuperApp.MYMCN));
		assertEquals(0, UserYueDao.GetYueListData(app, SuperApp.MYMCN).size());
		assertFalse(cached.exists());
		// Clearing the cache deletes the files but must leave the folder itself in place.
		assertTrue(new File(FileOperate.SD_FIRST_PATH).isDirectory());
	}
}
