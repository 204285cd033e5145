package com.torratia.fleethxt;

import com.torratia.fleethxt.trferpro.ProduceAgreeUtil;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The other user of a job: another client of the stand-in, logged in on its main socket with the app's own
 *  request builders. It records every frame it gets and acknowledges pushes as the app does; after media() also
 *  the binary media of its image and file sockets. */
public class Peer {
	private static final Charset GBK = Charset.forName("GBK");
	private static final Pattern ID = Pattern.compile("<iq[^>]* id=\"([^\"]+)\"");

	public final String wire;
	public final List<String> frames = new CopyOnWriteArrayList<>();
	/** Media pushed on the image and file sockets (0x01/0x02, 0x11/0x12) and upload acknowledgements (0x61/0x62). */
	public final List<Media> media = new CopyOnWriteArrayList<>();
	private final Socket socket;
	private Socket file, img;

	/** One binary frame received: type, message id, group, sender (wire id), voice seconds and the file. */
	public static final class Media {
		public int type, seconds;
		public String id, group, from;
		public byte[] data;
	}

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

	/** Opens the file and image sockets and names the account on both with 0x51, as the app's file service does. */
	public void media() throws Exception {
		file = binary(5888);
		img = binary(5887);
	}

	/** Uploads with the app's frame builder: 0x01 image / 0x02 voice to a friend, 0x11 / 0x12 to a group; to is the
	 *  target as the frame carries it (plain id, gid). */
	public void sendMedia(int type, String to, int seconds, byte[] data) throws Exception {
		ProduceAgreeUtil.BurnSendMsg((byte) type, (byte) 1, SuperApp.GetMcnRules(wire), to, seconds, data.length, data);
		write(type % 2 == 0 ? file : img, ProduceAgreeUtil.OutAllData);
	}

	/** The first binary frame received of this type; fails after 10 s. */
	public Media awaitMedia(int type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Media m : media)
				if (m.type == type)
					return m;
			Thread.sleep(20);
		}
		throw new AssertionError("no binary frame 0x" + Integer.toHexString(type));
	}

	public void close() throws Exception {
		socket.close();
		for (Socket so : new Socket[] { file, img })
			if (so != null)
				so.close();
	}

	private Socket binary(int port) throws Exception {
		Socket so = new Socket("127.0.0.1", port);
		byte[] me = SuperApp.GetMcnRules(wire).getBytes(GBK);
		byte[] vali = new byte[me.length + 4];
		vali[0] = vali[me.length + 3] = 0x7E;
		vali[1] = 0x51;
		vali[2] = (byte) me.length;
		System.arraycopy(me, 0, vali, 3, me.length);
		write(so, vali);
		Thread reader = new Thread(() -> readMedia(so));
		reader.setDaemon(true);
		reader.start();
		return so;
	}

	private void readMedia(Socket so) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(so.getInputStream()));
			while (true) {
				if (in.readUnsignedByte() != 0x7E)
					continue;
				Media m = new Media();
				m.type = in.readUnsignedByte();
				if (m.type == 0x61 || m.type == 0x62) {
					in.readUnsignedByte();
					m.id = id(in);
				} else if (m.type == 0x01 || m.type == 0x02 || m.type == 0x11 || m.type == 0x12) {
					m.data = new byte[in.readInt()];
					m.id = id(in);
					m.group = m.type > 0x10 ? id(in) : null;
					m.from = id(in);
					in.readFully(new byte[11]);
					m.seconds = m.type % 2 == 0 ? in.readUnsignedByte() : 0;
					in.readFully(m.data);
					byte[] id = m.id.getBytes(GBK);
					write(file, ProduceAgreeUtil.SendReceiveId((byte) id.length, id, (byte) m.type, (byte) 1));
				} else {
					continue;
				}
				in.readUnsignedByte();
				media.add(m);
			}
		} catch (Exception e) {
			// closed
		}
	}

	private static String id(DataInputStream in) throws Exception {
		byte[] b = new byte[in.readUnsignedByte()];
		in.readFully(b);
		return new String(b, GBK);
	}

	private static void write(Socket so, byte[] data) throws Exception {
		synchronized (so) {
			so.getOutputStream().write(data);
			so.getOutputStream().flush();
		}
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
