package com.torratia.fleethxt;

import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The other user of a job: another client of the stand-in, logged in on its main socket with the app's own
 *  request builders. It records every frame it gets and acknowledges pushes as the app does. */
public class Peer {
	private static final Charset GBK = Charset.forName("GBK");
	private static final Pattern ID = Pattern.compile("<iq[^>]* id=\"([^\"]+)\"");

	public final String wire;
	public final List<String> frames = new CopyOnWriteArrayList<>();
	private final Socket socket;

	/** Logs in by phone (11 digits) or id (7 digits) and waits for the reply. */
	public Peer(String user, String password) throws Exception {
		socket = new Socket("127.0.0.1", 5808);
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
		send(XmlGenerate.UserLoginGeneraXml("201", user.length() == 11 ? "phone" : "mcn",
				SuperApp.GetMcnEncryptionRules(user), SuperApp.GetPassEncryptionRules(password), "1.0.0"));
		Matcher m = Pattern.compile("<mcn>([^<]+)</mcn>").matcher(await("seq=\"201\""));
		wire = m.find() ? m.group(1) : null;
		send(XmlGenerate.SubUidGeneraXml("109", wire));
		await("seq=\"109\"");
	}

	/** Becomes the other's friend as two clients do: this one asks (105), the other accepts (124). */
	public void befriend(Peer other) throws Exception {
		send(XmlGenerate.SubUidAidGeneraXml("105", wire, other.wire));
		other.await("friendmcn=\"" + wire + "\"");
		other.send(XmlGenerate.SubUidAidGeneraXml("124", other.wire, wire));
		await("<usr mcn=\"" + other.wire + "\"");
	}

	public void send(String xml) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(xml.getBytes(GBK));
		out.flush();
	}

	/** The first frame received that contains the text; fails after 10 s. */
	public String await(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (String f : frames)
				if (f.contains(text))
					return f;
			Thread.sleep(20);
		}
		throw new AssertionError("no frame with " + text + " in " + frames);
	}

	public void close() throws Exception {
		socket.close();
	}

	private void read() {
		StringBuilder buf = new StringBuilder();
		byte[] b = new byte[65536];
		try {
			InputStream in = socket.getInputStream();
			for (int n; (n = in.read(b)) > 0;) {
				buf.append(new String(b, 0, n, GBK));
				for (int end; (end = buf.indexOf("</iq>")) >= 0; buf.delete(0, end + 5)) {
					String f = buf.substring(buf.indexOf("<iq"), end + 5);
					frames.add(f);
					Matcher m = ID.matcher(f);
					if (m.find())
						send(XmlGenerate.ReceiptGeneraXml(m.group(1)));
				}
			}
		} catch (Exception e) {
			// closed
		}
	}
}
