/*
 * Drives group creation from A's main screen through the title "+" menu. With nobody ticked the
 * app shows the failure toast; with both friends ticked it shows the success toast and closes the
 * screen. The test then finds the group in StandInServer by its owner and checks the three
 * members. B and C must each receive a 1111 push and see the gid in their 112 reply. Finally A's
 * group list must show the new group's name in its first row.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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
import stubs.server.Group;
import stubs.server.StandInServer;

public class GroupCreateActivityTest extends GroupTestCase {

	/** "+" on the messages tab, "发起群聊", nobody ticked is refused; B and C ticked make the group, which all
	 *  three then list (A on its group screen, B and C by 112). */
	@Test
	public void createGroupWithTwoFriends() throws Exception {
		Account a = account("13828000001", "安安"), b = account("13828000002", "贝贝"), c = account("13828000003", "晨晨");
		befriend(a.id, b.id, c.id);
		Peer pb = new Peer(b.phone, "123456"), pc = new Peer(c.phone, "123456");
		Activity main = login(a.phone, "123456");
		click(main, R.id.title_right_btn);
		Activity menu = waitForNext();
		click(menu, R.id.create_group_ly);
		Activity create = waitForNext();
		assertEquals(GroupCreateActivity.class, create.getClass());

		click(create, R.id.title_right_btn);
		assertTrue(waitFor(() -> "创建群聊失败".equals(ShadowToast.getTextOfLatestToast())));

		ListView list = (ListView) create.findViewById(R.id.creategroup_listview);
		// The create screen lists A's friends only, here B and C, so both rows are ticked by
		// index.
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++)
			((CheckBox) list.getChildAt(i).findViewById(R.id.member_checkbox)).performClick();
		click(create, R.id.title_right_btn);
		assertTrue(waitFor(() -> "群聊创建成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(create.isFinishing());

		// The test is not handed the gid, so the group is found by owner A; get() throws if none
		// was stored.
		Group g = StandInServer.get().groups.values().stream().filter(x -> x.owner.equals(a.id)).findFirst().get();
		assertEquals(new HashSet<>(Arrays.asList(a.id, b.id, c.id)), g.members);
		// Each peer checks its push and its 112 reply, then closes.
		for (Peer p : Arrays.asList(pb, pc)) {
			assertTrue(p.await("seq=\"1111\"").contains("gid=\"" + g.id + "\""));
			p.send(XmlGenerate.SubUidGeneraXml("112", p.wire));
			assertTrue(p.await("seq=\"112\"").contains("gid=\"" + g.id + "\""));
			p.close();
		}
		Activity groups = openGroups(main).get();
		ListView rows = (ListView) groups.findViewById(R.id.group_list);
		// The list fills asynchronously, so row 0 is read only after more than one child exists.
		assertTrue(waitFor(() -> rows.getChildCount() > 1));
		View row = rows.getChildAt(0);
		assertEquals(g.name, text(row, R.id.group_name));
	}
}
