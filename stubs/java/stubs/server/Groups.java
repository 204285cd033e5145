/*
 * Part of the server stand-in (stands in for the fleethxt servers): groups.
 * 111 create (members get the 1111 push), 113 group text relayed to every other member, 0x11/0x12 group image and
 * voice relayed the same way, 114 info and members, 115 owner edits name / intro / region, 116 leave (the owner's
 * leave dissolves the group: 1161 push), 117 add members (117 push), 118 owner removes members (118 push).
 * The group list 112 is answered in Login.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

final class Groups {
	private Groups() {}

	static void register(StandInServer s) {
		s.on("111", Groups::create);
		s.on("113", Groups::text);
		s.on("114", Groups::info);
		s.on("115", Groups::update);
		s.on("116", Groups::leave);
		s.on("117", Groups::add);
		s.on("118", Groups::remove);
		s.onBinary(0x11, Groups::media);
		s.onBinary(0x12, Groups::media);
	}

	/** The group the request names in <gid> or gid=, when the caller is one of its members; else null. */
	private static Group mine(StandInServer sv, Account me, String gid) {
		Group g = gid == null ? null : sv.groups.get(gid);
		return g != null && me != null && g.members.contains(me.id) ? g : null;
	}

	/** The accounts the <list mid="..."/> children of <usr> name (wire ids); unknown ids are left out. */
	private static List<Account> listed(StandInServer sv, Node iq) {
		List<Account> r = new ArrayList<>();
		Node usr = iq.child("usr");
		for (Node l : usr == null ? List.<Node>of() : usr.all("list")) {
			Account a = sv.byWire(l.attr("mid"));
			if (a != null && !r.contains(a))
				r.add(a);
		}
		return r;
	}

	static Iq usr(Iq iq, Group g) {
		return iq.el("usr", "gid", g.id, "gnick", g.name, "gimage", g.image);
	}

	/** 111: a new group of the caller (its owner) and the friends ticked; named after its members. */
	static void create(Session s, Node iq) {
		StandInServer sv = s.server;
		Account me = sv.me(s, iq);
		List<Account> others = listed(sv, iq);
		others.remove(me);
		if (me == null || others.isEmpty()) {
			s.send(Iq.fail(iq, "3"));
			return;
		}
		Group g = new Group(sv.nextId());
		g.owner = me.id;
		g.members.add(me.id);
		List<String> nicks = new ArrayList<>(List.of(me.nick));
		for (Account a : others) {
			g.members.add(a.id);
			nicks.add(a.nick);
		}
		g.name = String.join("、", nicks);
		sv.groups.put(g.id, g);
		StandInServer.log("group " + g.id + " created by " + me.id + ": " + g.members);
		me.groupsChanged();
		s.send(usr(Iq.reply(iq).attr("succ", "1"), g));
		for (Account a : others) {
			a.groupsChanged();
			sv.push(a, usr(new Iq("1111"), g));
		}
	}

	/** 113: no reply; each other member gets the text with the sender's name and the group's. */
	static void text(Session s, Node iq) {
		StandInServer sv = s.server;
		Account me = sv.me(s, iq);
		Group g = mine(sv, me, iq.attr("gid"));
		if (g == null) {
			StandInServer.log("113 dropped: not a member of group " + iq.attr("gid"));
			return;
		}
		String time = StandInServer.time("MM-dd HH:mm");
		for (String id : g.members) {
			Account a = sv.account(id);
			if (a != null && a != me)
				sv.push(a, new Iq("113").attr("from", me.wire()).attr("gid", g.id).attr("time", time)
						.attr("mark", a.mark(me)).attr("gnick", g.name).text("body", iq.text("body")));
		}
	}

	/** 0x11 image / 0x12 voice: acknowledged to the sender, pushed to each other member on its own socket. */
	static void media(BinConn c, Frame f) {
		StandInServer sv = c.server;
		Account me = c.owner;
		Group g = mine(sv, me, f.toId);
		if (g == null) {
			StandInServer.log(c + " group media dropped: not a member of group " + f.toId);
			return;
		}
		c.send(BinConn.ACK);
		String time = StandInServer.time("MM-dd HH:mm");
		for (String id : g.members) {
			Account a = sv.account(id);
			if (a == null || a == me)
				continue;
			String msgId = sv.nextId();
			Frame.Out o = Frame.out(f.type).len(f.payload.length).id(msgId).id(g.id).id(me.wire()).str(time);
			if (f.type == 0x12)
				o.b(f.play);
			StandInServer.log("group " + g.id + String.format(" 0x%02x", f.type) + " from " + me.id + " to " + a.id
					+ ": " + f.payload.length + " bytes");
			sv.pushBinary(a, msgId, o.raw(f.payload).bytes());
		}
	}

	/** 114: the group and its members (the <list> elements stay empty; <gsign> last). */
	static void info(Session s, Node iq) {
		StandInServer sv = s.server;
		Account me = sv.me(s, iq);
		Group g = mine(sv, me, iq.text("gid"));
		if (g == null) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		Account owner = sv.account(g.owner);
		Iq r = Iq.reply(iq).attr("succ", "1").el("usr", "gnick", g.name, "glocal", g.local, "mcn",
				owner == null ? "" : owner.wire());
		for (String id : g.members) {
			Account a = sv.account(id);
			if (a != null)
				r.el("list", "mid", a.wire(), "image", a.image, "mark", me.mark(a));
		}
		s.send(r.text("gsign", g.sign));
	}

	/** 115: the owner changes the name (gnick), intro (gsign) or region (glocal). */
	static void update(Session s, Node iq) {
		StandInServer sv = s.server;
		Account me = sv.me(s, iq);
		Group g = mine(sv, me, iq.text("gid"));
		if (g == null || !g.owner.equals(me.id)) {
			s.send(Iq.fail(iq, "2"));
			return;
		}
		if (iq.text("gnick") != null) {
			g.name = iq.text("gnick");
			for (String id : g.members)
				if (sv.account(id) != null)
					sv.account(id).groupsChanged();
		}
		if (iq.text("gsign") != null)
			g.sign = iq.text("gsign");
		if (iq.text("glocal") != null)
			g.local = iq.text("glocal");
		StandInServer.log("group " + g.id + " now " + g.name + " / " + g.sign + " / " + g.local);
		s.send(Iq.reply(iq).attr("succ", "1"));
	}

	/** 116: a member leaves; when the owner leaves, the group is dissolved and the others get 1161. */
	static void leave(Session s, Node iq) {
		StandInServer sv = s.server;
		Account me = sv.me(s, iq);
		Group g = mine(sv, me, iq.text("gid"));
		if (g == null) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		g.members.remove(me.id);
		me.groupsChanged();
		if (g.owner.equals(me.id)) {
			sv.groups.remove(g.id);
			StandInServer.log("group " + g.id + " dissolved by " + me.id);
			for (String id : g.members) {
				Account a = sv.account(id);
				if (a != null) {
					a.groupsChanged();
					sv.push(a, new Iq("1161").attr("gid", g.id));
				}
			}
		} else {
			StandInServer.log("group " + g.id + ": " + me.id + " left");
		}
		s.send(Iq.reply(iq).attr("succ", "1"));
	}

	/** 117: a member adds people; each new member gets the 117 push with the group. */
	static void add(Session s, Node iq) {
		StandInServer sv = s.server;
		Account me = sv.me(s, iq);
		Node usr = iq.child("usr");
		Group g = mine(sv, me, usr == null ? null : usr.attr("gid"));
		if (g == null) {
			s.send(Iq.fail(iq, "2"));
			return;
		}
		s.send(Iq.reply(iq).attr("succ", "1"));
		for (Account a : listed(sv, iq)) {
			if (g.members.add(a.id)) {
				StandInServer.log("group " + g.id + ": " + a.id + " added by " + me.id);
				a.groupsChanged();
				sv.push(a, usr(new Iq("117"), g));
			}
		}
	}

	/** 118: the owner removes members; each removed one gets the 118 push and loses the group. */
	static void remove(Session s, Node iq) {
		StandInServer sv = s.server;
		Account me = sv.me(s, iq);
		Node usr = iq.child("usr");
		Group g = mine(sv, me, usr == null ? null : usr.attr("gid"));
		if (g == null || !g.owner.equals(me.id)) {
			s.send(Iq.fail(iq, "2"));
			return;
		}
		s.send(Iq.reply(iq).attr("succ", "1"));
		for (Account a : listed(sv, iq)) {
			if (a != me && g.members.remove(a.id)) {
				StandInServer.log("group " + g.id + ": " + a.id + " removed by " + me.id);
				a.groupsChanged();
				sv.push(a, new Iq("118").attr("gid", g.id));
			}
		}
	}
}
