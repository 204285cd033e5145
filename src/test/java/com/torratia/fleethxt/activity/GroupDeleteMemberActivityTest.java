/*
 * Owner A opens the remove screen from the info screen of a three-member group and ticks only 晨晨
 * of the two listed members. The server's group must then drop to A and B. C's peer must receive
 * the 118 push naming the group, and C's own 112 query must no longer mention it.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Account;

public class GroupDeleteMemberActivityTest extends GroupTestCase {

	/** The owner's remove button lists the other members; the one ticked leaves the group and loses it. */
	@Test
	public void ownerRemovesATickedMember() throws Exception {
		Account a = account("13833000001", "安安"), b = account("13833000002", "贝贝"), c = account("13833000003", "晨晨");
		befriend(a.id, b.id, c.id);
		String gid = group("远洋七号", a, b, c);
		// Only C is online, since only C's pushes are checked.
		Peer pc = new Peer(c.phone, "123456");
		Activity info = openInfo(openChat(openGroups(login(a.phone, "123456")).get(), "远洋七号").get()).get();

		click(info, R.id.removie_gourp_mem);
		Activity remove = next(GroupDeleteMemberActivity.class).get();
		ListView list = (ListView) remove.findViewById(R.id.creategroup_listview);
		// The owner is left out, so the two rows are B and C.
		assertEquals(2, list.getChildCount());
		// Rows are matched by name rather than position, so the test does not depend on the list's
		// order.
		for (int i = 0; i < 2; i++) {
			if ("晨晨".equals(text(list.getChildAt(i), R.id.member_name)))
				((CheckBox) list.getChildAt(i).findViewById(R.id.member_checkbox)).performClick();
		}
		click(remove, R.id.title_right_btn);
		assertTrue(waitFor(() -> remove.isFinishing()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(new HashSet<>(Arrays.asList(a.id, b.id)), group(gid).members);
		assertTrue(pc.await("seq=\"118\"").contains("gid=\"" + gid + "\""));
		pc.send(XmlGenerate.SubUidGeneraXml("112", pc.wire));
		// After its removal, C's 112 reply lacks the gid.
		assertFalse(pc.await("seq=\"112\"").contains("gid=\"" + gid + "\""));
		pc.close();
	}
}
