package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Account;
import stubs.server.StandInServer;

public class GroupAllActivityTest extends GroupTestCase {

	/** Pushes: a friend's new group with me in it (1111) joins my group list; when its owner leaves, the
	 *  group is dissolved (1161) and drops out of the list. */
	@Test
	public void groupsOfOthersComeAndGo() throws Exception {
		Account a = account("13834000001", "安安"), b = account("13834000002", "贝贝"), c = account("13834000003", "晨晨");
		befriend(b.id, a.id, c.id);
		Peer pb = new Peer(b.phone, "123456");
		ActivityController<GroupAllActivity> groups = openGroups(login(a.phone, "123456"));
		ListView rows = (ListView) groups.get().findViewById(R.id.group_list);
		assertEquals(0, rows.getAdapter().getCount() - rows.getFooterViewsCount());

		pb.send(XmlGenerate.AddGroupGeneraXml("111", pb.wire, Arrays.asList(a.wire(), c.wire())));
		String gid = pb.await("seq=\"111\"").replaceAll(".* gid=\"([^\"]+)\".*", "$1");
		assertTrue(waitFor(() -> acknowledged(a, "1111")));
		groups.pause().resume();
		assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());

		pb.send(XmlGenerate.GetGroupInfoGeneraXml("116", pb.wire, gid));
		pb.await("seq=\"116\"");
		assertTrue(waitFor(() -> acknowledged(a, "1161")));
		assertNull(group(gid));
		groups.pause().resume();
		assertEquals(0, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		pb.close();
	}

	/** The app got the push and sent its receipt (which it does once the push is stored). */
	private static boolean acknowledged(Account a, String seq) {
		List<String> log = StandInServer.logLines();
		for (String l : log) {
			Matcher m = Pattern.compile("\\sid=\"(\\d+)\"").matcher(l);
			if (l.startsWith("main " + a.id + " -> <iq seq=\"" + seq + "\"") && m.find()
					&& log.contains("main " + a.id + " <- <id>" + m.group(1) + "</id>"))
				return true;
		}
		return false;
	}
}
