/*
 * Reads the newfriend table for one account: the full list of friend entries, and a lookup of one
 * friend number. Both methods are static and synchronized on this class and open the database
 * through SQLiteDatabaseDao. They close the cursor and database on success, and return an empty or
 * partial list after printing any exception.
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewFriendDao {
	
	public static List<String> newfStr;
	 
	/****************************************
	 * * 查新好友列表
	 ****************************************/
	public static synchronized ArrayList<HashMap<String, Object>> GetNewFriendListData(Context context,String mymcn) 
	{ 
		ArrayList<HashMap<String, Object>> NewFriendListData = new ArrayList<HashMap<String, Object>>(); 
		try{ 
			SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context);
			SQLiteDatabase mDb = sud.getWritableDatabase(); 
			// Highest id first; each map takes columns 1 to 4 under the nf* keys, skipping column
			// 0.
			Cursor cursor = mDb.rawQuery("select * from newfriend where mymcn=? order by id desc",new String[]{mymcn}); 
			while(cursor.moveToNext()) 
			{  
				HashMap<String, Object> map = new HashMap<String, Object>();  
				map.put("nfmcn", cursor.getString(1));  
				map.put("nfmark", cursor.getString(2));  
				map.put("nfimage", cursor.getString(3)); 
				map.put("nfstatu", cursor.getString(4)); 
				NewFriendListData.add(map); 
			}  
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
					mDb.close();
			}
			return NewFriendListData;
		}   
		catch (Exception e) {  
			e.printStackTrace();
		} 
		return NewFriendListData;
	} 
	
	/**
	 * * 查找某条新好友信息记录
	 */
	public static synchronized List<String> GetNewFriendID(Context context,String nfmcn,String mymcn) 
	{ 
		// This local list shadows the static newfStr field, which this method leaves untouched.
		List<String> newfStr = new ArrayList<String>(); 
		try{ 
			SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context);
			SQLiteDatabase mDb = sud.getWritableDatabase(); 
			Cursor cursor = mDb.rawQuery("select * from newfriend where nfmcn=? and mymcn=?",new String[]{nfmcn,mymcn}); 
			while(cursor.moveToNext()) 
			{  
				// Column 1 is the position GetNewFriendListData reads as nfmcn, the column matched
				// by the where clause, so the list holds one copy of nfmcn per stored record;
				// empty means no record for that pair.
				newfStr.add(cursor.getString(1));
			}  
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
					mDb.close();
			}
			return newfStr;
		}   
		catch (Exception e) {  
			e.printStackTrace();
		}
		return newfStr;
	}
	
}
