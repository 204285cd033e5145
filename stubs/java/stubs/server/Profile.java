/*
 * Part of the server stand-in (stands in for the fleethxt servers): my own account's data. 110 changes one field of
 * the profile, the privacy switches or the password (the administrator "111111" may reset another account's
 * password); the head picture comes as a 0x31 upload on the image socket and is then served over HTTP as
 * /headh/h<id>.jpg; 147 binds the new phone number with the code of a 148 (Register).
 */
package stubs.server;

final class Profile {
	/** The administrator's plain id (ResetPassActivity). */
	static final String ADMIN = "111111";

	private Profile() {}

	static void register(StandInServer s) {
		s.on("110", Profile::update);
		s.on("147", Profile::bind);
		s.onBinary(0x31, Profile::head);
	}

	static void update(Session s, Node iq) {
		Account me = s.account, a = s.server.byWire(iq.text("mcn"));
		Node field = iq.children.size() > 1 ? iq.children.get(1) : null;
		if (a == null || field == null) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		if (a != me && (me == null || !me.id.equals(ADMIN) || !field.name.equals("pwd"))) {
			s.send(Iq.fail(iq, "5"));
			return;
		}
		String v = field.text;
		switch (field.name) {
		case "nick": a.nick = v; break;
		case "sign": a.sign = v; break;
		case "sex": a.sex = v; break;
		case "local": a.local = v; break;
		case "image": a.image = v; break;
		case "pwd": a.password = Codec.dec(v); break;
		case "test": a.test = v; break;
		case "bynum": a.bynum = v; break;
		case "bynick": a.bynick = v; break;
		case "addl": a.addl = v; break;
		case "phone":
			Account other = s.server.byPhone(v);
			if (other != null && other != a) {
				s.send(Iq.fail(iq, "3"));
				return;
			}
			a.phone = v;
			break;
		default:
			s.send(Iq.fail(iq, "4"));
			return;
		}
		changed(s.server, a);
		StandInServer.log("account " + a.id + " " + field.name + " changed");
		s.send(Iq.reply(iq).attr("succ", "1"));
	}

	/** My info changed; my friends' lists show my name and head, so theirs changed too. */
	private static void changed(StandInServer sv, Account a) {
		a.infoChanged();
		for (String id : a.friends.keySet()) {
			Account f = sv.account(id);
			if (f != null)
				f.friendsChanged();
		}
	}

	static void bind(Session s, Node iq) {
		Account a = s.server.me(s, iq);
		String phone = Codec.dec(iq.text("ph"));
		Account owner = s.server.byPhone(phone);
		if (a == null || owner != null && owner != a) {
			s.send(Iq.fail(iq, "3"));
			return;
		}
		if (!Register.take(phone, "3", Codec.dec(iq.text("cd")))) {
			s.send(Iq.fail(iq, "2"));
			return;
		}
		a.phone = phone;
		changed(s.server, a);
		StandInServer.log("account " + a.id + " bound to phone " + phone);
		s.send(Iq.reply(iq).attr("succ", "1"));
	}

	/** 0x31: the head picture; afterwards the account's image is its own id, which clients fetch over HTTP. */
	static void head(BinConn c, Frame f) {
		Account a = c.server.account(f.fromId);
		if (a == null || f.payload.length == 0) {
			c.send(Frame.out(0x31).b(0).bytes());
			return;
		}
		c.server.publish("/headh/h" + a.id + ".jpg", f.payload);
		a.image = a.id;
		changed(c.server, a);
		c.send(Frame.out(0x31).b(1).id(a.id).bytes());
	}
}
