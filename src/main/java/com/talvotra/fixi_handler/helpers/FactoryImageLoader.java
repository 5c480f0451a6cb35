package com.talvotra.fixi_handler.helpers;

import com.talvotra.fixi_handler.helpers.HelperImageLoader.ImageLoader;

/**
 * Hands out image loaders: a shared one without a default image, or one with its own default.
 */
public class FactoryImageLoader {

    private static FactoryImageLoader singleton = null;
    private final ImageLoader imageLoader = new ImageLoader(0);

    public static FactoryImageLoader getSingleton() {
        if (singleton == null) {
            singleton = new FactoryImageLoader();
        }
        return singleton;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImageLoader getImageLoader(int defaultImage) {
        return new ImageLoader(defaultImage);
    }
}
