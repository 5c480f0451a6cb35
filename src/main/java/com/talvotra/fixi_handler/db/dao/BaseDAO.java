/*
 * Provides generic table access over an open SQLiteDatabase. Subclasses supply the table name and,
 * through the DAO contract, the primary key column and the mappings from entity to ContentValues
 * and from Cursor to entity. Every insert, update, delete and lookup here is built from those.
 * Rows are matched by the string form of a column value passed as a bound argument.
 */
package com.talvotra.fixi_handler.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talvotra.fixi_handler.db.DAO;

import java.util.ArrayList;

/**
 * The table operations shared by the DAOs; a subclass maps its entity to a row and back.
 */
public abstract class BaseDAO<T> implements DAO<T> {

	protected final Context context;
	protected final SQLiteDatabase db;

	public BaseDAO(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	public abstract String getTableName();

	@Override
	public void create(T entity) {
		db.insert(getTableName(), null, values(entity));
	}

	@Override
	public void update(T entity) {
		ContentValues values = values(entity);
		// The key is read back from the mapped values, so the entity must carry its primary key;
		// every mapped column is written, the key included.
		update(values.getAsString(getPrimaryColumnName()), values);
	}

	public void update(String id, ContentValues values) {
		db.update(getTableName(), values, getPrimaryColumnName() + " = ?", new String[]{id});
	}

	@Override
	public void createOrUpdate(T entity) {
		// The entity is mapped once here to get its key and again inside update or create. A row
		// with that key is updated; if there is none, a row is inserted.
		if (exists(values(entity).getAsString(getPrimaryColumnName()))) {
			update(entity);
		} else {
			create(entity);
		}
	}

	@Override
	public void delete(String id) {
		db.delete(getTableName(), getPrimaryColumnName() + " = ?", new String[]{id});
	}

	public void deleteAll() {
		db.delete(getTableName(), null, null);
	}

	@Override
	public T findByPrimaryKey(String id) {
		return findFirstByField(getPrimaryColumnName(), id);
	}

	public T findFirstByField(String field, String value) {
		// The "1" limit returns at most one row, so when several rows match, SQLite's order
		// decides which one comes back; no match returns null.
		Cursor cursor = db.query(getTableName(), null, field + " = ?", new String[]{value}, null, null, null, "1");
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean exists(String id) {
		return exists(getPrimaryColumnName(), id);
	}

	public boolean exists(String field, String value) {
		// True when at least one row has field equal to value, counted by queryNumEntries with the
		// value bound.
		return DatabaseUtils.queryNumEntries(db, getTableName(), field + " = ?", new String[]{value}) > 0;
	}

	/**
	 * Counts the rows that match the where clause (all rows when it is null).
	 */
	public int getCount(String whereClause) {
		return (int) DatabaseUtils.queryNumEntries(db, getTableName(), whereClause);
	}

	/**
	 * Runs sql unchanged and maps each row in order, so its columns must be the ones fromCursor
	 * reads; an empty result gives an empty list.
	 */
	public ArrayList<T> rawQuery(String sql) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
