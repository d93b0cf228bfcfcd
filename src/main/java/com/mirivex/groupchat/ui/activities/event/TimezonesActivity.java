/*
 * Shows the device's time zone IDs in a searchable list with the caller's current zone passed to
 * the adapter as selected. The tapped ID is returned as the "choice" extra with RESULT_OK, and the
 * activity then finishes. The activity registers itself as the adapter's OnTimezoneClickListener,
 * so onItemSelected is where results leave the screen. Each change in the search box is passed to
 * the adapter's filter.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirivex.groupchat.listeners.OnTimezoneClickListener;
import com.mirivex.groupchat.ui.adapters.TimezonesAdapter;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TimezonesActivity extends BaseFrameActivity implements OnTimezoneClickListener {
    private EditText etSearch;
    private ListView listView;
    private TimezonesAdapter adapter;
    private List<String> timezones;
    /**
     * onCreate overwrites this default with the "selected" extra, which is null when the caller
     * omits it.
     */
    private String selectedTimezone = TimeZone.getDefault().getID();

    public TimezonesActivity() {
        this.timezones = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_timezone);
        selectedTimezone = getIntent().getStringExtra("selected");
        setActivityTitle("Timezones");

        updateView();
    }

    public void updateView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.lv_data);

        String[] ids = TimeZone.getAvailableIDs();

        for (int i = 0; i < ids.length; ++i) {
            if (!timezones.contains(TimeZone.getTimeZone(ids[i]).getDisplayName())) {
                timezones.add(TimeZone.getTimeZone(ids[i]).getID());
            }
        }
        // The activity is passed as both context and click listener, so a row tap reaches
        // onItemSelected.
        adapter = new TimezonesAdapter(this, timezones, selectedTimezone, this);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        // progressBar is inherited from the base frame; it is hidden once the list is shown.
        progressBar.setVisibility(View.GONE);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs again on every keystroke using the full current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onItemSelected(String timezone) {
        Intent i = new Intent();
        i.putExtra("choice", timezone);
        setResult(RESULT_OK, i);
        finish();
    }
}
