/*
 * Connects to an authentication server and turns its replies into the server address and ports
 * that the other clients read from preferences. The host comes from the "nettype" preference
 * "authip", with a built-in default, and the port is fixed at 6000; Init, Connect, ClientThread
 * and ReceiveThread start up in the same order as in the broadcast client. Each received chunk is
 * split into iq elements by GetListXml and parsed by IpPortSetReadXml, which stores the IP and
 * derived ports under "myinfo" and reports "succ,flag,code" through AuthReceive. Send differs by
 * retrying through Init and Sends when the first attempt finds no connection.
 */
package com.torratia.fleethxt.socket;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torratia.fleethxt.util.SuperApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SuperAuthClient extends Activity {

	private static SuperAuthClient instance = null;// 单例对象
	// 建立连接
	private Socket socket;
	private IAuthMessage message;
	private Context context;
	private boolean isConnected = false;
	private Timer timer = new Timer(true);
	private final int ConServtime = 10000;// 10秒连接够快了吧
	// 定义一个输入流对象Reader
	private InputStream inputStream;
	private Thread connThread;// 正在建立连接的线程

	private SuperAuthClient() {
	}

	// 初始化
	public void Init(IAuthMessage obj) {
		this.message = obj;
		this.context = (Context) obj;
		this.Connect();
	}

	// 获取单例
	public static synchronized SuperAuthClient GetInstance() {
		if (instance == null) {
			instance = new SuperAuthClient();
		}
		return instance;
	}

	// 连接服务器
	private synchronized boolean Connect() {
		// 重置超时计数
		SuperApp.timeOut = 0;
		// Skips starting a new attempt while connected or while a connect thread is alive; returns
		// the flag as it is now, not after connecting.
		if (this.isConnected || connThread != null && connThread.isAlive()) {
			return this.isConnected;
		}

		Thread t = new Thread(new ClientThread());
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		connThread = t;
		return this.isConnected;
	}

	// 断开连接
	public void DisConnect() {
		isConnected = false;
		this.message.AuthDisConnect();
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception ex) {
			this.message.AuthError(ex);
		}
	}

	// 解析消息
	class ReceiveThread implements Runnable {

		@Override
		public void run() {
			// 无线读取
			while (isConnected) {
				try {
					byte[] buffer = new byte[512000];
					int read = inputStream.read(buffer, 0, buffer.length);
					if (read == -1) {
						DisConnect();
					} else {
						// Resets the shared timeout counter on every received chunk, as Connect
						// and Sends also do.
						SuperApp.timeOut = 0;
						String xml = new String(buffer, 0, read, "GBK");
						Object[] fList = GetListXml(xml);
						for (Object temp : fList) {
							IpPortSetReadXml(temp.toString());
						}
					}
				} catch (Exception ex) {
					DisConnect();
					message.AuthError(ex);
				}
			}
		}
	}

	// 连接线程
	class ClientThread implements Runnable {

		@Override
		public void run() {
			// 开始连接
			try {
				long begin = System.currentTimeMillis();
				InetAddress hostIP = InetAddress.getByName(context.getSharedPreferences("nettype", Context.MODE_PRIVATE).getString("authip", "203.0.113.10"));
																	
				if (socket != null) {
					socket.close();
				}
				socket = new Socket();
				SocketAddress socAddress = new InetSocketAddress(hostIP, 6000);
				socket.connect(socAddress, ConServtime);
				socket.setPerformancePreferences(2, 3, 1);
				socket.setTcpNoDelay(false);
				socket.setTrafficClass(4);
				inputStream = socket.getInputStream();
				long end = System.currentTimeMillis();
				// Connect duration, e.g. begin 1000 and end 1250 give "250ms"; it is only printed
				// below.
				result = String.valueOf(end - begin) + "ms";
				isConnected = true;
				message.AuthConnect();
				// 读取消息
				Thread s = new Thread(new ReceiveThread());
				s.setPriority(Thread.MAX_PRIORITY);
				s.start();
				System.out.println("result-----:" + result);
			} catch (Exception ex) {
				DisConnect();
				message.AuthError(ex);
			}
		}
	}

	// 发送消息
	public Boolean Send (String test) {
		Boolean iss = false;
		try {
			Connect();
			Thread.currentThread();
			Thread.sleep(100);// 暂停进行初始化
			if (isConnected) {
				synchronized (this) {
					byte[] data = test.getBytes("GB2312");
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					iss = true;
				}
			} else {
				// When still unconnected after 100 ms, tries at most twice: wait 180 ms, re-run
				// Init (which calls Connect), then Sends, which waits 100 ms more and another 100
				// ms on failure; setting i to 2 ends the loop after a success.
				for (int i = 0; i < 2; i++) {
					Thread.currentThread();
					Thread.sleep(180);
					Init(message);// 初始化再次执行
					iss = Sends(test);
					if (iss) {
						i = 2;
					}
				}
			}
		} catch (Exception ex) {
			DisConnect();
			message.AuthError(ex);
		} 
		return iss;
	}

	/**
	 * Single send attempt without retries; returns false when no connection exists after the 100
	 * ms wait.
	 */
	public Boolean Sends(String test) {
		SuperApp.timeOut = 0;
		try {
			Connect();
			Thread.currentThread();
			Thread.sleep(100);// 暂停进行初始化
			if (isConnected) {
				synchronized (this) {
					byte[] data = test.getBytes("GB2312");
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					return true;
				}
			} else {
				Thread.currentThread();
				Thread.sleep(100);
			}
		} catch (Exception ex) {
			DisConnect();
			message.AuthError(ex);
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
	
	private String pendingXml = "";//第二种粘包方式
	
	// 粘包方式
	private Object[] GetListXml(String txt) {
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
			vTresult.add(pendingXml.substring(first, two + 5));
		} else {
			return vTresult.toArray();
		}
		// With >=, text ending exactly at a closing tag is cut to empty, the "<iq" search then
		// fails and the method returns, leaving pendingXml empty.
		while (pendingXml.length() >= two + 5) {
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
		return vTresult.toArray();
	}
	

	/**
	 * IPort地址读取解析
	 * 
	 * @param xml
	 */
	private void IpPortSetReadXml(String xml) {
		try {
			ByteArrayInputStream tInputStringStream = null;
			if (xml != null && !xml.trim().equals("")) {
				tInputStringStream = new ByteArrayInputStream(
						xml.getBytes("UTF-8"));
			}
			// A new namespace-aware pull parser is built for each element; the bytes come from the
			// platform default charset while the parser is told UTF-8.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes()),
					"UTF-8");
			int eventType = xmlPullParser.getEventType();
			int MSG_PORT;
			int IMG_PORT;
			int FILE_PORT;
			int AB_PORT;
			String[] Iptext = new String[3];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = xmlPullParser.getName();
					// Iptext[1] becomes "1" only when succ is "1" and stays null otherwise; a
					// missing succ attribute makes equals throw, so the catch prints the error and
					// no AuthReceive is sent.
					if ("iq".equals(tagName)) {
						Iptext[0] = xmlPullParser.getAttributeValue(null,
								"succ");// 判断1
						if (Iptext[0].equals("1")) {
							Iptext[1] = "1";
						}
					} else if ("si".equals(tagName)) {
						// 获得Ip和端口
						String Ip = xmlPullParser.getAttributeValue(null, "ip");
						String Port = xmlPullParser.getAttributeValue(null,
								"port");
						// Example: port "5000" gives image 5079, file 5080 and broadcast 5081;
						// SuperAbClient later reads the IP from "super" and its port from "ap".
						MSG_PORT = Integer.parseInt(Port);
						IMG_PORT = MSG_PORT + 79;//图片流传输端口
						FILE_PORT = MSG_PORT + 80;//文件流传输端口
						AB_PORT = MSG_PORT + 81;//广播端口
						//存储下面几个端口
						SharedPreferences setinfo = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);	
						setinfo.edit().putString("super", Ip).commit();
						setinfo.edit().putString("mp", Port).commit();
						setinfo.edit().putString("gp", String.valueOf(IMG_PORT)).commit();
						setinfo.edit().putString("fp", String.valueOf(FILE_PORT)).commit();
						setinfo.edit().putString("ap", String.valueOf(AB_PORT)).commit();
					} else if ("code".equals(tagName)) {
						// nextText leaves the parser on the code end tag and nextTag moves to the
						// next tag; continue skips the next() at the bottom so that tag still goes
						// through the switch.
						Iptext[2] = xmlPullParser.nextText();
						eventType = xmlPullParser.nextTag();
						continue;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			// Example: succ "1" and code text "0" give "1,1,0".
			message.AuthReceive(Iptext[0] + "," + Iptext[1] + "," + Iptext[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written by ClientThread with the last connect duration.
	 */
	String result = "";
}
