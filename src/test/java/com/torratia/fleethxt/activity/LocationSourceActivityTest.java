package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;

import java.util.Locale;

import org.junit.Test;

import stubs.server.StandInServer;
import stubs.terminal.TerminalStandIn;

public class LocationSourceActivityTest extends AppTestCase {

	/** From the main screen: the Me tab, my info, its title button. */
	private Activity openMyLocation(Activity main) throws InterruptedException {
		click(main, R.id.rl3);
		click(main, R.id.my_info);
		Activity info = waitForNext();
		assertEquals(MyInfoActivity.class, info.getClass());
		click(info, R.id.title_right_btn);
		Activity location = waitForNext();
		assertEquals(LocationSourceActivity.class, location.getClass());
		return location;
	}

	/** J50: without a position my location says so; after a start with the terminal it shows the terminal's last
	 *  position and its time. */
	@Test
	public void myLocationShowsLastPosition() throws Exception {
		StandInServer.get().createAccount("13810090001", "where1", "船三");
		Activity none = openMyLocation(login("13810090001", "where1"));
		assertTrue(none.findViewById(R.id.no_location_tv).isShown());
		assertEquals("暂无位置信息", text(none, R.id.no_location_tv));
		assertFalse(none.findViewById(R.id.map).isShown());

		TerminalStandIn terminal = TerminalStandIn.start(30.75, 123.125);
		try {
			Activity location = openMyLocation(launch()); // logs in by itself, asks the terminal
			assertTrue(location.findViewById(R.id.map).isShown());
			assertFalse(location.findViewById(R.id.no_location_tv).isShown());
			assertEquals(String.format(Locale.ROOT, "%.6f", terminal.lat), text(location, R.id.lat_tv));
			assertEquals(String.format(Locale.ROOT, "%.6f", terminal.lon), text(location, R.id.lon_tv));
			assertTrue(text(location, R.id.time_tv).matches("\\d\\d/\\d\\d/\\d\\d\\.\\d\\d:\\d\\d:\\d\\d"));
		} finally {
			TerminalStandIn.stop();
		}
	}
}
