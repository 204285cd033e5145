package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class MyHeadChooseActivityTest extends AppTestCase {

	/** A picture from the gallery, cropped, is uploaded as my head; my friend's list shows it. */
	@Test
	public void uploadedHeadShowsOnFriendsList() throws Exception {
		StandInServer sv = StandInServer.get();
		String me = sv.createAccount("13712000001", "123456", "张三");
		befriend(me, sv.createAccount("13712000002", "123456", "李四"));
		Activity main = login("13712000001", "123456");
		click(main, R.id.rl3);
		click(main, R.id.my_info);
		click(waitForNext(), R.id.my_head_ly);
		Activity choose = waitForNext();
		ShadowActivity shadow = Shadows.shadowOf(choose);
		// The pick request is already queued once the choose screen opens, with no click needed.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answering the pick with RESULT_OK and a content URI leads to the crop request read next.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 300×300 solid blue bitmap is returned in the "data" extra as the crop result.
		Bitmap face = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.BLUE);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		click(choose, R.id.sure_btn);
		assertTrue(waitFor(choose::isFinishing));
		// The toast is read only after the screen finishes, so it belongs to the completed upload.
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		Peer friend = new Peer("13712000002", "123456");
		friend.send(XmlGenerate.SubUidGeneraXml("103", friend.wire));
		// await returns the seq 103 reply, whose image attribute must equal my account id.
		assertTrue(friend.await("seq=\"103\"").contains("image=\"" + me + "\""));
		friend.close();
		byte[] jpeg;
		// The head is served under headh/h plus the account id plus .jpg.
		try (InputStream in = new URL("http://127.0.0.1/headh/h" + me + ".jpg").openStream()) {
			jpeg = in.readAllBytes();
		}
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the stored file is a JPEG even though
		// the test supplied a raw bitmap.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));
	}
}
