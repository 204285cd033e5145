/*
 * Stores and reads friend request rows in the reservedthreeone table. AddRequestAFData inserts one
 * row. GetAfID lists the rows whose extension5 is '0' and leaves the last row's values in the
 * static fields afMcn, afNick, afHead and afSort. UpdateNFriendIsShowed sets extension6 to '1' on
 * rows whose extension5 is '1'. Code that reads the static fields has to call GetAfID first, and
 * the fields keep their earlier values when no row matches.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class FriendAddDao {

    public static String afMcn;
    public static String afNick;
    public static String afHead;
    public static String afSort;

    /**
     * 添加好友请求
     *
     * @param context
     * @param afMcn
     * @param afNick
     * @param afHead
     * @param Sort
     */
    public static synchronized void AddRequestAFData(Context context, String mymcn, String afMcn, String afNick, String afHead, String Sort, String isread, String isShowed) {
        ContentValues values = new ContentValues();
        // The mymcn column always takes SuperApp.MYMCN; the afMcn to isShowed arguments fill
        // extension1 to extension6 in order.
        values.put("mymcn", SuperApp.MYMCN);
        values.put("extension1", afMcn);
        values.put("extension2", afNick);
        values.put("extension3", afHead);
        values.put("extension4", Sort);
        values.put("extension5", isread);
        values.put("extension6", isShowed);
        // The four remaining extension columns are stored as the string "0" rather than left null.
        values.put("extension7", "0");
        values.put("extension8", "0");
        values.put("extension9", "0");
        values.put("extension10", "0");
        SQLiteDatabaseDao.getInstance(context).InsertValue("reservedthreeone", null,
                values);
    }

    /**
     * 通过验证后isShowed改成1
     */
    public static synchronized void UpdateNFriendIsShowed(Context context) {
        SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
        // The statement has no account or sender filter, so every row in the table with extension5
        // '1' gets extension6 '1'.
        final String sql = "update reservedthreeone set extension6='1' where extension5='1'";
        mDb.execSQL(sql);
        if (mDb != null) {
            mDb.close();
        }
    }

    /**
     * 得到好友请求消息
     *
     * @param context
     * @param mymcn
     * @return
     */
    public static synchronized List<String> GetAfID(Context context, String mymcn) {
        List<String> aqStr = new ArrayList<String>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            // The mymcn argument is matched against extension1, the column AddRequestAFData fills
            // from afMcn, and only rows whose extension5 is '0' are returned.
            Cursor cursor = mDb.rawQuery("select * from reservedthreeone where extension1=? and extension5='0'", new String[]{mymcn});
            while (cursor.moveToNext()) {
                // The static fields are overwritten on each row, so after the loop they hold the
                // last row's values, while column 2 of every row goes into the returned list.
                afMcn = cursor.getString(2);
                afNick = cursor.getString(3);
                afHead = cursor.getString(4);
                afSort = cursor.getString(5);
                aqStr.add(afMcn);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return aqStr;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return aqStr;

    }

}
