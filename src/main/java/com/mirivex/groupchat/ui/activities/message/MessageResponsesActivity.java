/*
 * Shows a single-choice list of canned strings and returns the tapped one to the caller. The
 * "type" extra picks the string-array resource and the title: 0, or a missing extra, gives the
 * message-response list, and any other value gives the silence list. The caller's current
 * "selected_value" is handed to the adapter, and the tapped item's text comes back under the same
 * "selected_value" key with RESULT_OK, so the caller sends and reads one key.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirivex.groupchat.ui.adapters.CommonListAdapter;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.Arrays;
import java.util.List;

/**
 * Activity to select the message type
 */

public class MessageResponsesActivity extends BaseFrameActivity {


    private ListView listView;
    private List<String> adapterItems;
    private int type;
    private String selectedResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.common_listview_main);

        //Get intent data
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which selects the message-responses array below.
        type = intent.getIntExtra("type", 0);
        selectedResponse = intent.getStringExtra("selected_value");

        //Get the adapter items from the string array resources.
        if(type==0) {
            adapterItems = Arrays.asList(getResources().getStringArray(R.array.message_responses));
            setActivityTitle("Message Responses");
        }
        else {
            adapterItems = Arrays.asList(getResources().getStringArray(R.array.silence_type));
            setActivityTitle("Silence");
        }
        updateView();
    }

    /**
     * Update the view with a listview of message types.
     */
    public void updateView() {
        listView = (ListView) findViewById(R.id.common_listview_listView);
        // The adapter gets the caller's current choice as sent; it stays null when no
        // "selected_value" extra was supplied.
        listView.setAdapter(new CommonListAdapter(adapterItems, this, selectedResponse));
        listView.setVisibility(View.VISIBLE);
        // The items come synchronously from resources, so the inherited progress bar can be hidden
        // as soon as the adapter is set.
        progressBar.setVisibility(View.GONE);

        //This will handle the item click event.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The item text itself, not its position, is returned, so the caller receives the
                // exact string from the resource array.
                String value = parent.getItemAtPosition(position).toString();
                Intent intent = new Intent();
                intent.putExtra("selected_value", value);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
