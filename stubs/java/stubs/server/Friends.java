/*
 * Part of the server stand-in (stands in for the fleethxt servers): contacts and friends, answered from the in-memory
 * accounts.
 * 104 user lookup, 105 friend request (push 1051 to the target), 124 accept (push 1241 to the requester), 106 friend
 * profile, 107 delete (push 1071 to the other side), 120 remark, 132 block (push 132 to the blocked user) and unblock,
 * 134 phone-book match on the address-book socket. Friendship is mutual; a block is kept in Account.blocked (the
 * blocker's side), where the message relay (108) finds whom to refuse; unblocking leaves both as strangers, as the
 * client shows them.
 */
package stubs.server;

final class Friends {
	private Friends() {}

	static void register(StandInServer s) {
		s.on("104", Friends::lookup);
		s.on("105", Friends::request);
		s.on("124", Friends::accept);
		s.on("106", Friends::profile);
		s.on("107", Friends::delete);
		s.on("120", Friends::remark);
		s.on("132", Friends::block);
		s.onAb("134", Friends::phoneBook);
	}

	/** By id (<fid>, wire id) or by phone (<phone>, plain); phone search only where the user allows it (bynum). */
	static void lookup(Session s, Node iq) {
		Account me = s.server.me(s, iq), u;
		if (iq.text("fid") != null) {
			u = s.server.byWire(iq.text("fid"));
		} else {
			u = s.server.byPhone(iq.text("phone"));
			if (u != null && "0".equals(u.bynum))
				u = null;
		}
		if (me == null || u == null) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		String relate = me.blocked.contains(u.id) ? "3" : me.friends.containsKey(u.id) ? "1"
				: u.requests.contains(me.id) ? "2" : "0";
		s.send(Iq.reply(iq).attr("succ", "1").el("usr", "mcn", u.wire(), "nick", u.nick, "image", u.image, "sex", u.sex,
				"local", u.local, "relate", relate).text("sign", u.sign));
	}

	/** Asks the target to become a friend; refused for unknown users, oneself, friends and who blocked me. */
	static void request(Session s, Node iq) {
		Account me = s.server.me(s, iq), u = s.server.byWire(iq.text("fd"));
		if (me == null || u == null || u == me) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		if (me.friends.containsKey(u.id) || u.blocked.contains(me.id)) {
			s.send(Iq.fail(iq, "3"));
			return;
		}
		u.requests.add(me.id);
		s.send(Iq.reply(iq).attr("succ", "1"));
		s.server.push(u, new Iq("1051").el("usr", "friendmcn", me.wire(), "friendnick", me.nick, "image", me.image));
	}

	/** Accepts a request the requester sent me: both become friends and the requester hears of it. The reply carries no
	 *  <usr>: the accepting client adds the friend from its request row itself (NewFriendActivity.AddFriendMethos). */
	static void accept(Session s, Node iq) {
		Account me = s.server.me(s, iq), u = s.server.byWire(iq.text("fd"));
		if (me == null || u == null || !me.requests.remove(u.id)) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		u.requests.remove(me.id);
		me.friends.put(u.id, "");
		u.friends.put(me.id, "");
		me.friendsChanged();
		u.friendsChanged();
		s.send(Iq.reply(iq).attr("succ", "1"));
		s.server.push(u, new Iq("1241").el("usr", "mcn", me.wire(), "nick", me.nick, "image", me.image));
	}

	static void profile(Session s, Node iq) {
		Account me = s.server.me(s, iq), u = s.server.byWire(iq.text("fd"));
		if (me == null || u == null) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		s.send(Iq.reply(iq).attr("succ", "1").el("usr", "mark", me.mark(u), "nick", u.nick,
				"image", u.image, "sex", u.sex, "local", u.local).text("sign", u.sign));
	}

	static void delete(Session s, Node iq) {
		Account me = s.server.me(s, iq), u = s.server.byWire(iq.text("fd"));
		if (me == null || u == null || me.friends.remove(u.id) == null) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		u.friends.remove(me.id);
		me.blocked.remove(u.id);
		me.friendsChanged();
		u.friendsChanged();
		s.send(Iq.reply(iq).attr("succ", "1"));
		s.server.push(u, new Iq("1071").attr("mcn", me.wire()));
	}

	static void remark(Session s, Node iq) {
		Node usr = iq.child("usr");
		Account me = usr == null ? null : s.account != null ? s.account : s.server.byWire(usr.attr("mcn"));
		Account u = usr == null ? null : s.server.byWire(usr.attr("fd"));
		if (me == null || u == null || !me.friends.containsKey(u.id)) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		me.friends.put(u.id, usr.attr("mk"));
		me.friendsChanged();
		s.send(Iq.reply(iq).attr("succ", "1"));
	}

	/** fg 1 blocks a friend (who is told); fg 0 lifts it, and the two are strangers afterwards. */
	static void block(Session s, Node iq) {
		Account me = s.server.me(s, iq), u = s.server.byWire(iq.text("fd"));
		boolean on = "1".equals(iq.attr("fg"));
		if (me == null || u == null || (on ? !me.friends.containsKey(u.id) : !me.blocked.contains(u.id))) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		if (on) {
			me.blocked.add(u.id);
		} else {
			me.blocked.remove(u.id);
			me.friends.remove(u.id);
			u.friends.remove(me.id);
			u.friendsChanged();
		}
		me.friendsChanged();
		s.send(Iq.reply(iq).attr("succ", "1"));
		if (on)
			s.server.push(u, new Iq("132").attr("mcn", me.wire()).attr("fg", "1"));
	}

	/** Each number as received: rl 2 a friend, 1 a user, 0 nobody (to invite). */
	static void phoneBook(Session s, Node iq) {
		Account me = s.server.meOrFail(s, iq);
		if (me == null)
			return;
		Iq r = Iq.reply(iq).attr("succ", "1");
		for (Node l : iq.all("list")) {
			Account u = s.server.byPhone(l.attr("ph"));
			r.el("list", "ph", l.attr("ph"), "rl", u == null ? "0" : me.friends.containsKey(u.id) ? "2" : "1",
					"mcn", u == null ? "" : u.wire());
		}
		s.send(r);
	}
}
