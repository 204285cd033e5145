/*
 * Part of the server stand-in (stands in for the fleethxt servers): the auth dispatcher's 143, login 201/401, the
 * 126/26 re-bind, and the chain the client asks for after a login (103 friends, 112 groups, 136 subscriptions,
 * 140 public services, 109 my profile), answered from the in-memory data.
 */
package stubs.server;

import java.util.LinkedHashSet;
import java.util.Set;

final class Login {
	private Login() {}

	static void register(StandInServer s) {
		s.onAuth("143", Login::auth);
		s.on("201", Login::login);
		s.on("401", Login::login);
		s.on("126", Login::rebind);
		s.on("26", Login::rebind);
		s.on("103", Login::friends);
		s.on("112", Login::groups);
		s.on("136", Login::subscriptions);
		s.on("140", Login::publicServices);
		s.on("109", Login::profile);
	}

	/** The dispatcher names the main server; the ports of the others follow from it. */
	static void auth(Session s, Node iq) {
		StandInServer.log("auth for " + Codec.dec(iq.text("mcn")) + " (st " + iq.text("st") + ")");
		s.send(new Iq(null).attr("succ", "1").el("si", "ip", s.server.announce, "port", String.valueOf(s.server.port)));
	}

	static void login(Session s, Node iq) {
		StandInServer sv = s.server;
		String phone = iq.text("phone"), mcn = iq.text("mcn");
		Account a = phone != null ? sv.byPhone(Codec.dec(phone)) : mcn != null ? sv.account(Codec.dec(mcn)) : null;
		if (a == null) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		if (!a.password.equals(Codec.dec(iq.text("pwd")))) {
			s.send(Iq.fail(iq, "2"));
			return;
		}
		Session old = sv.session(a);
		if (old != null && old != s) {
			String model = iq.text("model");
			old.send(new Iq("145").attr("sl", "1").attr("tm", StandInServer.time("MM-dd HH:mm")).attr("md", model));
			old.close();
		}
		sv.bind(s, a);
		String vs = iq.text("vs");
		String app = sv.appVersion != null ? sv.appVersion : vs != null && vs.matches("\\d+\\.\\d+\\.\\d+") ? vs : "1.0.0";
		sv.appVersion = app; // the current version from now on, until a release
		s.send(Iq.reply(iq).attr("succ", "401".equals(iq.attr("seq")) ? "2" : "1")
				.attr("version", a.friendsVer + "," + a.infoVer + "," + a.groupsVer + "," + app).text("mcn", a.wire()));
	}

	static void rebind(Session s, Node iq) {
		Account a = s.server.byWire(iq.text("mcn"));
		if (a == null) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		s.server.bind(s, a);
		s.send(Iq.reply(iq).attr("succ", "26".equals(iq.attr("seq")) ? "2" : "1"));
		s.server.ready(s);
	}

	static void friends(Session s, Node iq) {
		Account a = s.server.meOrFail(s, iq);
		if (a == null)
			return;
		Iq r = Iq.reply(iq).attr("succ", "1");
		Set<String> ids = new LinkedHashSet<>(a.friends.keySet());
		ids.addAll(a.blocked);
		for (String id : ids) {
			Account f = s.server.account(id);
			if (f == null)
				continue;
			String fg = a.blocked.contains(id) ? "1" : f.blocked.contains(a.id) ? "2" : "0";
			r.el("usr", "mcn", f.wire(), "mark", a.mark(f), "image", f.image, "fg", fg);
		}
		s.send(r);
	}

	static void groups(Session s, Node iq) {
		Account a = s.server.meOrFail(s, iq);
		if (a == null)
			return;
		Iq r = Iq.reply(iq).attr("succ", "1");
		for (Group g : s.server.groups.values())
			if (g.members.contains(a.id))
				Groups.usr(r, g);
		s.send(r);
	}

	static void subscriptions(Session s, Node iq) {
		Account a = s.server.meOrFail(s, iq);
		if (a == null)
			return;
		Iq r = Iq.reply(iq).attr("succ", "1");
		for (String id : a.subs) {
			Service sc = s.server.services.get(id);
			if (sc != null)
				r.el("usr", "scid", sc.id, "mk", sc.name, "img", sc.image);
		}
		s.send(r);
	}

	static void publicServices(Session s, Node iq) {
		Iq r = Iq.reply(iq).attr("succ", "1");
		for (Service ps : s.server.services.values())
			if (!ps.sub)
				r.el("usr", "psid", ps.id, "mk", ps.name, "img", ps.image);
		s.send(r);
	}

	/** The last step of the login chain: afterwards the pushes kept for the account go out. */
	static void profile(Session s, Node iq) {
		Account a = s.server.meOrFail(s, iq);
		if (a == null)
			return;
		s.send(Iq.reply(iq).attr("succ", "1").el("usr", "phone", a.phone, "nick", a.nick, "image", a.image, "sex", a.sex,
				"local", a.local, "test", a.test, "bynum", a.bynum, "bynick", a.bynick, "addl", a.addl, "map", a.map,
				"near", a.near).text("sign", a.sign));
		if (s.account == a)
			s.server.ready(s);
	}
}
