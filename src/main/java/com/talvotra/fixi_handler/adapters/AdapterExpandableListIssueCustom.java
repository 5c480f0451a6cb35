/*
 * Drives an expandable list of sort and filter options: groups come from an ordered list of
 * ModelIssueCustom, and each group's options are looked up in a map keyed by that same group
 * object. The group type picks the row: types 0 and 1 are plain sort and filter headers, other
 * types get a clickable row whose summary names the selected option, and children of types 2, 3
 * and 4 show an option name with a tick when selected. Group clicks go to the caller's listener,
 * which finds the group through the view's tag. Selection flags live in the model objects and are
 * only read here.
 */
package com.talvotra.fixi_handler.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.models.ModelIssueCustom;
import com.talvotra.fixi_handler.models.ModelIssueCustomDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterExpandableListIssueCustom<T extends Parcelable> extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<ModelIssueCustom> mModelIssueCustoms;
    /**
     * Keys are matched with ModelIssueCustom's own equals and hashCode, so lookups need the group
     * objects from mModelIssueCustoms or equal ones.
     */
    private HashMap<ModelIssueCustom, List<ModelIssueCustomDetails>> mModelIssueCustomListHashMap;
    /**
     * One listener shared by every clickable group row; it receives the row layout, whose tag
     * holds the group position.
     */
    private View.OnClickListener mOnClickListener;

    public AdapterExpandableListIssueCustom(Context context
            , ArrayList<ModelIssueCustom> modelIssueCustoms
            , HashMap<ModelIssueCustom, List<ModelIssueCustomDetails>> modelIssueCustomListHashMap
            , View.OnClickListener onGroupClickListener) {
        this.context = context;
        mModelIssueCustoms = modelIssueCustoms;
        mModelIssueCustomListHashMap = modelIssueCustomListHashMap;
        mOnClickListener = onGroupClickListener;

    }

    @Override
    public int getGroupCount() {
        // The count comes from the map, while groups are fetched by index from the list, so the
        // two must agree; for example, 5 groups in the list but only 4 map keys shows just the
        // first 4 groups.
        return mModelIssueCustomListHashMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        // Yields 0 instead of failing when either collection is null or the group's map value is
        // null, so for example a header group with no option list reports no children.
        if (mModelIssueCustomListHashMap != null
                && mModelIssueCustoms != null) {
            List<ModelIssueCustomDetails> modelIssueCustomDetailsList
                    = mModelIssueCustomListHashMap.get(mModelIssueCustoms.get(groupPosition));
            if (modelIssueCustomDetailsList != null) {
                size = modelIssueCustomDetailsList.size();
            }
        }
        return size;
    }

    @Override
    public ModelIssueCustom getGroup(int groupPosition) {
        return mModelIssueCustoms.get(groupPosition);
    }

    @Override
    public ModelIssueCustomDetails getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this assumes the group has an option list; a group without one
        // throws NullPointerException.
        return mModelIssueCustomListHashMap.get(mModelIssueCustoms.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, matching hasStableIds returning false: an id holds only until
        // the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a fresh view of the layout that fits the
        // group's type, so a header view is never rebound as a group row or the other way round.
        View headerView = null;
        ModelIssueCustom modelIssueCustom = getGroup(groupPosition);

        LayoutInflater inflater = LayoutInflater.from(context);

        if (modelIssueCustom.getGroupType() == 0) {

            // SORT HEADER
            headerView = inflater.inflate(R.layout.view_issue_custom_header_item, null);
            TextView txtHeaderCustomIssue = (TextView) headerView.findViewById(R.id.txtHeaderCustomIssue);
            txtHeaderCustomIssue.setText(context.getResources().getString(R.string.custom_issue_header_sort));


        } else if (modelIssueCustom.getGroupType() == 1) {
            // FILTER HEADER
            headerView = inflater.inflate(R.layout.view_issue_custom_header_item, null);
            if (headerView != null) {
                TextView txtHeaderCustomIssue = (TextView) headerView.findViewById(R.id.txtHeaderCustomIssue);
                if (txtHeaderCustomIssue != null && context != null) {
                    txtHeaderCustomIssue.setText(context.getResources().getString(R.string.custom_issue_header_filter));
                }
            }
        } else {
            // Every type other than 0 and 1 gets the clickable group row, but bindData fills its
            // title and summary only for types 2, 3 and 4.
            ViewHolderGroup holder = new ViewHolderGroup();
            headerView = inflater.inflate(R.layout.view_issue_custom_group_item, null);
            holder.txtGroupTitle = (TextView) headerView.findViewById(R.id.txtGroupTitle);
            holder.relViewIssueCustomGrp = (RelativeLayout) headerView.findViewById(R.id.relViewIssueCustomGrp);
            holder.txtSelectedCustomIssueItem = (TextView) headerView.findViewById(R.id.txtSelectedCustomIssueItem);
            holder.imvExpandCustomGrp = (ImageView) headerView.findViewById(R.id.imvExpandCustomGrp);
            bindData(modelIssueCustom, holder, groupPosition);

            // The tag is the boxed group position, so the shared click listener can tell which
            // group was tapped.
            holder.relViewIssueCustomGrp.setTag(groupPosition);
            holder.relViewIssueCustomGrp.setOnClickListener(mOnClickListener);

            // The icon follows the isExpanded flag passed in by the list, so it changes each time
            // the group is redrawn after expanding or collapsing.
            if (isExpanded) {
                holder.imvExpandCustomGrp.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_collapse));
            } else {
                holder.imvExpandCustomGrp.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_expand));
            }

        }
        return headerView;
    }

    /**
     * Sets the title for types 2, 3 and 4 and uses as summary the name of the first option whose
     * selection flag is set; each type reads its own pair of flag and name from
     * ModelIssueCustomDetails.
     */
    private void bindData(ModelIssueCustom modelIssueCustom,
                          ViewHolderGroup holder,
                          int groupPosition) {

        List<ModelIssueCustomDetails> modelIssueCustomDetailsList = null;
        if (mModelIssueCustomListHashMap != null) {
            modelIssueCustomDetailsList = mModelIssueCustomListHashMap.get(modelIssueCustom);
        }

        if (modelIssueCustom.getGroupType() == 2) {
            // Type 2 uses the same sort string as the type 0 header for its title.
            holder.txtGroupTitle.setText(context.getResources().getText(R.string.custom_issue_header_sort));
            if (modelIssueCustomDetailsList != null) {
                // An unselected option clears the summary and a selected one sets it and stops the
                // scan; for example, options [A off, B on, C on] give B's title and [A off, B off]
                // leave it empty. An empty or missing list leaves the text of the freshly inflated
                // layout.
                for (ModelIssueCustomDetails modelIssueCustomDetails : modelIssueCustomDetailsList) {
                    if (modelIssueCustomDetails.issueSortSelected()) {
                        holder.txtSelectedCustomIssueItem.setText(modelIssueCustomDetails.getChildSortTypeTitle());
                        break;
                    } else {
                        holder.txtSelectedCustomIssueItem.setText("");
                    }
                }

            }
        } else if (modelIssueCustom.getGroupType() == 3) {
            holder.txtGroupTitle.setText(context.getResources().getText(R.string.custom_issue_group_issue_type));
            if (modelIssueCustomDetailsList != null) {
                for (ModelIssueCustomDetails modelIssueCustomDetails : modelIssueCustomDetailsList) {
                    if (modelIssueCustomDetails.isIssueTypeSelected()) {
                        holder.txtSelectedCustomIssueItem.setText(modelIssueCustomDetails.getChildIssueTypeName());
                        break;
                    } else {
                        holder.txtSelectedCustomIssueItem.setText("");
                    }
                }
            }
        } else if (modelIssueCustom.getGroupType() == 4) {
            holder.txtGroupTitle.setText(context.getResources().getText(R.string.custom_issue_group_issue_Status));
            if (modelIssueCustomDetailsList != null) {
                for (ModelIssueCustomDetails modelIssueCustomDetails : modelIssueCustomDetailsList) {
                    if (modelIssueCustomDetails.isIssueStatusSelected()) {
                        holder.txtSelectedCustomIssueItem.setText(modelIssueCustomDetails.getChildIssueStatusTitle());
                        break;
                    } else {
                        holder.txtSelectedCustomIssueItem.setText("");
                    }
                }
            }
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_issue_custom_list_item, null);
            holder.txtIssueCustomItemChildName = (TextView) convertView.findViewById(R.id.txtIssueCustomItemChildName);
            holder.imvSelectChild = (ImageView) convertView.findViewById(R.id.imvSelectChild);
            convertView.setTag(holder);
        }
        // A new view got its holder at setTag just above and a recycled one already carries it, so
        // reading the tag here works for both.
        holder = (ViewHolder) convertView.getTag();
        // Hide the tick first so a reused view never keeps an earlier child's tick; types other
        // than 2, 3 and 4 end with no tick and with their name text left unchanged.
        holder.imvSelectChild.setVisibility(View.INVISIBLE);
        // The group type decides which name and flag are shown: the sort title and
        // issueSortSelected for 2, the status title and isIssueStatusSelected for 4, and the issue
        // type name and isIssueTypeSelected for 3.
        if (mModelIssueCustoms.get(groupPosition).getGroupType() == 2) {

            holder.txtIssueCustomItemChildName.setText(mModelIssueCustomListHashMap.get(mModelIssueCustoms.get(groupPosition)).get(childPosition).getChildSortTypeTitle());
            if (mModelIssueCustomListHashMap.get(mModelIssueCustoms.get(groupPosition)).get(childPosition).issueSortSelected()) {
                holder.imvSelectChild.setVisibility(View.VISIBLE);
            } else {
                holder.imvSelectChild.setVisibility(View.INVISIBLE);
            }

        } else if (mModelIssueCustoms.get(groupPosition).getGroupType() == 4) {

            holder.txtIssueCustomItemChildName.setText(mModelIssueCustomListHashMap.get(mModelIssueCustoms.get(groupPosition)).get(childPosition).getChildIssueStatusTitle());
            if (mModelIssueCustomListHashMap.get(mModelIssueCustoms.get(groupPosition)).get(childPosition).isIssueStatusSelected()) {
                holder.imvSelectChild.setVisibility(View.VISIBLE);
            } else {
                holder.imvSelectChild.setVisibility(View.INVISIBLE);
            }

        } else if (mModelIssueCustoms.get(groupPosition).getGroupType() == 3) {

            holder.txtIssueCustomItemChildName.setText(mModelIssueCustomListHashMap.get(mModelIssueCustoms.get(groupPosition)).get(childPosition).getChildIssueTypeName());
            if (mModelIssueCustomListHashMap.get(mModelIssueCustoms.get(groupPosition)).get(childPosition).isIssueTypeSelected()) {
                holder.imvSelectChild.setVisibility(View.VISIBLE);
            } else {
                holder.imvSelectChild.setVisibility(View.INVISIBLE);
            }

        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on options reach the ExpandableListView's child click listener.
        return true;
    }

    /**
     * Views of one option row, found once and kept as that row's tag.
     */
    private static class ViewHolder {
        private TextView txtIssueCustomItemChildName;
        private ImageView imvSelectChild;
    }

    /**
     * Views of a clickable group row; a new holder is built on every getGroupView call and is
     * never stored as a tag.
     */
    private static class ViewHolderGroup {
        private TextView txtGroupTitle;
        private RelativeLayout relViewIssueCustomGrp;
        private TextView txtSelectedCustomIssueItem;
        private ImageView imvExpandCustomGrp;
    }
}
