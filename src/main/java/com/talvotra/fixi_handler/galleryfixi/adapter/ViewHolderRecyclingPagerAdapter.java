/*
 * Pages a list through a ViewPager. instantiateItem binds a holder, either reused or newly
 * created, and adds its view; destroyItem removes that view and keeps the holder for reuse. The
 * page key handed to the pager is the holder itself, and isViewFromObject matches it by its view.
 * Subclasses supply creation and binding.
 */
package com.talvotra.fixi_handler.galleryfixi.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/** A pager adapter over a list whose pages are ViewHolders, reusing the holders of pages that left. */
public abstract class ViewHolderRecyclingPagerAdapter<VH extends ViewHolderRecyclingPagerAdapter.ViewHolder, T> extends PagerAdapter {

    private final List<T> mDatas;
    private final LayoutInflater mInflater;
    /**
     * Holders of pages that left the pager, reused in last-in, first-out order.
     */
    private final Deque<VH> mRecycled = new ArrayDeque<>();

    public ViewHolderRecyclingPagerAdapter(Activity context, List<T> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int position);

    public abstract void onBindViewHolder(VH holder, int position);

    public List<T> getDatas() {
        return mDatas;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A reused holder still shows its previous page, so onBindViewHolder has to set everything
        // that varies between pages.
        VH holder = mRecycled.isEmpty() ? onCreateViewHolder(container, position) : mRecycled.pop();
        onBindViewHolder(holder, position);
        container.addView(holder.view);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        container.removeView(holder.view);
        mRecycled.push(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast holds because instantiateItem returns a ViewHolder for every page.
        return ((ViewHolder) object).view == view;
    }

    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }
}
