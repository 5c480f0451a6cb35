/*
 * Builds navigation drawer rows from a list of drawer items, and each row shows the item's icon
 * and name. One position is marked as selected by drawing its name in a black font, while every
 * other row uses the regular font.
 */
package com.talvotra.fixi_handler.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.helpers.TypeFaceProvider;
import com.talvotra.fixi_handler.models.ModelNavigationDrawer;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<ModelNavigationDrawer> {

	public static final int HEADER = 0;
	public static final int ISSUES = 1;
	public static final int NEWS = 2;
	public static final int LOGOUT = 3;

    Context context;
	int layoutResID;
    List<ModelNavigationDrawer> drawerItemList;
	private int selectedPos = -1;

	public NavigationDrawerAdapter(Context context, int layoutResourceID,
			List<ModelNavigationDrawer> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		drawerItemList = listItems;
		layoutResID = layoutResourceID;
		// Starts at 1, which marks position 0 as selected because getView compares positions
		// against selectedPos minus one.
		selectedPos = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		DrawerItemHolder drawerHolder;

		if (view == null) {
			// Casts the context to Activity, so the adapter must be built with an Activity context
			// or this throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			view = inflater.inflate(layoutResID, parent, false);
                drawerHolder.lblDrawerNames = (TextView) view
                        .findViewById(R.id.lblDrawerNames);
                drawerHolder.imvNavMenuIcons = (ImageView) view
                        .findViewById(R.id.imvNavMenuIcons);
			

			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();

		}
		// The icon is set for every position, so a reused view shows the icon of its new row.
		drawerHolder.imvNavMenuIcons
                .setImageResource(drawerItemList.get(position).getImgResID());
		// selectedPos counts from one while positions count from zero, so with selectedPos 3 the
		// row at position 2 gets the black font.
		if (position ==  (selectedPos-1)){
			drawerHolder.lblDrawerNames.setTypeface(TypeFaceProvider.getTypeFace(context, context.getResources().getString(R.string.font_roboto_black)));
		} else {
			drawerHolder.lblDrawerNames.setTypeface(TypeFaceProvider.getTypeFace(context, context.getResources().getString(R.string.font_roboto_regular)));
		}
		drawerHolder.lblDrawerNames.setText(drawerItemList.get(position).getItemName());

		return view;
	}

	public static class DrawerItemHolder {
		private TextView lblDrawerNames;
		private ImageView imvNavMenuIcons;
	}
	
	/**
	 * Maps position 1 to 1 and position 2 to 3; any other position gives -1.
	 */
	private int getFlagPosition(int position){
		int flag = -1;
		switch (position) {
		case 1:
			flag = 1;
			break;
		case 2:
			flag = 3;
			break;
		default:
			flag = -1;
			break;
		}
		return flag;
	}

	/**
	 * Only stores the value, so rows change font when they are next drawn.
	 */
	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
	}
	
	@Override
	public ModelNavigationDrawer getItem(int position) {
		// Shifts by one: position 0 returns null and position 2 returns list index 1.
		return position > 0 ? drawerItemList.get(position-1) : null;
	}
}
