package com.talvotra.fixi_handler.Indicators;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** Row of dots telling which slide of the slider shows. */
public class PagerIndicator extends TextView {

    public enum IndicatorVisibility { Visible, Invisible }

    public PagerIndicator(Context context) {
        super(context);
        setTextColor(Color.WHITE);
    }

    public void setIndicatorVisibility(IndicatorVisibility visibility) {
        setVisibility(visibility == IndicatorVisibility.Visible ? VISIBLE : INVISIBLE);
    }

    public void show(int position, int count) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append(i == position ? '\u25CF' : '\u25CB');
        }
        setText(dots);
    }
}
