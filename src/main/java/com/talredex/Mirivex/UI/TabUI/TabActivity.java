package com.talredex.Mirivex.UI.TabUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * Base for screens with a tab bar over one content area. Each Tab can own a TabContentView, and
 * the view of the active tab is the only child of the container.
 */
public abstract class TabActivity extends BaseActivity {
	private LinearLayout tabBar;
	private ArrayList<Tab> tabs = new ArrayList<Tab>();
	private RelativeLayout container;
	private RelativeLayout tabLayout;
	private TabAdapter tabsAdapter;
	private Bundle savedInstanceState;
	protected TextView titleTextView;
	private int currentActiveTab;
	protected View contentView;
	private boolean isAutoFitEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that a tab container created on first display gets the same state bundle in its
		// onCreate.
		this.savedInstanceState = savedInstanceState;
		contentView = LayoutInflater.from(this).inflate(R.layout.ui_tabactivity_main, null);
		tabLayout = (RelativeLayout) contentView.findViewById(R.id.ui_tabactivity_tabLayout);
		tabBar = (LinearLayout) contentView.findViewById(R.id.ui_tabactivity_tabBar);
		container = (RelativeLayout) contentView.findViewById(R.id.ui_tabactivity_container);
		RelativeLayout.LayoutParams tabBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		tabBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		this.setContentView(contentView);
		Utils.setTopBarStyle(this, R.id.common_topbar_halftone, R.id.common_topbar_halfshine);
		// The adapter is backed by the same tabs list, so later changes to the list only show
		// after notifyDataSetChanged and paintTabs. paintTabs does nothing until this adapter
		// exists.
		tabsAdapter = new TabAdapter(this, R.layout.common_basetabactivity_tab, tabs);
	}

	protected void onPause() {
		super.onPause();
		try {
			// Only the active tab's container is paused. An empty tab list or a tab with no
			// container throws here, and the error is logged rather than rethrown.
			tabs.get(getActiveTabIndex()).getTabContainer().onPause();
		} catch (Exception e) {
			Log.e("TabActivity", e.getMessage());
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Every tab with a container is destroyed, whether or not it was ever shown.
		for (Tab tab : tabs) {
			if (tab.getTabContainer() != null) {
				tab.getTabContainer().onDestroy();
			}
		}
	}

	public RelativeLayout getTabLayout() {
		return tabLayout;
	}

	public void setTabLayout(RelativeLayout tabLayout) {
		this.tabLayout = tabLayout;
	}
	
	/**
	 * Set the Text for TopBar Title
	 * @param title
	 */
	public void setTitleText(String title) {
		titleTextView.setText(title);
	}
	
	/**
	 * Get the Text for TopBar Title
	 * @return
	 */
	public String getTitleText() {
		return (String) titleTextView.getText();
	}

	/**
	 * Allows a subclass to change if tabs should fit in full width. Useful if
	 * you want to restrict you tab size to a size less than full width.<BR>
	 * <BR>
	 * If you want your tabs smaller than full width, or just a fixed size,
	 * call setTabsAutoFit(false) (defaulted to TRUE) and then simply define
	 * your own tabLayout.setLayoutParams<BR>
	 * 
	 * @param isAutoFit
	 */
	protected void setTabsAutoFit(boolean isAutoFit) {
		isAutoFitEnabled = isAutoFit;
		paintTabs(tabsAdapter, tabBar);
	}

	/**
	 * Determine if the tab.autofit is true or false
	 * 
	 * @return autofit boolean
	 */
	protected boolean isTabsAutoFitEnabled() {
		return isAutoFitEnabled;
	}

	/**
	 * Selects the clicked tab, using the index stored in its tag
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the tab position set in TabAdapter.getView.
			int tabIndex = Integer.parseInt(v.getTag().toString());
			setTabSelected(tabIndex);
		}
	};

	/**
	 * Set which tab should be selected, it will also trigger a ContainerView
	 * paint
	 * 
	 * @param tabIndex
	 */
	protected void setTabSelected(int tabIndex) {
		// An out-of-range index, including -1, is ignored with no change.
		if (tabIndex >= 0 && tabIndex < tabs.size()) {

			// De-select all tabs
			for (Tab tab : tabs) {
				tab.setSelected(false);
			}

			/**
			 * If the current tab container wants to do soemthing onPause, do it
			 * here
			 */
			if (tabs.get(getActiveTabIndex()).getTabContainer() != null) {
				// The outgoing tab is paused before the active index moves to the new tab.
				tabs.get(getActiveTabIndex()).getTabContainer().onPause();
			}
			
			setActiveTabIndex(tabIndex);
			// Select the given tab
			tabs.get(tabIndex).setSelected(true);
			tabsAdapter.notifyDataSetChanged();
			paintTabs(tabsAdapter, tabBar);

			// Change container layout
			setContainerView(tabIndex);
		}
	}

	/**
	 * Set a new view to the container layout at a passed tab index<br>
	 * <br>
	 * Requires that a TabContainer already exists, If your trying to add a new
	 * View to the container use addTabToLayout();<br>
	 * 
	 * @param tabIndex
	 */
	private void setContainerView(int tabIndex) {
		if (tabIndex >= 0 && tabIndex < tabs.size()) {
			// Cleared even when the new tab has no container, which leaves the area empty.
			container.removeAllViews();
			TabContentView tabContainerView = tabs.get(tabIndex).getTabContainer();

			// Make sure we actually have a TabContainerView
			if (tabContainerView != null) {
				// On first display a container gets onCreate and then onResume. After that it only
				// gets onResume.
				if (!tabContainerView.isInitialized) {
					tabContainerView.onCreate(this, savedInstanceState);
					tabContainerView.onResume();
				} else {
					tabContainerView.onResume();
				}

				// Set the layout params for the container
				RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				// Add the view
				container.addView(tabContainerView.getContentView(), viewParams);
			}
		}
	}

	/**
	 * Add A New Tab to the TabActivity Container Layout.<BR>
	 * 
	 * If you already have a tab and want to set a new container for it
	 * use setContainerToTab();<BR>
	 * 
	 * @param tabTitle
	 * @param containerView
	 * @param position
	 * @param setActive
	 */
	protected void addTabToLayout(String tabTitle, TabContentView containerView, int position, boolean setActive) {
		// Add the tab to the tabBar
		addTabToLayout(tabTitle, position, setActive);
		
		/**
		 * If the position is -1 then make it the last tab available in the list
		 */
		if (position == -1) {
			// -1 means the tab was appended, so it maps to the last index.
			position = tabs.size() - 1;
		}

		// Set the containerView for the tab
		tabs.get(position).setTabContainer(containerView);
		if (setActive) {
			// The content area changes only for an active tab. Otherwise the container just waits
			// until its tab is selected.
			setContainerView(position);
		}
	}

	/**
	 * Add Tab To Layout.<BR>
	 * 
	 * Adds a new tab to the TabBar without a container view.<BR>
	 * 
	 * @param TabTitle
	 * @param position
	 * @param setActive
	 */
	protected void addTabToLayout(String TabTitle, int position, boolean setActive) {
		// Create a new tab with the title, passed position and active state
		Tab newTab = new Tab(TabTitle, position, setActive);

		// Add the new tab to the list at the position that should be used
		if (position >= 0 && position < tabs.size()) {
			// Any other position, including -1, appends the tab at the end.
			tabs.add(position, newTab);
		} else {
			tabs.add(newTab);
		}

		// Check if the tab should have this containerView active
		if (setActive) {
			// Unselect all of the tabs that are not yet selected
			for (Tab tab : tabs) {
				tab.setSelected(false);
			}

			// Select the tab based on it's position active, or the position if
			// -1
			newTab.setSelected(true);
			setActiveTabIndex(position == -1 ? tabs.size() - 1 : position);
			// With -1, setTabSelected ignores the call, so only the selection flag and active
			// index change here.
			setTabSelected(position);
		}

		// refresh tabs layout
		tabsAdapter.notifyDataSetChanged();
		paintTabs(tabsAdapter, tabBar);
	}

	/**
	 * Keeps hue and saturation and scales brightness to 40%. For example, a value of 1.0 becomes
	 * 0.4.
	 */
	public int createHiliteColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.4f; // value component
		color = Color.HSVToColor(hsv);
		return color;
	}

	/**
	 * Set the position of the current active tab
	 * 
	 * @param position
	 */
	protected void setActiveTabIndex(int position) {
		currentActiveTab = position;
	}

	/**
	 * Get the position of the current active tab
	 * @return the position of the active tab
	 */
	protected int getActiveTabIndex() {
		return currentActiveTab;
	}

	/**
	 * Rebuilds the bar from fresh views on every call. A single tab is never added to the bar, so
	 * the bar stays empty then.
	 */
	private void paintTabs(TabAdapter adapter, LinearLayout tabBarLayout) {
		if (adapter == null) {
			return;
		}
		tabBarLayout.removeAllViews();
		int tabCount = adapter.getCount();
		int tabsWidth = 0;
		for (int i = 0; i < tabCount; i++) {
			// A fresh inflate also measures the title and stores its width in the Tab, which the
			// sum below reads.
			View tab = adapter.getView(i, null, null);
			Utils.enableFocusToLayoutItems((ViewGroup) tab);
			tab.setOnClickListener(tabClickListener);
			if (isAutoFitEnabled) {
				tabsWidth += tabs.get(i).getTabTextWidth();
			} else {
				if (adapter.getCount() > 1) {
					tabBarLayout.addView(tab);
				}
			}
		}
		if (isAutoFitEnabled) {
			// Display width in pixels.
			int dpWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			Log.d("TabActivity", "tabsWidth " + tabsWidth);
			int width = 0;
			// Stretch tabs evenly over the screen only if they all fit
			if (tabsWidth < dpWidth) {
				// For example, 1080 px across 4 tabs gives 270 px each.
				width = dpWidth / adapter.getCount();
			}
			for (int i = 0; i < tabCount; i++) {
				// Inflated again, so in auto-fit mode the views from the first loop are discarded.
				View tab = adapter.getView(i, null, null);
				tab.setOnClickListener(tabClickListener);
				if (width != 0) {
					// getView always sets layout params on a fresh view, so this is not null.
					tab.getLayoutParams().width = width;
				}
				if (adapter.getCount() > 1) {
					tabBarLayout.addView(tab);
				}
			}
		}
	}

	/**
	 * Get an instance of the tabview at the given position
	 * 
	 * @param position
	 */
	protected View getTab(int position) {
		if (!tabs.isEmpty() && position < tabs.size() && tabsAdapter != null) {
			return tabsAdapter.getView(position, null, null);
		}

		return null;
	}

	protected void setContainerToTab(int position, TabContentView tabView) {
		if (position >= 0 && position < tabs.size()) {
			tabs.get(position).setTabContainer(tabView);

			// Only the active tab's content is swapped in right away.
			if (position == getActiveTabIndex()) {
				setContainerView(position);
			}
		}
	}

	/**
	 * Builds a tab view from its Tab only when inflating fresh. A supplied convertView is returned
	 * unchanged.
	 */
	private class TabAdapter extends ArrayAdapter<Tab> {
		private Context context;
		private int resourceID;
		private Paint paint;
		private int tabsWidth = 0;
		private Drawable selected;

		public TabAdapter(Context context, int textViewResourceId, ArrayList<Tab> tabs) {
			super(context, textViewResourceId, tabs);
			this.context = context;
			resourceID = textViewResourceId;
			paint = new Paint();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View newView = convertView;
			if (newView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				newView = inflater.inflate(resourceID, null);
				
				Tab tab = getItem(position);
				final TextView textView = (TextView) newView.findViewById(R.id.common_basetabactivity_tab_tabTitle);
				textView.setText(tab.getTitle());
				
				RelativeLayout tabRelativeLayout = (RelativeLayout) newView.findViewById(R.id.common_basetabactivity_tab_itemlayout);
				tabRelativeLayout.setBackgroundDrawable(tab.isSelected() ? getResources().getDrawable(R.color.hilite_blue) : getResources()
						.getDrawable(R.color.mirivex_blue));
				Utils.enableFocus(context, tabRelativeLayout);
				tabRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// A focused tab shows its title in red, and an unfocused one in white.
							textView.setTextColor(getResources().getColor(R.color.solid_red));
						} else {
							textView.setTextColor(getResources().getColor(R.color.white));
						}
					}
				});
				Utils.setTopBarStyle(newView, R.id.common_basetabactivity_tab_tabHalfTone, R.id.common_basetabactivity_tab_tabShine);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
				Rect bounds = new Rect();
				paint = textView.getPaint();
				paint.getTextBounds(tab.getTitle(), 0, tab.getTitle().length(), bounds);
				// Text bounds plus 10 px plus the side margins. For example, 80 + 10 + 5 + 5 = 100
				// px.
				int width = bounds.width() + 10 + params.leftMargin + params.rightMargin;
				tab.setTabTextWidth(width);

				// Height follows the tabdots drawable, plus 40 px on XX high resolution.
				int height = getResources().getDrawable(R.drawable.tabdots).getIntrinsicHeight();
				if (ApplicationController.isXXHighResolution) {
					height += 40;
				}
				RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(width, height);

				// Set a tag on the view of it's position so we know who it is
				// when clicked
				newView.setLayoutParams(tabParams);
				// Read back by tabClickListener to select this tab.
				newView.setTag(position);
			}
			return newView;
		}
	}
}
