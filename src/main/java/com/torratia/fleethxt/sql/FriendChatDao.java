/*
 * Reads and updates one-to-one chat messages in the friendchat table. Most queries select a
 * conversation as the rows whose fromid or toid equals the other party's id and whose mymcn is the
 * account. On that set they count and page messages newest first, find the latest message times,
 * list image bodies and an image's index, and collect forwarded ids. Other methods count and clear
 * the unread flag and delete a fixed greeting message. GetFTopTenFileMsg writes its results into
 * the static lists fileid and filep instead of returning them.
 */
package com.torratia.fleethxt.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torratia.fleethxt.model.FriendChatModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.List;

public class FriendChatDao {
    /**
     * fileid and filep are parallel lists, where the same index holds the id and the body column
     * of one row. Each call to GetFTopTenFileMsg replaces both lists.
     */
    public static List<String> fileid;
    public static List<String> filep;
    public static String rtimeStr = "";

    /**
     * fromid is bound twice, so messages both from and to that party are counted. count(*) always
     * returns one row, and this method does not catch query failures.
     */
    public static synchronized int getCount(Context context, String fromid, String mymcn) {
        SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
        final String sql = "select count(*) from friendchat where (fromid=? or toid=?) and mymcn=?";
        Cursor c = mDb.rawQuery(sql, new String[]{String.valueOf(fromid), String.valueOf(fromid), String.valueOf(mymcn)});
        c.moveToFirst();
        int length = c.getInt(0);
        c.close();
        return length;
    }

    /**
     * 获取聊天记录
     *
     * @param context     @param fromid
     * @param mymcn
     * @param currentPage @param pageSize @return
     */
    public static synchronized List<FriendChatModel> GetChatMsgData(Context context, String fromid, String mymcn, int currentPage, int pageSize) {
        // Pages are 1-based and counted from the newest message: page 2 with pageSize 15 skips the
        // 15 highest ids and returns the next 15, still in descending id order.
        int firstResult = (currentPage - 1) * pageSize;
        System.out.println("firstResult==========" + firstResult);
        List<FriendChatModel> FriendChatList = new ArrayList<FriendChatModel>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select * from friendchat where  (fromid=? or toid=?) and mymcn=?  order by id desc limit ? Offset ?", new String[]{fromid, fromid, mymcn, String.valueOf(pageSize), String.valueOf(firstResult)});

            while (cursor.moveToNext()) {
                FriendChatModel map = new FriendChatModel();
                map.setId(cursor.getString(0));
                map.setFromid(cursor.getString(1));
                map.setToid(cursor.getString(2));
                map.setTime(cursor.getString(3));
                map.setBody(cursor.getString(4));
                map.setChatstatu(cursor.getString(5));
                // Columns 6 and 7 are not copied, and the image is set to the fixed name head2
                // rather than to a stored value.
                map.setPlaytime(cursor.getString(8));
                map.setSendyn(cursor.getString(9));
                map.setImage("head2");
                map.setIsshowtime(cursor.getString(10));
                map.setExtension1(cursor.getString(11));
                map.setExtension2(cursor.getString(12));
                FriendChatList.add(map);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return FriendChatList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FriendChatList;
    }

    /**
     * 获取聊天记录map的最后一个key
     *
     * @param context @param fromid
     * @param mymcn   @return
     */
    public static synchronized String GetLimitMsgId(Context context, String fromid, String mymcn) {
        String bid = "";
        String limitmsgid = "";
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            // The query has no ORDER BY, so the result is the id of whichever row the cursor
            // yields last. It is "" when the conversation has no rows.
            Cursor cursor = mDb.rawQuery("select * from friendchat where  (fromid=? or toid=?) and mymcn=? ", new String[]{fromid, fromid, mymcn});
            while (cursor.moveToNext()) {
                bid = cursor.getString(0);
                limitmsgid = bid;
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return limitmsgid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limitmsgid;
    }

    /**
     * 获取最新一条消息的时间
     *
     * @param context @param fromid
     * @param mymcn   @return
     */
    public static synchronized String GetFCtime(Context context, String fromid, String mymcn) {
        String rtime = "";
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            // limit 0,1 keeps only the row with the highest id, so the loop runs at most once.
            // rtime stays "" when the conversation is empty.
            Cursor cursor = mDb.rawQuery("select * from friendchat where  (fromid=? or toid=?) and mymcn=? order by id desc limit 0,1", new String[]{fromid, fromid, mymcn});
            while (cursor.moveToNext()) {

                rtime = cursor.getString(3);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return rtime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtime;
    }


    /**
     * 获取最新到达的消息的时间
     *
     * @param context @param fromid
     * @param mymcn   @return
     */
    public static synchronized String GetReceiveFCtime(Context context, String fromid, String mymcn) {
        String rtime = "";
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            // Like GetFCtime, but it only considers rows whose chatstatu is '0', and returns the
            // time column of the newest of them.
            Cursor cursor = mDb.rawQuery("select * from friendchat where  (fromid=? or toid=?) and mymcn=? and chatstatu='0'" +
                    "order by id desc limit 0,1", new String[]{fromid, fromid, mymcn});
            while (cursor.moveToNext()) {
                rtime = cursor.getString(3);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return rtime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtime;
    }

    /**
     * 好友未读消息点击自己界面isShowed字段改成1
     */
    public static synchronized void UpdateFriendIsShowed(Context context, String fromid) {
        SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
        // The update matches on fromid alone, so every row from that sender is marked shown
        // whatever its mymcn. After the handle is closed, the same id and "0" are passed to
        // RencentlyDao.UpdateRecentIsShow.
        final String sql = "update friendchat set isShowed='1' where fromid=?";
        mDb.execSQL(sql, new Object[]{fromid});
        if (mDb != null) {
            mDb.close();
        }
        RencentlyDao.UpdateRecentIsShow(context, fromid, "0");
    }

    /**
     * 得到聊天图片消息
     *
     * @param context @param fromid
     * @param mymcn   @return
     */
    public static synchronized List<String> GetImgMsg(Context context, String fromid, String mymcn) {
        List<String> imgMsg = new ArrayList<String>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select * from friendchat where  (fromid=? or toid=?)" +
                            " and mymcn=? and extension2=1"
                    , new String[]{fromid, fromid, mymcn});
            while (cursor.moveToNext()) {
                imgMsg.add("file://" + cursor.getString(4));
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return imgMsg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgMsg;
    }

    /**
     * 得到聊天图片消息当前位置
     *
     * @param context @param fromid
     * @param mymcn   @param path
     * @return
     */
    public static synchronized int GetImgMsgCurrent(Context context, String fromid, String mymcn, String path) {
        int current = 0;
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select * from friendchat where  (fromid=? or toid=?)" + " and mymcn=? and extension2=1"
                    , new String[]{fromid, fromid, mymcn});
            // Counts rows up to and including the match: bodies A, B, C with path B stop at
            // current 2.
            while (cursor.moveToNext()) {
                current++;
                if (path.equals(cursor.getString(4))) {
                    break;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            // Subtracting one gives a zero-based index, so the B example returns 1. With no match
            // the result is the row count minus one, which is -1 for an empty conversation. When
            // an exception is caught, the count is returned without the subtraction.
            return current - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return current;
    }

    /**
     * 得到聊天转发文件的消息id
     *
     * @param context @param fromid
     * @param mymcn   @return
     */
    public static synchronized List<String> GetfMsgId(Context context, String fromid, String mymcn, String fmsgid) {
        List<String> fmsgId = new ArrayList<String>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            // Column 11 is extension1, as GetChatMsgData maps it, and the query already requires
            // extension1 to equal fmsgid. The list therefore holds fmsgid once per matching row,
            // or nothing when fmsgid is "0".
            Cursor cursor = mDb.rawQuery("select * from friendchat where  (fromid=? or toid=?) and mymcn=? and extension1=?"
                    , new String[]{fromid, fromid, mymcn, fmsgid});
            while (cursor.moveToNext()) {
                String idStr = cursor.getString(11);
                if (!idStr.equals("0")) {
                    fmsgId.add(idStr);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
            return fmsgId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fmsgId;
    }


    /**
     * Counts the rows from ugid whose isShowed is '0', across all accounts, using the cursor's row
     * count, and returns the number as a string, or "0" if the query throws. The passed handle is
     * closed before returning, so the caller cannot keep using mDb afterwards.
     */
    public static synchronized String GetUnreadMsgCount(Context context, SQLiteDatabase mDb, String ugid) {
        String mc = "0";
        String sql = "select * from friendchat where fromid=? and isShowed='0'";
        try {
            Cursor cursor = mDb.rawQuery(sql, new String[]{ugid});
            mc = cursor.getCount() + "";
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mc;
    }

    /**
     * 添加好友后删除“我们已经是好友了，现在开始对话吧！”消息
     *
     * @param context
     * @param fromid
     */
    public static synchronized void DeleteNFMsg(Context context, String fromid) {
        // Removes only the rows from fromid under SuperApp.MYMCN whose body exactly equals the
        // fixed greeting text, and leaves every other message in place.
        String whereClause = "fromid=? and body=? and mymcn=?";
        SQLiteDatabaseDao.getInstance(context).DeleteValue("friendchat", whereClause, new String[]{fromid, "我们已经是好友了，现在开始对话吧！", SuperApp.MYMCN});
    }

    /**
     * 得到聊天记录转发文件前十个地址
     *
     * @param context
     * @param mymcn
     */
    public static synchronized void GetFTopTenFileMsg(Context context, String mymcn) {
        // The new lists are created before the query, so earlier results are dropped even when
        // this call fails.
        fileid = new ArrayList<String>();
        filep = new ArrayList<String>();
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            // Takes at most ten rows with extension2 of 1 or 2 for the account, lowest ids first;
            // fewer matching rows give shorter lists. If an exception is caught, the lists keep
            // whatever was added before it.
            Cursor cursor = mDb.rawQuery("select * from friendchat where  (extension2=1 or extension2=2) and mymcn=?  order by id asc limit 0,10", new String[]{mymcn});
            while (cursor.moveToNext()) {
                fileid.add(cursor.getString(0));
                filep.add(cursor.getString(4));
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索未读消息总条数
     *
     * @param context
     * @param id
     */
    public static synchronized String SearchFchatCount(Context context, String id) {
        // count(*) always returns one row, so a successful call yields a number string such as
        // "3". "" is returned only when an exception is caught.
        String msgCount = "";
        try {
            SQLiteDatabase mDb = SQLiteDatabaseDao.getInstance(context).getWritableDatabase();
            Cursor cursor = mDb.rawQuery("select count(*) from friendchat where fromid=? and isShowed='0'", new String[]{id});
            if (cursor.moveToNext()) {
                msgCount = cursor.getString(0);
            }

            if (cursor != null) {
                cursor.close();
            }

            if (mDb != null) {
                mDb.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return msgCount;
    }

}
