/*
 * Stores text-message conversations in reservedthreesix. AddPmData inserts one row per message;
 * UpdateReceipt and DeletePmData find a row by the unique id in extension12 within the current
 * account. The two readers return the conversation with a phone number or its unread count. Writes
 * go through SQLiteDatabaseDao helper methods, while reads open a handle, query it and close it.
 * The account is SuperApp.MYMCN for writes and counts, but GetPhoneMsgList takes it as a
 * parameter.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.PhoneMsgChatModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信聊天数据层
 * @ClassName: PhoneMsgChatDao
 *
 */
public class PhoneMsgChatDao {
	/**
	 * 获取短息聊天数据
	 * @param mymcn
	 * @param fromphone
	 * @return
	 */
	public synchronized static List<PhoneMsgChatModel> GetPhoneMsgList(Context context,String mymcn,String fromphone) {
		List<PhoneMsgChatModel> list=new ArrayList<PhoneMsgChatModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			// Matches on the other party's number (extension2) and orders by ascending id, so the
			// oldest message comes first.
			String sql="select * from reservedthreesix where extension2=? and mymcn=? order by id asc";
			Cursor cursor= mDb.rawQuery(sql, new String[] { String.valueOf(fromphone),String.valueOf(mymcn)});
			while (cursor.moveToNext()) 
			{
				PhoneMsgChatModel abm=new PhoneMsgChatModel();	
				// Each index n from 2 to 13 fills extension(n-1), in the order AddPmData writes
				// the columns.
				abm.setExtension1(cursor.getString(2));//我的号码
				abm.setExtension2(cursor.getString(3));//对方号码	
				abm.setExtension3(cursor.getString(4));//对方头像
				abm.setExtension4(cursor.getString(5)); //我的头像
				abm.setExtension5(cursor.getString(6));//名称
				abm.setExtension6(cursor.getString(7));//0 接收1 发送		
				abm.setExtension7(cursor.getString(8));//聊天内容	
				abm.setExtension8(cursor.getString(9));//时间	
				abm.setExtension9(cursor.getString(10));//短息类型	
				abm.setExtension10(cursor.getString(11));//已读	
				abm.setExtension11(cursor.getString(12));
				abm.setExtension12(cursor.getString(13));
				// Prints extension6, the receive/send flag, to standard output for every row.
				System.out.println(" \u4fe1\u606f\u6807\u8bc6\uff1a0\u63a5\u6536\u30011\u53d1\u9001======"+cursor.getString(7));
				list.add(abm);
			}
	  	   if(cursor != null)
	       {
	           cursor.close();
	       }        
	       if(mDb != null)
	       {
	           mDb.close();
	       }
	   } 
	   catch(Exception ex) 
	   {  
	       // On an exception the messages read so far are returned.
	       ex.printStackTrace(); 
	   }
		return list;
		
	}
	/**
	 * 存短息
	 * @param time
	 * @param mt
	 */

   public synchronized static void AddPmData(Context context, String fromphone, String fromhead, String myhead, String name,String cstatu, String content, String time,String mt, String unread, String mstate, String pmUniqueId)
	 {
		// The user's own number comes from the "myinfo" preferences under key "phone"; if none is
		// stored, extension1 is saved as "".
		String myphone=context.getSharedPreferences("myinfo",Context.MODE_PRIVATE).getString("phone", "");
		ContentValues cvalues = new ContentValues(); 
		cvalues.put("mymcn",SuperApp.MYMCN);
		cvalues.put("extension1",myphone);//我的号码
		cvalues.put("extension2", fromphone); //对方号码
		cvalues.put("extension3", fromhead); //对方头像
		cvalues.put("extension4", myhead); //我的头像
		cvalues.put("extension5", name);//名称		
		cvalues.put("extension6", cstatu);  //0 接收  1  发送
		cvalues.put("extension7", content); //短息
		cvalues.put("extension8", time); //时间
		cvalues.put("extension9",mt); //短息类型
		cvalues.put("extension10", unread); //已读未读
		cvalues.put("extension11", mstate); //接收状态
		// The value in extension12 is what UpdateReceipt and DeletePmData later match on, together
		// with mymcn.
		cvalues.put("extension12", pmUniqueId);  //短息唯一标识
		cvalues.put("extension13", "0"); 
		cvalues.put("extension14", "0"); 
		cvalues.put("extension15","0");
		cvalues.put("extension16", "0"); 
		cvalues.put("extension17", "0"); 
		cvalues.put("extension18","0");
		cvalues.put("extension19","0"); 
		cvalues.put("extension20","0"); 
		cvalues.put("extension21","0"); 
		SQLiteDatabaseDao.getInstance(context).InsertValue("reservedthreesix",null,cvalues);
	 }
   /**
	 * 更新已送达
	 * @param uid
	 * @param statu
	 */

   public synchronized static void UpdateReceipt(Context context,String uid,String statu)
	 {
		ContentValues cvalues = new ContentValues(); 
		cvalues.put("extension11", statu); //送达状态
		String whereClause = "mymcn=?"+" and extension12=?";
		// Only extension11 changes; if no row under the current account has this uid, nothing is
		// updated.
		SQLiteDatabaseDao.getInstance(context).UpdateValue("reservedthreesix", cvalues, whereClause, new String[] {SuperApp.MYMCN,uid});
			
	 }
   /**
	 * 删除短信记录
	 * @param uid
	 */
	 public synchronized static void DeletePmData(Context context,String uid) {
		String whereClause = "mymcn=?" + " and extension12=?";
		// Removes every row of the current account whose extension12 equals uid, so rows sharing
		// an id are all deleted.
		SQLiteDatabaseDao.getInstance(context).DeleteValue("reservedthreesix", whereClause, new String[]{SuperApp.MYMCN,uid});
		  
	 }
	 /**
		 * 查询未读短信条数
		 * @param phone
		 * @return
		 */
		public synchronized static String PmUnreadCount(Context context,String phone) {
			String msgCount="";
			try {
				SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		        // Counts rows for this phone in the current account whose extension10, the read
		        // flag written by AddPmData, is still '0'. count(*) always yields a row, so ""
		        // comes back only on an exception.
		        String sql="select count(*) from reservedthreesix where mymcn=? and extension2=? and extension10='0'";
		        Cursor cursor= mDb.rawQuery(sql, new String[] { String.valueOf(SuperApp.MYMCN),String.valueOf(phone)});
		        if(cursor.moveToNext()) 
		        {
		        	msgCount=cursor.getString(0);
		        }
		        if(cursor != null)
	            {
	                cursor.close();
	            }        
	            if(mDb != null)
	            {
	                mDb.close();
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return msgCount;
	 }
}
