/*
 * Wraps SQLiteOpenHelper as a single helper for the process. The first getInstance call fixes the
 * configuration, and later calls get that same helper whatever configuration they pass. The file
 * lives at the configured folder joined with the name, and the models' create statements run when
 * SQLite creates or upgrades it.
 */
package com.talvotra.fixi_handler.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the application's database at the path its configuration gives, with a table for each model.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static DbHelper instance;
	private final IDbConfiguration configuration;

	private DbHelper(Context context, IDbConfiguration configuration) {
		super(context, new File(configuration.getDatabasePath(), configuration.getDatabaseName()).getAbsolutePath(),
				null, configuration.getDatabaseVersion());
		this.configuration = configuration;
		// Makes the folder so the file path exists before the first open; mkdirs does nothing when
		// the folder is already there.
		new File(configuration.getDatabasePath()).mkdirs();
	}

	public static synchronized DbHelper getInstance(Context context, IDbConfiguration configuration) {
		if (instance == null) {
			instance = new DbHelper(context, configuration);
		}
		return instance;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DbModel model : configuration.getModels()) {
			db.execSQL(model.getCreateStatement());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade runs every model's create statement again on the existing database.
		onCreate(db);
	}

	/**
	 * Deletes the rows of every table.
	 */
	public void delete() {
		SQLiteDatabase db = getSQLiteDatabase();
		for (DbModel model : configuration.getModels()) {
			db.delete(model.getTableName(), null, null);
		}
	}
}
