/*
 * Stand-in for the ship's satellite terminal (its GPS module) that SuperLocationClient asks on port 5454.
 * Each "AT_IGPS?" command gets one position line: "+IGPS:" and lat,lon,altitude,speed,time with the configured fix
 * (decimal degrees), altitude and speed 0 (the app does not read them), and the current time as "yy/MM/dd.HH:mm:ss",
 * the app's location time format. The client cuts msg.substring(6).split(","), so the line has no terminator that
 * would end up in the time.
 * The fix: start(lat, lon), or the system property stubs.fix="lat,lon"; by default a point in the East China Sea.
 * Binds stubs.terminal.host (127.0.0.1). stop() also ends the open connections, as a terminal switched off would.
 */
package stubs.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TerminalStandIn {
	private static TerminalStandIn current;

	public final double lat, lon;
	private final ServerSocket server;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	private TerminalStandIn(double lat, double lon) throws IOException {
		this.lat = lat;
		this.lon = lon;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubs.terminal.host", "127.0.0.1")), 5454));
		thread(this::accept);
		System.out.println("[terminal] listening on 5454, fix " + lat + "," + lon);
	}

	public static synchronized TerminalStandIn start() throws IOException {
		String[] fix = System.getProperty("stubs.fix", "30.5,124.5").split(",");
		return start(Double.parseDouble(fix[0].trim()), Double.parseDouble(fix[1].trim()));
	}

	public static synchronized TerminalStandIn start(double lat, double lon) throws IOException {
		if (current == null)
			current = new TerminalStandIn(lat, lon);
		return current;
	}

	public static synchronized void stop() {
		if (current != null) {
			try {
				current.server.close();
				for (Socket so : current.open)
					so.close();
			} catch (IOException e) {
				// closed already
			}
			current = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/** The answer to one AT_IGPS? at this moment. */
	public String line() {
		return String.format(Locale.ROOT, "+IGPS:%.6f,%.6f,0,0,%s", lat, lon,
				new SimpleDateFormat("yy/MM/dd.HH:mm:ss").format(new Date()));
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket so = server.accept();
				open.add(so);
				thread(() -> serve(so));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket so) {
		StringBuilder got = new StringBuilder();
		byte[] buf = new byte[256];
		try (so; InputStream in = so.getInputStream(); OutputStream out = so.getOutputStream()) {
			int n;
			while ((n = in.read(buf)) > 0 && !server.isClosed()) {
				got.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
				int i;
				while ((i = got.indexOf("AT_IGPS?")) >= 0) {
					got.delete(0, i + 8);
					String line = line();
					System.out.println("[terminal] AT_IGPS? -> " + line);
					out.write(line.getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
				if (got.length() > 1024)
					got.setLength(0);
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			open.remove(so);
		}
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "terminal stand-in");
		t.setDaemon(true);
		t.start();
	}
}
