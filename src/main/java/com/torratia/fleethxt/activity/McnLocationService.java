/*
 * Reports the device position once to the main socket client and then stops itself. On creation it
 * registers itself with both socket singletons and subscribes to GPS and network location updates.
 * It also starts a timer that queries the location module every three seconds. The shared
 * sendLocation flag decides whether the listeners forward the phone's own fixes; the timer sets it
 * from the outcome of each query, and both listeners read it. The first successful send from
 * either path calls stopSelf, and onDestroy cancels the timer and unsubscribes both listeners.
 */
package com.torratia.fleethxt.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.torratia.fleethxt.socket.ILocationMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperLocationClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.util.Timer;
import java.util.TimerTask;

public class McnLocationService extends Service implements IMessage,ILocationMessage {

	/**
	 * Daemon timer, so its thread does not keep the process alive on its own; it is cancelled in
	 * onDestroy.
	 */
	private Timer timer=new Timer(true) ;
	private LocationGpsListerner gpsListener;
	private LocationNetListerner netListener;
	/**
	 * Counts timer ticks: ticks one to five query the module and the sixth stops the service. With
	 * the 3000 ms period, the last query runs 12 s after start and the stop comes at 15 s.
	 */
	int tickCount=0;
	/**
	 * True while the phone's own fixes may be sent; the timer clears it whenever the location
	 * module accepts the query, and both listeners drop their updates while it is false.
	 */
	boolean sendLocation=true;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		
		// Makes this service the callback target of both socket singletons before anything is sent
		// through them.
		SuperClient.GetInstance().Init(this);
		SuperLocationClient.GetInstance().Init(this);
		
		//GPS
		initGpsLocation();
		// Both providers feed the same SendPhoneLocation path, so whichever first delivers a
		// non-zero fix that sends successfully can end the service.
		initNetLocation();
		
		// The first run starts at once (delay 0) and then repeats every 3000 ms on the timer's own
		// thread, not the main thread.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				try {
					 
					tickCount++;
					
					if(tickCount<=5){
						
						//1.通过定位模块获取GPS位置
						boolean  issend= SuperLocationClient.GetInstance().Send("AT_IGPS?\r");
						// Holds the timer thread for 500 ms after the query before a branch is
						// chosen; the timer does not overlap runs, so this only lengthens the
						// tick.
						Thread.currentThread().sleep(500);
						
						// A refused query hands reporting to the phone's listeners; an accepted
						// one switches to the stored fix below.
						if (!issend) {
							sendLocation=true;
							System.out.println("获取手机GPS模块位置信息~");
							
							
						}else {
							sendLocation=false;
							//2.从配置文件获取GPS位置
							System.out.println("从配置文件取出GPS信息~");
							// Missing preference keys come back as empty strings, so an unset
							// fleetone never equals "fleetnet" and nothing is sent on that tick.
							SharedPreferences getInfo=getSharedPreferences("nettype", MODE_PRIVATE);
							String isfleetone=getInfo.getString("fleetone", "");
							System.out.println("开始发送到26~---------："+isfleetone);
							if (isfleetone.equals("fleetnet")) {
								System.out.println("开始发送到26~");
								String lat=getInfo.getString("lat", "");
								String lon=getInfo.getString("lon", "");
								String time=getInfo.getString("time", "");
								
								// The stored strings are passed as they are, longitude before
								// latitude as in SendPhoneLocation, with "ling" in the altitude,
								// speed, bearing and last positions.
								String xml=XmlGenerate.LocationInfoXml(SuperApp.MYMCN, lon, lat, "ling", time, "ling", "ling", "ling");
								
								boolean sl = SuperClient.GetInstance().Send(xml);
								if (sl) {
									System.out.println("发送到26的fleet消息成功~");
									McnLocationService.this.stopSelf();
								}else {
									System.out.println("发送到26的fleet消息失败~");
								}
							}
						} 
						
						
					}else {
						// Reached on the sixth tick when no send has stopped the service yet, so
						// the service ends even without any fix.
						McnLocationService.this.stopSelf();
					}
					
				} catch (Exception e) {
					// Catching here keeps an exception, including an interrupted sleep, from
					// ending the timer; only the rest of this tick is skipped.
					e.printStackTrace();
				}
				
			}
		}, 0,3000);
		
		
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy------McnLocationService");
		if (timer!=null) {
			timer.cancel();
		}
		// removeUpdates is only called for listeners that were actually created and registered.
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (gpsListener!=null) {
			locationManager.removeUpdates(gpsListener);
		}
		if (netListener!=null) {
			locationManager.removeUpdates(netListener);
		}
		super.onDestroy();
	}
	
	
	//GPS
	private void initGpsLocation() {
		
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Registered from onCreate, so the callbacks use the main thread's looper while the timer
		// runs on its own thread.
		locationManager.requestLocationUpdates(
		 LocationManager.GPS_PROVIDER,     //这里需要注意，填写要使用的定位方式
		 1000,                            //更新间隔（单位：毫秒）
		 1000,                              //位置变化的间隔（单位：米）
		 gpsListener=new LocationGpsListerner()               //位置监听器
		);
	
	}
	private void initNetLocation() {
		
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(
		 LocationManager.NETWORK_PROVIDER,     //这里需要注意，填写要使用的定位方式
		 1000,                            //更新间隔（单位：毫秒）
		 1000,                              //位置变化的间隔（单位：米）
		 netListener=new LocationNetListerner()               //位置监听器
		);
	
	}
	/**location 监听器*/
	public class  LocationGpsListerner implements LocationListener{
		
		
		@Override
		public void onLocationChanged(Location location) {
			try {
				// sendLocation is checked on every update, so fixes that arrive after the module
				// accepted a query are read but discarded.
				double latitude = location.getLatitude();
				//纬度
				double longitude= location.getLongitude();
				//经度
				double altitude= location.getAltitude();
				//海拔
				float speed= location.getSpeed();
				//速度
				float bearing= location.getBearing();
				//航向
				if (sendLocation) {
					SendPhoneLocation(latitude, longitude, altitude, speed, bearing);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
			
		}
		
	}
	/**
	 * Handles fixes the same way as the GPS listener, but is fed by the network provider.
	 */
	public class  LocationNetListerner implements LocationListener{
		
		
		@Override
		public void onLocationChanged(Location location) {
			try {
				double latitude = location.getLatitude();
				//纬度
				double longitude= location.getLongitude();
				//经度
				double altitude= location.getAltitude();
				//海拔
				float speed= location.getSpeed();
				//速度
				float bearing= location.getBearing();
				//航向
				if (sendLocation) {
					SendPhoneLocation(latitude, longitude, altitude, speed, bearing);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
			
		}
		
	}
	
	private void SendPhoneLocation(double latitude,double longitude,double altitude,double speed,double bearing){
		
		// A fix of exactly 0,0 counts as no fix and is skipped; a zero on only one axis still goes
		// through.
		if (latitude==0&&longitude==0) {
			return ;
		
		}
		
		try {
			// Numbers become text by string concatenation. Speed and bearing are floats widened to
			// double, so a speed of 12.3f is sent as 12.300000190734863.
			String xml =XmlGenerate.LocationInfoXml(SuperApp.MYMCN, longitude+"", latitude+"", altitude+"", 
					SuperApp.GetLocationTime(), speed+"", bearing+"", "ling");
			boolean sl = SuperClient.GetInstance().Send(xml);
			if (sl) {
				System.out.println("发送到26的fleet消息成功~");
				// stopSelf leads to onDestroy, which unsubscribes both listeners; after a failed
				// send, the next fix tries again.
				McnLocationService.this.stopSelf();
			}else {
				System.out.println("发送到26的fleet消息失败~");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	
	/**
	 * The socket and location callbacks are required by the two interfaces but left empty, so
	 * replies to the query and to sent messages are ignored.
	 */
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
