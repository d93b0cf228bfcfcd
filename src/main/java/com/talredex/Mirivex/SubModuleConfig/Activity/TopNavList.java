/*
 * Fills the TopNavActivity container with a ListView, links focus between the last tab and the
 * list, and remembers the list's scroll state. The state is saved on each item click and on pause;
 * subclasses call setListPositon after setting an adapter to return to it.
 */
package com.talredex.Mirivex.SubModuleConfig.Activity;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

/**
 * A top navigation page whose content is a list
 */
public abstract class TopNavList extends TopNavActivity {

	protected ListView listView;
	private Parcelable listState;

	@Override
	protected void addViewToContainer(RelativeLayout container) {
		listView = new ListView(this);
		// The fixed id lets focus settings refer to the list, both here and in setFocusFlowToBB.
		listView.setId(R.id.common_baseretreivelistactivity_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved before the subclass handles the click, since the click may start another
				// screen.
				listState = listView.onSaveInstanceState();
				onListItemClick(listView, view, position, id);
			}
		});
		// Except with the wheel bottom bar, 40 dp of bottom padding lets the last rows scroll
		// clear of the bottom bar; with clipping off, rows still draw through the padding.
		if (bottomBarType != R.layout.ui_bottombar_wheel) {
			listView.setPadding(0, 0, 0, Utils.dipConverter(context, 40));
			listView.setClipToPadding(false);
		}
		setFocusFlowToBB(listView, R.id.common_baseretreivelistactivity_list);
		// Only when tabs exist: up from the list goes to the last tab, and down from that tab goes
		// to the list.
		if (topNavLayout.getChildCount() != 0) {
			listView.setNextFocusUpId(topNavLayout.getChildAt(topNavLayout.getChildCount() - 1).getId());
			topNavLayout.getChildAt(topNavLayout.getChildCount() - 1).setNextFocusDownId(R.id.common_baseretreivelistactivity_list);
		}
		Utils.enableFocusToList(this, listView);
		container.addView(listView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract void onListItemClick(ListView l, View v, int position, long id);

	@Override
	protected void onPause() {
		super.onPause();
		if (listView != null)
			listState = listView.onSaveInstanceState();
	}

	protected void setListPositon() {
		if (listView != null && listState != null)
			listView.onRestoreInstanceState(listState);
	}
}
