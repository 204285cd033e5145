/*
 * Keeps one shared TCP connection to a broadcast server whose host and port come from the "myinfo"
 * preferences, sends GB2312 text over it and reads replies on a background thread. Init stores the
 * callback and calls Connect, which starts a ClientThread; once the socket connects, that thread
 * starts a ReceiveThread that decodes each read as GBK, splits it into whole iq elements with
 * GetListXml and passes each to XmlParsing.ParsingAb. The socket and the isConnected flag are
 * shared by these threads and by Send, so Init must run before Send or DisConnect. Connect, read
 * and send exceptions go through DisConnect and then AbError.
 */
package com.torratia.fleethxt.socket;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torratia.fleethxt.trferpro.XmlParsing;
import com.torratia.fleethxt.util.SuperApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class SuperAbClient extends Activity {

	private static SuperAbClient instance = null;// 单例对象
	// 建立连接
	private Socket socket;
	private Context context;
	private IAbMessage message;
	private XmlParsing xmlParsing;
	private boolean isConnected = false;
	private Thread connThread;// 正在建立连接的线程
	/**
	 * Connect timeout in milliseconds.
	 */
	private final int ConServtime = 10000;// 10秒连接够快了吧
	// 定义一个输入流对象Reader
	private InputStream inputStream;

	private SuperAbClient() {
	}

	// 初始化
	public void Init(IAbMessage obj) {
		this.message = obj;
		// The callback must also be a Context, or this cast throws; the context is used to read
		// preferences.
		this.context = (Context) obj;
		this.Connect();
	}

	// 获取单例
	public static synchronized SuperAbClient GetInstance() {
		if (instance == null) {
			instance = new SuperAbClient();
		}

		return instance;
	}

	// 连接服务器
	private synchronized boolean Connect() {
		// 重置超时计数
		SuperApp.timeOut = 0;
		// Returns early while connected or while a connect thread is still alive, so repeated Send
		// calls do not start overlapping attempts.
		if (this.isConnected || connThread != null && connThread.isAlive()) {
			return this.isConnected;
		}

		Thread t = new Thread(new ClientThread());
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		connThread = t;
		// The connection completes on the new thread, so right after starting one this still
		// returns false.
		return this.isConnected;
	}

	// 断开连接
	public void DisConnect() {
		// Clearing the flag first ends ReceiveThread's loop after its current pass and makes Send
		// skip writing.
		isConnected = false;
		this.message.AbDisConnect();
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception ex) {
			this.message.AbError(ex);
		}
	}

	// 读取消息
	class ReceiveThread implements Runnable {

		@Override
		public void run() {
			// 无线读取
			xmlParsing = new XmlParsing();
			while (isConnected) {
				try {
					byte[] buffer = new byte[512000];
					// One read returns whatever bytes have arrived, which may be part of an
					// element or several elements, so the text goes through GetListXml rather than
					// straight to the parser.
					int read = inputStream.read(buffer, 0, buffer.length);
					if (read == -1) {
						DisConnect();
					} else {
						String xml = new String(buffer, 0, read, "GBK");
						System.out
								.println("client--------start xmlparsing");
						Object[] fList = GetListXml(xml);
						for (Object temp : fList) {
							xmlParsing.ParsingAb(temp.toString(), context, message);
						}
					}
				} catch (Exception ex) {
					DisConnect();
					message.AbError(ex);
				}
			}
		}
	}

	// 连接线程
	class ClientThread implements Runnable {
		public void run() {
			// 开始连接
			try {
				SharedPreferences getInfo = context.getSharedPreferences(
						"myinfo", Context.MODE_PRIVATE);
				// These keys are written by SuperAuthClient.IpPortSetReadXml; an empty port makes
				// parseInt throw, which lands in the catch below.
				String Ip = getInfo.getString("super", "");// 主广播IP
				String port = getInfo.getString("ap", "");
				InetAddress hostIP = InetAddress.getByName(Ip);
				if (socket != null) {
					socket.close();
				}
				socket = new Socket();
				SocketAddress socAddress = new InetSocketAddress(hostIP,
						Integer.parseInt(port));
				socket.connect(socAddress, ConServtime);
				socket.setPerformancePreferences(2, 3, 1);
				socket.setTcpNoDelay(false);
				socket.setTrafficClass(4);
				inputStream = socket.getInputStream();
				// Set before the reader starts, since ReceiveThread loops only while this is true.
				isConnected = true;
				message.AbConnect();
				// 读取消息
				Thread s = new Thread(new ReceiveThread());
				s.setPriority(Thread.MAX_PRIORITY);
				s.start();
			} catch (Exception ex) {
				DisConnect();
				message.AbError(ex);
			}
		}
	}

	// 发送消息
	public Boolean Send(String test) {
		try {
			Connect();
			Thread.currentThread();
			// Gives a connect thread just started by Connect 100 ms; if it is still not connected,
			// the text is not sent and false is returned.
			Thread.sleep(100);// 暂停进行初始化
			if (isConnected) {
				// Shares the monitor with the synchronized Connect, so a write does not run
				// alongside a connect check.
				synchronized (this) {
					byte[] data = test.getBytes("GB2312");
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					
					return true;
				}
			}
		} catch (Exception ex) {
			DisConnect();
			message.AbError(ex);
		}
		return false;
	
	}

	public void CloseSocket() {
		try {
			if(socket!=null)
			{
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Holds text left over after the last complete element, carried into the next call of
	 * GetListXml.
	 */
	private String pendingXml = "";//第二种粘包方式
	
	// 粘包方式
	private Object[] GetListXml(String txt) {
		// Keeps the leftover only from its first "<iq" onward; text before it, or a leftover with
		// no "<iq", is dropped.
		if (pendingXml.indexOf("<iq") != -1) {
			pendingXml = pendingXml.substring(pendingXml.indexOf("<iq"));
		} else {
			pendingXml = "";
		}
		pendingXml += txt;
		List<String> vTresult = new ArrayList<String>();
		int first = pendingXml.indexOf("<iq");
		if (first == -1) {
			return vTresult.toArray();
		}
		int two = pendingXml.indexOf("</iq>");
		if (two != -1) {
			// Example: pending "<iq>A</iq><iq>B" gives first 0 and two 5, so "<iq>A</iq>" is
			// taken; the loop then cuts to "<iq>B", finds no "</iq>" and returns with that tail
			// kept for the next read.
			vTresult.add(pendingXml.substring(first, two + 5));
		} else {
			return vTresult.toArray();
		}
		while (pendingXml.length() > two + 5) {
			pendingXml = pendingXml.substring(two + 5);
			first = pendingXml.indexOf("<iq");
			if (first == -1) {
				return vTresult.toArray();
			}
			two = pendingXml.indexOf("</iq>");
			if (two == -1) {
				return vTresult.toArray();
			} else {
				vTresult.add(pendingXml.substring(first, two + 5));
			}
		}
		// Reached when the text ended exactly at a closing tag, so nothing is left to carry over.
		pendingXml = "";
		return vTresult.toArray();
	}
}
