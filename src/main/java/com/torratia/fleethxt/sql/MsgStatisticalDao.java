/*
 * Records message usage statistics in the reservedeigth table, with two row shapes sharing one
 * table. AddMsgRecord writes one row per message event, with time, type and direction in
 * extension1 to extension3 and "0" in extension5. AddServiceMsgRecord writes a summary row keyed
 * by a type code in extension5, plus send, receive and per-kind counts. GetCount reads rows back
 * for one account and one extension5 value, mapping columns by position into named keys.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.TimeUitl;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgStatisticalDao {

	/****************************************
	 * * 添加添加消息统计数据消息基本信息
	* @param context
	* @param mymcn
	* @param nowTime
	* @param msgType
	****************************************/
	public static synchronized void AddMsgRecord(Context context, String mymcn, String nowTime, String msgType, String srType) { 
		ContentValues values = new ContentValues(); 
		// The stored mymcn is SuperApp.MYMCN; the mymcn parameter is not used.
		values.put("mymcn", SuperApp.MYMCN);
		values.put("extension1", nowTime);
		values.put("extension2", msgType);
		values.put("extension3", srType);
		values.put("extension4", "0");
		values.put("extension10", "0");
		values.put("extension5", "0");
		values.put("extension6", "0");
		values.put("extension7", "0");
		values.put("extension8", "0");  
		values.put("extension9", "0");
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
		SQLiteDatabaseDao.getInstance(context).InsertValue("reservedeigth", null, values); 
	}

	/****************************************
	 * * 添加添加新消息统计详细信息
	* @param context
	* @param mymcn
	****************************************/
	public static synchronized void AddServiceMsgRecord(Context context, String mymcn, String tp,String sendAllCount,String receiveAllCount,
			String txs,String imgs,String vcs,String txr,String imgr,String vcr) { 
		// Both counts must parse as decimal ints, or NumberFormatException leaves the method
		// before anything is inserted; the sum wraps on int overflow. Example: "3" and "5" give
		// all = 8, stored as "8" in extension4.
		int s = Integer.parseInt(sendAllCount);
		int r = Integer.parseInt(receiveAllCount);
		int all = s+r;
		String nowTime = TimeUitl.GetCurrentTime();
		ContentValues values = new ContentValues(); 
		values.put("mymcn", SuperApp.MYMCN);
		values.put("extension1", nowTime);
		values.put("extension2", "0");
		values.put("extension3", "0");
		values.put("extension4", all+"");
		// GetCount filters on tp in extension5; rows from AddMsgRecord hold "0" here, so GetCount
		// with tp "0" returns those per-message rows instead of summaries.
		values.put("extension5", tp);
		values.put("extension6", sendAllCount);
		values.put("extension7", receiveAllCount);
		values.put("extension8", "0");
		values.put("extension9", txs);
		values.put("extension10", imgs);
		values.put("extension11", vcs);
		values.put("extension12", txr);
		values.put("extension13", imgr);
		values.put("extension14", vcr);
		values.put("extension15", "0");
		values.put("extension16", "0");
		values.put("extension17", "0");
		values.put("extension18", "0");
		values.put("extension19", "0");
		values.put("extension20", "0");
		values.put("extension21", "0");
		SQLiteDatabaseDao.getInstance(context).InsertValue("reservedeigth", null, values);
	}
 
	/****************************************
	 * * 查找某一天数据返回总的用量
	 ****************************************/
	public static synchronized ArrayList<HashMap<String, Object>> GetCount(Context context,String mymcn,String tp) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context);
			SQLiteDatabase mDb = sud.getWritableDatabase();
			Cursor cursor = mDb.rawQuery(
					"select * from reservedeigth where mymcn=? and extension5=?", new String[]{mymcn,tp});
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Keys follow a fixed offset of one: column 2 is read as nowTime (extension1 at
				// insert), column 5 as all (extension4), column 6 as tp (extension5), and columns
				// 3 and 4 are skipped. The "extension8" key carries column 9, which the summary
				// insert sets to "0".
				map.put("id", cursor.getString(0));
				map.put("mymcn", cursor.getString(1));
				map.put("nowTime", cursor.getString(2));
				map.put("all", cursor.getString(5));
				map.put("tp", cursor.getString(6));
				map.put("sendAllCount", cursor.getString(7));
				map.put("receiveAllCount", cursor.getString(8));
				map.put("extension8", cursor.getString(9)); 
				map.put("txs", cursor.getString(10));
				map.put("imgs", cursor.getString(11));
				map.put("vcs", cursor.getString(12));
				map.put("txr", cursor.getString(13));
				map.put("imgr", cursor.getString(14));
				map.put("vcr", cursor.getString(15));
				list.add(map);
			}
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
				mDb.close();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
