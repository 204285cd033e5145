/*
 * Tests adding a member from the group info screen. Owner A's group holds B, and A's friend D is
 * outside it, so the add screen lists only D. Pressing "done" with nothing ticked keeps the screen
 * open. Once D is ticked, the server's group gains D and D's peer receives pushes naming the
 * group. Pausing and resuming the info screen then shows the new count in its title.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Account;

public class GroupAddMemberActivityTest extends GroupTestCase {

	/** The info screen's add button lists the friends not yet in the group; "done" with none ticked keeps
	 *  the screen, then the one ticked joins it and gets the group. */
	@Test
	public void addsATickedFriend() throws Exception {
		Account a = account("13832000001", "安安"), b = account("13832000002", "贝贝"), d = account("13832000004", "丁丁");
		befriend(a.id, b.id, d.id);
		String gid = group("远洋六号", a, b);
		Peer pd = new Peer(d.phone, "123456");
		ActivityController<GroupInfoActivity> info = openInfo(openChat(openGroups(login(a.phone, "123456")).get(), "远洋六号").get());

		click(info.get(), R.id.add_gourp_mem);
		Activity add = next(GroupAddMemberActivity.class).get();
		ListView list = (ListView) add.findViewById(R.id.creategroup_listview);
		assertEquals(1, list.getChildCount());
		assertEquals("丁丁", text(list.getChildAt(0), R.id.member_name));
		click(add, R.id.title_right_btn);
		assertFalse(add.isFinishing());
		((CheckBox) list.getChildAt(0).findViewById(R.id.member_checkbox)).performClick();
		click(add, R.id.title_right_btn);
		// The finish is waited for rather than asserted at once; the toast is checked only after
		// it.
		assertTrue(waitFor(() -> add.isFinishing()));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(new HashSet<>(Arrays.asList(a.id, b.id, d.id)), group(gid).members);
		// D first gets a push with seq 117 carrying the gid; its own 112 query then lists the gid
		// as well.
		assertTrue(pd.await("seq=\"117\"").contains("gid=\"" + gid + "\""));
		pd.send(XmlGenerate.SubUidGeneraXml("112", pd.wire));
		assertTrue(pd.await("seq=\"112\"").contains("gid=\"" + gid + "\""));
		pd.close();

		// The pause and resume are meant to make the info screen reread the group, so its title
		// counts three members.
		info.pause().resume();
		assertEquals("群信息(3人)", text(info.get(), R.id.title_name));
	}
}
