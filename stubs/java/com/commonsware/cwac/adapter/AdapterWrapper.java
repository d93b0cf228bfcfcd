// Stand-in for CommonsWare's cwac-adapter AdapterWrapper: a ListAdapter that hands every call to the adapter it wraps.
package com.commonsware.cwac.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class AdapterWrapper extends BaseAdapter {

    private final ListAdapter wrapped;

    public AdapterWrapper(ListAdapter wrapped) {
        this.wrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() { return wrapped.getCount(); }

    @Override
    public Object getItem(int position) { return wrapped.getItem(position); }

    @Override
    public long getItemId(int position) { return wrapped.getItemId(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { return wrapped.getView(position, convertView, parent); }

    @Override
    public boolean hasStableIds() { return wrapped.hasStableIds(); }

    @Override
    public int getItemViewType(int position) { return wrapped.getItemViewType(position); }

    @Override
    public int getViewTypeCount() { return wrapped.getViewTypeCount(); }

    @Override
    public boolean areAllItemsEnabled() { return wrapped.areAllItemsEnabled(); }

    @Override
    public boolean isEnabled(int position) { return wrapped.isEnabled(position); }

    protected ListAdapter getWrappedAdapter() {
        return wrapped;
    }
}
