/*
 * Lets the user pick photos for an issue from the camera or the gallery, preview them, and upload
 * them one at a time against the issue passed in the launching intent. Photos come back from
 * GalleryFinal through mOnHandlerResultCallback into updatePhotoViews, which appends them to
 * mPhotoList; the thumbnail strip, the large preview and the upload loop all read from that list.
 * An upload is a chain of messages on HandleClass: make a thumbnail, fetch sasUrl, run
 * AsyncImageUpload, update the issue image record, then advance UPLOAD_COUNT until it reaches
 * NUM_IMAGES. MAX_SIZE tracks how many more photos may be picked and is copied into
 * functionConfig.maxSize after every add and delete. The activity ends with result 2562 and the
 * issue attached, whether the chain finishes or a record update fails.
 */
package com.talvotra.fixi_handler.galleryfixi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.finalteam.toolsfinal.ActivityManager;
import cn.finalteam.toolsfinal.adapter.ViewHolderAdapter;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.activities.BaseActivity;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.customviews.IMCDialog;
import com.talvotra.fixi_handler.easyPermissions.EasyPermissions;
import com.talvotra.fixi_handler.galleryfixi.adapter.PhotoViewListAdapter;
import com.talvotra.fixi_handler.galleryfixi.listener.UILPauseOnScrollListener;
import com.talvotra.fixi_handler.galleryfixi.loader.UILImageLoader;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoInfo;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoTempModel;
import com.talvotra.fixi_handler.galleryfixi.widget.GFImageView;
import com.talvotra.fixi_handler.galleryfixi.widget.HorizontalListView;
import com.talvotra.fixi_handler.galleryfixi.widget.zoomview.PhotoView;
import com.talvotra.fixi_handler.helpers.AsyncImageUpload;
import com.talvotra.fixi_handler.helpers.HelperBitmap;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.helpers.ToastUtils;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonOperationCallback;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own dialog listener, permission callback and delete callback for the thumbnail strip
 * adapter, so those callbacks run against this activity's fields.
 */
public class UploadPhotoActivity extends BaseActivity implements IMCDialog.ViewDialogListener,
        EasyPermissions.PermissionCallbacks, PhotoViewListAdapter.IActionDeleteImageFromList {

    /**
     * Both request codes go to the same mOnHandlerResultCallback, which does not look at the code,
     * so camera and gallery results are handled the same way.
     */
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    /**
     * Bundle key under which mPhotoList is saved in onSaveInstanceState and read back in onCreate.
     */
    protected final static String SAVED_INSTACE_OF_SELECTED_PHOTO_LIST = "selectedPhotoList";
    private RelativeLayout viewGallery, viewCamera;
    /**
     * Photos that may still be picked: it starts at 4, drops by the size of each returned batch
     * and rises by one on each delete. For example, picking 3 leaves 1, and deleting one of them
     * makes it 2 again.
     */
    int MAX_SIZE = 4;
    /**
     * Index in mPhotoList of the photo shown in the large preview.
     */
    private int mSelectIndex = 0;
    /**
     * Built in initImageLoader and passed to every GalleryFinal open call; its maxSize is
     * rewritten whenever MAX_SIZE changes.
     */
    FunctionConfig functionConfig = null;
    /**
     * Size of mPhotoList at the last add or delete; uploadNextImage treats it as the number of
     * photos to upload.
     */
    int NUM_IMAGES = 0;
    /**
     * Index of the photo being uploaded. It starts at 0 and only uploadNextImage increments it.
     */
    int UPLOAD_COUNT = 0;
    private Button btnUpload;
    /**
     * Written by the getSasUrl callback and read when SAS_URL_RECEIVED starts AsyncImageUpload.
     */
    private String sasUrl = null;
    private AuthService mAuthService;
    /**
     * A fresh UUID string for each photo, used both to request sasUrl and to name the image in the
     * record update.
     */
    private String imageName = null;
    private HandleClass handlerClass = null;
    /**
     * Thumbnail of the photo being uploaded. Null tells SAS_URL_RECEIVED to skip the upload for
     * this photo.
     */
    Bitmap bitmap = null;
    private ModelFixiIssue modelFixiIssue = null;
    private ArrayList<PhotoInfo> mPhotoList;
    private PhotoViewListAdapter.IActionDeleteImageFromList iActionDeleteImageFromList;
    /**
     * Picked photos keyed by path. Deletes remove entries by photo id rather than by key.
     */
    private HashMap<String, PhotoInfo> mSelectPhotoMap;
    private TextView mTvEmptyView;
    private PhotoView mIvSourcePhoto;
    private Drawable mDefaultDrawable;
    private PhotoViewListAdapter mPhotoViewListAdapter;
    HorizontalListView mLvPhoto;
    /**
     * Rebuilt from the whole mPhotoList on every updatePhotoViews call, keyed by photo id.
     */
    private HashMap<Integer, PhotoTempModel> mPhotoTempMap;

    /**
     * Fills in the dialog built by onListAddMoreImagesClick with view id 0. The camera row opens
     * the camera and the gallery row opens multi-select, each with the current functionConfig, and
     * each closes the dialog after the click.
     */
    @Override
    public void getView(int viewID, View view, final Dialog dialog) {
        switch (viewID) {
            case 0: {
                RelativeLayout relCamera = (RelativeLayout) view.findViewById(R.id.viewPictureFromCamera);
                RelativeLayout relGallery = (RelativeLayout) view.findViewById(R.id.viewPictureFromGallery);
                relCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHandlerResultCallback);
                        dialog.dismiss();
                    }
                });
                relGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHandlerResultCallback);
                        dialog.dismiss();
                    }
                });
            }
            break;
        }
    }

    /**
     * permGrant ends up holding the last result examined. The loop stops at the first denial and
     * shows a toast, so the camera opens only when the array is non-empty and every entry is
     * granted. For example, {GRANTED, DENIED} shows the toast and leaves permGrant false. The
     * requestCode is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permGrant = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permGrant = true;
            } else {
                permGrant = false;
            }
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                ToastUtils.showToast(getResources().getString(R.string.permission_camera_denied_message));
                break;
            }
        }
        if (permGrant)
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHandlerResultCallback);

    }

    /**
     * Left empty; the camera is opened after a grant in onRequestPermissionsResult instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * @param position - this is the position of delete button clicked
     * @param dPhoto   - this is the selected photo delete button is clicked.
     */
    public void deleteIndex(int position, PhotoInfo dPhoto) {
        // A null dPhoto skips the bookkeeping but still refreshes the preview below. NUM_IMAGES is
        // read from mPhotoList, which is the list handed to the adapter, so it reflects whatever
        // the adapter did to that list before calling here.
        if(dPhoto!=null){
            MAX_SIZE = MAX_SIZE + 1;
            NUM_IMAGES=mPhotoList.size();
            functionConfig.maxSize = MAX_SIZE;

            // The picker activity is looked up only if it is still tracked by ActivityManager;
            // when found, it is told to deselect this photo id.
            PhotoSelectActivity activity = (PhotoSelectActivity) ActivityManager.getActivityManager().getActivity(PhotoSelectActivity.class.getName());
            if(activity!=null)
                activity.deleteSelect(dPhoto.getPhotoId());

            try{
                // Entries are removed through the iterator so the map can be changed while it is
                // being walked. Any exception is swallowed, including the one thrown when
                // mSelectPhotoMap was never created.
                Iterator<Map.Entry<String, PhotoInfo>> entries = mSelectPhotoMap.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry<String, PhotoInfo> entry = entries.next();
                    if(entry.getValue()!=null)
                        if(entry.getValue().getPhotoId()==dPhoto.getPhotoId())
                            entries.remove();
                }
            }catch (Exception e){}
        }
        // With no photos left, uploading is disabled, the placeholder layout comes back and the
        // preview is hidden.
        if (mPhotoList.size() == 0) {
            btnUpload.setEnabled(false);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linIssueImage);
            linearLayout.setVisibility(View.VISIBLE);
            mSelectIndex = 0;
            mIvSourcePhoto.setVisibility(View.GONE);
        } else {
            // position is the deleted item's old index. If it was the last item, it now equals the
            // list size, so the preview steps back one. Otherwise the item that slid into that
            // index is shown. Example: with 3 photos, deleting index 2 leaves size 2 and shows
            // index 1; deleting index 1 shows the new index 1.
            if (position == 0)
                mSelectIndex = 0;
            else if (position == mPhotoList.size())
                mSelectIndex = position - 1;
            else
                mSelectIndex = position;
            PhotoInfo photoInfo = mPhotoList.get(mSelectIndex);
            loadImage(photoInfo);
        }

    }

    /**
     * Called by PhotoViewListAdapter when a strip item's delete is tapped. It runs the same steps
     * as deleteIndex: free a slot, sync the picker and the map, then reselect the preview.
     */
    @Override
    public void actionDeleteImage(int position,PhotoInfo dPhoto) {
        if(dPhoto!=null){
            MAX_SIZE = MAX_SIZE + 1;
            NUM_IMAGES=mPhotoList.size();
            functionConfig.maxSize = MAX_SIZE;

            PhotoSelectActivity activity = (PhotoSelectActivity) ActivityManager.getActivityManager().getActivity(PhotoSelectActivity.class.getName());
            if(activity!=null)
                activity.deleteSelect(dPhoto.getPhotoId());

            try{
                Iterator<Map.Entry<String, PhotoInfo>> entries = mSelectPhotoMap.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry<String, PhotoInfo> entry = entries.next();
                    if(entry.getValue()!=null)
                        if(entry.getValue().getPhotoId()==dPhoto.getPhotoId())
                            entries.remove();
                }
            }catch (Exception e){}
        }

        if (mPhotoList.size() == 0) {
            btnUpload.setEnabled(false);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linIssueImage);
            linearLayout.setVisibility(View.VISIBLE);
            mSelectIndex = 0;
            mIvSourcePhoto.setVisibility(View.GONE);
        } else {
            if (position == 0)
                mSelectIndex = 0;
            else if (position == mPhotoList.size())
                mSelectIndex = position - 1;
            else
                mSelectIndex = position;
            PhotoInfo photoInfo = mPhotoList.get(mSelectIndex);
            loadImage(photoInfo);
        }
    }

    /**
     * Created in initViews on the UI thread, so every step of the upload chain, including those
     * posted from network callbacks, runs on that thread. Each message's what value picks the next
     * step.
     */
    private class HandleClass extends Handler {
        final int UPLOAD_IMAGE              = 0;
        final int IMAGE_UPLOAD_FAILURE      = 1;
        final int SAS_URL_RECEIVED          = 2;
        final int UPLOAD_TASK_DONE          = 3;
        final int ERROR_WHILE_UPLOADING     = 4;
        final int ISSUE_IMAGE_UPDATED       = 5;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Thumbnails the photo at UPLOAD_COUNT. If that fails, through a null or an
                // IOException, the photo is skipped via uploadNextImage and no sasUrl is requested
                // for it.
                case UPLOAD_IMAGE:
                    try {
                        bitmap = null;
                        bitmap = HelperBitmap.getThumbnail(new File(mPhotoList.get(UPLOAD_COUNT).getPhotoPath()));
                        if(bitmap!=null)
                        {
                            imageName = UUID.randomUUID().toString();
                            getSasUrl();
                        }
                        else
                        {
                            bitmap = null;
                            uploadNextImage();
                        }
                    } catch (IOException e) {
                        bitmap = null;
                        uploadNextImage();
                        e.printStackTrace();
                    }
                    break;

                // bitmap is null here when getSasUrl got an invalid response, so that photo is
                // skipped. The upload callback goes on to the record update only when isSuccess;
                // a failed upload skips that photo too.
                case SAS_URL_RECEIVED:
                    if (bitmap != null) {
                        AsyncImageUpload asyncTask = new AsyncImageUpload(sasUrl,
                                bitmap,
                                new AsyncImageUpload.ICallBackUploadTask() {
                                    @Override
                                    public void callBackUploadTask(
                                            boolean isSuccess) {
                                        if (isSuccess) {
                                            callWebServiceUpdateIssueImageTable();
                                        } else {
                                            uploadNextImage();
                                        }
                                    }
                                });
                        asyncTask.execute();
                    } else {
                        uploadNextImage();
                    }
                    break;

                // The record for this photo is saved, so the chain moves to the next index or to
                // UPLOAD_TASK_DONE.
                case ISSUE_IMAGE_UPDATED:
                    uploadNextImage();
                    break;

                // Sent by uploadNextImage once UPLOAD_COUNT equals NUM_IMAGES. It closes the
                // progress HUD and returns the issue to the caller.
                case UPLOAD_TASK_DONE:
                    stopProgressBarHUD(UploadPhotoActivity.this);
                    ToastUtils.showToast(getResources()
                            .getString(R.string.image_updated));
                    skipToNextActivity(2562);
                    break;

                // Sent when a record update fails. It ends the whole batch, so photos after
                // UPLOAD_COUNT are not uploaded, and it returns the same result code as success.
                case ERROR_WHILE_UPLOADING:
                    ToastUtils.showToast(getResources()
                            .getString(
                                    R.string.crouton_network_error));
                    skipToNextActivity(2562);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Click handler for the strip's add tile. It builds an IMCDialog with view id 0, which getView
     * then wires to the camera and the gallery.
     */
    private View.OnClickListener onListAddMoreImagesClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_add_photo) {
                new IMCDialog.Builder(R.layout.view_select_image_custom_list_item, UploadPhotoActivity.this, 0)
                        .setDialogTitleBar(true)
                        .setIsCancelable(true)
                        .setDialogTitle(getResources().getString(R.string.title_activity_add_picture))
                        .build(getSupportFragmentManager(), "");
            }
        }

    };

    /**
     * The gallery opens directly, while the camera first goes through requestForStoragePermission.
     * Upload starts the chain only when online, beginning at the current UPLOAD_COUNT.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_gallery:
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig,
                            mOnHandlerResultCallback);
                    break;

                case R.id.view_camera:

                    requestForStoragePermission();
                    break;
                case R.id.btnUpload:
                    if (NetworkHelper.isOnline(UploadPhotoActivity.this)) {
                        String message = getResources().getString(
                                R.string.uploading_images);
                        startProgressbarHUD(UploadPhotoActivity.this,
                                message,
                                true);
                        handlerClass.sendEmptyMessage(handlerClass.UPLOAD_IMAGE);
                    } else {
                        NetworkHelper
                                .noNetworkToast(UploadPhotoActivity.this);
                    }
                    break;
            }
        }
    };

    /**
     * Tapping a strip thumbnail makes it the selected photo and shows it in the large preview.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            mSelectIndex = position;

            PhotoInfo photoInfo = mPhotoList.get(position);
            loadImage(photoInfo);
        }

    };

    /**
     * Shared by camera and gallery opens. Any successful pick goes through updatePhotoViews, and
     * any failure only shows the error text.
     */
    private GalleryFinal.OnHandlerResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHandlerResultCallback() {

        @Override
        public void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList) {
            updatePhotoViews(resultList);

        }

        @Override
        public void onHandlerFailure(int requestCode, String errorMsg) {
            Toast.makeText(UploadPhotoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The map and list are created lazily because this also runs from onCreate when restoring
     * saved state. The batch size is subtracted from MAX_SIZE before the photos are added, so the
     * next picker allows fewer; for example, 4 minus a batch of 3 leaves a limit of 1.
     */
    private void updatePhotoViews(List<PhotoInfo> resultList) {

        if (mSelectPhotoMap == null)
            mSelectPhotoMap = new HashMap<String, PhotoInfo>();

        if (mPhotoList == null) {
            mPhotoList = new ArrayList<>();
        }

        MAX_SIZE = MAX_SIZE - resultList.size();
        functionConfig.maxSize = MAX_SIZE;
        for (PhotoInfo photoInfo : resultList) {
            mSelectPhotoMap.put(photoInfo.getPhotoPath(), photoInfo);
        }



        // An empty batch leaves the placeholder, the upload button and NUM_IMAGES as they were;
        // only the map and the adapter are rebuilt.
        if (resultList.size() != 0) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linIssueImage);
            linearLayout.setVisibility(View.GONE);
            btnUpload.setEnabled(true);
            mIvSourcePhoto.setVisibility(View.VISIBLE);
            mPhotoList.addAll(resultList);
            NUM_IMAGES=mPhotoList.size();
        }
        // Rebuilt from scratch so it always matches the full mPhotoList, not just the new batch.
        mPhotoTempMap= new HashMap<>();
        for (PhotoInfo info : mPhotoList)
            mPhotoTempMap.put(info.getPhotoId(),new PhotoTempModel(info.getPhotoPath()));


        // A new adapter is attached over mPhotoList on each update, and the first photo is
        // previewed rather than keeping the previous selection.
        mPhotoViewListAdapter = new PhotoViewListAdapter(this, mPhotoList, onListAddMoreImagesClick,iActionDeleteImageFromList);
        mLvPhoto.setAdapter(mPhotoViewListAdapter);
        mPhotoViewListAdapter.notifyDataSetChanged();

        if(mPhotoList.size()>0)
            loadImage(mPhotoList.get(0));

    }


    /**
     * Order matters. initViews creates the views, the handler and the issue model. initImageLoader
     * then builds functionConfig and initialises GalleryFinal, and setTheme reads the GalleryFinal
     * theme. A restored list can change maxSize only after functionConfig exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photos);
        initializeActionBar(getSupportActionBar());
        initViews();

        initImageLoader(this);
        setTheme();

        // After recreation, the saved photos are replayed through updatePhotoViews as if they were
        // a freshly picked batch.
        if (savedInstanceState != null) {
            ArrayList<PhotoInfo> photoInfos = savedInstanceState.getParcelableArrayList(SAVED_INSTACE_OF_SELECTED_PHOTO_LIST);
            updatePhotoViews(photoInfos);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole list so onCreate can rebuild the strip and preview.
        outState.putParcelableArrayList(SAVED_INSTACE_OF_SELECTED_PHOTO_LIST, mPhotoList);
    }

    /**
     * Uses the theme's edit-photo texture as the preview background only when the theme supplies
     * one.
     */
    private void setTheme() {

        if (GalleryFinal.getGalleryTheme().getEditPhotoBgTexture() != null) {
            mIvSourcePhoto.setBackgroundDrawable(GalleryFinal.getGalleryTheme().getEditPhotoBgTexture());
        }

    }

    /**
     * Looks up the views and registers this activity as the strip's delete callback. It creates
     * the handler, takes the auth service from the application, and sets the title from the issue.
     */
    private void initViews() {

        viewGallery = (RelativeLayout) findViewById(R.id.view_gallery);
        viewCamera = (RelativeLayout) findViewById(R.id.view_camera);
        mTvEmptyView = (TextView) findViewById(R.id.tv_empty_view);
        mIvSourcePhoto = (PhotoView) findViewById(R.id.iv_source_photo);
        mDefaultDrawable = this.getResources().getDrawable(R.drawable.ic_gf_default_photo);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        mLvPhoto = (HorizontalListView) findViewById(R.id.lv_photo);
        mPhotoList = new ArrayList<>();
        iActionDeleteImageFromList = this;
        mPhotoViewListAdapter = new PhotoViewListAdapter(this, mPhotoList, onListAddMoreImagesClick,iActionDeleteImageFromList);
        mLvPhoto.setAdapter(mPhotoViewListAdapter);
        mLvPhoto.setOnItemClickListener(onItemClickListener);

        viewGallery.setOnClickListener(onClickListener);
        viewCamera.setOnClickListener(onClickListener);
        btnUpload.setOnClickListener(onClickListener);

        TextView lblIssueTitle = (TextView) findViewById(R.id.lblIssueTitle);
        mPhotoList = new ArrayList<>();
        ButterKnife.bind(this);
        handlerClass = new HandleClass();
        mAuthService = ((FixiApplication) getApplication()).getAuthService();
        // Must run before the title lines, because they dereference modelFixiIssue. The title is
        // the issue id plus the description, or the title when the description is null or empty.
        extractBundle();
        if (!TextUtils.isEmpty(modelFixiIssue.getDescription()))
            lblIssueTitle.setText(modelFixiIssue.getIssueId() + ", " + modelFixiIssue.getDescription());
        else
            lblIssueTitle.setText(modelFixiIssue.getIssueId() + ", " + modelFixiIssue.getTitle());

    }


    /**
     * Opens the camera at once when both storage permissions are already held. Otherwise it asks
     * for them with request code 201, and the answer arrives in onRequestPermissionsResult, which
     * opens the camera only if everything was granted.
     */
    private void requestForStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHandlerResultCallback);
        } else {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this, this,
                    R.string.permission_storage_rationale_title,
                    R.string.permission_tips_camera,
                    R.drawable.user,
                    201, perms);
        }
    }

    /**
     * The toolbar home button behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests an upload URL for imageName under "solvedissue". On a valid response it reads the
     * "sasUrl" string from the JSON; otherwise it clears bitmap. SAS_URL_RECEIVED is posted in
     * both cases, so the chain never stalls here.
     */
    private void getSasUrl() {
        mAuthService.sasUrl(imageName, "solvedissue",
                new ApiJsonOperationCallback() {

                    @Override
                    public void onCompleted(JsonElement jsonElement,
                                            Exception exception,
                                            ServiceFilterResponse response) {

                        if (AzureApiResponseHelper.isResponseValid(
                                UploadPhotoActivity.this, response,
                                exception)) {
                            JsonObject jsonObject = jsonElement
                                    .getAsJsonObject();
                            sasUrl = jsonObject
                                    .get("sasUrl")
                                    .getAsString();
                        } else {
                            bitmap = null;
                        }
                        handlerClass
                                .sendEmptyMessage(handlerClass.SAS_URL_RECEIVED);
                    }
                });
    }

    /**
     * Builds the bundle that extractBundle reads. The caller must put it in the intent extras
     * under the key "bundle".
     */
    public static Bundle getBundle(ModelFixiIssue imcIssue) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_IMCISSUEUTILS", imcIssue);
        return bundle;
    }

    /**
     * Extract the issue model from the intent bundle
     */
    private void extractBundle() {
        // The launching intent must carry extras with a "bundle" entry holding the issue, or this
        // line throws.
        modelFixiIssue = getIntent().getExtras().getBundle("bundle")
                .getParcelable("EXTRA_IMCISSUEUTILS");

    }
    /**
     * Example with NUM_IMAGES 3: the counter goes to 1 and 2, each queuing the next UPLOAD_IMAGE,
     * then to 3, which queues UPLOAD_TASK_DONE. A count above NUM_IMAGES sends nothing.
     */
    private void uploadNextImage() {
        UPLOAD_COUNT++;
        if (UPLOAD_COUNT < NUM_IMAGES) {
            handlerClass.sendEmptyMessage(handlerClass.UPLOAD_IMAGE);
        } else if (UPLOAD_COUNT == NUM_IMAGES) {
            handlerClass.sendEmptyMessage(handlerClass.UPLOAD_TASK_DONE);
        }
    }

    /**
     * Records the uploaded image against the issue, using the handler id stored in preferences,
     * the issue id, imageName and the type "solvedimage". Success moves to the next photo; failure
     * ends the batch through ERROR_WHILE_UPLOADING.
     */
    private void callWebServiceUpdateIssueImageTable() {
        String handlerID = String.valueOf(PreferenceHelper
                .getInteger("PREFERECE_USER_ID"));
        mAuthService.updateIssueImage(handlerID,
                modelFixiIssue.getIssueId(),
                imageName,
                "solvedimage",
                new TableJsonOperationCallback() {

                    @Override
                    public void onCompleted(JsonObject entity,
                                            Exception exception,
                                            ServiceFilterResponse response) {

                        AzureApiResponseHelper.printApiResponse(entity,
                                null, response,
                                exception);
                        if (AzureApiResponseHelper
                                .isResponseValid(
                                        UploadPhotoActivity.this,
                                        response,
                                        exception)) {
                            handlerClass
                                    .sendEmptyMessage(handlerClass.ISSUE_IMAGE_UPDATED);
                        } else {
                            bitmap = null;
                            handlerClass
                                    .sendEmptyMessage(handlerClass.ERROR_WHILE_UPLOADING);
                        }
                    }
                });
    }

    /**
     * Returns the issue and its id to the caller with the given result code, then closes this
     * activity.
     */
    private void skipToNextActivity(int result) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_IMCISSUEUTILS", modelFixiIssue);
        intent.putExtra("EXTRA_ISSUE_ID",
                modelFixiIssue.getIssueId());
        setResult(result, intent);
        finish();
    }

    /**
     * Sets up the shared Universal Image Loader instance. It uses thread priority 3, a single
     * cached size per image in memory, MD5 file names on disk and a 50 MiB disk cache, and
     * processes the newest requests first. It then builds functionConfig and initialises
     * GalleryFinal.
     */
    private void initImageLoader(Context context) {
        ThemeConfig theme = ThemeConfig.FIXI_LIGHT_CYAN;
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();

        ImageLoader imageLoader = new UILImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(false, true);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());


        // Called only from onCreate, while MAX_SIZE still holds its starting value of 4, so in
        // this class the else branch is the one that runs and functionConfig gets built.
        if (MAX_SIZE == 0) {
            Toast.makeText(getApplicationContext(), "MaxSize", Toast.LENGTH_SHORT).show();
        } else {


            functionConfigBuilder.setMutiSelectMaxSize(MAX_SIZE);
            functionConfigBuilder.setEnableEdit(true);
            functionConfigBuilder.setEnableCamera(true);
            functionConfigBuilder.setEnableRotate(true);
            functionConfigBuilder.setRotateReplaceSource(true);
            functionConfigBuilder.setEnableEdit(false);
            // Preselects whatever mPhotoList holds at this moment, which is empty on a fresh
            // create.
            functionConfigBuilder.setSelected(mPhotoList);

            functionConfig = functionConfigBuilder.build();
            CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, theme)
                    .setDebug(false).setFunctionConfig(functionConfig).setPauseOnScrollListener(pauseOnScrollListener)
                    .setNoAnimcation(false)
                    .build();
            GalleryFinal.init(coreConfig);

        }
    }

    /**
     * Switches from the empty text to the preview and asks the GalleryFinal loader for the photo
     * at 720 by 1280, with mDefaultDrawable as the fallback. A null photo passes an empty path.
     */
    private void loadImage(PhotoInfo photo) {
        mTvEmptyView.setVisibility(View.GONE);
        mIvSourcePhoto.setVisibility(View.VISIBLE);

        String path = "";
        if (photo != null)
            path = photo.getPhotoPath();

        GalleryFinal.getCoreConfig().getImageLoader().displayImage(this, path, mIvSourcePhoto, mDefaultDrawable, 720, 1280);

    }

    /**
     * Holds the thumbnail, delete icon and add-tile views found in one strip item layout.
     */
    public class ViewHolder extends ViewHolderAdapter.ViewHolder {

        GFImageView mIvPhoto;
        ImageView mIvDelete;
        RelativeLayout view_add_photo;

        public ViewHolder(View view) {
            super(view);
            mIvPhoto = (GFImageView) view.findViewById(R.id.iv_photo);
            mIvDelete = (ImageView) view.findViewById(R.id.iv_delete);
            view_add_photo = (RelativeLayout) view.findViewById(R.id.view_add_photo);
        }
    }


}
