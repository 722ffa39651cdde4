// Stand-in for xUtils 2's Selector (not served): a query on one model table.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	final Class<?> type;
	WhereBuilder where;
	String orderBy = "";
	String limit = "";

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = " ORDER BY " + column + (desc ? " DESC" : "");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = " LIMIT " + limit;
		return this;
	}

	public Class<?> getType() {
		return type;
	}

	public String getSql(String table) {
		return "SELECT * FROM " + table + (where == null ? "" : " WHERE " + where.sql) + orderBy + limit;
	}

	public String[] getArgs() {
		return where == null ? null : new String[] { where.value };
	}
}
