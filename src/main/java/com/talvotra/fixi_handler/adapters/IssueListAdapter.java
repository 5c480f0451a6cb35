/*
 * Binds a list of issue models to the rows of an issue list and reuses each row's child views
 * through a holder stored as the row's tag. For one position, getView fills in the image, relative
 * date, numbered title, address, status colour, category, support count and comment count. It also
 * tags the comment area with the position so that the click listener given to the constructor can
 * tell which row was tapped. The list is held by reference, so indexOf and set work on the same
 * list the caller passed in.
 */
package com.talvotra.fixi_handler.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.FactoryImageLoader;
import com.talvotra.fixi_handler.helpers.HelperDateFormat;
import com.talvotra.fixi_handler.helpers.HelperImageLoader.ImageLoader;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.models.ModelFixiIssue;

import java.util.List;

public class IssueListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference and not copied, so every read and the set method act on the caller's own
     * list.
     */
    private List<ModelFixiIssue> imcModels;
    private Context context;
    /**
     * Image loader taken from the factory singleton; loadImage uses it to fetch each row's
     * picture.
     */
    private ImageLoader imgLoader = null;
    /**
     * Attached to each row's comment area in getView, and reads the row position back from that
     * view's tag.
     */
    private View.OnClickListener onClickListener;


    public IssueListAdapter(Context context, List<ModelFixiIssue> issuesArrList, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.context = context;
        this.imcModels = issuesArrList;
        imgLoader = FactoryImageLoader.getSingleton().getImageLoader();
    }

    public int getCount() {
            return imcModels.size();
    }

    @Override
    public ModelFixiIssue getItem(int position) {
        return imcModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID, so an issue's ID changes when it moves in the list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        ModelFixiIssue modelIssue = imcModels.get(position);

        // A new row is inflated and its child views are looked up once, and the holder is stored
        // as the tag so later reuses skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_issues_list, null, false);
            viewHolder.lblIssueItemTitle = (TextView) convertView.findViewById(R.id.lblIssueItemTitle);
            viewHolder.lblIssueItemAddress = (TextView) convertView.findViewById(R.id.lblIssueItemAddress);
            viewHolder.viewIssueItemStatus = convertView.findViewById(R.id.viewIssueItemStatus);
            viewHolder.lblIssueItemDate = (TextView) convertView.findViewById(R.id.lblIssueItemDate);
            viewHolder.imvIssueItemImage = (ImageView) convertView.findViewById(R.id.imvIssueItemImage);
            // FIT_XY stretches the picture to fill the view without keeping its aspect ratio.
            viewHolder.imvIssueItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.lblIssueAssigned = (TextView) convertView.findViewById(R.id.lblIssueAssigned);
            viewHolder.lblIssueItemCategory = (TextView) convertView.findViewById(R.id.lblIssueItemCategory);
            viewHolder.lblIssueSupportCount = (TextView) convertView.findViewById(R.id.lblIssueSupportCount);
            viewHolder.lblIssueItemCommentCount = (TextView) convertView.findViewById(R.id.lblIssueAddComment);
            viewHolder.relCommentView = (RelativeLayout) convertView.findViewById(R.id.relCommentView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A reused row may still show the previous issue's picture, so the default drawable goes
        // in first and stays when there is no image name.
        viewHolder.imvIssueItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.issue_list_item_default_img));
        // Image Loading
        loadImage(String.valueOf(modelIssue.getIssueId()), viewHolder.imvIssueItemImage, modelIssue.getImageName());

        viewHolder.lblIssueItemDate.setText(HelperDateFormat.getRelativeTimeInUTC(modelIssue.getReportedDate()));

        // The title is the issue ID, a comma, then the description, or the title when the
        // description is empty; for ID 42 with no description and title "Pothole" it reads "42,
        // Pothole".
        if (TextUtils.isEmpty(modelIssue.getDescription())) {
            viewHolder.lblIssueItemTitle.setText(modelIssue.getIssueId() + ", ");
            viewHolder.lblIssueItemTitle.append(modelIssue.getTitle());
        } else {
            viewHolder.lblIssueItemTitle.setText(modelIssue.getIssueId() + ", ");
            viewHolder.lblIssueItemTitle.append(modelIssue.getDescription());
        }

        viewHolder.lblIssueItemAddress.setText(modelIssue.getAddress());

        // Status codes 1 to 5 map to open, in progress, closed, denied and handled. Any other
        // value shows no colour.
        int issueStatus = modelIssue.getStatus();

        if (issueStatus == 1) {
            viewHolder.viewIssueItemStatus.setBackgroundColor(context.getResources().getColor(R.color.issue_open));
        } else if (issueStatus == 2) {
            viewHolder.viewIssueItemStatus.setBackgroundColor(context.getResources().getColor(R.color.issue_in_progress));
        } else if (issueStatus == 3) {
            viewHolder.viewIssueItemStatus.setBackgroundColor(context.getResources().getColor(R.color.issue_closed));
        } else if (issueStatus == 4){
            viewHolder.viewIssueItemStatus.setBackgroundColor(context.getResources().getColor(R.color.issue_denied));
        } else if (issueStatus == 5){
            viewHolder.viewIssueItemStatus.setBackgroundColor(context.getResources().getColor(R.color.issue_handled));
        } else {
            // Resource 0 clears the background, so a reused row does not keep the previous issue's
            // colour.
            viewHolder.viewIssueItemStatus.setBackgroundResource(0);
        }

        // Empty text is set explicitly so a reused row never keeps the previous issue's category;
        // the two counts below work the same way.
        if(!TextUtils.isEmpty(modelIssue.getCategoryName())){
            viewHolder.lblIssueItemCategory.setText(modelIssue.getCategoryName());
        } else {
            viewHolder.lblIssueItemCategory.setText("");
        }

        // On the tab stored as 1, the assigned label shows only when the handler ID is nonzero; on
        // other tabs its visibility is left as it already was.
        if(PreferenceHelper.getInteger("pager_tab_selected") == 1){
            if(modelIssue.getHandlerID() != 0){
                viewHolder.lblIssueAssigned.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lblIssueAssigned.setVisibility(View.GONE);
            }
        }

        if(!TextUtils.isEmpty(modelIssue.getTotalSupports())){
            viewHolder.lblIssueSupportCount.setText(modelIssue.getTotalSupports());
        } else {
            viewHolder.lblIssueSupportCount.setText("");
        }

        if(!TextUtils.isEmpty(modelIssue.getCommentsCount())){
            viewHolder.lblIssueItemCommentCount.setText(modelIssue.getCommentsCount());
        } else {
            viewHolder.lblIssueItemCommentCount.setText("");
        }

        // One listener serves every row, so the position is stored as the tag for it to read back
        // and find the tapped issue.
        viewHolder.relCommentView.setTag(position);
        viewHolder.relCommentView.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * Resets the view to the default picture, then, for a non-empty image name, has the shared
     * loader show the URL made by appending the name to the base issue image URL. A null or empty
     * name keeps the default.
     */
    private void loadImage(final String issueID, final ImageView imvIssueItemImage, final String imageName) {

        imvIssueItemImage.setImageResource(R.drawable.issue_list_item_default_img);

        if(!TextUtils.isEmpty(imageName)) {
            String imageUrl = Commons.UrlClass.ISSUE_IMAGE_URL + imageName;
            imgLoader.displayImage(imageUrl, imvIssueItemImage);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Caches a row's child views so they are looked up only when the row is first inflated.
     */
    private static class ViewHolder {
        ImageView imvIssueItemImage;
        TextView lblIssueItemTitle;
        TextView lblIssueItemAddress;
        View viewIssueItemStatus;
        TextView lblIssueItemDate;
        TextView lblIssueAssigned;
        TextView lblIssueItemCategory;
        TextView lblIssueSupportCount;
        TextView lblIssueItemCommentCount;
        RelativeLayout relCommentView;
    }

    /**
     * Searches with equals and returns -1 when the model is not in the list.
     */
    public int indexOf(ModelFixiIssue model) {
        return imcModels.indexOf(model);
    }

    /**
     * Replaces the model at pos in the shared list, throwing for an out-of-range pos; rows show
     * the change only when the list is next redrawn.
     */
    public void set(int pos,ModelFixiIssue model){
        imcModels.set(pos, model);
    }
}
