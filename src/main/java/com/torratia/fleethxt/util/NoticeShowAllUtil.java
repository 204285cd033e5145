package com.torratia.fleethxt.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.NewMsgCountDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;

public class NoticeShowAllUtil {
	static long[] vibrate={100, 600, 5000, 600};
	public static NotificationManager nmfc;
	public synchronized static void GetVoisfc(Context cont,String fromid,String fctime)
	{
		//如果本地记录有，显示包括语音在内的所有
		 SharedPreferences getinfo=cont.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		 int sysbell=getinfo.getInt("sysbell", 0);
		 String mnstr=getinfo.getString("mnstr", "");
		 String mnbstr=getinfo.getString("mnbtr", "");
		 String mvtr=getinfo.getString("mvtr", "");
		 if (!mnstr.equals("0"))
		 {
		
         NewMsgCountDao.GetcontactCount(cont);
         
         int ccsl=NewMsgCountDao.ConCountStrList.size();
         if (ccsl==0)
         {ccsl=1;}
         String ccstr=cont.getString(R.string.you_have)+ccsl+cont.getString(R.string.people_send);
         int mcount=NewMsgCountDao.GetNewMsgCount(cont).size();
     	 if (mcount>0)
     	 {
    	 String mcstr=mcount+cont.getString(R.string.tiao_msg);
         nmfc = (NotificationManager)  
                 cont.getSystemService(Context.NOTIFICATION_SERVICE); 
         // 定义Notification的各种属性 
         Notification notification = new Notification();
         notification.icon =  R.drawable.app_icon; 
         notification.tickerText = cont.getResources().getString(R.string.app_name); 
         notification.when = System.currentTimeMillis();  
         if (SuperApp.GetVolume(cont)>0)
         {
       if (!mnbstr.equals("0"))            
         { 
        //根据设置中来电铃声获取和设置状态栏铃声   
        	 FriendChatDao.GetReceiveFCtime(cont, fromid, SuperApp.MYMCN);
        	 SystemBellUtil.PlayListBell(cont, sysbell);
         }
       if (!mvtr.equals("0"))
       { //状态栏震动
         notification.vibrate= vibrate;
       }
         }
         notification.flags |= Notification.FLAG_AUTO_CANCEL;  
         
         SharedPreferences msg=cont.getSharedPreferences("nmsgchat", Context.MODE_PRIVATE);  
         if (ccsl==1)
         {
        	 String ccslstr=NewMsgCountDao.ConCountStrList.get(0).toString();
        	 String cmsl=NewMsgCountDao.ConMarkStrList.get(0).toString();
        	 String ctsl=NewMsgCountDao.ConTypeStrList.get(0).toString();
        	 String chsl=NewMsgCountDao.ConHeadStrList.get(0).toString();
        	 msg.edit().putString("nmid", ccslstr).commit();
        	 msg.edit().putString("nmnick", cmsl).commit();
        	 msg.edit().putString("nmtype", ctsl).commit();
        	 msg.edit().putString("nmhead", chsl).commit();	 
         }
         else
         {
        	 msg.edit().putString("nmid", "0").commit();
        	 msg.edit().putString("nmnick", "0").commit();
        	 msg.edit().putString("nmtype", "00").commit();
        	 msg.edit().putString("nmhead", "0").commit();	 
         }
         Intent in=new Intent();
         in.setAction("com.superntbh.action");
         in.addCategory("com.superh.category.ntb");
         Uri uri=Uri.parse("lntbh://host.example/pntbh");
         in.setDataAndType(uri, "pntbh/people");
         PendingIntent pi = PendingIntent.getActivity(cont.getApplicationContext(), 1, in,1);        
         notification.setLatestEventInfo(cont.getApplicationContext(), cont.getString(R.string.unread_msg), ccstr+mcstr, pi); 
         nmfc.notify(1, notification);    
     	 }
		 }
	}
	public static void CancelVoisfc(Context cont)
	{
		SQLiteDatabaseDao.getInstance(cont).DeleteValue("newmsgcount", null, null);
		if (nmfc!=null)
		{ nmfc.cancel(1);}
	}
    
}
