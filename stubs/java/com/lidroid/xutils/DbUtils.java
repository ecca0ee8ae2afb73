// Stand-in replacing xUtils 2 (not served by any registry): stores objects in the device's SQLite,
// a table per entity class (simple class name) with a TEXT column per non-static field; values bound as parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		// The xUtils default database name is xUtils.db, not app.db.
		return new DbUtils(context.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		List<Field> fields = table(type);
		List<T> list = new ArrayList<T>();
		try {
			Cursor c = db.rawQuery("SELECT * FROM \"" + type.getSimpleName() + "\"", null);
			try {
				while (c.moveToNext()) {
					Object o = type.getDeclaredConstructor().newInstance();
					for (Field f : fields) {
						String v = c.getString(c.getColumnIndexOrThrow(f.getName()));
						if (v != null)
							f.set(o, value(f.getType(), v));
					}
					list.add((T) o);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	public void save(Object entity) throws DbException {
		List<Field> fields = table(entity.getClass());
		StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
		for (Field f : fields) {
			cols.append(cols.length() == 0 ? "" : ",").append('"').append(f.getName()).append('"');
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		exec("INSERT INTO \"" + entity.getClass().getSimpleName() + "\" (" + cols + ") VALUES (" + marks + ")",
				entity, fields);
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null)
			return;
		for (Object entity : entities) {
			List<Field> fields = table(entity.getClass());
			String t = "\"" + entity.getClass().getSimpleName() + "\"";
			StringBuilder where = new StringBuilder();
			for (Field f : fields)
				where.append(where.length() == 0 ? "" : " AND ").append('"').append(f.getName()).append("\" IS ?");
			exec("DELETE FROM " + t + " WHERE rowid IN (SELECT rowid FROM " + t
					+ (fields.isEmpty() ? "" : " WHERE " + where) + " LIMIT 1)", entity, fields);
		}
	}

	private void exec(String sql, Object entity, List<Field> fields) throws DbException {
		try {
			Object[] args = new Object[fields.size()];
			for (int i = 0; i < args.length; i++) {
				Object v = fields.get(i).get(entity);
				args[i] = v == null ? null : String.valueOf(v);
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** The stored fields of the class; creates its table on first use. */
	private List<Field> table(Class<?> type) throws DbException {
		List<Field> fields = new ArrayList<Field>();
		StringBuilder cols = new StringBuilder();
		for (Field f : type.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
				continue;
			f.setAccessible(true);
			fields.add(f);
			cols.append(cols.length() == 0 ? "" : ",").append('"').append(f.getName()).append("\" TEXT");
		}
		try {
			// Tables take the simple class name, with every column TEXT and no id key; xUtils
			// names them from the full class name and keys them by id.
			db.execSQL("CREATE TABLE IF NOT EXISTS \"" + type.getSimpleName() + "\" (" + cols + ")");
		} catch (Exception e) {
			throw new DbException(e);
		}
		return fields;
	}

	/**
	 * Only int, long and boolean are converted back from text; any other non-String field type
	 * makes findAll throw DbException, where xUtils has converters for many more types.
	 */
	private static Object value(Class<?> type, String v) {
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(v);
		if (type == long.class || type == Long.class)
			return Long.valueOf(v);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(v);
		return v;
	}
}
