/*
 * Keeps contact entries in the reservedfour table. AddPSCData inserts one row per contact, with
 * id, name, image, sort letters and type in extension1 to extension5, and the readers map cursor
 * index n back to extension(n-1). GetPSCImgAndMk returns nothing: it writes the name and image
 * into the public static fields psMkStr and psImgStr, so callers read those fields after the call
 * and before the next call overwrites them. UpdatePscIsShowed writes to reservedthree and then
 * updates the recent list.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.PSCListModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class PSCListDao {
	   /**
	    * Shared output of GetPSCImgAndMk, holding the image and the name; both fields are reset to
	    * "" at the start of each call.
	    */
	   public static String psImgStr = "";
	   public static String psMkStr = "";
	   /**
	    * 查询PSD数据
	    * @param context
	    * @param type
	    */

	public synchronized static List<PSCListModel> GetPSCListData(Context context,String type) {
		List<PSCListModel> scListData=new ArrayList<PSCListModel>();
		try {
	 		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();   
			// Selects every contact of the given type across all accounts, since mymcn is not in
			// the filter.
			String sql="select * from reservedfour where extension5=?";
			Cursor cursor= mDb.rawQuery(sql, new String[] { String.valueOf(type)});
			if (cursor.getCount()!=0) {
				while (cursor.moveToNext()) {  
					PSCListModel sm=new PSCListModel();   
					// Indexes 2 to 6 read extension1 to extension5 in the order AddPSCData writes
					// them: id, name, image, sort letters, type.
					sm.setPsid(cursor.getString(2));    
					sm.setMk(cursor.getString(3));                   
					sm.setImg(cursor.getString(4));         
					sm.setSortLetters(cursor.getString(5));
					sm.setPsctype(cursor.getString(6));
					scListData.add(sm);                 
				}
			}  
			if(cursor != null)
			{
				cursor.close();      
			}   
			if(mDb != null)
			{
				mDb.close();
			}
		}
	     catch(Exception ex)
	   {
		      ex.printStackTrace();
		       
	   } 
	   return scListData;
	}
	/**
	 * 查询聊天对象ID
	 * @param context
	 */
	public synchronized static List<String> GetPSCID(Context context,String scid,String mymcn) {
		List<String> idStr=new ArrayList<String>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();   
			// Every entry equals scid, so the size of the list is the number of rows stored for
			// that contact under mymcn.
			String sql="select * from reservedfour where extension1=? and mymcn=?";
			Cursor cursor= mDb.rawQuery(sql, new String[] { String.valueOf(scid),String.valueOf(mymcn)});
			while (cursor.moveToNext()) {   
				// Index 2 is extension1, the contact id.
				String idstString=cursor.getString(2);
				idStr.add(idstString);
			}
		    if(cursor != null)
		     {
		         cursor.close();
		     }        
		     if(mDb != null)
		     {
		         mDb.close();
		     }
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
	return idStr;
		
	}
	/**
	 * @Title: GetPSCImgAndMk 
	 * @Description: 获取PSD头像和名称
	 * @param context
	 * @param scid 
	 * @return void
	 */
	public synchronized static void GetPSCImgAndMk(Context context,String scid) {
		// Both fields are cleared first so that a lookup matching nothing does not leave the
		// previous contact's values behind.
		psImgStr = "";
		psMkStr = "";
	 	// There is no try block here, so a query failure reaches the caller with the fields
	 	// already cleared.
	 	SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();   
		String sql="select * from reservedfour where extension1=?";
		Cursor cursor= mDb.rawQuery(sql, new String[] { String.valueOf(scid)});
		while (cursor.moveToNext()) {   
			psMkStr = cursor.getString(3);
			// With several matches the last row wins. With no match, both values stay empty.
			psImgStr = cursor.getString(4);
		}
	    if(cursor != null)
	     {
	         cursor.close();
	     }        
	     if(mDb != null)
	     {
	         mDb.close();
	     }
		
	}
	/**
	 * 添加PSD数据
	 * @param context
	 * @param pscid
	 * @param pscname
	 * @param pscimg
	 * @param zimu
	 * @param type
	 */
	public synchronized static void AddPSCData(Context context,String pscid,String pscname,String pscimg,String zimu,String type) {
		ContentValues values = new ContentValues(); 
		// mymcn is taken from SuperApp.MYMCN, and extension6 to extension21 are filled with "0".
		values.put("mymcn",SuperApp.MYMCN);
		values.put("extension1", pscid); //0   
		values.put("extension2", pscname); //1 
		values.put("extension3", pscimg); //2
		values.put("extension4", zimu); //3
		values.put("extension5", type);  //4
		values.put("extension6", "0"); //5
		values.put("extension7", "0"); //6 
		values.put("extension8", "0"); //7 
		values.put("extension9", "0"); //8 
		values.put("extension10", "0");//9
		values.put("extension11","0"); //10
		values.put("extension12", "0"); //11
		values.put("extension13", "0"); //12 
		values.put("extension14", "0"); //13 
		values.put("extension15", "0");//14
		values.put("extension16","0"); //15
		values.put("extension17", "0"); //16
		values.put("extension18", "0"); //17 
		values.put("extension19", "0");//18
		values.put("extension20","0"); //19
		values.put("extension21", "0"); //20
		SQLiteDatabaseDao.getInstance(context).InsertValue("reservedfour", null, values);
		
	}
	public synchronized static void UpdatePscIsShowed(Context context,String pscid) {
		 SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		 // Sets extension11 to '1' in reservedthree for rows whose extension1 equals pscid, closes
		 // the handle, and then updates the recent-list entry with status "4".
		 String	sql="update reservedthree set extension11='1' where extension1=?";
		 mDb.execSQL(sql, new Object[] { String.valueOf(pscid)});
		 if(mDb != null)
	     {
	         mDb.close();
	     } 
		 RencentlyDao.UpdateRecentIsShow(context, pscid, "4");

	}
}
