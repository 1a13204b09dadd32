/*
 * Feeds the drawer ListView from a list of items, building or reusing one drawer_list_item row per
 * position and filling its icon and title. The adapter keeps the caller's list itself rather than
 * a copy, so later changes to it appear when the ListView next asks for rows.
 */
package com.zalrilio.compartemesaave.vista.navigationdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.compartemesaave.R;

import java.util.ArrayList;

/**
 * Adapter of the drawer items, one drawer_list_item row each (icon and title).
 * Adaptador de los elementos del menú lateral.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NavDrawerItem> mNavDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.mContext = context;
		this.mNavDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return mNavDrawerItems.size();
	}

	@Override
	public NavDrawerItem getItem(int position) {
		return mNavDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are inserted or removed and are not
		// stable keys.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reutilizar la fila si la hay
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
		}

		ImageView icon = (ImageView) row.findViewById(R.id.drawer_item_icon);
		TextView title = (TextView) row.findViewById(R.id.drawer_item_title);

		NavDrawerItem item = mNavDrawerItems.get(position);

		// An item without icon (-1) hides the image / Sin icono se oculta la imagen
		if (item.getIcon() > 0) {
			icon.setImageResource(item.getIcon());
			// A recycled row may have been hidden for an earlier icon-less item, so it must be
			// made visible again here.
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		title.setText(item.getTitle());

		return row;
	}
}
