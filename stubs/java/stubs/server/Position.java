/*
 * Part of the server stand-in (stands in for the fleethxt servers): fleet tracking. ask() asks a client for its
 * position with the bare <iq>135</iq>; the client reports <iq seq="135"><usr lon lat [alt] time .../></iq>, which
 * carries no account, and the last report is kept per session.
 */
package stubs.server;

import java.util.Map;
import java.util.WeakHashMap;

public final class Position {
	private static final Map<Session, Position> LAST = new WeakHashMap<>();

	public final String lat, lon, time;
	private final Account account;

	private Position(Account account, Node usr) {
		this.account = account;
		lat = usr.attr("lat");
		lon = usr.attr("lon");
		time = usr.attr("time");
	}

	static void register(StandInServer s) {
		s.on("135", Position::report);
	}

	/** Asks the account's client for its position now; false when it is not online. */
	public static boolean ask(Account a) {
		return StandInServer.get().sendNow(a, new Iq(null).body("135"));
	}

	/** The last position the client on this session reported for the account the session is bound to, or null. */
	public static synchronized Position last(Session s) {
		Position p = s == null ? null : LAST.get(s);
		return p != null && p.account == s.account ? p : null;
	}

	static void report(Session s, Node iq) {
		Node usr = iq.child("usr");
		if (usr == null || usr.attr("lat") == null || usr.attr("lon") == null)
			return;
		Position p = new Position(s.account, usr);
		synchronized (Position.class) {
			LAST.put(s, p);
		}
		StandInServer.log("位置 " + s + ": " + p.lat + "," + p.lon + " " + p.time);
	}
}
