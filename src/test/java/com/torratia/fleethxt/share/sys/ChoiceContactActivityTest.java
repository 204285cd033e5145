/*
 * Tests receiving a picture shared by another app: an ACTION_SEND intent opens the contact
 * chooser, picking a friend and confirming opens the chat with that friend, and the picture is
 * sent as media. The Peer returned by friends() stands for the chosen friend B; it checks both the
 * chat's target id and the received bytes.
 */
package com.torratia.fleethxt.share.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.FriendChatActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChoiceContactActivityTest extends AppTestCase {

	/** Another app shares a picture; the app offers its contacts, A picks B and confirms; the chat with B opens
	 *  and sends the picture, B gets the file. */
	@Test
	public void sharedPictureReachesTheChosenFriend() throws Exception {
		Peer peer = friends("13852700001", "13852700002");
		peer.media();
		login("13852700001", "123456");
		File picture = picture("share.png");
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an activity.
		app.startActivity(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Activity choose = waitForNext();
		assertEquals(ChoiceContactActivity.class, choose.getClass());

		clickRow((ListView) choose.findViewById(R.id.country_lvcountry), R.id.title, "乙");
		top(FriendChatActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-looper work so the confirmation's click handling opens the chat
		// before the test waits for it.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Activity chat = waitForNext();
		assertEquals(FriendChatActivity.class, chat.getClass());
		assertEquals(peer.wire, chat.getIntent().getStringExtra("friendid"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), peer.awaitMedia(0x01).data);
		ListView list = (ListView) chat.findViewById(R.id.listview_showtext);
		// Two rows are expected, and the send is finished once the second row's progress bar is no
		// longer shown.
		assertTrue(waitFor(() -> list.getChildCount() == 2 && !list.getChildAt(1).findViewById(R.id.sendyn_pb).isShown()));
		peer.close();
	}
}
