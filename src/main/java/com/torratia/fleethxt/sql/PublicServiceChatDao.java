/*
 * Keeps the chat messages for public-service conversations in table reservedfive, where extension1
 * holds the sender id, extension2 the receiver and extension11 a shown flag. AddPsChatData and
 * AddTestPsChatData insert rows with that flag at "0", SearchPchatCount counts the rows for an id
 * that are still at "0", and UpdatePsIsShowed or UpdateScIsShowed set the flag to "1".
 * GetChatMsgData and GetPSMsgId read messages in either direction for one account. All methods are
 * static synchronized on this class, and each query closes the database handle it obtained.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.PublicServiceChatModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class PublicServiceChatDao {

	/**
	 * Returns the messages where fromid is the sender or the receiver, for the given account,
	 * oldest id first so the list reads in conversation order. Column positions 2 through 11 map
	 * to extension1 through extension10, and the shown flag is not copied. On a database error the
	 * rows read so far are returned.
	 */
	public synchronized static List<PublicServiceChatModel> GetChatMsgData(
			Context mContext, String fromid, String mymcn) {
		List<PublicServiceChatModel> psList = new ArrayList<PublicServiceChatModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb
					.rawQuery("select * from reservedfive where "
							+ "(extension1=? or extension2=?) and mymcn=?"
							+ " order by id asc",
							new String[] { fromid, fromid, mymcn });
			while (cursor.moveToNext()) {
				PublicServiceChatModel map = null;
				map = new PublicServiceChatModel();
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
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
				mDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return psList;
	}

	/**
	 * Sets extension11 to '1' on every row whose extension1 is psid, matching on that column alone
	 * with no mymcn condition. Errors are not caught here and reach the caller.
	 */
	public synchronized static void UpdatePsIsShowed(Context mContext,
			String psid) {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
				.getWritableDatabase();
		String sql = "update reservedfive set extension11='1' where extension1=?";
		mDb.execSQL(sql, new Object[] { psid });
		if (mDb != null) {
			mDb.close();
		}
	}

	/**
	 * Inserts one message. The parameter named mymcn is stored in extension2 as the receiver,
	 * while the mymcn column always takes SuperApp.MYMCN. Values go into extension1 through
	 * extension10 in the order that GetChatMsgData reads them back.
	 */
	public synchronized static void AddPsChatData(Context mContext,
			String form, String mymcn, String time, String body,
			String chatstatu, String msgId, String msgtype,
			String isshowtime, String sendyn, String link) {
		ContentValues values = new ContentValues();
		values.put("mymcn", SuperApp.MYMCN);
		values.put("extension1", form);
		values.put("extension2", mymcn);
		values.put("extension3", time);
		values.put("extension4", body);
		values.put("extension5", chatstatu);
		values.put("extension6", msgId);
		values.put("extension7", msgtype);
		values.put("extension8", isshowtime);
		values.put("extension9", sendyn);
		values.put("extension10",link);
		// Starts as "0" so the new row counts as unread in SearchPchatCount until a shown update
		// runs.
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

		SQLiteDatabaseDao.getInstance(mContext).InsertValue("reservedfive",
				null, values);
	}
	
	/**
	 * Inserts one fixed sample message from sender "d" to the current account, stamped with
	 * SuperApp.GetCurrentTime() and unread like any new row.
	 */
	public synchronized static void AddTestPsChatData(
			Context mContext) {
		ContentValues values = new ContentValues();
		values.put("mymcn", SuperApp.MYMCN);
		values.put("extension1", "d");
		values.put("extension2", SuperApp.MYMCN);
		values.put("extension3", SuperApp.GetCurrentTime());
		values.put("extension4", "testscchatinfo");
		values.put("extension5", "0");
		values.put("extension6", "24");
		values.put("extension7", "0");
		values.put("extension8", "1");
		values.put("extension9", "y");
		values.put("extension10","http://www.baidu.com/");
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

		SQLiteDatabaseDao.getInstance(mContext).InsertValue("reservedfive",
				null, values);
	}
	
	/**
	 * Finds the rows for the account where from is the sender or the receiver and extension6
	 * equals fmsgid. For each one it collects the value at column position 7, skipping values
	 * equal to "0".
	 */
	public synchronized static List<String> GetPSMsgId(Context mContext,
			String from, String mymcn, String fmsgid) {
		List<String> fmsgId = new ArrayList<String>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select * from reservedfive "
					+ "where (extension1=? or extension2=?) and mymcn=?"
					+ " and extension6=?",
					new String[] { from, from, mymcn, fmsgid });
			while (cursor.moveToNext()) {
				String msgId = cursor.getString(7);
				if (!msgId.equals("0")) {
					fmsgId.add(msgId);
				}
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
		return fmsgId;
	}

	public synchronized static String SearchPchatCount(Context mContext,
			String id) {
	 // Stays empty when the query fails; otherwise count(*) always yields one row, so a result
	 // such as "3" or "0" is returned as text.
	 String msgCount="";
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery(
					"select count(*) from reservedfive where extension1=?"
							+ " and extension11='0'", new String[] { id });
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
	 * Applies the same flag update as UpdatePsIsShowed, matched on extension1 alone, and errors
	 * from the update reach the caller.
	 */
	public synchronized static void UpdateScIsShowed(Context mContext,
			String psid) {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
				.getWritableDatabase();
		String sql = "update reservedfive set extension11='1' where extension1=?";
		mDb.execSQL(sql, new Object[] { psid });
		if (mDb != null) {
			mDb.close();
		}
		// Also clears the unread count of this id's recent-list entry with chat type "4" and
		// notifies listeners.
		RencentlyDao.UpdateRecentIsShow(mContext, psid,"4");
	}
}
