// Stand-in for CommonsWare's cwac EndlessAdapter: shows a pending row at the end of the list and, when it is shown,
// loads more data with cacheInBackground() off the main thread and adds it with appendCachedData() on it.
package com.commonsware.cwac.adapter;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends AdapterWrapper {

    private View pendingView;
    private boolean keepOnAppending = true;

    public EndlessAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    /** The row shown while more data is loading. */
    protected abstract View getPendingView(ViewGroup parent);

    /** Loads more data off the main thread; returns whether there may be more after it. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds what cacheInBackground() loaded to the wrapped adapter, on the main thread. */
    protected abstract void appendCachedData();

    /** Called when cacheInBackground() fails; returns whether to keep the pending row. */
    protected boolean onException(View pendingView, Exception e) {
        Log.e("EndlessAdapter", "Exception in cacheInBackground()", e);
        return false;
    }

    @Override
    public int getCount() {
        return super.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position >= super.getCount() ? null : super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == super.getCount() ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < super.getCount() && super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount() && keepOnAppending) {
            if (pendingView == null) {
                pendingView = getPendingView(parent);
                new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return pendingView;
        }
        return super.getView(position, convertView, parent);
    }

    private class AppendTask extends AsyncTask<Void, Void, Exception> {
        private boolean more;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                more = cacheInBackground();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e == null) {
                keepOnAppending = more;
                appendCachedData();
            } else {
                keepOnAppending = onException(pendingView, e);
            }
            pendingView = null;
            notifyDataSetChanged();
        }
    }
}
