/*
 * Stand-in for the id and password rules of the app's native library (libfstm, see stubs/libfstm/fstm.c): the server
 * side of the same plain encoding. enc = standard Base64 (padded) of the UTF-8 bytes; dec reads it back the way the
 * library does (characters outside the alphabet are skipped, '=' ends the text, a dangling sextet is dropped).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Codec {
	private Codec() {}

	public static String enc(String plain) {
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	public static String dec(String wire) {
		if (wire == null)
			return null;
		StringBuilder b = new StringBuilder();
		for (char c : wire.toCharArray()) {
			if (c == '=')
				break;
			if (Character.isLetterOrDigit(c) && c < 128 || c == '+' || c == '/')
				b.append(c);
		}
		if (b.length() % 4 == 1)
			b.setLength(b.length() - 1);
		return new String(Base64.getDecoder().decode(b.toString()), StandardCharsets.UTF_8);
	}
}
