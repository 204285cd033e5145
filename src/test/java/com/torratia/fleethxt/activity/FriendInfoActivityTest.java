/*
 * Checks that opening a friend from A's contacts list shows the profile fields stored on B's
 * server account, and that B's head picture is downloaded into the app's head folder even though
 * it was published only after A's list arrived. It then checks that tapping the head opens a photo
 * screen that a single touch closes. The accounts and the friendship are set up on StandInServer
 * and through two Peer connections, and both peers are closed before the app logs in as A.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.speech.FileOperate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Shadows;

import stubs.server.Account;
import stubs.server.StandInServer;

public class FriendInfoActivityTest extends AppTestCase {

	/** A friend's profile shows what the friend set, the head comes over HTTP and opens large at once. */
	@Test
	public void profileAndHead() throws Exception {
		StandInServer server = StandInServer.get();
		server.createAccount("13816000001", "123456", "孙策");
		// createAccount returns B's id, which is used below as the account key, the head's image
		// name, the file name and the expected account text.
		String b = server.createAccount("13816000002", "123456", "周瑜");
		// B filled in the profile earlier.
		synchronized (server) {
			Account acB = server.account(b);
			acB.sex = "2";
			acB.local = "浙江-舟山";
			acB.sign = "扬帆出海";
		}
		Peer peerA = new Peer("13816000001", "123456"), peerB = new Peer("13816000002", "123456");
		peerB.befriend(peerA);
		peerA.close();
		peerB.close();

		Activity main = login("13816000001", "123456");
		click(main, R.id.rl2);
		ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
		// B uploads a head after A's list came (it shows none): the server keeps it and publishes the picture.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		synchronized (server) {
			// The image is set to B's id, so the picture is published at /headh/h<id>.jpg and
			// expected on disk as file "h"+id under SD_FOUR_PATH.
			server.account(b).image = b;
		}
		server.publish("/headh/h" + b + ".jpg", jpeg.toByteArray());
		Shadows.shadowOf(list).performItemClick(1);
		Activity info = waitForNext();
		// The profile arrives asynchronously, so the name is waited for; the other fields are then
		// checked at once.
		assertTrue(waitFor(() -> text(info, R.id.friend_name).equals("昵称：周瑜")));
		assertEquals("周瑜", text(info, R.id.friend_mark));
		assertEquals("账号：" + b, text(info, R.id.mcn));
		assertEquals("浙江-舟山", text(info, R.id.friend_region));
		assertEquals("扬帆出海", text(info, R.id.friend_signature));
		assertEquals(R.drawable.sex_female, Shadows.shadowOf(((ImageView) info.findViewById(R.id.user_sex)).getDrawable()).getCreatedFromResId());
		File head = new File(FileOperate.SD_FOUR_PATH, "h" + b);
		// The test waits until the file reaches the full JPEG size before comparing bytes, so a
		// file that is still being written is never compared.
		assertTrue(waitFor(() -> head.length() == jpeg.size()));
		assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(head.toPath()));

		click(info, R.id.friend_head);
		Activity photo = waitForNext();
		assertEquals(FriendHeadPhotoActivity.class, photo.getClass());
		// A touch down at (10, 10) is enough to finish the photo screen.
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(photo.isFinishing());
	}
}
