/*
 * Reads and writes the conversation list table, keeping one row per private chat (miyaid with null
 * groupid), per group (groupid) or per event type (action), each scoped to the current user
 * through usermiyaid. Every public operation takes the inherited LOCK and opens the database
 * through getDatabase. Writes run inside a transaction, and cursor, database and transaction flag
 * are handed to closeDb in finally, so LOCK covers each whole read-modify-write. Errors are
 * printed and swallowed: reads return empty lists and batch writes return 0. Counts, times and
 * flags are stored as text and cast to integers in SQL where they are compared or ordered.
 */
package com.zennelio.miya.sqlite.dbmanger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.bean.SendMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表（friendsinfo表）管理类：单聊、群聊各一行，系统事件按action各一行
 */
public class FriendsDBManager extends DBManager {
	private static final String TABLE = "friendsinfo";

	FriendsDBManager(Context context, String dbName) {
		super(context, dbName);
	}

	/**
	 * 会话不存在时插入，isGroup为true时按群id查找，否则按好友miyaid查找
	 */
	public void checkUserOrGroup(Friends friend, String userId, boolean isGroup) {
		SQLiteDatabase db = null;
		Cursor cs = null;
		boolean isTran = false;
		LOCK.lock();
		try {
			db = getDatabase();
			// Group rows match on groupid; private rows need miyaid with a null groupid, which
			// keeps them apart from rows that carry a groupid.
			cs = isGroup ? db.query(TABLE, new String[] { "id" }, "usermiyaid = ? and groupid = ?",
					new String[] { userId, friend.groupid }, null, null, null) : db.query(TABLE,
					new String[] { "id" }, "usermiyaid = ? and miyaid = ? and groupid is null",
					new String[] { userId, friend.miyaid }, null, null, null);
			// Only a missing row is inserted; an existing conversation is left as it is, including
			// its last message and count.
			if (!cs.moveToFirst()) {
				db.beginTransaction();
				isTran = true;
				// The caller's object is updated in place: usermiyaid here, and pkId from the
				// insert, which is -1 if the insert fails.
				friend.usermiyaid = userId;
				ContentValues values = new ContentValues();
				values.put("miyaid", friend.miyaid);
				values.put("usermiyaid", friend.usermiyaid);
				values.put("nickname", friend.nickname);
				values.put("phone", friend.phone);
				values.put("pic", friend.pic);
				values.put("flag", friend.flag);
				values.put("msgtype", friend.msgtype);
				values.put("msgtext", friend.msgtext);
				values.put("msgtime", friend.msgtime);
				values.put("count", friend.count);
				values.put("groupid", friend.groupid);
				values.put("action", friend.action);
				values.put("sendfalg", friend.sendfalg);
				friend.pkId = (int) db.insert(TABLE, null, values);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cs, db, isTran);
			LOCK.unlock();
		}
	}

	/**
	 * 当前用户的会话列表
	 * 
	 * @param byTime true时只按时间排序，不把置顶的排在前面
	 */
	public List<Friends> getFriends(String userId, boolean byTime) {
		// byTime true passes no top value, so rows are ordered by time only; false passes 'yes',
		// so pinned rows come first.
		return query("usermiyaid = ?", new String[] { userId }, byTime ? null : "yes");
	}

	/**
	 * 某类会话的列表，flag为top的排在前面
	 */
	public List<Friends> getFriends(String top, String userId, String action) {
		return query("usermiyaid = ? and action = ?", new String[] { userId, action }, top);
	}

	/**
	 * 从旧数据库dbName的tableName表读出会话，之后清空该表（数据迁移用）
	 */
	public List<Friends> getFriends(String userId, boolean byTime, String tableName, String dbName) {
		List<Friends> list = new ArrayList<Friends>();
		SQLiteDatabase db = null;
		boolean isTran = false;
		LOCK.lock();
		try {
			db = getDatabase(dbName);
			// Reads from the named database, not the current one.
			list = select(db, tableName, "usermiyaid = ?", new String[] { userId }, byTime ? null : "yes");
			db.beginTransaction();
			isTran = true;
			// The delete has no where clause, so every row of tableName goes, not only this
			// user's. If the select throws, the delete is skipped, the table is kept and an empty
			// list is returned.
			db.delete(tableName, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(null, db, isTran);
			LOCK.unlock();
		}
		return list;
	}

	/**
	 * 有未读消息的会话
	 */
	public List<Friends> getnoreadlist(String userId) {
		// count is text, so it is cast to compare numerically.
		return query("usermiyaid = ? and cast(count as integer) > 0", new String[] { userId }, "yes");
	}

	/**
	 * 更新昵称和头像：有群id时按群，否则按好友miyaid
	 */
	public void update(Friends friend) {
		ContentValues values = new ContentValues();
		values.put("nickname", friend.nickname);
		values.put("pic", friend.pic);
		// There is no usermiyaid condition, so the name and picture change for that contact or
		// group in every user's rows.
		if (!TextUtils.isEmpty(friend.groupid)) {
			update(values, "groupid = ?", new String[] { friend.groupid });
		} else {
			update(values, "miyaid = ? and groupid is null", new String[] { friend.miyaid });
		}
	}

	/**
	 * 进入聊天后，以最后一条消息更新会话并清零未读
	 */
	public void updateFriendslist(String userId, SendMsg msg, Friends friend) {
		// lastMsgValues with 0 writes the message fields and resets the unread count in one
		// update.
		update(lastMsgValues(msg, 0), "usermiyaid = ? and miyaid = ? and groupid is null",
				new String[] { userId, friend.miyaid });
	}

	public void updategrouplist(String userId, SendMsg msg, Friends friend) {
		update(lastMsgValues(msg, 0), "usermiyaid = ? and groupid = ?",
				new String[] { userId, friend.groupid });
	}

	/**
	 * 事件已读，清零未读数
	 */
	public void updateEventcount(String userId, Friends friend) {
		ContentValues values = new ContentValues();
		values.put("count", "0");
		// Matches by action alone; inserttEvent keeps one row per event type and user, so for
		// event rows one row is cleared.
		update(values, "usermiyaid = ? and action = ?", new String[] { userId, friend.action });
	}

	/**
	 * 置顶或取消置顶；置顶时原来置顶的会话改为取消
	 */
	public void updateTop(String userId, Friends friend) {
		SQLiteDatabase db = null;
		boolean isTran = false;
		LOCK.lock();
		try {
			db = getDatabase();
			db.beginTransaction();
			isTran = true;
			ContentValues values = new ContentValues();
			// Pinning demotes any row already flagged 'yes' to the current time in millis, so at
			// most one row sorts as pinned. Example: with A pinned, pinning B sets A's flag to the
			// time string and B's to 'yes' in one transaction.
			if ("yes".equals(friend.flag)) {
				values.put("flag", String.valueOf(System.currentTimeMillis()));
				db.update(TABLE, values, "usermiyaid = ? and flag = ?", new String[] { userId, "yes" });
			}
			// put replaces the time value set above, so the target row gets the caller's flag.
			values.put("flag", friend.flag);
			db.update(TABLE, values, "id = ?", new String[] { String.valueOf(friend.pkId) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(null, db, isTran);
			LOCK.unlock();
		}
	}

	public void delete(int pkId) {
		delete("id = ?", new String[] { String.valueOf(pkId) });
	}

	/**
	 * 退出或解散群后删除群会话
	 */
	public void delFriendsgroup(String groupId, String userId) {
		delete("usermiyaid = ? and groupid = ?", new String[] { userId, groupId });
	}

	/**
	 * 收到的消息写入会话列表，别人发来的每条未读数加一
	 * 
	 * @return 写入的条数
	 */
	public long insertfriendlistMsg(ArrayList<SendMsg> msgs, String userId) {
		return saveMsgs(msgs, userId, false);
	}

	/**
	 * 群消息写入会话列表，read为true时不增加未读数
	 */
	public void insertGroupListMsg(ArrayList<SendMsg> msgs, String userId, boolean read) {
		saveMsgs(msgs, userId, read);
	}

	/**
	 * 活动、日刊等事件写入会话列表：每种action一行，标题为昵称，描述放在groupid中显示，未读数加一
	 * 
	 * @return 写入的条数
	 */
	public long inserttEvent(ArrayList<MiyaEvent> events, String userId) {
		long result = 0;
		SQLiteDatabase db = null;
		Cursor cs = null;
		boolean isTran = false;
		LOCK.lock();
		try {
			db = getDatabase();
			db.beginTransaction();
			isTran = true;
			for (MiyaEvent event : events) {
				String where = "usermiyaid = ? and action = ?";
				String[] args = new String[] { userId, event.type };
				ContentValues values = new ContentValues();
				values.put("nickname", event.title);
				values.put("groupid", event.desc);
				// Event rows reuse nickname for the title and groupid for the description.
				values.put("msgtime", String.valueOf(event.time));
				cs = db.query(TABLE, new String[] { "count" }, where, args, null, null, null);
				if (cs.moveToFirst()) {
					// For an existing row the unread count becomes the stored count + 1, e.g. '2'
					// becomes '3'; a non-numeric count counts as 0.
					values.put("count", String.valueOf(toInt(cs.getString(0)) + 1));
					db.update(TABLE, values, where, args);
				} else {
					values.put("usermiyaid", userId);
					values.put("action", event.type);
					values.put("count", "1");
					db.insert(TABLE, null, values);
				}
				// The cursor is closed per event and nulled, so closeDb in finally only ever gets
				// a cursor still open.
				cs.close();
				cs = null;
				result++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The whole batch reports 0, since setTransactionSuccessful was not reached.
			result = 0;
		} finally {
			closeDb(cs, db, isTran);
			LOCK.unlock();
		}
		return result;
	}

	/**
	 * 单聊按对方miyaid、群聊按群id找到会话，更新最后一条消息，没有则新建（昵称头像之后再补）
	 */
	private long saveMsgs(List<SendMsg> msgs, String userId, boolean read) {
		long result = 0;
		SQLiteDatabase db = null;
		Cursor cs = null;
		boolean isTran = false;
		LOCK.lock();
		try {
			db = getDatabase();
			db.beginTransaction();
			isTran = true;
			for (SendMsg msg : msgs) {
				boolean group = "gmsg".equals(msg.action);
				boolean mine = TextUtils.equals(userId, msg.fromid);
				// Chat key: the group id for group messages, the recipient for one's own messages,
				// otherwise the sender. Example: A sends to user U, key A; U sends to A, key A as
				// well, so both land in one row.
				String id = group || mine ? msg.toid : msg.fromid;
				String where = group ? "usermiyaid = ? and groupid = ?"
						: "usermiyaid = ? and miyaid = ? and groupid is null";
				String[] args = new String[] { userId, id };
				// Own messages and read batches add 0; each message from someone else adds 1.
				int unread = read || mine ? 0 : 1;
				cs = db.query(TABLE, new String[] { "count" }, where, args, null, null, null);
				if (cs.moveToFirst()) {
					// For an existing row the last-message fields are replaced and the count rises
					// by unread.
					db.update(TABLE, lastMsgValues(msg, toInt(cs.getString(0)) + unread), where, args);
				} else {
					// The new row has no nickname or picture; update(Friends) can fill those
					// later.
					ContentValues values = lastMsgValues(msg, unread);
					values.put("usermiyaid", userId);
					values.put("action", group ? "gmsg" : "msg");
					values.put(group ? "groupid" : "miyaid", id);
					db.insert(TABLE, null, values);
				}
				cs.close();
				cs = null;
				result++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		} finally {
			closeDb(cs, db, isTran);
			LOCK.unlock();
		}
		return result;
	}

	private ContentValues lastMsgValues(SendMsg msg, int count) {
		ContentValues values = new ContentValues();
		values.put("msgtext", msg.text);
		values.put("msgtype", String.valueOf(msg.type));
		values.put("msgtime", String.valueOf(msg.time));
		values.put("sendfalg", msg.sendflag);
		values.put("count", String.valueOf(count));
		return values;
	}

	private int toInt(String count) {
		// Integer.parseInt throws NumberFormatException on null or non-numeric text, so both count
		// as 0.
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 查询出错时返回空列表
	 */
	private List<Friends> query(String where, String[] args, String top) {
		List<Friends> list = new ArrayList<Friends>();
		LOCK.lock();
		try {
			list = select(getDatabase(), TABLE, where, args, top);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LOCK.unlock();
		}
		return list;
	}

	/**
	 * flag为top的排在前面（top为null时不分置顶），再按最后消息时间倒序
	 */
	private List<Friends> select(SQLiteDatabase db, String table, String where, String[] args, String top) {
		List<Friends> list = new ArrayList<Friends>();
		String[] selectionArgs = args;
		// top is bound as the last argument, after the where arguments.
		if (top != null) {
			selectionArgs = new String[args.length + 1];
			System.arraycopy(args, 0, selectionArgs, 0, args.length);
			selectionArgs[args.length] = top;
		}
		Cursor cs = db.rawQuery("select * from " + table + " where " + where + " order by "
				+ (top != null ? "flag is ? desc, " : "") + "cast(msgtime as integer) desc", selectionArgs);
		try {
			while (cs.moveToNext()) {
				list.add(readFriend(cs));
			}
		} finally {
			cs.close();
		}
		return list;
	}

	/**
	 * 按列名读取，旧表中没有的列跳过
	 */
	private Friends readFriend(Cursor cs) {
		Friends friend = new Friends();
		// getColumnIndex gives -1 for an absent column, leaving that field at its default.
		int index = cs.getColumnIndex("id");
		if (index >= 0) {
			friend.pkId = cs.getInt(index);
		}
		friend.miyaid = getString(cs, "miyaid");
		friend.usermiyaid = getString(cs, "usermiyaid");
		friend.nickname = getString(cs, "nickname");
		friend.phone = getString(cs, "phone");
		friend.pic = getString(cs, "pic");
		friend.flag = getString(cs, "flag");
		friend.msgtype = getString(cs, "msgtype");
		friend.msgtext = getString(cs, "msgtext");
		friend.msgtime = getString(cs, "msgtime");
		String count = getString(cs, "count");
		// A missing or empty count reads as '0'.
		friend.count = TextUtils.isEmpty(count) ? "0" : count;
		friend.groupid = getString(cs, "groupid");
		friend.action = getString(cs, "action");
		friend.sendfalg = getString(cs, "sendfalg");
		return friend;
	}

	private String getString(Cursor cs, String column) {
		int index = cs.getColumnIndex(column);
		return index < 0 ? null : cs.getString(index);
	}

	private void update(ContentValues values, String where, String[] args) {
		SQLiteDatabase db = null;
		boolean isTran = false;
		LOCK.lock();
		try {
			db = getDatabase();
			db.beginTransaction();
			isTran = true;
			db.update(TABLE, values, where, args);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(null, db, isTran);
			LOCK.unlock();
		}
	}

	private void delete(String where, String[] args) {
		SQLiteDatabase db = null;
		boolean isTran = false;
		LOCK.lock();
		try {
			db = getDatabase();
			db.beginTransaction();
			isTran = true;
			db.delete(TABLE, where, args);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(null, db, isTran);
			LOCK.unlock();
		}
	}
}
