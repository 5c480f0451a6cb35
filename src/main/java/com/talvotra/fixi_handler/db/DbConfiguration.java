/*
 * Keeps the database name, version, folder and table models behind IDbConfiguration. DbHelper
 * reads them to place the file and to create and clear the tables.
 */
package com.talvotra.fixi_handler.db;

import android.content.Context;

import com.talvotra.fixi_handler.models.ModelFixiIssue;

import java.util.ArrayList;
import java.util.List;

/**
 * The database's name, version, folder and tables.
 */
public class DbConfiguration implements IDbConfiguration {

	private String databaseName;
	private int databaseVersion;
	private String databasePath;
	private List<DbModel> models;

	/**
	 * Returns a new object on each call and does not use the context. ModelFixiIssue is the only
	 * model registered; DbHelper creates and clears exactly the models in this list, so a new
	 * table must be added here.
	 */
	public static IDbConfiguration getInstance(Context context, String path, String name, int version) {
		DbConfiguration configuration = new DbConfiguration();
		configuration.setDatabasePath(path);
		configuration.setDatabaseName(name);
		configuration.setDatabaseVersion(version);
		List<DbModel> models = new ArrayList<DbModel>();
		models.add(new ModelFixiIssue());
		configuration.setModels(models);
		return configuration;
	}

	@Override
	public void setDatabaseName(String name) {
		databaseName = name;
	}

	@Override
	public void setDatabaseVersion(int version) {
		databaseVersion = version;
	}

	@Override
	public void setDatabasePath(String path) {
		databasePath = path;
	}

	@Override
	public void setModels(List<DbModel> models) {
		this.models = models;
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public int getDatabaseVersion() {
		return databaseVersion;
	}

	@Override
	public String getDatabasePath() {
		return databasePath;
	}

	@Override
	public List<DbModel> getModels() {
		return models;
	}
}
