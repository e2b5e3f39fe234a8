// A working replacement of xUtils 2 (DbUtils), written for this app: a small ORM over android SQLite. A class maps to its @Table, its stored fields to columns of the same names; values go in as ? parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final Map<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();

	private final String dbName;
	private final SQLiteDatabase database;

	private DbUtils(DaoConfig config) {
		dbName = config.dbName;
		database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
	}

	/**
	 * One instance per database name while it is open. A database at an older version is handed to
	 * the upgrade listener, then set to the configured version.
	 */
	public static synchronized DbUtils create(DaoConfig config) {
		DbUtils dao = daoMap.get(config.dbName);
		if (dao == null || !dao.database.isOpen()) {
			dao = new DbUtils(config);
			daoMap.put(config.dbName, dao);
		}
		int oldVersion = dao.database.getVersion();
		if (oldVersion != config.dbVersion) {
			if (oldVersion != 0) {
				config.dbUpgradeListener.onUpgrade(dao, oldVersion, config.dbVersion);
			}
			dao.database.setVersion(config.dbVersion);
		}
		return dao;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void close() {
		synchronized (DbUtils.class) {
			if (daoMap.get(dbName) == this) {
				daoMap.remove(dbName);
			}
		}
		database.close();
	}

	/**
	 * Inserts the entity. An integer id is left to SQLite and then set on the entity.
	 */
	public boolean saveBindingId(Object entity) throws DbException {
		// xUtils creates the class's table on the first save; no table is created here. The table
		// must already exist, or the insert ends in a DbException.
		Entity table = entity(entity.getClass());
		try {
			StringBuilder columns = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			if (!table.autoId) {
				columns.append(table.idColumn);
				marks.append('?');
				args.add(table.id.get(entity));
			}
			for (Field field : table.fields) {
				columns.append(columns.length() > 0 ? "," : "").append(field.getName());
				marks.append(marks.length() > 0 ? ",?" : "?");
				args.add(field.get(entity));
			}
			SQLiteStatement statement = statement("INSERT INTO " + table.name + " (" + columns + ") VALUES (" + marks + ")", args.toArray());
			long rowId;
			try {
				rowId = statement.executeInsert();
			} finally {
				statement.close();
			}
			if (rowId == -1) {
				return false;
			}
			if (table.autoId) {
				table.id.set(entity, (int) rowId);
			}
			return true;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Updates the row with the entity's id.
	 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		Entity table = entity(entity.getClass());
		try {
			update(entity, table.idColumn + " = ?", new Object[] { table.id.get(entity) }, updateColumnNames);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Updates the rows the where clause selects: the given columns only, or every stored column.
	 */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		update(entity, whereBuilder.toString(), whereBuilder.getArgs(), updateColumnNames);
	}

	private void update(Object entity, String where, Object[] whereArgs, String... updateColumnNames) throws DbException {
		Entity table = entity(entity.getClass());
		List<String> only = Arrays.asList(updateColumnNames);
		try {
			StringBuilder sets = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			for (Field field : table.fields) {
				if (only.isEmpty() || only.contains(field.getName())) {
					sets.append(sets.length() > 0 ? ", " : "").append(field.getName()).append(" = ?");
					args.add(field.get(entity));
				}
			}
			args.addAll(Arrays.asList(whereArgs));
			SQLiteStatement statement = statement("UPDATE " + table.name + " SET " + sets + " WHERE " + where, args.toArray());
			try {
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			database.execSQL("DELETE FROM " + entity(entityType).name);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * The first row the selector finds, as a new entity, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		// A missing table ends in a DbException here, where xUtils returns null.
		Entity table = entity(selector.getEntityType());
		Object[] args = selector.getArgs();
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = args[i] == null ? null : String.valueOf(args[i]);
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selector.toString() + " LIMIT 1", values);
			if (!cursor.moveToFirst()) {
				return null;
			}
			Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			read(cursor, cursor.getColumnIndex(table.idColumn), table.id, entity);
			for (Field field : table.fields) {
				read(cursor, cursor.getColumnIndex(field.getName()), field, entity);
			}
			return (T) entity;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private SQLiteStatement statement(String sql, Object[] args) {
		SQLiteStatement statement = database.compileStatement(sql);
		for (int i = 0; i < args.length; i++) {
			DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
		}
		return statement;
	}

	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (index < 0 || cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (type == String.class) {
			field.set(entity, cursor.getString(index));
		} else {
			// Every field that is not a String is read with getInt, whatever its declared type;
			// xUtils chooses a column converter by field type.
			field.set(entity, cursor.getInt(index));
		}
	}

	/**
	 * Stored are the fields of the class that are not static or @Transient; the id is the @Id field.
	 */
	private static synchronized Entity entity(Class<?> type) {
		Entity entity = entities.get(type);
		if (entity != null) {
			return entity;
		}
		entity = new Entity();
		// A class without @Table fails here, where xUtils falls back to the class name with its
		// dots turned into underscores. xUtils also takes a field named id or _id when no field
		// carries @Id; no such fallback exists here.
		entity.name = type.getAnnotation(Table.class).name();
		for (Field field : type.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)) {
				continue;
			}
			field.setAccessible(true);
			if (field.isAnnotationPresent(Id.class)) {
				entity.id = field;
			} else {
				entity.fields.add(field);
			}
		}
		String column = entity.id.getAnnotation(Id.class).column();
		entity.idColumn = column.length() > 0 ? column : entity.id.getName();
		entity.autoId = entity.id.getType() != String.class;
		entities.put(type, entity);
		return entity;
	}

	private static final class Entity {
		String name;
		Field id;
		String idColumn;
		boolean autoId;
		final List<Field> fields = new ArrayList<Field>();
	}

	public static class DaoConfig {
		private final Context context;
		private String dbName;
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext();
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}
}
