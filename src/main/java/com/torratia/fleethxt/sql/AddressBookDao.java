/*
 * Reads address book rows from the local SQLite table reservedone, as a row count, as a full list
 * or as one page of rows. Each read takes the database handle from SQLiteDatabaseDao's instance
 * and runs a raw query. The list readers copy columns 2 to 7 of every row, by position, into the
 * six extension fields of an AddressBookModel. All methods are static and synchronized on the
 * class, so calls from different threads run one at a time.
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.AddressBookModel;

import java.util.ArrayList;
import java.util.List;

public class AddressBookDao {

    /**
     * count(*) always yields one row, so moveToFirst succeeds and column 0 holds the total. Unlike
     * the list readers, this method does not catch a query failure, so it reaches the caller.
     */
    public static synchronized int getCount(Context context) {
        SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
        final String sql = "select count(*) from reservedone";
        Cursor c = mDb.rawQuery(sql, null);
        c.moveToFirst();
        int length = c.getInt(0);
        c.close();
        return length;
    }

    /**
     * Reads every row of reservedone, because mymcn takes no part in the query. If any step
     * throws, the list is returned holding only the rows copied before the failure.
     */
    public static synchronized List<AddressBookModel> GetAddressBook(Context context, String mymcn) {

        List<AddressBookModel> AddressBookData = new ArrayList<AddressBookModel>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select * from reservedone", null);
            while (cursor.moveToNext()) {
                AddressBookModel abm = new AddressBookModel();
                // Columns are read by position from select *, so these indices match only while
                // the table keeps its column order.
                abm.setExtension1(cursor.getString(2));
                abm.setExtension2(cursor.getString(3));
                abm.setExtension3(cursor.getString(4));
                abm.setExtension4(cursor.getString(5));
                abm.setExtension5(cursor.getString(6));
                abm.setExtension6(cursor.getString(7));
                AddressBookData.add(abm);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return AddressBookData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return AddressBookData;

    }

    public static synchronized List<AddressBookModel> GetAddressBook(Context context, String mymcn, int currentPage, int pageSize) {
        // Pages are 1-based: page 3 with pageSize 20 gives offset 40, so rows 41 to 60 are
        // returned and page 1 starts at offset 0.
        int firstResult = (currentPage - 1) * pageSize;
        List<AddressBookModel> AddressBookData = new ArrayList<AddressBookModel>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            String sql = "select * from reservedone limit ? Offset ?";
            Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(pageSize), String.valueOf(firstResult)});
            while (cursor.moveToNext()) {
                AddressBookModel abm = new AddressBookModel();
                abm.setExtension1(cursor.getString(2));
                abm.setExtension2(cursor.getString(3));
                abm.setExtension3(cursor.getString(4));
                abm.setExtension4(cursor.getString(5));
                abm.setExtension5(cursor.getString(6));
                abm.setExtension6(cursor.getString(7));
                AddressBookData.add(abm);
            }
            cursor.close();
            return AddressBookData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AddressBookData;
    }

}
