package com.belsanex.arcore.ar.view;

import android.view.View;

/**
 * Entry of the AR menu (GeoMenuLayout): a title, a drawable id for its icon and the action run
 * when it is pressed.
 */
public class GeoMenuItem {

	protected String title;
	protected int icon;
	protected View.OnClickListener click;

	public GeoMenuItem(String title, int icon, View.OnClickListener click) {
		this.title = title;
		this.icon = icon;
		this.click = click;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public View.OnClickListener getClick() {
		return click;
	}
}
