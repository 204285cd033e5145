/*
 * Part of the server stand-in (stands in for the fleethxt servers): the app's published release. release() puts the
 * package on the web server, makes it the version the login reply announces and pushes 146 to the accounts online; 125
 * answers with its name, version and download address, or with the current version alone while nothing is released.
 */
package stubs.server;

public final class Release {
	private static String name;

	private Release() {}

	static void register(StandInServer s) {
		s.on("125", Release::version);
	}

	/** Publishes the package of this version (a.b.c) and tells the accounts online about it; the others learn it
	 *  from their next login reply. */
	public static void release(String version, byte[] apk) {
		StandInServer s = StandInServer.get();
		synchronized (s) {
			name = "fleethxt-" + version + ".apk";
			s.publish("/download/" + name, apk);
			s.appVersion = version;
			for (Account a : s.accounts.values())
				if (s.session(a) != null)
					s.push(a, new Iq("146").attr("vc", version));
		}
	}

	static void version(Session s, Node iq) {
		// With nothing released the current version is the newest there is, and there is nothing to download.
		Iq r = Iq.reply(iq).attr("succ", "1").attr("version", s.server.appVersion);
		if (name != null)
			r.attr("name", name).text("url", "http://" + s.server.announce + ":" + s.server.httpPort + "/download/" + name);
		s.send(r);
	}
}
