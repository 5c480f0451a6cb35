/*
 * Covers the solved-photo flow from an issue's detail through UploadPhotoActivity and back, the
 * picker's limit on photos left, and two image helpers for the EXIF position and the thumbnail
 * size. Media answers media-store queries with the paths in FILES; openUpload fills that list and
 * builds the upload screen, and pick drives PhotoSelectActivity from the intent the gallery button
 * started. refuseUploads swaps BackendServer's private uploads map by reflection so chosen uploads
 * fail. ReportIssueTest reuses Media and refuseUploads.
 */
package com.talvotra.fixi_handler.galleryfixi;

import static com.talvotra.fixi_handler.SignInJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvotra.fixi_handler.DetailJobsTest;
import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.activities.IssueDetailActivity;
import com.talvotra.fixi_handler.customviews.SliderLayout;
import com.talvotra.fixi_handler.galleryfixi.widget.crop.CropUtil;
import com.talvotra.fixi_handler.helpers.HelperBitmap;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.models.ModelFixiIssue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/** Adding solved photos from UploadPhotoActivity as the detail starts it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoTest {

    /** The device's images as the media store lists them: id i + 1, path of file i. */
    public static class Media extends ContentProvider {
        /**
         * Static, so it outlives each test and is shared with ReportIssueTest; callers clear it
         * before filling it.
         */
        public static final List<File> FILES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every row holds id then path whatever the projection asks for, so the projection
            // must name exactly two columns in that order; addRow throws when the column count
            // differs.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort are ignored: every file is returned in list order,
            // with ids counting from 1.
            for (int i = 0; i < FILES.size(); i++)
                cursor.addRow(new Object[]{i + 1, FILES.get(i).getPath()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a black image of the given size as JPEG into the cache directory, replacing any file
     * with that name.
     */
    static File jpeg(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The upload screen started by this intent, with these images on the device. */
    static UploadPhotoActivity openUpload(int photos, Intent intent) throws IOException {
        // Drops files from an earlier call, then adds photo0.jpg onward at 64x48.
        Media.FILES.clear();
        for (int i = 0; i < photos; i++)
            Media.FILES.add(jpeg("photo" + i + ".jpg", 64, 48));
        // The provider is registered and the permission granted before the activity is built, so
        // its start can query the images.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup().get();
    }

    /** Opens the picker from the gallery button, ticks these grid positions and comes back. */
    static PhotoSelectActivity pick(UploadPhotoActivity upload, int... positions) {
        // The click only records the started intent; the picker is built from it by hand.
        upload.findViewById(R.id.view_gallery).performClick();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(upload).getNextStartedActivity()).setup().get();
        // With no positions given, the picker is just opened and closed.
        for (int position : positions)
            ((GridView) picker.findViewById(R.id.gv_photo_list)).performItemClick(null, position, 0);
        picker.findViewById(R.id.btn_done).performClick();
        return picker;
    }

    /** The blob storage refuses the next uploads, as many as given. */
    public static void refuseUploads(BackendServer server, int refused) throws Exception {
        // The server's private uploads field is replaced by a map whose remove returns null for
        // the first refused calls, so anything the server fetches through remove finds nothing for
        // those.
        Field uploads = BackendServer.class.getDeclaredField("uploads");
        uploads.setAccessible(true);
        // The new map starts empty, so anything already held in the old map is dropped.
        uploads.set(server, new HashMap<String, String>() {
            int puts;

            @Override
            public String remove(Object name) {
                // Every remove call is counted: with refused = 2, calls 1 and 2 return null
                // without removing, and from call 3 on the map behaves normally.
                return ++puts <= refused ? null : super.remove(name);
            }
        });
    }

    @Test
    public void addSolvedPhotos() throws Exception {
        BackendServer server = BackendServer.shared();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("anna@lakeside.test");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("anna-pass1");
        login.findViewById(R.id.btnSignIn).performClick();
        await(() -> PreferenceHelper.getInteger("PREFERECE_USER_ID") == 1);

        // Issue 8 is handled and Anna's own: the link stays on screen once the handler section is hidden.
        // It holds one solved photo already, so the slider must fetch again after the upload.
        JsonArray images = server.data().getAsJsonArray("images");
        // deepCopy leaves the original record unchanged while the copy is attached to issue 8.
        JsonObject earlier = images.get(3).getAsJsonObject().deepCopy();
        earlier.addProperty("issueID", 8);
        images.add(earlier);
        IssueDetailActivity detail = DetailJobsTest.open(0, 8);
        SliderLayout slider = detail.findViewById(R.id.slider);
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        // The slider fills later; a page count of 1 shows the copied record was loaded.
        await(() -> pager.getAdapter().getCount() == 1);
        assertTrue(detail.findViewById(R.id.relAddIssueImage).isShown());
        detail.findViewById(R.id.relAddIssueImage).performClick();
        // The detail starts the upload screen for a result, so its intent comes from the
        // for-result queue and is reused below to deliver the result.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        UploadPhotoActivity upload = openUpload(2, started);
        pick(upload, 0, 1);
        // Storage refuses the first photo's upload: only the second one gets an image record.
        refuseUploads(server, 1);
        assertTrue(upload.findViewById(R.id.btnUpload).isEnabled());
        upload.findViewById(R.id.btnUpload).performClick();
        // Six images means one record was added on top of the five present after the copy: only
        // the upload that was not refused was linked.
        await(() -> shadowOf(upload).getResultCode() == 2562);
        assertEquals(6, images.size());

        JsonObject image = images.get(images.size() - 1).getAsJsonObject();
        assertEquals(8, image.get("issueID").getAsInt());
        assertEquals("solvedimage", image.get("imageType").getAsString());
        // The URL joins the solved-images base with the record's url field; a 200 shows the blob
        // itself was stored.
        String url = Commons.UrlClass.SOLVED_ISSUE_IMAGE_URL + image.get("url").getAsString();
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // Delivering the result makes the detail fetch its images again, so the pager grows to two
        // pages.
        shadowOf(detail).receiveResult(started, 2562, shadowOf(upload).getResultIntent());
        await(() -> pager.getAdapter().getCount() == 2);
        // The new photo is the second page, and its URL must match the blob checked above.
        pager.setCurrentItem(1);
        assertEquals(url, slider.getCurrentSlider().getUrl());
    }

    @Test
    public void pickerTakesOnlyThePhotosLeft() throws Exception {
        ModelFixiIssue issue = new ModelFixiIssue();
        issue.setIssueId(1);
        // getBundle packs the issue into the bundle extra; issue id 1 is the only field set.
        UploadPhotoActivity upload = openUpload(5, new Intent(RuntimeEnvironment.getApplication(), UploadPhotoActivity.class)
                .putExtra("bundle", UploadPhotoActivity.getBundle(issue)));
        // Ticking all five photos is capped, and the toast names 4 as the maximum.
        pick(upload, 0, 1, 2, 3, 4);
        assertEquals(upload.getString(R.string.gf_select_max, 4), ShadowToast.getTextOfLatestToast());
        ViewGroup strip = (ViewGroup) ((ViewGroup) upload.findViewById(R.id.lv_photo)).getChildAt(0);
        // The strip holds one child beyond the four accepted photos.
        assertEquals(4 + 1, strip.getChildCount());
        upload.findViewById(R.id.view_gallery).performClick();
        // Once four are taken, the gallery button shows the no-more toast.
        assertEquals(upload.getString(R.string.gf_no_more_photos), ShadowToast.getTextOfLatestToast());

        // Deleting the first photo frees one slot, and the next picker's title reads Photos 0/1.
        strip.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        PhotoSelectActivity picker = pick(upload);
        assertEquals(2, ((GridView) picker.findViewById(R.id.gv_photo_list)).getAdapter().getCount());
        assertEquals("Photos 0/1", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void photoRules() throws Exception {
        File geotagged = jpeg("geo.jpg", 3000, 1000);
        ExifInterface exif = new ExifInterface(geotagged.getPath());
        // Degrees, minutes and seconds: 52 + 5/60 + 26.52/3600 ≈ 52.0907 and 5 + 7/60 + 17.04/3600
        // ≈ 5.1214, with N and E keeping both positive.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "52/1,5/1,2652/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "5/1,7/1,1704/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        // The file URI is resolved through getFromMediaUri before the position is read, as a
        // picked photo's URI would be.
        LatLng place = CropUtil.getExifLocation(CropUtil.getFromMediaUri(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getContentResolver(), Uri.fromFile(geotagged)));
        assertEquals(52.0907, place.latitude, 1e-4);
        assertEquals(5.1214, place.longitude, 1e-4);
        // A JPEG without GPS tags gives null rather than a position.
        assertNull(CropUtil.getExifLocation(jpeg("plain.jpg", 8, 8)));

        // The 3000x1000 image comes out 750x250: each side is a quarter of its size, so the 3:1
        // ratio is kept.
        Bitmap thumbnail = HelperBitmap.getThumbnail(geotagged);
        assertEquals(750, thumbnail.getWidth());
        assertEquals(250, thumbnail.getHeight());
    }
}
