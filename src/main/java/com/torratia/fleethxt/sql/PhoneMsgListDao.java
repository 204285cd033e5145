/*
 * Stores and reads the per-account conversation list entries for phone messages in table
 * reservedthreefive, with one row per contact number held in extension2 and scoped by the mymcn
 * column. The write methods take the account from SuperApp.MYMCN, while GetPhoneMsgList takes it
 * as an argument. GetPhoneId tests the same mymcn/extension2 pair that UpdatePmListData matches
 * on, so a caller can use it to choose between AddPmData and UpdatePmListData. DeletePmListData
 * removes an entry together with the matching rows in reservedthreesix. Every method is static
 * synchronized, so calls within this class run one at a time on the class lock.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.PhoneMsgListModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class PhoneMsgListDao {

	/**
	 * Returns the rows of reservedthreefive that belong to mymcn, newest id first. Columns are read by position, index
	 * 2 as extension1 through index 8 as extension7, so the table's column order must stay fixed.
	 * On a database error the rows read so far are returned.
	 */
	public synchronized static List<PhoneMsgListModel> GetPhoneMsgList(
			Context mContext, String mymcn) {
		// Starts empty, so an empty result means either no matching rows or a failure before the
		// first row was read.
		List<PhoneMsgListModel> scListData = new ArrayList<PhoneMsgListModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery(
					"select * from reservedthreefive where mymcn=? order by id desc",
					new String[] { mymcn });
			PhoneMsgListModel abm;
			while (cursor.moveToNext()) {
				abm = new PhoneMsgListModel();
				abm.setExtension1(cursor.getString(2));
				abm.setExtension2(cursor.getString(3));
				abm.setExtension3(cursor.getString(4));
				abm.setExtension4(cursor.getString(5));
				abm.setExtension5(cursor.getString(6));
				abm.setExtension6(cursor.getString(7));
				abm.setExtension7(cursor.getString(8));
				scListData.add(abm);
			}
			if (cursor != null) {
				cursor.close();
			}
			// Each query closes the database handle it obtained, and the next call opens it again
			// through getWritableDatabase.
			if (mDb != null) {
				mDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scListData;

	}
	


	/**
	 * Counts the rows whose mymcn is the current account and whose extension2 equals PhoneId, and
	 * returns true for one or more. If the query fails before any row is counted, num stays 0 and
	 * the result is false, so an error looks the same as a missing entry.
	 */
	public synchronized static boolean GetPhoneId(Context mContext,
			String PhoneId) {
		int num = 0;
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select * from reservedthreefive "
					+ "where mymcn=? and extension2=?",
					new String[] { SuperApp.MYMCN, PhoneId });
			while (cursor.moveToNext()) {
				num++;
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
		if (num > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Inserts a new list entry for the current account, with extension1 through extension7 taking
	 * the arguments in order and extension8 through extension21 filled with "0". It does not check
	 * for an existing entry, so calling it twice for the same fphone leaves two rows that
	 * GetPhoneId, UpdatePmListData and DeletePmListData all match.
	 */
	public synchronized static void AddPmData(Context mContext, String name,
			String fphone, String body, String time, String head, String count,
			String draft) {
		ContentValues cvalues = new ContentValues();
		cvalues.put("mymcn", SuperApp.MYMCN);
		cvalues.put("extension1", name);
		cvalues.put("extension2", fphone);
		cvalues.put("extension3", body);
		cvalues.put("extension4", time);
		cvalues.put("extension5", head);
		cvalues.put("extension6", count);
		cvalues.put("extension7", draft);
		cvalues.put("extension8", "0");
		cvalues.put("extension9", "0");
		cvalues.put("extension10", "0");
		cvalues.put("extension11", "0");
		cvalues.put("extension12", "0");
		cvalues.put("extension13", "0");
		cvalues.put("extension14", "0");
		cvalues.put("extension15", "0");
		cvalues.put("extension16", "0");
		cvalues.put("extension17", "0");
		cvalues.put("extension18", "0");
		cvalues.put("extension19", "0");
		cvalues.put("extension20", "0");
		cvalues.put("extension21", "0");
		SQLiteDatabaseDao.getInstance(mContext).InsertValue("reservedthreefive",
				null, cvalues);

	}

	/**
	 * Rewrites the display fields of the entry keyed by the current account and fphone. fphone
	 * appears only in the where clause, so extension2 and mymcn keep their values, and extension8
	 * onward are not touched.
	 */
	public synchronized static void UpdatePmListData(Context mContext,
			String name, String fphone, String body, String time, String head,
			String count, String draft) {
		ContentValues cvalues = new ContentValues();
		cvalues.put("extension1", name);
		cvalues.put("extension3", body);
		cvalues.put("extension4", time);
		cvalues.put("extension5", head);
		cvalues.put("extension6", count);
		cvalues.put("extension7", draft);

		String whereClause = "mymcn=? and extension2=?";
		SQLiteDatabaseDao.getInstance(mContext).UpdateValue("reservedthreefive",
				cvalues, whereClause, new String[] { SuperApp.MYMCN, fphone });

	}

	/**
	 * First deletes the rows in reservedthreesix whose extension2 is fromid after it passes
	 * through SuperApp.GetMcnEncryptionRules. Then it deletes the reservedthreefive entries whose
	 * extension2 is fromid unchanged. Both deletes cover the current account only.
	 */
	public synchronized static void DeletePmListData(Context mContext,
			String fromid) {
		String whereClause = "mymcn=? and extension2=?";
		SQLiteDatabaseDao.getInstance(mContext).DeleteValue("reservedthreesix",
				whereClause,
				new String[] { SuperApp.MYMCN,SuperApp.GetMcnEncryptionRules(fromid) });
		SQLiteDatabaseDao.getInstance(mContext).DeleteValue("reservedthreefive",
				whereClause, new String[] { SuperApp.MYMCN, fromid });

	}
}
