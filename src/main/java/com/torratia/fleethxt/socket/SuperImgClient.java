/*
 * Keeps one shared TCP client that connects to the host and port stored in the "myinfo"
 * preferences, sends raw byte arrays and rebuilds incoming messages for parsing. InitImg must run
 * first, because the listener also supplies the Context that the connect and receive threads read
 * preferences from. Connect starts ClientThread. Once the socket is open, ClientThread sets
 * isConnected and starts ReceiveThread. ReceiveThread copies each read into allbyte until the
 * length that FileLen computed from the header is reached, then passes the buffer to
 * ParsingAgreeUtil.ParsingMsg. Failures anywhere call DisConnect, which clears isConnected and so
 * stops the receive loop, and then report to the listener's FileError.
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

public final class SuperImgClient extends Activity
{
	/**
	 * Created lazily by GetInstance, so every caller shares one socket and one reassembly buffer.
	 */
	private static SuperImgClient instance = null;
	private IFileMessage message;
	private Socket socket; 
	private InputStream inputStream;
	private boolean isConnected=false;
	private Thread connThread;// 正在建立连接的线程
	private static ParsingAgreeUtil xmlParsing;
	private Context context;
	private Timer timer = new Timer(true); 
	private final int ConServtime = 10*1000;
	private int timeOut = 0; 
	private boolean isSendFailStatu = false;
	/**
	 * Next write position in allbyte. Zero means a new message is starting, which is the only time
	 * the header is read for its length.
	 */
	int allByteIndex = 0;
	/**
	 * Expected total length of the current message. Until a header has been seen it stays 0, so
	 * every read counts as complete.
	 */
	long fileLenLong = 0;
	/**
	 * Reassembly buffer of about 1 MB. A message that would run past its end is discarded and
	 * raises an IOException.
	 */
	byte[] allbyte = new byte[1024000]; 
	private SuperImgClient()
	{}
	
	public void InitImg(IFileMessage messageListener)
	{ 
		this.message = messageListener; 
		// The listener must also be a Context, or this cast throws ClassCastException.
		context=(Context)messageListener;
		this.Connect(); 
	} 
	public synchronized static SuperImgClient GetInstance() 
	{
		if (instance==null)
		{ 
			instance = new SuperImgClient();
		}
		return instance;
	} 
	 
	/**
	 * Returns at once if already connected or a connect thread is still running, so repeated calls
	 * never open parallel sockets. Because the connection finishes on another thread, the value
	 * returned right after starting one is usually still false.
	 */
	private synchronized boolean Connect() 
	{ 
		SuperApp.timeOut = 0;
		if (isConnected || connThread != null && connThread.isAlive()) 
		{
			return isConnected; 
		}
		ClientThread ct = new ClientThread(); 
		Thread thread = new Thread(ct); 
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		connThread = thread;
		return isConnected;
	}
	
	public void DisConnect()
	{
		try
		{        
			isConnected=false; 
			message.FileDisConnect(); 
			if (socket!=null)
			{
				socket.close();
			} 
		}
		catch (Exception ex)
		{ 
			message.FileError(ex);
		}
	}
	
	
	/**
	 * Waits 100 ms so a fresh connection can finish. If it is still down, tries up to five more
	 * times, 180 ms apart, each time re-running InitImg and then SendFiles. Setting i to 5 ends
	 * the loop after the first success.
	 */
	public Boolean SendFile(byte[] data)
	{
		SuperApp.timeOut = 0;
		try
		{
			Connect(); 
			Thread.currentThread().sleep(100);
			if (!isConnected)
			{  
				boolean iss = false;
				for(int i=0;i<5;i++ )
				{
					Thread.currentThread().sleep(180);
					this.InitImg(message);
					iss = this.SendFiles(data);
					if(iss){
						i= 5;
					}
				}
				return iss;
			}
			else
			{ 
				// Locking on this keeps concurrent senders from interleaving bytes on the stream.
				synchronized(this)
				{ 
					OutputStream outputStream =socket.getOutputStream();
					outputStream.write(data);   
					outputStream.flush();
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			DisConnect();
			message.FileError(ex);  
			return false;
		}
	}
 
	/**
	 * A single attempt with no retry; used by SendFile's retry loop.
	 */
	public Boolean SendFiles(byte[] data)
	{
		SuperApp.timeOut = 0;
		try
		{
			Connect(); 
			Thread.currentThread().sleep(100);
			if (!isConnected)
			{  
				return false;
			}
			else
			{ 
				synchronized(this)
				{ 
					OutputStream outputStream =socket.getOutputStream();
					outputStream.write(data);   
					outputStream.flush();
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			DisConnect();
			message.FileError(ex);  
			return false;
		}
	}
	class ClientThread implements Runnable 
	{		
		public void run() 
		{ 
			try
			{    
				// A lookup, port-parse or connect failure lands in the catch and is reported
				// through DisConnect and FileError.
				SharedPreferences ss= context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String ip=ss.getString("super","") ;
				String port=ss.getString("gp","") ;
				InetAddress hostIP = InetAddress.getByName(ip);    
				if (socket != null) 
				{
					// Any earlier socket is closed before it is replaced.
					socket.close();
				}
				socket = new Socket();   
				// The connect attempt gives up after 10 seconds.
				socket.connect(new InetSocketAddress(hostIP, Integer.parseInt(port)), ConServtime);
				socket.setPerformancePreferences(2, 3, 1);
				socket.setTcpNoDelay(false); 
				socket.setTrafficClass(4);
				inputStream = socket.getInputStream(); 
				
				isConnected=true;
				message.FileConnect();
				ReceiveThread rt = new ReceiveThread();  
				Thread thread = new Thread(rt); 
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();
			}
			catch (Exception ex)
			{  System.out.println("FAIL-----CONTENT");
				DisConnect();
				message.FileError(ex); 
			}
		}
	}
	
	class ReceiveThread implements Runnable 
	{
		@Override
		public void run() 
		{  
			xmlParsing = new ParsingAgreeUtil();
			System.currentTimeMillis();   
			int counts = 0;
			while (isConnected) 
			{
				try
				{      
					byte[] buffer = new byte[60*1024];
					counts=inputStream.read(buffer, 0, buffer.length);
					// The header is checked only at the start of a message, so fileLenLong stays
					// fixed while its pieces arrive.
					if(allByteIndex == 0 && SuperImgClient.isMsgHead(buffer)){
						fileLenLong = FileLen(buffer);
					}
					SharedPreferences setinfo = context.getSharedPreferences("sendfile",Context.MODE_PRIVATE);
					setinfo.edit().putString("receivestatu", "no").commit();
					if (counts == -1) 
					{  
						// End of stream; DisConnect clears isConnected, so the loop exits.
						DisConnect();
						continue;
					}
					else 
					{ 
						if (counts > allbyte.length - allByteIndex)
						{
							allByteIndex = 0;
							Arrays.fill(allbyte,(byte) 0);
							throw new IOException("message length exceeds buffer size");
						}
						for (int j = 0; j < counts; j++)
						{
							allbyte[allByteIndex] = buffer[j];
							allByteIndex +=1;
						}
						Thread.currentThread().sleep(100);
						// Example: FileLen gives 5000, then reads of 3000 and 2500 bytes bring the
						// index to 5500. The whole buffer, zero-filled past the data, is parsed,
						// and then both buffers are cleared.
						if(allByteIndex >= fileLenLong ){
							allByteIndex =0;
							xmlParsing.ParsingMsg(context,message,allbyte); 
							Arrays.fill(allbyte,(byte) 0);
							Arrays.fill(buffer,(byte) 0);
						}
					}
				}
				catch (Exception ex)
				{    
					DisConnect();
					message.FileError(ex);
				} 
			}
		}
	}
	//超时超过一定时间关闭连接
	public  void CloseSocket()
	{ 
		try {
			if (socket!=null)
			{
				socket.close();
			}
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}
	/**
	 * Runs at once and then every 10 s, adding 10 each time. On the thirtieth run, about 290 s
	 * after scheduling, timeOut equals 300 and the socket is closed once.
	 */
	public void TimerCloseSocket(){
		   
		timer.schedule(new TimerTask()
		{
			public void run() 
			{
				timeOut += 10;
				if (timeOut == 300) 
				{ 
					CloseSocket();
				}	  			
			}

		}, 0, ConServtime);
	}
	
	/**
	 * True when the first byte is 0x7e and the second is one of eight listed codes.
	 */
	private static boolean isMsgHead(byte[] data){
		return data[0] == 0x7e && (data[1] == 0x01 || data[1] == 0x02 || data[1] == 0x11 || data[1] == 0x12 || data[1] == 0x31 || data[1] == 0x41 || data[1] == 0x42 || data[1] == 0x61);
	}
	/**
	 * 返回当前通知和图片的总字节数
	 */
	private int FileLen(byte[] data){
		int a = 1;
		int typeA = 1;
		if(data[typeA] == 65 || data[typeA] == 66){
			int msgType = data[typeA];
			++typeA;
			long fileLenLong =ParsingAgreeUtil.getLong(data[typeA], data[3], data[4], data[5]);
			System.out.println("fileLenLong=========="+fileLenLong);
			typeA +=5;
			int idLen = data[typeA++];
			for(int j=0;j<idLen;j++){
				++typeA;
			}
			int fromidLen = data[typeA++];
			for(int j = 0;j<fromidLen;j++){
				++typeA;
			}
			typeA += 11;
			if(msgType != 66){
				int cTitleLen = data[typeA++]; 
				for(int j =0;j < cTitleLen;j++){
					++typeA;
				}
				int detailLink = data[typeA++];
				for(int j =0;j < detailLink;j++){
					++typeA;
				}
			}
			else{
				typeA++;
			}
			a = typeA + (int)fileLenLong + 1;
			return a;
		}else if(data[typeA] == 97 || data[typeA] == 98 || data[typeA] == 49){
			a += typeA;
			return a;
		}
		else{
			// Example: type 2, payload 1000, id 3 bytes, from-id 4 bytes. The offset goes 2, 6,
			// 10, 15, 26, then 27 for type 2, giving 27 + 1000 + 1 = 1028.
			int msgType = data[typeA];
			++typeA;
			long fileLenLong =ParsingAgreeUtil.getLong(data[typeA], data[3], data[4], data[5]);
			typeA += 4;
			int idLen = data[typeA++];
			byte[] idbyte = new byte[idLen];
			for(int j=0;j<idLen;j++){
				idbyte[j]=data[typeA++];
			}
			int fromidLen = data[typeA++];
			byte[] fromidbyte = new byte[fromidLen];
			for(int j = 0;j<fromidLen;j++){
				fromidbyte[j]=data[typeA++];
			}
			byte[] timebyte=new byte[11];
			for(int j = 0;j<timebyte.length;j++){
				timebyte[j]=data[typeA++];
			}
			  //通知图片长度
			if(msgType == 2){
				typeA++;
			}
			int fileLen = (int)fileLenLong;
			a = typeA + fileLen + 1;
			return a;
		}
	} 
	
	/**
	 *  按0x7e把整个数组分割成各个包
	 */
	private static List<byte[]> SuperListFile(byte[] allData)
	{
		List<byte[]> superList = new ArrayList<byte[]>();
		int allCount = allData.length;
		List<String> superInt = new ArrayList<String>();
		for (int j = 0; j < allCount; j++) {
			if (allData[j] == 126)
				superInt.add("" + j);
		}
		System.out.println("--------------------各个包长度");
		int pkCount2 = superInt.size();
		if (pkCount2 / 2 != 0)
			pkCount2--;
		List<String> superLen = new ArrayList<String>();
		// 各个包长度
		for (int i = 0; i < pkCount2; i += 2) {
			int a = Integer.parseInt(superInt.get(i + 1))
					- Integer.parseInt(superInt.get(i)) + 1;
			superLen.add("" + a);
		}
		int allIndex = 0;
		int pkCount = pkCount2 / 2;
		for (int i = 0; i < pkCount; i++) {
			int blen = Integer.parseInt(superLen.get(i));
			byte[] data = new byte[blen];
			for (int j = 0; j < blen; j++) {
				data[j] = allData[allIndex];
				allIndex++;
			}
			superList.add(data);
		}
		return superList;
	}

}
