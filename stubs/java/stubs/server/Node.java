/*
 * Part of the server stand-in (stands in for the fleethxt servers): one XML frame the client sent, parsed.
 * The client writes its frames with the Android XmlSerializer: elements, attributes, text and the usual entities.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Node {
	public final String name;
	public final Map<String, String> attrs = new LinkedHashMap<>();
	public final List<Node> children = new ArrayList<>();
	/** The text directly inside this element. */
	public String text = "";

	private Node(String name) {
		this.name = name;
	}

	public String attr(String key) {
		return attrs.get(key);
	}

	/** The first child called name, or null. */
	public Node child(String name) {
		for (Node c : children)
			if (c.name.equals(name))
				return c;
		return null;
	}

	/** The text of the first child called name, or null when there is no such child. */
	public String text(String name) {
		Node c = child(name);
		return c == null ? null : c.text;
	}

	public List<Node> all(String name) {
		List<Node> r = new ArrayList<>();
		for (Node c : children)
			if (c.name.equals(name))
				r.add(c);
		return r;
	}

	public static Node parse(String xml) {
		int[] p = { 0 };
		skip(xml, p);
		while (xml.startsWith("<?", p[0]) || xml.startsWith("<!--", p[0])) {
			p[0] = xml.indexOf(xml.startsWith("<?", p[0]) ? "?>" : "-->", p[0]) + 2;
			if (p[0] < 2)
				throw new IllegalArgumentException("unclosed " + xml);
			skip(xml, p);
		}
		return element(xml, p);
	}

	private static Node element(String s, int[] p) {
		if (s.charAt(p[0]) != '<')
			throw new IllegalArgumentException("no element at " + p[0] + ": " + s);
		Node n = new Node(name(s, p, 1));
		while (true) {
			skip(s, p);
			if (s.startsWith("/>", p[0])) {
				p[0] += 2;
				return n;
			}
			if (s.charAt(p[0]) == '>')
				break;
			String key = name(s, p, 0);
			skip(s, p);
			if (s.charAt(p[0]++) != '=')
				throw new IllegalArgumentException("attribute without value: " + s);
			skip(s, p);
			char q = s.charAt(p[0]++);
			int end = s.indexOf(q, p[0]);
			if (end < 0 || q != '"' && q != '\'')
				throw new IllegalArgumentException("bad attribute: " + s);
			n.attrs.put(key, unescape(s.substring(p[0], end)));
			p[0] = end + 1;
		}
		p[0]++;
		StringBuilder text = new StringBuilder();
		while (true) {
			int lt = s.indexOf('<', p[0]);
			if (lt < 0)
				throw new IllegalArgumentException("unclosed <" + n.name + ">: " + s);
			text.append(unescape(s.substring(p[0], lt)));
			p[0] = lt;
			if (s.startsWith("</", lt)) {
				p[0] = s.indexOf('>', lt) + 1;
				n.text = text.toString();
				return n;
			} else if (s.startsWith("<![CDATA[", lt)) {
				int e = s.indexOf("]]>", lt);
				text.append(s, lt + 9, e);
				p[0] = e + 3;
			} else if (s.startsWith("<!--", lt)) {
				p[0] = s.indexOf("-->", lt) + 3;
			} else {
				n.children.add(element(s, p));
			}
		}
	}

	private static String name(String s, int[] p, int skip) {
		int b = p[0] += skip;
		while (p[0] < s.length() && " \t\r\n/>=".indexOf(s.charAt(p[0])) < 0)
			p[0]++;
		if (b == p[0])
			throw new IllegalArgumentException("no name at " + b + ": " + s);
		return s.substring(b, p[0]);
	}

	private static void skip(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0])))
			p[0]++;
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int semi = s.indexOf(';', i);
			if (s.charAt(i) != '&' || semi < 0) {
				b.append(s.charAt(i));
				continue;
			}
			String e = s.substring(i + 1, semi);
			String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\""
					: e.equals("apos") ? "'" : null;
			try {
				if (r == null && e.startsWith("#x"))
					r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
				else if (r == null && e.startsWith("#"))
					r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} catch (IllegalArgumentException ex) {
				r = null;
			}
			if (r == null) {
				b.append('&');
			} else {
				b.append(r);
				i = semi;
			}
		}
		return b.toString();
	}
}
