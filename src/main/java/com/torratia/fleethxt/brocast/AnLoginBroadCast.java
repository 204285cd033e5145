/*
 * Routes three broadcast actions. One opens AnotherLoginActivity with the login time and model
 * taken from the broadcast, and the other two start services in this app by action name.
 */
package com.torratia.fleethxt.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torratia.fleethxt.activity.AnotherLoginActivity;

public class AnLoginBroadCast extends BroadcastReceiver
{
	static final String action_boot="com.fleethxt.another_cast_h";
	static final String file_content="android.intent.action.FILECONTENTH";
	static final String location_send="android.intent.action.LOCATIONCONTENTH";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent.getAction().equals(action_boot))
		{
			String lgtime=intent.getExtras().getString("lgtime");
			String lgmodel=intent.getExtras().getString("lgmodel");
			Intent anotherLoginIntent=new Intent(context,AnotherLoginActivity.class);  
			// The receiver's context is not an Activity, so starting an activity from it needs a
			// new task.
			anotherLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			Bundle bundle=new Bundle();
			bundle.putString("lgtime", lgtime);
			bundle.putString("lgmodel", lgmodel);
			anotherLoginIntent.putExtras(bundle);
			
			context.startActivity(anotherLoginIntent); 
		}else if(intent.getAction().equals(file_content))
		{
			 Intent it = new Intent();  
	         it.setAction("com.superh.mcnfileservice");  
	         // Pinning the package makes the service intent explicit, which startService requires
	         // on Android 5.0 and later.
	         it.setPackage(context.getPackageName());
	        context.startService(it);  
			
		}else if (intent.getAction().equals(location_send))
		{
			Intent it = new Intent();  
	         it.setAction("com.superh.mcnlocationservice");  
	         it.setPackage(context.getPackageName());
	        context.startService(it);  
		}
	
	}
}
