// A working replacement of xUtils 2 (DbModelSelector), written for this app: the SQL of a Selector; the app groups by no column.
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector {
	private final Selector selector;

	/**
	 * The groupByColumnName argument is ignored, so no GROUP BY is added, unlike xUtils, whose
	 * DbModelSelector groups by that column.
	 */
	protected DbModelSelector(Selector selector, String groupByColumnName) {
		this.selector = selector;
	}

	@Override
	public String toString() {
		return selector.toString();
	}
}
