/*
 * Stores and reads chat messages in the reservedfive table through SQLiteDatabaseDao.
 * AddPsChatData writes one message per row, putting its arguments into extension1 to extension13.
 * The readers match rows whose extension1 or extension2 equals a contact id, so messages in both
 * directions come back together, limited to one account by the mymcn column. Cursor index n holds
 * extension(n-1), so the readers depend on the table's column order. Every method is static
 * synchronized, so calls through this class run one at a time, and most readers catch exceptions,
 * print them and return what they have collected or an empty value.
 */
package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.PSCChatModel;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.TimeUitl;

import java.util.ArrayList;
import java.util.List;

public class PSCChatDao {	
	/**
	 * 查询聊天记录条数
	 * @param context
	 * @param fromid
	 */
    public synchronized static int getCount(Context context,String fromid ,String mymcn){
        // Runs without a try block, so a query failure reaches the caller instead of being
        // printed.
        SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();         
		String sql = "select count(*) from reservedfive where (extension1=? or extension2=?) and mymcn=?";
        int msgCount=0;
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn)});
		// count(*) always returns exactly one row, so moveToFirst succeeds even when no messages
		// match, and the result is then 0.
		cursor.moveToFirst();			
		msgCount=cursor.getInt(0);
	    cursor.close();
		return msgCount;
    }
	/**
	 * @Title: GetChatMsgData 
	 * @Description: 获取聊天信息
	 * @return
	 */
	public synchronized static List<PSCChatModel> GetChatMsgData(Context context,String fromid,String mymcn,int currentPage,int pageSize) {
		// currentPage is 1-based: page 3 with pageSize 20 gives an offset of 40, so rows 41 to 60
		// of the newest-first ordering are returned.
		int firstResult=(currentPage-1)*pageSize;
		List<PSCChatModel> psList=new ArrayList<PSCChatModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();          
			 // Ordering by id descending returns the newest messages first; the limit and offset
			 // are passed as bound string arguments.
			 Cursor cursor=mDb.rawQuery("select * from reservedfive where (extension1=? or extension2=?) and mymcn=? order by id desc limit ? Offset ?", new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn),String.valueOf(pageSize),String.valueOf(firstResult)}); 
			 while (cursor.moveToNext()) {  	
				 PSCChatModel map=new PSCChatModel();
			     // Index 0 is the row id and index 1 is skipped; each index n from 2 to 14 fills
			     // extension(n-1), in the same order AddPsChatData writes the columns.
			     map.setId(cursor.getString(0));    
			     map.setExtension1(cursor.getString(2));
			     map.setExtension2(cursor.getString(3));        
			     map.setExtension3(cursor.getString(4));
			     map.setExtension4(cursor.getString(5));
			     map.setExtension5(cursor.getString(6));
			     map.setExtension6(cursor.getString(7));
			     map.setExtension7(cursor.getString(8));
			     map.setExtension8(cursor.getString(9));
			     map.setExtension9(cursor.getString(10));
			     map.setExtension10(cursor.getString(11));
			     map.setExtension11(cursor.getString(12));
			     map.setExtension12(cursor.getString(13));
			     map.setExtension13(cursor.getString(14));
			     psList.add(map);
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
	          // On any exception the stack trace is printed and the rows read so far are returned,
	          // so a caller cannot tell a failure from a short page.
	          ex.printStackTrace(); 
		 } 
		return psList;
				
	}
	/**
	 * @Title: GetChatMsgData 
	 * @Description: 全部聊天消息
	 * @return
	 */
	public synchronized static List<PSCChatModel> GetChatMsgData(Context context,String fromid,String mymcn) {
		List<PSCChatModel> psList=new ArrayList<PSCChatModel>();
		try {
			SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();          
			// Same filter as the paged overload but with no limit, so the whole conversation is
			// loaded, newest first.
			Cursor cursor=mDb.rawQuery("select * from reservedfive where (extension1=? or extension2=?) and mymcn=? order by id desc", new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn)});
			while (cursor.moveToNext()) {  	
				 PSCChatModel map=new PSCChatModel();
			     map.setId(cursor.getString(0));    
			     map.setExtension1(cursor.getString(2));
			     map.setExtension2(cursor.getString(3));        
			     map.setExtension3(cursor.getString(4));
			     map.setExtension4(cursor.getString(5));
			     map.setExtension5(cursor.getString(6));
			     map.setExtension6(cursor.getString(7));
			     map.setExtension7(cursor.getString(8));
			     map.setExtension8(cursor.getString(9));
			     map.setExtension9(cursor.getString(10));
			     map.setExtension10(cursor.getString(11));
			     // Only extension1 to extension11 are filled here; extension12 and extension13 are
			     // not read, unlike the paged overload.
			     map.setExtension11(cursor.getString(12));
			     psList.add(map);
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
		return psList;
				
	}
	/**
	 * @Title: UpdatePsIsShowed 
	 * @Description: 更新PSD聊天记录
	 * @param psid
	 */
 public synchronized static void UpdatePsIsShowed(Context context,String psid,String chatstatu) {
	 SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
	 // Sets extension8 to '1' on every row whose sender (extension1) is psid; mymcn is not part of
	 // the filter, so rows of every account are affected.
	 String	sql="update reservedfive set extension8='1' where extension1=?";
	 mDb.execSQL(sql, new Object[] { String.valueOf(psid)});
	 if(mDb != null)
     {
         mDb.close();
     } 
	 // The database is closed before the recent-list entry for psid is updated; chatstatu is only
	 // passed on to that call and is not used in the SQL.
	 RencentlyDao.UpdateRecentIsShow(context, psid, chatstatu);
  }
	/**
	 * @Title: AddPsChatData 
	 * @Description: 添加PSD聊天记录
	 * @param form
	 * @return void
	 */

public synchronized static void AddPsChatData(Context context,String form, String to,String time, String body,
		String chatstatu, String msgid, String msgtype,String isshow,String sendyn,String link,String playTime,String psctype,String title) {
	ContentValues values = new ContentValues(); 
	// mymcn comes from SuperApp.MYMCN rather than a parameter, so the row belongs to whichever
	// account is current at insert time.
	values.put("mymcn",SuperApp.MYMCN);			
	values.put("extension1", form); 
	values.put("extension2", to); 
	values.put("extension3", time); 
	values.put("extension4", body); 
	values.put("extension5", chatstatu);  
	values.put("extension6", msgid);
	values.put("extension7", msgtype); 
	values.put("extension8", isshow); 
	values.put("extension9", sendyn); 
	values.put("extension10", link); 
	values.put("extension11", playTime);
	values.put("extension12", psctype); 
	values.put("extension13",title); 
	// Columns extension14 to extension21 are filled with "0" rather than left null.
	values.put("extension14","0"); 
	values.put("extension15", "0"); 
	values.put("extension16", "0"); 
	values.put("extension17", "0"); 
	values.put("extension18","0");
	values.put("extension19", "0"); 
	values.put("extension20", "0"); 
	values.put("extension21", "0"); 
	// The insert goes through SQLiteDatabaseDao.InsertValue rather than a handle opened here, so
	// this method closes nothing itself.
	SQLiteDatabaseDao.getInstance(context).InsertValue("reservedfive",null,values);
	
}
/**
 * Builds an in-memory model in the same field layout as a stored row without touching the
 * database; it sets no id, extension12 or extension13.
 */
public synchronized static PSCChatModel AddListViewData(String form, String to,String time, String body,
		String chatstatu, String msgid, String msgtype,String isshowtime,String sendyn,String link,String playTime) {
	PSCChatModel map=new PSCChatModel();
	map.setExtension1(form); 
	map.setExtension2(to); 
	map.setExtension3(time); 
	map.setExtension4(body); 
	map.setExtension5(chatstatu);  
	map.setExtension6(msgid);
	map.setExtension7(msgtype);
	map.setExtension8(isshowtime);
	map.setExtension9(sendyn);
	map.setExtension10(link);
	map.setExtension11(playTime);
	return map;
	
}

/**
 * @Title: AddTestPsChatData 
 * @Description: 添加测试版交谈记录
 */
public synchronized static void AddTestPsChatData(Context context) {
	// Inserts one fixed sample row for the current account, with sender "d", recipient
	// SuperApp.MYMCN and the current time from TimeUitl.
	ContentValues values = new ContentValues(); 
	values.put("mymcn",SuperApp.MYMCN);			
	values.put("extension1", "d"); 
	values.put("extension2", SuperApp.MYMCN); 
	values.put("extension3", TimeUitl.GetCurrentTime()); 
	values.put("extension4", "testscchatinfo");
	values.put("extension5", "0");  
	values.put("extension6", "24");
	values.put("extension7", "0"); 
	// extension8 is "1", so SearchPscchatCount does not count this row, while extension11 is "0",
	// so SearchPchatCount does.
	values.put("extension8", "1"); 
	values.put("extension9", "y"); 
	values.put("extension10", "http://www.baidu.com/"); 
	values.put("extension11", "0"); 
	values.put("extension12", "0"); 
	values.put("extension13", "0"); 
	values.put("extension14", "0"); 
	values.put("extension15", "0"); 
	values.put("extension16", "0"); 
	values.put("extension17", "0"); 
	values.put("extension18","0");
	values.put("extension19", "0"); 
	values.put("extension20", "0"); 
	values.put("extension21", "0"); 
	SQLiteDatabaseDao.getInstance(context).InsertValue("reservedfive",null,values);	
	
}
/**
 * @Title: GetPSMsgId 
 * @Description: 查询消息ID
 * @param from
 * @param mymcn
 * @param fmsgid
 * @return
 */
public synchronized static List<String> GetPSMsgId(Context context,String from,String mymcn,String fmsgid) {
	  List<String> fmsgId=new ArrayList<String>();
	  try {
			 SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			 // The filter is on extension6, and index 7 read below is that same column, so every
			 // entry equals fmsgid. Values of "0" are dropped, and the list size is the number of
			 // stored rows with that id.
			 String sql="select * from reservedfive where (extension1=? or extension2=?) and mymcn=? and extension6=?";
			  Cursor cursor= mDb.rawQuery(sql, new String[] { String.valueOf(from),String.valueOf(from),String.valueOf(mymcn),String.valueOf(fmsgid)});
			  while (cursor.moveToNext()) {
				 String idStr=cursor.getString(7);  
				 // A null column makes equals throw; the exception is caught below and the list
				 // built so far is returned.
				 if (!idStr.equals("0")) {					 
					 fmsgId.add(idStr);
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
	return fmsgId;
	
}
public synchronized static void UpdateScIsShowed(Context context,String psid)
{
	 SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
	 // Sets extension11 to '1' for rows sent from psid, which brings the count from
	 // SearchPchatCount for psid to zero. The recent-list entry is then updated with the fixed
	 // status "3".
	 String	sql="update reservedfive set extension11='1' where extension1=?";
	 mDb.execSQL(sql, new Object[] { String.valueOf(psid)});
	 if(mDb != null)
     {
         mDb.close();
     } 
	 RencentlyDao.UpdateRecentIsShow(context, psid, "3");
}
/**
 * @Title: SearchPchatCount 
 * @Description: 查询未读聊天消息记录条数
 * @param id
 */

public synchronized static String SearchPchatCount(Context context,String id) {
	 String msgCount="";
	 try {
		 SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		 // count(*) always yields one row, so msgCount is the count as text; "" is returned only
		 // when an exception occurs before it is read.
		 Cursor cursor = mDb.rawQuery("select count(*) from reservedfive where extension1=? and extension11='0'", new String[] { String.valueOf(id)}); 
		 if(cursor.moveToNext()) {
			   msgCount=cursor.getString(0);		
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
	return msgCount;
}
public synchronized static String GetFCtime(Context context,String fromid,String mymcn) {
	String rtimeStr="";
	try {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();   
		// "limit 0,1" means offset 0, count 1, so only the newest row is read. Index 4 maps to
		// extension3, the time. The result is "" when there are no rows.
		Cursor cursor=mDb.rawQuery("select * from reservedfive where (extension1=? or extension2=?) and mymcn=? order by id desc limit 0,1", new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn)});
		while (cursor.moveToNext()) {
			rtimeStr=cursor.getString(4);	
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
	 return rtimeStr;
	
}
public synchronized static String GetReceiveFCtime(Context context,String fromid,String mymcn) {
	String rtimeStr="";
	try {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();   
		// Same as GetFCtime, but only rows whose extension5 (chatstatu) is '0' count, giving the
		// time of the newest such message or "".
		Cursor cursor=mDb.rawQuery("select * from reservedfive where (extension1=? or extension2=?) and mymcn=? and extension5='0'order by id desc limit 0,1", new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn)});
		while (cursor.moveToNext()) {
			rtimeStr=cursor.getString(4);	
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
	 return rtimeStr;
	
}
public synchronized static String GetLimitMsgId(Context context,String fromid,String mymcn) {
	String limitmsgid="";
	try {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();   
		// With no order by clause the loop keeps the id of whichever row SQLite returns last; with
		// no rows the result is "".
		Cursor cursor=mDb.rawQuery("select * from reservedfive where (extension1=? or extension2=?) and mymcn=?", new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn)});
		while (cursor.moveToNext()) {
			limitmsgid=cursor.getString(0);	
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
	return limitmsgid;
	
}
public synchronized static List<String> GetImgMsg(Context context,String fromid,String mymcn) {
	List<String> imgMsg=new ArrayList<String>();
	try {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();   
		Cursor cursor=mDb.rawQuery("select * from reservedfive where (extension1=? or extension2=?) and mymcn=? and extension7=1", new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn)});
		while (cursor.moveToNext()) {
			String msgStr=cursor.getString(5);	
			imgMsg.add("file://"+msgStr);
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
	return imgMsg;
}
public synchronized static  int GetImgMsgCurrent(Context context,String fromid,String mymcn,String path) {
	int i=0;
	try {
		SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();   
		// Uses the same filter as GetImgMsg and counts rows up to and including the first whose
		// extension4 equals path.
		Cursor cursor=mDb.rawQuery("select * from reservedfive where (extension1=? or extension2=?) and mymcn=? and extension7=1", new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn)});
		while (cursor.moveToNext()) {
			i++;
			String msgStr=cursor.getString(5);
			if (path.equals(msgStr)) {
				break;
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
	     // Subtracting one turns the count into a zero-based position: bodies a, b, c with path b
	     // give i=2 and a result of 1. With no match the result is the row count minus one, with
	     // no rows it is -1, and an exception skips this step and returns the raw count.
	     i=i-1;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return i;
	
}
public synchronized static List<String> GetPscMsgId(Context context,String fromid,String mymcn,String fmsgid) {
	  List<String> fmsgId=new ArrayList<String>();
	  try {
			 SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
			 // Here fmsgid is compared with extension7, the message type, and the list collects
			 // extension10 (index 11) of each match, dropping "0" values.
			 String sql="select * from reservedfive where (extension1=? or extension2=?) and mymcn=? and extension7=?";
			  Cursor cursor= mDb.rawQuery(sql, new String[] { String.valueOf(fromid),String.valueOf(fromid),String.valueOf(mymcn),String.valueOf(fmsgid)});
			  while (cursor.moveToNext()) {
				 String idStr=cursor.getString(11);
				 if (!idStr.equals("0")) {					 
					 fmsgId.add(idStr);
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
	return fmsgId;
	
}
public synchronized static String SearchPscchatCount(Context context,String id) {
	 String msgCount="";
	 try {
		 SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
		 // Counts rows from id whose extension8 is still '0'; once UpdatePsIsShowed runs for the
		 // same id, this count is 0.
		 Cursor cursor = mDb.rawQuery("select count(*) from reservedfive where extension1=? and extension8='0'", new String[] { String.valueOf(id)}); 
		 if(cursor.moveToNext()) {
			   msgCount=cursor.getString(0);		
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
	return msgCount;
}
}
