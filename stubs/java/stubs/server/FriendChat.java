/*
 * Part of the server stand-in (stands in for the fleethxt servers): one-to-one chat.
 * A 108 text goes to the friend as a push kept until its receipt. A 144 text to the assistant goes to the
 * account that answers for it (the editor), and the editor's 144 texts reach the user as coming from the assistant.
 * Friend images (0x01, image socket) and voice (0x02, file socket) are acknowledged on the socket they came on and
 * pushed to the friend's media sockets. Texts and media are relayed only to an account that has the sender among its
 * friends and has not blocked it; media that cannot be relayed get no acknowledgement.
 */
package stubs.server;

public final class FriendChat {
	/** The assistant's wire id as the client writes it. */
	static final String ASSISTANT = "LfU2vkfCBZo=";
	/** The account that answers for the assistant, or null. */
	public static volatile Account editor;

	private FriendChat() {}

	static void register(StandInServer s) {
		s.on("108", FriendChat::text);
		s.on("144", FriendChat::assistant);
		s.onBinary(0x01, FriendChat::media);
		s.onBinary(0x02, FriendChat::media);
	}

	static void text(Session s, Node iq) {
		Account from = s.server.me(s, iq), to = s.server.byWire(iq.attr("to"));
		if (relayable(from, to))
			push(s.server, to, "108", from.wire(), iq.text("body"));
	}

	static void assistant(Session s, Node iq) {
		Account from = s.server.me(s, iq), to = s.server.byWire(iq.attr("to")), ed = editor;
		if (from == null) {
			StandInServer.log("144 from an unknown sender dropped");
		} else if (ASSISTANT.equals(iq.attr("to"))) {
			if (ed != null)
				push(s.server, ed, "144", from.wire(), iq.text("body"));
			else
				StandInServer.log("144 from " + from.id + ": nobody answers for the assistant");
		} else if (from == ed && to != null) {
			push(s.server, to, "144", ASSISTANT, iq.text("body"));
		} else {
			StandInServer.log("144 from " + from.id + " to " + iq.attr("to") + " dropped");
		}
	}

	static void media(BinConn c, Frame f) {
		StandInServer s = c.server;
		Account from = s.account(f.fromId), to = s.account(f.toId);
		if (!relayable(from, to))
			return;
		c.send(BinConn.ACK);
		String id = s.nextId();
		Frame.Out o = Frame.out(f.type).len(f.payload.length).id(id).id(from.wire()).str(StandInServer.time("MM-dd HH:mm"));
		if (f.type == 0x02)
			o.b(f.play);
		s.pushBinary(to, id, o.raw(f.payload).bytes());
	}

	private static boolean relayable(Account from, Account to) {
		boolean ok = from != null && to != null && to.friends.containsKey(from.id) && !to.blocked.contains(from.id);
		if (!ok)
			StandInServer.log("not relayed from " + (from == null ? "?" : from.id) + " to " + (to == null ? "?" : to.id));
		return ok;
	}

	private static void push(StandInServer s, Account to, String seq, String from, String body) {
		s.push(to, new Iq(seq).attr("from", from).attr("time", StandInServer.time("MM-dd HH:mm")).text("body", body));
	}
}
