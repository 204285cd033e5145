/*
 * Reads group records for one account from the allgroup table. GetAllGroupData copies every group
 * of a mymcn into a map per row. GetGroupID lists the gid of the rows that match a group and
 * account, and GetGroupNick returns one group's nickname. Each call takes the handle from
 * SQLiteDatabaseDao's instance, walks a raw-query cursor, closes it and returns what it collected;
 * when an exception is caught, it returns the partial or empty result.
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllGroupDao {

    /**
     * 得到全部群列表
     *
     * @param context
     * @param mymcn
     * @return
     */
    public static synchronized ArrayList<HashMap<String, Object>> GetAllGroupData(Context context, String mymcn) {
        ArrayList<HashMap<String, Object>> grouplistData = new ArrayList<HashMap<String, Object>>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select * from allgroup where mymcn=?", new String[]{mymcn});
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The keys are fixed: gid, gnick and gimage come from columns 1 to 3, and
                // extension1 to extension10 come from columns 5 to 14. Column 4 is not copied, and
                // all positions depend on the table's column order.
                map.put("gid", cursor.getString(1));
                map.put("gnick", cursor.getString(2));
                map.put("gimage", cursor.getString(3));
                map.put("extension1", cursor.getString(5));
                map.put("extension2", cursor.getString(6));
                map.put("extension3", cursor.getString(7));
                map.put("extension4", cursor.getString(8));
                map.put("extension5", cursor.getString(9));
                map.put("extension6", cursor.getString(10));
                map.put("extension7", cursor.getString(11));
                map.put("extension8", cursor.getString(12));
                map.put("extension9", cursor.getString(13));
                map.put("extension10", cursor.getString(14));
                grouplistData.add(map);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return grouplistData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return grouplistData;

    }

    /**
     * 得到群id
     *
     * @param context
     * @param mymcn
     * @return
     */
    public static synchronized List<String> GetGroupID(Context context, String gid, String mymcn) {
        // Each matching row adds its column 1, the value GetAllGroupData stores as gid. The list
        // therefore repeats the requested gid once per match and is empty when the group is not
        // stored for that account, so its size can test whether the group exists.
        List<String> groupididStr = new ArrayList<String>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select * from allgroup where gid=? and mymcn=?", new String[]{gid, mymcn});
            while (cursor.moveToNext()) {
                String uStr = cursor.getString(1);
                groupididStr.add(uStr);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return groupididStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupididStr;

    }

    /**
     * 查询群昵称
     *
     * @param context @param mymcn
     * @param gid     @return
     */
    public static synchronized String GetGroupNick(Context context, String mymcn, String gid) {
        // Starts as an empty string, so a missing group or a caught exception yields "" rather
        // than null.
        String grpNick = "";
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select * from allgroup where mymcn=? and gid=?", new String[]{mymcn, gid});
            // When several rows match, each overwrites the previous value, so the nickname from
            // the last row in cursor order wins.
            while (cursor.moveToNext()) {
                grpNick = cursor.getString(2);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return grpNick;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return grpNick;

    }
}
