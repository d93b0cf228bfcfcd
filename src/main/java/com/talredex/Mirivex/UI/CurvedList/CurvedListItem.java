package com.talredex.Mirivex.UI.CurvedList;

import android.graphics.drawable.Drawable;

/**
 * A row of the curved (rounded top, middle and bottom row) lists: title,
 * optional subtitle, and an icon given as a drawable or loaded from a URL.
 */
public class CurvedListItem {

	private String title;
	private String subTitle;
	private Drawable icon;
	/**
	 * GridViewAdapter shows only getIcon() and never reads this.
	 */
	private String imageURL;
	/**
	 * True by default; GridViewAdapter.isEnabled() reports this, so a disabled cell takes no taps.
	 */
	private boolean enabled = true;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/** @return the URL of the icon to load, or null to show getIcon() */
	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
