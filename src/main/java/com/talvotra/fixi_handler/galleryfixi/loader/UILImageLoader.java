/*
 * Adapts the gallery's ImageLoader to Universal Image Loader's singleton. Local paths are turned
 * into file URIs and take the same route as URLs. Each call builds options that cache in memory
 * and show the default drawable while loading, for an empty URI and on failure.
 */
package com.talvotra.fixi_handler.galleryfixi.loader;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.talvotra.fixi_handler.galleryfixi.ImageLoader;
import com.talvotra.fixi_handler.galleryfixi.widget.GFImageView;

/** The gallery's ImageLoader over Universal Image Loader: local files and URLs, with the default drawable while loading or on failure. */
public class UILImageLoader implements ImageLoader {

    @Override
    public void clearMemoryCache() {
        // Clears the memory cache shared by every user of the singleton.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void displayImage(Activity fa, String path, GFImageView v, Drawable defaultDrawable, int width, int height) {
        displayImageFromUrl(fa, "file://" + path, v, defaultDrawable, width, height);
    }

    @Override
    public void displayImageFromUrl(Activity fa, String path, GFImageView v, Drawable defaultDrawable, int width, int height) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(defaultDrawable).showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable).build();
        // The ImageSize is the target size for decoding. The two null arguments mean no listeners
        // are attached.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, new ImageViewAware(v), options,
                new ImageSize(width, height), null, null);
    }
}
