/*
 * Checks that a position request from the server ends in a report from McnLocationService: once on
 * the fleet network with TerminalStandIn, and once on the ordinary network with the phone's GPS
 * fix. nettype reads the network choice the app saved under "fleetone" in the "nettype"
 * preferences. askPosition sends the request through Position.ask, waits for the start intent and
 * creates the service by hand, because Robolectric only records started services and does not run
 * them. reported polls the server session for the last position. Each test first takes the
 * McnService start intent off the queue, so the next one askPosition sees belongs to the location
 * service.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.index.NewTabHostActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubs.server.Account;
import stubs.server.Position;
import stubs.server.StandInServer;
import stubs.terminal.TerminalStandIn;

public class McnLocationServiceTest extends AppTestCase {

	/**
	 * Returns "" until the app saves a choice, so the wait in the terminal test keeps polling
	 * until then.
	 */
	private String nettype() {
		return app.getSharedPreferences("nettype", Context.MODE_PRIVATE).getString("fleetone", "");
	}

	/** The server asks the logged-in account for its position; the app starts McnLocationService, which the device
	 *  runs; returns it once it was created. */
	private ServiceController<McnLocationService> askPosition(Account a) throws InterruptedException {
		assertTrue(Position.ask(a));
		// A one-element array lets the lambda keep the intent it polled, because a lambda can only
		// capture effectively final locals.
		Intent[] start = new Intent[1];
		// getNextStartedService removes each intent it returns, so the intent found while polling
		// must be kept here; it cannot be fetched a second time.
		assertTrue(waitFor(() -> (start[0] = shadowOf(app).getNextStartedService()) != null));
		assertEquals(McnLocationService.class.getName(), service(start[0]));
		// create() runs only onCreate; the built controller is returned so the test can destroy
		// the service at the end.
		return Robolectric.buildService(McnLocationService.class, start[0]).create();
	}

	private Position reported(Account a) throws InterruptedException {
		// Polls until the session holds a position, then reads it again for the return value.
		assertTrue(waitFor(() -> Position.last(StandInServer.get().session(a)) != null));
		return Position.last(StandInServer.get().session(a));
	}

	/** On the fleet network: with the terminal the app starts on it, logs in there, and the position the server
	 *  asks for is the terminal's. */
	@Test
	public void terminalPositionReachesServer() throws Exception {
		// The terminal starts before launch so the app finds it at startup; 31.25 and 122.5 are
		// exact in binary and format as 31.250000 and 122.500000.
		TerminalStandIn terminal = TerminalStandIn.start(31.25, 122.5);
		try {
			Account a = StandInServer.get().account(StandInServer.get().createAccount("13810080001", "ship12", "船一"));
			Activity login = launch();
			// The credentials are typed only after the app has saved "fleetnet".
			assertTrue(waitFor(() -> "fleetnet".equals(nettype())));
			type(login, R.id.login_phone_username, "13810080001");
			type(login, R.id.login_phone_password, "ship12");
			click(login, R.id.login_btn);
			assertEquals(NewTabHostActivity.class, waitForNext().getClass());
			// Discarding this intent is what leaves the location service's start as the next one
			// for askPosition.
			shadowOf(app).getNextStartedService(); // McnService

			ServiceController<McnLocationService> service = askPosition(a);
			Position p = reported(a);
			assertEquals(String.format(Locale.ROOT, "%.6f", terminal.lat), p.lat);
			assertEquals(String.format(Locale.ROOT, "%.6f", terminal.lon), p.lon);
			// The reported time must equal the "time" string the app stored in the same
			// preferences.
			assertEquals(app.getSharedPreferences("nettype", Context.MODE_PRIVATE).getString("time", ""), p.time);
			// Ends the service built in askPosition.
			service.destroy();
		} finally {
			TerminalStandIn.stop();
		}
	}

	/** On the ordinary network: without the terminal the position is the phone's fix. */
	@Test
	public void phoneLocationReachesServer() throws Exception {
		Account a = StandInServer.get().account(StandInServer.get().createAccount("13810080002", "ship12", "船二"));
		login("13810080002", "ship12");
		// Without the terminal the app has already saved "23gwf" when login returns, so no wait is
		// needed.
		assertEquals("23gwf", nettype());
		shadowOf(app).getNextStartedService(); // McnService

		ServiceController<McnLocationService> service = askPosition(a);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(113.75);
		fix.setTime(System.currentTimeMillis());
		// The fix arrives after the service was created, so the report follows a location update
		// delivered while the service runs.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Position p = reported(a);
		// Phone coordinates are reported as plain decimal strings, "22.5" and "113.75", and not
		// padded to six places like the terminal's.
		assertEquals("22.5", p.lat);
		assertEquals("113.75", p.lon);
		service.destroy();
	}
}
