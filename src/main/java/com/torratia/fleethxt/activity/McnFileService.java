package com.torratia.fleethxt.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.ProduceAgreeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started by AnLoginBroadCast when the server announces waiting files (<iq>129</iq>). It opens the
 * file socket, names this account on it with the 0x51 frame of ProduceAgreeUtil.SendVali, so the
 * server can send the files there, and then stops itself.
 */
public class McnFileService extends Service implements IFileMessage {

	private Timer timer=new Timer(true) ;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		SuperFileClient.GetInstance().InitFile(this);
		// SendFile waits for the connection, so it runs on the timer thread.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				SuperFileClient.GetInstance().SendFile(ProduceAgreeUtil.SendVali(McnFileService.this));
				McnFileService.this.stopSelf();
			}
		}, 0);
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (timer!=null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void FileConnect() {
		
	}

	@Override
	public void FileReceive(String xml) {
		
	}

	@Override
	public void FileError(Exception ex) {
		
	}

	@Override
	public void FileDisConnect() {
		
	}
}
