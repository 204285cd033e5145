/*
 * Queries and updates the local groupchat table for one group (gid) as seen by one local account
 * (mymcn), through the shared SQLiteDatabaseDao instance. Message reads turn each row into a map
 * keyed by field name: either a whole conversation in ascending id order or one page in descending
 * id order. Other methods pull single values such as the newest row's time, unread counts or image
 * paths. Most methods open the writable database, walk a cursor by column position, then close
 * both. GetGTopTenFileMsg publishes its results in the static fileid and filep lists instead of
 * returning them, and UpdateGroupIsShowed also passes the shown flag on to RencentlyDao.
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc	: 群聊界面数据库操作
 */

public class GroupChatDao {

	/**
	 * 获取聊天的条数
	 * @param context
	 * @param fromid
	 * @param mymcn
	 * @return int
	 */
	public static synchronized int getCount(Context context, String fromid, String mymcn) {
		// count(*) always returns exactly one row, so moveToFirst succeeds and the value is 0 when
		// the group has no messages for this account.
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		String sql = "select count(*) from groupchat where gid=? and mymcn=?";
		Cursor c = mDb.rawQuery(sql, new String[]{String.valueOf(fromid), String.valueOf(mymcn)});
		c.moveToFirst();
		int len = c.getInt(0);
		c.close();
		return len;
	}
	
	/**
	 * 分页查询聊天内容数据
	 * @param context
	 * @param fromid 		群id
	 * @param mymcn 		自己id
	 * @param currentPage 	当前页
	 * @param pageSize 		条数
	 * @return ArrayList<HashMap<String, Object>>
	 */
	public static synchronized ArrayList<HashMap<String, Object>> GetAllGroupChatMsgData(
			Context context, String fromid, String mymcn, int currentPage, int pageSize) {
		// Converts a 1-based page number into a row offset: page 1 with pageSize 20 gives 0, and
		// page 3 gives 40.
		int firstResult = (currentPage - 1) * pageSize;
		ArrayList<HashMap<String, Object>> GroupChatList = new ArrayList<HashMap<String, Object>>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			// Descending id order makes page 1 the newest messages: with 20 per page, page 3
			// returns the 41st to 60th newest rows.
			Cursor cursor = mDb.rawQuery("select * from groupchat where gid=? and mymcn=? order by id desc limit ? Offset ?", new String[]{String.valueOf(fromid), String.valueOf(mymcn), String.valueOf(pageSize), String.valueOf(firstResult)});
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Columns 7 and 8 are skipped, and every value is stored as a String even though
				// the map allows any Object.
				map.put("id", cursor.getString(0));// 存储ID
				map.put("fromid", cursor.getString(1));// 消息发送和接收方id
				map.put("fromname", cursor.getString(2));
				map.put("gid", cursor.getString(3));// 群id
				map.put("time", cursor.getString(4));// 消息生成时间和时间戳
				map.put("body", cursor.getString(5));// 消息本地保存优先级图片地址和txt内容
				map.put("chatstatu", cursor.getString(6));//消息类型send,receive
				map.put("sendyn", cursor.getString(9));// 是否发送成功
				map.put("uimage", cursor.getString(10));// 头像
				map.put("isshowtime", cursor.getString(11));// 是否显示时间戳
				map.put("msgid", cursor.getString(12));// 消息id
				map.put("msgtype", cursor.getString(13));// 消息类型
				map.put("playtime", cursor.getString(14));// 音频文件播放时长
				GroupChatList.add(map);
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return GroupChatList;
	}
	/**
	 * 查询聊天内容数据
	 * @param context
	 * @param fromid
	 * @param mymcn
	 * @return ArrayList<HashMap<String, Object>>
	 */
	public static synchronized ArrayList<HashMap<String, Object>> GetGroupChatMsgData(
			Context context, String fromid, String mymcn) {
		// Unlike GetAllGroupChatMsgData, this loads the whole conversation at once, oldest id
		// first, with the same column-to-key mapping.
		ArrayList<HashMap<String, Object>> GroupChatList = new ArrayList<HashMap<String, Object>>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context)
					.getWritableDatabase();
			// 通过群id和自己id查询
			Cursor cursor = mDb
					.rawQuery(
							"select * from groupchat where gid=? and mymcn=? order by id asc",
							new String[]{String.valueOf(fromid), String.valueOf(mymcn)});
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", cursor.getString(0));// 存储ID
				map.put("fromid", cursor.getString(1));// 消息发送和接收方id
				map.put("fromname", cursor.getString(2));
				map.put("gid", cursor.getString(3));// 群id
				map.put("time", cursor.getString(4));// 消息生成时间和时间戳
				map.put("body", cursor.getString(5));// 消息本地保存优先级图片地址和txt内容
				map.put("chatstatu", cursor.getString(6));//消息类型send,receive
				map.put("sendyn", cursor.getString(9));// 是否发送成功
				map.put("uimage", cursor.getString(10));// 头像
				map.put("isshowtime", cursor.getString(11));// 是否显示时间戳
				map.put("msgid", cursor.getString(12));// 消息id
				map.put("msgtype", cursor.getString(13));// 消息类型
				map.put("playtime", cursor.getString(14));// 音频文件播放时长
				GroupChatList.add(map);
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return GroupChatList;
	}
	
	/**
	 * 查询按id升序的最后一条数据ID
	 * @return String
	 */
	public static synchronized String GetGroupLimitMsgId(Context context,String fromid, String mymcn) {
		String limitmsgid = "";
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select * from groupchat where gid=? and mymcn=? order by id asc", new String[]{String.valueOf(fromid), String.valueOf(mymcn)});
			// Walking the ascending result to its end leaves the highest id in limitmsgid; it
			// stays empty when no row matches or the query throws.
			while (cursor.moveToNext()) {
				limitmsgid = cursor.getString(0);
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return limitmsgid;
	}

	public static synchronized List<String> GetgMsgId(Context context,String gid, String mymcn, String fmsgid) {
		List<String> gmsgId = new ArrayList<String>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			// Selects rows whose extension1 equals fmsgid and returns their column 12 values,
			// leaving out any that equal "0".
			Cursor cursor = mDb.rawQuery("select * from groupchat where gid=? and mymcn=? and extension1=?", new String[]{String.valueOf(gid), String.valueOf(mymcn), String.valueOf(fmsgid)});
			while (cursor.moveToNext()) {
				String idStr = cursor.getString(12);
				if(!idStr.equals("0"))
					gmsgId.add(idStr);
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gmsgId;
	}

	public static synchronized String GetGCtime(Context context,String fromid, String mymcn) {
		String rgtimeStr = "";
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context)
				.getWritableDatabase();
		// limit 0,1 keeps only the newest row by id, so the loop runs at most once and yields its
		// column 4 time, or an empty string when nothing matches; failures are not caught here.
		Cursor cursor = mDb.rawQuery(
				"select * from groupchat where gid=? and mymcn=? order by id desc limit 0,1", new String[]{String.valueOf(fromid), String.valueOf(mymcn)});
		while (cursor.moveToNext()) {
			rgtimeStr = cursor.getString(4);
		}
		if (cursor != null)
			cursor.close();
		if (mDb != null)
			mDb.close();
		return rgtimeStr;
	}

	public static String rgtimeStr = "";
	
	/**
	 * 查询最新收到消息的时间
	 * @return String
	 */
	public static synchronized String GetReceiveGCtime(Context context,String fromid, String mymcn) {
		String rgtimeStr = "";
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		// Same as GetGCtime, but only over rows whose chatstatu is '0'.
		Cursor cursor = mDb.rawQuery("select * from groupchat where gid=? and mymcn=? and chatstatu='0' order by id desc limit 0,1", new String[]{String.valueOf(fromid), String.valueOf(mymcn)});
		while (cursor.moveToNext()) {
			rgtimeStr = cursor.getString(4);
		}
		if (cursor != null)
			cursor.close();
		if (mDb != null)
			mDb.close();
		return rgtimeStr;
	}
	
	public static List<String> fileid;
	/**
	 * 获取照片列表
	 */
	public static synchronized List<String> GetImgMsg(Context context,String fromid, String mymcn) {
		List<String> imgMsg = new ArrayList<String>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select * from groupchat where gid=? and mymcn=? and extension2=1", new String[]{String.valueOf(fromid), String.valueOf(mymcn)});
			while (cursor.moveToNext()) {
				imgMsg.add("file://" + cursor.getString(5));
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgMsg;
	}
	
	/**
	 * 更新群聊天界面是否已看过某一个群聊天
	 */
	public static synchronized void UpdateGroupIsShowed(Context context,String groupid) {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		String sql = "update groupchat set isShowed='1' where gid=?";
		// Only gid filters this update, so every message of the group is marked shown for all
		// accounts; the database is closed before RencentlyDao.UpdateRecentIsShow receives the
		// same group id with "1".
		mDb.execSQL(sql, new Object[]{String.valueOf(groupid)});
		if (mDb != null) 
			mDb.close();
		RencentlyDao.UpdateRecentIsShow(context, groupid,"1");
	}
	
	/**
	 * 获取点击图片的position
	 */
	public static synchronized int GetImgMsgCurrent(Context context,String fromid, String mymcn, String path) {
		int i = 0;
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			// Runs the same query as GetImgMsg so that the returned index lines up with that
			// list's entries.
			Cursor cursor = mDb.rawQuery("select * from groupchat where gid=? and mymcn=? and extension2=1", new String[]{String.valueOf(fromid), String.valueOf(mymcn)});
			while (cursor.moveToNext()) {
				i++;
				if (path.equals(cursor.getString(5)))
					break;
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
			// Turns the 1-based counter into a 0-based index: a match on the third row gives 2.
			// With no match the result is the row count minus one, and -1 when there are no image
			// rows.
			i = i - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public static List<String> filep;
	/**
	 * 群文件管理
	 */
	public static synchronized void GetGTopTenFileMsg(Context context, String mymcn) {
		// Both lists are replaced at the start, so after the call they hold only this query's
		// rows, paired by index: fileid entry n is the row id of path filep entry n.
		fileid = new ArrayList<String>();
		filep = new ArrayList<String>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			// No gid filter: this takes the ten lowest ids, across all groups of the account,
			// where extension2 is 1 or 2.
			Cursor cursor = mDb.rawQuery("select * from groupchat where (extension2=1 or extension2=2) and mymcn=? order by id asc limit 0,10", new String[]{String.valueOf(mymcn)});
			while (cursor.moveToNext()) {
				fileid.add(cursor.getString(0));
				filep.add(cursor.getString(5));
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**群消息徽章计数
	 * @param context
	 * @param id
	 * @return
	 */
	public static synchronized String SearchGchatCount(Context context,String id){
		String msgCount = "";
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			// Counts rows still flagged isShowed '0' for the group across every account and
			// returns the count as text; an empty string means the query failed.
			Cursor cursor = mDb.rawQuery("select count(*) from groupchat where gid=? and isShowed='0'", new String[]{String.valueOf(id)});
			if (cursor.moveToNext()) {
				msgCount = cursor.getString(0);
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgCount;
	}

	/**
	 * 删除聊天记录
	 * 
	 * @param context
	 * @param gid
	 */
	public static synchronized void DeleteMsgContent(Context context, String gid) {
		String whereClauses = "gid=? and mymcn=?";
		// Only this group's rows whose mymcn equals SuperApp.MYMCN are deleted.
		SQLiteDatabaseDao.getInstance(context).DeleteValue("groupchat",
				whereClauses, new String[] { gid, SuperApp.MYMCN });
	}
}
