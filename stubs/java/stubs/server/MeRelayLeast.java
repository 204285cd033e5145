/*
 * Part of the server stand-in (stands in for the fleethxt servers): the least of friend search (104) and friend text
 * relay (108) that the "me" and settings jobs need, until the contacts and chat areas' handlers take their place.
 * 104 finds an account by id or phone and honours its privacy (Profile.findable); 108 pushes the text to the friend.
 */
package stubs.server;

final class MeRelayLeast {
	private MeRelayLeast() {}

	static void register(StandInServer s) {
		s.on("104", MeRelayLeast::search);
		s.on("108", MeRelayLeast::relay);
	}

	static void search(Session s, Node iq) {
		Account me = s.server.me(s, iq), a;
		boolean byPhone = iq.text("phone") != null;
		a = byPhone ? s.server.byPhone(iq.text("phone")) : s.server.byWire(iq.text("fid"));
		if (me == null || a == null || !Profile.findable(a, byPhone)) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		String relate = me.blocked.contains(a.id) ? "3" : me.friends.containsKey(a.id) ? "1" : "0";
		s.send(Iq.reply(iq).attr("succ", "1").el("usr", "mcn", a.wire(), "nick", a.nick, "image", a.image, "sex", a.sex,
				"local", a.local, "relate", relate).text("sign", a.sign));
	}

	static void relay(Session s, Node iq) {
		Account from = s.server.me(s, iq), to = s.server.byWire(iq.attr("to"));
		if (from != null && to != null && to.friends.containsKey(from.id) && !to.blocked.contains(from.id))
			s.server.push(to, new Iq("108").attr("from", from.wire()).attr("time", StandInServer.time("MM-dd HH:mm"))
					.text("body", iq.text("body")));
	}
}
