/*
 * Supplies a two-page pager: page 0 shows MyIssuesFragment and page 1 DepartmentIssuesFragment,
 * with tab titles taken from string resources in the same order.
 */
package com.talvotra.fixi_handler.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.fragments.BaseFragment;
import com.talvotra.fixi_handler.fragments.DepartmentIssuesFragment;
import com.talvotra.fixi_handler.fragments.MyIssuesFragment;

public class AdapterPagerIssues extends FragmentPagerAdapter {
    /**
     * Resolved through the application context when the adapter is created, so that context must
     * already be set up; the array's length is also the page count.
     */
    private final String[] TITLES = {
            FixiApplication.getFixiApplicationContext().getResources().getString(R.string.title_fragment_my_issues)
            , FixiApplication.getFixiApplicationContext().getResources().getString(R.string.title_fragment_dept_issues)};

    public AdapterPagerIssues(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }


    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;

        // Positions other than 0 and 1 return null, and getCount limits the pager to those two;
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
        switch (position) {
            case 0:
                fragment = MyIssuesFragment.getInstance();
                break;

            case 1:
                fragment = DepartmentIssuesFragment.getInstance();
                break;

        }
        return fragment;
    }
}
