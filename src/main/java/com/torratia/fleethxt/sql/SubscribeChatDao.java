/*
 * Stores and reads one kind of chat message in the reservedthree table, putting each field in a
 * generic extension column. The sender goes in extension1, the recipient in extension2, the
 * message id in extension6, and a read flag starting at "0" in extension11. Inserts go through
 * SQLiteDatabaseDao.InsertValue, while reads and the flag update take a reference from the shared
 * helper and close it when done. All methods are static synchronized on this class, so they run
 * one at a time among themselves.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.SubscribeChatModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class SubscribeChatDao {
	
	/**
	 * Returns, oldest id first, every row for the given mymcn where ugid is either the sender or
	 * the recipient, so both sides of a conversation come back. Indexes 2 to 11 are extension1 to
	 * extension10 because id is 0 and mymcn is 1. If anything throws, the rows read so far are
	 * returned.
	 */
	public synchronized static List<SubscribeChatModel> GetChatMsgData(Context con,String ugid,String mymcn) {
		List<SubscribeChatModel> scList = new ArrayList<SubscribeChatModel>();
		try {
			SQLiteDatabase  mDb = SQLiteDatabaseDao.getInstance(con).getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select * from "
					+ SQLiteDatabaseDao.RESERVED_TABLE_THREE + " where (extension1=? or extension2=?) and mymcn=? order by id asc", new String[] { ugid, ugid, mymcn });
			while (cursor.moveToNext()) {
				SubscribeChatModel map = new SubscribeChatModel();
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
				scList.add(map);
			}
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
				mDb.close();
			}
			return scList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scList;

	}
	
	/**
	 * The query already requires extension6 to equal fmsgid, and index 7 is extension6, so every
	 * entry equals fmsgid. The list therefore holds one copy per matching row and is empty when
	 * fmsgid is "0".
	 */
	public synchronized static List<String> GetSCMsgId(Context con,String from,String mymcn,String fmsgid) {
		List<String> fmsgId = new ArrayList<String>();
		try {
			SQLiteDatabase  mDb = SQLiteDatabaseDao.getInstance(con).getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select * from "
					+ SQLiteDatabaseDao.RESERVED_TABLE_THREE + " where (extension1=? or extension2=?) and mymcn=? and extension6=?", new String[] { from, from, mymcn, fmsgid });
			while (cursor.moveToNext()) {
				String idStr=cursor.getString(7);
				if (!idStr.equals("0")) {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fmsgId;

	}
	
	/**
	 * count(*) always yields one row, so the result is the number of rows from id with extension11
	 * '0', as text such as "3"; an empty string comes back only if the query throws.
	 */
	public synchronized static String SearchSchatCount(Context con,String id) {
		String msgCount = "";
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(con)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select count(*) from "
					+ SQLiteDatabaseDao.RESERVED_TABLE_THREE + " where extension1=? and extension11='0'", new String[] { id });
			if (cursor.moveToNext()) {
				msgCount = cursor.getString(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
				mDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgCount;
	}
	
	/**
	 * Marks every row from scid as read, releases the database reference, and then calls
	 * RencentlyDao.UpdateRecentIsShow with the same id and "3".
	 */
	public synchronized static void UpdateScIsShowed(Context con,String scid) {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(con)
		.getWritableDatabase();
		String sql="update " +SQLiteDatabaseDao.RESERVED_TABLE_THREE+" set extension11='1' where extension1=?";
		mDb.execSQL(sql, new Object[] { scid });
		if (mDb!= null) {
			mDb.close();
		}
		RencentlyDao.UpdateRecentIsShow(con, scid,"3");
	}
	
	/**
	 * Every extension column is not null, so a null argument makes the insert fail. extension11 to
	 * extension21 are filled with "0", and an extension11 of "0" is what SearchSchatCount and
	 * GetUnreadMsgCount count.
	 */
	public synchronized static void AddScChatData(Context con, String from,
			String to, String time, String body, String chatstatu, String msgid, String msgtype,
			String isshowtime, String sendyn, String link) {

		ContentValues values = new ContentValues();
		values.put("mymcn", SuperApp.MYMCN);
		values.put("extension1",from);
		values.put("extension2",to);
		values.put("extension3", time); // 消息时间

		values.put("extension4",body); // 消息内容
		
		values.put("extension5", chatstatu);
		values.put("extension6",msgid); // 消息id
		values.put("extension7", msgtype);
		values.put("extension8",isshowtime);
		values.put("extension9",sendyn);
		values.put("extension10",link);
		values.put("extension11","0"); // 是否已读
		values.put("extension12","0");
		values.put("extension13","0");
		values.put("extension14","0");
		values.put("extension15","0");
		values.put("extension16","0");
		values.put("extension17","0");
		values.put("extension18","0");
		values.put("extension19","0");
		values.put("extension20","0");
		values.put("extension21","0");
		SQLiteDatabaseDao.getInstance(con).InsertValue(
				SQLiteDatabaseDao.RESERVED_TABLE_THREE, null, values);
	}
	
	//测试插入
	public synchronized static void AddScTestChatData(Context con) {
		// Inserts one fixed row from "123" to the current user, which GetChatMsgData returns when
		// called with ugid "123".
		ContentValues values = new ContentValues();
		values.put("mymcn", SuperApp.MYMCN);
		values.put("extension1","123");
		values.put("extension2",SuperApp.MYMCN);
		values.put("extension3",SuperApp.GetCurrentTime()); // 消息时间
		values.put("extension4","testscchatinfo"); // 消息内容
		values.put("extension5", "0");
		values.put("extension6","24"); // 消息id
		values.put("extension7", "0");
		values.put("extension8","1");
		values.put("extension9","y");
		values.put("extension10","http://www.baidu.com/");
		values.put("extension11","0"); // 是否已读
		values.put("extension12","0");
		values.put("extension13","0");
		values.put("extension14","0");
		values.put("extension15","0");
		values.put("extension16","0");
		values.put("extension17","0");
		values.put("extension18","0");
		values.put("extension19","0");
		values.put("extension20","0");
		values.put("extension21","0");
		SQLiteDatabaseDao.getInstance(con).InsertValue(
				SQLiteDatabaseDao.RESERVED_TABLE_THREE, null, values);
	}
	
	/**
	 * Uses the database the caller passes in and closes it, releasing one reference, so the caller
	 * must not use it afterwards unless it holds another. It counts by loading the matching rows,
	 * and returns "0" if the query throws.
	 */
	public synchronized static String GetUnreadMsgCount(Context con, SQLiteDatabase  mDb, String userId) {
		String mc = "0";
		try {
			Cursor cursor = mDb.rawQuery("select * from "
					+ SQLiteDatabaseDao.RESERVED_TABLE_THREE  + " where extension1=? and extension11='0'", new String[] { userId });
			mc = String.valueOf((cursor.getCount()));
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) 
			{
				mDb.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return (mc);
	}
}
