/*
 * Base class for the table managers: it holds a DBHelper and a DbUtils for one user database, plus
 * a static SQLiteDatabase cached across all instances. When the constructor gets an empty name,
 * both stay null and subclasses call getDbUtil, which reads the name from ApplicationUtil. close
 * tears down DbUtils, the helper singleton and the cached database, in that order.
 */
package com.zennelio.miya.sqlite.dbmanger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.zennelio.miya.sqlite.DBHelper;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DBManager {
	/**
	 * Static, so every manager instance of every subclass takes the same lock.
	 */
	protected static final Lock LOCK = new ReentrantLock();
	/**
	 * Shared by all instances; set by getDatabase() and released by close.
	 */
	static SQLiteDatabase db = null;
	protected Context mContext = null;
	private String databaseName = null;

	protected DBHelper helper;
	protected DbUtils dbutils;

	protected DBManager(Context mContext, String databaseName) {
		this.databaseName = databaseName;
		// With an empty or null name, helper and dbutils stay null until getDbUtil or
		// getDatabase() builds them.
		if (!TextUtils.isEmpty(databaseName)) {
			if (helper == null) {
				helper = DBHelper.getInstance(mContext, databaseName);
			}
			if (dbutils == null) {
				dbutils = DbUtils.create(helper.getConfig(databaseName));
			}
		}
		this.mContext = mContext;
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void close() {
		// Each stage has its own try, so a failure in releasing DbUtils does not stop the helper
		// and the cached database from being released.
		try {
			if (dbutils != null) {
				dbutils.getDatabase();
				SQLiteDatabase.releaseMemory();
				dbutils.getDatabase().releaseReference();
				dbutils.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (helper != null) {
				helper.close();
				// Clears the static singleton, so the next getInstance opens a new helper,
				// possibly for a different user database.
				helper.setDbHelperNull();
				helper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dbutils = null;
			if (db != null) {
				db.releaseReference();
				db = null;
			}
			databaseName = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得DbUtil
	 */
	public synchronized void getDbUtil() {
		// Replaces helper and dbutils with ones for the database name the application currently
		// reports.
		databaseName = ((ApplicationUtil) mContext.getApplicationContext()).getUserDbName();
		helper = DBHelper.getInstance(mContext, databaseName);
		dbutils = DbUtils.create(helper.getConfig(databaseName));
	}

	/**
	 * 获得SQLiteDatabase
	 * 
	 * @return
	 */
	public synchronized SQLiteDatabase getDatabase() {
		SQLiteDatabase database;
		try {
			// The cached database is reused from dbutils only when nothing is cached yet; in every
			// other case helper and dbutils are rebuilt from the application's name and the cache
			// is replaced. Returns null if anything throws.
			if (db == null && dbutils != null) {
				database = dbutils.getDatabase();
				db = database;
			} else {
				databaseName = ((ApplicationUtil) mContext.getApplicationContext())
						.getUserDbName();
				helper = DBHelper.getInstance(mContext, databaseName);
				dbutils = DbUtils.create(helper.getConfig(databaseName));
				database = dbutils.getDatabase();
				db = database;
			}

		} catch (Exception e) {
			e.printStackTrace();
			database = null;
		}
		return database;
	}

	/**
	 * 创建 和 获得 SQLiteDatabase
	 * 
	 * @return
	 */
	public synchronized SQLiteDatabase getDatabase(String mmid) {
		SQLiteDatabase database =  null;
		try {
			// Opens the database named mmid without touching the cached db or dbutils; null on
			// failure.
			DbUtils dbUtils = DbUtils.create(DBHelper.getInstance(mContext, mmid).getConfig(mmid));
			database = dbUtils.getDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return database;
	}

	public synchronized void deleteDataBase(String mmid) {
		if (helper != null) {
			helper.deleteDatabase(mmid);
		}
	}

	/**
	 * endTransaction is called only when isStart says a transaction was begun on db2.
	 */
	public void closeDb(Cursor cursor, SQLiteDatabase db2, boolean isStart) {
		if (cursor != null) {
			cursor.close();
		}
		if (db2 != null && isStart) {
			db2.endTransaction();
		}
	}
}
