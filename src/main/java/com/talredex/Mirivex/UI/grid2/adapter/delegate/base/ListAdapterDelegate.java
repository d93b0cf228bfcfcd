/*
 * Handles the rows for one item class inside a delegating list. It claims a position when the item
 * there is an instance of its class, inflates its layout, and lets the subclass build the holder
 * in formViewHolder. Binding casts the holder to ViewAdapterHolder and calls setData with the item
 * and its position. Holders built from AdapterViewHolder listen for taps on the whole row and pass
 * the adapter position to the DelegateClickListener, which DelegatingAdapter.clickable sets.
 */
package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirivex.groupchat.mvp.data.ListItem;
import com.talredex.Mirivex.UI.grid2.adapter.base.ViewAdapterHolder;

import java.util.List;

/**
 * Delegate for the items of one class: inflates the layout, lets the subclass
 * make the holder and passes each item to the holder's setData().
 */
public abstract class ListAdapterDelegate<T extends ListItem> implements AdapterDelegate<List<T>> {

	/**
	 * The layout inflated for every row of this delegate.
	 */
	private final int layoutId;
	/**
	 * Items of this class or any subclass match.
	 */
	private final Class<T> type;
	/**
	 * Stays null unless setDelegateClickListener is called; rows then ignore taps.
	 */
	private DelegateClickListener delegateClickListener;

	protected ListAdapterDelegate(int layoutId, Class<T> type) {
		this.layoutId = layoutId;
		this.type = type;
	}

	protected abstract RecyclerView.ViewHolder formViewHolder(@NonNull View v);

	@Override
	public boolean isForViewType(@NonNull List<T> items, int position) {
		// isInstance also accepts subclasses and rejects a null item.
		return type.isInstance(items.get(position));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// The parent supplies layout params, and attachToRoot is false because RecyclerView adds
		// the row itself.
		return formViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
	}

	/**
	 * The holder from formViewHolder must implement ViewAdapterHolder, or the cast throws
	 * ClassCastException when the row is bound.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(@NonNull List<T> items, int position, @NonNull RecyclerView.ViewHolder holder) {
		((ViewAdapterHolder<T>) holder).setData(items.get(position), position);
	}

	@Override
	public void setDelegateClickListener(DelegateClickListener delegateClickListener) {
		this.delegateClickListener = delegateClickListener;
	}

	/** Holder whose row reports its taps to the adapter */
	protected class AdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public AdapterViewHolder(View itemView) {
			super(itemView);
			// The holder is its own row listener, so each tap goes through onClick below.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The listener is read when the tap happens, so a listener set after holders exist
			// still receives clicks.
			if (delegateClickListener != null) {
				// Can pass -1 while the row's position is pending; DelegatingListAdapter drops
				// that case.
				delegateClickListener.onClick(getAdapterPosition(), v);
			}
		}
	}
}
