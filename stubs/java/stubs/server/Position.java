/*
 * Part of the server stand-in (stands in for the fleethxt servers): fleet tracking. The server asks a client for its
 * position with the bare <iq>135</iq> (every stubs.locate seconds, 300 by default, each session through its login
 * chain; or at once by ask()); the client reports <iq seq="135"><usr lon lat [alt] time .../></iq>, which carries no
 * account, and the last report is kept per session (PROTOCOL.md §3, §5 "Location").
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public final class Position {
	private static final Map<Session, Position> LAST = new WeakHashMap<>();

	public final String lat, lon, time;

	private Position(Node usr) {
		lat = usr.attr("lat");
		lon = usr.attr("lon");
		time = usr.attr("time");
	}

	static void register(StandInServer s) {
		s.on("135", Position::report);
		long period = 1000L * Integer.getInteger("stubs.locate", 300);
		new Timer("stand-in position requests", true).schedule(new TimerTask() {
			@Override
			public void run() {
				if (StandInServer.get() != s) {
					cancel();
					return;
				}
				List<Account> all;
				synchronized (s) {
					all = new ArrayList<>(s.accounts.values());
				}
				for (Account a : all) {
					Session on = s.session(a);
					if (on != null && on.ready)
						ask(a);
				}
			}
		}, period, period);
	}

	/** Asks the account's client for its position now; false when it is not online. */
	public static boolean ask(Account a) {
		return StandInServer.get().sendNow(a, new Iq(null).body("135"));
	}

	/** The last position the client on this session reported, or null. */
	public static synchronized Position last(Session s) {
		return s == null ? null : LAST.get(s);
	}

	static void report(Session s, Node iq) {
		Node usr = iq.child("usr");
		if (usr == null || usr.attr("lat") == null || usr.attr("lon") == null)
			return;
		Position p = new Position(usr);
		synchronized (Position.class) {
			LAST.put(s, p);
		}
		StandInServer.log("位置 " + s + ": " + p.lat + "," + p.lon + " " + p.time);
	}
}
