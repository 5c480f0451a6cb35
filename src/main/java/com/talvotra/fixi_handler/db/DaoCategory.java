/*
 * Maps issue categories between ModelIssueType objects and the TABLE_CATEGORY SQLite table by
 * overriding the table name, key column, row reader and value writer of BaseDAO. fromCursor and
 * values use the same two column constants, so a row written by one reads back through the other.
 */
package com.talvotra.fixi_handler.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvotra.fixi_handler.db.dao.BaseDAO;
import com.talvotra.fixi_handler.models.ModelIssueType;

public class DaoCategory extends BaseDAO<ModelIssueType> {

    public static final String TABLE_NAME = "TABLE_CATEGORY";
    public static final String COLUMN_CATEGORY_ID = "CATEGORY_ID";
    public static final String COLUMN_TITLE = "TITLE";

    /**
     * IF NOT EXISTS makes running this statement against an existing table a no-op instead of an
     * error.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_CATEGORY_ID + " INTEGER PRIMARY KEY," +
            COLUMN_TITLE + " TEXT)";

    public DaoCategory(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getPrimaryColumnName() {
        return COLUMN_CATEGORY_ID;
    }

    @Override
    public ModelIssueType fromCursor(Cursor c) {
        ModelIssueType imcCategory = new ModelIssueType();
        // getColumnIndex returns -1 for a column the query did not select, so the cursor must
        // include both columns or the getter call fails.
        imcCategory.setCategoryId(c.getInt(c.getColumnIndex(COLUMN_CATEGORY_ID)));
        imcCategory.setTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)));
        return imcCategory;
    }

    @Override
    public ContentValues values(ModelIssueType modelIssueType) {
        ContentValues values = new ContentValues();
        // The id is put as a String, but the column's INTEGER affinity makes SQLite store text
        // such as "7" as the integer 7, which is why fromCursor can read it back with getInt.
        values.put(COLUMN_CATEGORY_ID, String.valueOf(modelIssueType.getCategoryId()));
        values.put(COLUMN_TITLE, modelIssueType.getTitle());
        return values;
    }
}
