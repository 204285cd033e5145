/*
 * Part of the server stand-in (stands in for the fleethxt servers): the phone-message gateway.
 * A 150 goes at once, as a 151 carrying the sender's bound number in plain text, to the online account
 * that has bound the number it is addressed to; the reply then says delivered (succ 1, with the uid). When no account
 * has bound the number, or that account is offline, it fails (succ 0, code 4, with the uid). The client never
 * acknowledges a 151, so it is sent once and not kept.
 */
package stubs.server;

final class PhoneMsg {
	private PhoneMsg() {}

	static void register(StandInServer s) {
		s.on("150", PhoneMsg::send);
	}

	static void send(Session s, Node iq) {
		StandInServer sv = s.server;
		Account from = s.account, to = sv.byPhone(Codec.dec(iq.attr("top")));
		boolean delivered = from != null && to != null && sv.sendNow(to, new Iq("151").attr("id", sv.nextId())
				.attr("fmp", from.phone).attr("time", StandInServer.time("yyyy-MM-dd HH:mm:ss")).text("body", iq.text("body")));
		Iq r = Iq.reply(iq).attr("succ", delivered ? "1" : "0").attr("uid", iq.attr("uid"));
		s.send(delivered ? r : r.text("code", "4"));
	}
}
