/*
 * Contract for loading an image into a GFImageView from a local path or a URL, at a given size
 * with a placeholder, and for clearing a memory cache.
 */
package com.talvotra.fixi_handler.galleryfixi;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.talvotra.fixi_handler.galleryfixi.widget.GFImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void clearMemoryCache();

    void displayImage(Activity fa, String path, GFImageView v, Drawable defaultDrawable, int width, int height);
    void displayImageFromUrl(Activity fa, String path, GFImageView v, Drawable defaultDrawable, int width, int height);
}
