package com.talvotra.fixi_handler.galleryfixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image view the gallery's ImageLoader draws photos into. */
public class GFImageView extends ImageView {

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
