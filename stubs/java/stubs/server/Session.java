/*
 * Part of the server stand-in (stands in for the fleethxt servers): one connection on an XML socket (auth, main or
 * address book). Client frames are GB2312/GBK bytes without delimiter: <iq ...>...</iq>, <iq ... />, <id>...</id>;
 * they are cut here at element boundaries, whatever the reads deliver. Frames to the client are GBK, one write each,
 * ending with "</iq>" and one "\n" (the client's frame cutter re-reads a frame that ends a read exactly).
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

public final class Session {
	static final Charset GBK = Charset.forName("GBK");

	public final StandInServer server;
	/** "auth", "main" or "ab". */
	public final String kind;
	final Socket socket;
	final Map<String, StandInServer.Handler> handlers;
	/** The account this connection is bound to (main socket, after a login or a 126/26 re-bind), or null. */
	public volatile Account account;
	/** Bound and through its login chain: pushes go out at once. */
	volatile boolean ready;

	Session(StandInServer server, String kind, Socket socket, Map<String, StandInServer.Handler> handlers) {
		this.server = server;
		this.kind = kind;
		this.socket = socket;
		this.handlers = handlers;
	}

	public InetAddress peer() {
		return socket.getInetAddress();
	}

	/** Sends one frame now (a reply; pushes that wait for a receipt go through StandInServer.push). */
	public void send(Iq iq) {
		send(iq.toString());
	}

	synchronized void send(String frame) {
		StandInServer.log(this + " -> " + frame);
		try {
			OutputStream out = socket.getOutputStream();
			out.write((frame + "\n").getBytes(GBK));
			out.flush();
		} catch (IOException e) {
			StandInServer.log(this + " send failed: " + e);
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	@Override
	public String toString() {
		Account a = account;
		return kind + " " + (a != null ? a.id : ":" + socket.getPort());
	}

	void run() {
		byte[] buf = new byte[8192];
		int n = 0;
		try (InputStream in = socket.getInputStream()) {
			if (kind.equals("main"))
				socket.setSoTimeout(1000 * Integer.getInteger("stubs.idle", 180));
			while (true) {
				int start = 0;
				while (start < n && buf[start] != '<')
					start++;
				int end = start < n ? end(buf, start, n) : -1;
				if (end > 0) {
					String frame = new String(buf, start, end - start, GBK);
					System.arraycopy(buf, end, buf, 0, n - end);
					n -= end;
					if (frame.startsWith("<iq") || frame.startsWith("<id"))
						server.dispatch(this, frame);
					else if (!frame.startsWith("<?"))
						StandInServer.log(this + " dropped " + frame);
					continue;
				}
				if (start > 0) {
					System.arraycopy(buf, start, buf, 0, n - start);
					n -= start;
				}
				if (n == buf.length)
					buf = Arrays.copyOf(buf, n * 2);
				int r = in.read(buf, n, buf.length - n);
				if (r < 0)
					break;
				n += r;
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			close();
			server.ended(this);
		}
	}

	/** End (exclusive) of the element starting at b[s], or -1 while it is incomplete. */
	static int end(byte[] b, int s, int n) {
		int gt = -1;
		byte q = 0;
		for (int i = s + 1; i < n && gt < 0; i++) {
			if (q != 0) {
				if (b[i] == q)
					q = 0;
			} else if (b[i] == '"' || b[i] == '\'') {
				q = b[i];
			} else if (b[i] == '>') {
				gt = i;
			}
		}
		if (gt < 0)
			return -1;
		if (b[gt - 1] == '/' || b[gt - 1] == '?' || b[s + 1] == '!')
			return gt + 1;
		int e = s + 1;
		while (e < gt && " \t\r\n/".indexOf(b[e]) < 0)
			e++;
		byte[] close = ("</" + new String(b, s + 1, e - s - 1, GBK)).getBytes(GBK);
		for (int i = gt + 1; i + close.length <= n; i++) {
			if (Arrays.equals(b, i, i + close.length, close, 0, close.length)) {
				for (int j = i + close.length; j < n; j++)
					if (b[j] == '>')
						return j + 1;
				return -1;
			}
		}
		return -1;
	}
}
