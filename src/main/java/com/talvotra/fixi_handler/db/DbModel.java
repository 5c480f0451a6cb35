/*
 * Describes one table by its create statement, name and primary key.
 */
package com.talvotra.fixi_handler.db;

public interface DbModel {
    String getCreateStatement();

    String getTableName();

    String getPrimaryKey();
}
