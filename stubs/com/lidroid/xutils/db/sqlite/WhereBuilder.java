// A working replacement of xUtils 2 (WhereBuilder), written for this app: a WHERE clause of column conditions joined by AND, each value a ? parameter.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	/**
	 * A null value compares with IS NULL.
	 */
	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append(columnName);
		if (value == null) {
			sql.append(" IS NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	public Object[] getArgs() {
		return args.toArray();
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
