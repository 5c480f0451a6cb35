/*
 * Drives the launcher's login screen and the screens that follow it. signIn builds the login
 * screen, fills both fields and clicks sign in without waiting; await and awaitCrouton then poll
 * the main looper until the backend's answer shows on screen. nextActivity waits for an activity
 * start from a given screen and returns its class name. await is public and static because the
 * home and push tests share it. Tests cover field checks, wrong and right credentials, the
 * forgotten-password link, the password change on first sign-in, and the info slides.
 */
package com.talvotra.fixi_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import com.talvotra.fixi_handler.activities.ActivityChangePassword;
import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.activities.NavigationDrawerActivity;
import com.talvotra.fixi_handler.activities.ScreenSlideActivity;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Signing in, the forgotten and changed password and the info screens, from the launcher against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.shared();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Checks once before sleeping, so a condition that already holds returns at once.
        boolean ok = done.getAsBoolean();
        // At most 500 rounds of 20 ms, about ten seconds, before the assertion below fails.
        for (int i = 0; i < 500 && !ok; i++) {
            // Sleeping gives background threads time to answer; idling then runs the callbacks
            // they posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    private static boolean shows(View view, String text) {
        // Only an exact match of the whole text counts, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first over every child of a group; a view that is not a group ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static void awaitCrouton(Activity activity, String text) throws InterruptedException {
        await(() -> shows(activity.getWindow().getDecorView(), text));
        // Clears every crouton, so the message found here cannot also satisfy the next wait in the
        // same window.
        Crouton.cancelAllCroutons();
    }

    private static String nextActivity(Activity from) throws InterruptedException {
        // A one-element array lets the polling lambda keep the intent it removed from the queue.
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private static ActivityLogin signIn(String email, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        return login;
    }

    @Test
    public void signInChecksEmailAndPassword() throws Exception {
        // A preset registration id, which sign-in must copy onto the user record on the server.
        PreferenceHelper.putString("gsmRegistrationID", "gcm-7");
        // An address without a top-level domain fails the local check, which sets the error on the
        // field.
        ActivityLogin login = signIn("anna@lakeside", "x");
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.edtEmail)).getError().toString());
        awaitCrouton(signIn("anna@lakeside.test", "wrong"), login.getString(R.string.crouton_incorrect_uname_pass));
        // A correct sign-in starts the home screen; the assertions below read what sign-in stored
        // in preferences.
        assertEquals(NavigationDrawerActivity.class.getName(), nextActivity(signIn("anna@lakeside.test", "anna-pass1")));
        assertEquals(1, (int) PreferenceHelper.getInteger("PREFERECE_USER_ID"));
        assertEquals("anna@lakeside.test", PreferenceHelper.getString("emailId"));
        assertEquals("1", PreferenceHelper.getString("departmentName"));
        assertEquals(Commons.UrlClass.USER_IMAGE_URL + "anna.png", PreferenceHelper.getString("imageURL"));
        assertEquals("gcm-7", server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("gsmRegistrationID").getAsString());
        // The application no longer counts itself as showing the login screen once sign-in has
        // moved on.
        assertFalse(((FixiApplication) RuntimeEnvironment.getApplication()).isPresentingLogin());
    }

    @Test
    public void forgotPassword() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.lblForgotPassword).performClick();
        // Runs the posted work that shows the forgot-password form before its fields are used.
        shadowOf(Looper.getMainLooper()).idle();
        EditText email = login.findViewById(R.id.edtForgotPasswordEmail);
        email.setText("nobody@lakeside.test");
        login.findViewById(R.id.btnForgotPasswordContinue).performClick();
        // An unknown address gets the not-registered crouton and leaves the form open for a second
        // try.
        awaitCrouton(login, login.getString(R.string.crouton_alert_not_registerd_user));
        email.setText("bram@lakeside.test");
        login.findViewById(R.id.btnForgotPasswordContinue).performClick();
        await(() -> login.getString(R.string.toast_forgot_password_link_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.relativeParent).getVisibility());
        // The backend records the link request under the address that was entered.
        assertEquals("bram@lakeside.test", server.data().getAsJsonArray("passwordLinks").get(0).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void changePasswordOnFirstSignIn() throws Exception {
        // This account's first sign-in leads to the change-password screen rather than home.
        assertEquals(ActivityChangePassword.class.getName(), nextActivity(signIn("bram@lakeside.test", "welcome1")));
        ActivityChangePassword screen = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtChangePassword)).setText("new-pass1");
        EditText retype = screen.findViewById(R.id.edtRetypePassword);
        // A mismatch is caught locally, before anything reaches the backend.
        retype.setText("other");
        screen.findViewById(R.id.btnConfirmPasswordChange).performClick();
        awaitCrouton(screen, screen.getString(R.string.error_password_not_matching));
        retype.setText("new-pass1");
        // The screen sends the old password from this preference, so a wrong value brings back the
        // backend's own message.
        PreferenceHelper.putString("old_password", "wrong");
        screen.findViewById(R.id.btnConfirmPasswordChange).performClick();
        awaitCrouton(screen, "The old password is not correct");
        PreferenceHelper.putString("old_password", "welcome1");
        screen.findViewById(R.id.btnConfirmPasswordChange).performClick();
        // The flag is set only after the backend accepts the change.
        await(() -> PreferenceHelper.getBoolean("is_password_changed"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.dialog_new_password_set), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog moves on to the info slides.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ScreenSlideActivity.class.getName(), nextActivity(screen));
        assertEquals("new-pass1", server.data().getAsJsonArray("users").get(1).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void infoScreens() throws Exception {
        // With both flags already set, the login screen skips sign-in and forwards straight to the
        // slides.
        PreferenceHelper.putBoolean("logged_in", true);
        PreferenceHelper.putBoolean("is_password_changed", true);
        assertEquals(ScreenSlideActivity.class.getName(), nextActivity(Robolectric.buildActivity(ActivityLogin.class).setup().get()));
        ScreenSlideActivity slides = Robolectric.buildActivity(ScreenSlideActivity.class).setup().get();
        ViewPager pager = slides.findViewById(R.id.pager);
        // Jumps to the last page; the pager keeps neighbouring pages as children, so the loop
        // clicks whichever start button is visible.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.btnGetStarted);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
        // Finishing the slides marks them as seen and opens the home screen.
        assertTrue(PreferenceHelper.getBoolean("is_info_screens_viewed"));
        assertEquals(NavigationDrawerActivity.class.getName(), nextActivity(slides));
    }
}
