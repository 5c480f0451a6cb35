/*
 * Static entry point for the photo picker. init must run first with a CoreConfig, because open and
 * getGalleryTheme read it. Each open stores the request code, FunctionConfig and callback in
 * static fields. PhotoSelectActivity reads them while it runs and reports through them, so a
 * second open before the first finishes replaces them.
 */
package com.talvotra.fixi_handler.galleryfixi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoInfo;

import java.util.List;

/**
 * Opens PhotoSelectActivity, to pick photos or to take one with the camera, from the context of the
 * CoreConfig given to init; the photos go to the callback of that opening.
 */
public class GalleryFinal {

    static final String EXTRA_CAMERA = "camera";
    private static CoreConfig mCoreConfig;
    static FunctionConfig mFunctionConfig;
    static OnHandlerResultCallback mCallback;
    static int mRequestCode;

    public interface OnHandlerResultCallback {
        void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHandlerFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        mCoreConfig = coreConfig;
    }

    public static CoreConfig getCoreConfig() {
        return mCoreConfig;
    }

    public static ThemeConfig getGalleryTheme() {
        return mCoreConfig.getThemeConfig();
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
        open(requestCode, config, callback, false);
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
        open(requestCode, config, callback, true);
    }

    private static void open(int requestCode, FunctionConfig config, OnHandlerResultCallback callback, boolean camera) {
        Context context = mCoreConfig.getContext();
        // A null config falls back to the CoreConfig's default FunctionConfig.
        if (config == null)
            config = mCoreConfig.getFunctionConfig();
        if (mCoreConfig.isDebug())
            Log.d("GalleryFinal", "open camera=" + camera + " maxSize=" + config.maxSize);
        // maxSize is what the caller may still take: none left, nothing to open
        if (config.maxSize <= 0) {
            // When maxSize is 0 or negative, the callback fails at once and the activity is never
            // started; the static fields keep the previous request's values.
            callback.onHandlerFailure(requestCode, context.getString(R.string.gf_no_more_photos));
            return;
        }
        mRequestCode = requestCode;
        mFunctionConfig = config;
        mCallback = callback;
        // The extra tells PhotoSelectActivity whether to take one camera photo or to show the
        // grid.
        context.startActivity(new Intent(context, PhotoSelectActivity.class).putExtra(EXTRA_CAMERA, camera));
        // Turning off the transition applies only when the context is an Activity, since
        // overridePendingTransition belongs to Activity.
        if (mCoreConfig.isNoAnimation() && context instanceof Activity)
            ((Activity) context).overridePendingTransition(0, 0);
    }
}
