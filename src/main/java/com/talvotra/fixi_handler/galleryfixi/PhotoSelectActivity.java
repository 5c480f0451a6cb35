/*
 * Runs in one of two modes chosen by the camera extra. In camera mode it shows no layout: once
 * CAMERA is granted, it inserts an empty media-store row, sends ACTION_IMAGE_CAPTURE to write into
 * it, and returns that one photo. In grid mode it lists external images newest first, leaves out
 * the paths in FunctionConfig.getSelected, and lets the user toggle up to maxSize of them before
 * Done. Each outcome goes through deliver or fail, which call GalleryFinal's stored callback and
 * then finish.
 */
package com.talvotra.fixi_handler.galleryfixi;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.ActivityManager;
import cn.finalteam.toolsfinal.adapter.ViewHolderAdapter;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.easyPermissions.EasyPermissions;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoInfo;
import com.talvotra.fixi_handler.galleryfixi.widget.GFImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Picks up to FunctionConfig.maxSize of the device's images, leaving out those the caller already
 * holds; opened for the camera, it takes one photo into the media store instead.
 */
public class PhotoSelectActivity extends Activity implements AdapterView.OnItemClickListener,
        EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;
    /**
     * Column order matters: index 0 is the media id and index 1 the file path, as loadPhotos and
     * onActivityResult read them.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
    private final List<PhotoInfo> mPhotos = new ArrayList<>();
    private final List<PhotoInfo> mSelected = new ArrayList<>();
    private PhotoAdapter mAdapter;
    private TextView mTvTitle;
    private Drawable mDefaultDrawable;
    /**
     * The row the camera writes into. It is kept across recreation through onSaveInstanceState so
     * that onActivityResult can still reach it.
     */
    private Uri mCameraUri;
    private boolean mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager().addActivity(this);
        mCamera = getIntent().getBooleanExtra(GalleryFinal.EXTRA_CAMERA, false);
        if (mCamera) {
            // On recreation the camera has already been launched, so only the saved URI is
            // restored, and the result arrives later in onActivityResult.
            if (savedInstanceState != null)
                mCameraUri = savedInstanceState.getParcelable("cameraUri");
            else if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA))
                takePhoto();
            else
                EasyPermissions.requestPermissions(this, this, R.string.permission_storage_rationale_title,
                        R.string.permission_tips_camera, R.drawable.ic_gf_default_photo, REQUEST_PERMISSION, Manifest.permission.CAMERA);
            // Camera mode returns before setContentView, so mTvTitle and mAdapter stay null in
            // this mode.
            return;
        }
        setContentView(R.layout.gf_activity_photo_select);
        findViewById(R.id.gf_title_bar).setBackgroundColor(GalleryFinal.getGalleryTheme().getTitleBarBgColor());
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mDefaultDrawable = getResources().getDrawable(R.drawable.ic_gf_default_photo);
        GridView grid = (GridView) findViewById(R.id.gv_photo_list);
        grid.setEmptyView(findViewById(R.id.tv_empty_view));
        mAdapter = new PhotoAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        if (GalleryFinal.getCoreConfig().getPauseOnScrollListener() != null)
            grid.setOnScrollListener(GalleryFinal.getCoreConfig().getPauseOnScrollListener());
        // Done hands over the selection list as it is, even when it is empty.
        findViewById(R.id.btn_done).setOnClickListener(v -> deliver(mSelected));
        updateTitle();

        // From API 33 on, reading images needs READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE,
        // so the running version decides which permission is asked.
        String[] perms = {Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms))
            loadPhotos();
        else
            EasyPermissions.requestPermissions(this, this, R.string.permission_storage_rationale_title,
                    R.string.gf_permission_tips_gallery, R.drawable.ic_gf_default_photo, REQUEST_PERMISSION, perms);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", mCameraUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getActivityManager().removeActivity(this);
    }

    /** Unselects the photo with this id, when the caller drops it from its own list. */
    public void deleteSelect(int photoId) {
        // Matches by id rather than by object, so a different PhotoInfo for the same image is
        // still removed, along with every other match.
        Iterator<PhotoInfo> it = mSelected.iterator();
        while (it.hasNext())
            if (it.next().getPhotoId() == photoId)
                it.remove();
        // mAdapter is null in camera mode, where there is no grid or title to refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    private void loadPhotos() {
        // Collects the paths the caller already holds; the set keeps each lookup cheap while the
        // whole media store is scanned.
        Set<String> taken = new HashSet<>();
        for (PhotoInfo photo : GalleryFinal.mFunctionConfig.getSelected())
            taken.add(photo.getPhotoPath());
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor adds nothing, so the grid stays empty and its empty view shows.
        if (c != null) {
            while (c.moveToNext())
                if (!taken.contains(c.getString(1)))
                    mPhotos.add(new PhotoInfo(c.getInt(0), c.getString(1)));
            c.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoInfo photo = mPhotos.get(position);
        // Tapping a selected photo unselects it; otherwise the photo is added only while fewer
        // than maxSize are selected. With maxSize 3 and 3 selected, a fourth tap shows the limit
        // toast and changes nothing.
        if (!mSelected.remove(photo)) {
            int maxSize = GalleryFinal.mFunctionConfig.maxSize;
            if (mSelected.size() >= maxSize) {
                Toast.makeText(this, getString(R.string.gf_select_max, maxSize), Toast.LENGTH_SHORT).show();
                return;
            }
            mSelected.add(photo);
        }
        mAdapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        // Shows the count selected against the maximum, for example 2 and 5, through the
        // gf_select_title format.
        mTvTitle.setText(getString(R.string.gf_select_title, mSelected.size(), GalleryFinal.mFunctionConfig.maxSize));
    }

    private void takePhoto() {
        // Inserting an empty row first gives the camera app a content URI to write to; the row is
        // deleted again if the capture does not return OK.
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri),
                    REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // When no app handles ACTION_IMAGE_CAPTURE, the caller is told through fail with
            // gf_no_camera.
            fail(getString(R.string.gf_no_camera));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including cancel, deletes the placeholder row and finishes
        // without calling the callback.
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(mCameraUri, null, null);
            finish();
            return;
        }
        List<PhotoInfo> photos = new ArrayList<>();
        // Reads back the row's id and path now that the camera has written the image; if the row
        // is not found, an empty list is delivered.
        Cursor c = getContentResolver().query(mCameraUri, COLUMNS, null, null, null);
        if (c != null) {
            if (c.moveToFirst())
                photos.add(new PhotoInfo(c.getInt(0), c.getString(1)));
            c.close();
        }
        deliver(photos);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as from an interrupted request, counts as denied; only the first entry
        // is checked, because each request here asks for a single permission.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            onPermissionsDenied(requestCode, Arrays.asList(permissions));
        else if (mCamera)
            takePhoto();
        else
            loadPhotos();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // In grid mode the gallery rationale text is reused as the failure message.
        fail(getString(mCamera ? R.string.permission_camera_denied_message : R.string.gf_permission_tips_gallery));
    }

    private void deliver(List<PhotoInfo> photos) {
        // Reports with the request code stored by the latest GalleryFinal.open, then finishes.
        GalleryFinal.mCallback.onHandlerSuccess(GalleryFinal.mRequestCode, photos);
        finish();
    }

    private void fail(String message) {
        GalleryFinal.mCallback.onHandlerFailure(GalleryFinal.mRequestCode, message);
        finish();
    }

    static class PhotoHolder extends ViewHolderAdapter.ViewHolder {
        final GFImageView mIvPhoto;
        final ImageView mIvCheck;

        PhotoHolder(View view) {
            super(view);
            mIvPhoto = (GFImageView) view.findViewById(R.id.iv_photo);
            mIvCheck = (ImageView) view.findViewById(R.id.iv_check);
        }
    }

    private class PhotoAdapter extends ViewHolderAdapter<PhotoHolder, PhotoInfo> {

        PhotoAdapter() {
            super(PhotoSelectActivity.this, mPhotos);
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new PhotoHolder(getLayoutInflater().inflate(R.layout.gf_adapter_photo_select_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            PhotoInfo photo = mPhotos.get(position);
            // The check mark follows mSelected on every bind, which is why each change to the
            // selection calls notifyDataSetChanged.
            holder.mIvCheck.setVisibility(mSelected.contains(photo) ? View.VISIBLE : View.GONE);
            // Thumbnails are requested at 200 by 200, with mDefaultDrawable passed as the
            // placeholder.
            GalleryFinal.getCoreConfig().getImageLoader().displayImage(PhotoSelectActivity.this, photo.getPhotoPath(),
                    holder.mIvPhoto, mDefaultDrawable, 200, 200);
        }
    }
}
