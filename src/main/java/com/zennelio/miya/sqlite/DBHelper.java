/*
 * Opens the SQLite database named by the given string at schema version 4 and makes sure it holds
 * userinfo, friendsinfo, chat_user_info and ten message tables msg0 to msg9. One helper is kept in
 * a static field, so every getInstance call returns it until setDbHelperNull clears the field.
 * getConfig hands xUtils a DaoConfig with the same name and version and registers this helper as
 * its upgrade listener. Upgrades started through DbUtils therefore run the same SQLite onUpgrade,
 * which creates any msg tables that are missing.
 */
package com.zennelio.miya.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.DbUtils;

public class DBHelper extends SQLiteOpenHelper implements DbUtils.DbUpgradeListener {
	private static final int DB_VERSION = 4;
	protected static DBHelper mInstance = null;
	public Context context;

	/**
	 * The writable database is opened at once and onCreate is run by hand, so the tables are
	 * checked on every construction and not only when the file is new; IF NOT EXISTS makes the
	 * repeat a no-op for tables already there.
	 */
	public DBHelper(Context context, String mmid) {
		super(context, mmid, null, DB_VERSION);
		this.context = context;
		SQLiteDatabase db = getWritableDatabase();
		onCreate(db);

	}

	public synchronized void setDbHelperNull() {
		mInstance = null;
	}

	/**
	 * mmid is used only when no instance exists yet; a later call with a different name still gets
	 * the helper for the first name until setDbHelperNull is called.
	 */
	public static synchronized DBHelper getInstance(Context context, String mmid) {
		if (mInstance == null) {
			mInstance = new DBHelper(context, mmid);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "miyaid text,nickname text,password text,phone text,pic text," + "gestationdate text,"
				+ "usertype text,address text,registrationtime text," + "clienttype text,area text,"
				+ "signature text,birthday text,constellation text," + "sex text,expected text,photos text,"
				+ "pinyinname text,status text,age text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS friendsinfo (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "miyaid text,usermiyaid text,nickname text,phone text,pic text," + "flag text,msgtype text,"
				+ "msgtext text,msgtime text,count text,groupid text,action text,sendfalg text)");
		StringBuffer tableNameBuf = new StringBuffer();
		// Builds one statement per message table, e.g. i = 3 gives "CREATE TABLE IF NOT EXISTS
		// msg3 (id INTEGER PRIMARY KEY AUTOINCREMENT, action text, ...)".
		for (int i = 0; i < 10; i++) {
			// A fresh buffer each pass keeps one table's statement from being appended to the
			// previous one.
			tableNameBuf = new StringBuffer();
			tableNameBuf.append("CREATE TABLE IF NOT EXISTS ");
			tableNameBuf.append("msg").append(i);
			tableNameBuf.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, action text,fromid text,");
			tableNameBuf.append("text text,msgid text,toid text,type text,userid text,time text,lv text,");
			tableNameBuf.append(
					"sid text,gid text,sendflag text, nickName text, userPic text, remark text)");
			db.execSQL(tableNameBuf.toString());
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS chat_user_info (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "miyaid text, nickName text, userPic text, remark text, type INTEGER)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only the ten msg tables are created when missing; existing tables and their columns are
		// left unchanged, and equal versions do nothing.
		if (newVersion > oldVersion) {
			StringBuffer tableNameBuf = new StringBuffer();
			for (int i = 0; i < 10; i++) {
				tableNameBuf = new StringBuffer();
				tableNameBuf.append("CREATE TABLE IF NOT EXISTS ");
				tableNameBuf.append("msg").append(i);
				tableNameBuf.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, action text,fromid text,");
				tableNameBuf.append("text text,msgid text,toid text,type text,userid text,time text,lv text,");
				tableNameBuf.append(
						"sid text,gid text,sendflag text, nickName text, userPic text, remark text)");
				db.execSQL(tableNameBuf.toString());
			}
		}

	}

	public DbUtils.DaoConfig getConfig(String databaseName) {
		DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
		daoConfig.setDbName(databaseName);
		daoConfig.setDbVersion(DB_VERSION);
		daoConfig.setDbUpgradeListener(this);
		return daoConfig;
	}

	@Override
	public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
		// Bridges the DbUtils upgrade callback to the SQLite one, acting on the database DbUtils
		// has open.
		onUpgrade(dbUtils.getDatabase(), oldVersion, newVersion);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

	/**
	 * Removes the database file through the Context and returns whether it was deleted.
	 */
	public boolean deleteDatabase(String databaseName) {
		return context.deleteDatabase(databaseName);
	}
}
