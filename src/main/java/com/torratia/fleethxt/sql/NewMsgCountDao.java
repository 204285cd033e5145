/*
 * Reads the newmsgcount table. GetcontactCount fills four public static lists, one entry per
 * distinct extension1 value, for callers to read afterwards. GetNewMsgCount returns a fresh list
 * with one entry per row.
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class NewMsgCountDao {
	/**
	 * Parallel lists: index i in each comes from the same grouped row. They are null until
	 * GetcontactCount first runs, and equal in length unless a read fails partway.
	 */
	public static List<String> ConCountStrList;
	public static List<String> ConMarkStrList;
	public static List<String> ConTypeStrList;
	public static List<String> ConHeadStrList;
	 
	
	/**
	 * * 获取组合记录数联系人,联系人描述,联系人类型,动态头像
	 * @param context
	 */
	public static synchronized void GetcontactCount(Context context) {
		try {
			// New lists replace the old ones, so a caller holding an earlier reference keeps the
			// old data; after an exception the fields hold what was read so far.
			ConCountStrList = new ArrayList<String>();
			ConMarkStrList = new ArrayList<String>();
			ConTypeStrList = new ArrayList<String>();
			ConHeadStrList = new ArrayList<String>();
			SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context);
			SQLiteDatabase mDb = sud.getWritableDatabase();
			Cursor cursor = mDb
					.rawQuery(
							"select * from newmsgcount group by extension1",
							null);
			while (cursor.moveToNext()) {
				ConCountStrList.add(cursor.getString(2));
				ConMarkStrList.add(cursor.getString(4));
				ConTypeStrList.add(cursor.getString(5));
				ConHeadStrList.add(cursor.getString(6));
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
	}
			
	
	/**
	 * * 查找记录数联系人
	 */
	public static synchronized List<String> GetNewMsgCount(Context context) 
	{ 
		List<String> NewMsgCountList = new ArrayList<String>(); 
		try{ 
			SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context);
			SQLiteDatabase mDb = sud.getWritableDatabase(); 
			Cursor cursor = mDb.rawQuery("select * from newmsgcount",null); 
			while(cursor.moveToNext()) 
			{  
				// No filter or grouping, so the list size is the table's row count and values can
				// repeat. Column 2 is the position GetcontactCount stores in ConCountStrList.
				NewMsgCountList.add(cursor.getString(2)); 
			}  
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
					mDb.close();
			}
			return NewMsgCountList;
		}   
		catch (Exception e) {  
			e.printStackTrace();
		}
		return NewMsgCountList;
	}
}
