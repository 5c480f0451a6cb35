package com.talvotra.fixi_handler.helpers;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows remote images through the universal image loader that FixiApplication sets up.
 */
public class HelperImageLoader {

    public static class ImageLoader {

        public interface ImageLoadStatus {
            void imageLoadComplete(ImageView img, String imageUrl);
        }

        private final int defaultImage;

        ImageLoader(int defaultImage) {
            this.defaultImage = defaultImage;
        }

        public void displayImage(String url, ImageView imageView) {
            displayImage(url, imageView, defaultImage);
        }

        /**
         * The default image shows while loading, for an empty url and when the load fails.
         */
        public void displayImage(String url, ImageView imageView, int defaultImage) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
                    .showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
                    .cacheInMemory(true).cacheOnDisk(true).build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
        }
    }
}
