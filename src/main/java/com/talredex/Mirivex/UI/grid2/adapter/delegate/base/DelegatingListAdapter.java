/*
 * Connects a delegating RecyclerView adapter to a list of items and to an item click listener.
 * refactorItems installs a list as both data and filteredData, and the row count and the clicked
 * item come from filteredData. Row clicks reach onClick through the delegates marked clickable,
 * and onClick hands the listener the item at that position.
 */
package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import android.view.View;

import com.mirivex.groupchat.mvp.data.ListItem;
import com.talredex.Mirivex.UI.grid2.adapter.base.ClickableItemTarget;
import com.talredex.Mirivex.UI.grid2.adapter.base.ItemClickListener;

import java.util.List;

/**
 * A delegating adapter over a list of items that reports a tapped row to its
 * ItemClickListener with the row's item.
 */
public abstract class DelegatingListAdapter<T extends ListItem> extends DelegatingAdapter<List<T>>
		implements ClickableItemTarget<T> {

	private ItemClickListener<T> itemClickListener;

	protected DelegatingListAdapter() {
	}

	/**
	 * The given list is stored, not copied, in both fields, and the whole list redraws.
	 */
	public void refactorItems(List<T> items) {
		data = items;
		filteredData = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Before refactorItems is first called, filteredData is null and the list shows no rows.
		return filteredData == null ? 0 : filteredData.size();
	}

	@Override
	public void setItemClickListener(ItemClickListener<T> clickListener) {
		itemClickListener = clickListener;
	}

	@Override
	public void onClick(int position, View v) {
		// getAdapterPosition returns -1 (NO_POSITION) while a row's place is unknown, so such
		// clicks are dropped instead of reading index -1.
		if (itemClickListener != null && position >= 0) {
			itemClickListener.onClick(filteredData.get(position), position, v);
		}
	}
}
