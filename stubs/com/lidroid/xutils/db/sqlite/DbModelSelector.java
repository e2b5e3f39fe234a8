// A working replacement of xUtils 2 (DbModelSelector), written for this app: the SQL of a Selector grouped by one column.
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector {
	private final Selector selector;
	private final String groupByColumnName;

	protected DbModelSelector(Selector selector, String groupByColumnName) {
		this.selector = selector;
		this.groupByColumnName = groupByColumnName;
	}

	/**
	 * Without a group-by column every column is selected; the ? values stay the selector's.
	 */
	@Override
	public String toString() {
		String sql = selector.toString();
		return groupByColumnName == null ? sql
				: "SELECT " + groupByColumnName + sql.substring("SELECT *".length()) + " GROUP BY " + groupByColumnName;
	}
}
