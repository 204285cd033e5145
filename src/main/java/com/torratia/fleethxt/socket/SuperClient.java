/*
 * Keeps one shared TCP connection to a server whose host and port come from shared preferences,
 * sends GB2312 text or raw bytes, and turns received GBK text into complete <iq ...</iq> fragments
 * for XmlParsing. Init stores the callback, which must also be a Context, and calls Connect, which
 * starts at most one ClientThread at a time. ClientThread opens the socket, sets isConnected, may
 * send a login message, then starts ReceiveThread. Each send method calls Connect, waits 100 ms
 * and writes only if isConnected is set by then; any failure goes through DisConnect and the
 * callback's Error.
 */
package com.torratia.fleethxt.socket;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.trferpro.XmlParsing;
import com.torratia.fleethxt.util.SuperApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class SuperClient extends Activity {
	private static SuperClient instance = null;
	private Context context;
	private IMessage message;
	String result = "";
	private int port = 5808;
	private Socket socket;
	private InputStream inputStream;
	private boolean isConnected = false;// 是否已经建立连接的标志
	private XmlParsing xmlParsing;
	private Timer timer = new Timer(true);
	private Thread connThread;// 正在建立连接的线程

	private SuperClient() {}
	
	public void Init(IMessage message) {
		this.message = message;
		// The cast throws ClassCastException unless the callback object is also a Context.
		this.context = (Context) message;
		this.Connect();

	}

	/**
	 * 创建实例
	 */
	public synchronized static SuperClient GetInstance() {
		// The method is synchronized, so concurrent first calls still create one instance.
		if (instance == null) {
			instance = new SuperClient();
		}
		return instance;
	}
	/**
	 * 建立连接
	 */
	private synchronized boolean Connect() {
		SuperApp.timeOut = 0;// 超时线程置0
		// Connecting runs on another thread, so a call that starts one normally returns false;
		// callers sleep 100 ms before checking isConnected again.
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
	 * 关闭
	 */
	public void DisConnect() {
		// Clearing the flag first lets ReceiveThread leave its loop once its current read fails or
		// returns.
		isConnected = false;
		message.DisConnect();
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception ex) {
			message.Error(ex);
		}
	}

	/**
	 * 发送主线程信息
	 */
	public Boolean Send(String msg) {
		SuperApp.timeOut = 0;// 超时线程置0
		try {
			this.Connect();
			Thread.currentThread().sleep(100);
			if (isConnected == false) {
				int trycount = 0;
				Boolean ib = false;
				// Each retry sleeps 180 ms, reconnects through Init and tries Sends; success sets
				// trycount to 2 and the increment makes it 3, ending the loop, so there are at
				// most two attempts.
				while (trycount < 2) {
					Thread.currentThread().sleep(180);
					this.Init(message);
					ib = Sends(msg);
					if (ib == true) {
						trycount = 2;

					}

					trycount++;
				}
				return ib;

			} else {
				// Writes share one lock, so bytes from concurrent senders are not interleaved on
				// the socket.
				synchronized (this) {
					byte[] data = msg.getBytes("GB2312");
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					return true;
				}
			}
		} catch (Exception ex) {
			DisConnect();
			message.Error(ex);
		}
		return false;
	}
	/**
	 * 发送多个主线程信息
	 */
	public Boolean Sends(String msg) {
		SuperApp.timeOut = 0;// 超时线程置0
		try {
			this.Connect();
			Thread.currentThread().sleep(100);
			if (isConnected) {
				synchronized (this) {
					byte[] data = msg.getBytes("GB2312");
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					return true;
				}
			}
		} catch (Exception ex) {
			DisConnect();
			message.Error(ex);
		}
		return false;
	}
	/**
	 * 发送心跳信息
	 */
	public Boolean SendBeat(String msg) {
		SuperApp.timeOut = 0;// 超时线程置0
		
		SharedPreferences info = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		String sendstory = info.getString("sendbeat", "");
		
		// When the "sendbeat" preference is "n", the "<id>T</id>" message is dropped without
		// connecting and reported as not sent.
		if (sendstory.equals("n")&&msg.equals("<id>T</id>")) {
			return false;
		}
		
		try {
			this.Connect();
			Thread.currentThread().sleep(100);
			if (isConnected) {
				synchronized (this) {
					byte[] data = msg.getBytes("GB2312");
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					return true;
				}
			}
		} catch (Exception ex) {
			DisConnect();
			message.Error(ex);
		}
		return false;
	}
	/**
	 * 发送多媒体
	 */
	public Boolean SendMultimedia(byte[] data) {
		SuperApp.timeOut = 0;// 超时线程置0
		try {
			this.Connect();
			Thread.currentThread().sleep(100);
			if (isConnected) {
				synchronized (this) {
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					return true;
				}
			}
		} catch (Exception ex) {
			DisConnect();
			message.Error(ex);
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
				//读取主服务器参数
				SharedPreferences info = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String ip = info.getString("super", "");
				String port = info.getString("mp", "");
				long start = System.currentTimeMillis();
				InetAddress serverAddress = InetAddress.getByName(ip);
				if (socket != null) {
					socket.close();
				}
				socket = new Socket();
				// Port and host come from the "mp" and "super" preferences; an empty or
				// non-numeric port makes parseInt throw, which lands in the last catch.
				// ConServtime bounds the connect wait to 10 s.
				socket.connect(new InetSocketAddress(serverAddress, Integer.parseInt(port)), ConServtime);
				socket.setPerformancePreferences(2, 3, 1);// 优先考虑低延迟
				socket.setTcpNoDelay(false);
				socket.setTrafficClass(0x04);
				inputStream = socket.getInputStream();
				long end = System.currentTimeMillis();
				// Records connect time, e.g. a 250 ms connect gives "250ms".
				result = (end - start) + "ms";
				isConnected = true;
				message.Connect();
				
				//登录信息验证
				SharedPreferences getinfo = context.getSharedPreferences("account", Context.MODE_PRIVATE);
				String sendv = getinfo.getString("sendvali", "");

				// 获取登录时设备id
				info = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String deviceid = info.getString("mcn", "");

				// With "sendvali" set to "1", a login message is sent first, with network code
				// "26" or "126" chosen by SuperApp.IsNetWorkTypes.
				if (sendv.equals("1")) {
					String network = "";
					if (!SuperApp.IsNetWorkTypes(context)) {
						network = "26";
					} else {
						network = "126";
					}
					String msg = XmlGenerate.SubUidGeneraXml(network, deviceid);
					byte[] data = msg.getBytes("GB2312");
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
				}
				// 开始接收信息
				ReceiveThread rt = new ReceiveThread();
				Thread thread = new Thread(rt);
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();

				System.out.println("result-----:" + result);

			} catch (BindException e) {
				System.out.println("Exception-----Local address and port can't be binded!");
			} catch (UnknownHostException e) {
				System.out.println("Exception-----Unknown Host");
			} catch (ConnectException e) {
				System.out.println("Exception-----Connection Refused");
			} catch (SocketTimeoutException e) {
				result = "TimeOut";
				System.out.println("Exception-----TimeOut");
			} catch (IOException e) {
				result = "Failure";
				System.out.println("Exception-----Failure");
				DisConnect();
				message.Error(e);
			} catch (Exception ex) {
				DisConnect();
				message.Error(ex);
			}
		}
	}

	/**
	 * 读线程
	 * 
	 */
	class ReceiveThread implements Runnable {
		public void run() {

			xmlParsing = new XmlParsing();
			byte[] buffer = new byte[512000];
			// Holds at most one byte: a GBK lead byte whose second byte has not arrived yet.
			int carry = 0;// 上次读取末尾未解码的字节数

			while (isConnected) {

				try {
					int i = inputStream.read(buffer, carry, buffer.length - carry);
					if ((i == -1)) {
						DisConnect();
					} else {
						SuperApp.timeOut = 0;// 超时线程置0
						int len = carry + i;
						int j = 0;
						// Steps two bytes for a lead byte and one otherwise; e.g. bytes 41 B0 A1
						// 42 B0 give j = 0, 1, 3, 4, so the final B0 is an unpaired lead byte,
						// complete is 4 and carry is 1.
						while (j < len - 1) {
							j += isGbkLead(buffer[j]) ? 2 : 1;
						}
						int complete = (j == len - 1 && isGbkLead(buffer[j])) ? len - 1 : len;
						String res = new String(buffer, 0, complete, "GBK");
						carry = len - complete;
						if (carry > 0) {
							// The leftover byte moves to the front so the next read appends after
							// it.
							buffer[0] = buffer[complete];
						}

						Object[] fList = GetListXml(res);

						for (Object temp : fList) {
							xmlParsing.ParsingSeq(temp.toString(), context, message);
						}
					}
				} catch (Exception ex) {
					DisConnect();
					message.Error(ex);
				}
			}
		}
	}

	private static boolean isGbkLead(byte b) {
		// Masking turns the signed byte into 0–255 before the range test.
		int v = b & 0xFF;
		return v >= 0x81 && v <= 0xFE;
	}

	private final int ConServtime = 10000;
	/**
	 * Unfinished text carried between reads; only the receive thread touches it.
	 */
	private String pendingXml = "";
	/**
	 * 重组接收的数据
	 */
	private Object[] GetListXml(String xml) {

		// Text before the first "<iq" is dropped; with no "<iq" at all, the old text is discarded.
		if (this.pendingXml.indexOf("<iq") != -1) {
			pendingXml = pendingXml.substring(pendingXml.indexOf("<iq"));
		} else {
			pendingXml = "";
		}
		pendingXml += xml;

		List<String> result = new ArrayList<String>();

		int beginindex = this.pendingXml.indexOf("<iq");

		int endindex = 0;
		if (beginindex == -1) {
			return result.toArray();
		}
		endindex = this.pendingXml.indexOf("</iq>");
		if (endindex == -1) {
			return result.toArray();
		}

		// The +5 is the length of "</iq>". For "<iq a/></iq><iq b", the first fragment is returned
		// and "<iq b" stays pending for the next read.
		result.add(this.pendingXml.substring(beginindex, endindex + 5));

		while (this.pendingXml.length() > endindex + 5) {
			this.pendingXml = this.pendingXml.substring(endindex + 5);
			beginindex = pendingXml.indexOf("<iq");
			if (beginindex == -1) {
				return result.toArray();
			}
			endindex = pendingXml.indexOf("</iq>");
			if (endindex == -1) {
				return result.toArray();
			}
			result.add(this.pendingXml.substring(beginindex, endindex + 5));
		}
		// Reached when the last fragment ends the text exactly, leaving pendingXml empty.
		this.pendingXml = this.pendingXml.substring(endindex + 5);

		return result.toArray();
	}


	/**
	 * 关闭连接
	 */
	public void CloseSocket() {
		// Unlike DisConnect, this leaves isConnected set and does not notify the callback.
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
