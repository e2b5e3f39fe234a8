/*
 * Reads, inserts and updates ChatUserInfo rows keyed by the pair miyaid and type. Each call holds
 * the shared LOCK and builds DbUtils first if it is missing.
 */
package com.zennelio.miya.sqlite.dbmanger;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.zennelio.miya.bean.ChatUserInfo;

public class ChatUserInfoDBManager extends DBManager {

	protected ChatUserInfoDBManager(Context mContext, String dbName) {
		super(mContext, dbName);
	}
	
	/**
	 * Returns the first row that matches both miyaid and type, or null when none match or the
	 * query throws.
	 */
	public ChatUserInfo getChatUserInfo(String miyaId, int type) {
		LOCK.lock();
		try {
			if(dbutils == null){
	            getDbUtil();
			}
			
			WhereBuilder builder = WhereBuilder.b("miyaid", "=", miyaId)
				.and("type", "=", type);
            ChatUserInfo user = dbutils.findFirst(Selector.from(ChatUserInfo.class)
            		.where(builder));
            return user;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LOCK.unlock();
		}
		
		return null;
	}

	/**
	 * Insert-if-absent: returns false for a null user, for a row already present with this miyaid
	 * and type, or on an error.
	 */
	public boolean saveChatUserInfo(ChatUserInfo user, int type) {
		LOCK.lock();
		try {
			if(dbutils == null){
	            getDbUtil();
			}
			
			if (user == null) {
				return false;
			}

			// Calls back into the locked getChatUserInfo; ReentrantLock lets the same thread take
			// LOCK again.
			ChatUserInfo info = getChatUserInfo(user.miyaid, type);
			if (info == null) {
				return dbutils.saveBindingId(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LOCK.unlock();
		}
		
		return false;
	}

	public void updateChatUserInfo(ChatUserInfo user, int type) {
		LOCK.lock();
		try {
			if(dbutils == null){
	            getDbUtil();
			}
			
			WhereBuilder builder = WhereBuilder.b("miyaid", "=", user.miyaid)
				.and("type", "=", type);
			// Only the nickName and userPic columns are written, on the rows that match miyaid and
			// type.
			dbutils.update(user, builder, "nickName", "userPic");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LOCK.unlock();
		}
		
	}
}
