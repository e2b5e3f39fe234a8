/*
 * Stores chat messages in SQLite, with one table per group named from "gmsg" plus the group id,
 * and one-to-one messages spread over tables named from "msg" plus the last character of the peer
 * id, so different peers can share a table and rows are told apart by the sid column. Inserts go
 * through findExists so that a message already stored is not written twice, and each stored row's
 * local id is copied back into the SendMsg. Reads page by time around an anchor row id: one query
 * picks the ids, and a second fetches those rows in ascending time. Most public methods run under
 * the inherited LOCK, but getMsg, dataGroupMsg and dataUserMsg do not take it. Failures are caught
 * and printed, and the method then returns 0, false, null or an empty list instead of throwing.
 */
package com.zennelio.miya.sqlite.dbmanger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.zennelio.miya.bean.DataMsgClick;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 聊天消息数据库管理类
 */
public class MsgDBManager extends DBManager {
	private final int MAX_MSG = 10;
	/**
	 * Number of newest ids kept in a group table when deleteMoreGroupMsg trims it.
	 */
	private final int GROUP_SAVE_MSG = 300;
	/**
	 * Row count a group table must exceed before deleteMoreGroupMsg trims it.
	 */
	private final int GROUP_MAX_MSG = 500;
	/**
	 * Number of rows per peer that deleteMoreUserMsg keeps in a user table.
	 */
	private final int USER_COUNT_MSG = 200;

	MsgDBManager(Context context, String miyaId) {
		super(context, miyaId);
	}

	public void updateMsgSendFlat(List<SendMsg> msgs, String miyaId) {
	}

	/**
	 * Builds the shared schema for group and user tables. Column positions are 0 id, 1 action, 2
	 * fromid, 3 text, 4 msgid, 5 toid, 6 type, 7 userid, 8 time, 9 lv, 10 sid, 11 gid, 12
	 * sendflag, 13 nickName, 14 userPic, 15 remark. Every reader below fetches by these indexes,
	 * so adding or reordering columns shifts them. Every column is text, so type and time are
	 * stored as strings and read back with getInt and getLong.
	 */
	private String createTable(String table) {
		return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ")
				.append(table)
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, action text,fromid text,")
				.append("text text,msgid text,toid text,type text,userid text,time text,lv text,")
				.append("sid text,gid text,sendflag text, nickName text, userPic text, remark text)").toString();
	}

	/**
	 * Maps a message to insert values. id is left out so AUTOINCREMENT assigns it. lv, nickName,
	 * userPic and remark are not written, and type and time are converted to strings to match the
	 * text columns.
	 */
	private ContentValues insertMsgValues(SendMsg msg) {
		ContentValues values = new ContentValues();
		values.put("action", msg.action);
		values.put("fromid", msg.fromid);
		values.put("text", msg.text);
		values.put("msgid", msg.msgid);
		values.put("toid", msg.toid);
		values.put("type", String.valueOf(msg.type));
		values.put("userid", msg.userid);
		values.put("time", String.valueOf(msg.time));
		values.put("sid", msg.sid);
		values.put("gid", msg.gid);
		values.put("sendflag", msg.sendflag);
		return values;
	}

	/**
	 * 插入一条聊天消息
	 * 
	 * @param msg
	 * @return
	 */
	public Integer insertmsg(SendMsg msg) {
		// Inserts one message inside its own transaction while holding LOCK, then writes the new
		// row id into msg.id and returns it. It returns 0 if anything throws.
		SQLiteDatabase db = null;
		Cursor cs = null;
		boolean isTran = false;
		LOCK.lock();
		try {
			db = getDatabase();
			String tableName = "";
			// Group messages go to the table of the group in msg.toid. Other messages go to the
			// user table bucketed by msg.toid.
			if (TextUtils.equals("gmsg", msg.action)) {
				tableName = getGroupTableName(msg.toid);
				db.beginTransaction();
				isTran = true;

				// Only the group branch issues CREATE TABLE IF NOT EXISTS, so a new group table
				// appears on its first message, including after dropgMsg has removed it.
				db.execSQL(createTable(tableName));

				db.insert(tableName, null, insertMsgValues(msg));
				// last_insert_rowid() is per connection. Selecting it FROM the table returns one
				// row per table row, each carrying the same value, so reading the first row is
				// enough. The table is never empty here because a row was just inserted.
				cs = db.rawQuery("select last_insert_rowid() from "
						+ tableName, null);
			} else {
				db = getDatabase();
				db.beginTransaction();
				isTran = true;
				tableName = getUserTableName(msg.toid);
				db.insert(tableName, null, insertMsgValues(msg));
				cs = db.rawQuery("select last_insert_rowid() from " + tableName,
						null);
			}

			// If the cursor is empty, msg.id keeps whatever value it had before.
			if (cs != null && cs.moveToFirst()) {
				msg.id = cs.getInt(0);
			}

			db.setTransactionSuccessful();
			return msg.id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cs, db, isTran);
			LOCK.unlock();
		}

		// Reached only when an exception was caught. A real row id from AUTOINCREMENT starts at 1,
		// so 0 tells callers that nothing was stored.
		return 0;
	}

	/**
	 * Builds an xUtils duplicate condition. For types 2 and 3 the text column is left out of the
	 * match, and for any other type text must match as well.
	 */
	private WhereBuilder duplicateWhere(SendMsg msg) {
		return msg.type != 2 && msg.type != 3 ? WhereBuilder
				.b("fromid", "=", msg.fromid).and("text", "=", msg.text)
				.and("msgid", "=", msg.msgid)
				.and("type", "=", Integer.valueOf(msg.type))
				.and("userid", "=", msg.userid) : WhereBuilder
				.b("fromid", "=", msg.fromid).and("msgid", "=", msg.msgid)
				.and("type", "=", Integer.valueOf(msg.type))
				.and("userid", "=", msg.userid);
	}

	/**
	 * Same shape as duplicateWhere, but it compares the local id column with msg.msgid. This
	 * matches a row whose stored id equals the incoming message id.
	 */
	private WhereBuilder byIdWhere(SendMsg msg) {
		return msg.type != 2 && msg.type != 3 ? WhereBuilder
				.b("id", "=", msg.msgid).and("fromid", "=", msg.fromid)
				.and("text", "=", msg.text)
				.and("type", "=", Integer.valueOf(msg.type))
				.and("userid", "=", msg.userid) : WhereBuilder
				.b("id", "=", msg.msgid).and("fromid", "=", msg.fromid)
				.and("type", "=", Integer.valueOf(msg.type))
				.and("userid", "=", msg.userid);
	}

	/**
	 * Removes later duplicates from the list in place, keeping the first message for each getKey
	 * value. It returns the same list object. With keys "a_1_hi", "a_1_hi", "b_2_x", the second
	 * element is dropped.
	 */
	private ArrayList<SendMsg> repeatMsg(ArrayList<SendMsg> list) {
		Set<String> hashSet = new HashSet();
		Iterator iterator = list.iterator();

		while (iterator.hasNext()) {
			if (!hashSet.add(getKey((SendMsg) iterator.next()))) {
				iterator.remove();
			}
		}

		return list;
	}

	/**
	 * 批量插入聊天消息
	 * 
	 * @param msgs
	 * @param miyaId
	 * @return
	 */
	public ArrayList<SendMsg> insertmsgs(ArrayList<SendMsg> msgs, String miyaId) {
		// Stores a batch in one transaction under LOCK. It returns only the messages that were
		// actually inserted, each with its new id set. It returns null when nothing new was stored
		// or when an exception occurred.
		SQLiteDatabase db = null;
		boolean isTran = false;
		LOCK.lock();
		ArrayList<SendMsg> pms = new ArrayList();
		// Deduplicates the caller's list in place before any database work, so the caller sees the
		// trimmed list afterwards.
		repeatMsg(msgs);
		try {
			if (msgs.size() > 0) {
				db = getDatabase();
				db.beginTransaction();
				isTran = true;
				insertAllmsgs(msgs, pms, miyaId, null, db);
				// Reached only if every insert in the batch ran without throwing. An exception
				// skips this call, so the batch is not marked successful.
				db.setTransactionSuccessful();
			}

			// An empty result is turned into null rather than an empty list, so callers must check
			// for null.
			if (pms.size() > 0) {
				return pms;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(null, db, isTran);
			LOCK.unlock();
		}

		return null;
	}

	/**
	 * Walks the batch and sends each message to the group or user insert path. The cs argument is
	 * only a reused local cursor slot.
	 */
	private void insertAllmsgs(ArrayList<SendMsg> msgs,
			ArrayList<SendMsg> pms, String miyaId, Cursor cs, SQLiteDatabase db) {
		int l = msgs.size();

		for (int i = 0; i < l; ++i) {
			SendMsg msg = (SendMsg) msgs.get(i);
			// A message with sid "0002" carries JSON in text. When that JSON has type 11 and a
			// group id, the message is rewritten into a group message for that group and stored
			// there.
			if (TextUtils.equals(msg.sid, "0002")) {
				DataMsgClick click = (DataMsgClick) JsonMapper.fromJsonString(
						msg.text, DataMsgClick.class);
				if (click.type == 11 && !TextUtils.isEmpty(click.groupid)) {
					msg.sid = click.groupid;
					msg.gid = click.groupid;
					msg.toid = click.groupid;
					msg.action = "gmsg";
					String tableName = getGroupTableName(click.groupid);
					db.execSQL(createTable(tableName));
					// After the rewrite, action is "gmsg", so the dispatch below also sends this
					// message through insertGroupMsgs. That second pass relies on findExists
					// matching the row just inserted so that it is not written twice.
					if (!findExists(msg, tableName, miyaId)) {
						db.insert(tableName, null, insertMsgValues(msg));
						cs = db.rawQuery("select last_insert_rowid() from "
								+ tableName, null);
						if (cs != null && cs.moveToFirst()) {
							msg.id = cs.getInt(0);
							pms.add(msg);
						}
						if (cs != null) {
							cs.close();
						}
					}
				}
			}

			// Dispatch is decided by action after any rewrite above.
			if (TextUtils.equals("gmsg", msg.action)) {
				insertGroupMsgs(pms, msg, miyaId, cs, db);
			} else {
				insertUserMsgs(pms, msg, miyaId, cs, db);
			}
		}

	}

	/**
	 * Creates the group table if needed, then inserts the message unless findExists already
	 * matches it. Only newly inserted messages are added to pms.
	 */
	private ArrayList<SendMsg> insertGroupMsgs(ArrayList<SendMsg> pms,
			SendMsg msg, String miyaId, Cursor cs, SQLiteDatabase db) {
		String tableName = getGroupTableName(msg.toid);
		db.execSQL(createTable(tableName));
		if (!findExists(msg, tableName, miyaId)) {
			db.insert(tableName, null, insertMsgValues(msg));
			cs = db.rawQuery("select last_insert_rowid() from " + tableName,
					null);
			if (cs != null && cs.moveToFirst()) {
				msg.id = cs.getInt(0);
				pms.add(msg);
			}
			if (cs != null) {
				cs.close();
			}
		}

		return pms;
	}

	/**
	 * Inserts a one-to-one message into the user table chosen by msg.sid. The single insertmsg
	 * path picks the table by toid instead.
	 */
	private ArrayList<SendMsg> insertUserMsgs(ArrayList<SendMsg> pms,
			SendMsg msg, String miyaId, Cursor cs, SQLiteDatabase db) {
		if (TextUtils.equals(msg.sid, "0002")) {
			DataMsgClick click = (DataMsgClick) JsonMapper.fromJsonString(
					msg.text, DataMsgClick.class);
			// For a type 11 payload with a group id, nothing is stored and null is returned.
			// Reassigning the local pms does not touch the caller's list, and insertAllmsgs
			// ignores the return value.
			if (click.type == 11) {
				if (!TextUtils.isEmpty(click.groupid)) {
					pms = null;
					return pms;
				}

				// Without a group id, the message is filed under click.miyaid as both sid and
				// sender, so it lands in that user's bucket table.
				msg.sid = click.miyaid;
				msg.fromid = click.miyaid;
			}
		}

		String tableName = getUserTableName(msg.sid);
		if (!findExists(msg, tableName, miyaId)) {
			db.insert(tableName, null, insertMsgValues(msg));
			cs = db.rawQuery("select last_insert_rowid() from " + tableName,
					null);
			if (cs != null && cs.moveToFirst()) {
				msg.id = cs.getInt(0);
				pms.add(msg);
			}
			if (cs != null) {
				cs.close();
			}
		}

		return pms;
	}

	/**
	 * Key used for in-memory deduplication. Types 2 and 3 use fromid_msgid, and other types append
	 * _text. For example, fromid "a", msgid "m1", text "hi" gives "a_m1_hi". A null field appears
	 * as the text "null".
	 */
	private String getKey(SendMsg msg) {
		String key = "";
		if (msg.type == 2 || msg.type == 3) {
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append(msg.fromid).append("_").append(msg.msgid);
			key = buffer1.toString();
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(msg.fromid).append("_").append(msg.msgid)
					.append("_").append(msg.text);
			key = buffer.toString();
		}

		return key;
	}

	/**
	 * Removes from msgs every message whose getKey matches a message in all. For entries in all
	 * that have no msgid, the local id takes msgid's place in the key, so a message carrying a
	 * stored row id as its msgid still matches.
	 */
	private void removeExists(List<SendMsg> msgs, List<SendMsg> all) {
		Set<String> set = new HashSet();
		Iterator iterator = all.iterator();

		while (iterator.hasNext()) {
			SendMsg msg = (SendMsg) iterator.next();
			if (msg.msgid == null) {
				if (msg.type != 2 && msg.type != 3) {
					set.add(msg.fromid + "_" + msg.id + "_" + msg.text);
				} else {
					set.add(msg.fromid + "_" + msg.id);
				}
			} else {
				set.add(getKey(msg));
			}
		}

		iterator = msgs.iterator();

		while (iterator.hasNext()) {
			SendMsg msg = (SendMsg) iterator.next();
			if (set.contains(getKey(msg))) {
				iterator.remove();
			}
		}

	}

	/**
	 * Reports whether tableName already holds a row matching the message. A caught exception
	 * counts as not found. It does not take LOCK itself, because the batch insert paths call it
	 * while LOCK is already held.
	 */
	private boolean findExists(SendMsg paramSendMsg, String tableName,
			String miyaId) {
		boolean isRepeat = false;
		Cursor cs = null;
		SQLiteDatabase db = null;
		try {
			if (paramSendMsg != null) {
				db = getDatabase();
				StringBuffer sBuffer = new StringBuffer();
				// The JSON text is parsed only when the message is type 9 and "gmsg", because &&
				// short-circuits. A payload of type 21 sent by miyaId itself is always reported as
				// existing, so it is never stored by the batch paths.
				boolean isStar = ((paramSendMsg.type == 9)
						&& ("gmsg".equals(paramSendMsg.action))
						&& (((DataMsgClick) JsonMapper.fromJsonString(
								paramSendMsg.text, DataMsgClick.class)).type == 21) && (paramSendMsg.fromid
								.equals(miyaId)));
				if (isStar) {
					return true;
				} else if ((paramSendMsg.type != 2) && (paramSendMsg.type != 3)) {
					// AND binds tighter than OR, so this reads as (fromid, msgid, type, userid,
					// text all match) OR (the local id equals the incoming msgid and the other
					// fields match). The second branch matches a row by its local id.
					sBuffer.append("fromid = ? and msgid = ? and type = ? and userid = ? ");
					sBuffer.append("and text = ? ");
					sBuffer.append("or (id = ? and fromid = ? and type = ? and userid = ? and text = ?)");
					cs = db.query(
							tableName,
							new String[] { "id" },
							sBuffer.toString(),
							new String[] { paramSendMsg.fromid,
									paramSendMsg.msgid,
									String.valueOf(paramSendMsg.type),
									paramSendMsg.userid, paramSendMsg.text,
									String.valueOf(paramSendMsg.msgid),
									paramSendMsg.fromid,
									String.valueOf(paramSendMsg.type),
									paramSendMsg.userid, paramSendMsg.text },
							null, null, null);
					if (cs != null && cs.moveToFirst()) {
						isRepeat = true;
					}
				} else {
					// Types 2 and 3 use the same two alternatives without the text comparison,
					// matching getKey and duplicateWhere.
					sBuffer.append("fromid = ? and msgid = ? and type = ? and userid = ? ");
					sBuffer.append("or (id = ? and fromid = ? and type = ? and userid = ?)");
					cs = db.query(
							tableName,
							new String[] { "id" },
							sBuffer.toString(),
							new String[] { paramSendMsg.fromid,
									paramSendMsg.msgid,
									String.valueOf(paramSendMsg.type),
									paramSendMsg.userid,
									String.valueOf(paramSendMsg.msgid),
									paramSendMsg.fromid,
									String.valueOf(paramSendMsg.type),
									paramSendMsg.userid }, null, null, null);
					if (cs != null && cs.moveToFirst()) {
						isRepeat = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Only the cursor is passed for closing, since the database handle is shared with the
			// caller's transaction.
			closeDb(cs, null, false);
		}

		return isRepeat;
	}

	/**
	 * Loads up to 10 one-to-one messages in ascending time. The table is chosen by userid, and
	 * rows are matched on sid = userid. Integer.MAX_VALUE as firstMsgId asks for the newest page.
	 * Any other value asks for messages older than that stored row.
	 */
	public List<SendMsg> getlLmsgList(String sid, String userid, int firstMsgId) {
		List<SendMsg> msgs = null;
		Cursor cs1 = null;
		Cursor cs2 = null;
		Cursor cs3 = null;
		LOCK.lock();

		try {
			String tableName = getUserTableName(userid);
			SQLiteDatabase db = getDatabase();
			StringBuffer sBuffer = new StringBuffer();
			String[] selectionArgs = new String[] { userid };
			sBuffer.append("SELECT id FROM ").append(tableName)
					.append(" WHERE sid = ?");
			// Default query for the first page: the 10 newest ids for this peer.
			sBuffer.append(" ORDER BY time DESC LIMIT 10 OFFSET 0");

			// 不带分页条件时为初次加载，否则查询该消息之前的数据
			if (firstMsgId != Integer.MAX_VALUE) {
				// Looks up the anchor row's time so the next page can stop strictly before it.
				sBuffer = new StringBuffer();
				sBuffer.append("SELECT time FROM ").append(tableName)
						.append(" WHERE id = '");
				sBuffer.append(firstMsgId);
				sBuffer.append("'");

				cs2 = db.rawQuery(sBuffer.toString(), null);
				// If the anchor id is not found, the buffer still holds this time query and the
				// arguments are null. Re-running it returns no rows, so the method returns an
				// empty list.
				selectionArgs = null;
				if (cs2 != null && cs2.moveToFirst()) {
					sBuffer = new StringBuffer();
					sBuffer.append("SELECT id FROM ").append(tableName)
							.append(" WHERE sid = ?");
					// Rows sharing the anchor's exact time are excluded by the strict less-than.
					sBuffer.append(" AND time < " + cs2.getLong(0));
					sBuffer.append(" ORDER BY time DESC LIMIT 10 OFFSET 0");
					selectionArgs = new String[] { userid };
				}
			}

			cs1 = db.rawQuery(sBuffer.toString(), selectionArgs);

			if (cs1 != null) {
				msgs = new ArrayList<SendMsg>();
				boolean isAll = false;
				sBuffer = new StringBuffer();
				sBuffer.append("select * from ").append(tableName);
				// Builds an OR list from the selected ids. For ids 42, 41, 40 this gives "select *
				// from T where id = 42 or id = 41 or id = 40". The order by that follows turns the
				// newest-first selection into oldest-first display order.
				while ((cs1.moveToNext())) {
					if (!cs1.isFirst()) {
						sBuffer.append(" or ");
					}
					if (cs1.isFirst()) {
						sBuffer.append(" where ");
					}
					sBuffer.append("id = ").append(cs1.getInt(0));
					isAll = true;
				}

				// No ids means an empty list is returned right away, without running an unfinished
				// WHERE-less query.
				if (!isAll) {
					return new ArrayList<SendMsg>();
				}

				sBuffer.append(" order by time asc");
				cs3 = db.rawQuery(sBuffer.toString(), null);
			}

			if (cs3 != null) {
				while (cs3.moveToNext()) {
					SendMsg msg = new SendMsg();
					// Index 4 (msgid) is not read, so msg.msgid stays unset in results.
					msg.id = cs3.getInt(0);
					msg.action = cs3.getString(1);
					msg.fromid = cs3.getString(2);
					msg.text = cs3.getString(3);
					msg.toid = cs3.getString(5);
					msg.type = cs3.getInt(6);
					msg.userid = cs3.getString(7);
					msg.time = cs3.getLong(8);
					msg.lv = cs3.getString(9);
					msg.sid = cs3.getString(10);
					msg.gid = cs3.getString(11);
					msg.sendflag = cs3.getString(12);
					msgs.add(msg);
				}
			}

			if (msgs != null) {
				return msgs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs1 != null) {
				cs1.close();
			}

			if (cs2 != null) {
				cs2.close();
			}

			if (cs3 != null) {
				cs3.close();
			}

			LOCK.unlock();
		}

		// Reached after an exception, so callers always get a non-null list.
		return new ArrayList<SendMsg>();
	}

	/**
	 * Same paging as the three-argument version, with pageSize in place of 10. It also attaches
	 * the sender's nickName and userPic from chat_user_info.
	 */
	public List<SendMsg> getlLmsgList(String sid, String userid,
			int firstMsgId, int pageSize) {
		List<SendMsg> msgs = null;
		Cursor cs1 = null;
		Cursor cs2 = null;
		Cursor cs3 = null;
		LOCK.lock();

		try {
			String tableName = getUserTableName(userid);
			SQLiteDatabase db = getDatabase();
			StringBuffer sBuffer = new StringBuffer();
			String[] selectionArgs = new String[] { userid };
			sBuffer.append("SELECT id FROM ").append(tableName)
					.append(" WHERE sid = ?");
			// pageSize is concatenated into the SQL. 0 yields an empty page, and in SQLite a
			// negative LIMIT means no limit.
			sBuffer.append(" ORDER BY time DESC LIMIT " + pageSize
					+ " OFFSET 0");

			// 不带分页条件时为初次加载，否则查询该消息之前的数据
			if (firstMsgId != Integer.MAX_VALUE) {
				sBuffer = new StringBuffer();
				sBuffer.append("SELECT time FROM ").append(tableName)
						.append(" WHERE id = '");
				sBuffer.append(firstMsgId);
				sBuffer.append("'");

				cs2 = db.rawQuery(sBuffer.toString(), null);
				selectionArgs = null;
				if (cs2 != null && cs2.moveToFirst()) {
					sBuffer = new StringBuffer();
					sBuffer.append("SELECT id FROM ").append(tableName)
							.append(" WHERE sid = ?");
					sBuffer.append(" AND time < " + cs2.getLong(0));
					sBuffer.append(" ORDER BY time DESC LIMIT " + pageSize
							+ " OFFSET 0");
					selectionArgs = new String[] { userid };
				}
			}

			cs1 = db.rawQuery(sBuffer.toString(), selectionArgs);
			if (cs1 != null) {
				msgs = new ArrayList<SendMsg>();
				boolean isAll = false;
				sBuffer = new StringBuffer();
				// The two correlated subqueries look up the profile of a sender whose
				// chat_user_info row has type 0. When no profile exists, they yield null.
				sBuffer.append("select m.*,");
				sBuffer.append("(select t1.nickName from chat_user_info t1 where t1.miyaid=m.fromid and t1.type = 0) nickName, ");
				sBuffer.append("( select t2.userPic from chat_user_info t2 where t2.miyaid=m.fromid and t2.type = 0) userPic ");
				sBuffer.append("from ").append(tableName).append(" m");
				while ((cs1.moveToNext())) {
					if (!cs1.isFirst()) {
						sBuffer.append(" or ");
					}
					if (cs1.isFirst()) {
						sBuffer.append(" where ");
					}
					sBuffer.append("m.id = ").append(cs1.getInt(0));
					isAll = true;
				}

				if (!isAll) {
					return new ArrayList<SendMsg>();
				}

				sBuffer.append(" order by m.time asc");

				cs3 = db.rawQuery(sBuffer.toString(), null);
			}

			if (cs3 != null) {
				while (cs3.moveToNext()) {
					SendMsg msg = new SendMsg();
					msg.id = cs3.getInt(0);
					msg.action = cs3.getString(1);
					msg.fromid = cs3.getString(2);
					msg.text = cs3.getString(3);
					msg.toid = cs3.getString(5);
					msg.type = cs3.getInt(6);
					msg.userid = cs3.getString(7);
					msg.time = cs3.getLong(8);
					msg.lv = cs3.getString(9);
					msg.sid = cs3.getString(10);
					msg.gid = cs3.getString(11);
					msg.sendflag = cs3.getString(12);
					// m.* supplies the 16 table columns at indexes 0 to 15, so the subquery
					// columns nickName and userPic land at 16 and 17.
					msg.nickName = cs3.getString(16);
					msg.userPic = cs3.getString(17);

					msgs.add(msg);
				}
			}

			if (msgs != null) {
				return msgs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs1 != null) {
				cs1.close();
			}

			if (cs2 != null) {
				cs2.close();
			}

			if (cs3 != null) {
				cs3.close();
			}
			LOCK.unlock();
		}

		return new ArrayList<SendMsg>();
	}

	/**
	 * 获取指定消息之后的新消息
	 * 
	 * @param sid
	 * @param userid
	 * @param firstMsgId
	 * @return
	 */
	public List<SendMsg> getNewlLmsgList(String sid, String userid,
			int firstMsgId) {
		// Loads one-to-one messages newer than the anchor row, in ascending time, with sender
		// profiles attached. Unlike the older-page version, an anchor that is not found simply
		// drops the time filter, returning the newest 10.
		List<SendMsg> mLst = null;
		Cursor cs1 = null;
		Cursor cs2 = null;
		Cursor cs3 = null;
		LOCK.lock();

		try {
			String tableName = getUserTableName(userid);
			SQLiteDatabase db = getDatabase();
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("SELECT id FROM ").append(tableName)
					.append(" WHERE sid = ?");

			if (Integer.MAX_VALUE != firstMsgId) {
				StringBuffer buffer2 = new StringBuffer();
				buffer2.append("SELECT time FROM ").append(tableName)
						.append(" WHERE id = '");

				buffer2.append(firstMsgId).append("'");
				cs2 = db.rawQuery(buffer2.toString(), null);
				if (cs2 != null && cs2.moveToFirst()) {
					// Strictly later than the anchor's time, so the anchor itself is not repeated.
					sBuffer.append(" and time > " + cs2.getLong(0));
				}
			}
			// Ordering by time DESC before LIMIT takes the 10 most recent matches. When more than
			// 10 messages are newer than the anchor, those immediately after it are not among
			// them.
			sBuffer.append(" ORDER BY time DESC LIMIT 10 OFFSET 0");
			cs1 = db.rawQuery(sBuffer.toString(), new String[] { userid });
			if (cs1 != null) {
				mLst = new ArrayList<SendMsg>();
				boolean isAll = false;
				sBuffer = new StringBuffer();
				sBuffer.append("select m.*,");
				sBuffer.append("(select t1.nickName from chat_user_info t1 where t1.miyaid=m.fromid and t1.type = 0) nickName, ");
				sBuffer.append("( select t2.userPic from chat_user_info t2 where t2.miyaid=m.fromid and t2.type = 0) userPic ");
				sBuffer.append("from ").append(tableName).append(" m");
				while ((cs1.moveToNext())) {
					if (!cs1.isFirst()) {
						sBuffer.append(" or ");
					}
					if (cs1.isFirst()) {
						sBuffer.append(" where ");
					}
					sBuffer.append("m.id = ").append(cs1.getInt(0));
					isAll = true;
				}

				if (!isAll) {
					return new ArrayList<SendMsg>();
				}

				sBuffer.append(" order by m.time asc");
				cs3 = db.rawQuery(sBuffer.toString(), null);
			}

			if (cs3 != null) {
				while (cs3.moveToNext()) {
					SendMsg msg = new SendMsg();
					msg.id = cs3.getInt(0);
					msg.action = cs3.getString(1);
					msg.fromid = cs3.getString(2);
					msg.text = cs3.getString(3);
					msg.toid = cs3.getString(5);
					msg.type = cs3.getInt(6);
					msg.userid = cs3.getString(7);
					msg.time = cs3.getLong(8);
					msg.lv = cs3.getString(9);
					msg.sid = cs3.getString(10);
					msg.gid = cs3.getString(11);
					msg.sendflag = cs3.getString(12);
					msg.nickName = cs3.getString(16);
					msg.userPic = cs3.getString(17);
					mLst.add(msg);
				}
			}

			if (mLst != null) {
				return mLst;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs1 != null) {
				cs1.close();
			}

			if (cs2 != null) {
				cs2.close();
			}

			if (cs3 != null) {
				cs3.close();
			}

			LOCK.unlock();
		}

		return new ArrayList<SendMsg>();
	}

	/**
	 * Group counterpart of the older-page query, with a fixed page of 10. All rows in the group
	 * table are considered without a sid filter, and sender profiles are attached.
	 */
	public List<SendMsg> getlgmsgList(String sid, String groupid,
			int firstMsgId) {
		List<SendMsg> mLst = null;
		Cursor cs1 = null;
		Cursor cs2 = null;
		Cursor cs3 = null;
		LOCK.lock();

		try {
			SQLiteDatabase db = getDatabase();

			String tableName = getGroupTableName(groupid);
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("SELECT id FROM ").append(tableName);
			sBuffer.append(" ORDER BY time DESC LIMIT 10 OFFSET 0");
			if (Integer.MAX_VALUE != firstMsgId) {
				sBuffer = new StringBuffer();
				sBuffer.append("SELECT time FROM ").append(tableName)
						.append(" WHERE id = '");
				sBuffer.append(firstMsgId);
				sBuffer.append("'");
				// As in the user version, a missing anchor leaves this time query as the id query,
				// so the result is empty.
				cs2 = db.rawQuery(sBuffer.toString(), null);
				if (cs2 != null && cs2.moveToFirst()) {
					sBuffer = new StringBuffer();
					sBuffer.append("SELECT id FROM ").append(tableName)
							.append(" WHERE time < ");
					sBuffer.append(cs2.getLong(0));
					sBuffer.append(" ORDER BY time desc LIMIT 10 OFFSET 0");
				}
			}

			cs1 = db.rawQuery(sBuffer.toString(), null);
			if (cs1 != null) {
				mLst = new ArrayList<SendMsg>();
				boolean isAll = false;
				sBuffer = new StringBuffer();
				// Columns 16 and 17 are the nickName and userPic subqueries, after the 16 table
				// columns.
				sBuffer.append("select m.*,");
				sBuffer.append("(select t1.nickName from chat_user_info t1 where t1.miyaid=m.fromid and t1.type = 0) nickName, ");
				sBuffer.append("( select t2.userPic from chat_user_info t2 where t2.miyaid=m.fromid and t2.type = 0) userPic ");
				sBuffer.append("from ").append(tableName).append(" m");
				while ((cs1.moveToNext())) {
					if (!cs1.isFirst()) {
						sBuffer.append(" or ");
					}
					if (cs1.isFirst()) {
						sBuffer.append(" where ");
					}
					sBuffer.append("m.id = ").append(cs1.getInt(0));
					isAll = true;
				}

				if (!isAll) {
					return new ArrayList<SendMsg>();
				}

				sBuffer.append(" order by m.time asc");
				cs3 = db.rawQuery(sBuffer.toString(), null);
			}

			if (cs3 != null) {
				while (cs3.moveToNext()) {
					SendMsg msg = new SendMsg();
					msg.id = cs3.getInt(0);
					msg.action = cs3.getString(1);
					msg.fromid = cs3.getString(2);
					msg.text = cs3.getString(3);
					msg.toid = cs3.getString(5);
					msg.type = cs3.getInt(6);
					msg.userid = cs3.getString(7);
					msg.time = cs3.getLong(8);
					msg.lv = cs3.getString(9);
					msg.sid = cs3.getString(10);
					msg.gid = cs3.getString(11);
					msg.sendflag = cs3.getString(12);
					msg.nickName = cs3.getString(16);
					msg.userPic = cs3.getString(17);
					mLst.add(msg);
				}
			}

			if (mLst != null) {
				return mLst;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs1 != null) {
				cs1.close();
			}

			if (cs2 != null) {
				cs2.close();
			}

			if (cs3 != null) {
				cs3.close();
			}

			LOCK.unlock();
		}

		return new ArrayList<SendMsg>();
	}

	/**
	 * Group older-page query with a caller-chosen pageSize. It does not join chat_user_info, so
	 * nickName and userPic stay unset.
	 */
	public List<SendMsg> getlgmsgList(String sid, String groupId,
			int firstMsgId, int pageSize) {
		List<SendMsg> mLst = null;
		Cursor cs1 = null;
		Cursor cs2 = null;
		Cursor cs3 = null;
		LOCK.lock();

		try {
			SQLiteDatabase db = getDatabase();
			String tableName = getGroupTableName(groupId);
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("select id from ").append(tableName);
			sBuffer.append(" ORDER BY time DESC LIMIT " + pageSize + " OFFSET 0");

			// 不带分页条件时为初次加载，否则查询该消息之前的数据
			if (Integer.MAX_VALUE != firstMsgId) {
				sBuffer = new StringBuffer();
				sBuffer.append("SELECT time FROM ").append(tableName)
						.append(" WHERE id = '");
				sBuffer.append(firstMsgId);
				sBuffer.append("'");
				cs2 = db.rawQuery(sBuffer.toString(), null);
				if (cs2 != null && cs2.moveToFirst()) {
					sBuffer = new StringBuffer();
					sBuffer.append("SELECT id FROM ").append(tableName)
							.append(" WHERE time < ");
					sBuffer.append(cs2.getLong(0));
					sBuffer.append(" ORDER BY time DESC LIMIT " + pageSize
							+ " OFFSET 0");
				}
			}

			cs1 = db.rawQuery(sBuffer.toString(), null);
			if (cs1 != null) {
				mLst = new ArrayList<SendMsg>();
				boolean isAll = false;
				sBuffer = new StringBuffer();
				// Plain select *, so only the 16 table columns exist and indexes 16 and 17 must
				// not be read here.
				sBuffer.append("select * ");
				sBuffer.append("from ").append(tableName).append(" m");

				while ((cs1.moveToNext())) {
					if (!cs1.isFirst()) {
						sBuffer.append(" or ");
					}
					if (cs1.isFirst()) {
						sBuffer.append(" where ");
					}
					sBuffer.append("m.id = ").append(cs1.getInt(0));
					isAll = true;
				}

				if (!isAll) {
					return new ArrayList<SendMsg>();
				}

				sBuffer.append(" order by m.time asc");

				cs3 = db.rawQuery(sBuffer.toString(), null);
			}

			if (cs3 != null) {
				while (cs3.moveToNext()) {
					SendMsg msg = new SendMsg();
					msg.id = cs3.getInt(0);
					msg.action = cs3.getString(1);
					msg.fromid = cs3.getString(2);
					msg.text = cs3.getString(3);
					msg.toid = cs3.getString(5);
					msg.type = cs3.getInt(6);
					msg.userid = cs3.getString(7);
					msg.time = cs3.getLong(8);
					msg.lv = cs3.getString(9);
					msg.sid = cs3.getString(10);
					msg.gid = cs3.getString(11);
					msg.sendflag = cs3.getString(12);

					mLst.add(msg);
				}
			}

			if (mLst != null) {
				return mLst;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs1 != null) {
				cs1.close();
			}

			if (cs2 != null) {
				cs2.close();
			}

			if (cs3 != null) {
				cs3.close();
			}

			LOCK.unlock();
		}

		return new ArrayList<SendMsg>();
	}

	/**
	 * Group counterpart of getNewlLmsgList without profile columns. A missing anchor falls back to
	 * the newest 10, and when more than 10 rows are newer, the 10 most recent are taken.
	 */
	public List<SendMsg> getNewlgmsgList(String sid, String groupid,
			int firstMsgId) {
		List<SendMsg> mLst = null;
		Cursor cs1 = null;
		Cursor cs2 = null;
		Cursor cs3 = null;
		LOCK.lock();

		try {
			SQLiteDatabase db = getDatabase();
			String tableName = getGroupTableName(groupid);
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("select id from ").append(tableName);
			if (Integer.MAX_VALUE != firstMsgId) {
				StringBuffer bufffer2 = new StringBuffer();
				bufffer2.append("SELECT time FROM ").append(tableName)
						.append(" WHERE id = '");
				cs2 = db.rawQuery(bufffer2.append(firstMsgId).append("'")
						.toString(), null);
				if (cs2 != null && cs2.moveToFirst()) {
					// Added before ORDER BY so the filter applies to the id selection.
					sBuffer.append(" where time > " + cs2.getLong(0));
				}
			}

			sBuffer.append(" ORDER BY time DESC LIMIT 10 OFFSET 0");
			cs1 = db.rawQuery(sBuffer.toString(), null);
			if (cs1 != null) {
				mLst = new ArrayList<SendMsg>();
				boolean isAll = false;
				sBuffer = new StringBuffer();
				sBuffer.append("select * ");
				sBuffer.append("from ").append(tableName).append(" m");

				while ((cs1.moveToNext())) {
					if (!cs1.isFirst()) {
						sBuffer.append(" or ");
					}
					if (cs1.isFirst()) {
						sBuffer.append(" where ");
					}
					sBuffer.append("m.id = ").append(cs1.getInt(0));
					isAll = true;
				}

				if (!isAll) {
					return new ArrayList<SendMsg>();
				}

				sBuffer.append(" order by m.time asc");

				cs3 = db.rawQuery(sBuffer.toString(), null);
			}

			if (cs3 != null) {
				while (cs3.moveToNext()) {
					SendMsg msg = new SendMsg();
					msg.id = cs3.getInt(0);
					msg.action = cs3.getString(1);
					msg.fromid = cs3.getString(2);
					msg.text = cs3.getString(3);
					msg.toid = cs3.getString(5);
					msg.type = cs3.getInt(6);
					msg.userid = cs3.getString(7);
					msg.time = cs3.getLong(8);
					msg.lv = cs3.getString(9);
					msg.sid = cs3.getString(10);
					msg.gid = cs3.getString(11);
					msg.sendflag = cs3.getString(12);

					mLst.add(msg);
				}
			}

			if (mLst != null) {
				return mLst;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs1 != null) {
				cs1.close();
			}

			if (cs2 != null) {
				cs2.close();
			}

			if (cs3 != null) {
				cs3.close();
			}

			LOCK.unlock();
		}

		return new ArrayList<SendMsg>();
	}

	/**
	 * Sets sendflag and time for one row, but writes only when the stored flag differs from the
	 * new one. It returns true on any run that does not throw, including when no row has that id
	 * or the flag was already equal.
	 */
	public boolean updatemsg(String id, String flag, Long time,
			String resource, String toid) {
		SQLiteDatabase db = null;
		Cursor cs = null;
		boolean isTran = false;
		LOCK.lock();

		try {
			db = getDatabase();
			StringBuffer sBuffer = new StringBuffer();
			String tableName = "";
			if (TextUtils.equals("gmsg", resource)) {
				tableName = getGroupTableName(toid);
			} else {
				tableName = getUserTableName(toid);
			}

			sBuffer.append("select sendflag from ").append(tableName);
			sBuffer.append(" where id = ?");
			cs = db.rawQuery(sBuffer.toString(),
					new String[] { String.valueOf(id) });
			// A null flag makes equals throw, which is caught, and the method returns false.
			if (cs != null && cs.moveToFirst()
					&& !flag.equals(cs.getString(0))) {
				db.beginTransaction();
				isTran = true;
				StringBuffer sBuffer2 = new StringBuffer();
				sBuffer2.append("update ").append(tableName);
				sBuffer2.append(" set sendflag = ?,");
				// A null time stamps the row with the current clock in milliseconds, written as a
				// quoted text value like the other time columns.
				sBuffer2.append("time ='")
						.append(time == null ? System.currentTimeMillis()
								: time.longValue()).append("'");
				sBuffer2.append(" where id = ?");

				db.execSQL(sBuffer2.toString(),
						new Object[] { flag, String.valueOf(id) });
				db.setTransactionSuccessful();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}

			if (db != null && isTran) {
				db.endTransaction();
			}

			LOCK.unlock();
		}
		return false;
	}

	/**
	 * Fetches one row by local id from the group or user table chosen by action and toid. It
	 * returns null when the row is absent or an error occurs. It runs without LOCK.
	 */
	public SendMsg getMsg(String id, String toid, String action) {
		SendMsg msg = null;
		SQLiteDatabase db = null;
		Cursor cs = null;

		try {
			String tableName = "";
			if (TextUtils.equals("gmsg", action)) {
				tableName = getGroupTableName(toid);
			} else {
				tableName = getUserTableName(toid);
			}

			db = getDatabase();
			StringBuffer bufffer = new StringBuffer();
			bufffer.append("select * from ").append(tableName).append(" where id = ?");
			cs = db.rawQuery(bufffer.toString(),
					new String[] { String.valueOf(id) });
			if (cs != null) {
				// id is the primary key, so at most one row matches, and msgid (column 4) is not
				// loaded.
				while (cs.moveToNext()) {
					msg = new SendMsg();
					msg.id = cs.getInt(0);
					msg.action = cs.getString(1);
					msg.fromid = cs.getString(2);
					msg.text = cs.getString(3);
					msg.toid = cs.getString(5);
					msg.type = cs.getInt(6);
					msg.userid = cs.getString(7);
					msg.time = cs.getLong(8);
					msg.lv = cs.getString(9);
					msg.sid = cs.getString(10);
					msg.gid = cs.getString(11);
					msg.sendflag = cs.getString(12);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}

		}
		return msg;
	}

	/**
	 * 更新消息的本地路径信息
	 * 
	 * @param id
	 * @param text
	 * @param resource
	 * @param toid
	 * @return
	 */
	public boolean updatepath(Integer id, String text, String resource,
			String toid) {
		// Replaces a row's text, for example with a local file path, and moves its time to now,
		// which changes its position in time-ordered pages. It returns true even when the row does
		// not exist.
		boolean isTemp = false;
		SQLiteDatabase db = null;
		Cursor cs = null;
		LOCK.lock();

		try {
			db = getDatabase();
			StringBuffer buffer1 = new StringBuffer();
			String tableName = "";
			if (TextUtils.equals("gmsg", resource)) {
				tableName = getGroupTableName(toid);
			} else {
				tableName = getUserTableName(toid);
			}

			buffer1.append("select id from ").append(tableName);
			// id is an Integer appended into the SQL, so a null id produces "id = null", which
			// matches nothing.
			buffer1.append(" where id = ").append(id);

			cs = db.rawQuery(buffer1.toString(), null);
			if ((cs != null) && (cs.moveToFirst())) {
				db.beginTransaction();
				isTemp = true;
				StringBuffer buffer2 = new StringBuffer();
				buffer2.append("update ").append(tableName);
				buffer2.append(" set text = ?, ");
				buffer2.append("time = '").append(System.currentTimeMillis())
						.append("'");
				buffer2.append(" where id = ").append(id);

				db.execSQL(buffer2.toString(), new Object[] { text });
				db.setTransactionSuccessful();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}

			if ((db != null) && (isTemp)) {
				db.endTransaction();
			}
			LOCK.unlock();
		}
		return false;
	}

	/**
	 * Deletes one row by local id. It returns 1 when the delete runs, even if no row matched, and
	 * 0 if it throws.
	 */
	public int delmsg(int id, String resource, String toid) {
		SQLiteDatabase db = null;
		boolean isTempt = false;
		LOCK.lock();

		int result;
		try {
			db = getDatabase();
			StringBuffer buffers = new StringBuffer();
			String tableName = "";
			if (TextUtils.equals("gmsg", resource)) {
				tableName = getGroupTableName(toid);
			} else {
				tableName = getUserTableName(toid);
			}

			db.beginTransaction();
			isTempt = true;
			buffers.append("delete from ").append(tableName)
					.append(" where id = ").append(id);
			db.execSQL(buffers.toString());
			db.setTransactionSuccessful();

			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		} finally {
			if ((db != null) && (isTempt)) {
				db.endTransaction();
			}
			LOCK.unlock();
		}
		return result;
	}

	/**
	 * 清空聊天记录
	 * @param sid
	 * @param uid
	 * @param resource
	 * @return
	 */
	public int delAllmsg(String sid, String uid, String resource) {
		// Clears a conversation. For "gmsg" it empties the group table named by uid. Otherwise it
		// deletes only uid's rows from the shared user bucket table, leaving other peers in that
		// bucket intact.
		SQLiteDatabase db = null;
		boolean isTempt = false;
		LOCK.lock();
		int result;
		try {
			String tableName = "";
			db = getDatabase();
			StringBuffer buffer = null;
			if (TextUtils.equals("gmsg", resource)) {
				buffer = new StringBuffer();
				tableName = getGroupTableName(uid);

				db.beginTransaction();
				isTempt = true;
				buffer.append("delete from ").append(tableName);
				db.execSQL(buffer.toString());
				db.setTransactionSuccessful();
			} else {
				buffer = new StringBuffer();
				tableName = getUserTableName(uid);

				db.beginTransaction();
				isTempt = true;
				buffer.append("delete from ").append(tableName).append(" where sid = ?");
				db.execSQL(buffer.toString(), new Object[] { uid });
				db.setTransactionSuccessful();
			}

			return 1;
		} catch (Exception e) {
			// The exception is neither printed nor rethrown here, so a failure is visible to the
			// caller only as 0.
			result = 0;
		} finally {
			if ((db != null) && (isTempt)) {
				db.endTransaction();
			}
			LOCK.unlock();
		}

		return result;
	}

	/**
	 * 删除群聊天记录
	 * @param groupId
	 */
	public void dropgMsg(String groupId) {
		// Drops the whole group table. Later group inserts recreate it through createTable, and
		// reads before that fail inside their try blocks and return empty lists.
		boolean isTempt = false;
		SQLiteDatabase sqLiteDatabase = null;
		LOCK.lock();
		try {
			sqLiteDatabase = getDatabase();
			StringBuffer buffers = new StringBuffer();
			sqLiteDatabase.beginTransaction();
			isTempt = true;
			buffers.append("drop table ").append(getGroupTableName(groupId));
			sqLiteDatabase.execSQL(buffers.toString());
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((sqLiteDatabase != null) && (isTempt)) {
				sqLiteDatabase.endTransaction();
			}
			LOCK.unlock();
		}

	}

	/**
	 * 群消息未发送状态
	 * @param groupId
	 */
	public void updateGroupAllNotSent(String groupId) {
		// Marks every message of the group whose sendflag is "1" as "3". Rows with any other flag
		// are left alone.
		boolean isTempt = false;
		SQLiteDatabase sqLiteDatabase = null;
		LOCK.lock();
		
		try {
			sqLiteDatabase = getDatabase();
			sqLiteDatabase.beginTransaction();
			isTempt = true;
			ContentValues values = new ContentValues();
			values.put("sendflag", "3");
			sqLiteDatabase.update(getGroupTableName(groupId), values, "gid = ? and sendflag = ?", new String[]{groupId, "1"});
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((null != sqLiteDatabase) && isTempt) {
				sqLiteDatabase.endTransaction();
			}
			LOCK.unlock();
		}
	}
	
	/**
	 * Quoted table name for a group. For example, group "123" gives "gmsg123" in double quotes.
	 */
	private String getGroupTableName(String groupId) {
		return quoteIdentifier(new StringBuffer().append("gmsg").append(groupId).toString());
	}

	/**
	 * Buckets peers by the last character of sid. For example, "10086" maps to the quoted name
	 * msg6, shared with every other sid ending in 6. An empty sid makes substring throw, and
	 * callers catch that as a failure.
	 */
	private String getUserTableName(String sid) {
		return quoteIdentifier(new StringBuffer()
				.append("msg")
				.append(sid.substring(sid.length() - 1, sid.length()))
				.toString());
	}

	/**
	 * Wraps a name in double quotes and doubles any quote inside it. For example, a"b becomes
	 * "a""b", so the result is always read as one identifier.
	 */
	private String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * 群聊天记录超过500条时删除旧记录，仅保留id最大的300条
	 */
	public void deleteMoreGroupMsg(String groupId) {
		// Trims a group table once it holds more than 500 rows. It deletes every row whose id is
		// at most max(id) minus 300. For example, 520 rows with max id 900 lose ids up to 600,
		// leaving at most 300, or fewer if ids have gaps.
		Cursor gmsgCursor1 = null;
		SQLiteDatabase sqLiteDatabase = null;
		boolean isTempt = false;
		LOCK.lock();
		try {
			String tableName = getGroupTableName(groupId);
			sqLiteDatabase = getDatabase();
			gmsgCursor1 = sqLiteDatabase.rawQuery("select count(*) from "
					+ tableName, null);
			if (gmsgCursor1 != null && gmsgCursor1.moveToFirst()) {
				int count = gmsgCursor1.getInt(0);
				if (count > GROUP_MAX_MSG) {
					gmsgCursor1.close();
					gmsgCursor1 = null;
					gmsgCursor1 = sqLiteDatabase.rawQuery("select max(id) from "
							+ tableName, null);
					if (gmsgCursor1 != null && gmsgCursor1.moveToFirst()) {
						int maxId = gmsgCursor1.getInt(0);
						// When max(id) is 300 or less, nothing is deleted, because subtracting
						// would leave a bound of zero or below.
						if (maxId > GROUP_SAVE_MSG) {
							maxId -= GROUP_SAVE_MSG;
							sqLiteDatabase.beginTransaction();
							isTempt = true;
							sqLiteDatabase.delete(tableName, "id <= ?",
									new String[] { String.valueOf(maxId) });
							sqLiteDatabase.setTransactionSuccessful();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (gmsgCursor1 != null) {
				gmsgCursor1.close();
			}

			if (sqLiteDatabase != null && isTempt) {
				sqLiteDatabase.endTransaction();
			}
			LOCK.unlock();
		}

	}

	/**
	 * 删除历史聊天记录仅保留200条
	 */
	public void deleteMoreUserMsg(String uid) {
		// Keeps the 200 newest rows of one peer in its bucket table once it has more than 200.
		// Only rows with sid = uid are counted and deleted.
		String tableName = "";
		Cursor cs = null;
		Cursor cs1 = null;
		SQLiteDatabase db = null;
		boolean isTempt = false;
		LOCK.lock();
		try {
			tableName = getUserTableName(uid);
			db = getDatabase();
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("select count(*) from ").append(tableName);
			buffer1.append(" where sid = ?");
			cs = db.rawQuery(buffer1.toString(), new String[] { uid });
			if (cs != null && cs.moveToFirst()) {
				int count = cs.getInt(0);
				cs.close();
				if (count > USER_COUNT_MSG) {
					StringBuffer buffer2 = new StringBuffer();
					// Finds the smallest id among the 200 ids just below the peer's max id. For
					// ids 1 to 250: max is 250, the subquery takes 249 down to 50, and min is 50.
					// Deleting id <= 50 then keeps 51 to 250, exactly 200 rows.
					buffer2.append(
							"select min(v.id) id from (select id from ")
							.append(tableName).append(" where id < ");
					buffer2.append("(select max(id) from ").append(tableName)
							.append(" where sid = ?)");
					buffer2.append(" and sid = ?");
					buffer2.append(" order by id desc limit ")
							.append(USER_COUNT_MSG).append(" ) v");
					cs1 = db.rawQuery(buffer2.toString(), new String[] { uid, uid });
					if (cs1 != null && cs1.moveToFirst()) {
						int miniId = cs1.getInt(0);
						cs1.close();
						db.beginTransaction();
						isTempt = true;
						StringBuffer buffer3 = new StringBuffer();
						buffer3.append("delete from ").append(tableName);
						buffer3.append(" where id <= '").append(miniId);
						buffer3.append("' and sid = ?");
						db.execSQL(buffer3.toString(), new Object[] { uid });
						db.setTransactionSuccessful();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}

			if (cs1 != null) {
				cs1.close();
			}

			if (db != null && isTempt) {
				db.endTransaction();
			}

			LOCK.unlock();
		}

	}

	/**
	 * Reads group rows from a table named msg in the database opened for userId. They are grouped
	 * into a map from toid to messages, filtered by action "gmsg" and userid = sid. It returns
	 * null when there are none. It runs without LOCK and does not delete anything.
	 */
	public HashMap<String, ArrayList<SendMsg>> dataGroupMsg(String sid,
			String userId) {
		Object _db = null;
		Cursor cs = null;
		Cursor csz = null;
		HashMap<String, ArrayList<SendMsg>> rtnLst = null;

		try {
			_db = getDatabase(userId);
			ArrayList<String> groups = new ArrayList<String>();
			// The groupBy on toid yields each group id once.
			cs = ((SQLiteDatabase) _db).query("msg", new String[] { "toid" },
					"action = ? and userid = ?", new String[] { "gmsg", sid },
					"toid", null, null);
			if (cs != null) {
				while (cs.moveToNext()) {
					groups.add(cs.getString(0));
				}
			}

			if (groups.size() > 0) {
				int glen = groups.size();
				rtnLst = new HashMap<String, ArrayList<SendMsg>>();

				for (int i = 0; i < glen; i++) {
					String tolocal = (String) groups.get(i);

					csz = ((SQLiteDatabase) _db).query("msg", null,
							"action = ? and userid = ? and toid = ?",
							new String[] { "gmsg", sid, tolocal }, null, null,
							null);
					if (csz != null) {
						ArrayList<SendMsg> ms = new ArrayList<SendMsg>();

						while (csz.moveToNext()) {
							// Columns are read by createTable's positions. msg.id and msgid are
							// not set, so the rows carry no local id into the new tables.
							SendMsg msg = new SendMsg();
							msg.action = csz.getString(1);
							msg.fromid = csz.getString(2);
							msg.text = csz.getString(3);
							msg.toid = csz.getString(5);
							msg.type = csz.getInt(6);
							msg.userid = csz.getString(7);
							msg.time = csz.getLong(8);
							msg.lv = csz.getString(9);
							msg.sid = csz.getString(10);
							msg.gid = csz.getString(11);
							msg.sendflag = csz.getString(12);
							ms.add(msg);
						}

						rtnLst.put(tolocal, ms);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}

			if (csz != null) {
				csz.close();
			}

		}
		return rtnLst;
	}

	/**
	 * 读取msg表中的单聊消息并按sid分组，之后清空msg表
	 * @param sid 消息的userid
	 * @param userId 用于打开对应的数据库
	 * @return
	 */
	public HashMap<String, ArrayList<SendMsg>> dataUserMsg(String sid,
			String userId) {
		// Same read as dataGroupMsg for action "msg", keyed by sid. It then deletes every row of
		// the msg table, so group rows are gone after this call too. dataGroupMsg has to run first
		// if those are still needed.
		SQLiteDatabase db = null;
		Cursor cs = null;
		Cursor csz = null;
		HashMap<String, ArrayList<SendMsg>> rtnLst = null;
		ArrayList<String> users = new ArrayList<String>();
		boolean isTempt = false;
		db = getDatabase(userId);
		try {
			cs = db.query("msg", new String[] { "sid" },
					"action = ? and userid = ?", new String[] { "msg", sid },
					"sid", null, null);
			if (cs != null) {
				while (cs.moveToNext()) {
					users.add(cs.getString(0));
				}
			}

			if (users.size() > 0) {
				int len = users.size();
				rtnLst = new HashMap<String, ArrayList<SendMsg>>();

				for (int i = 0; i < len; i++) {
					String tolocal = users.get(i);
					csz = db.query("msg", null,
							"action = ? and userid = ? and sid = ?",
							new String[] { "msg", sid, tolocal }, null, null,
							null);
					if (csz != null) {
						ArrayList<SendMsg> ms = new ArrayList<SendMsg>();
						while (csz.moveToNext()) {
							SendMsg msg = new SendMsg();
							msg.action = csz.getString(1);
							msg.fromid = csz.getString(2);
							msg.text = csz.getString(3);
							msg.toid = csz.getString(5);
							msg.type = csz.getInt(6);
							msg.userid = csz.getString(7);
							msg.time = csz.getLong(8);
							msg.lv = csz.getString(9);
							msg.sid = csz.getString(10);
							msg.gid = csz.getString(11);
							msg.sendflag = csz.getString(12);
							ms.add(msg);
						}

						rtnLst.put(tolocal, ms);
					}

				}
			}
			// The delete runs even when no user rows were found. If any earlier query throws, the
			// delete is skipped and the table is kept.
			db.beginTransaction();
			isTempt = true;
			db.delete("msg", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (csz != null) {
				csz.close();
			}

			if (db != null && isTempt) {
				db.endTransaction();
			}

		}
		return rtnLst;
	}

}
