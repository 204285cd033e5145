/*
 * Part of the server stand-in (stands in for the fleethxt servers): the service accounts, subscriptions and public
 * services. Their accounts and posts come from
 * stubs/data/services.txt; the pages of the posts are published on the web server when it starts.
 * - 137 search a subscription by number or name, 138 subscribe / cancel, 141 a public service's profile (136 and 140,
 *   the lists, are answered by Login from Account.subs and the services).
 * - publishNext(number), the trigger "publish next post": the account sends its next post (after the last one, the
 *   first again) to its subscribers (a subscription) or to every account (a public service). A "text" post goes out
 *   as a 139/142 text with the link of its page, an "article" as a 0x41 picture with title and link (a generated cover),
 *   a "voice" post as a 0x42 clip (generated AMR silence of its length).
 * - What users send (139/142 texts, 0x41 images, 0x42 voice clips) goes to the account's inbox. A text is answered
 *   with the account's posts whose title the text contains or whose title contains the text; when there is none, with
 *   a text saying so and listing the titles. Images and voice clips are acknowledged and kept, not answered.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public final class Services {
	private Services() {}

	static void register(StandInServer s) throws IOException {
		File data = new File(System.getProperty("stubs.data", "stubs/data"), "services.txt");
		Service last = null;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] c = line.split("\t");
			if (line.startsWith("#") || c.length < 4) {
				continue;
			} else if (c[0].equals("post")) {
				String path = "/article/" + Codec.dec(last.id) + "/" + (last.posts.size() + 1) + ".html";
				boolean page = !c[1].equals("voice");
				last.posts.add(new Service.Post(c[1], c[2], c[3], page ? "http://" + s.announce
						+ (s.httpPort == 80 ? "" : ":" + s.httpPort) + path : ""));
				if (page)
					s.publish(path, ("<html><head><meta charset=\"utf-8\"><title>" + Iq.esc(c[2], false)
							+ "</title></head><body><h1>" + Iq.esc(c[2], false) + "</h1><p>" + Iq.esc(c[3], false)
							+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				last = new Service(Codec.enc(c[1]), c[0].equals("sc"));
				last.name = c[2];
				last.image = c[3];
				last.local = c[4];
				last.intro = c[5];
				s.services.put(last.id, last);
			}
		}
		s.on("137", Services::search);
		s.on("138", Services::subscribe);
		s.on("141", Services::profile);
		s.on("139", Services::text);
		s.on("142", Services::text);
		s.onBinary(0x41, Services::media);
		s.onBinary(0x42, Services::media);
	}

	/** The trigger "publish next post" of the account with this number; returns the post. */
	public static Service.Post publishNext(String number) throws IOException {
		StandInServer sv = StandInServer.get();
		synchronized (sv) {
			Service svc = sv.services.get(Codec.enc(number));
			Service.Post p = svc.posts.get(svc.published++ % svc.posts.size());
			StandInServer.log("service " + number + " publishes " + p.title);
			for (Account a : sv.accounts.values())
				if (!svc.sub || a.subs.contains(svc.id))
					deliver(sv, svc, p, a);
			return p;
		}
	}

	static void search(Session s, Node iq) {
		Account a = s.server.me(s, iq);
		String id = iq.text("scid"), name = iq.text("scnm");
		for (Service sc : s.server.services.values()) {
			if (sc.sub && (id != null ? sc.id.equals(id) : name != null && !name.isEmpty() && sc.name.contains(name))) {
				s.send(Iq.reply(iq).attr("succ", "1").el("usr", "scid", sc.id, "scnm", sc.name, "img", sc.image,
						"lc", sc.local, "fun", sc.intro, "relate", a != null && a.subs.contains(sc.id) ? "1" : "0"));
				return;
			}
		}
		s.send(Iq.fail(iq, "4"));
	}

	/** act "0" subscribes, "1" cancels; the reply echoes act. */
	static void subscribe(Session s, Node iq) {
		Account a = s.server.me(s, iq);
		Service sc = s.server.services.get(iq.text("scid"));
		String act = iq.attr("act");
		if (a == null || sc == null || !sc.sub) {
			s.send(Iq.fail(iq, "4").attr("act", act));
			return;
		}
		if ("0".equals(act))
			a.subs.add(sc.id);
		else
			a.subs.remove(sc.id);
		StandInServer.log(a.id + ("0".equals(act) ? " subscribes to " : " cancels ") + sc.name);
		s.send(Iq.reply(iq).attr("succ", "1").attr("act", act));
	}

	static void profile(Session s, Node iq) {
		Service ps = s.server.services.get(iq.text("psid"));
		if (ps == null || ps.sub) {
			s.send(Iq.fail(iq, "4"));
			return;
		}
		s.send(Iq.reply(iq).attr("succ", "1").el("usr", "psid", ps.id, "psnm", ps.name, "img", ps.image, "lc", ps.local,
				"fun", ps.intro, "relate", "1"));
	}

	static void text(Session s, Node iq) throws IOException {
		StandInServer sv = s.server;
		Account a = sv.me(s, iq);
		Service svc = sv.services.get(iq.attr("to"));
		String body = iq.text("body");
		if (a == null || svc == null || body == null) {
			StandInServer.log(s + " text for unknown service " + iq.attr("to") + " dropped");
			return;
		}
		svc.inbox.add(a.id + " 文字 " + body);
		String ask = body.trim();
		List<String> titles = new ArrayList<>();
		boolean answered = false;
		for (Service.Post p : svc.posts) {
			titles.add(p.title);
			if (!ask.isEmpty() && (ask.contains(p.title) || p.title.contains(ask))) {
				deliver(sv, svc, p, a);
				answered = true;
			}
		}
		if (!answered)
			sv.push(a, new Iq(svc.sub ? "139" : "142").attr("from", svc.id).attr("time", StandInServer.time("MM-dd HH:mm"))
					.text("body", "没有找到“" + ask + "”的内容，可以发送：" + String.join("、", titles)));
	}

	static void media(BinConn c, Frame f) {
		Service svc = c.server.services.get(Codec.enc(f.toId));
		if (svc == null || f.fromId == null) {
			StandInServer.log(c + " media for unknown service " + f.toId + " dropped");
			return;
		}
		svc.inbox.add(f.fromId + (f.type == 0x42 ? " 语音 " + f.play + "秒 " : " 图片 ") + f.payload.length + "字节");
		c.send(BinConn.ACK);
	}

	private static void deliver(StandInServer sv, Service svc, Service.Post p, Account to) throws IOException {
		String time = StandInServer.time("MM-dd HH:mm"), id = sv.nextId();
		if (p.kind.equals("text")) {
			sv.push(to, new Iq(svc.sub ? "139" : "142").attr("from", svc.id).attr("time", time).attr("link", p.link)
					.text("body", p.title + "\n" + p.text));
		} else if (p.kind.equals("article")) {
			BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 96; x++)
				for (int y = 0; y < 64; y++)
					img.setRGB(x, y, p.title.hashCode() & 0x7F7F7F);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			sv.pushBinary(to, id, Frame.out(0x41).len(png.size()).b(svc.sub ? 2 : 1).id(id).id(svc.id).str(time)
					.id(p.title).id(p.link).raw(png.toByteArray()).bytes());
		} else {
			byte[] amr = Arrays.copyOf("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 6 + 50 * Integer.parseInt(p.text));
			Arrays.fill(amr, 6, amr.length, (byte) 0x7C);
			sv.pushBinary(to, id, Frame.out(0x42).len(amr.length).b(svc.sub ? 2 : 1).id(id).id(svc.id).str(time)
					.b(Integer.parseInt(p.text)).raw(amr).bytes());
		}
	}
}
