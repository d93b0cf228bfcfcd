/*
 * Shows a list of fixed string choices and returns the one the user taps. The "type" extra picks
 * the list: 0 or no extra gives the reminder array, and 1 gives the occurring array. The current
 * choice from "selected_reoccuring" is given to the adapter, and a tap sends the chosen string
 * back under "choice" and finishes.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mirivex.groupchat.ui.adapters.RecyclerViewAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.Arrays;
import java.util.List;

public class EventReoccuringActivity extends BaseFrameActivity {

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter adapter;
    private String title;
    private List<String> values;
    private String reoccuring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentPane(R.layout.layout_recycler_view);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Defaults to 0 when the caller sets no type, which selects the reminder list.
        int type = intent.getIntExtra("type", 0);

        if(type == 0) {
            values = Arrays.asList(getResources().getStringArray(R.array.event_reminder));
        } else if(type == 1) {
            values = Arrays.asList(getResources().getStringArray(R.array.event_occurring));
        }
        reoccuring = intent.getStringExtra("selected_reoccuring");

        // With no title from the caller, the default reoccurring title from resources is used.
        if(title == null || title.isEmpty()) {
            title = getResources().getString(R.string.group_chat_event_reoccurring);
        }
        // Guards against an empty resource string, so the base title is not overwritten with blank
        // text.
        if (!TextUtils.isEmpty(title)) {
            setActivityTitle(title);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, true));

        // Gets the same list used by the click handler below, so a row's position matches an index
        // into values.
        adapter = new RecyclerViewAdapter(values, reoccuring, true);

        mRecyclerView.setAdapter(adapter);

	    mRecyclerView.addOnItemTouchListener(new RecycleViewItemClickListener(this, new RecycleViewItemClickListener.OnItemClickListener() {
		    @Override
		    public void onItemClick(View view, int position) {

		        // The position comes straight from the list, so it indexes values directly.
		        String item = values.get(position).toString();
                Intent intent = new Intent();
                // The caller reads the chosen text from the "choice" extra of the RESULT_OK
                // intent.
                intent.putExtra("choice", item);
                setResult(RESULT_OK, intent);
			    finish();
		    }
	    }));

    }
}
