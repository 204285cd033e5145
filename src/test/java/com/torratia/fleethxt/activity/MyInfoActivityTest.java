/*
 * Edits nickname, signature, sex and region on the profile, then reopens it and checks each value.
 * Finally a friend's Peer searches for me (seq 104) and must see the same values. edit serves the
 * two text rows; sex is chosen with a radio button and region with province and city spinners.
 * Each step waits for its screen to finish, so the next click reaches the info screen.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class MyInfoActivityTest extends AppTestCase {

	/** Opens the row's edit screen, types the value and confirms; waits until the screen closes. */
	private void edit(Activity info, int row, String value) throws Exception {
		click(info, row);
		Activity edit = waitForNext();
		type(edit, R.id.updatevalue_et, value);
		click(edit, R.id.um_sure_btn);
		// Waiting here keeps the next edit from starting while the edit screen is still open.
		assertTrue(waitFor(edit::isFinishing));
	}

	/** Nickname, signature, sex and region edited on the profile show there and to a friend. */
	@Test
	public void editedInfoShowsOnProfileAndToFriend() throws Exception {
		StandInServer sv = StandInServer.get();
		String me = sv.createAccount("13711000001", "123456", "张三");
		String friend = sv.createAccount("13711000002", "123456", "李四");
		befriend(me, friend);
		Activity main = login("13711000001", "123456");
		click(main, R.id.rl3);
		click(main, R.id.my_info);
		Activity info = waitForNext();
		// Profile values carry two trailing spaces, as do all the checks further down.
		assertEquals(me + "  ", text(info, R.id.mcn_number));

		edit(info, R.id.nick_name_rl, "海上客");
		// The success toast is checked only after the first edit.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		edit(info, R.id.signature_rl, "一路顺风");
		click(info, R.id.sex_rl);
		Activity sex = waitForNext();
		click(sex, R.id.radioFemale);
		click(sex, R.id.um_sure_btn);
		assertTrue(waitFor(sex::isFinishing));
		click(info, R.id.region_rl);
		Activity region = waitForNext();
		Spinner city = (Spinner) region.findViewById(R.id.city_spinner);
		// A JVM-wide system property, set only around the spinner selections and cleared in
		// finally so it cannot reach later tests.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			((Spinner) region.findViewById(R.id.province_spinner)).setSelection(10);
			// Province index 10 must leave 杭州 selected in the city spinner; city index 1 then
			// gives 浙江-宁波 in the label.
			assertTrue(waitFor(() -> city.getSelectedView() != null && city.getSelectedItem().equals("杭州")));
			city.setSelection(1);
			assertTrue(waitFor(() -> text(region, R.id.updatevalue_tx).equals("浙江-宁波")));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		click(region, R.id.title_right_btn);
		assertTrue(waitFor(region::isFinishing));

		click(main, R.id.my_info);
		Activity shown = waitForNext();
		assertEquals("海上客  ", text(shown, R.id.nick_name));
		assertEquals("一路顺风  ", text(shown, R.id.signature));
		assertEquals("女  ", text(shown, R.id.sex));
		assertEquals("浙江-宁波  ", text(shown, R.id.region));

		Peer peer = new Peer("13711000002", "123456");
		peer.send(XmlGenerate.SearchFriendGeneraXml("104", peer.wire, "fid", SuperApp.GetMcnEncryptionRules(me)));
		String found = peer.await("seq=\"104\"");
		// The reply text doubles as the failure message; sex="2" must follow from choosing
		// radioFemale.
		assertTrue(found, found.contains("nick=\"海上客\"") && found.contains("sex=\"2\"")
				&& found.contains("local=\"浙江-宁波\"") && found.contains("<sign>一路顺风</sign>"));
		peer.close();
	}
}
