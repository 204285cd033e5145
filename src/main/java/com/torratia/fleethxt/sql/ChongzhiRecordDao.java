/*
 * Loads the chongzhi rows of one account into a list of maps, one map per row. The keys crname,
 * crmoney, crtime and crhead take columns 1 to 4 by position. The list is empty when the account
 * has no rows, and when an exception is caught it holds only the rows read before the failure.
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class ChongzhiRecordDao {
    /**
     * 得到充值记录
     *
     * @param context
     * @param mymcn
     * @return
     */
    public static synchronized ArrayList<HashMap<String, Object>> GetChongzhiListData(Context context, String mymcn) {
        ArrayList<HashMap<String, Object>> ChongzhiListData = new ArrayList<HashMap<String, Object>>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select * from chongzhi where mymcn=?", new String[]{mymcn});
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("crname", cursor.getString(1));
                map.put("crmoney", cursor.getString(2));
                map.put("crtime", cursor.getString(3));
                map.put("crhead", cursor.getString(4));
                ChongzhiListData.add(map);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return ChongzhiListData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ChongzhiListData;

    }
}
