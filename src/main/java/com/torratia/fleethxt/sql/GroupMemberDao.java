/*
 * Reads and updates the groupmember table, handing results back through static fields instead of
 * return values. GetGMemListData replaces gMemListData with one map per member row of a group, and
 * GetGroupMemNick sets grpHead and gfNick for one member. Callers read those fields after the
 * call; the synchronized methods guard only the call itself, not that later read.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @describe: 群成员昵称数据库操作
 * @FileName GroupMemberDao.java
 * 
 */
public class GroupMemberDao {

	/**
	 * 查询群成员列表数据，结果存入gMemListData
	 * 
	 * @param context
	 * @param mymcn
	 * @param gid
	 */
	public static synchronized void GetGMemListData(Context context, String mymcn, String gid) {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context)
				.getWritableDatabase();
		Cursor cursor = mDb
				.rawQuery(
						"select * from groupmember where mymcn=? and gid=?",
						new String[] { String.valueOf(mymcn), String.valueOf(gid) });
		// A new list replaces the old one on every call, so a group with no matching members
		// yields an empty list rather than the previous group's data.
		gMemListData = new ArrayList<HashMap<String, Object>>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Columns 1 to 12 map by position to the keys below; column 0 is not read.
			map.put("gid", cursor.getString(1));
			map.put("mid", cursor.getString(2));
			map.put("image", cursor.getString(3));
			map.put("mark", cursor.getString(4));
			map.put("mymcn", cursor.getString(5));
			map.put("gnick", cursor.getString(6));
			map.put("glocal", cursor.getString(7));
			map.put("gsign", cursor.getString(8));
			map.put("gmid", cursor.getString(9));
			map.put("extension1", cursor.getString(10));
			map.put("extension2", cursor.getString(11));
			map.put("extension3", cursor.getString(12));
			gMemListData.add(map);
		}
		if (cursor != null)
			cursor.close();
		if (mDb != null)
			mDb.close();
	}
	/**
	 * Null until GetGMemListData has run once.
	 */
	public static ArrayList<HashMap<String, Object>> gMemListData;
	/**
	 * GetGroupMemNick restores these defaults on each call; they hold unless that call finds a
	 * match.
	 */
	public static String grpHead = "h0";
	public static String gfNick = "群";
	
	/**修改群成员头像
	 * @param context
	 * @param fromid
	 * @param head
	 */
	public static synchronized void UpdateGmHead(Context context, String fromid, String head) {
		ContentValues cvalues = new ContentValues();
		cvalues.put("memhead", head);
		String whereClause = "memid=?";
		// Only memid filters the update, so the member's head changes in every group row that
		// lists it.
		SQLiteDatabaseDao.getInstance(context).UpdateValue("groupmember", cvalues,
				whereClause, new String[] { fromid });
	}
	
	/**
	 * 查询群成员头像和昵称，结果存入grpHead和gfNick
	 * 
	 * @param context
	 * @param mymcn
	 * @param gid
	 * @param mid
	 */
	public static synchronized void GetGroupMemNick(Context context, String mymcn, String gid, String mid) {
		grpHead = "h0";
		gfNick = "群";
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		Cursor cursor = mDb.rawQuery("select * from groupmember where mymcn=? and gid=? and memid=?", new String[] { String.valueOf(mymcn), String.valueOf(gid), String.valueOf(mid) });
		// When several rows match, the last one read wins.
		while (cursor.moveToNext()) {
			grpHead = cursor.getString(3);
			gfNick = cursor.getString(4);
		}
		if (cursor != null)
			cursor.close();
		if (mDb != null)
			mDb.close();
	}
	
}
