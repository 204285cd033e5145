/*
 * Part of the server stand-in (stands in for the fleethxt servers): the least of the friend text relay (108) that the
 * "me" and settings jobs need, until the chat area's handler takes its place: 108 pushes the text to the friend.
 */
package stubs.server;

final class MeRelayLeast {
	private MeRelayLeast() {}

	static void register(StandInServer s) {
		s.on("108", MeRelayLeast::relay);
	}

	static void relay(Session s, Node iq) {
		Account from = s.server.me(s, iq), to = s.server.byWire(iq.attr("to"));
		if (from != null && to != null && to.friends.containsKey(from.id) && !to.blocked.contains(from.id))
			s.server.push(to, new Iq("108").attr("from", from.wire()).attr("time", StandInServer.time("MM-dd HH:mm"))
					.text("body", iq.text("body")));
	}
}
