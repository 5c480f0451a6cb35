/*
 * Shows issue types as expandable groups whose children are description strings: groups are read
 * by index from the title list, and each group's strings are found in the map under that
 * ModelIssueType. A group row gets a highlight colour when its type is marked as selected by the
 * user. Child rows reuse recycled views through a holder kept in the tag.
 */
package com.talvotra.fixi_handler.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.models.ModelIssueType;

import java.util.HashMap;
import java.util.List;

public class AdapterIssueTypeExpandableList<T extends Parcelable> extends BaseExpandableListAdapter {

    private Context _context;
    private List<ModelIssueType> _listIssueTypeTitle; // header
    /**
     * Map keys are matched with ModelIssueType's own equals and hashCode, so each group in the
     * title list needs an entry under that same object or an equal one.
     */
    private HashMap<ModelIssueType, List<String>> _listIssueTypeDescription;

    public AdapterIssueTypeExpandableList(Context context,
                                          List<ModelIssueType> listIssueTypeTitle,
                                          HashMap<ModelIssueType, List<String>> listIssueTypeDescription) {

        this._listIssueTypeTitle = listIssueTypeTitle;
        this._listIssueTypeDescription = listIssueTypeDescription;
        this._context = context;
    }


    @Override
    public int getGroupCount() {
        return this._listIssueTypeTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes every group has a map entry; a group with no entry throws NullPointerException
        // here and in getChildView.
        return this._listIssueTypeDescription.get(this._listIssueTypeTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listIssueTypeTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listIssueTypeDescription.get(this._listIssueTypeTitle.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = _listIssueTypeTitle.get(groupPosition).getTitle();
        // A recycled header is reused when offered; the background is set in both branches below,
        // so a reused view never keeps another group's colour.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.issue_type_list_header, null);
        }

        if (_listIssueTypeTitle.get(groupPosition).isUserSelected()) {
            convertView.setBackgroundColor(_context.getResources().getColor(R.color.issue_type_selected_background_color));
        } else {
            convertView.setBackgroundColor(_context.getResources().getColor(R.color.button_text_color_white));
        }

        // The title view is looked up on each call because header rows keep no holder.
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblIssueTypeTitle);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = this._listIssueTypeDescription.get(this._listIssueTypeTitle.get(groupPosition)).get(childPosition);


        ViewHolder holder = null;
        // Only a new row is inflated and given a holder; a recycled row gets its holder back from
        // the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.issue_type_item_description, null);
            holder.txtListDescription = (TextView) convertView.findViewById(R.id.lblIssueTypeDescription);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call so a recycled row always shows this child's text.
        holder.txtListDescription.setText(childText);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on descriptions reach the ExpandableListView's child click
        // listener.
        return true;
    }

    private static class ViewHolder {
        TextView txtListDescription;
    }
}
