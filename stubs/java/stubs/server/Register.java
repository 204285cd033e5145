/*
 * Part of the server stand-in (stands in for the fleethxt servers): the verification codes a real server sends by SMS
 * (148: tp 1 registration, 2 password retrieval, 3 phone binding), registration (102) and the password reset by code
 * (152). A code is made at random and written to the log
 * ("验证码 <phone>: <code>"), where the user reads it; it is good for one use.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class Register {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** "phone/tp" -> the code last sent for it. */
	private static final Map<String, String> CODES = new HashMap<>();

	private Register() {}

	static void register(StandInServer s) {
		s.on("148", Register::code);
		s.on("102", Register::signUp);
		s.on("152", Register::reset);
	}

	/** True when code is the one sent to the phone for tp; the code is used up. For 147 (phone binding) too. */
	public static synchronized boolean take(String phone, String tp, String code) {
		return code != null && code.equals(CODES.get(phone + "/" + tp)) && CODES.remove(phone + "/" + tp) != null;
	}

	static void code(Session s, Node iq) {
		StandInServer sv = s.server;
		String tp = iq.attr("tp"), phone = Codec.dec(iq.text("ph"));
		Account a = phone == null ? null : sv.byPhone(phone);
		if (phone == null || !phone.matches("\\d{11}")) {
			s.send(Iq.fail(iq, "1"));
		} else if ("1".equals(tp) && a != null) {
			s.send(Iq.fail(iq, "3"));
		} else if ("2".equals(tp) && a == null) {
			s.send(Iq.fail(iq, "1"));
		} else if ("3".equals(tp) && (sv.me(s, iq) == null || a != null)) {
			s.send(Iq.fail(iq, "3"));
		} else {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			synchronized (Register.class) {
				CODES.put(phone + "/" + tp, code);
			}
			StandInServer.log("验证码 " + phone + ": " + code);
			s.send(Iq.reply(iq).attr("succ", "1"));
		}
	}

	static void signUp(Session s, Node iq) {
		StandInServer sv = s.server;
		String phone = Codec.dec(iq.text("phone")), pwd = Codec.dec(iq.text("pwd"));
		if (phone == null || pwd == null || pwd.isEmpty()) {
			s.send(Iq.fail(iq, "1"));
		} else if (sv.byPhone(phone) != null) {
			s.send(Iq.fail(iq, "3"));
		} else if (!take(phone, "1", Codec.dec(iq.text("cd")))) {
			StandInServer.log("registration of " + phone + " refused: wrong code");
			s.send(Iq.fail(iq, "1"));
		} else {
			Account a = sv.account(sv.createAccount(phone, pwd, iq.text("nk")));
			a.local = iq.text("local") == null ? "" : iq.text("local");
			s.send(Iq.reply(iq).attr("succ", "1").text("mcn", a.wire()));
		}
	}

	static void reset(Session s, Node iq) {
		String phone = Codec.dec(iq.text("ph")), pwd = Codec.dec(iq.text("pwd"));
		Account a = phone == null ? null : s.server.byPhone(phone);
		if (a == null || pwd == null || pwd.isEmpty() || !take(phone, "2", Codec.dec(iq.text("cd")))) {
			s.send(Iq.fail(iq, "1"));
			return;
		}
		a.password = pwd;
		StandInServer.log("password of " + a.id + " reset");
		s.send(Iq.reply(iq).attr("succ", "1"));
	}
}
