/*
 * Keeps each table and API name in one place, so every caller shares one spelling. There are seven
 * table names, all prefixed SERVER_TABLE_, and one API name prefixed API_.
 */
package com.talvotra.fixi_handler.webservicehelper;

/**
 * Names of the backend's tables and custom APIs.
 */
public class Constant {
	public static final String SERVER_TABLE_USER = "user";
	public static final String SERVER_TABLE_ISSUE = "issue";
	public static final String SERVER_TABLE_SUPPORT = "support";
	public static final String SERVER_TABLE_CATEGORY = "category";
	public static final String SERVER_TABLE_COMMENT = "comment";
	public static final String SERVER_TABLE_SETTING = "setting";
	public static final String SERVER_TABLE_IMAGE = "image";
	public static final String API_SETUSERSETTING = "setusersetting";
}
