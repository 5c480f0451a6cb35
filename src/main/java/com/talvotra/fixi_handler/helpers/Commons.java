package com.talvotra.fixi_handler.helpers;

/**
 * Application wide constants: the backend's URLs, intent actions and broadcast actions.
 */
public class Commons {

	public static class UrlClass {
		/**
		 * The backend's base URL, from the setting fixi.base_url (a system property); the default is
		 * a backend on this machine.
		 */
		public static final String BASE_URL = System.getProperty("fixi.base_url", "http://localhost:8080/");
		public static final String BASE_APPLICATION_KEY = System.getProperty("fixi.application_key", "fixi-handler-key");
		public static final String BASE_NOTIFICATION_HUB_PATH = "fixi-handler-hub";
		public static final String BASE_NOTIFICATION_HUB_CONN_STRING = "Endpoint=" + BASE_URL + "hub";
		public static final String ISSUE_IMAGE_URL = BASE_URL + "blob/issue/";
		public static final String SOLVED_ISSUE_IMAGE_URL = BASE_URL + "blob/solvedissue/";
		public static final String USER_IMAGE_URL = BASE_URL + "blob/user/";
	}

	public static class IntentFilters {
		public static final String ACTION_CREATE_ISSUE = "com.talvotra.fixi_handler.ACTION_CREATE_ISSUE";
		public static final String ACTION_FROM_NOTIFICATION = "com.talvotra.fixi_handler.ACTION_FROM_NOTIFICATION";
	}

	public static class ReceiverConstants {
		public static final String ACTION_MY_ISSUES_LOADED = "com.talvotra.fixi_handler.ACTION_MY_ISSUES_LOADED";
		public static final String ACTION_DEPARTMENT_ISSUES_LOADED = "com.talvotra.fixi_handler.ACTION_DEPARTMENT_ISSUES_LOADED";
	}
}
