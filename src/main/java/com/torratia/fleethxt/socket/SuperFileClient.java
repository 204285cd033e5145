/*
 * Keeps a second TCP connection, to the port under "fp", for binary messages, with the same
 * singleton, connect-thread and send-then-check pattern as the text client. ReceiveThread copies
 * each read into allbyte; when a read begins a new message and starts with a recognized header,
 * FileLen computes the total message length, and once that many bytes have arrived the whole array
 * goes to ParsingAgreeUtil.ParsingMsg and is cleared. TimerCloseSocket closes the socket after a
 * fixed count of timer ticks, independent of traffic.
 */
package com.torratia.fleethxt.socket;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torratia.fleethxt.trferpro.ParsingAgreeUtil;
import com.torratia.fleethxt.util.SuperApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class SuperFileClient extends Activity {
	private static SuperFileClient instance = null;
	private Context context;
	private IFileMessage message;
	private Socket socket;
	private InputStream inputStream;
	private boolean isConnected = false;// 是否已经建立连接的标志
	private Thread connThread;// 正在建立连接的线程
	/**
	 * Static, and replaced by each new ReceiveThread.
	 */
	private static ParsingAgreeUtil xmlParsing;
	private Timer timer = new Timer(true);

	private SuperFileClient() {

	}

	public void InitFile(IFileMessage message) {
		this.message = message;
		// The callback must also be a Context or the cast throws.
		this.context = (Context) message;
		this.Connect();
	};

	/**
	 * 创建实例
	 */
	public synchronized static SuperFileClient GetInstance() {
		if (instance == null) {
			instance = new SuperFileClient();
		}
		return instance;
	}
	/**
	 * 建立连接
	 */
	private synchronized boolean Connect() {
		SuperApp.timeOut = 0;// 超时线程置为0
		if (isConnected || connThread != null && connThread.isAlive()) {

		} else {
			// 开始建立连接
			ClientThread ct = new ClientThread();
			Thread thread = new Thread(ct);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
			connThread = thread;
		}
		return isConnected;
	}

	/**
	 * 断开连接
	 */
	public void DisConnect() {
		try {
			isConnected = false;
			message.FileDisConnect();
			if (socket != null) {
				socket.close();
			}
		} catch (Exception ex) {
			message.FileError(ex);
		}
	}

	/**
	 * 发送多媒体数据
	 */
	public Boolean SendFile(byte[] msg) {
		SuperApp.timeOut = 0;// 超时线程置为0

		try {
			this.Connect();
			Thread.currentThread().sleep(100);
			if (isConnected == false) {
				int trycount = 0;
				Boolean ib = false;
				// Same retry scheme as the text client but with up to five attempts; success sets
				// trycount to 5 so the increment ends the loop.
				while (trycount < 5) {
					Thread.currentThread().sleep(180);
					this.InitFile(message);
					ib = SendFiles(msg);
					if (ib == true) {
						trycount = 5;

					}
					trycount++;
				}
				return ib;
			} else {
				synchronized (this) {
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(msg);
					outputStream.flush();
					return true;
				}
			}
		} catch (Exception ex) {
			DisConnect();
			message.FileError(ex);
		}
		return false;
	}

	/**
	 * 发送多个数据
	 */
	public Boolean SendFiles(byte[] msg) {
		SuperApp.timeOut = 0;
		try {
			this.Connect();
			Thread.currentThread().sleep(100);
			if (isConnected) {
				synchronized (this) {
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(msg);
					outputStream.flush();
					return true;
				}
			}
		} catch (Exception ex) {
			DisConnect();
			message.FileError(ex);
		}
		return false;
	}

	/**
	 * 建立连接线程
	 * 
	 */
	class ClientThread implements Runnable {
		public void run() {
			try {
				//获取数据服务器信息
				SharedPreferences info = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String ip = info.getString("super", "");
				String port = info.getString("fp", "");
				// Missing "fp" or "super" values make the lookup or parseInt throw, which reports
				// through DisConnect and FileError.
				InetAddress serverAddress = InetAddress.getByName(ip);
				if (socket != null) {
					socket.close();
				}
				socket = new Socket();
				socket.connect(new InetSocketAddress(serverAddress, Integer.parseInt(port)), ConServtime);
				socket.setPerformancePreferences(2, 3, 1);// 优先考虑低延迟
				socket.setTcpNoDelay(false);
				socket.setTrafficClass(0x04);
				inputStream = socket.getInputStream();
				isConnected = true;
				message.FileConnect();

				// 开始接收信息
				ReceiveThread rt = new ReceiveThread();
				Thread thread = new Thread(rt);
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();

			} catch (Exception ex) {
				System.out.println("FAIL-----CONTENT");
				DisConnect();
				message.FileError(ex);
			}
		}
	}

	/**
	 * 读线程
	 * 
	 */
	class ReceiveThread implements Runnable {
		public void run() {
			xmlParsing = new ParsingAgreeUtil();

			Long s = System.currentTimeMillis();
			while (isConnected) {
				try {
					byte[] buffer = new byte[60 * 1024];
					int i = inputStream.read(buffer, 0, buffer.length);

					// A length is taken only at the start of a message; if that chunk lacks a
					// recognized header, the previous message's length stays in force.
					if (allByteIndex == 0 && isMsgHead(buffer)) {
						fileLenLong = FileLen(buffer);
					}

					SharedPreferences setinfo = context.getSharedPreferences("sendfile", Context.MODE_PRIVATE);
					// Marks "receivestatu" as "no" on every read, including the end-of-stream
					// read.
					setinfo.edit().putString("receivestatu", "no").commit();

					if ((i == -1)) {
						DisConnect();
					} else {

						// 累积数据，直到达到整包长度再解析
						if (i > allbyte.length - allByteIndex) {
							allByteIndex = 0;
							Arrays.fill(allbyte, (byte)0);
							throw new IOException("Packet exceeds receive buffer");
						}
						for (int j = 0; j < i; j++) {
							allbyte[allByteIndex] = buffer[j];
							allByteIndex++;
						}
						Thread.currentThread().sleep(100);
						// The whole array is handed over, not just the filled part; zeroing it
						// afterwards means a shorter next message is followed only by zeros.
						if (allByteIndex >= fileLenLong) {
							allByteIndex = 0;
							xmlParsing.ParsingMsg(context, message, allbyte);
							Arrays.fill(allbyte, (byte)0);
							Arrays.fill(buffer, (byte)0);
						}
					}
				} catch (Exception ex) {
					DisConnect();
					message.FileError(ex);
				}
			}
		}
	}

	

	private final int ConServtime = 10000;

	private int timeOut = 0;

	public void CloseSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public void TimerCloseSocket() {
		timer.schedule(new TimerTask() {
			public void run() {
				// The first run happens at once, so the count reaches 300 on the thirtieth run,
				// about 290 s later; the equality test closes the socket once. This counter is
				// separate from SuperApp.timeOut, so sends do not reset it.
				timeOut = timeOut + 10;
				if (timeOut == 300) {
					CloseSocket();
				}
			}
		}, 0, 10000);
	}

	private boolean isSendFailStatu = false;

	private static boolean isMsgHead(byte[] buffer) {
		// True only when the first byte is 126 and the second is one of 1, 2, 17, 18, 49, 65, 66
		// or 97; && binds tighter than ||, so the unparenthesized terms pair up the same way.
		if (!((buffer[0] == 126 && buffer[1] == 1) || (buffer[0] == 126 && buffer[1] == 2) || (buffer[0] == 126 && buffer[1] == 17) || (buffer[0] == 126 && buffer[1] == 18) || buffer[0] == 126
				&& buffer[1] == 49 || buffer[0] == 126 && buffer[1] == 65 || buffer[0] == 126 && buffer[1] == 66 || buffer[0] == 126 && buffer[1] == 97)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Bytes of the current message gathered so far; zero means the next read starts a message.
	 */
	int allByteIndex = 0;
	long fileLenLong = 0;
	byte[] allbyte = new byte[1000 * 1024];

	/**
	 * Returns the total message length by walking the header from the type byte at index 1. For
	 * type 1 with size 100 and both ids 3 bytes long: 2, 6, 10, 14, then 25 after the 11 time
	 * bytes, then 25 + 100 + 1 = 126.
	 */
	private int FileLen(byte[] buffer) {
		int mw = 1;
		// 1消息类型
		if (buffer[mw] == 97 || buffer[mw] == 98) {
			// 2短信类型，不用读文件大小
			mw = mw + 1;
		} else if (buffer[mw] == 49) {
			mw = mw + 1;
		} else if (buffer[mw] == 65 || buffer[mw] == 66) {
			// 2通知
			// 2消息类型
			byte msgType = buffer[mw];
			mw = mw + 1;
			// 文件大小
			byte by17 = buffer[mw];
			byte by18 = buffer[mw + 1];
			byte by19 = buffer[mw + 2];
			byte by20 = buffer[mw + 3];
			long fileLenLong = ParsingAgreeUtil.getLong(by17, by18, by19, by20);
			System.out.println("fileLenLong==========" + fileLenLong);
			// Skips the four size bytes plus one more byte, unlike the other branch, which skips
			// four.
			mw = mw + 5;

			int idLenInt = buffer[mw++];
			for (int i = 0; i < idLenInt; i++) {
				mw++;
			}

			int fromidLenInt = buffer[mw++];
			for (int i = 0; i < fromidLenInt; i++) {
				mw++;
			}

			// 发始时间
			for (int i = 0; i < 11; i++) {
				mw++;
			}

			if (msgType != 66) {

				// 标题
				int msgbodyLenInt = buffer[mw++];
				for (int i = 0; i < msgbodyLenInt; i++) {
					mw++;
				}

				int otherzj = buffer[mw++];
				for (int i = 0; i < otherzj; i++) {
					mw++;
				}
			} else {
				// 通知级别
				mw++;
			}

			int filesizeInt = (int) fileLenLong;
			// The local fileLenLong shadows the field; the caller stores the returned length in
			// the field.
			mw = mw + filesizeInt + 1;
		} else {
			// 其他消息类型
			byte msgType = buffer[mw];
			mw = mw + 1;
			// 文件大小
			long fileLenLong = ParsingAgreeUtil.getLong(buffer[mw], buffer[mw + 1], buffer[mw + 2], buffer[mw + 3]);
			mw = mw + 4;

			int idLenInt = buffer[mw++];
			byte[] idbyte = new byte[idLenInt];
			for (int i = 0; i < idLenInt; i++) {
				idbyte[i] = buffer[mw++];
			}

			int fromidLenInt = buffer[mw++];
			byte[] fromidbyte = new byte[fromidLenInt];
			for (int i = 0; i < fromidLenInt; i++) {
				fromidbyte[i] = buffer[mw++];
			}

			// 发始时间
			byte[] timebyte = new byte[11];
			for (int i = 0; i < 11; i++) {
				timebyte[i] = buffer[mw++];
			}

			// Type 2 has one extra byte before the file data.
			if (msgType == 2) {
				mw++;
			}

			int filesizeInt = (int) fileLenLong;
			mw = mw + filesizeInt + 1;
		}
		return mw;
	}

	/**
	 * Collects positions of bytes equal to 126, pairs them up into lengths spanning from one
	 * listed position to the next inclusive, then cuts arr into back-to-back arrays of those
	 * lengths starting at index 0.
	 */
	private static List<byte[]> SuperListFile(byte[] arr) {

		List<byte[]> abc = new ArrayList<byte[]>();
		int ss = arr.length;

		List<String> gg = new ArrayList<String>();
		// 记录值为126的字节位置
		for (int i = 0; i < ss; i++) {
			if (arr[i] == 126) {
				gg.add("" + i);
			}
		}

		// 得到所有的长度
		System.out.println("--------------------各个包长度");
		int per = gg.size();
		if (per / 2 != 0) {
			per = per - 1;
		}

		List<String> bb = new ArrayList<String>();
		for (int i = 0; i < per; i = i + 2) {
			int a = Integer.parseInt(gg.get(i + 1)) - Integer.parseInt(gg.get(i)) + 1;
			bb.add("" + a);
		}

		int ww = 0;
		for (int i = 0; i < per / 2; i++) {
			int blen = Integer.parseInt(bb.get(i));
			byte[] arr1 = new byte[blen];
			for (int j = 0; j < blen; j++) {
				arr1[j] = arr[ww];
				ww++;
			}
			abc.add(arr1);
		}
		return abc;
	}
}
