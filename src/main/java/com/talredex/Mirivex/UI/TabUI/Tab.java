/*
 * Describes one tab. Its title and position are fixed when it is built, while its selection,
 * content view and title width can change later.
 */
package com.talredex.Mirivex.UI.TabUI;

/**
 * A tab of the TabActivity: its title, position, selection state, content and
 * the width its title needs.
 */
public class Tab {

	private final String title;
	private final int position;
	private boolean selected;
	/**
	 * Null until setTabContainer is called.
	 */
	private TabContentView tabContainer;
	/**
	 * Stays 0 until setTabTextWidth stores a measured width.
	 */
	private int tabTextWidth;

	public Tab(String title, int position, boolean selected) {
		this.title = title;
		this.position = position;
		this.selected = selected;
	}

	public String getTitle() {
		return title;
	}

	public int getPosition() {
		return position;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public TabContentView getTabContainer() {
		return tabContainer;
	}

	public void setTabContainer(TabContentView tabContainer) {
		this.tabContainer = tabContainer;
	}

	public int getTabTextWidth() {
		return tabTextWidth;
	}

	public void setTabTextWidth(int tabTextWidth) {
		this.tabTextWidth = tabTextWidth;
	}
}
