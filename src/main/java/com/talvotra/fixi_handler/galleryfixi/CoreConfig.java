/*
 * An immutable gallery set-up built in one step by its Builder. The context, image loader and
 * theme are required by the Builder's constructor; the default FunctionConfig, scroll listener and
 * debug and no-animation flags are optional. GalleryFinal.init stores the built object.
 * GalleryFinal.open reads the context, default FunctionConfig and both flags, and
 * PhotoSelectActivity reads the image loader, theme and scroll listener.
 */
package com.talvotra.fixi_handler.galleryfixi;

import android.content.Context;

/** The gallery's set-up: the context it opens from, its image loader, theme, default function config and scroll listener. */
public class CoreConfig {

    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final FunctionConfig functionConfig;
    private final PauseOnScrollListener pauseOnScrollListener;
    private final boolean debug;
    private final boolean noAnimation;

    /**
     * Copies the Builder's fields, so setters called on the Builder after build do not change this
     * object.
     */
    private CoreConfig(Builder builder) {
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        functionConfig = builder.functionConfig;
        pauseOnScrollListener = builder.pauseOnScrollListener;
        debug = builder.debug;
        noAnimation = builder.noAnimation;
    }

    public Context getContext() { return context; }
    public ImageLoader getImageLoader() { return imageLoader; }
    public ThemeConfig getThemeConfig() { return themeConfig; }
    public FunctionConfig getFunctionConfig() { return functionConfig; }
    public PauseOnScrollListener getPauseOnScrollListener() { return pauseOnScrollListener; }
    public boolean isDebug() { return debug; }
    public boolean isNoAnimation() { return noAnimation; }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        /**
         * Stays null unless set; GalleryFinal.open falls back to it when it is given a null
         * FunctionConfig.
         */
        private FunctionConfig functionConfig;
        /**
         * When null, PhotoSelectActivity sets no scroll listener on its grid.
         */
        private PauseOnScrollListener pauseOnScrollListener;
        private boolean debug;
        private boolean noAnimation;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener pauseOnScrollListener) {
            this.pauseOnScrollListener = pauseOnScrollListener;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setNoAnimcation(boolean noAnimation) {
            this.noAnimation = noAnimation;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
