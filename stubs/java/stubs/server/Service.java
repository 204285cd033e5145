/*
 * Part of the server stand-in (stands in for the fleethxt servers): one service account, a public service (140) or a
 * subscription (136), kept in memory. The service-account area fills them from its data file and adds fields.
 */
package stubs.server;

public final class Service {
	/** The psid / scid exactly as it travels. */
	public final String id;
	/** true: a subscription (scid, followed through 138); false: a public service (psid, listed to everyone). */
	public final boolean sub;
	/** name must not be empty: the client takes its first letter. */
	public String name = "", image = "h2";

	public Service(String id, boolean sub) {
		this.id = id;
		this.sub = sub;
	}
}
