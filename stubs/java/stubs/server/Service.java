/*
 * Part of the server stand-in (stands in for the fleethxt servers): one service account, a public service (140) or a
 * subscription (136), kept in memory. The service-account area (Services) fills them from its data file.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

public final class Service {
	/** The psid / scid exactly as it travels. */
	public final String id;
	/** true: a subscription (scid, followed through 138); false: a public service (psid, listed to everyone). */
	public final boolean sub;
	/** name must not be empty: the client takes its first letter. */
	public String name = "", image = "h2";
	/** Its certification (lc) and what it offers (fun), shown on its profile. */
	public String local = "", intro = "";
	/** What it publishes, in order, and how many "publish next post" triggers it had. */
	public final List<Post> posts = new ArrayList<>();
	public int published;
	/** What users sent it, one line each: "<plain user id> <kind> <text or size>". */
	public final List<String> inbox = new ArrayList<>();

	public Service(String id, boolean sub) {
		this.id = id;
		this.sub = sub;
	}

	/** One post. kind "text": a text with the link of its page; "article": a cover picture, the title and the link;
	 *  "voice": a voice clip of text seconds. */
	public static final class Post {
		public final String kind, title, text, link;

		public Post(String kind, String title, String text, String link) {
			this.kind = kind;
			this.title = title;
			this.text = text;
			this.link = link;
		}
	}
}
