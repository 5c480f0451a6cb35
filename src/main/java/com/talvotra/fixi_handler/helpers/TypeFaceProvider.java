/*
 * Loads font files from the assets fonts folder and caches each Typeface by file name, so each
 * font is read from assets only once.
 */
package com.talvotra.fixi_handler.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * This class is a helper to use typeface.
 * 
 *
 */
public class TypeFaceProvider {
	private static final String TYPEFACE_FOLDER = "fonts";
	private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(10);

	public static Typeface getTypeFace(Context context, String fileName) {
		Typeface tempTypeface = null;
		if (fileName == null) {
			tempTypeface = null;
		}

		else {
			// A null fileName returns null. Otherwise a name such as "a.ttf" is looked up, loaded
			// from "fonts/a.ttf" on a miss, and then stored.
			tempTypeface = sTypeFaces.get(fileName);

			if (tempTypeface == null) {
				String fontPath = TYPEFACE_FOLDER + "/" + fileName;
				tempTypeface = Typeface.createFromAsset(context.getAssets(),
						fontPath);
				sTypeFaces.put(fileName, tempTypeface);
			}
		}

		return tempTypeface;
	}
}
