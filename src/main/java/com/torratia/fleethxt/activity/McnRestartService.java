/*
 * Sends a heartbeat while the account is flagged for it, and starts a companion service when it is
 * destroyed. A daemon timer reads the sendbeat preference every 50 seconds and sends a fixed beat
 * only when the value is "s". onDestroy cancels the timer and, unless the flag is exactly "n",
 * starts the service for the com.superh.mcnservice action. This mirrors McnService, which starts
 * the mcnrestartservice action in the same way.
 */
package com.torratia.fleethxt.activity;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;

import java.util.Timer;
import java.util.TimerTask;

public class McnRestartService extends Service  implements IMessage{

	private Timer timer=new Timer(true) ;
	
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind------McnRestartService");
		return null;
	}
	
	@Override
	public void onCreate() {
		System.out.println("onCreate------McnRestartService");
		SuperClient.GetInstance().Init(this);
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				SharedPreferences getInfo=getSharedPreferences("account", MODE_PRIVATE);
				String Logined=getInfo.getString("sendbeat","");
				
				if(Logined.equals("s")){
					// The preference is read again on every tick, so a change takes effect within
					// one period without a restart.
					SuperClient.GetInstance().SendBeat("<id>T</id>");
				}
				
			}
		}, 0, 50*1000);
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		System.out.println("onDestroy------McnRestartService");
		if (timer!=null) {
			timer.cancel();
		}
		
		SharedPreferences getInfo=getSharedPreferences("account", MODE_PRIVATE);
		String Logined=getInfo.getString("sendbeat","");
		
		// An empty or missing value also leads to a restart; only "n" prevents it.
		if(Logined.equals("n"))
		{
			System.out.println("onDestroy不重启McnRestartService");
		}else{
			StartMcnService();
		}
		
		super.onDestroy();
	}
	
	/** 启动服务*/
	private void StartMcnService(){
	   	
	   	Intent it = new Intent();
	   	it.setAction("com.superh.mcnservice");
		// Limiting the intent to this package makes it explicit, which startService requires for
		// service intents on recent Android.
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

	

}
