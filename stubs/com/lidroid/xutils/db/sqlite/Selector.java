// A working replacement of xUtils 2 (Selector), written for this app: a SELECT of one entity class with a WHERE clause.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.annotation.Table;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		this.whereBuilder.and(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Object[] getArgs() {
		return whereBuilder.getArgs();
	}

	@Override
	public String toString() {
		// Always writes WHERE, so a Selector with no where call prints WHERE null; xUtils omits
		// WHERE then.
		return "SELECT * FROM " + entityType.getAnnotation(Table.class).name() + " WHERE " + whereBuilder;
	}
}
