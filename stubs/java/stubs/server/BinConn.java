/*
 * Part of the server stand-in (stands in for the fleethxt media servers): one connection on the image (port+79) or
 * file (port+80) socket. Frames 0x7E ... 0x7E are read by their layout and length field (bodies may hold 0x7E), across
 * partial reads. Frames to the client go out one at a time: the client parses only the first frame of what it has
 * gathered, so after a push the sender waits for its receipt (0x61/0x62, which the client always sends on the file
 * socket), after any other frame ~300 ms.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class BinConn {
	/** The upload acknowledgement 7E 61 01 00 7E (0x61 also for voice: the client does not size 0x62 frames). */
	public static final byte[] ACK = { 0x7E, 0x61, 0x01, 0x00, 0x7E };
	private static final int MAX = 4 << 20;

	public final StandInServer server;
	/** true: file socket; false: image socket. */
	public final boolean file;
	final Socket socket;
	/** The account this connection belongs to, or null while unknown. */
	public volatile Account owner;
	private final LinkedBlockingQueue<Object[]> out = new LinkedBlockingQueue<>();
	private final Set<String> queued = ConcurrentHashMap.newKeySet();

	BinConn(StandInServer server, boolean file, Socket socket) {
		this.server = server;
		this.file = file;
		this.socket = socket;
	}

	public InetAddress peer() {
		return socket.getInetAddress();
	}

	/** Queues a frame that gets no receipt (acknowledgement, head-upload result). */
	public void send(byte[] frame) {
		out.add(new Object[] { frame, null });
	}

	/** Queues a push (once per connection); StandInServer.pushBinary keeps it until its receipt. */
	void queue(String msgId, byte[] frame) {
		if (queued.add(msgId))
			out.add(new Object[] { frame, msgId });
	}

	@Override
	public String toString() {
		Account a = owner;
		return (file ? "file " : "img ") + (a != null ? a.id : ":" + socket.getPort());
	}

	void sender() {
		try {
			while (!socket.isClosed()) {
				Object[] o = out.take();
				byte[] f = (byte[]) o[0];
				String id = (String) o[1];
				if (id != null && !server.binPending(id))
					continue;
				StandInServer.log(this + " -> " + String.format("0x%02x", f[1]) + " " + f.length + " bytes"
						+ (id != null ? " id " + id : ""));
				OutputStream os = socket.getOutputStream();
				os.write(f);
				os.flush();
				if (id == null) {
					Thread.sleep(300);
				} else if (!server.awaitBinReceipt(id, 10000)) {
					StandInServer.log(this + " no receipt for " + id);
					queued.remove(id);
				}
			}
		} catch (IOException | InterruptedException e) {
			// connection gone or server stopped
		}
	}

	void run() {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
			while (true) {
				int b = in.read();
				if (b < 0)
					break;
				if (b != 0x7E)
					continue;
				int t = in.readUnsignedByte();
				while (t == 0x7E)
					t = in.readUnsignedByte();
				Frame f = new Frame(t);
				switch (t) {
				case 0x01: case 0x02: case 0x11: case 0x12: case 0x41: case 0x42: case 0x31:
					int len = in.readInt();
					if (len < 0 || len > MAX) {
						StandInServer.log(this + " bad length " + len + " in 0x" + Integer.toHexString(t));
						continue;
					}
					f.netType = in.readUnsignedByte();
					if (t == 0x41 || t == 0x42 || t == 0x31)
						f.psType = in.readUnsignedByte();
					if (t != 0x31)
						f.toId = id(in);
					f.fromId = id(in);
					if (Frame.onFileSocket(t))
						f.play = in.readUnsignedByte();
					f.payload = new byte[len];
					in.readFully(f.payload);
					break;
				case 0x61: case 0x62:
					f.result = in.readUnsignedByte();
					f.msgId = id(in);
					break;
				case 0x51:
					f.fromId = id(in);
					break;
				default:
					StandInServer.log(this + " unknown frame type 0x" + Integer.toHexString(t));
					continue;
				}
				if (in.readUnsignedByte() != 0x7E) {
					StandInServer.log(this + " frame 0x" + Integer.toHexString(t) + " without closing 0x7E, dropped");
					continue;
				}
				server.frame(this, f);
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
			out.add(new Object[] { new byte[0], "" });
			server.ended(this);
		}
	}

	private static String id(DataInputStream in) throws IOException {
		byte[] d = new byte[in.readUnsignedByte()];
		in.readFully(d);
		return new String(d, Session.GBK);
	}
}
