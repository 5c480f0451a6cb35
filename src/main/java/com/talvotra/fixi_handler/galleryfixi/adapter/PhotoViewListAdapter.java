/*
 * Feeds the strip of picked photos: one tile for each PhotoInfo in the adapter's data, plus one
 * trailing tile that opens more picking. Photos are drawn through the ImageLoader held by
 * GalleryFinal's core config. Each delete removes the photo from getDatas() and refreshes the
 * views before the callback runs, so the callback sees the list already shortened.
 */
package com.talvotra.fixi_handler.galleryfixi.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.toolsfinal.adapter.ViewHolderAdapter;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.galleryfixi.GalleryFinal;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoInfo;
import com.talvotra.fixi_handler.galleryfixi.widget.GFImageView;

import java.util.List;

/**
 * The strip of picked photos, each with a delete button, and after them a tile that adds more.
 * A delete takes the photo out of the list first, then tells IActionDeleteImageFromList.
 */
public class PhotoViewListAdapter extends ViewHolderAdapter<PhotoViewListAdapter.PhotoHolder, PhotoInfo> {

    public interface IActionDeleteImageFromList {
        void actionDeleteImage(int position, PhotoInfo dPhoto);
    }

    private final Activity mActivity;
    private final View.OnClickListener mAddMoreClick;
    private final IActionDeleteImageFromList mDeleteAction;
    private final Drawable mDefaultDrawable;

    public PhotoViewListAdapter(Activity activity, List<PhotoInfo> list, View.OnClickListener addMoreClick,
                                IActionDeleteImageFromList deleteAction) {
        super(activity, list);
        mActivity = activity;
        mAddMoreClick = addMoreClick;
        mDeleteAction = deleteAction;
        mDefaultDrawable = activity.getResources().getDrawable(R.drawable.ic_gf_default_photo);
    }

    @Override
    public int getCount() {
        // The extra 1 is the add tile at the end. With 3 photos the count is 4: positions 0 to 2
        // are photos and position 3 is the add tile.
        return getDatas().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add tile's position, because that tile has no PhotoInfo behind it.
        return position < getDatas().size() ? getDatas().get(position) : null;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new PhotoHolder(getLayoutInflater().inflate(R.layout.adapter_photo_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        // Only the last position is the add tile. It hides the delete button and returns before
        // any image is loaded.
        boolean addTile = position == getDatas().size();
        holder.mViewAddPhoto.setVisibility(addTile ? View.VISIBLE : View.GONE);
        holder.mIvDelete.setVisibility(addTile ? View.GONE : View.VISIBLE);
        if (addTile) {
            holder.mViewAddPhoto.setOnClickListener(mAddMoreClick);
            return;
        }
        GalleryFinal.getCoreConfig().getImageLoader().displayImage(mActivity, getDatas().get(position).getPhotoPath(),
                holder.mIvPhoto, mDefaultDrawable, 100, 100);
        holder.mIvDelete.setOnClickListener(v -> {
            // Removes at the position this tile was bound for. The refresh then rebinds every tile
            // with new positions, so later taps use the shifted indices.
            PhotoInfo photo = getDatas().remove(position);
            notifyDataSetChanged();
            // The callback gets the position the photo had before removal, together with the
            // removed photo.
            mDeleteAction.actionDeleteImage(position, photo);
        });
    }

    public static class PhotoHolder extends ViewHolderAdapter.ViewHolder {
        final GFImageView mIvPhoto;
        final ImageView mIvDelete;
        final View mViewAddPhoto;

        PhotoHolder(View view) {
            super(view);
            mIvPhoto = (GFImageView) view.findViewById(R.id.iv_photo);
            mIvDelete = (ImageView) view.findViewById(R.id.iv_delete);
            mViewAddPhoto = view.findViewById(R.id.view_add_photo);
        }
    }
}
