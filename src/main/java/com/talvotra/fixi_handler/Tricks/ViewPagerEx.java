package com.talvotra.fixi_handler.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;

/** The pager under the image slider (SliderLayout). */
public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
