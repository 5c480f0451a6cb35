/*
 * Maps reported issues between ModelFixiIssue objects and the TableIssue SQLite table, which keeps
 * a flattened copy of each issue with its category, department, handler and owner fields.
 * CREATE_TABLE is built from the column constants, values writes an entity under those same names,
 * and fromCursor reads them back, so all three must change together. The constructor hands the
 * context and open database straight to BaseDAO.
 */
package com.talvotra.fixi_handler.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvotra.fixi_handler.helpers.BooleanUtils;
import com.talvotra.fixi_handler.models.ModelFixiIssue;

public class DaoIssue extends BaseDAO<ModelFixiIssue> {

    /**
     * The column names are not final, but CREATE_TABLE is final and concatenated once when the
     * class loads, so reassigning a name later would change what values and fromCursor use without
     * changing the schema that gets created.
     */
    public static String COLUMN_ISSUE_ID = "issue_id";
    public static String COLUMN_IMAGE_NAME = "issue_image_name";
    public static String COLUMN_TITLE = "issue_title";
    public static String COLUMN_LAT = "issue_lat";
    public static String COLUMN_LON = "issue_lon";
    public static String COLUMN_ADDRESS = "issue_address";
    /**
     * Support and comment counts are kept as TEXT and passed as strings in both directions, so no
     * numeric parsing happens for them.
     */
    public static String COLUMN_SUPPORT_COUNT = "issue_support_count";
    public static String COLUMN_COMMENT_COUNT = "issue_comment_count";
    public static String COLUMN_STATUS = "issue_status";
    public static String COLUMN_REPORTED_DATE = "issue_reportedDate";
    public static String COLUMN_DESCRIPTION = "issue_description";

    public static String COLUMN_CATEGORY_ID = "issue_category";
    public static String COLUMN_CATEGORY_NAME = "issue_category_name";
    public static String COLUMN_CATEGORY_INTERNAL_NAME = "issue_category_internal_name";

    public static String COLUMN_DEPARTMENT_ID = "issue_department_id";
    public static String COLUMN_DEPARTMENT_NAME = "issue_department_name";

    public static String COLUMN_HANDLER_ID = "issue_handler_id";
    public static String COLUMN_HANDLER_NAME = "issue_handler_name";
    public static String COLUMN_HANDLER_EMAIL = "issue_handler_email";

    public static String COLUMN_ISSUE_OWNER_ID = "issue_owner_id";

    public static String COLUMN_IS_ME = "is_me";
    public static String COLUMN_IS_DEPARTMENT = "is_department";

    public static String TABLE_NAME = "TableIssue";

    /**
     * issue_id is a plain INTEGER column with no PRIMARY KEY or UNIQUE constraint, so the schema
     * allows several rows with the same id even though getPrimaryColumnName reports it as the key.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_ISSUE_ID + " INTEGER," +
            COLUMN_TITLE + " TEXT," +
            COLUMN_LAT + " REAL," +
            COLUMN_LON + " REAL," +
            COLUMN_IMAGE_NAME + " TEXT," +
            COLUMN_ADDRESS + " TEXT," +
            COLUMN_SUPPORT_COUNT + " TEXT," +
            COLUMN_COMMENT_COUNT + " TEXT," +
            COLUMN_STATUS + " INTEGER," +
            COLUMN_REPORTED_DATE + " TEXT," +
            COLUMN_DESCRIPTION + " TEXT," +
            COLUMN_CATEGORY_ID + " INTEGER," +
            COLUMN_CATEGORY_NAME + " TEXT," +
            COLUMN_CATEGORY_INTERNAL_NAME + " TEXT," +
            COLUMN_DEPARTMENT_ID + " INTEGER," +
            COLUMN_DEPARTMENT_NAME + " TEXT," +
            COLUMN_HANDLER_ID + " INTEGER," +
            COLUMN_HANDLER_NAME + " TEXT," +
            COLUMN_HANDLER_EMAIL + " TEXT," +
            COLUMN_IS_ME + " INTEGER," +
            COLUMN_IS_DEPARTMENT + " INTEGER," +
            COLUMN_ISSUE_OWNER_ID + " INTEGER )";

    public DaoIssue(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getPrimaryColumnName() {
        return COLUMN_ISSUE_ID;
    }

    /**
     * Builds a ModelFixiIssue from the row the cursor is on, locating each column by name, so the
     * query must select every column listed here or getColumnIndex yields -1 and the getter fails.
     */
    @Override
    public ModelFixiIssue fromCursor(Cursor cursor) {
        ModelFixiIssue modelIssue = new ModelFixiIssue();
        // The id columns read this way are fetched as strings and parsed: a stored 42 comes back
        // as "42" and parses to 42, while a NULL gives a null string that makes parseInt throw, so
        // these columns must be filled in every row.
        modelIssue.setIssueId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_ISSUE_ID))));
        modelIssue.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        // Coordinates are REAL columns and come back as doubles with no conversion.
        modelIssue.setLat(cursor.getDouble(cursor.getColumnIndex(COLUMN_LAT)));
        modelIssue.setLon(cursor.getDouble(cursor.getColumnIndex(COLUMN_LON)));
        modelIssue.setImageName(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_NAME)));
        modelIssue.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
        modelIssue.setTotalSupports(cursor.getString(cursor.getColumnIndex(COLUMN_SUPPORT_COUNT)));
        modelIssue.setCommentsCount(cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT_COUNT)));
        modelIssue.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
        modelIssue.setReportedDate(cursor.getString(cursor.getColumnIndex(COLUMN_REPORTED_DATE)));
        modelIssue.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
        modelIssue.setCategoryID(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY_ID))));
        modelIssue.setCategoryName(cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY_NAME)));
        modelIssue.setCategoryInternalName(cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY_INTERNAL_NAME)));
        modelIssue.setDepartmentID(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_DEPARTMENT_ID))));
        modelIssue.setDepartmentName(cursor.getString(cursor.getColumnIndex(COLUMN_DEPARTMENT_NAME)));
        modelIssue.setHandlerID(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_HANDLER_ID))));
        modelIssue.setHandlerName(cursor.getString(cursor.getColumnIndex(COLUMN_HANDLER_NAME)));
        modelIssue.setHandlerEmail(cursor.getString(cursor.getColumnIndex(COLUMN_HANDLER_EMAIL)));
        modelIssue.setUserId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_ISSUE_OWNER_ID))));
        // intToBool here is paired with boolToInt in values; the two must agree for a flag to
        // survive a write and read.
        modelIssue.setMy(BooleanUtils.intToBool(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_ME))));
        modelIssue.setDepart(BooleanUtils.intToBool(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DEPARTMENT))));
        return modelIssue;
    }

    /**
     * Produces the column-to-value map for inserting or updating one issue, using the same column
     * constants fromCursor reads.
     */
    @Override
    public ContentValues values(ModelFixiIssue modelFixiIssue) {
        ContentValues values = new ContentValues();
        // Because the column is not unique, keeping one row per issue id depends on the caller
        // choosing between insert and update.
        values.put(COLUMN_ISSUE_ID, modelFixiIssue.getIssueId());
        values.put(COLUMN_TITLE, modelFixiIssue.getTitle());
        values.put(COLUMN_LAT, modelFixiIssue.getLat());
        values.put(COLUMN_LON, modelFixiIssue.getLon());
        values.put(COLUMN_IMAGE_NAME, modelFixiIssue.getImageName());
        values.put(COLUMN_ADDRESS, modelFixiIssue.getAddress());
        values.put(COLUMN_SUPPORT_COUNT, modelFixiIssue.getTotalSupports());
        values.put(COLUMN_COMMENT_COUNT, modelFixiIssue.getCommentsCount());
        values.put(COLUMN_STATUS, modelFixiIssue.getStatus());
        values.put(COLUMN_REPORTED_DATE, modelFixiIssue.getReportedDate());
        values.put(COLUMN_DESCRIPTION, modelFixiIssue.getDescription());
        values.put(COLUMN_CATEGORY_ID, modelFixiIssue.getCategoryID());
        values.put(COLUMN_CATEGORY_NAME, modelFixiIssue.getCategoryName());
        values.put(COLUMN_CATEGORY_INTERNAL_NAME, modelFixiIssue.getCategoryInternalName());
        values.put(COLUMN_DEPARTMENT_ID, modelFixiIssue.getDepartmentID());
        values.put(COLUMN_DEPARTMENT_NAME, modelFixiIssue.getDepartmentName());
        values.put(COLUMN_HANDLER_ID, modelFixiIssue.getHandlerID());
        values.put(COLUMN_HANDLER_NAME, modelFixiIssue.getHandlerName());
        values.put(COLUMN_HANDLER_EMAIL, modelFixiIssue.getHandlerEmail());
        values.put(COLUMN_ISSUE_OWNER_ID, modelFixiIssue.getUserId());
        // The is_me and is_department columns are INTEGER, so the booleans go through boolToInt
        // before being stored.
        values.put(COLUMN_IS_ME, BooleanUtils.boolToInt(modelFixiIssue.isMy()));
        values.put(COLUMN_IS_DEPARTMENT, BooleanUtils.boolToInt(modelFixiIssue.isDepart()));
        return values;
    }
}
