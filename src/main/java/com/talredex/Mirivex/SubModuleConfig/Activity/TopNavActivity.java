/*
 * Builds a page in code: a horizontally scrolling row of tabs above a container that fills the
 * rest of the height. onCreate reads the tabs from the "topNavModules" extra, creates one tab per
 * sub module in setupTopNav, and then asks the subclass to fill the container. The subclass
 * chooses the active tab through getCurrentCodeSegmentIdentifier, styles active and inactive tabs,
 * reacts to tab clicks, and loads its data in retreiveFeed, which the no-data dialog's OK also
 * calls. A download still running is cancelled when the activity is destroyed.
 */
package com.talredex.Mirivex.SubModuleConfig.Activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * A page with a row of top navigation tabs (the sub modules passed in
 * "topNavModules") above the content the subclass adds to the container
 */
public abstract class TopNavActivity extends BaseFrameActivity implements OnFeedRetreivedListener {

	protected ArrayList<SubModuleData.SubModule> subModuleItems;
	protected ViewGroup topNavLayout;
	protected DownloadOrRetreiveTask downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		subModuleItems = getIntent().getParcelableArrayListExtra("topNavModules");
		// A missing extra gives an empty tab row rather than a null list.
		if (subModuleItems == null)
			subModuleItems = new ArrayList<SubModuleData.SubModule>();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		HorizontalScrollView scroller = new HorizontalScrollView(this);
		scroller.setHorizontalScrollBarEnabled(false);
		topNavLayout = new LinearLayout(this);
		((LinearLayout) topNavLayout).setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(topNavLayout);
		root.addView(scroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		RelativeLayout container = new RelativeLayout(this);
		// Height 0 with weight 1 makes the container take all the height left below the tab row.
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentPane(root);
		// Tabs are built before addViewToContainer so that a subclass can link focus to the last
		// tab, as TopNavList does.
		setupTopNav();
		addViewToContainer(container);
	}

	private void setupTopNav() {
		int count = subModuleItems.size();
		int padding = Utils.dipConverter(this, 8);
		for (int i = 0; i < count; i++) {
			final SubModuleData.SubModule subModule = subModuleItems.get(i);
			FrameLayout row = new FrameLayout(this);
			// Each tab gets a unique generated id so that other views can name it as a focus
			// target.
			row.setId(View.generateViewId());
			TextView text = new TextView(this);
			// Every tab's title carries the same id, so look it up within one tab rather than from
			// the activity.
			text.setId(R.id.submoduletopnav_row_title);
			text.setText(subModule.getTitle());
			text.setGravity(Gravity.CENTER);
			text.setPadding(padding * 2, padding, padding * 2, padding);
			row.addView(text);
			// getCodeIdentifier must be non-null for every sub module. The tab whose identifier
			// matches the subclass's is styled active, and the styling hooks receive the tab index
			// and the tab count.
			if (subModule.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier()))
				styleActiveColumn(row, i, count);
			else
				styleInActiveColumn(row, i, count);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTopNavClicked(v, subModule);
				}
			});
			topNavLayout.addView(row);
		}
		Utils.enableFocusToLayoutItems(topNavLayout);
	}

	/**
	 * Returns the first sub module whose identifier matches, or null if none does.
	 */
	protected SubModuleData.SubModule getActiveSubModule() {
		for (SubModuleData.SubModule module : subModuleItems) {
			if (module.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier()))
				return module;
		}
		return null;
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		retreiveFeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) keeps a running download's result from being delivered to the destroyed
		// activity.
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	protected abstract void retreiveFeed();

	protected abstract void setList();

	protected abstract void addViewToContainer(RelativeLayout container);

	protected abstract String getCurrentCodeSegmentIdentifier();

	protected abstract void onTopNavClicked(View view, SubModuleData.SubModule subModule);

	protected abstract void styleActiveColumn(View view, int position, int count);

	protected abstract void styleInActiveColumn(View view, int position, int count);
}
