package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.speech.MediaRecordFunc;
import com.torratia.fleethxt.trferpro.XmlGenerate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubs.server.Account;
import stubs.server.StandInServer;

public class GroupChatActivityTest extends GroupTestCase {

	/** The phone's gallery: one picture, found by its content uri. */
	public static class Gallery extends ContentProvider {
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** J29: the group list opens the chat; a text, a voice clip and a gallery image reach the two other members,
	 *  and a member's text shows up in the chat. */
	@Test
	public void textVoiceAndImageReachTheOthers() throws Exception {
		Account a = account("13829000001", "安安"), b = account("13829000002", "贝贝"), c = account("13829000003", "晨晨");
		befriend(a.id, b.id, c.id);
		String gid = group("远洋一号", a, b, c);
		Peer pb = new Peer(b.phone, "123456"), pc = new Peer(c.phone, "123456");
		Activity chat = openChat(openGroups(login(a.phone, "123456")).get(), "远洋一号").get();
		assertEquals("远洋一号", ((TextView) chat.findViewById(R.id.chat_group_name)).getText().toString());

		type(chat, R.id.input_group_msgtext, "大家好");
		click(chat, R.id.gsend_text_msg_btn);
		for (Peer p : Arrays.asList(pb, pc))
			assertTrue(p.await("<body>大家好</body>").contains("gid=\"" + gid + "\""));

		pb.send(XmlGenerate.SendGroupMsgGeneraXml("113", pb.wire, gid, "", "收到"));
		ListView rows = (ListView) chat.findViewById(R.id.listview_showtext);
		assertTrue(waitFor(() -> shows(rows, "收到")));

		click(chat, R.id.show_voice_btn);
		View talk = chat.findViewById(R.id.sendvoice_btn);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		byte[] amr = new byte[1200];
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		Files.write(MediaRecordFunc.MediaFile.toPath(), amr);
		Thread.sleep(2500);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(waitFor(() -> relayed(gid, "0x12", a, b, 1200) && relayed(gid, "0x12", a, c, 1200)));
		assertTrue(waitFor(() -> sent(rows)));

		Gallery.picture = new File(Environment.getExternalStorageDirectory(), "DCIM/ship.jpg");
		Gallery.picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", Gallery.picture);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		click(chat, R.id.gother_msg_btn);
		GridView grid = (GridView) chat.findViewById(R.id.cf_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity deal = waitForNext();
		Intent pick = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Shadows.shadowOf(deal).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		click(deal, R.id.sure_btn);
		Shadows.shadowOf(chat).receiveResult(deal.getIntent(), Shadows.shadowOf(deal).getResultCode(),
				Shadows.shadowOf(deal).getResultIntent());
		int size = (int) Gallery.picture.length();
		assertTrue(waitFor(() -> relayed(gid, "0x11", a, b, size) && relayed(gid, "0x11", a, c, size)));
		assertTrue(waitFor(() -> sent(rows)));
		pb.close();
		pc.close();
	}

	private static boolean shows(ListView rows, String text) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.tv_chatcontent);
			if (t != null && text.equals(t.getText().toString()))
				return true;
		}
		return false;
	}

	/** No message of the chat waits for the server's receipt of its upload any more. */
	private static boolean sent(ListView rows) {
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			if (row instanceof Map && "w".equals(((Map<?, ?>) row).get("sendyn")))
				return false;
		}
		return true;
	}

	/** The server passed the sender's upload on to the member (its log of group media). */
	private static boolean relayed(String gid, String type, Account from, Account to, int bytes) {
		return StandInServer.logLines().contains("group " + gid + " " + type + " from " + from.id + " to " + to.id
				+ ": " + bytes + " bytes");
	}
}
