/*
 * Queries and updates appointment rows in the reservedthreetwo table. GetYueListData returns one
 * map per row for an owner number, and SearchYchatCount counts the rows for an id in extension4
 * whose extension5 is still '0'. UpdateSysInfomIsShowed sets extension5 to '1' for that id and
 * then updates the recent-contacts entry, so a later count for the same id returns "0".
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class UserYueDao {

	//查询用户预约
	public static synchronized ArrayList<HashMap<String, Object>> GetYueListData(
			Context context,String mymcn) {
		ArrayList<HashMap<String, Object>> YueListData = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase mDb = null;
		Cursor cursor = null;
		String query = "";
		try {
			mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			query = "select * from reservedthreetwo where mymcn=?";
			cursor = mDb.rawQuery(query, new String[] { String.valueOf(mymcn) });
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Each key extensionN is read from column N+1; for example, "extension6" comes
				// from index 7.
				map.put("extension1", cursor.getString(2));
				map.put("extension3", cursor.getString(4));
				map.put("extension2", cursor.getString(3));
				map.put("extension6", cursor.getString(7));
				map.put("extension7", cursor.getString(8));
				map.put("extension8", cursor.getString(9));
				YueListData.add(map);
			}
			if (cursor != null){
				cursor.close();
			}
			if (mDb != null){
				mDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return YueListData;
	}
	
	/**
	 * 查询该订阅号关联用户未查看的预约信息数量
	 * @param context
	 * @param id
	 * @return
	 */
	public static synchronized String SearchYchatCount(Context context,String id) {
		// Stays "" when the query throws; on success, count(*) always yields one row, so the
		// result is a numeric string such as "0".
		String msgCount="";
		SQLiteDatabase mDb = null;
		Cursor cursor = null;
		String query = "";
		try {
			mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			query = "select count(*) from reservedthreetwo where extension4=? and extension5='0'";
			cursor = mDb.rawQuery(query, new String[] { String.valueOf(id) });
			if (cursor.moveToNext()) {
				msgCount=cursor.getString(0);
			}
			if (cursor != null){
				cursor.close();
			}
			if (mDb != null){
				mDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgCount;
	}
	
	/**
	 * 将列表已查看布尔值设置为1
	 * @param context
	 * @param siid 系统资讯ID
	 */
	public static synchronized void UpdateSysInfomIsShowed(Context context,String siid){
		SQLiteDatabase mDb = null;
		String query = "";
		// This method has no exception handling, so SQL errors reach the caller.
		mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		query = "update reservedthreetwo set extension5='1' where extension4=?";
		mDb.execSQL(query, new Object[] { String.valueOf(siid) });
		// The database is closed before RencentlyDao.UpdateRecentIsShow runs with the flag "2",
		// which keeps the recent-contacts entry in line with the appointments just marked as seen.
		if (mDb != null){
			mDb.close();
		}
		//更改最近联系人表里信息
		RencentlyDao.UpdateRecentIsShow(context, siid, "2");
	}
}
