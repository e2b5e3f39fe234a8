/*
 * Reads and writes the current user's profile row and keeps the loaded Users in the user field so
 * that later reads skip the database. Writes and deletes go through the shared DbUtils under the
 * shared LOCK. Reads of userinfo use a raw cursor. getUser(String, String) reads a user from a
 * named table in another database and then empties that table. checkUserOrGroup inserts a Friends
 * row only when none exists for that group and user.
 */
package com.zennelio.miya.sqlite.dbmanger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.ApplicationUtil;

/**
 * @Description: 需要传dbName
 */
public class UserDBManager extends DBManager {
	/**
	 * Cache filled by getUser() and updateUsers and cleared by delUsers; while it is non-null,
	 * getUser() returns it without a query.
	 */
	private Users user;
	private Context context;

	UserDBManager(Context mContext, String dbName) {
		super(mContext, dbName);
		this.context = mContext;
	}

	/**
	 * 添加一个用户到本地
	 * 
	 * @param users
	 * @return
	 */
	public long insertUser(Users users) {
		// Returns 1 on success and 0 if saving throws; the row id assigned by saveBindingId is not
		// passed back.
		LOCK.lock();
		try {

			if (dbutils == null) {
				getDbUtil();
			}
			dbutils.saveBindingId(users);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
			return 0;
		} finally {
			LOCK.unlock();
		}
		return 1;
	}

	/**
	 * 获取当前用户，查询失败时用配置中的用户名生成一个临时user
	 * 
	 * @return users 可能为null
	 */
	public Users getUser() {
		// 返回当前user 如果没有 则从数据库查
		if (user != null) {
			return user;
		} else {
			// Takes the shared LOCK and then this object's monitor before opening the database.
			LOCK.lock();
			Cursor cursor = null;
			try {
				synchronized (this) {
					SQLiteDatabase db = getDatabase();
					// Unfiltered, unordered query over userinfo; only the first row is read.
					cursor = db.query("userinfo", null, null, null, null, null, null);
					// An empty table leaves user null, so null is returned and the next call
					// queries again.
					if (cursor != null && cursor.moveToFirst()) {
						Users users = new Users();
						users.setMiyaid(cursor.getString(cursor.getColumnIndex("miyaid")));
						users.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
						users.setPassword(cursor.getString(cursor.getColumnIndex("password")));
						users.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
						users.setPic(cursor.getString(cursor.getColumnIndex("pic")));
						users.setGestationdate(cursor.getString(cursor.getColumnIndex("gestationdate")));
						users.setUsertype(cursor.getString(cursor.getColumnIndex("usertype")));
						users.setAddress(cursor.getString(cursor.getColumnIndex("address")));
						users.setRegistrationtime(cursor.getString(cursor.getColumnIndex("registrationtime")));
						users.setClienttype(cursor.getString(cursor.getColumnIndex("clienttype")));
						users.setArea(cursor.getString(cursor.getColumnIndex("area")));
						users.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
						users.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
						users.setConstellation(cursor.getString(cursor.getColumnIndex("constellation")));
						users.setSex(cursor.getString(cursor.getColumnIndex("sex")));
						users.setExpected(cursor.getString(cursor.getColumnIndex("expected")));
						users.setPhotos(cursor.getString(cursor.getColumnIndex("photos")));
						users.setPinyinname(cursor.getString(cursor.getColumnIndex("pinyinname")));
						users.setStatus(cursor.getString(cursor.getColumnIndex("status")));
						users.setAge(cursor.getString(cursor.getColumnIndex("age")));
						user = users;
					}
				}
				return user;
			} catch (Exception e) {
				e.printStackTrace();
				// The Context given to the constructor must be the ApplicationUtil instance for
				// this cast. This path returns a Users holding only miyaid, taken from the
				// configured username, and it is not cached; it returns null when there is no
				// config.
				ApplicationUtil applicationUtil = (ApplicationUtil)context;
				Users tempUser = new Users();
				if(applicationUtil.getConfig() != null){
					tempUser.setMiyaid(applicationUtil.getConfig().getUsername());
				}else{
					return null;
				}
				return tempUser;
			} finally {
				// The cursor is closed before the lock is released, on the success and the failure
				// path alike.
				if (cursor != null) {
					cursor.close();
				}
				LOCK.unlock();
			}
		}
	}
	
	/**
	 * 获取数据库中user表，若有则删除数据库中该user表
	 * @param userName 表名
	 * @param userMiyaID 数据库名
	 * @return
	 */
	public Users getUser(String userName, String userMiyaID) {
		// userName is a table name and userMiyaID a database name. The first row is read into a
		// Users, and afterwards every row of that table is deleted; the result is null when the
		// table was already empty.
		LOCK.lock();
		Cursor cursor = null;
		Users userTemp = null;
		SQLiteDatabase db = null;
		boolean isBegin = false;
		try {
			synchronized (this) {
				// Opened with getDatabase(mmid), so the cached database of the current user is
				// neither used nor replaced.
				db = getDatabase(userMiyaID);
				cursor = db.query(userName, null, null, null, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					userTemp = new Users();
					userTemp.setMiyaid(cursor.getString(cursor
							.getColumnIndex("miyaid")));
					userTemp.setNickname(cursor.getString(cursor
							.getColumnIndex("nickname")));
					userTemp.setPassword(cursor.getString(cursor
							.getColumnIndex("password")));
					userTemp.setPhone(cursor.getString(cursor
							.getColumnIndex("phone")));
					userTemp.setPic(cursor.getString(cursor
							.getColumnIndex("pic")));
					userTemp.setGestationdate(cursor.getString(cursor
							.getColumnIndex("gestationdate")));
					userTemp.setUsertype(cursor.getString(cursor
							.getColumnIndex("usertype")));
					userTemp.setAddress(cursor.getString(cursor
							.getColumnIndex("address")));
					userTemp.setRegistrationtime(cursor.getString(cursor
							.getColumnIndex("registrationtime")));
					userTemp.setClienttype(cursor.getString(cursor
							.getColumnIndex("clienttype")));
					userTemp.setArea(cursor.getString(cursor
							.getColumnIndex("area")));
					userTemp.setSignature(cursor.getString(cursor
							.getColumnIndex("signature")));
					userTemp.setBirthday(cursor.getString(cursor
							.getColumnIndex("birthday")));
					userTemp.setConstellation(cursor.getString(cursor
							.getColumnIndex("constellation")));
					userTemp.setSex(cursor.getString(cursor
							.getColumnIndex("sex")));
					userTemp.setExpected(cursor.getString(cursor
							.getColumnIndex("expected")));
					userTemp.setPhotos(cursor.getString(cursor
							.getColumnIndex("photos")));
					userTemp.setPinyinname(cursor.getString(cursor
							.getColumnIndex("pinyinname")));
					userTemp.setStatus(cursor.getString(cursor
							.getColumnIndex("status")));
					userTemp.setAge(cursor.getString(cursor
							.getColumnIndex("age")));
				}
				// The transaction starts only after the read. isBegin tells the finally block
				// whether an endTransaction is owed, and setTransactionSuccessful makes that
				// endTransaction commit the delete.
				db.beginTransaction();
				isBegin = true;
				db.delete(userName, null, null);
				db.setTransactionSuccessful();
			}
			return userTemp;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure this returns a stub user whose only field is miyaid, set from the
			// configured username.
			ApplicationUtil applicationUtil = (ApplicationUtil)context;
			userTemp = new Users();
			userTemp.setMiyaid(applicationUtil.getConfig().getUsername());
			return userTemp;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null && isBegin){
				db.endTransaction();
			}
			LOCK.unlock();
		}
	}

	/**
	 * 更新user
	 * @param users
	 * @return
	 */
	public long updateUsers(Users users) {
		LOCK.lock();
		try {
			// Updates the row by the entity's id, then replaces the cached user with the given
			// object; returns 1 on success and 0 on an exception.
			dbutils.update(users);
			// 同步缓存的user
			user = users;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			LOCK.unlock();
		}
		return 1;
	}

	/**
	 * 清空users表，并清空缓存的user信息
	 */
	public void delUsers() {
		LOCK.lock();
		try {
			if (dbutils == null) {
				getDbUtil();
			}
			// Deletes every row of the table mapped to Users and clears the cache, so the next
			// getUser() reads from the database.
			dbutils.deleteAll(Users.class);
			user = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * Looks for a Friends row with the friend's groupid and the given userid. When none is found,
	 * the friend's usermiyaid is set to userid and it is saved; an existing row is left unchanged.
	 */
	public void checkUserOrGroup(Friends friend, String userid, boolean isUser) {
		LOCK.lock();
		try {
			if (dbutils == null) {
				getDbUtil();
			}

			Friends friends = (Friends) dbutils
					.findFirst(Selector.from(Friends.class).where("groupid", "=", friend.groupid).and("usermiyaid", "=", userid));
			if (friends == null) {
				friend.usermiyaid = userid;
				dbutils.saveBindingId(friend);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LOCK.unlock();
		}
	}
}
