/*
 * Part of the server stand-in (stands in for the fleethxt billing): balances, recharge cards (130) and the system
 * notice about balance and quota (133 push). Recharge is billing: no card is paid here, so every card is refused
 * (code 1, the card password is not valid); only tests put paid cards into PAID. A paid card credits the account it
 * is for, once; someone else's top-up reaches that account as a 1301 push.
 */
package stubs.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Billing {
	/** Paid cards (the 24-character card password) -> their value in yuan. Nothing in the stand-in adds to it. */
	public static final Map<String, Integer> PAID = new ConcurrentHashMap<>();
	/** The messages one may send each month, by text, image and voice. */
	static final int[] QUOTA = { 500, 100, 100 };
	private static final Set<String> USED = new HashSet<>();
	/** Plain account id -> balance in yuan. */
	private static final Map<String, Integer> BALANCE = new HashMap<>();

	private Billing() {}

	static void register(StandInServer s) {
		s.on("130", Billing::recharge);
	}

	static void recharge(Session s, Node iq) {
		Account me = s.server.me(s, iq);
		Account to = iq.attr("user") != null ? s.server.byWire(iq.attr("user")) : me;
		String card = Codec.dec(iq.attr("rcg"));
		if (me == null || to == null) {
			s.send(Iq.fail(iq, "3"));
			return;
		}
		if (USED.contains(card)) {
			s.send(Iq.fail(iq, "2"));
			return;
		}
		Integer money = PAID.remove(card);
		if (money == null) {
			StandInServer.log("card refused (unpaid) for " + to.id);
			s.send(Iq.fail(iq, "1"));
			return;
		}
		USED.add(card);
		BALANCE.merge(to.id, money, Integer::sum);
		StandInServer.log("account " + to.id + " recharged " + money + " by " + me.id);
		if (to != me)
			s.server.push(to, new Iq("1301").attr("mark", me.nick).attr("money", String.valueOf(money))
					.attr("time", StandInServer.time("MM-dd HH:mm")).attr("image", me.image)
					.attr("yue", String.valueOf(balance(to))));
		s.send(Iq.reply(iq).attr("succ", "1").attr("money", String.valueOf(money))
				.attr("yue", String.valueOf(balance(me))));
	}

	static int balance(Account a) {
		return BALANCE.getOrDefault(a.id, 0);
	}

	/** Pushes the system notice: balance and what is left of this month's text, image and voice quota. */
	public static void notice(Account a) {
		int[] sent = Stats.sent(a);
		StandInServer.get().push(a, new Iq("133").body(balance(a) + "," + Math.max(0, QUOTA[0] - sent[0]) + ","
				+ Math.max(0, QUOTA[1] - sent[1]) + "," + Math.max(0, QUOTA[2] - sent[2])));
	}
}
