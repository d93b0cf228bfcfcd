package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter that leaves creating and binding its rows to the
 * delegates of createDelegates(), registered by setup().
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class DelegatingAdapter<T> extends RecyclerView.Adapter implements DelegateClickListener {

	protected T data;
	protected T filteredData;
	private final AdapterDelegatesManager<T> delegatesManager = new AdapterDelegatesManager<T>();

	// Has to run before the adapter is used, or every position throws for want of a delegate. A
	// second call registers each delegate again, and those copies are never chosen.
	public final void setup() {
		for (AdapterDelegate delegate : createDelegates()) {
			delegatesManager.addDelegate(delegate);
		}
	}

	protected abstract AdapterDelegate[] createDelegates();

	/** Makes the delegate report its row clicks to this adapter */
	protected final ListAdapterDelegate clickable(ListAdapterDelegate delegate) {
		delegate.setDelegateClickListener(this);
		return delegate;
	}

	@Override
	public int getItemViewType(int position) {
		// View types, binding and the item count all read filteredData, never data.
		return delegatesManager.getItemViewType(filteredData, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return delegatesManager.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		delegatesManager.onBindViewHolder(filteredData, position, holder);
	}
}
