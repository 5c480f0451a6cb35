/*
 * Binds a list of comments to list rows: getView inflates or reuses a row, caches its views in a
 * ViewHolder stored as the row's tag, and passes it to bindData with the comment at that position.
 * bindData fills in the name, text, relative date and a visibility icon, and for known comment
 * types also a user-type label and a profile picture fetched through the image loader. The list
 * given to the constructor is read directly by getCount and getView, so the adapter follows
 * changes made to that list.
 */
package com.talvotra.fixi_handler.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.FactoryImageLoader;
import com.talvotra.fixi_handler.helpers.HelperDateFormat;
import com.talvotra.fixi_handler.helpers.HelperImageLoader.ImageLoader;
import com.talvotra.fixi_handler.models.ModelComment;

import java.util.List;

public class AdapterComments<T extends Parcelable> extends ArrayAdapter<T> {

    private Context context = null;
    private List<ModelComment> listComments = null;
    private ImageLoader imageLoader = null;

    public AdapterComments(Context context, List<T> objects) {
        super(context, 0, objects);
        this.context = context;
        // Unchecked cast of the same list handed to ArrayAdapter; every element must really be a
        // ModelComment, or drawing that row fails with ClassCastException.
        listComments = (List<ModelComment>) objects;
        // The loader is fetched once here and reused for every row that is bound.
        imageLoader = FactoryImageLoader.getSingleton().getImageLoader();

    }

    @Override
    public int getCount() {
        return listComments.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // holder pattern
        ViewHolder holder = null;
        // Inflate only when the list offers no recycled row; attachToRoot is false because the
        // ListView adds the row to itself.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_comment, parent, false);
            holder.lblName = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.lblComment = (TextView) convertView.findViewById(R.id.txtComment);
            holder.lblCreatedDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.imgProf = (ImageView) convertView.findViewById(R.id.imgProfilePic);
            holder.imvCommentVisibility = (ImageView) convertView.findViewById(R.id.imvCommentVisibility);
            holder.txtUserType = (TextView) convertView.findViewById(R.id.txtUserType);

            // Keeping the holder as the tag lets a reused row skip all six findViewById lookups.
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // binding data
        bindData(holder, listComments.get(position));

        

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even with zero comments, so an AdapterView never shows its empty view
        // for this adapter.
        return false;
    }

    private void bindData(ViewHolder holder, ModelComment modelComment) {

        holder.lblName.setText(modelComment.getName());
        holder.lblComment.setText(modelComment.getDescription());
        holder.lblCreatedDate.setText(HelperDateFormat.getRelativeTimeInUTC(modelComment.getCreatedDate()));
        // Public comments get the public drawable and all others the lock drawable, set on every
        // bind so a reused row never keeps the wrong icon.
        if (modelComment.isPublic()) {
            holder.imvCommentVisibility.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_public_black_18dp));
        } else {
            holder.imvCommentVisibility.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock_black_18dp));
        }
        // Only citizenComment, handlerComment and dropReason set the user-type label and picture;
        // a null or any other type leaves both as they already were in the row.
        if (modelComment.getCommentType() != null) {
            if (modelComment.getCommentType().equals("citizenComment")) {
                holder.txtUserType.setText(context.getResources().getString(R.string.lbl_comment_user_type_citizen));
                if (TextUtils.isEmpty(modelComment.getImageName())) {
                    imageLoader.displayImage(null, holder.imgProf, R.drawable.user);
                } else {
                    // The URL is the fixed user-image prefix followed by the stored name, and the
                    // user drawable is passed as the fallback image.
                    imageLoader.displayImage(Commons.UrlClass.USER_IMAGE_URL + modelComment.getImageName(), holder.imgProf, R.drawable.user);
                }

            } else if (modelComment.getCommentType().equals("handlerComment")
                    || modelComment.getCommentType().equals("dropReason")) {
                // Handler comments and drop reasons share the handler label and use the app icon,
                // not the user drawable, as their fallback image.
                holder.txtUserType.setText(context.getResources().getString(R.string.lbl_comment_user_type_handler));

                if (TextUtils.isEmpty(modelComment.getImageName())) {
                    // A null URL makes the loader show the app icon and drops a load started
                    // earlier for this recycled view, so that load cannot replace the icon.
                    imageLoader.displayImage(null, holder.imgProf, R.drawable.app_icon);
                } else {
                    imageLoader.displayImage(Commons.UrlClass.USER_IMAGE_URL + modelComment.getImageName(), holder.imgProf, R.drawable.app_icon);
                }
            }
        }

    }


    private static class ViewHolder {
        TextView lblName;
        TextView lblComment;
        TextView lblCreatedDate;
        ImageView imgProf;
        ImageView imvCommentVisibility;
        TextView txtUserType;


    }

}
