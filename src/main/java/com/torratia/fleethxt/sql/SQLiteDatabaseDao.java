package com.torratia.fleethxt.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the "trancommdb" schema and gives insert, delete and update wrappers that open the writable
 * database, run one statement and close it again. Every column except id is declared not null, so
 * each insert must carry a non-null value for every column. SQLiteDatabase.insert reports a
 * constraint failure by returning -1 instead of throwing, and that result is not read here.
 */
public class SQLiteDatabaseDao extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "trancommdb";
	/**
	 * Raising this number makes the framework call onUpgrade on installs made with a lower number.
	 * Fresh installs go through onCreate only.
	 */
	private static final int DATABASE_VERSION = 3;
	// friendchat表的id，fromid，toid，time，body教据字段
	public static final String FRIEND_CHAT_TABLE = "friendchat";
	public static final String GROUP_CHAT_TABLE = "groupchat";
	public static final String FRIEND_LIST_TABLE = "friendlist";
	public static final String ALL_GROUP_TABLE = "allgroup";
	public static final String ALL_MEMBER_TABLE = "groupmember";
	public static final String NEW_FRIEND_TABLE = "newfriend";
	public static final String RENCENT_FRIEND_TABLE = "rencentfriend";
	public static final String MY_FAVORITE_TABLE = "myfavorite";
	public static final String USERYUE_TABLE = "useryue";
	public static final String CHONGZHIRECORD_TABLE = "chongzhi";
	public static final String NEWMSG_COUNT_TABLE = "newmsgcount";
	/**
	 * The reserved tables share one generic layout: mymcn plus numbered extension columns whose
	 * meaning is set by the caller. For example, SubscribeChatDao keeps its messages in
	 * reservedthree.
	 */
	public static final String RESERVED_TABLE_ONE = "reservedone";
	public static final String RESERVED_TABLE_TWO = "reservedtwo";
	public static final String RESERVED_TABLE_THREE = "reservedthree";
	public static final String RESERVED_TABLE_FOUR = "reservedfour";
	public static final String RESERVED_TABLE_FIVE = "reservedfive";
	public static final String RESERVED_TABLE_SIX = "reservedsix";
	public static final String RESERVED_TABLE_SEVEN = "reservedseven";
	public static final String RESERVED_TABLE_EIGHT = "reservedeigth";
	/**
	 * reservedthreeone to reservedthreethree are created with extension1..extension10, and
	 * reservedthreefive to reservedthreeeigth with extension1..extension21. Rows for them must be
	 * built to match.
	 */
	public static final String RESERVED_THREE_TABLE_ONE = "reservedthreeone";
	public static final String RESERVED_THREE_TABLE_TWO = "reservedthreetwo";
	public static final String RESERVED_THREE_TABLE_THREE = "reservedthreethree";
	public static final String RESERVED_THREE_TABLE_FOUR = "reservedthreefour";
	public static final String RESERVED_THREE_TABLE_FIVE = "reservedthreefive";
	public static final String RESERVED_THREE_TABLE_SIX = "reservedthreesix";
	public static final String RESERVED_THREE_TABLE_SEVEN = "reservedthreeseven";
	public static final String RESERVED_THREE_TABLE_EIGHT = "reservedthreeeigth";
	/**
	 * mDb is static and is reassigned by every InsertValue, DeleteValue and UpdateValue call, each
	 * of which closes it again.
	 */
	public static SQLiteDatabaseDao instance;
	public static SQLiteDatabase mDb;

	/**
	 * This constructor is public, so a direct new builds a second helper on the same file.
	 * getInstance returns the shared one.
	 */
	public SQLiteDatabaseDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper lazily. The method is synchronized on the class, so two threads cannot
	 * both create one. The Context of the first call is kept, and the Context of later calls is
	 * ignored.
	 */
	public synchronized static SQLiteDatabaseDao getInstance(Context context) {
		if (instance == null) {
			instance = new SQLiteDatabaseDao(context);
		}

		return instance;
	}

	/**
	 * The socket thread and the screens share the one database the helper keeps, and every caller
	 * closes it after use: each call takes its own reference, so a close ends only that caller's use.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateAllTable(db);
		CreateAllTableReserved(db);
		CreateAllTableReservedThree(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CreateAllTableReserved(db);
		CreateAllTableReservedThree(db);
	}

	/**
	 * "if not exists" lets this run against a database that already has some of these tables. All
	 * statements share one try block. If one fails, the ones after it are skipped, the exception
	 * goes no further, and onCreate still returns normally.
	 */
	public void CreateAllTable(SQLiteDatabase db) {

		try {

			// Every column here is not null, including extension1..extension10, so a friendchat
			// insert must fill all of them.
			db.execSQL("create table if not exists " + FRIEND_CHAT_TABLE
					+ " (id integer primary key autoincrement, fromid text not null,"
					+ " toid text not null, "
					+ "time text not null," + " body text not null,"
					+ "chatstatu text not null,isShowed text not null,mymcn text not null,playtime text not null,sendyn text not null,isshowtime text not null,"
					+ "extension1 text not null,"
					+ "extension2 text not null,"
					+ "extension3 text not null,"
					+ "extension4 text not null,"
					+ "extension5 text not null,"
					+ "extension6 text not null,"
					+ "extension7 text not null,"
					+ "extension8 text not null,"
					+ "extension9 text not null,"
					+ "extension10 text not null"
					+ ");");
			db.execSQL("create table if not exists " + GROUP_CHAT_TABLE
					+ " (id integer primary key autoincrement, fromid text not null,fromname text not null,gid text not null,"
					+ " time text not null," + " body text not null,"
					+ "chatstatu text not null,mymcn text not null,isShowed text not null,sendyn text not null,uimage text not null,isshowtime text not null,"
					+ "extension1 text not null,"
					+ "extension2 text not null,"
					+ "extension3 text not null,"
					+ "extension4 text not null,"
					+ "extension5 text not null,"
					+ "extension6 text not null,"
					+ "extension7 text not null,"
					+ "extension8 text not null,"
					+ "extension9 text not null,"
					+ "extension10 text not null"
					+ ");");
			db.execSQL("create table if not exists " + FRIEND_LIST_TABLE
					+ " (id integer primary key autoincrement, mcn text not null,"
					+ " mark text not null," + "image text not null,"
					+ "sortletters text not null," + "fstatu text not null,"
					+ "extension1 text not null,"
					+ "extension2 text not null,"
					+ "extension3 text not null,"
					+ "extension4 text not null,"
					+ "extension5 text not null,"
					+ "extension6 text not null,"
					+ "extension7 text not null,"
					+ "extension8 text not null,"
					+ "extension9 text not null,"
					+ "extension10 text not null" + ");");
			db.execSQL("create table if not exists "
					+ NEW_FRIEND_TABLE
					+ " (id integer primary key autoincrement, nfmcn text not null,"
					+ " nfmark text not null," + "nfimage text not null,"
					+ "nfstatu text not null," + "mymcn text not null" + ");");
			db.execSQL("create table if not exists " + RENCENT_FRIEND_TABLE
					+ " (id integer primary key autoincrement, mymcn text not null, ugid text not null,"
					+ " mark text not null," + "image text not null,"
					+ "rencenttime text not null," + "chatstatu text not null,"
					+ "content text not null"
					+ ");");
			db.execSQL("create table if not exists " + ALL_GROUP_TABLE
					+ " (id integer primary key autoincrement, gid text not null,"
					+ " gnick text not null," + "gimage text not null,"
					+ "mymcn text not null," + "extension1 text not null,"
					+ "extension2 text not null,"
					+ "extension3 text not null,"
					+ "extension4 text not null,"
					+ "extension5 text not null,"
					+ "extension6 text not null,"
					+ "extension7 text not null,"
					+ "extension8 text not null,"
					+ "extension9 text not null,"
					+ "extension10 text not null"
					+ ");");
			// groupmember has only extension1..extension3, unlike the ten extension columns of the
			// other core tables.
			db.execSQL("create table if not exists " + ALL_MEMBER_TABLE
					+ " (id integer primary key autoincrement, gid text not null,"
					+ "memid text not null,"
					+ " memhead text not null,"
					+ "memname text not null," + "mymcn text not null,"
					+ "gnick text not null,"
					+ "glocal text not null,"
					+ "gsign text not null,"
					+ "gmid text not null,"
					+ "extension1 not null,"
					+ "extension2 text not null,"
					+ "extension3 text not null"
					+ ");");
			db.execSQL("create table if not exists " + MY_FAVORITE_TABLE
					+ " (id integer primary key autoincrement, favid text not null,"
					+ " favcontent text not null," + "mark text not null,"
					+ "image text not null," + "time text not null,"
					+ "mymcn text not null"
					+ ");");
			db.execSQL("create table if not exists " + CHONGZHIRECORD_TABLE
					+ " (id integer primary key autoincrement, crname text not null,"
					+ " crmoney text not null," + "crtime text not null,"
					+ "crhead text not null," + "mymcn text not null"
					+ ");");
			// //////////////////////////////////useryue//////////////////////
			db.execSQL("create table if not exists " + USERYUE_TABLE
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null,"
					+ "sitime text not null,"
					+ " siname text not null," + "siyue text not null,"
					+ " isShowed text not null," + "siid text not null"
					+ ");");
		} catch (SQLException e) {
			e.getStackTrace().toString();
		}
	}

	/**
	 * Creates newmsgcount with extension1..extension13, then eight reserved tables with
	 * extension1..extension21. A failing statement skips the rest of the block in the same way as
	 * in CreateAllTable.
	 */
	public void CreateAllTableReserved(SQLiteDatabase db) {

		try {

			db.execSQL("create table if not exists " + NEWMSG_COUNT_TABLE
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_ONE
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_TWO
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_THREE
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_FOUR
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_FIVE
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_SIX
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_SEVEN
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_EIGHT
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
		} catch (SQLException e) {
			e.getStackTrace().toString();
		}
	}

	/**
	 * Runs after CreateAllTableReserved in both onCreate and onUpgrade. A statement here that
	 * names a table already created there is a no-op, and the columns stay as first created.
	 */
	public void CreateAllTableReservedThree(SQLiteDatabase db) {
		try {
			db.execSQL("create table if not exists " + RESERVED_THREE_TABLE_ONE
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_THREE_TABLE_TWO
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_THREE_TABLE_THREE
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_TABLE_FOUR
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_THREE_TABLE_FIVE
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_THREE_TABLE_SIX
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_THREE_TABLE_SEVEN
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
			db.execSQL("create table if not exists " + RESERVED_THREE_TABLE_EIGHT
					+ " (id integer primary key autoincrement, "
					+ "mymcn text not null," + "extension1 text not null,"
					+ " extension2 text not null," + "extension3 text not null,"
					+ " extension4 text not null," + "extension5 text not null,"
					+ " extension6 text not null," + "extension7 text not null,"
					+ " extension8 text not null," + "extension9 text not null,"
					+ " extension10 text not null," + "extension11 text not null,"
					+ " extension12 text not null," + "extension13 text not null,"
					+ " extension14 text not null," + "extension15 text not null,"
					+ " extension16 text not null," + "extension17 text not null,"
					+ " extension18 text not null," + "extension19 text not null,"
					+ " extension20 text not null," + "extension21 text not null"
					+ ");");
		} catch (SQLException e) {
			e.getStackTrace().toString();
		}
	}

	// 插入一条数据
	public synchronized void InsertValue(String tablename,
			String nullColumnHack, ContentValues values) {
		mDb = this.getWritableDatabase();
		mDb.insert(tablename, nullColumnHack, values);
		if (mDb != null) {
			mDb.close();
		}
	}

	/**
	 * whereArgs are bound to the ? marks in whereClause in order. A null whereClause deletes every
	 * row of the table.
	 */
	public synchronized void DeleteValue(String tablename, String whereClause,
			String[] whereArgs) {
		mDb = this.getWritableDatabase();
		mDb.delete(tablename, whereClause, whereArgs);
		if (mDb != null) {
			mDb.close();
		}
	}

	/**
	 * A null value in values for any column breaks that column's not null rule.
	 */
	public synchronized void UpdateValue(String tablename, ContentValues values,
			String whereClause, String[] whereArgs) {
		mDb = this.getWritableDatabase();
		mDb.update(tablename, values, whereClause, whereArgs);
		if (mDb != null) {
			mDb.close();
		}
	}

}
