/*
 * Part of the server stand-in (stands in for the fleethxt servers): one group, kept in memory.
 * The groups area adds what else it needs.
 */
package stubs.server;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Group {
	/** The gid exactly as it travels (the client never decodes it). */
	public final String id;
	public String name = "", image = "h0", local = "", sign = "";
	/** Plain ids: the owner, and every member (the owner included). */
	public String owner;
	public final Set<String> members = new LinkedHashSet<>();

	public Group(String id) {
		this.id = id;
	}
}
