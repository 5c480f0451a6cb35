package com.talvotra.fixi_handler.Animations;

import android.view.View;

import com.talvotra.fixi_handler.R;

/** Fades in the caption of the slide that comes into view. */
public class DescriptionAnimation {

    public void onNextItemAppear(View slide) {
        View description = slide.findViewById(R.id.description_layout);
        description.setAlpha(0f);
        description.animate().alpha(1f).setDuration(400);
    }
}
