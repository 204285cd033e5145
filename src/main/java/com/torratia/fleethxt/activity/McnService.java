/*
 * Runs a heartbeat timer that adds elapsed seconds to the shared SuperApp.timeOut counter. It
 * sends a beat when the counter reaches 50, provided the account's sendbeat preference is "s".
 * Both socket singletons get this service as their callback target, though every callback is
 * empty. On destruction it cancels the timer and, unless sendbeat is exactly "n", starts the
 * service for the com.superh.mcnrestartservice action, the counterpart of McnRestartService's
 * restart.
 */
package com.torratia.fleethxt.activity;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.torratia.fleethxt.socket.ILocationMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperLocationClient;
import com.torratia.fleethxt.util.SuperApp;

import java.util.Timer;
import java.util.TimerTask;

public class McnService extends Service  implements IMessage, ILocationMessage{

	private Timer timer=new Timer(true) ;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		SuperClient.GetInstance().Init(this);
		SuperLocationClient.GetInstance().Init(this);
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				System.out.println("McnService-----RUN");
				// timeOut is a static shared across the app and grows by 10 on each 10 s tick;
				// starting from 0, it reaches 50 on the fifth tick, 40 s after creation.
				SuperApp.timeOut+=10;
				
				// The test is equality, so a beat goes out only on the tick that lands exactly on
				// 50; once the counter is past 50 this never fires again unless other code lowers
				// it.
				if(SuperApp.timeOut==50){
					
					
					SharedPreferences getInfo=getSharedPreferences("account", MODE_PRIVATE);
					String Logined=getInfo.getString("sendbeat","");
					
					if(Logined.equals("s")){
						SuperClient.GetInstance().SendBeat("<id>T</id>");
					}
				}
				
				
			}
		}, 0, 10*1000);
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (timer!=null) {
			timer.cancel();
		}
		
		SharedPreferences getInfo=getSharedPreferences("account", MODE_PRIVATE);
		String Logined=getInfo.getString("sendbeat","");
		
		// A missing or empty sendbeat still restarts the companion; only "n" ends the cycle.
		if(Logined.equals("n"))
		{
			System.out.println("onDestroy不重启McnService");
		}else{
			StartMcnRestartService();
		}
		
		super.onDestroy();
	}
	
	/** 启动服务*/
	private void StartMcnRestartService(){
	   	
	   	Intent it = new Intent();
	   	it.setAction("com.superh.mcnrestartservice");
		it.setPackage(getPackageName());
	   	startService(it);
	   	
	}
	

	@Override
	public void Connect() {
		
		
	}


	@Override
	public void Receive(String xml) {
		
	}


	@Override
	public void Error(Exception ex) {
		
	}


	@Override
	public void DisConnect() {
		
	}

	@Override
	public void LocationConnect() {
		
	}

	@Override
	public void LocationReceive(String xml) {
		
	}

	@Override
	public void LocationError(Exception ex) {
		
	}

	@Override
	public void LocationDisConnect() {
		
	}

	
	
	
}
