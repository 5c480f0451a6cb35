/*
 * Signs in with a fixture account before each test, then drives the report and create-issue
 * screens through Robolectric. GPS fixes reach the screens through the location manager shadow,
 * addresses come from the Places geocoder shadow, and gallery photos come from
 * UploadPhotoTest.Media. Results are read back from BackendServer's JSON data and from blob URLs.
 * Location, network and dialog work finishes later, so the helpers poll with await and idle the
 * main looper. Results are taken from the end of the server's arrays, where the data each test
 * adds lands.
 */
package com.talvotra.fixi_handler.activities;

import static com.talvotra.fixi_handler.SignInJobsTest.await;
import static com.talvotra.fixi_handler.SignInJobsTest.awaitCrouton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.customviews.ProgressHUD;
import com.talvotra.fixi_handler.fragments.FragmentFixiMap;
import com.talvotra.fixi_handler.galleryfixi.PhotoSelectActivity;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;

import org.junit.Before;
import com.talvotra.fixi_handler.galleryfixi.UploadPhotoTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Reporting an issue against the backend replacement, and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportIssueTest.Places.class)
public class ReportIssueTest {

    /** Geocoder: a point is on "Dam [latitude]" in Lakeside; any name is found at 52.1, 5.13. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * The latitude is formatted to four decimals, so 52.09 becomes Dam 52.0900 and the line
         * Dam 52.0900, 3511 Lakeside, which the tests compare with the location label; max is
         * ignored and one address is always returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setThoroughfare(String.format(Locale.US, "Dam %.4f", lat));
            a.setAddressLine(0, a.getThoroughfare() + ", 3511 Lakeside");
            a.setPostalCode("3511");
            a.setLocality("Lakeside");
            a.setCountryCode("NL");
            a.setLatitude(lat);
            a.setLongitude(lon);
            return Collections.singletonList(a);
        }

        /**
         * The listener is called before this method returns, so a search needs no extra idling to
         * get its answer.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocation(52.1, 5.13, 1));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void signIn() throws Exception {
        // The data the tests add through this server is never removed, so each test reads its own
        // records from the end of the arrays.
        server = BackendServer.shared();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("anna@lakeside.test");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("anna-pass1");
        // Sign-in finishes later; the wait ends once the stored user id is 1.
        login.findViewById(R.id.btnSignIn).performClick();
        await(() -> PreferenceHelper.getInteger("PREFERECE_USER_ID") == 1);
        // Granted here so every screen a test builds can read location and the media store without
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES);
    }

    private void gpsFix(double lat, double lon) {
        // The shadow hands the fix to listeners registered with the location manager; the screens
        // then geocode it through Places.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void idle() {
        // Runs every task due on the main looper, so posted UI work finishes before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(FragmentActivity activity, int id) {
        // Throws if the id is missing from the layout or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the issue types of the place and confirms the one at position (none: -1). */
    private static void chooseType(FragmentActivity activity, int position) throws Exception {
        activity.findViewById(R.id.relIssueType).performClick();
        ExpandableListView[] list = {null};
        // The one-element array lets the lambda assign the list; the wait ends only once the list
        // is shown and has its adapter, because the types arrive later.
        await(() -> (list[0] = activity.findViewById(R.id.lvExpSelectIssueType)) != null && list[0].getAdapter() != null);
        // A position of -1 skips the click, so the menu confirms with nothing chosen.
        if (position >= 0)
            list[0].performItemClick(null, position, 0);
        // Idling after the confirm lets the type label update before callers read it.
        shadowOf(activity).clickMenuItem(R.id.menu_item_select_issue_type);
        idle();
    }

    /** The map the shown FragmentFixiMap draws on. */
    private static GoogleMap map(FragmentActivity activity) {
        // getMapAsync delivers the map through a callback that idling runs; if the map is not
        // ready by then, null is returned.
        GoogleMap[] map = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentFixiMap.TAG)
                .getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(g -> map[0] = g);
        idle();
        return map[0];
    }

    /** Waits for the dialog that ends a report, the first one that is not a progress dialog. */
    private static void awaitResultDialog() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so the second check excludes the progress shown
        // while sending.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    private static boolean blobStored(String name) {
        try {
            // Only HTTP 200 counts as stored; any exception, such as a refused connection, counts
            // as not stored, so await keeps polling.
            return ((HttpURLConnection) new URL(Commons.UrlClass.ISSUE_IMAGE_URL + name).openConnection()).getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject lastIssue() {
        // The newest issue is the last element; an empty array makes get(-1) throw.
        JsonArray issues = server.data().getAsJsonArray("issues");
        return issues.get(issues.size() - 1).getAsJsonObject();
    }

    /** Picks the photo twice in the report's gallery. */
    private void pickTwice(ActivityReportIssue report, File photo) {
        // The list holds the same file twice, so ticking grid positions 0 and 1 selects that photo
        // twice.
        UploadPhotoTest.Media.FILES.clear();
        UploadPhotoTest.Media.FILES.add(photo);
        UploadPhotoTest.Media.FILES.add(photo);
        // Registers Media under the media store's authority so the gallery's query returns these
        // two rows.
        Robolectric.setupContentProvider(UploadPhotoTest.Media.class, MediaStore.AUTHORITY);
        report.findViewById(R.id.view_gallery).performClick();
        // The gallery click only records the started intent; the picker is built from it by hand.
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((GridView) picker.findViewById(R.id.gv_photo_list)).performItemClick(null, 0, 0);
        ((GridView) picker.findViewById(R.id.gv_photo_list)).performItemClick(null, 1, 0);
        picker.findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void reportIssue() throws Exception {
        // The controller is kept so the test can pause and resume the screen after picking.
        ActivityController<ActivityReportIssue> controller = Robolectric.buildActivity(ActivityReportIssue.class).setup();
        ActivityReportIssue report = controller.get();
        gpsFix(52.09, 5.12);
        // The fix at 52.09 geocodes through Places to Dam 52.0900, which shows the fix reached the
        // label.
        await(() -> text(report, R.id.lblLocation).equals("Dam 52.0900, 3511 Lakeside"));

        File photo = new File(app.getCacheDir(), "geo.jpg");
        // A 40x30 black JPEG; the EXIF values below are degrees/minutes/seconds rationals, 52 +
        // 6/60 = 52.1 north and 5 + 7/60 ≈ 5.1167 east.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "52/1,6/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "5/1,7/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        // saveAttributes rewrites the file in place, so the gallery serves the tagged photo.
        exif.saveAttributes();
        pickTwice(report, photo);
        controller.pause().resume();
        // The offer dialog is registered under the empty tag; its yes button moves the place to
        // the photo's EXIF latitude 52.1, hence Dam 52.1000.
        DialogFragment offer = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("");
        offer.getDialog().findViewById(R.id.btnYes).performClick();
        await(() -> text(report, R.id.lblLocation).equals("Dam 52.1000, 3511 Lakeside"));

        // Position 1 of the place's types is Street light, which the server stores as categoryID
        // 2.
        chooseType(report, 1);
        assertEquals("Street light", text(report, R.id.lblIssueType));
        ((EditText) report.findViewById(R.id.txtDescription)).setText("Dark since Friday");
        // Sending finishes later; the result dialog appears only after the issue exists on the
        // server.
        report.findViewById(R.id.btnReport).performClick();
        awaitResultDialog();
        JsonObject issue = lastIssue();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The message ends with the id the server gave the newest issue, which ties the dialog to
        // the record read above.
        assertEquals(report.getString(R.string.issue_reported) + " Issue id: " + issue.get("id").getAsInt(),
                shadowOf(done).getMessage().toString());
        // The title joins the type and the thoroughfare.
        assertEquals("Street light at Dam 52.1000", issue.get("title").getAsString());
        assertEquals(2, issue.get("categoryID").getAsInt());
        // The 1e-4 tolerance absorbs floating-point rounding of 52.1.
        assertEquals(52.1, issue.get("latitude").getAsDouble(), 1e-4);
        // Blob uploads can finish after the dialog appears, so storage is polled instead of
        // checked once.
        await(() -> blobStored(issue.get("imageName").getAsString()));
        JsonArray images = server.data().getAsJsonArray("images");
        // The second photo gets its own image record, last in the array, linked to the new issue
        // through issueID.
        JsonObject second = images.get(images.size() - 1).getAsJsonObject();
        assertEquals(issue.get("id"), second.get("issueID"));
        await(() -> blobStored(second.get("url").getAsString()));
        // Idling lets the click's work run before the result code is read.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(13, shadowOf(report).getResultCode());
    }

    @Test
    public void reportSharedImage() throws Exception {
        File shared = new File(app.getCacheDir(), "shared.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", shared);
        // An ACTION_SEND intent with a file URI in EXTRA_STREAM, as another app shares an image;
        // the create screen must show the image right after setup.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        ActivityCreateIssue create = Robolectric.buildActivity(ActivityCreateIssue.class, send).setup().get();
        assertNotNull(((ImageView) create.findViewById(R.id.imvIssueImage)).getDrawable());
        gpsFix(52.09, 5.12);
        await(() -> text(create, R.id.lblLocation).equals("Dam 52.0900, 3511 Lakeside"));
        // Type 0 is Pothole, which the title checked below reflects.
        chooseType(create, 0);
        ((EditText) create.findViewById(R.id.txtDescription)).setText("Shared from the camera app");
        create.findViewById(R.id.btnReport).performClick();
        // No result dialog is awaited on this screen; the server is polled until the issue with
        // this description is the last one.
        await(() -> lastIssue().get("description").getAsString().equals("Shared from the camera app"));
        JsonObject issue = lastIssue();
        assertEquals("Pothole at Dam 52.0900", issue.get("title").getAsString());
        await(() -> blobStored(issue.get("imageName").getAsString()));
        // Advancing the looper clock by one second runs delayed work, after which the create
        // screen has started the drawer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each way of choosing the place (map tap, place search, edited address), and what is refused. */
    @Test
    public void placeRules() throws Exception {
        ActivityReportIssue report = Robolectric.buildActivity(ActivityReportIssue.class).setup().get();
        // Choosing a type before any place is set is refused with a Crouton message.
        report.findViewById(R.id.relIssueType).performClick();
        awaitCrouton(report, report.getString(R.string.error_select_location));

        // Clicking the label opens the map; confirming with done before any tap shows the map tip
        // instead of accepting a place.
        report.findViewById(R.id.lblLocation).performClick();
        idle();
        shadowOf(report).clickMenuItem(R.id.done_menu);
        awaitCrouton(report, report.getString(R.string.str_tip_for_using_map));
        GoogleMap tapped = map(report);
        // The tap at 52.095 puts up an info window that the wait checks; done then geocodes it to
        // Dam 52.0950.
        tapped.tapMap(new LatLng(52.095, 5.11));
        await(() -> tapped.infoWindow != null);
        shadowOf(report).clickMenuItem(R.id.done_menu);
        idle();
        assertEquals("Dam 52.0950, 3511 Lakeside", text(report, R.id.lblLocation));

        report.findViewById(R.id.lblLocation).performClick();
        idle();
        shadowOf(report).clickMenuItem(R.id.search_place_menu);
        // The search menu only records the picker's intent; the picker is built from it, and its
        // result is handed back with receiveResult.
        Intent search = shadowOf(app).getNextStartedActivity();
        ActivityPlacePicker picker = Robolectric.buildActivity(ActivityPlacePicker.class, search).setup().get();
        ((EditText) picker.findViewById(R.id.txtPlaceSearch)).setText("Dam");
        // Idling lets the picker process the typed text before the first row is clicked; the
        // chosen place ends up as Dam 52.1000, the address Places gives for any name.
        idle();
        ((ListView) picker.findViewById(R.id.lvPlaces)).performItemClick(null, 0, 0);
        shadowOf(report).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        GoogleMap found = map(report);
        await(() -> found.infoWindow != null);
        shadowOf(report).clickMenuItem(R.id.done_menu);
        idle();
        assertEquals("Dam 52.1000, 3511 Lakeside", text(report, R.id.lblLocation));
        // The map is left before the searched place's details arrive: the place stays as it was.
        report.findViewById(R.id.lblLocation).performClick();
        idle();
        shadowOf(report).clickMenuItem(R.id.search_place_menu);
        // The back press comes before any idling, so no work queued for this result has run when
        // the map is left.
        shadowOf(report).receiveResult(shadowOf(app).getNextStartedActivity(), 2564, new Intent().putExtra("place_picker_place_desc", "Dam"));
        report.onBackPressed();
        idle();
        assertEquals("Dam 52.1000, 3511 Lakeside", text(report, R.id.lblLocation));

        // A long click opens the address editor; a city of only a space is rejected like an empty
        // one.
        report.findViewById(R.id.lblLocation).performLongClick();
        idle();
        EditText city = report.findViewById(R.id.txtAddressCity);
        city.setText(" ");
        shadowOf(report).clickMenuItem(R.id.menu_item_edit_issue_addr);
        awaitCrouton(report, report.getString(R.string.error_text_enter_issue_address));
        city.setText("Lakeside");
        shadowOf(report).clickMenuItem(R.id.menu_item_edit_issue_addr);
        idle();
        // The edited address is rebuilt as street, city, postal code, an order unlike the
        // geocoder's street, postal code, city.
        assertEquals("Dam 52.1000, Lakeside, 3511", text(report, R.id.lblLocation));

        // A category the server sends without a title is listed with an empty one.
        server.data().getAsJsonArray("municipalities").get(0).getAsJsonObject().getAsJsonArray("categories").get(3).getAsJsonObject().remove("title");
        // Confirming with nothing chosen shows the default-text warning and leaves the report
        // button disabled.
        chooseType(report, -1);
        awaitCrouton(report, report.getString(R.string.select_issue_type_default_text));
        assertFalse(report.findViewById(R.id.btnReport).isEnabled());
    }

    /** A report with two plain photos, ready to send. */
    private ActivityReportIssue twoPhotoReport() throws Exception {
        ActivityReportIssue report = Robolectric.buildActivity(ActivityReportIssue.class).setup().get();
        gpsFix(52.09, 5.12);
        await(() -> text(report, R.id.lblLocation).equals("Dam 52.0900, 3511 Lakeside"));
        // Written without GPS tags, unlike the photo in reportIssue.
        File photo = new File(app.getCacheDir(), "plain.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        pickTwice(report, photo);
        chooseType(report, 0);
        ((EditText) report.findViewById(R.id.txtDescription)).setText("Two photos");
        return report;
    }

    /** Storage refuses the photos: the report ends without linking the second one. */
    @Test
    public void refusedUploadIsNotLinked() throws Exception {
        ActivityReportIssue report = twoPhotoReport();
        // Both uploads of the twice-picked photo are refused; the image count taken next is the
        // baseline that must not grow.
        UploadPhotoTest.refuseUploads(server, 2);
        int images = server.data().getAsJsonArray("images").size();
        report.findViewById(R.id.btnReport).performClick();
        awaitResultDialog();
        assertEquals(images, server.data().getAsJsonArray("images").size());
    }

    /** The second photo fails to be linked: the report ends with its message and frees the screen. */
    @Test
    public void failedImageLinkFreesScreen() throws Exception {
        ActivityReportIssue report = twoPhotoReport();
        // Removing the images array from the server data makes linking the second photo fail.
        server.data().remove("images");
        report.findViewById(R.id.btnReport).performClick();
        idle();
        // Both signs are checked: the shared ProgressHUD dialog is hidden, and the requested
        // orientation is SCREEN_ORIENTATION_SENSOR.
        await(() -> !ProgressHUD.dialog.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, report.getRequestedOrientation());
    }

    /** A GPS address edited by hand stays when the description is typed and cleared again. */
    @Test
    public void editedGpsAddressStays() throws Exception {
        ActivityReportIssue report = Robolectric.buildActivity(ActivityReportIssue.class).setup().get();
        gpsFix(52.09, 5.12);
        await(() -> text(report, R.id.lblLocation).equals("Dam 52.0900, 3511 Lakeside"));
        report.findViewById(R.id.lblLocation).performLongClick();
        idle();
        ((EditText) report.findViewById(R.id.txtAddressCity)).setText("Lakeside East");
        shadowOf(report).clickMenuItem(R.id.menu_item_edit_issue_addr);
        idle();
        EditText description = report.findViewById(R.id.txtDescription);
        // Typing and then clearing the description sets off the screen's text handling, which must
        // not overwrite the hand-edited city.
        description.setText("Loose tile");
        description.setText("");
        // The sleep gives work on other threads time to post back before the looper is idled.
        Thread.sleep(500);
        idle();
        assertEquals("Dam 52.0900, Lakeside East, 3511", text(report, R.id.lblLocation));
    }

    /** Opened from another app, back first closes the map the user opened. */
    @Test
    public void backFromOtherAppClosesMapFirst() {
        // Both screens are opened with ACTION_CREATE_ISSUE; clicking the label adds the
        // FragmentFixiMap, and the first back press must remove it without finishing the activity.
        for (Class<? extends FragmentActivity> type : List.of(ActivityReportIssue.class, ActivityCreateIssue.class)) {
            FragmentActivity screen = Robolectric.buildActivity(type, new Intent(Commons.IntentFilters.ACTION_CREATE_ISSUE)).setup().get();
            screen.findViewById(R.id.lblLocation).performClick();
            idle();
            screen.onBackPressed();
            assertFalse(screen.isFinishing());
            assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag(FragmentFixiMap.TAG));
        }
    }

    @Test
    public void locationOffIsTold() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched off before the screen is built, so its start already sees
        // location off and shows the dialog under the empty tag.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityCreateIssue create = Robolectric.buildActivity(ActivityCreateIssue.class).setup().get();
        DialogFragment off = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(create.getString(R.string.text_enable_location), ((TextView) off.getDialog().findViewById(R.id.lblDialogText)).getText().toString());
    }
}
