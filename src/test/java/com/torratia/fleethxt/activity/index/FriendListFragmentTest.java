package com.torratia.fleethxt.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.FriendInfoActivity;
import com.torratia.fleethxt.speech.FileOperate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

public class FriendListFragmentTest extends AppTestCase {

	/** The contacts tab lists the friends the server keeps, by the letters of their names; their heads come over
	 *  HTTP; the letter bar goes to the letter's first friend, the search box finds them, a tap opens the profile. */
	@Test
	public void contactsTabListsFriendsByLetter() throws Exception {
		StandInServer.get().createAccount("13811000001", "123456", "周明");
		Peer me = new Peer("13811000001", "123456");
		String[] nicks = { "王五", "8号船", "李四", "安娜" };
		String anna = null;
		for (int i = 0; i < nicks.length; i++) {
			anna = StandInServer.get().createAccount("1381100001" + i, "123456", nicks[i]);
			Peer p = new Peer("1381100001" + i, "123456");
			p.befriend(me);
			p.close();
		}
		me.close();
		// 安娜 (made last) uploaded a head: the server has it on its web server.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		synchronized (StandInServer.get()) {
			StandInServer.get().account(anna).image = anna;
		}
		StandInServer.get().publish("/headh/h" + anna + ".jpg", jpeg.toByteArray());

		Activity main = login("13811000001", "123456");
		click(main, R.id.rl2);
		ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
		assertEquals("[A 安娜, L 李四, W 王五, # 8号船]", rows(list).toString());
		assertEquals("4位联系人", text(main, R.id.contact_count));
		File head = new File(FileOperate.SD_FOUR_PATH, "h" + anna);
		assertTrue(waitFor(() -> head.length() == jpeg.size()));

		View bar = main.findViewById(R.id.sidrbar);
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
		assertEquals("W", text(main, R.id.dialog));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王五", text(list.getSelectedView(), R.id.title));

		type(main, R.id.filter_edit, "li");
		assertEquals("[L 李四]", rows(list).toString());
		type(main, R.id.filter_edit, "");
		assertEquals(4, rows(list).size());

		Shadows.shadowOf(list).performItemClick(2);
		Activity info = waitForNext();
		assertEquals(FriendInfoActivity.class, info.getClass());
		assertEquals("李四", text(info, R.id.friend_mark));
	}

	/** The rows the list shows as the user scrolls through it: the letter heading where one is shown, and the name. */
	private List<String> rows(ListView list) {
		List<String> r = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView letter = (TextView) row.findViewById(R.id.catalog);
			r.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "") + ((TextView) row.findViewById(R.id.title)).getText());
		}
		return r;
	}
}
