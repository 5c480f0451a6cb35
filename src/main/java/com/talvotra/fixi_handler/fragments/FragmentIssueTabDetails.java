/*
 * Hosts two tabs, one for the user's own issues and one for department issues, each a child
 * fragment created by a FragmentTabHost. The selected tab is kept in preferences rather than in
 * the fragment. newInstance's argument is written there in onCreate, initializeTab reads it to
 * pick the opening tab, and every tab change writes the new index back, so the choice survives
 * recreation of this fragment. The host activity must implement ICallBackFragmentTabDetails, which
 * receives the search menu action. Activity results with certain codes are forwarded to whichever
 * tab fragment is showing.
 */
package com.talvotra.fixi_handler.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;

/**
 * Displays My Issues and Department Issues layouts as tabs.
 */
public class FragmentIssueTabDetails extends BaseFragment {

    //tag for logging
    public static final String TAG = "FragmentIssueTabDetails";
    /**
     * Value passed to the host callback when the search menu item is chosen.
     */
    public static final int FLAG_SEARCH = 1;
    //tab selected offset , helps in setting which tab is currently selecged by default. same offset should be provided while calling newInstance
    public static final String EXTRA_TAB_SELECTED = "tabSelected";
    /**
     * Guards the extra setup in onResume so it runs once per fragment instance, not on every
     * resume.
     */
    private boolean created = false;
    private FragmentTabHost mTabHost;
    /**
     * The host activity, cast in onAttach; it is used only to report menu actions.
     */
    private ICallBackFragmentTabDetails callBack = null;

    //create new fragment instance with provided offset
    public static FragmentIssueTabDetails newInstance(Bundle bundle) {
        FragmentIssueTabDetails fragment = new FragmentIssueTabDetails();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the callback
        // interface, so every host must implement it.
        callBack = (ICallBackFragmentTabDetails) activity;
    }

    //on create method of fragment
    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // Without arguments the stored preference keeps its previous value, so the fragment opens
        // on whichever tab was last stored.
        if (bundle != null) {
            //set value of offset in global pref tabSelected
            putTabSelected(bundle.getInt(EXTRA_TAB_SELECTED));
        }
    }

    //on createView method of fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The tab host is rebuilt on every view creation because onDestroyView drops it, and the
        // host is returned as the whole view.
        initializeTab();
        return mTabHost;
    }

    //set number of tabs with their names and display text
    private void initializeTab() {
        mTabHost = new FragmentTabHost(getActivity());
        // The tabs use the child fragment manager, so the tab fragments are nested under this
        // fragment.
        mTabHost.setup(getActivity().getBaseContext(), getChildFragmentManager(), R.layout.fragment_tabs_layout);

        // Each tab's fragment receives its own index under the same key: 0 for MyIssues and 1 for
        // DepartmentIssues, matching the order in which the tabs are added.
        mTabHost.addTab(setIndicator("MyIssues", mTabHost), MyIssuesFragment.class,returnBundleValue(0));
        mTabHost.addTab(setIndicator("DepartmentIssues", mTabHost), DepartmentIssuesFragment.class,returnBundleValue(1));

        //set value of tabselected to current tab after getting it from offset that was preset when calling newInstance
        mTabHost.setCurrentTab(getTabSelected());

        // The listener is attached after the initial setCurrentTab, so restoring the saved tab
        // neither rewrites the preference nor refreshes the menu.
        mTabHost.setOnTabChangedListener(onTabChange);
    }

    //sets bundle for each tab with offset
    private Bundle returnBundleValue(int tabPosition){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TAB_SELECTED,tabPosition);
        return bundle;
    }

    //On Resume Method Of Fragment
    @Override
    public void onResume() {

        super.onResume();
        if (!created) {
            created = true;
            // On the first resume the tab host is set up again, with the same child fragment
            // manager that holds the tab fragments; the created flag keeps this from repeating.
            mTabHost.setup(getActivity(), getChildFragmentManager());
        }
    }

    //On Destroy View Method of Fragment
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here, so anything that touches mTabHost between now and the next onCreateView
        // meets null.
        mTabHost = null;
    }

    //get value of tab selecged , set in global pref
    public static int getTabSelected() {
        // Shared by all instances through the "tab_selected" key; the stored value is used
        // directly as a tab index.
        return PreferenceHelper.getInteger("tab_selected");
    }

    //set value of tab selecged , set in global pref
    public static void putTabSelected(int tabSelected) {
        PreferenceHelper.putInteger("tab_selected", tabSelected);
    }

    //on tab change listener for tabs change listener
    private TabHost.OnTabChangeListener onTabChange = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            //store the current tab as the selected one
            putTabSelected(mTabHost.getCurrentTab());
            // Rebuilds the activity's options menu for the newly shown tab.
            ActivityCompat.invalidateOptionsMenu(getParentActivity());
        }
    };

    //set indicator for tabs that shows on section as need to show
    public TabHost.TabSpec setIndicator(String tag, FragmentTabHost mTabHost) {
        TabHost.TabSpec tabSepc = mTabHost.newTabSpec(tag);
        // The tab tag doubles as the visible label, so "MyIssues" is shown exactly as written.
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.custom_view_tabs_main_bg, null);
        TextView title = (TextView) tabIndicator.findViewById(R.id.lblTabTag);
        title.setText(tabSepc.getTag());
        return tabSepc.setIndicator(tabIndicator);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    //option related click or selecetion listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Search is handed to the activity, and the event still falls through to the
                // superclass below.
                callBack.callBackFragDetials(FLAG_SEARCH);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //method returns current selected tab fragment
    private Fragment currentChildFragmentFromTag() {
        // Tab fragments are found by the tab's tag. The child manager is searched first, then this
        // fragment's own manager, and null is returned if neither holds one.
        Fragment currentFragment = getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (currentFragment == null) {
            currentFragment=getFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        }
        return currentFragment;
    }

    //override method for activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 1550, 12, 13, 15 and 11 reach the visible tab's fragment; any other
        // code stops after the superclass call. The branch for 11 forwards in the same way as the
        // first branch.
        if (resultCode == 1550
                || resultCode == 12
                || resultCode == 13
                || resultCode == 15) { //in any of these cases get current tab selecged and direct result to that tab fragment
            Fragment currentFragment = currentChildFragmentFromTag();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (resultCode==11){
            Fragment currentFragment = currentChildFragmentFromTag();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    //interface for callback back to Main Activities to show search option
    public interface ICallBackFragmentTabDetails {
        /**
         * Implemented by the host activity, which receives FLAG_SEARCH when search is picked.
         */
        void callBackFragDetials(int showSearch);
    }


}
