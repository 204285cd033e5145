package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torratia.fleethxt.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubs.server.Account;
import stubs.server.Session;
import stubs.server.StandInServer;

public class McnServiceTest extends AppTestCase {

	private boolean beats(String id, int count) {
		return StandInServer.logLines().stream().filter(l -> l.equals("main " + id + " heartbeat")).count() >= count;
	}

	/** The main screen starts McnService (it beats after 40 s without traffic); when Android stops it,
	 *  McnRestartService takes over and beats at once, and when that one stops McnService is started again.
	 *  The session stays the one the login bound. */
	@Test
	public void heartbeatKeepsSession() throws Exception {
		String id = StandInServer.get().createAccount("13810070001", "beat12", "郑十");
		login("13810070001", "beat12");
		Account me = StandInServer.get().account(id);
		Session session = StandInServer.get().session(me);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(McnService.class.getName(), service(start));

		ServiceController<McnService> mcn = Robolectric.buildService(McnService.class, start).create();
		mcn.destroy();
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(McnRestartService.class.getName(), service(restart));
		ServiceController<McnRestartService> again = Robolectric.buildService(McnRestartService.class, restart).create();
		assertTrue(waitFor(() -> beats(id, 1)));
		again.destroy();
		assertEquals(McnService.class.getName(), service(shadowOf(app).getNextStartedService()));
		assertSame(session, StandInServer.get().session(me));
	}
}
