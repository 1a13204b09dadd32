/*
 * Holds one drawer row's title and icon resource id, both set only in the constructor; the adapter
 * hides the image when the icon is not above zero.
 */
package com.zalrilio.compartemesaave.vista.navigationdrawer;

/**
 * One row of the navigation drawer: its text and its icon resource (-1 when there is none).
 * Elemento del menú lateral: título e icono.
 */
public class NavDrawerItem {

	private String mTitle;
	private int mIcon;

	public NavDrawerItem(String title, int icon) {
		this.mTitle = title;
		this.mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}
}
