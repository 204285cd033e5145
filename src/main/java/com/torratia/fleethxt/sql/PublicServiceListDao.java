/*
 * Keeps the list of public-service accounts in table reservedfour, one row per service, holding
 * the values AddPsData writes: psid in extension1, psname in extension2, psimg in extension3 and
 * zimu in extension4. GetPsListData returns every row, and GetPsID looks up rows by id for one
 * account. GetPsImgAndMk reports a service's extension2 and extension3 through the static fields
 * psMkStr and psImgStr rather than as a return value. All methods are static synchronized on this
 * class.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.PublicServiceListModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class PublicServiceListDao {

	/**
	 * Output of GetPsImgAndMk: the extension2 and extension3 values of the last matching row. Both
	 * are empty when no row matches.
	 */
	public static String psMkStr;
	public static String psImgStr;

	/**
	 * Reads every row regardless of mymcn, mapping column positions 2 to 5, which are extension1
	 * through extension4, to psid, mk, img and sort letters. The getCount check only skips the
	 * loop when the table is empty. On an error the rows read so far are returned.
	 */
	public synchronized static List<PublicServiceListModel> GetPsListData(
			Context mContext) {
		List<PublicServiceListModel> scListData = new ArrayList<PublicServiceListModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select * from reservedfour", null);
			if (cursor.getCount() != 0) {
				PublicServiceListModel sm;
				while (cursor.moveToNext()) {
					sm = new PublicServiceListModel();
					sm.setPsid(cursor.getString(2));
					sm.setMk(cursor.getString(3));
					sm.setImg(cursor.getString(4));
					sm.setSortLetters(cursor.getString(5));
					scListData.add(sm);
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
		return scListData;

	}

	/**
	 * Collects the value at column position 1 of each row whose extension1 is scid and whose mymcn
	 * matches. That gives one entry per match, and an empty list when nothing matches or the query
	 * fails.
	 */
	public synchronized static List<String> GetPsID(Context mContext,
			String scid, String mymcn) {
		List<String> idStr = new ArrayList<String>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = mDb.rawQuery("select * from reservedfour where "
					+ "extension1=? and mymcn=?",
					new String[] { scid, mymcn });
			while (cursor.moveToNext()) {
				idStr.add(cursor.getString(1));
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
		return idStr;
	}

	/**
	 * Both fields are cleared before the query, so a previous call's values never survive a lookup
	 * that finds nothing; if several rows match, the last one read wins. Read the fields right
	 * after this call, because the next call overwrites them, and errors here are not caught. A
	 * null scid becomes the text "null" through String.valueOf.
	 */
	public synchronized static void GetPsImgAndMk(Context mContext,
			String scid) {
		psMkStr = "";
		psImgStr = "";
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(mContext)
				.getWritableDatabase();
		Cursor cursor = mDb.rawQuery("select * from reservedfour where "
				+ "extension1=?", new String[] { String.valueOf(scid) });
		while (cursor.moveToNext()) {
			psMkStr = cursor.getString(3);
			psImgStr = cursor.getString(4);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (mDb != null) {
			mDb.close();
		}

	}

	/**
	 * Inserts a service row for the current account, with extension5 through extension21 filled
	 * with "0". No duplicate check is made, so repeated calls for one psid give several rows,
	 * which GetPsImgAndMk resolves to the last one read.
	 */
	public synchronized static void AddPsData(Context mContext, String psid,
			String psname, String psimg, String zimu) {
		ContentValues values = new ContentValues();
		values.put("mymcn", SuperApp.MYMCN);
		values.put("extension1", psid);
		values.put("extension2", psname);
		values.put("extension3", psimg);
		values.put("extension4", zimu);
		values.put("extension5", "0");
		values.put("extension6", "0");
		values.put("extension7", "0");
		values.put("extension8", "0");
		values.put("extension9", "0");
		values.put("extension10", "0");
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
		SQLiteDatabaseDao.getInstance(mContext).InsertValue("reservedfour",
				null, values);
	}

}
