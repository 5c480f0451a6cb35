/*
 * Builds a RelativeLayout that holds a ViewPagerEx and a PagerIndicator; the pager's adapter is
 * backed by the mSliders list. addSlider and removeAllSliders change that list, notify the adapter
 * and redraw the indicator. Selecting a page updates the indicator and, when a
 * DescriptionAnimation is set, plays it on the newly shown slide's view. Auto-cycling is a
 * Runnable posted on this view that moves one page forward and reposts itself until stopAutoCycle
 * removes it.
 */
package com.talvotra.fixi_handler.customviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvotra.fixi_handler.Animations.DescriptionAnimation;
import com.talvotra.fixi_handler.Indicators.PagerIndicator;
import com.talvotra.fixi_handler.SliderTypes.BaseSliderView;
import com.talvotra.fixi_handler.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/** Image slider: a pager of slides with a dot indicator, cycling every 4 s until stopAutoCycle. */
public class SliderLayout extends RelativeLayout {

    public enum PresetIndicators { Center_Bottom }

    public enum Transformer { ZoomOutSlide }

    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final ViewPagerEx mPager;
    private final PagerIndicator mIndicator;
    private DescriptionAnimation mAnimation;
    private boolean mAutoCycle = true;

    /**
     * The modulo wraps back to the first slide: with 3 slides, item 2 moves to (2 + 1) % 3 = 0.
     */
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSliders.size());
            postDelayed(this, 4000);
        }
    };

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            // The slide itself becomes the view's tag, which is how onPageSelected finds the pager
            // child that shows a given slide.
            view.setTag(mSliders.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild its pages on every
            // notifyDataSetChanged, so changes to mSliders appear on screen.
            return POSITION_NONE;
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPagerEx(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new PagerIndicator(context);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.show(position, mSliders.size());
                // The mAnimation test in the loop condition skips the scan when no animation is
                // set; the pager's children are only the pages it keeps alive, and they are
                // matched by tag to the selected slide.
                for (int i = 0; mAnimation != null && i < mPager.getChildCount(); i++) {
                    if (mPager.getChildAt(i).getTag() == mSliders.get(position)) {
                        mAnimation.onNextItemAppear(mPager.getChildAt(i));
                    }
                }
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        mIndicator.show(getCurrentPosition(), mSliders.size());
        // Each new slide restarts the 4 s delay, and removeCallbacks first keeps a single pending
        // cycle; after stopAutoCycle nothing is posted.
        if (mAutoCycle) {
            removeCallbacks(mCycle);
            postDelayed(mCycle, 4000);
        }
    }

    public void removeAllSliders() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
        mIndicator.show(0, 0);
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        removeCallbacks(mCycle);
    }

    public BaseSliderView getCurrentSlider() {
        return mSliders.get(getCurrentPosition());
    }

    public int getCurrentPosition() {
        return mPager.getCurrentItem();
    }

    public void setPresetIndicator(PresetIndicators preset) {
        // The preset argument is not read: the indicator is centred horizontally at the bottom in
        // every case.
        LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        mIndicator.setLayoutParams(params);
    }

    public void setPresetTransformer(Transformer transformer) {
        mPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages shrink as they move away from centre, down to 85%: position 0 gives scale
                // 1, 0.1 gives 0.9, and 0.5 or beyond gives 0.85. The transformer argument is not
                // read.
                float scale = Math.max(0.85f, 1 - Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        mAnimation = animation;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        mIndicator.setIndicatorVisibility(visibility);
    }
}
