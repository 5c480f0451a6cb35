/*
 * Lays out every view of the adapter at once in a single LinearLayout inside the scroll view, with
 * no recycling. setAdapter moves the data-set observer to the new adapter and fills the row. Each
 * data change then rebuilds the whole row, and clicks are forwarded as item clicks with a null
 * parent.
 */
package com.talvotra.fixi_handler.galleryfixi.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A short horizontally scrolling row of an adapter's views (the strip of picked photos). */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        // A WRAP_CONTENT width lets the row grow past the screen, so it can scroll.
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old adapter first, so its later changes no longer rebuild this row.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fill() {
        mRow.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // The convertView is null, so each fill builds fresh views for every item.
            View child = mAdapter.getView(i, null, mRow);
            child.setOnClickListener(v -> {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
            });
            mRow.addView(child);
        }
    }
}
