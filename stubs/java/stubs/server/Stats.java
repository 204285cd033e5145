/*
 * Part of the server stand-in (stands in for the fleethxt servers): message statistics (149), counted per account and
 * month from the messages the server relayed: a client's message requests (108, 144, 113, 139, 142) and media uploads
 * count as sent, the message pushes to it as received. The three kinds (tp) are 0 friends, 1 groups, 2 subscription
 * and service accounts; each counts text, image and voice.
 */
package stubs.server;

import java.util.HashMap;
import java.util.Map;

final class Stats {
	/** "id year month" -> for each tp, for text, image, voice: sent, received. */
	private static final Map<String, int[]> COUNTS = new HashMap<>();

	private Stats() {}

	static void register(StandInServer s) {
		s.on("149", Stats::statistics);
	}

	/** tp * 3 + media (0 text, 1 image, 2 voice) of a message request or push, or -1. */
	static int kind(String seq) {
		return "108".equals(seq) ? 0 : "113".equals(seq) ? 3 : "139".equals(seq) || "142".equals(seq)
				|| "144".equals(seq) ? 6 : -1;
	}

	/** The same for a binary media frame type (0x01/0x02 friends, 0x11/0x12 groups, 0x41/0x42 services). */
	static int kind(int type) {
		int tp = type >> 4 == 4 ? 2 : type >> 4, media = type & 0x0F;
		return tp > 2 || media < 1 || media > 2 ? -1 : tp * 3 + media;
	}

	/** The seq of a frame built by Iq ("<iq seq=\"108\" ..."), or null. */
	static String seq(String frame) {
		return frame.startsWith("<iq seq=\"") ? frame.substring(9, frame.indexOf('"', 9)) : null;
	}

	static synchronized void count(Account a, int kind, boolean received) {
		if (a == null || kind < 0)
			return;
		COUNTS.computeIfAbsent(a.id + " " + StandInServer.time("yyyy M"), k -> new int[18])[kind * 2 + (received ? 1 : 0)]++;
	}

	/** Text, image and voice sent this month, all kinds together. */
	static synchronized int[] sent(Account a) {
		int[] c = COUNTS.getOrDefault(a.id + " " + StandInServer.time("yyyy M"), new int[18]), r = new int[3];
		for (int i = 0; i < 9; i++)
			r[i % 3] += c[i * 2];
		return r;
	}

	static void statistics(Session s, Node iq) {
		Account a = s.server.meOrFail(s, iq);
		if (a == null)
			return;
		int[] c;
		synchronized (Stats.class) {
			c = COUNTS.getOrDefault(a.id + " " + iq.attr("yea") + " " + iq.attr("mon"), new int[18]).clone();
		}
		Iq r = Iq.reply(iq).attr("succ", "1");
		for (int tp = 0; tp < 3; tp++) {
			int b = tp * 6;
			r.el("dt", "tp", String.valueOf(tp), "sd", String.valueOf(c[b] + c[b + 2] + c[b + 4]),
					"rc", String.valueOf(c[b + 1] + c[b + 3] + c[b + 5]), "txs", String.valueOf(c[b]),
					"imgs", String.valueOf(c[b + 2]), "vcs", String.valueOf(c[b + 4]), "txr", String.valueOf(c[b + 1]),
					"imgr", String.valueOf(c[b + 3]), "vcr", String.valueOf(c[b + 5]));
		}
		s.send(r);
	}
}
