/*
 * Resolves the app's launcher activity from the package manager's launch intent, builds it through
 * setup(), drains the main looper, draws the decor view into a bitmap and writes it as PNG. Each
 * step depends on the one before it, so the order cannot change.
 */
package com.talvotra.fixi_handler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (the manifest's launcher activity, under the real application)
 * and saves the first screen to target/screen.png. Run by the README's start command, not by the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage returns null when the package has no launcher entry, and the
		// next line would then throw a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the decor view is
		// attached and laid out before its size is read; passing the launch intent gives the
		// activity the same intent a real launch would.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the tasks posted during startup so the frame drawn below includes their effects.
		ShadowLooper.idleMainLooper();
		View view = activity.getWindow().getDecorView();
		// At xhdpi one dp is two pixels, so a decor view filling the 360x640 dp screen gives a
		// 720x1280 bitmap; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality 100 has no effect; the relative path needs an
			// existing target directory, or the stream constructor throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Prints the base URL the build points at, so the saved screen can be matched to its
		// server.
		System.out.println("Started " + launcher.getName() + " against " + com.talvotra.fixi_handler.helpers.Commons.UrlClass.BASE_URL
				+ "; screenshot saved to target/screen.png");
	}
}
