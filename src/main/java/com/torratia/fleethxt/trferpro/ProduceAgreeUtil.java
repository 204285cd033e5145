/*
 * Builds byte frames for a messaging protocol. Each frame holds a one-byte type, big-endian
 * lengths, GBK-encoded ids and raw content, and starts and ends with a 0x7e byte. The three Burn
 * builders pass their body to TurnPackage, which writes the frame into the shared static
 * OutAllData and returns its length, so callers must read OutAllData before the next build
 * replaces it. SendVali, SendReceiveId and TestReceiveImg write the delimiters themselves and
 * return a new array. The XOR helpers reduce an array to one check byte, and none of the builders
 * here call them.
 */
package com.torratia.fleethxt.trferpro;

import android.content.Context;
import android.content.SharedPreferences;

import com.torratia.fleethxt.util.SuperApp;

/**
 * 消息发送组帧类
 */
public class ProduceAgreeUtil {
	/**
	 * Holds the frame from the most recent TurnPackage call and is replaced on each call; only the
	 * first returned-length bytes are meaningful.
	 */
	public static byte[] OutAllData;
	/**
	 * Id counter for TestReceiveImg: the first call uses "1009" and each call adds one.
	 */
	static int idint = 1009;

	// 封包拔包
	public static int TurnPackage(byte[] bIndata, int bIndataLen) {
		int i = 0;
		// Two extra bytes hold the 0x7e delimiters; a 5-byte body gives a 7-byte frame and a
		// return value of 7.
		OutAllData = new byte[bIndataLen + 2];
		OutAllData[i] = 0x7e;
		i++;

		System.arraycopy(bIndata, 0, OutAllData, i, bIndataLen);
		i += bIndataLen;
		OutAllData[i] = 0x7e;
		i++;

		// At this point i equals bIndataLen + 2, the full frame length.
		return i;
	}

	// 测试组帧并打印结果
	public static void testmethod() {
		byte msgtype = 0x12;
		byte networktype = 0x01;
		long playtime = 5;
		// For type 0x12 the head size is 9 fixed bytes + 7 (toid) + 6 (fromid) + 9 (content) = 31,
		// so m is 33.
		int m = BurnSendMsg(msgtype, networktype, "111111", "6666669",
				playtime, 9, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		for (int i = 0; i < m; i++) {
			System.out.println("---------data:" + Integer.toHexString(OutAllData[i]));
		}
	}

	// 异或计算
	public static int ExclusiveOr(byte[] bData) {
		// XOR does not depend on order, so ExclusiveOrBack gives the same value; the byte is
		// sign-extended, so 0x80 comes back as -128, and a null array is caught and gives 0.
		byte bXorbyte = 0;
		try {
			int bDataLen = bData.length;
			for (int i = 0; i < bDataLen; i++) {
				bXorbyte = (byte) (bData[i] ^ bXorbyte);
			}
			return bXorbyte;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bXorbyte;
	}

	// 从行尾开始往回轮询 异或计算
	public static int ExclusiveOrBack(byte[] bData) {
		byte bXorbyte = 0;
		try {
			int bDataLen = bData.length;
			for (int i = bDataLen - 1; i >= 0; i--) {
				bXorbyte = (byte) (bData[i] ^ bXorbyte);
			}
			return bXorbyte;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bXorbyte;
	}

	// 构造阅后即焚消息
	public static int BurnSendMsg(byte msgType, byte netType, String fromid,
			String toid, long playtime, int fileLen, byte[] content) {
		int i = 0;
		int msgHeadLen = 0;
		if (msgType == 0x02 || msgType == 0x12) {
			// The 9 fixed bytes are type, 4 length bytes, net type, two id-length bytes and the
			// play-time byte, which types 0x01/0x11 leave out. Any other type gives size 0, so the
			// first write throws and an empty body is framed. Sizes count characters, so they
			// match only when each id character encodes to one GBK byte.
			msgHeadLen = 9 + toid.length() + fromid.length() + fileLen;
		} else if (msgType == 0x01 || msgType == 0x11) {
			msgHeadLen = 8 + toid.length() + fromid.length() + fileLen;
		}
		System.out.println("-----------文件头长度："+msgHeadLen);
		byte[] msgHead = new byte[msgHeadLen];
		try {
			msgHead[i] = msgType;
			i++;
			// fileLen is written big-endian, most significant byte first.
			msgHead[i] = (byte) (fileLen >>> 24);
			i++;
			msgHead[i] = (byte) (fileLen >>> 16);
			i++;
			msgHead[i] = (byte) (fileLen >>> 8);
			i++;
			msgHead[i] = (byte) fileLen;
			i++;
			msgHead[i] = netType;
			i++;

			byte[] toidByte = toid.getBytes("GBK");
			// The cast keeps the low 8 bits, so an id over 127 bytes gives a negative length and
			// the copy loop writes nothing.
			byte toidLen = (byte) toidByte.length;
			msgHead[i] = toidLen;
			i++;
			for (int j = 0; j < toidLen; j++) {
				msgHead[i] = toidByte[j];
				i++;
			}
			byte[] formidByte = fromid.getBytes("GBK");
			byte fromidLen = (byte) formidByte.length;
			msgHead[i] = fromidLen;
			i++;
			for (int j = 0; j < fromidLen; j++) {
				msgHead[i] = formidByte[j];
				i++;
			}
			if (msgType == 0x02 || msgType == 0x12) {
				// Only the low 8 bits of playtime are kept.
				msgHead[i] = (byte) playtime;// 播放时间 1字节
				i++;
			}
			// content must hold at least fileLen bytes.
			System.arraycopy(content, 0, msgHead, i, fileLen);

		} catch (Exception e) {
			// On failure the stack trace is printed and the partly filled array is still framed.
			e.printStackTrace();
		}
		return TurnPackage(msgHead, msgHead.length);
	}

	// 阅后即焚信息头报文头
	public static int BurnSendHeadMsg(byte msgType, byte netType, String uid,
			int fileLen, byte[] content) {
		int i = 0;
		int msgHeadLen = 0;
		if (msgType == 0x31) {
			// The 8 fixed bytes are type, 4 length bytes, net type, the constant 0x02 and the uid
			// length; any type other than 0x31 gives an empty body.
			msgHeadLen = 8 + uid.length() + fileLen;
		}
		System.out.println("-----------文件头长度："+msgHeadLen);
		byte[] msgHead = new byte[msgHeadLen];
		try {
			msgHead[i] = msgType;
			i++;
			msgHead[i] = (byte) (fileLen >>> 24);
			i++;
			msgHead[i] = (byte) (fileLen >>> 16);
			i++;
			msgHead[i] = (byte) (fileLen >>> 8);
			i++;
			msgHead[i] = (byte) fileLen;
			i++;
			msgHead[i] = netType;
			i++;
			msgHead[i] = 0x02;
			i++;
			byte[] toidByte = uid.getBytes("GBK");
			byte toidLen = (byte) toidByte.length;
			msgHead[i] = toidLen;
			i++;
			for (int j = 0; j < toidLen; j++) {
				msgHead[i] = toidByte[j];
				i++;
			}
			System.arraycopy(content, 0, msgHead, i, fileLen);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return TurnPackage(msgHead, msgHead.length);
	}
	
	// 构造阅后即焚公共位置消息
	public static int BurnPscMsg(byte msgType, byte netType, byte pstype, String fromid,
								 String pscid, long playtime, int fileLen, byte[] content) {
		int i = 0;
		int msgHeadLen = 0;
		if (msgType == 0x42) {
			// Only 0x42 carries a play-time byte, giving 10 fixed bytes; every other type uses 9,
			// with pstype placed after the net type.
			msgHeadLen = 10 + pscid.length() + fromid.length() + fileLen;
		} else {
			msgHeadLen = 9 + pscid.length() + fromid.length() + fileLen;
		}
		byte[] msgHead = new byte[msgHeadLen];
		try {
			msgHead[i] = msgType;
			i++;
			msgHead[i] = (byte) (fileLen >>> 24);
			i++;
			msgHead[i] = (byte) (fileLen >>> 16);
			i++;
			msgHead[i] = (byte) (fileLen >>> 8);
			i++;
			msgHead[i] = (byte) fileLen;
			i++;
			msgHead[i] = netType;
			i++;
			msgHead[i] = pstype;
			i++;

			byte[] psidByte = pscid.getBytes("GBK");
			byte toidLen = (byte) psidByte.length;
			msgHead[i] = toidLen;
			i++;
			for (int j = 0; j < toidLen; j++) {
				msgHead[i] = psidByte[j];
				i++;
			}
			byte[] formidByte = fromid.getBytes("GBK");
			byte fromidLen = (byte) formidByte.length;
			msgHead[i] = fromidLen;
			i++;
			for (int j = 0; j < fromidLen; j++) {
				msgHead[i] = formidByte[j];
				i++;
			}
			if (msgType == 0x42) {
				msgHead[i] = (byte) playtime;// 播放时间 1字节
				i++;
			}
			System.arraycopy(content, 0, msgHead, i, fileLen);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return TurnPackage(msgHead, msgHead.length);
	}

	// 发送鉴权信息：msgType：0x51
	public static byte[] SendVali(Context ser) {
		SharedPreferences pref = ser.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		String mycarid = pref.getString("mcn", "");
		mycarid = SuperApp.GetMcnRules(mycarid);
		// 4 covers both delimiters, the 0x51 type byte and the length byte, giving the frame 7e 51
		// len id 7e.
		int msgBodyLen = 4 + mycarid.length();
		int i = 0;
		byte[] msgBody = new byte[msgBodyLen];
		try {
			msgBody[i] = 0x7e;
			i++;
			msgBody[i] = 0x51;
			i++;
			msgBody[i] = (byte) mycarid.length();
			i++;
			byte[] carid = mycarid.getBytes("GBK");
			for (int j = 0; j < mycarid.length(); j++) {
				msgBody[i] = carid[j];
				i++;
			}
			msgBody[i] = 0x7e;
			i++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgBody;
	}

	// 发送到服务器 消息ID回执
	public static byte[] SendReceiveId(byte idLen, byte[] idByte, byte msgType,
			byte sfresult) {
		int i = 0;
		int il = idLen;
		// A 4-byte id gives a 9-byte receipt.
		byte[] rmb = new byte[il + 5]; // 0x7e[1]+回执类型[1]+结果[1]+id长度[1]+消息ID[il]+0x7e[1]

		rmb[i] = 0x7e; // 头
		i++;

		// 0x01/0x11/0x41 回 0x61，0x02/0x12/0x42 回 0x62
		if (msgType == 0x01)
			rmb[i] = 0x61;
		else if (msgType == 0x02)
			rmb[i] = 0x62;
		else if (msgType == 0x11)
			rmb[i] = 0x61;
		else if (msgType == 0x12)
			rmb[i] = 0x62; 

		else if (msgType == 0x41)
			rmb[i] = 0x61;
		else if (msgType == 0x42)
			rmb[i] = 0x62; 

		// A msgType outside the six listed leaves this byte at 0 from array creation.
		i++;

		rmb[i] = sfresult;
		i++;

		rmb[i] = idLen;
		i++;

		for (int j = 0; j < idLen; j++) {
			rmb[i] = idByte[j];
			i++;
		}	

		rmb[i] = (byte) 0x7e; // 尾
		i++;

		System.out.println("------发送到服务器消息ID回执："+(il+5)+"(长度)");
		return rmb;
	}
	

	// 测试接收的记录图片信息
	public static byte[] TestReceiveImg(String friendid, String time,
			int filelen, byte[] allbody) {
		try {
			// ID
			String id = idint + "";
			idint++;
			byte[] idbyte = id.getBytes("GBK");
			int idbyteLen = idbyte.length;
			// The fields are the opening delimiter, type and id length (3), friend id length (1),
			// file length (4), time (11), content, and the closing delimiter (1). time must encode
			// to exactly 11 GBK bytes for the fields to fill the array exactly.
			int allLen = 3 + idbyteLen + 1 + friendid.length() + 4 + 11
					+ filelen + 1;
			byte[] bs = new byte[allLen]; // allbody
			int i = 0;
			bs[i] = 0x7e;
			i++;
			bs[i] = 1;// 接收图片
			i++;
			bs[i] = (byte) idbyteLen;
			i++;
			for (int j = 0; j < idbyteLen; j++) {
				bs[i] = idbyte[j];
				i++;
			}

			byte[] toidByte = friendid.getBytes("GBK");
			byte toidLen = (byte) toidByte.length;
			bs[i] = toidLen;
			i++;
			for (int j = 0; j < toidLen; j++) {
				bs[i] = toidByte[j];
				i++;
			}

			// 时间
			byte[] timeByte = time.getBytes("GBK");
			for (int j = 0; j < timeByte.length; j++) {
				bs[i] = timeByte[j];
				i++;
			}

			// 文件长度
			bs[i] = (byte) ((filelen & 0xFF000000) >> 24);
			i++;
			bs[i] = (byte) ((filelen & 0x00FF0000) >> 16);
			i++;
			bs[i] = (byte) ((filelen & 0x0000FF00) >> 8);
			i++;
			bs[i] = (byte) (filelen & 0x000000FF);
			i++;

			// 文件
			for (int j = 0; j < filelen; j++) {
				bs[i] = allbody[j];
				i++;
			}

			bs[i] = 0x7e;
			i++;
			return bs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null is returned only when an exception was caught above.
		return null;
	}

}
