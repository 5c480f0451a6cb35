package com.talvotra.fixi_handler.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;

/** A slide with an image and, when given, a caption bar at its bottom. */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.slider_text_slide, null);
        ((TextView) view.findViewById(R.id.description)).setText(getDescription());
        view.findViewById(R.id.description_layout).setVisibility(getDescription() == null ? View.GONE : View.VISIBLE);
        bindImage(view, (ImageView) view.findViewById(R.id.slider_image));
        return view;
    }
}
