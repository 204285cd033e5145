package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Account;
import stubs.server.Group;
import stubs.server.StandInServer;

/** What the group tests share: accounts that are friends and groups put straight into the stand-in's data, and the
 *  way a user walks from the main screen to a group's chat and info screens. */
abstract class GroupTestCase extends AppTestCase {

	/** A new account with password 123456; returns it. */
	protected Account account(String phone, String nick) {
		StandInServer sv = StandInServer.get();
		return sv.account(sv.createAccount(phone, "123456", nick));
	}

	/** A group of the owner and the members (set in the server's data); returns its gid. */
	protected String group(String name, Account owner, Account... members) {
		StandInServer sv = StandInServer.get();
		synchronized (sv) {
			Group g = new Group(sv.nextId());
			g.name = name;
			g.owner = owner.id;
			g.members.add(owner.id);
			for (Account m : members)
				g.members.add(m.id);
			sv.groups.put(g.id, g);
			return g.id;
		}
	}

	protected Group group(String gid) {
		return StandInServer.get().groups.get(gid);
	}

	/** Creates the screen the app started next, which must be of the class given; its controller plays the system's
	 *  part when the user comes back to it. */
	protected <T extends Activity> ActivityController<T> next(Class<T> cls) throws InterruptedException {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, i[0]).setup();
	}

	/** Contacts tab, "群聊" row: the group list. */
	protected ActivityController<GroupAllActivity> openGroups(Activity main) throws InterruptedException {
		click(main, R.id.all_group);
		return next(GroupAllActivity.class);
	}

	/** Taps the group's row in the list and returns the chat screen (the device reports it as the top activity). */
	protected ActivityController<GroupChatActivity> openChat(Activity groups, String name) throws InterruptedException {
		AdapterView<?> list = (AdapterView<?>) groups.findViewById(R.id.group_list);
		waitFor(() -> row(list, name) >= 0);
		top(GroupChatActivity.class);
		int i = row(list, name);
		list.performItemClick(list.getChildAt(i), i, i);
		return next(GroupChatActivity.class);
	}

	/** The info button of the chat screen: the group info screen, once its members have come. */
	protected ActivityController<GroupInfoActivity> openInfo(Activity chat) throws InterruptedException {
		click(chat, R.id.group_info);
		ActivityController<GroupInfoActivity> info = next(GroupInfoActivity.class);
		waitFor(() -> info.get().findViewById(R.id.groupinfo_loading).getVisibility() != View.VISIBLE);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return info;
	}

	private static int row(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Map && name.equals(((Map<?, ?>) item).get("gnick")))
				return i;
		}
		return -1;
	}
}
