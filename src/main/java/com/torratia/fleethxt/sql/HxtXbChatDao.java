/*
 * Stores and reads chat messages in the reservedseven table through the shared SQLiteDatabaseDao
 * instance, with every method static and synchronized on this class. Writers fill extension1 to
 * extension10 from message fields and preset extension11 to extension21 to "0". Readers select
 * rows for one peer and account, copy columns out by position, and return an empty or partial list
 * after printing any exception. The two update methods set extension11 to "1" for every row from
 * one sender.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.HxtXbChatModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class HxtXbChatDao {
	/****************************************
	 * * 据会话号查聊天数据
	 ****************************************/
	public static synchronized List<HxtXbChatModel> GetChatMsgData(Context context,String fromid,String mymcn) 
	{ 
		List<HxtXbChatModel> psList = new ArrayList<HxtXbChatModel>();
		try{ 
			SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context);
			SQLiteDatabase mDb = sud.getWritableDatabase(); 
			// A peer id may match either extension1 or extension2, so rows holding the peer in
			// either column come back together, lowest id first.
			Cursor cursor = mDb.rawQuery("select * from reservedseven where (extension1=? or extension2=?) and mymcn=? order by id asc",new String[]{fromid,fromid,mymcn}); 
			while(cursor.moveToNext()) 
			{  
				HxtXbChatModel map = new HxtXbChatModel(); 
				// Columns are read by position, column 2 into Extension1 through column 11 into
				// Extension10, so reordering table columns shifts every field; the extension11
				// flag is not copied.
				map.setExtension1(cursor.getString(2));
				map.setExtension2(cursor.getString(3));
				map.setExtension3(cursor.getString(4));
				map.setExtension4(cursor.getString(5));
				map.setExtension5(cursor.getString(6));
				map.setExtension6(cursor.getString(7));
				map.setExtension7(cursor.getString(8));
				map.setExtension8(cursor.getString(9));
				map.setExtension9(cursor.getString(10));
				map.setExtension10(cursor.getString(11));
				psList.add(map); 
			} 
			// Reached only when the query and loop succeed; an exception skips this and returns
			// the rows added so far.
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
					mDb.close();
			}
			return psList;
		}   
		catch (Exception e) {  
			e.printStackTrace();
		}
		return psList;
	} 
	
	/****************************************
	 * * 更新好友是否阅读过
	 ****************************************/
	public static synchronized void UpdatePsIsShowed(Context context,String psid){
		SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context); 
		SQLiteDatabase mDb = sud.getWritableDatabase();
		// Sets extension11, which AddHxChatData starts at "0", to '1' on every row whose
		// extension1 equals psid; SQL errors reach the caller.
		String sql = "update reservedseven set extension11='1' where extension1=?";
		mDb.execSQL(sql, new Object[]{psid}); 
		if (mDb != null) {
			mDb.close();
		}
	}
	
	/****************************************
	 * * 添加好友会话内容数据
	 ****************************************/
	public static synchronized void AddHxChatData(Context context,String form,String mymcn,String time,String body,String chatstatu,String msgid,String msgtype,String isshowtime,String sendyn,String link){
			ContentValues values = new ContentValues(); 
			// The mymcn column always takes SuperApp.MYMCN; the mymcn argument goes into
			// extension2, which GetChatMsgData also matches against the peer id.
			values.put("mymcn", SuperApp.MYMCN);
			values.put("extension1", form);
			values.put("extension2", mymcn);
			values.put("extension3", time);
			values.put("extension4", body);
			values.put("extension5", chatstatu);
			values.put("extension6", msgid);
			values.put("extension7", msgtype);
			values.put("extension8", isshowtime);
			values.put("extension9", sendyn);
			values.put("extension10", link);
			values.put("extension11", "0");
			values.put("extension12", "0");
			values.put("extension13", "0"); 
			values.put("extension14", "0");
			values.put("extension15", "0");
			values.put("extension16", "0");
			values.put("extension17", "0");
			values.put("extension18", "0");
			values.put("extension19", "0");
			values.put("extension20", "0");  
			values.put("extension21", "0");  
			SQLiteDatabaseDao.getInstance(context).InsertValue("reservedseven", null, values); 
	}
	
	/****************************************
	 * * test 好友会话内容数据
	 ****************************************/
	public static synchronized void AddTestHxChatData(Context context){
		ContentValues values = new ContentValues(); 
		values.put("mymcn", SuperApp.MYMCN);
		// Fixed sample row with sender "d" and message id "24", inserted through the same
		// InsertValue path as AddHxChatData.
		values.put("extension1", "d");
		values.put("extension2", SuperApp.MYMCN);
		values.put("extension3", SuperApp.GetCurrentTime());
		values.put("extension4", "testscchatinfo");
		values.put("extension5", "0");
		values.put("extension6", "24");
		values.put("extension7", "0");
		values.put("extension8", "1");
		values.put("extension9", "y");
		values.put("extension10", "http://www.baidu.com/"); 
		values.put("extension11", "0");
		values.put("extension12", "0");
		values.put("extension13", "0"); 
		values.put("extension14", "0");
		values.put("extension15", "0");
		values.put("extension16", "0");
		values.put("extension17", "0");
		values.put("extension18", "0");
		values.put("extension19", "0");
		values.put("extension20", "0");  
		values.put("extension21", "0");  
		SQLiteDatabaseDao.getInstance(context).InsertValue("reservedseven", null, values); 
	}
	
	/****************************************
	 * * 据fmsgid查询fmsgid
	 ****************************************/
	public static synchronized List<String> GetHxMsgId(Context context,String from ,String mymcn,String fmsgid){
		List<String> fmsgId = new ArrayList<String>();
		try{ 
			SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context);
			SQLiteDatabase mDb = sud.getWritableDatabase(); 
			Cursor cursor = mDb.rawQuery("select * from reservedseven where (extension1=? or extension2=?) and mymcn=? and extension6=?",new String[]{from,from,mymcn,fmsgid});
			while(cursor.moveToNext()) 
			{  
				// Column 7 is the position GetChatMsgData maps to Extension6, the column matched
				// by the where clause, so each kept value equals fmsgid: "24" stored twice yields
				// ["24","24"], and fmsgid "0" always yields an empty list. A null there throws, is
				// caught, and the partial list is returned.
				String idStr = cursor.getString(7);
				if(!idStr.equals("0")){
					fmsgId.add(idStr);
				}
			} 
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
					mDb.close();
			}
			return fmsgId;
		}   
		catch (Exception e) {  
			e.printStackTrace();
		}
		return fmsgId;

	}

	public static synchronized void UpdateHxIsShowed(Context context,
			String psid) {
		SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context); 
		SQLiteDatabase mDb = sud.getWritableDatabase();
		// Same statement as UpdatePsIsShowed: every row with extension1 equal to psid gets
		// extension11 = '1'.
		String sql = "update reservedseven set extension11='1' where extension1=?";
		mDb.execSQL(sql, new Object[]{psid}); 
		if (mDb != null) {
			mDb.close();
		}
	}
	 
}
