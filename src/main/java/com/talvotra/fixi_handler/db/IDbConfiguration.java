/*
 * Holds the settings for opening a database: its name, version and path, plus the DbModel tables
 * it should contain.
 */
package com.talvotra.fixi_handler.db;

import java.util.List;

public interface IDbConfiguration {

    void setDatabaseName(String name);

    void setDatabaseVersion(int version);

    void setDatabasePath(String path);

    void setModels(List<DbModel> models);

    String getDatabaseName();

    int getDatabaseVersion();

    String getDatabasePath();

    List<DbModel> getModels();
}
