/*
 * Reads and writes subscription rows in the reservedtwo table through the shared SQLiteDatabaseDao
 * instance, and picks out columns by their position in the select results. GetScListData and
 * GetSCID return lists, while GetScImgAndMk returns nothing and leaves its results in the static
 * fields scMkStr and scImgStr, so callers must read those fields after the call. AddScData inserts
 * rows that the readers later find by extension1 and mymcn. All methods are static synchronized,
 * so calls into this class run one at a time.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.SubscribeListModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅号名单表访问类
 */
public class SubscribeListDao {

	/**
	 * Set by GetScImgAndMk from column 3 of the last matching row; if no row matches, it keeps
	 * whatever value an earlier call left.
	 */
	public static String scMkStr;
	public static String scImgStr;

	/**
	 * 查询所有订阅号信息
	 * @param context
	 * @return
	 */
	public static synchronized List<SubscribeListModel> GetScListData(Context context) {
		// Stays empty when the table has no rows or when the query throws, so callers never
		// receive null.
		List<SubscribeListModel> scListData = new ArrayList<SubscribeListModel>();
		SQLiteDatabase mDb = null;
		Cursor cursor = null;
		String query = "";
		try {
			mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			query = "select * from reservedtwo";
			cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					SubscribeListModel sortModel = new SubscribeListModel();
					// Columns are read by index 2 to 5 of select *, so these indexes depend on the
					// table's column order rather than on column names.
					sortModel.setScid(cursor.getString(2));
					sortModel.setMk(cursor.getString(3));
					sortModel.setImg(cursor.getString(4));
					sortModel.setSortLetters(cursor.getString(5));
					scListData.add(sortModel);
				}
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
		return scListData;
	}

	/**
	 * 获取订阅号开户ID
	 * @param context
	 * @param scid 订阅号ID
	 * @param mymcn 本地手机号
	 * @return
	 */
	public static synchronized List<String> GetSCID(Context context, String scid,String mymcn) {
		SQLiteDatabase mDb = null;
		Cursor cursor = null;
		String query = "";
		List<String> idStr=new ArrayList<String>();
		try{
			mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			query = "select * from reservedtwo where extension1=? and mymcn=?";
			// String.valueOf turns a null argument into the text "null", so a null scid or mymcn
			// matches only rows that hold that literal text.
			cursor = mDb.rawQuery(query, new String[] { String.valueOf(scid), String.valueOf(mymcn) });
			while (cursor.moveToNext()) {
				// Collects column 1 of every matching row, and AddScData does not check for
				// duplicates, so the list can hold more than one entry for the same scid.
				idStr.add(cursor.getString(1)); 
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
		return idStr;
	}
	
	/**
	 * 获取订阅号名称和头像
	 * @param context
	 * @param scid 订阅号ID
	 */
	public static synchronized void GetScImgAndMk(Context context, String scid) {
		SQLiteDatabase mDb = null;
		Cursor cursor = null;
		String query = "";
		// Unlike the other readers, this method has no try/catch, so database exceptions reach the
		// caller.
		mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		query = "select * from reservedtwo where extension1=?";
		cursor = mDb.rawQuery(query, new String[] { String.valueOf(scid) });
		// Each row overwrites both fields, so when several rows share the same scid, the last row
		// the cursor returns wins.
		while (cursor.moveToNext()) {
			scMkStr = cursor.getString(3); 
			scImgStr = cursor.getString(4);
		}
		if (cursor != null){
			cursor.close();
		}
		if (mDb != null){
			mDb.close();
		}
	}

	/**
	 * 添加订阅号信息
	 * @param context
	 * @param scid 订阅号ID
	 * @param scname 订阅号名称
	 * @param scimg 订阅号头像
	 * @param zimu 订阅号名称首字母
	 */
	public static synchronized void AddScData(Context context, String scid,
			String scname, String scimg, String zimu) {
		ContentValues values = new ContentValues();
		// The owner number comes from SuperApp.MYMCN rather than a parameter, so GetSCID finds
		// this row only when it is passed that same number.
		values.put("mymcn", SuperApp.MYMCN);// 本机号码
		values.put("extension1", scid);
		values.put("extension2", scname);
		values.put("extension3", scimg);
		values.put("extension4", zimu);
		// Every extension column after the four supplied values is filled with the text "0".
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
		SQLiteDatabaseDao.getInstance(context).InsertValue("reservedtwo", null,
				values);
	}
}
