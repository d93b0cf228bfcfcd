/*
 * Holds one quick-action entry: its title, icon, click listener and separator flag, with plain
 * getters and setters. The listener is stored with setOnClickListener and read back with
 * getListener.
 */
package com.talredex.Mirivex.UI.QuickAction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An entry of the QuickActionBar: title, icon and click listener, or a separator.
 */
public class ActionItem {

	private String title;
	private Drawable icon;
	private View.OnClickListener listener;
	/**
	 * False by default, so an entry is a normal action unless setSeperator(true) is called.
	 */
	private boolean isSeperator;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public boolean isSeperator() {
		return isSeperator;
	}

	public void setSeperator(boolean isSeperator) {
		this.isSeperator = isSeperator;
	}
}
