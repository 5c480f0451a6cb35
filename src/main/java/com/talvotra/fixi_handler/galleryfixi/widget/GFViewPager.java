package com.talvotra.fixi_handler.galleryfixi.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the full-screen photo preview. */
public class GFViewPager extends ViewPager {

    public GFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
