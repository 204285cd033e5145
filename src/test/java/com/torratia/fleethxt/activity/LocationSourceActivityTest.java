/*
 * Drives the my-location screen through three states in one test: no position, a GPS fix fed in
 * through Robolectric's shadow LocationManager, and a position from TerminalStandIn after a fresh
 * launch. openMyLocation is the shared route to the screen and checks the class of each activity
 * it reaches. Each state is therefore read on a newly opened screen rather than on a refreshed
 * one. The terminal phase runs last, and its finally block stops the terminal.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import stubs.server.StandInServer;
import stubs.terminal.TerminalStandIn;

public class LocationSourceActivityTest extends AppTestCase {

	/** From the main screen: the Me tab, my info, its title button. */
	private Activity openMyLocation(Activity main) throws InterruptedException {
		// Expects the main screen; the tab (rl3) is selected first so that my_info can be clicked.
		click(main, R.id.rl3);
		click(main, R.id.my_info);
		Activity info = waitForNext();
		assertEquals(MyInfoActivity.class, info.getClass());
		// The title button on the info screen leads to the location screen, and the class check on
		// the next activity catches any other route.
		click(info, R.id.title_right_btn);
		Activity location = waitForNext();
		assertEquals(LocationSourceActivity.class, location.getClass());
		return location;
	}

	/** Without a position my location says so; without the terminal it shows the device's last fix; after a
	 *  start with the terminal it shows the terminal's last position and its time. */
	@Test
	public void myLocationShowsLastPosition() throws Exception {
		StandInServer.get().createAccount("13810090001", "where1", "船三");
		Activity main = login("13810090001", "where1");
		Activity none = openMyLocation(main);
		// With no fix the message view shows and the map stays hidden; checking both means a blank
		// map would also fail the test.
		assertTrue(none.findViewById(R.id.no_location_tv).isShown());
		assertEquals("暂无位置信息", text(none, R.id.no_location_tv));
		assertFalse(none.findViewById(R.id.map).isShown());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.1234567);
		fix.setLongitude(113.7654321);
		fix.setTime(System.currentTimeMillis());
		// The fix is injected before the screen is reopened, so the new screen can read it as the
		// device's last position.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Activity device = openMyLocation(main);
		assertTrue(device.findViewById(R.id.map).isShown());
		// Six decimals, rounded: 22.1234567 becomes 22.123457 and 113.7654321 becomes 113.765432,
		// where truncating would give 22.123456.
		assertEquals("22.123457", text(device, R.id.lat_tv));
		assertEquals("113.765432", text(device, R.id.lon_tv));
		// Expected text is the fix time in yy/MM/dd.HH:mm:ss, formatted in the default time zone;
		// Locale.ROOT keeps the digits ASCII.
		assertEquals(new SimpleDateFormat("yy/MM/dd.HH:mm:ss", Locale.ROOT).format(new Date(fix.getTime())),
				text(device, R.id.time_tv));

		// 30.75 and 123.125 are exact in binary, so %.6f yields 30.750000 and 123.125000 with no
		// rounding doubt.
		TerminalStandIn terminal = TerminalStandIn.start(30.75, 123.125);
		try {
			Activity location = openMyLocation(launch()); // logs in by itself, asks the terminal
			assertTrue(location.findViewById(R.id.map).isShown());
			assertFalse(location.findViewById(R.id.no_location_tv).isShown());
			assertEquals(String.format(Locale.ROOT, "%.6f", terminal.lat), text(location, R.id.lat_tv));
			assertEquals(String.format(Locale.ROOT, "%.6f", terminal.lon), text(location, R.id.lon_tv));
			// Only the shape of the time is checked, since the test does not know the terminal's
			// timestamp.
			assertTrue(text(location, R.id.time_tv).matches("\\d\\d/\\d\\d/\\d\\d\\.\\d\\d:\\d\\d:\\d\\d"));
		} finally {
			// Placed in finally so the terminal stops even when an assertion above fails.
			TerminalStandIn.stop();
		}
	}
}
