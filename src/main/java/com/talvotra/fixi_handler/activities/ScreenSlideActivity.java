/*
 * Shows a full-screen pager with no action bar and one page per drawable in INFO_SCREENS; each
 * page is built by ScreenSlidePageFragment.create from its position, the page count and its image.
 * When a page calls back, the activity records that the screens were viewed and replaces the whole
 * task with NavigationDrawerActivity.
 */
package com.talvotra.fixi_handler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.fragments.ScreenSlidePageFragment;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;

/**
 * Info screens shown once after the first sign-in: swipeable pages of ScreenSlidePageFragment,
 * the last one's "Get started" opens the home screen.
 */
public class ScreenSlideActivity extends BaseActivity implements ScreenSlidePageFragment.ICallBackFragmentScreenSlide {

    /**
     * Array order is page order, and the length is both the adapter's count and the total passed
     * to every page, so adding a drawable adds a page.
     */
    private static final int[] INFO_SCREENS = {R.drawable.info_screen_1, R.drawable.info_screen_2, R.drawable.info_screen_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);
        hideActionbar(getSupportActionBar());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ScreenSlidePageFragment.create(position, INFO_SCREENS.length, INFO_SCREENS[position]);
            }

            @Override
            public int getCount() {
                return INFO_SCREENS.length;
            }
        });
    }

    @Override
    public void callBackScreenSlide(int position) {
        // The position argument is ignored, so a callback from any page ends the info screens the
        // same way; the flag is stored before the new task starts.
        PreferenceHelper.putBoolean("is_info_screens_viewed", true);
        // CLEAR_TASK together with NEW_TASK removes this activity and everything below it from the
        // task, so Back from the home screen does not come back here.
        loadActivity(getBaseContext(), NavigationDrawerActivity.class, null,
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, null);
        finish();
    }
}
