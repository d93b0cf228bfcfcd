/*
 * Shows timezone ids as "id (display name)" rows, checks the row whose id matches the selected id
 * ignoring case, and reports a tapped id to the listener. Filtering leaves the full list untouched
 * in allTimezones and swaps the shown list for a new list of matches, so empty filter text shows
 * every id again.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mirivex.groupchat.listeners.OnTimezoneClickListener;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timezone ids with their names; the selected one is checked and the list filters on id or name.
 */
public class TimezonesAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<String> allTimezones;
    /**
     * Either the full list or the latest filter result; getCount, getItem and getView all read it.
     */
    private List<String> timezones;
    private final String selected;
    private final OnTimezoneClickListener listener;
    private Filter filter;

    public TimezonesAdapter(Context context, List<String> timezones, String selected, OnTimezoneClickListener listener) {
        this.context = context;
        this.allTimezones = timezones;
        this.timezones = timezones;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return timezones.size();
    }

    @Override
    public Object getItem(int position) {
        return timezones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.groupchat_common_list_row, parent, false);
        }
        final String id = timezones.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(id + " (" + getName(id) + ")");
        // Visibility is set both ways because a recycled row may still carry the check mark from
        // another id.
        view.findViewById(R.id.iv_selection).setVisibility(id.equalsIgnoreCase(selected) ? View.VISIBLE : View.GONE);
        // The click listener is replaced on each bind, so a recycled row reports its current id.
        view.setOnClickListener(v -> listener.onItemSelected(id));
        return view;
    }

    private static String getName(String id) {
        // Names are in US English; an id that TimeZone does not know falls back to GMT, so it
        // shows GMT's name.
        return TimeZone.getTimeZone(id).getDisplayName(Locale.US);
    }

    @Override
    public Filter getFilter() {
        // Built once and reused on later calls.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<String> result = new ArrayList<>();
                    // Null or empty text matches every id, since every string contains "".
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.US);
                    for (String id : allTimezones) {
                        // A substring test on the lower-cased id or name; for example "york"
                        // matches "America/New_York" by its id.
                        if (id.toLowerCase(Locale.US).contains(text) || getName(id).toLowerCase(Locale.US).contains(text)) {
                            result.add(id);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the shown list with the result; allTimezones stays unchanged for
                    // the next filter.
                    timezones = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
