/*
 * Part of the server stand-in (stands in for the fleethxt servers): one user account, kept in memory.
 * Area handlers add the fields their area needs.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class Account {
	/** Data versions come from one counter, so two accounts never share a version the client may have cached. */
	private static final AtomicLong VERSIONS = new AtomicLong();

	/** The 7-digit number in plain text; on the wire it travels as wire(). */
	public final String id;
	/** Plain texts: the phone number ("" when none is bound) and the password. */
	public String phone = "", password;
	public String nick = "", sex = "1", local = "", sign = "", image = "h0";
	/** Privacy flags, "0"/"1", as 109 reports and 110 sets them. */
	public String test = "0", bynum = "1", bynick = "1", addl = "1", map = "0", near = "0";
	/** Friend id (plain) -> my remark for that friend ("" = none: the friend's nick is shown). */
	public final Map<String, String> friends = new LinkedHashMap<>();
	/** Ids (plain) I blocked. */
	public final Set<String> blocked = new LinkedHashSet<>();
	/** Ids (plain) whose friend request to me waits for my answer. */
	public final Set<String> requests = new LinkedHashSet<>();
	/** Ids of the subscriptions (Service.id) I follow. */
	public final Set<String> subs = new LinkedHashSet<>();
	/** The data versions the login reply announces (friend list, my info, group list). */
	public String friendsVer, infoVer, groupsVer;

	public Account(String id) {
		this.id = id;
		friendsChanged();
		infoChanged();
		groupsChanged();
	}

	/** The name I see for a: my remark for a, else a's nick. */
	public String mark(Account a) {
		String m = friends.getOrDefault(a.id, "");
		return m.isEmpty() ? a.nick : m;
	}

	public String wire() {
		return Codec.enc(id);
	}

	public void friendsChanged() {
		friendsVer = String.valueOf(VERSIONS.incrementAndGet());
	}

	public void infoChanged() {
		infoVer = String.valueOf(VERSIONS.incrementAndGet());
	}

	public void groupsChanged() {
		groupsVer = String.valueOf(VERSIONS.incrementAndGet());
	}
}
