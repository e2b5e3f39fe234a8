/*
 * Merges repeated ORDER BY clauses into a single comma-separated ordering list in the generated
 * SQL.
 */
package com.zennelio.miya.sqlite;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;

public class MySelector extends DbModelSelector{

	public MySelector(Selector selector) {
		super(selector,NULL);
	}
	private static final String NULL = null;
	
	@Override
	public String toString() {
		String sql = super.toString();
		// A temporary marker shields the first clause, so "ORDER BY a ORDER BY b DESC" becomes
		// "ORDER BY a,b DESC".
		sql = sql.replaceFirst(" ORDER BY ", " ORDER 1BY ");
		sql = sql.replaceAll(" ORDER BY ", ",");
		sql = sql.replaceFirst(" ORDER 1BY ", " ORDER BY ");
		return sql;
	}
}
