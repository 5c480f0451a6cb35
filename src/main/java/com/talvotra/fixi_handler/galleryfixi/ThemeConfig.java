package com.talvotra.fixi_handler.galleryfixi;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Colours of the gallery screens: the picker's title bar and the backdrop of a previewed photo. */
public class ThemeConfig {

    public static final ThemeConfig FIXI_LIGHT_CYAN = new ThemeConfig(0xFF00ACC1, 0xFFE0F7FA);

    private final int titleBarBgColor;
    private final int photoBgColor;

    public ThemeConfig(int titleBarBgColor, int photoBgColor) {
        this.titleBarBgColor = titleBarBgColor;
        this.photoBgColor = photoBgColor;
    }

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    public Drawable getEditPhotoBgTexture() {
        return new ColorDrawable(photoBgColor);
    }
}
