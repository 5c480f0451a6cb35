/*
 * Builds ActivityLogin through Robolectric in two states: once with empty preferences, to check
 * the visible form and the database the application opened, and once per added preference flag, to
 * see which activity the login screen starts next. The routing test never clears flags, so each
 * build sees every flag set before it.
 */
package com.talvotra.fixi_handler.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The launcher shows the login form on the first start and routes a signed-in handler. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginStartTest {

	@Test
	public void firstStartShowsTheLoginFormAndOpensTheDatabase() {
		// The assertions rely on the full start that setup() runs.
		ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeParent).getVisibility());
		assertNotNull(activity.findViewById(R.id.btnSignIn));
		FixiApplication application = (FixiApplication) RuntimeEnvironment.getApplication();
		// The expected path is the application's database directory joined with Fixi.db, so the
		// helper must have opened exactly that file.
		assertEquals(new File(application.getDatabaseFilePath(), "Fixi.db").getAbsolutePath(),
				application.getDbHelperInstance().getSQLiteDatabase().getPath());
	}

	@Test
	public void signedInHandlerIsRoutedByPasswordAndInfoScreens() {
		// Each later step adds one flag to those already stored, so the three checks only hold in
		// this order.
		PreferenceHelper.putBoolean("logged_in", true);
		assertEquals(ActivityChangePassword.class.getName(), nextActivity());
		PreferenceHelper.putBoolean("is_password_changed", true);
		assertEquals(ScreenSlideActivity.class.getName(), nextActivity());
		PreferenceHelper.putBoolean("is_info_screens_viewed", true);
		assertEquals(NavigationDrawerActivity.class.getName(), nextActivity());
	}

	private String nextActivity() {
		// Each call builds a fresh activity, so the routing done during its setup reads the
		// preferences as they stand at that moment.
		ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// getNextStartedActivity returns null when nothing was started, and the next line would
		// then throw.
		Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}
}
