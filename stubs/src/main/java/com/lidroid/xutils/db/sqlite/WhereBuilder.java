// Stand-in for xUtils 2's WhereBuilder (not served): one "column op ?" condition with its value.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	public final String sql;
	public final String value;

	private WhereBuilder(String column, String op, Object value) {
		this.sql = column + " " + op + " ?";
		this.value = String.valueOf(value);
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column, op, value);
	}
}
