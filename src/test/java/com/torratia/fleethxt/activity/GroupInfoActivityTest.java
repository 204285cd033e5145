/*
 * Holds two tests of the group info screen, which is reached from the chat. The first sets the
 * sign and location straight on the server's group and expects them, with the name and the member
 * count, on the screen. It expects the remove button for owner A, and expects a tap on B to send a
 * 104 lookup carrying B's wire id. The second makes B the owner and A a plain member and checks
 * that the remove button is hidden. It then confirms leaving and checks the server's members, the
 * chat closing when resumed, and an empty group list.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Account;
import stubs.server.StandInServer;

public class GroupInfoActivityTest extends GroupTestCase {

	/** The chat's info button shows the group and its members; tapping a member asks the server about him. */
	@Test
	public void showsGroupAndMembers() throws Exception {
		Account a = account("13830000001", "安安"), b = account("13830000002", "贝贝"), c = account("13830000003", "晨晨");
		befriend(a.id, b.id, c.id);
		String gid = group("远洋二号", a, b, c);
		// These fields are set after the group exists and before login, so the info screen reads
		// them from the server.
		group(gid).sign = "船员交流";
		group(gid).local = "浙江-宁波";
		Activity chat = openChat(openGroups(login(a.phone, "123456")).get(), "远洋二号").get();
		GroupInfoActivity info = openInfo(chat).get();

		assertEquals("群信息(3人)", text(info, R.id.title_name));
		assertEquals("远洋二号", text(info, R.id.group_name));
		assertEquals("船员交流", text(info, R.id.group_sign));
		assertEquals("浙江-宁波", text(info, R.id.group_location));
		assertTrue(info.findViewById(R.id.removie_gourp_mem).isShown());
		GridView grid = (GridView) info.findViewById(R.id.group_mnem_gridview);
		// The grid counts the owner too: A, B and C make 3.
		assertEquals(3, grid.getCount());
		int i = 0;
		// B's cell is found by matching its "mid" to B's wire id, because the grid's order is not
		// fixed by the test.
		while (!b.wire().equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("mid")))
			i++;
		grid.performItemClick(grid.getChildAt(i), i, i);
		// A "<-" line is what the server got from A's app; it must be seq 104 and name B in its
		// fid.
		assertTrue(waitFor(() -> StandInServer.logLines().stream().anyMatch(
				l -> l.startsWith("main " + a.id + " <- <iq seq=\"104\"") && l.contains("<fid>" + b.wire() + "</fid>"))));
		// The lookup is answered by the contacts area of the stand-in; where it is there, the member's profile opens.
		String answer = "main " + a.id + " -> <iq seq=\"104\" succ=\"1\"", none = "main " + a.id + " no handler for seq 104";
		// The log shows either a 104 answer or a line saying no handler exists; the profile screen
		// is expected only in the first case.
		assertTrue(waitFor(() -> StandInServer.logLines().stream().anyMatch(l -> l.startsWith(answer) || l.equals(none))));
		if (!StandInServer.logLines().contains(none))
			assertEquals(StrangeUserInfoActivity.class, waitForNext().getClass());
	}

	/** A member (not the owner) leaves: the group leaves the server's members and the app's list, and the
	 *  chat screen closes when the user comes back to it. */
	@Test
	public void memberLeavesGroup() throws Exception {
		Account a = account("13830000011", "安安"), b = account("13830000012", "贝贝"), c = account("13830000013", "晨晨");
		// B is the owner and A only a member, which is the case the leave flow covers.
		String gid = group("远洋三号", b, a, c);
		ActivityController<GroupAllActivity> groups = openGroups(login(a.phone, "123456"));
		ActivityController<GroupChatActivity> chat = openChat(groups.get(), "远洋三号");
		GroupInfoActivity info = openInfo(chat.get()).get();
		chat.pause();
		assertFalse(info.findViewById(R.id.removie_gourp_mem).isShown());

		click(info, R.id.exit_group);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出并删除该群聊吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(info.isFinishing());
		// Only A has left; B and C stay members.
		assertEquals(new HashSet<>(Arrays.asList(b.id, c.id)), group(gid).members);

		chat.resume();
		assertTrue(chat.get().isFinishing());
		groups.pause().resume();
		ListView rows = (ListView) groups.get().findViewById(R.id.group_list);
		// Footer views are subtracted, so 0 means no group rows remain.
		assertEquals(0, rows.getAdapter().getCount() - rows.getFooterViewsCount());
	}
}
