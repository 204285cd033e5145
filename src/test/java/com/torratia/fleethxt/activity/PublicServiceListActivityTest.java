/*
 * Logs in, starts the public-service list directly, finds the row titled 船员服务 by its text and
 * clicks it, then checks that the next activity is the chat screen titled with that service.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.StandInServer;

public class PublicServiceListActivityTest extends AppTestCase {

	/** The old public-service list, started by its intent, lists the services of the login and opens one's feed. */
	@Test
	public void oldListOpensFeed() throws Exception {
		StandInServer.get().createAccount("13837000002", "123456", "轮机长");
		login("13837000002", "123456");
		ListView list = Robolectric.buildActivity(PublicServiceListActivity.class).setup().get()
				.findViewById(R.id.country_lvcountry);
		int i = texts(list, R.id.title).indexOf("船员服务");
		// The index found among the titles serves as both the position and the id of the click.
		list.performItemClick(null, i, i);
		Activity feed = waitForNext();
		assertEquals(PublicServiceChatActivity.class, feed.getClass());
		assertEquals("船员服务", text(feed, R.id.title_name));
	}
}
