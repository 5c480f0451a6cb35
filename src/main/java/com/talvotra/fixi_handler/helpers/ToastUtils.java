/*
 * Shows toasts through two Toast objects kept in static fields, each created once and then reused:
 * one for plain text and one for a view the caller supplies.
 */
package com.talvotra.fixi_handler.helpers;

import android.view.View;
import android.widget.Toast;

import com.talvotra.fixi_handler.application.FixiApplication;

/**
 * This class is a Helper class for displaying the Toast.
 */
public class ToastUtils {

	private static Toast toast;
	private static Toast customToast;

	public static void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(
					FixiApplication.getFixiApplicationContext(), text,
					Toast.LENGTH_LONG);
		}
		// Setting new text on the one shared toast means repeated calls update that toast rather
		// than creating a new one each time.
		toast.setText(text);
		toast.show();
	}

	public static void showToast(View view, int gravity) {

		if (customToast == null) {
			customToast = new Toast(
					FixiApplication.getFixiApplicationContext());
		}
		// A null view reshows the toast with its earlier view, gravity and duration, and the y
		// offset is always 300.
		if (view != null) {
			customToast.setGravity(gravity, 0, 300);
			customToast.setDuration(Toast.LENGTH_LONG);
			customToast.setView(view);
		}
		customToast.show();
	}
}
