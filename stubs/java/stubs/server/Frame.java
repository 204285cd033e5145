/*
 * Part of the server stand-in (stands in for the fleethxt media servers): one binary frame, 0x7E body 0x7E, as the
 * client's ProduceAgreeUtil builds them; and Out, a builder for the frames the server sends.
 * Ids are GBK with a one-byte length; lengths are 4 bytes big-endian.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;

public final class Frame {
	/** Type byte: 0x01/0x02 friend image/voice, 0x11/0x12 group, 0x41/0x42 service, 0x31 head upload,
	 *  0x61/0x62 receipt, 0x51 identification. */
	public final int type;
	/** 1 normal, 2 fleet network (uploads). */
	public int netType;
	/** 0x41/0x42: 1 public service, 2 subscription; 0x31: the fixed byte after netType. */
	public int psType;
	/** Upload target (friend id in plain form, raw gid, service id in plain form). */
	public String toId;
	/** Sender in plain form (GetMcnRules of the client's wire id); 0x31: the uploader; 0x51: the identified user. */
	public String fromId;
	/** 0x02/0x12/0x42: seconds of voice. */
	public int play;
	public byte[] payload = new byte[0];
	/** 0x61/0x62: result byte and the id of the pushed message. */
	public int result;
	public String msgId;

	Frame(int type) {
		this.type = type;
	}

	/** Voice travels on the file socket, everything else on the image socket. */
	static boolean onFileSocket(int type) {
		return type == 0x02 || type == 0x12 || type == 0x42;
	}

	public static Out out(int type) {
		return new Out(type);
	}

	public static final class Out {
		private final ByteArrayOutputStream b = new ByteArrayOutputStream();

		Out(int type) {
			b.write(0x7E);
			b.write(type);
		}

		/** One byte. */
		public Out b(int v) {
			b.write(v);
			return this;
		}

		/** Four bytes, big-endian. */
		public Out len(int v) {
			return b(v >>> 24).b(v >>> 16).b(v >>> 8).b(v);
		}

		/** One length byte and the GBK bytes of s. */
		public Out id(String s) {
			byte[] d = s.getBytes(Session.GBK);
			return b(d.length).raw(d);
		}

		/** GBK bytes of s without length (e.g. the 11-byte time "MM-dd HH:mm"). */
		public Out str(String s) {
			return raw(s.getBytes(Session.GBK));
		}

		public Out raw(byte[] d) {
			b.write(d, 0, d.length);
			return this;
		}

		/** The whole frame, closing 0x7E included. */
		public byte[] bytes() {
			byte[] body = b.toByteArray();
			byte[] r = java.util.Arrays.copyOf(body, body.length + 1);
			r[body.length] = 0x7E;
			return r;
		}
	}
}
