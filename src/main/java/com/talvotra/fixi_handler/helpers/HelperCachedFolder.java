package com.talvotra.fixi_handler.helpers;

import com.talvotra.fixi_handler.application.FixiApplication;

import java.io.File;

public class HelperCachedFolder {

	/**
	 * Deletes the files the application cached: its cache folder and the images it stored.
	 */
	public static void removeCachedFiles() {
		FixiApplication application = (FixiApplication) FixiApplication.getFixiApplicationContext();
		delete(application.getCacheDir());
		delete(new File(application.getImageFolderPath()));
		delete(new File(application.getThumbnailsFolderpath()));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
				child.delete();
			}
		}
	}
}
