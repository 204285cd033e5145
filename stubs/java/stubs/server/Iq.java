/*
 * Part of the server stand-in (stands in for the fleethxt servers): builds one XML frame for the client.
 * The frame always ends with "</iq>" (never <iq .../>: the client cuts frames by searching "<iq" and "</iq>").
 * The client's XmlParsing reads some elements with nextText() and then nextTag(), which makes it skip the element right
 * after them; so text() marks its element, and the next element added is preceded by an unused empty <x/>.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Iq {
	private final Map<String, String> attrs = new LinkedHashMap<>();
	private final StringBuilder inner = new StringBuilder();
	private boolean afterText;
	private String body = "";

	/** An iq with this seq attribute (none when seq is null). */
	public Iq(String seq) {
		if (seq != null)
			attrs.put("seq", seq);
	}

	/** A reply to req: the same seq. */
	public static Iq reply(Node req) {
		return new Iq(req.attr("seq"));
	}

	/** A failure reply to req: succ="0" and the code (never use "0" but for "balance exhausted"). */
	public static Iq fail(Node req, String code) {
		return reply(req).attr("succ", "0").text("code", code);
	}

	public Iq attr(String key, String value) {
		attrs.put(key, value);
		return this;
	}

	/** Adds the empty element <name k1="v1" k2="v2" .../>. */
	public Iq el(String name, String... keysAndValues) {
		gap();
		inner.append('<').append(name);
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			inner.append(' ').append(keysAndValues[i]).append("=\"").append(esc(keysAndValues[i + 1], true)).append('"');
		inner.append("/>");
		return this;
	}

	/** Adds <name>value</name>. */
	public Iq text(String name, String value) {
		gap();
		inner.append('<').append(name).append('>').append(esc(value, false)).append("</").append(name).append('>');
		afterText = true;
		return this;
	}

	/** The text of the iq itself (133 notices, the bare <iq>135</iq> command). */
	public Iq body(String text) {
		body = text;
		return this;
	}

	private void gap() {
		if (afterText)
			inner.append("<x/>");
		afterText = false;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("<iq");
		for (Map.Entry<String, String> a : attrs.entrySet())
			b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue(), true)).append('"');
		return b.append('>').append(inner).append(esc(body, false)).append("</iq>").toString();
	}

	public static String esc(String s, boolean attr) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append(attr ? "&quot;" : "\""); break;
			case '\n': case '\r': case '\t': b.append(attr ? "&#" + (int) c + ";" : String.valueOf(c)); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
