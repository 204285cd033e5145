/*
 * Lists and deletes saved favourites in the myfavorite table for one account, using the shared
 * SQLiteDatabaseDao instance and class-level synchronization.
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFavoriteDao  {
	public static synchronized ArrayList<HashMap<String, Object>> GetMyFavListData(Context context,String mymcn) 
	{ 
		ArrayList<HashMap<String, Object>> MyFavListData = new ArrayList<HashMap<String, Object>>(); 
		try{ 
			SQLiteDatabaseDao sud = SQLiteDatabaseDao.getInstance(context);
			SQLiteDatabase mDb = sud.getWritableDatabase(); 
			// Rows come newest time first by the database's ordering of the time column. Columns 1
			// to 5 go under fixed keys and column 0 is skipped. An exception returns the rows
			// gathered so far.
			Cursor cursor = mDb.rawQuery("select * from myfavorite where mymcn=? order by time desc",new String[]{mymcn}); 
			while(cursor.moveToNext()) 
			{  
				HashMap<String, Object> map = new HashMap<String, Object>();  
				map.put("id", cursor.getString(1));  
				map.put("favcontent", cursor.getString(2));  
				map.put("mark", cursor.getString(3)); 
				map.put("image", cursor.getString(4));  
				map.put("time", cursor.getString(5));    
				MyFavListData.add(map); 
			}  
			if (cursor != null) {
				cursor.close();
			}
			if (mDb != null) {
					mDb.close();
			}
			return MyFavListData;
		}   
		catch (Exception e) {  
			e.printStackTrace();
		} 
		return MyFavListData;
	} 
	
	public static synchronized void DeleteFav(Context context,String favid){
		String where = "mymcn=? and favid=?";
		// The delete is scoped to SuperApp.MYMCN, not a passed account, and the success toast is
		// shown once DeleteValue returns, however many rows matched.
		SQLiteDatabaseDao.getInstance(context).DeleteValue("myfavorite", where, new String[]{SuperApp.MYMCN,favid});
		SuperApp.SingleToast(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT);
	}
}
