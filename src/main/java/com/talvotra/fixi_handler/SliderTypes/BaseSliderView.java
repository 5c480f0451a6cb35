package com.talvotra.fixi_handler.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** One slide of SliderLayout: an image from a URL or a drawable, a caption and a click listener. */
public abstract class BaseSliderView {

    public enum ScaleType { Fit }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private String mUrl;
    private int mRes;
    private String mDescription;
    private ScaleType mScaleType;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView image(int res) {
        mRes = res;
        return this;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
    }

    public abstract View getView();

    protected void bindImage(View view, ImageView image) {
        if (mOnSliderClickListener != null) {
            view.setOnClickListener(v -> mOnSliderClickListener.onSliderClick(this));
        }
        if (mScaleType == ScaleType.Fit) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (mUrl != null) {
            ImageLoader.getInstance().displayImage(mUrl, image);
        } else {
            image.setImageResource(mRes);
        }
    }
}
