/*
 * Stores and reads friends' profile data in the reservedsix table. AddFuData inserts one row with
 * the profile values in extension1 to extension7 and "0" in the other fourteen extension columns.
 * GetAddressBook finds the rows whose extension1 equals a friend id and turns each one into a
 * UserInfo. AddFuData always inserts, so the same friend added twice gives two rows, and
 * GetAddressBook returns both.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoDao {

    /**
     * 得到个人信息消息
     *
     * @param context
     * @param mymcn
     * @return
     */
    public static synchronized List<UserInfo> GetAddressBook(Context context, String mymcn, String fid) {

        List<UserInfo> userInfo = new ArrayList<UserInfo>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            // Rows are matched on extension1, which AddFuData fills from its name argument, so fid
            // must be the value that was passed there as name.
            Cursor cursor = mDb.rawQuery("select * from reservedsix where extension1=?", new String[]{fid});
            while (cursor.moveToNext()) {
                UserInfo abm = new UserInfo();
                // Positions 3 to 8 are read as nick, image, sex, local, mark and sign, the same
                // order in which AddFuData writes extension2 to extension7. The mapping holds only
                // while the table keeps its column order.
                abm.setNick(cursor.getString(3));
                abm.setImage(cursor.getString(4));
                abm.setSex(cursor.getString(5));
                abm.setLocal(cursor.getString(6));
                abm.setMark(cursor.getString(7));
                abm.setSign(cursor.getString(8));
                userInfo.add(abm);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return userInfo;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;

    }

    /**
     * 添加好友个人信息
     *
     * @param context
     * @param mymcn
     * @param name
     */
    public static synchronized void AddFuData(Context context, String mymcn, String name, String nick, String head, String sex, String local, String mark, String sign) {
        ContentValues values = new ContentValues();
        // The profile values go into extension1 to extension7 in argument order, from name through
        // sign.
        values.put("mymcn", mymcn);
        values.put("extension1", name);
        values.put("extension2", nick);
        values.put("extension3", head);
        values.put("extension4", sex);
        values.put("extension5", local);
        values.put("extension6", mark);
        values.put("extension7", sign);
        // The spare columns extension8 to extension21 get the string "0", so every column of the
        // new row holds a value.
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
        SQLiteDatabaseDao.getInstance(context).InsertValue("reservedsix", null, values);
    }

}
