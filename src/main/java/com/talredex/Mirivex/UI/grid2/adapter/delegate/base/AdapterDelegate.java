/*
 * The contract for one item type in a delegating adapter. It decides whether it handles the item
 * at a position, creates and binds its view holder, and accepts a click listener.
 */
package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface AdapterDelegate<T> {
    boolean isForViewType(@NonNull T items, int position);

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder);

    void setDelegateClickListener(DelegateClickListener delegateClickListener);
}
