package com.torratia.fleethxt.share.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.FriendChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

public class ChoiceContactActivityTest extends AppTestCase {

	/** J27: another app shares a picture; the app offers its contacts, A picks B and confirms; the chat with B opens
	 *  and sends the picture, B gets the file. */
	@Test
	public void sharedPictureReachesTheChosenFriend() throws Exception {
		StandInServer s = StandInServer.get();
		befriend(s.createAccount("13852700001", "123456", "甲"), s.createAccount("13852700002", "123456", "乙"));
		Peer peer = new Peer("13852700002", "123456");
		peer.media();
		login("13852700001", "123456");
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/share.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		app.startActivity(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Activity choose = waitForNext();
		assertEquals(ChoiceContactActivity.class, choose.getClass());

		ListView contacts = (ListView) choose.findViewById(R.id.country_lvcountry);
		View[] row = new View[1];
		assertTrue(waitFor(() -> (row[0] = child(contacts, "乙")) != null));
		contacts.performItemClick(row[0], contacts.getPositionForView(row[0]), 0);
		top(FriendChatActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Activity chat = waitForNext();
		assertEquals(FriendChatActivity.class, chat.getClass());
		assertEquals(peer.wire, chat.getIntent().getStringExtra("friendid"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), peer.awaitMedia(0x01).data);
		ListView list = (ListView) chat.findViewById(R.id.listview_showtext);
		assertTrue(waitFor(() -> list.getChildCount() == 2 && !list.getChildAt(1).findViewById(R.id.sendyn_pb).isShown()));
		peer.close();
	}

	private static View child(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (t != null && t.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		return null;
	}
}
