/*
 * Keeps one shared TCP client that connects to the "terminalip" preference, or its default, on
 * port 5454, sends GB2312 text and stores position fields it receives. Init must run first, since
 * the listener supplies the Context. ClientThread connects in the background and then starts
 * ReceiveThread. ReceiveThread decodes each read as GBK text and writes the fields into the
 * "nettype" preferences. Errors call DisConnect and LocationError.
 */
package com.torratia.fleethxt.socket;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SuperLocationClient extends Activity
{
	private static SuperLocationClient instance = null;
	private ILocationMessage message;
	/**
	 * Marked volatile because the connect thread writes these fields while the sender and receive
	 * threads read them.
	 */
	private volatile Socket socket; 
	private volatile InputStream inputStream;
	private volatile boolean isConnected=false;
	private Thread connThread;// 正在建立连接的线程
	private Context context;
	private final int ConServtime = 10*1000; 
	private SuperLocationClient()
	{}
	
	public void Init(ILocationMessage messageListener)
	{ 
		this.message = messageListener; 
		context=(Context)messageListener;
		this.Connect(); 
	} 
	public synchronized static SuperLocationClient GetInstance() 
	{
		if (instance==null)
		{ 
			instance = new SuperLocationClient();
		}
		return instance;
	} 
	 
	/**
	 * Skips starting a new connect thread if already connected or one is still running, so sockets
	 * never pile up.
	 */
	private synchronized boolean Connect() 
	{ 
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
		// The flag is cleared before closing, so the receive loop stops after its blocked read
		// fails.
		isConnected=false; 
		message.LocationDisConnect();
		try
		{         
			if (socket!=null)
			{
				socket.close();
			} 
		}
		catch (Exception ex)
		{ 
			message.LocationError(ex);
		}
	}
	
	
	/**
	 * Gives a new connection 100 ms to finish and makes no retry, returning false if still down.
	 */
	public Boolean Send(String msg)
	{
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
					byte[] data = msg.getBytes("GB2312");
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
			message.LocationError(ex); 
			return false;
		}
	}

	public void CloseSocket()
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

	class ClientThread implements Runnable 
	{		
		public void run() 
		{ 
			try
			{    
				System.currentTimeMillis();  
				InetAddress hostIP = InetAddress.getByName(context.getSharedPreferences("nettype", Context.MODE_PRIVATE).getString("terminalip", "192.168.0.8"));      
				if (socket != null) 
				{
					socket.close();
				}
				socket = new Socket();   
				// The connect attempt gives up after 10 seconds.
				socket.connect(new InetSocketAddress(hostIP, 5454), ConServtime);
				socket.setPerformancePreferences(2, 3, 1);
				socket.setTcpNoDelay(false); 
				socket.setTrafficClass(4);
				inputStream = socket.getInputStream(); 
				
				isConnected=true;
				message.LocationConnect();
				ReceiveThread rt = new ReceiveThread();  
				Thread thread = new Thread(rt); 
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();
			}
			catch (Exception ex)
			{  
				DisConnect();
				message.LocationError(ex); 
			}
		}
	}
	
	class ReceiveThread implements Runnable 
	{ 
		@Override
		public void run() 
		{   
			
			while (isConnected) 
			{
				try
				{      
					// Each read is handled as one whole message, so text split across reads is
					// decoded in pieces.
					byte[] buffer = new byte[500*1024];
					int counts=inputStream.read(buffer, 0, buffer.length);
					if (counts == -1) 
					{  
						DisConnect();
						continue;
					}
					else 
					{
						String msg = new String(buffer, 0, counts, "GBK");
						// Drops the first six characters and splits on commas. Example:
						// "ABCDEF12.3,45.6,a,b,T1" gives five fields: lat 12.3, lon 45.6 and time
						// T1. Fewer than five fields are ignored.
						String[] xmli=msg.length() > 6 ? msg.substring(6).split(",") : new String[0];
						if (xmli.length < 5)
						{
							continue;
						}
						SharedPreferences spnt = context.getSharedPreferences("nettype", Context.MODE_PRIVATE);
						// Each value is committed as a separate write.
						spnt.edit().putString("fleetone", "fleetnet").commit();
						spnt.edit().putString("lat", xmli[0]).commit();	
						spnt.edit().putString("lon", xmli[1]).commit(); 
						spnt.edit().putString("time", xmli[4]).commit(); 
					}
				}
				catch (Exception ex)
				{   
					DisConnect();
					message.LocationError(ex);
				} 
			}
		}
	}
}
