// Stand-in for xUtils 2's DbUtils (not served): stores model objects in SQLite, one table per
// model class (its simple name), one column per non-static field; a field "id" is the row key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	public void save(Object entity) throws DbException {
		try {
			begin();
			long id = db.insertOrThrow(table(entity.getClass()), null, values(entity));
			// Unlike xUtils, where save leaves the entity's id untouched and saveBindingId is the
			// call that writes it back, this stub always writes the new row id into the id field,
			// cast to int.
			idField(entity.getClass()).set(entity, (int) id);
			end();
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		try {
			begin();
			for (Object entity : entities) {
				ContentValues values = values(entity);
				int id = idField(entity.getClass()).getInt(entity);
				if (id != 0) {
					values.put("id", id);
				}
				id = (int) db.insertWithOnConflict(table(entity.getClass()), null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
				idField(entity.getClass()).set(entity, id);
			}
			end();
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			db.delete(table(entity.getClass()), "id = ?",
					new String[] { String.valueOf(idField(entity.getClass()).get(entity)) });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		try {
			db.delete(table(type), where.sql, new String[] { where.value });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		for (Object entity : entities) {
			delete(entity);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			Class<?> type = selector.getType();
			cursor = db.rawQuery(selector.getSql(table(type)), selector.getArgs());
			while (cursor.moveToNext()) {
				Object entity = type.newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(field.getName());
					// Only String, long and int fields are read back. Any other type goes through
					// setInt, which throws IllegalArgumentException for boolean or boxed fields,
					// whereas xUtils converts many more column types.
					if (field.getType() == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (field.getType() == long.class) {
						field.setLong(entity, cursor.getLong(index));
					} else {
						field.setInt(entity, cursor.getInt(index));
					}
				}
				result.add((T) entity);
			}
		} catch (Exception e) {
			throw fail(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public long count(Class<?> type) throws DbException {
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table(type), null);
			cursor.moveToFirst();
			long count = cursor.getLong(0);
			cursor.close();
			return count;
		} catch (Exception e) {
			throw fail(e);
		}
	}

	private void begin() {
		if (allowTransaction) {
			db.beginTransaction();
		}
	}

	private void end() {
		if (allowTransaction) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	private DbException fail(Exception e) {
		if (allowTransaction && db.inTransaction()) {
			db.endTransaction();
		}
		return new DbException(e);
	}

	/** Creates the class's table on first use and returns its name. */
	private String table(Class<?> type) {
		// The table is named after the simple class name. xUtils uses the full class name with
		// dots turned into underscores, unless @Table names the table.
		String name = type.getSimpleName();
		if (tables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				if (field.getName().equals("id")) {
					continue;
				}
				sql.append(", ").append(field.getName())
						.append(field.getType() == String.class ? " TEXT" : " INTEGER");
				if (field.isAnnotationPresent(NotNull.class)) {
					sql.append(" NOT NULL");
				}
				if (field.isAnnotationPresent(Unique.class)) {
					sql.append(" UNIQUE");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		for (Field field : columns(type)) {
			if (field.getName().equals("id")) {
				return field;
			}
		}
		throw new IllegalArgumentException(type + " has no id");
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			if (!field.getName().equals("id")) {
				Object value = field.get(entity);
				values.put(field.getName(), value == null ? null : String.valueOf(value));
			}
		}
		return values;
	}
}
