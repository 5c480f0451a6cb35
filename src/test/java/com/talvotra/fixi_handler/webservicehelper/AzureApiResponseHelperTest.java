/*
 * Checks how AzureApiResponseHelper.isResponseValid, and in one test
 * ResponseCheckHelper.isResponseValid, judge hand-built ServiceFilterResponse replies against a
 * live ActivityLogin under Robolectric, and which message awaitCrouton then waits for. Each test
 * gets a fresh login activity, built after the shared test backend is started or reseeded. A 401
 * after sign-in must also clear the stored logged_in flag and start ActivityLogin again.
 */
package com.talvotra.fixi_handler.webservicehelper;

import static com.talvotra.fixi_handler.SignInJobsTest.awaitCrouton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AzureApiResponseHelperTest {
    private ActivityLogin login;
    private final Exception error = new Exception("reply");

    @Before
    public void openLogin() throws Exception {
        // Called before the activity is built so that a server answers at the app's base URL;
        // later calls reuse the same port with fresh seed data.
        BackendServer.shared();
        login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    @Test
    public void errorRepliesShowTheirMessage() throws Exception {
        assertFalse(AzureApiResponseHelper.isResponseValid(login, new ServiceFilterResponse(401, ""), error));
        awaitCrouton(login, login.getString(R.string.crouton_incorrect_uname_pass));
        assertFalse(AzureApiResponseHelper.isResponseValid(login, new ServiceFilterResponse(500, "boom"), error));
        awaitCrouton(login, login.getString(R.string.crouton_server_500));
        // The body is a JSON string in the code~text form the test backend uses for its errors,
        // and the text after the tilde is the message expected.
        assertFalse(AzureApiResponseHelper.isResponseValid(login, new ServiceFilterResponse(400, "\"400~Issue is closed\""), error));
        awaitCrouton(login, "Issue is closed");
        assertFalse(AzureApiResponseHelper.isResponseValid(login, null, error));
        awaitCrouton(login, login.getString(R.string.crouton_server_not_responding));
        // A null reply counts as valid only when there is no error either.
        assertTrue(AzureApiResponseHelper.isResponseValid(login, null, null));
    }

    @Test
    public void emptyErrorReplyShowsTheNetworkError() throws Exception {
        // A 502 with an empty body expects the network-error message, not the server-500 message
        // that a 500 with a body gets.
        assertFalse(ResponseCheckHelper.isResponseValid(login, new ServiceFilterResponse(502, ""), error));
        awaitCrouton(login, login.getString(R.string.crouton_network_error));
    }

    @Test
    public void unauthorizedAfterSignInReopensLogin() {
        ((FixiApplication) login.getApplication()).setPresentingLogin(false);
        PreferenceHelper.putBoolean("logged_in", true);
        assertFalse(AzureApiResponseHelper.isResponseValid(login, new ServiceFilterResponse(401, ""), error));
        assertFalse(PreferenceHelper.getBoolean("logged_in"));
        assertEquals(ActivityLogin.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
