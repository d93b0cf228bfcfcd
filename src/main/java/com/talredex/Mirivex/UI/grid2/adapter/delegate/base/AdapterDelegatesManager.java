/*
 * Maps each item position to a RecyclerView view type and to the delegate that creates and binds
 * that type's rows. The view type is the delegate's registration index. getItemViewType asks the
 * delegates in that order, onCreateViewHolder looks one up by type, and onBindViewHolder works out
 * the type again to find the binder.
 */
package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Keeps the delegates of an adapter, one view type each, and hands every
 * position to the first delegate that takes it.
 */
public class AdapterDelegatesManager<T> {

	private final SparseArray<AdapterDelegate<T>> delegates = new SparseArray<AdapterDelegate<T>>();

	public AdapterDelegatesManager<T> addDelegate(@NonNull AdapterDelegate<T> delegate) {
		// The key is the current size, so the first delegate gets type 0, the next 1, and so on;
		// nothing is removed, so the keys stay dense.
		delegates.put(delegates.size(), delegate);
		return this;
	}

	public int getItemViewType(@NonNull T items, int position) {
		// Registration order decides ties: if delegates 0 and 1 both accept an item, its type is
		// 0.
		for (int i = 0; i < delegates.size(); i++) {
			if (delegates.valueAt(i).isForViewType(items, position)) {
				return delegates.keyAt(i);
			}
		}
		// Every item must be claimed by some delegate, or the adapter throws here.
		throw new IllegalArgumentException("No delegate for the item at position " + position);
	}

	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AdapterDelegate<T> delegate = delegates.get(viewType);
		if (delegate == null) {
			throw new IllegalArgumentException("No delegate for view type " + viewType);
		}
		return delegate.onCreateViewHolder(parent);
	}

	public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder) {
		// Works out the type again from the same data; this matches the holder's delegate as long
		// as the list did not change between create and bind.
		delegates.get(getItemViewType(items, position)).onBindViewHolder(items, position, holder);
	}
}
