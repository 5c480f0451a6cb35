/*
 * Pages through a list of PhotoInfo, showing each photo in a zoomable PhotoView.
 * onCreateViewHolder inflates the page and wraps it in a holder, and onBindViewHolder passes the
 * item's path to the image loader with the issue placeholder drawable as fallback.
 */
package com.talvotra.fixi_handler.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.galleryfixi.adapter.ViewHolderRecyclingPagerAdapter;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoInfo;
import com.talvotra.fixi_handler.galleryfixi.widget.zoomview.PhotoView;
import com.talvotra.fixi_handler.helpers.FactoryImageLoader;
import com.talvotra.fixi_handler.helpers.HelperImageLoader.ImageLoader;

import java.util.List;

public class ImagePreviewAdapter extends
        ViewHolderRecyclingPagerAdapter<ImagePreviewAdapter.ImagePreviewViewHolder, PhotoInfo> {
    static class ImagePreviewViewHolder extends ViewHolderRecyclingPagerAdapter.ViewHolder {

        PhotoView mImageView;

        public ImagePreviewViewHolder(View v) {
            super(v);
            // The page layout's root view must be a PhotoView because it is cast here; any other
            // root throws ClassCastException.
            mImageView = (PhotoView) v;
        }
    }
    private Activity mActivity = null;
    private ImageLoader imgLoader = null;

    public ImagePreviewAdapter(Activity context, List<PhotoInfo> datas) {
        super(context, datas);
        mActivity = context;
        imgLoader = FactoryImageLoader.getSingleton().getImageLoader();
    }

    @Override
    public ImagePreviewViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v = getLayoutInflater().inflate(R.layout.gf_adapter_preview_viewpgaer_item, null);
        return new ImagePreviewViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImagePreviewViewHolder holder, int position) {
        PhotoInfo item = getDatas().get(position);
        String itemPath = "";
        // A null item keeps the path empty instead of calling getPhotoPath on null.
        if(item!=null)
        itemPath = item.getPhotoPath();
        // The placeholder is set at once so a reused page drops its previous photo before the
        // loader is asked for this item's path.
        holder.mImageView.setImageResource(R.drawable.issue_image_place_holder);
        imgLoader.displayImage(itemPath, holder.mImageView, R.drawable.issue_image_place_holder);

    }
}
