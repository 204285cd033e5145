package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.RencentModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class RencentlyDao {

	/**
	 * Lists the account's recent chats, newest first by extension4 compared as text. Unread counts
	 * are not taken from extension7 here but recounted from the table that matches each entry's
	 * chat type.
	 */
	public synchronized static List<RencentModel> GetRencentFriend(
			Context mContext, String mymcn) {
		List<RencentModel> rencentflistData = new ArrayList<RencentModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery(
					"select * from reservedthreethree where mymcn=?"
							+ " order by extension4 desc",
					new String[] { mymcn });
			while (cursor.moveToNext()) {
				RencentModel rm = new RencentModel();
				rm.setUgid(cursor.getString(2));
				rm.setMark(cursor.getString(3));
				rm.setImage(cursor.getString(4));
				rm.setContent(cursor.getString(7));
				rm.setRencenttime(SuperApp.TimeDispose(cursor.getString(5)));
				String mtstr = cursor.getString(6);
				rm.setChatstatu(mtstr);
				// unread count, looked up in the table that matches the chat type
				Cursor temp = null;
				String[] ugidArgs = new String[] { String.valueOf(rm.getUgid()) };
				// Chat type selects the source: "0" friendchat, "1" groupchat, "2" reservedthreetwo, "3"
				// reservedthree, "4" reservedfive, "5" reservedthreeone. Any other value leaves
				// temp null; the exception that follows is caught below and only entries before it
				// are returned.
				if (mtstr.equals("0")) {
					temp = mDb.rawQuery(
							"select count(*) from friendchat where fromid=?"
									+ " and isShowed='0'", ugidArgs);

				} else if (mtstr.equals("1")) {
					temp = mDb.rawQuery(
							"select count(*) from groupchat where gid=?"
									+ " and isShowed='0'", ugidArgs);

				} else if (mtstr.equals("2")) {
					temp = mDb.rawQuery(
							"select count(*) from reservedthreetwo where extension4=?"
									+ " and extension5='0'", ugidArgs);

				} else if (mtstr.equals("3")) {
					temp = mDb.rawQuery(
							"select count(*) from reservedthree where extension1=?"
									+ " and extension11='0'",
							ugidArgs);

				} else if (mtstr.equals("4")) {
					temp = mDb.rawQuery(
							"select count(*) from reservedfive where extension1=?"
									+ " and extension11='0'",
							ugidArgs);
				} else if (mtstr.equals("5")) {
					temp = mDb.rawQuery(
							"select count(*) from reservedthreeone where extension1=?"
									+ " and extension6='0'",
							ugidArgs);
				}
				if (temp.moveToNext()) {
					rm.setRencent_isShowed(temp.getString(0));
				}
				// Each count cursor is closed inside the loop, so at most one stays open per
				// entry.
				temp.close();
				rencentflistData.add(rm);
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
		return rencentflistData;
	}

	/**
	 * Returns column index 1 of each entry for this id, account and chat type; an empty list means
	 * none exist.
	 */
	public synchronized static List<String> GetRencentFriendID(
			Context mContext, String ugid, String mymcn, String chatstatu) {
		List<String> listStr = new ArrayList<String>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery(
					"select * from reservedthreethree where "
							+ "extension1=? and mymcn=? and extension5=?",
					new String[] { ugid, mymcn, chatstatu });
			while (cursor.moveToNext()) {
				listStr.add(cursor.getString(1));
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
		return listStr;
	}
	
	/**
	 * Removes entries for ugid of every chat type and account; the overload taking chatstatu
	 * removes only one type.
	 */
	public synchronized static void DeleteRecentData(Context mContext, String ugid) {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
				.getWritableDatabase();
		String sql = "delete from reservedthreethree where extension1=?";
		mDb.execSQL(sql, new Object[] { ugid });
		if (mDb != null) {
			mDb.close();
		}
	}

	/**
	 * Sums the stored unread counts, e.g. rows "2", "0" and "5" give "7". A value that is not an
	 * integer throws, and the catch leaves the result at "0".
	 */
	public synchronized static String GetRencentAllCount(Context mContext) {
		String AllCount = "0";
		int allCountInt = 0;
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb
					.rawQuery(
							"select extension7 from reservedthreethree",
							null);
			while (cursor.moveToNext()) {
				allCountInt += Integer.parseInt(cursor.getString(0));
			}
			AllCount =allCountInt+"";
			System.out.println("AllCount============="+AllCount);
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
				mDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return AllCount;
	}
	
	public synchronized static List<RencentModel> GetRencentData(
			Context mContext, String mymcn) {
		List<RencentModel> rencentflistData = new ArrayList<RencentModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			// group by keeps one row per extension1; SQLite takes the other columns from one row
			// of each group, and extension7 is returned as the stored unread count rather than
			// recounted.
			Cursor cursor = mDb.rawQuery("select * from reservedthreethree where mymcn=? group by extension1 order by extension4 desc", new String[] { mymcn });
			while (cursor.moveToNext()) {
				RencentModel rm = new RencentModel();
				rm.setUgid(cursor.getString(2));
				rm.setMark(cursor.getString(3));
				rm.setImage(cursor.getString(4));
				rm.setRencenttime(SuperApp.TimeDispose(cursor.getString(5)));
				rm.setChatstatu(cursor.getString(6));
				rm.setContent(cursor.getString(7));
				rm.setRencent_isShowed(cursor.getString(8));
				rencentflistData.add(rm);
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
		return rencentflistData;
	}

	public synchronized static void AddRecentData(Context mContext,
			String fromid, String friendmark, String head, String time,
			String body, String chatstatu, String msgCount) {
		ContentValues cvalues = new ContentValues();
		cvalues.put("mymcn", SuperApp.MYMCN);
		cvalues.put("extension1", fromid);
		cvalues.put("extension2", friendmark);
		cvalues.put("extension3", head);
		cvalues.put("extension4", time);
		cvalues.put("extension5", chatstatu);
		cvalues.put("extension6", body);
		cvalues.put("extension7", msgCount);
		cvalues.put("extension8", "");
		cvalues.put("extension9", "");
		cvalues.put("extension10", "");
		SQLiteDatabaseDao.getInstance(mContext).InsertValue(
				"reservedthreethree", null, cvalues);
	}

	
	
	public synchronized static void UpdateRecentData(Context mContext,
			String fromid, String mark, String time, String body, String head,
			String chatstatu, String msgCount) {
		ContentValues cvalues = new ContentValues();
		// "nomark" and "nohead" leave those columns unchanged; mark and head must not be null.
		if (!mark.equals("nomark")) {
			cvalues.put("extension2", mark);
		}
		if (!head.equals("nohead")) {
			cvalues.put("extension3", head);
		}
		cvalues.put("extension4", time);
		cvalues.put("extension6", body);
		cvalues.put("extension7", msgCount);
		
		// Entries are keyed by id plus chat type, so the same id can have one entry per type.
		String whereClause = "extension1=? and extension5=?";
		SQLiteDatabaseDao.getInstance(mContext).UpdateValue(
				"reservedthreethree", cvalues, whereClause,
				new String[] { fromid, chatstatu });
	}

	public synchronized static void UpdateRecentDataMH(Context mContext,
			String fromid, String mark, String head, String chatstatu) {
		ContentValues cvalues = new ContentValues();
		cvalues.put("extension2", mark);
		cvalues.put("extension3", head);
		String whereClause = "extension1=? and extension5=?";
		SQLiteDatabaseDao.getInstance(mContext).UpdateValue(
				"reservedthreethree", cvalues, whereClause,
				new String[] { fromid, chatstatu });
	}

	public synchronized static void UpdateRecentDataM(Context mContext,
			String fromid, String mark, String chatstatu) {
		ContentValues cvalues = new ContentValues();
		cvalues.put("extension2", mark);
		String whereClause = "extension1=? and extension5=?";
		SQLiteDatabaseDao.getInstance(mContext).UpdateValue(
				"reservedthreethree", cvalues, whereClause,
				new String[] { fromid, chatstatu });
	}

	public synchronized static void DeleteRecentData(Context mContext,
			String ugid, String chatstatu) {
		String whereClause = "extension1=? and extension5=?";
		SQLiteDatabaseDao.getInstance(mContext).DeleteValue(
				"reservedthreethree", whereClause,
				new String[] { ugid, chatstatu });
	}

	public synchronized static void UpdateRecentIsShow(Context mContext,
			String fromid, String chatstatu) {
		ContentValues cvalues = new ContentValues();
		// Clears the stored unread count, then broadcasts android.intent.action.EDITH with no
		// extras; the broadcast is sent even when no entry matched.
		cvalues.put("extension7", "0");
		String whereClause = "extension1=? and extension5=?";
		SQLiteDatabaseDao.getInstance(mContext).UpdateValue(
				"reservedthreethree", cvalues, whereClause,
				new String[] { fromid, chatstatu });
		Intent data = new Intent();
		data.setAction("android.intent.action.EDITH");
		mContext.sendBroadcast(data);
	}
}
