/*
 * Shows release notes in an expandable list, with one group per news item titled by its version
 * and build and that item's change lines as children. Items are read from the shared NewsHelper
 * instance on every call rather than kept here, so the list follows whatever that helper holds at
 * the time. The group whose version matches the installed app gets a current label, and a release
 * date is appended when present. Each group expands itself as it is drawn.
 */
package com.talvotra.fixi_handler.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.helpers.HelperAndroidVersion;
import com.talvotra.fixi_handler.helpers.NewsHelper;
import com.talvotra.fixi_handler.models.NewsItem;

import java.util.Date;

public class NewsAdapter extends BaseExpandableListAdapter {
    private Context context;
    private String currentVersion = "";

    public NewsAdapter(Context context) {
        this.context = context;
        // Built once from the installed version name and code in the same format as
        // getVersionAndBuild, so getGroupView can compare the two with equals.
        this.currentVersion = NewsItem.formatVersionAndString(HelperAndroidVersion.getVersionName(context), String.valueOf(HelperAndroidVersion.getVersionCode(context)));
    }

    @Override
    public String getChild(int listPosition, int expandedListPosition) {
        NewsItem item = getGroup(listPosition);
        // An item with no change list yields null here; getChildrenCount reports 0 for it, so no
        // child is requested.
        if(item.getChanges() != null){
            return item.getChanges().get(expandedListPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        NewsItem item = getGroup(listPosition);
        String changeItem = item.getChanges().get(expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.view_news_child, null);
        }
        TextView textView = (TextView) convertView
                .findViewById(R.id.newsChildText);
        textView.setText(changeItem);
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        NewsItem item = getGroup(listPosition);
        if(item.getChanges() != null){
            return item.getChanges().size();
        }
        return 0;
    }

    @Override
    public NewsItem getGroup(int listPosition) {
        // Indexes the helper's array directly; getGroupCount returns 0 for a null array, so no
        // group is requested in that case.
        return (NewsHelper.sharedInstance(context).getNewsItems()[listPosition]);
    }

    @Override
    public int getGroupCount() {
        NewsItem[] newsItems = NewsHelper.sharedInstance(context).getNewsItems();
        return newsItems != null ? newsItems.length : 0;
    }

    @Override
    public long getGroupId(int listPosition) {
        NewsItem item = getGroup(listPosition);
        return item.getId();
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        NewsItem item = getGroup(listPosition);
        String title =  item.getVersionAndBuild();
        // Marks the installed release by appending the current-header string when this item's
        // version and build equal the app's.
        if (title.equals(currentVersion)) {
            title = title + " " + context.getString(R.string.news_current_header_title);

        }

        Date date = item.getDate();
        if (date != null) {
            // Formats the date in the device's locale date format, then inserts it into the
            // release date string resource.
            String dateString =  DateFormat.getDateFormat(context).format(date);
            title = title + " " + String.format(context.getString(R.string.news_release_date_format), dateString);
        }
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.view_news_header, null);
        }
        TextView textView = (TextView) convertView
                .findViewById(R.id.newsHeaderText);
        textView.setText(title);
        // The parent must be an ExpandableListView; expanding the group on each draw keeps every
        // group open so its changes are always visible.
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        mExpandableListView.expandGroup(listPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Change lines cannot be selected, so tapping one has no effect.
        return false;
    }
}
