/*
 * Stand-in for the fleethxt servers, kept in memory: the auth dispatcher (port 6000), the main XML
 * server (port P, 5808 by default), the image and file media servers (P+79, P+80), the address-book server (P+81) and
 * the web server for head images and other published files (port 80). It binds 127.0.0.1 unless told otherwise.
 *
 * This class is the core: sockets, sessions, pushes kept until their receipt, the data maps and the log. Each area
 * (login, friends, chat, groups, ...) is a class of this package with "static void register(StandInServer s)" that
 * fills the handler maps (on, onAuth, onAb, onBinary); start() finds and calls every such class by itself.
 *
 * System properties: stubs.host (bind address, 127.0.0.1), stubs.announce (main host the auth reply announces, the
 * bind address), stubs.port (main port, 5808), stubs.http (web port, 80), stubs.idle (seconds after which a main
 * connection that sent nothing, not even a heartbeat, is closed; 180).
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class StandInServer {
	/** Handles one XML request (an iq) on an XML socket. Runs with the server's lock held. */
	public interface Handler {
		void handle(Session s, Node iq) throws Exception;
	}

	/** Handles one binary frame from a client. Runs with the server's lock held. */
	public interface BinHandler {
		void handle(BinConn c, Frame f) throws Exception;
	}

	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
	private static StandInServer current;

	public final String host, announce;
	public final int port, httpPort;
	/** In-memory data, by plain account id, gid, service id. Change them with the server's lock held. */
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<String, Group> groups = new LinkedHashMap<>();
	public final Map<String, Service> services = new LinkedHashMap<>();
	/** The app version a.b.c the login reply announces; null: the version the client reports. */
	public String appVersion;

	private final Map<String, Handler> auth = new HashMap<>(), main = new HashMap<>(), ab = new HashMap<>();
	private final Map<Integer, BinHandler> bin = new HashMap<>();
	private final Map<String, Session> online = new HashMap<>();
	private final Map<String, Map<String, String>> pending = new HashMap<>();
	private final Map<String, Map<String, byte[]>> binPending = new HashMap<>();
	private final List<BinConn> binConns = new ArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
	private HttpServer http;
	private static final AtomicLong IDS = new AtomicLong(1000);
	private int nextAccount = 1000001;

	private StandInServer(String host, String announce, int port, int httpPort) {
		this.host = host;
		this.announce = announce;
		this.port = port;
		this.httpPort = httpPort;
	}

	public static synchronized StandInServer start() throws Exception {
		if (current != null)
			return current;
		String host = System.getProperty("stubs.host", "127.0.0.1");
		StandInServer s = new StandInServer(host, System.getProperty("stubs.announce", host),
				Integer.getInteger("stubs.port", 5808), Integer.getInteger("stubs.http", 80));
		try {
			s.open();
		} catch (Exception e) {
			s.close();
			throw e;
		}
		return current = s;
	}

	public static synchronized void stop() {
		if (current != null)
			current.close();
		current = null;
	}

	/** The running server, or null. */
	public static synchronized StandInServer get() {
		return current;
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	// ---- log

	public static void log(String line) {
		LOG.add(line);
		System.out.println("[server] " + line);
	}

	/** Every line logged so far (also across restarts). */
	public static List<String> logLines() {
		synchronized (LOG) {
			return new ArrayList<>(LOG);
		}
	}

	/** The current local time in the given pattern ("MM-dd HH:mm" for chat). */
	public static String time(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// ---- handler maps, filled by the areas' register(StandInServer)

	public void on(String seq, Handler h) {
		put(main, seq, h);
	}

	public void onAuth(String seq, Handler h) {
		put(auth, seq, h);
	}

	public void onAb(String seq, Handler h) {
		put(ab, seq, h);
	}

	public synchronized void onBinary(int type, BinHandler h) {
		if (bin.put(type, h) != null)
			throw new IllegalStateException("binary type 0x" + Integer.toHexString(type) + " registered twice");
	}

	private synchronized void put(Map<String, Handler> m, String seq, Handler h) {
		if (m.put(seq, h) != null)
			throw new IllegalStateException("seq " + seq + " registered twice");
	}

	// ---- accounts

	/** Creates an account; returns its plain id (7 digits). */
	public synchronized String createAccount(String phone, String password, String nick) {
		return createAccount(String.valueOf(nextAccount++), phone, password, nick);
	}

	/** Creates an account with the given plain id (such as the administrator "111111"); returns the id. */
	public synchronized String createAccount(String id, String phone, String password, String nick) {
		Account a = new Account(id);
		a.phone = phone == null ? "" : phone;
		a.password = password;
		a.nick = nick == null ? "" : nick;
		accounts.put(a.id, a);
		log("account " + a.id + " created, phone " + a.phone);
		return a.id;
	}

	/** By plain id; null when unknown. */
	public synchronized Account account(String id) {
		return id == null ? null : accounts.get(id);
	}

	public synchronized Account byWire(String wire) {
		return account(Codec.dec(wire));
	}

	public synchronized Account byPhone(String phone) {
		for (Account a : accounts.values())
			if (!a.phone.isEmpty() && a.phone.equals(phone))
				return a;
		return null;
	}

	/** The caller of a request: the account the session is bound to, else the one the request names in <mcn>, mcn=
	 *  or from= (every request carries the sender's wire id); null when none is known. */
	public synchronized Account me(Session s, Node iq) {
		if (s.account != null)
			return s.account;
		String w = iq.text("mcn");
		if (w == null)
			w = iq.attr("mcn") != null ? iq.attr("mcn") : iq.attr("from");
		return w == null ? null : byWire(w);
	}

	/** me() for the requests only a known caller may make: where none is known, the request is answered with failure
	 *  4 and null comes back. */
	Account meOrFail(Session s, Node iq) {
		Account a = me(s, iq);
		if (a == null)
			s.send(Iq.fail(iq, "4"));
		return a;
	}

	/** A fresh id for a push (XML or binary), unique also across restarts; never "T". */
	public String nextId() {
		return String.valueOf(IDS.incrementAndGet());
	}

	// ---- sessions and pushes

	/** The main session the account is bound to, or null. */
	public synchronized Session session(Account a) {
		return online.get(a.id);
	}

	/** Binds a main-socket session to an account; its pushes go out after ready(). */
	public synchronized void bind(Session s, Account a) {
		if (s.account != null)
			online.remove(s.account.id, s);
		s.account = a;
		s.ready = false;
		online.put(a.id, s);
		log(s + " bound");
	}

	/** The session's client has its data: send it the pushes still waiting for their receipt. */
	public synchronized void ready(Session s) {
		if (s.ready || s.account == null)
			return;
		s.ready = true;
		for (String f : pending.getOrDefault(s.account.id, Map.of()).values())
			s.send(f);
		if (!binPending.getOrDefault(s.account.id, Map.of()).isEmpty() && conn(s.account, true) == null)
			s.send(FILES);
	}

	/** Sends a push to the account (at once when it is online and ready) and keeps it until the client's
	 *  <id>ID</id> receipt; it is sent again whenever the account binds again. Returns the id. */
	public synchronized String push(Account to, Iq iq) {
		String id = nextId();
		String f = iq.attr("id", id).toString();
		pending.computeIfAbsent(to.id, k -> new LinkedHashMap<>()).put(id, f);
		Stats.count(to, Stats.kind(Stats.seq(f)), true);
		Session s = online.get(to.id);
		if (s != null && s.ready)
			s.send(f);
		else
			log("push " + id + " for " + to.id + " waits: " + f);
		return id;
	}

	/** Sends a frame to the account's bound session once, keeping nothing (frames that get no receipt). */
	public synchronized boolean sendNow(Account to, Iq iq) {
		Session s = online.get(to.id);
		if (s != null)
			s.send(iq);
		return s != null;
	}

	/** The command that tells a client files wait for it: its file service then names the account on the file
	 *  socket (0x51). */
	private static final Iq FILES = new Iq(null).body("129");

	/** Pushes a binary frame (built with Frame.out) to the account's image or file socket (by its type; images go on
	 *  the file socket while no image socket is known, the client reads every type on both) and keeps it until the
	 *  client's 0x61/0x62 receipt for msgId; sent again when the account's socket comes back. A socket nobody named
	 *  is taken by its address only while no other account is online from there; while the account has no known
	 *  socket it is told that files wait (<iq>129</iq>). */
	public synchronized void pushBinary(Account to, String msgId, byte[] frame) {
		binPending.computeIfAbsent(to.id, k -> new LinkedHashMap<>()).put(msgId, frame);
		Stats.count(to, Stats.kind(frame[1]), true);
		boolean file = Frame.onFileSocket(frame[1]);
		BinConn c = conn(to, file);
		Session s = online.get(to.id);
		if (c == null && s != null && online.values().stream().filter(o -> o.peer().equals(s.peer())).count() == 1) {
			for (BinConn b : binConns)
				if (b.file == file && b.owner == null && b.peer().equals(s.peer()))
					c = b;
			if (c != null)
				claim(c, to);
		}
		if (c == null && !file)
			c = conn(to, true);
		if (c != null) {
			c.queue(msgId, frame);
		} else {
			log("binary push " + msgId + " for " + to.id + " waits for its " + (file ? "file" : "image") + " socket");
			sendNow(to, FILES);
		}
	}

	/** The account's file (or image) socket, the last one it was known on; null when none is. */
	private BinConn conn(Account a, boolean file) {
		BinConn c = null;
		for (BinConn b : binConns)
			if (b.file == file && b.owner == a)
				c = b;
		return c;
	}

	/** Publishes a file on the web server (path like "/headh/h1000001.jpg"). */
	public void publish(String path, byte[] data) {
		files.put(path, data);
		log("published " + path + " (" + data.length + " bytes)");
	}

	// ---- core, called by the connections

	void dispatch(Session s, String frame) {
		Node n;
		try {
			n = Node.parse(frame);
		} catch (RuntimeException e) {
			log(s + " unreadable frame " + frame + ": " + e.getMessage());
			return;
		}
		synchronized (this) {
			if (n.name.equals("id")) {
				if (!n.text.equals("T")) {
					log(s + " <- " + frame);
					for (Map<String, String> m : pending.values())
						m.remove(n.text);
				} else {
					log(s + " heartbeat");
				}
				return;
			}
			log(s + " <- " + frame);
			Stats.count(me(s, n), Stats.kind(n.attr("seq")), false);
			Handler h = s.handlers.get(n.attr("seq"));
			if (h == null) {
				log(s + " no handler for seq " + n.attr("seq"));
				return;
			}
			try {
				h.handle(s, n);
			} catch (Exception e) {
				log(s + " handler for seq " + n.attr("seq") + " failed: " + e);
				e.printStackTrace();
			}
		}
	}

	synchronized void frame(BinConn c, Frame f) {
		log(c + " <- " + String.format("0x%02x", f.type) + (f.fromId != null ? " from " + f.fromId : "")
				+ (f.toId != null ? " to " + f.toId : "") + (f.msgId != null ? " id " + f.msgId : "")
				+ " " + f.payload.length + " bytes");
		if (f.type == 0x61 || f.type == 0x62) {
			for (Map.Entry<String, Map<String, byte[]>> e : binPending.entrySet())
				if (e.getValue().remove(f.msgId) != null && c.owner == null)
					claim(c, accounts.get(e.getKey()));
			notifyAll();
			return;
		}
		Account a = account(f.fromId);
		if (a == null && f.fromId != null)
			a = byWire(f.fromId);
		if (a != null)
			claim(c, a);
		Stats.count(a, Stats.kind(f.type), false);
		if (f.type == 0x51)
			return;
		BinHandler h = bin.get(f.type);
		if (h == null) {
			log(c + " no handler for " + String.format("0x%02x", f.type));
			return;
		}
		try {
			h.handle(c, f);
		} catch (Exception e) {
			log(c + " handler for " + String.format("0x%02x", f.type) + " failed: " + e);
			e.printStackTrace();
		}
	}

	private void claim(BinConn c, Account a) {
		if (c.owner == a)
			return;
		log(c + " belongs to " + a.id);
		c.owner = a;
		for (Map.Entry<String, byte[]> e : binPending.getOrDefault(a.id, Map.of()).entrySet())
			if (Frame.onFileSocket(e.getValue()[1]) == c.file || c.file && conn(a, false) == null)
				c.queue(e.getKey(), e.getValue());
	}

	synchronized boolean binPending(String msgId) {
		for (Map<String, byte[]> m : binPending.values())
			if (m.containsKey(msgId))
				return true;
		return false;
	}

	synchronized boolean awaitBinReceipt(String msgId, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (binPending(msgId) && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return !binPending(msgId);
	}

	synchronized void ended(Session s) {
		open.remove(s.socket);
		if (s.account != null && online.remove(s.account.id, s))
			log(s + " gone");
	}

	synchronized void ended(BinConn c) {
		open.remove(c.socket);
		binConns.remove(c);
	}

	// ---- sockets

	private void open() throws Exception {
		registerAreas();
		listen(6000, so -> new Session(this, "auth", so, auth).run());
		listen(port, so -> new Session(this, "main", so, main).run());
		listen(port + 81, so -> new Session(this, "ab", so, ab).run());
		listen(port + 79, so -> binary(false, so));
		listen(port + 80, so -> binary(true, so));
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/", x -> {
			byte[] d = files.get(x.getRequestURI().getPath());
			log("http " + x.getRequestMethod() + " " + x.getRequestURI() + (d == null ? " 404" : " 200"));
			if (d == null) {
				x.sendResponseHeaders(404, -1);
			} else {
				String p = x.getRequestURI().getPath();
				x.getResponseHeaders().set("Content-Type", p.endsWith(".jpg") ? "image/jpeg"
						: p.endsWith(".apk") ? "application/vnd.android.package-archive"
						: p.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
				x.sendResponseHeaders(200, d.length);
				try (OutputStream o = x.getResponseBody()) {
					o.write(d);
				}
			}
			x.close();
		});
		http.start();
		log("started on " + host + ": auth 6000, main " + port + ", image " + (port + 79) + ", file " + (port + 80)
				+ ", address book " + (port + 81) + ", http " + httpPort + "; announcing " + announce);
	}

	private void binary(boolean file, Socket so) {
		BinConn c = new BinConn(this, file, so);
		synchronized (this) {
			binConns.add(c);
			Set<Account> from = new HashSet<>();
			for (Session s : online.values())
				if (s.peer().equals(so.getInetAddress()))
					from.add(s.account);
			if (from.size() == 1)
				claim(c, from.iterator().next());
		}
		thread(c::sender, c + " sender");
		c.run();
	}

	private void listen(int p, Consumer<Socket> conn) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName(host), p));
		open.add(ss);
		thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket so = ss.accept();
					open.add(so);
					thread(() -> conn.accept(so), "stand-in " + p + " connection");
				} catch (IOException e) {
					// closed
				}
			}
		}, "stand-in " + p);
	}

	private static void thread(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void close() {
		for (Closeable c : open)
			try {
				c.close();
			} catch (IOException e) {
				// closed already
			}
		if (http != null)
			http.stop(0);
		log("stopped");
	}

	/** Calls register(StandInServer) of every class of this package that has one, in name order. */
	private void registerAreas() throws Exception {
		URL u = StandInServer.class.getResource("StandInServer.class");
		List<String> names = new ArrayList<>();
		if (u.getProtocol().equals("jar")) {
			((JarURLConnection) u.openConnection()).getJarFile().stream().map(e -> e.getName())
					.filter(n -> n.startsWith("stubs/server/") && n.indexOf('/', 13) < 0).forEach(n -> names.add(n.substring(13)));
		} else {
			Collections.addAll(names, new File(u.toURI()).getParentFile().list());
		}
		Collections.sort(names);
		for (String n : names) {
			if (!n.endsWith(".class") || n.contains("$"))
				continue;
			Class<?> c = Class.forName("stubs.server." + n.substring(0, n.length() - 6));
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("register") && m.getParameterCount() == 1
						&& m.getParameterTypes()[0] == StandInServer.class) {
					m.setAccessible(true);
					m.invoke(null, this);
				}
			}
		}
	}
}
