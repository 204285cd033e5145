/*
 * Reads and updates the friendlist table through the shared SQLiteDatabaseDao instance, sorting
 * rows by the fstatu column: rows with '0' become SortModel entries, rows with '1' become
 * BlackList entries, and '2' is only checked for one id at a time. Each query opens the writable
 * database, copies cursor columns by position into models or strings, then closes the cursor and
 * the database. Query methods other than GetFriendHeadAndMark catch and print exceptions and
 * return whatever they built so far. GetFriendHeadAndMark reports through the static fmarkStr and
 * fheadStr fields rather than a return value, so callers read them right after the call. Every
 * method is static and synchronized on this class.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.BlackList;
import com.torratia.fleethxt.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *@desc		: 联系人列表
 */
public class FriendListDao {
	/**
	 * 查询通讯录联系人列表数据
	 * @param context
	 * @return List<SortModel>
	 */
	public static synchronized List<SortModel> GetFriendListData(Context context) {
		// Built before the try so the method still returns a list when the query throws; rows
		// added before the failure stay in it.
		List<SortModel> FriendListData = new ArrayList<SortModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context)
					.getWritableDatabase();
			Cursor cursor = mDb
					.rawQuery(
							"select * from friendlist where fstatu='0'",
							null);
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					SortModel sortModel = new SortModel();
					// Columns are read by position, so the friendlist column order must match:
					// indexes 1 to 4 feed the id, mark, image and index letter, 6 to 15 feed the
					// ten extensions, and 0 and 5 are not read.
					String id = cursor.getString(1);// uid
					String mark = cursor.getString(2);// 名字注释
					String image = cursor.getString(3);// 头像
					String headerletter = cursor.getString(4);// 通讯录索引A-Z
					String extensiont1 = cursor.getString(6);
					String extensiont2 = cursor.getString(7);
					String extensiont3 = cursor.getString(8);
					String extensiont4 = cursor.getString(9);
					String extensiont5 = cursor.getString(10);
					String extensiont6 = cursor.getString(11);
					String extensiont7 = cursor.getString(12);
					String extensiont8 = cursor.getString(13);
					String extensiont9 = cursor.getString(14);
					String extensiont10 = cursor.getString(15);
					sortModel.setUid(id);
					sortModel.setFmark(mark);
					sortModel.setImage(image);
					sortModel.setSortLetters(headerletter);
					sortModel.setExtension1(extensiont1);
					sortModel.setExtension2(extensiont2);
					sortModel.setExtension3(extensiont3);
					sortModel.setExtension4(extensiont4);
					sortModel.setExtension5(extensiont5);
					sortModel.setExtension6(extensiont6);
					sortModel.setExtension7(extensiont7);
					sortModel.setExtension8(extensiont8);
					sortModel.setExtension9(extensiont9);
					sortModel.setExtension10(extensiont10);
					FriendListData.add(sortModel);
				}
			}
			// Both the cursor and the database are closed before returning; the next call opens
			// the database again through getWritableDatabase.
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FriendListData;
	}

	/**修改好友头像
	 * @param context
	 * @param fromid
	 * @param head
	 */
	public static synchronized void UpdateFHead(Context context, String fromid, String head) {
		// Every friendlist row whose mcn equals fromid gets the new image value; the update itself
		// goes through SQLiteDatabaseDao.UpdateValue.
		ContentValues cvalues = new ContentValues();
		cvalues.put("image", head);
		String whereClause = "mcn=?";
		SQLiteDatabaseDao.getInstance(context).UpdateValue("friendlist", cvalues,
				whereClause, new String[] { fromid });
	}
	
	/**
	 * Output of GetFriendHeadAndMark, read by callers after that call; they start as null and are
	 * never reset between calls.
	 */
	public static String fmarkStr;
	public static String fheadStr;
	
	/**查寻好友的昵称和头像
	 * @param context
	 * @param fid
	 */
	public static synchronized void GetFriendHeadAndMark(Context context, String fid) {
		// No try block here, so a database or cursor failure reaches the caller. If no row
		// matches, fmarkStr and fheadStr keep whatever the previous call left; if several match,
		// the last row wins.
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		Cursor cursor = mDb.rawQuery("select * from friendlist where mcn=?", new String[] { String.valueOf(fid) });
		while (cursor.moveToNext()) {
			fmarkStr = cursor.getString(2);// 名字注释
			fheadStr = cursor.getString(3);// 头像
		}
		if(cursor != null)
			cursor.close();
		if (mDb != null)
			mDb.close();
	}

	/**黑名单获取
	 * @param context
	 * @return List<BlackList>
	 */
	public static synchronized List<BlackList> GetBlackListData(Context context) {
		// Same column mapping as GetFriendListData, but it selects rows whose fstatu is '1' and
		// fills BlackList objects.
		List<BlackList> BlackListData = new ArrayList<BlackList>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context)
					.getWritableDatabase();
			Cursor cursor = mDb
					.rawQuery(
							"select * from friendlist where fstatu='1'",
							null);
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					BlackList bl = new BlackList();
					String id = cursor.getString(1);// uid
					String mark = cursor.getString(2);// 名字注释
					String image = cursor.getString(3);// 头像
					String headerletter = cursor.getString(4);// 通讯录索引A-Z
					String extensiont1 = cursor.getString(6);
					String extensiont2 = cursor.getString(7);
					String extensiont3 = cursor.getString(8);
					String extensiont4 = cursor.getString(9);
					String extensiont5 = cursor.getString(10);
					String extensiont6 = cursor.getString(11);
					String extensiont7 = cursor.getString(12);
					String extensiont8 = cursor.getString(13);
					String extensiont9 = cursor.getString(14);
					String extensiont10 = cursor.getString(15);
					bl.setUid(id);
					bl.setFmark(mark);
					bl.setImage(image);
					bl.setSortLetters(headerletter);
					bl.setExtension1(extensiont1);
					bl.setExtension2(extensiont2);
					bl.setExtension3(extensiont3);
					bl.setExtension4(extensiont4);
					bl.setExtension5(extensiont5);
					bl.setExtension6(extensiont6);
					bl.setExtension7(extensiont7);
					bl.setExtension8(extensiont8);
					bl.setExtension9(extensiont9);
					bl.setExtension10(extensiont10);
					BlackListData.add(bl);
				}
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BlackListData;
	}

	/**是否是黑名单
	 * @param context
	 * @param fid
	 * @return boolean
	 */ 
	public static synchronized boolean IsBlack(Context context, String fid) {
		// Only the id column is copied; the list serves just to count matching rows.
		List<BlackList> BlackListData = new ArrayList<BlackList>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context)
					.getWritableDatabase();
			Cursor cursor = mDb
					.rawQuery(
							"select * from friendlist where fstatu='1' and mcn=?",
							new String[] { String.valueOf(fid) });
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					BlackList bl = new BlackList();
					String id = cursor.getString(1);// uid
					bl.setUid(id);
					BlackListData.add(bl);
				}
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true when no row has fstatu '1' for this mcn, including when the query throws,
		// and false when one or more rows do.
		return BlackListData.size() == 0 ? true : false;
	}

	/**被黑反馈
	 * @param context
	 * @param fid
	 * @return boolean
	 */
	public static synchronized boolean BeBlack(Context context, String fid) {
		List<BlackList> BlackListData = new ArrayList<BlackList>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context)
					.getWritableDatabase();
			Cursor cursor = mDb
					.rawQuery(
							"select * from friendlist where fstatu='2' and mcn=?",
							new String[] { String.valueOf(fid) });
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					BlackList bl = new BlackList();
					String id = cursor.getString(1);// uid
					bl.setUid(id);
					BlackListData.add(bl);
				}
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same counting pattern as IsBlack, with fstatu '2': true when no such row matches fid or
		// the query fails, false otherwise.
		return BlackListData.size() == 0 ? true : false;
	}

	/**获取联系人ID
	 * @param context
	 * @param mcn
	 * @return List<String>
	 */
	public static synchronized List<String> GetFriendID(Context context, String mcn) {
		// Collects column 1 of every row whose mcn equals the argument, whatever its fstatu;
		// several matching rows give several entries, and no match gives an empty list.
		List<String> friendidStr = new ArrayList<String>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context)
					.getWritableDatabase();
			Cursor cursor = mDb
					.rawQuery(
							"select * from friendlist where mcn=?",
							new String[] { String.valueOf(mcn) });
			while (cursor.moveToNext()) {
				String uStr = cursor.getString(1);
				friendidStr.add(uStr);
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendidStr;
	}
}
