/*
 * Lets the user choose an event field name, either one of five preset names or a custom name typed
 * in. The choice is returned to the caller as the "choice" extra with RESULT_OK, and the activity
 * then finishes. onCreate builds the preset list and hands it to RecyclerViewAdapter, and a row
 * tap returns the name at that position. Tapping the add-fields row hides it and shows the text
 * entry row. The Done label is enabled only while the entry holds text, and tapping it returns
 * that text.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.ui.adapters.RecyclerViewAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class FieldsActivity extends BaseFrameActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageButton commonTopbarLeftarrow;
    private RecyclerViewAdapter adapter;
    /**
     * Preset field names. The row-tap handler reads from this same list, so its order must match
     * the adapter's rows.
     */
    private List<String> values = new ArrayList<>();

    private LinearLayout layoutAddFields;
    private LinearLayout layoutNewField;

    private EditText etFieldValue;
    private TextView tvDone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_fields);
        setActivityTitle("Add Fields");

        commonTopbarLeftarrow = (ImageButton) findViewById(R.id.common_topbar_leftarrow);
        commonTopbarLeftarrow.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, true));

        layoutAddFields = (LinearLayout) findViewById(R.id.layout_add_fields);
        layoutNewField = (LinearLayout) findViewById(R.id.layout_new_field);
        tvDone = (TextView) findViewById(R.id.tv_done);

        etFieldValue = (EditText) findViewById(R.id.et_new_field);

        layoutAddFields.setOnClickListener(this);
        tvDone.setOnClickListener(this);

        // These five names are passed to the adapter in this order.
        values.add("Refreshments");
        values.add("Uniform Color");
        values.add("Equipment");
        values.add("Volunteers");
        values.add("Notes");

        adapter = new RecyclerViewAdapter(values);
        recyclerView.setAdapter(adapter);

        etFieldValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, including a space, enables Done in blue; clearing the field turns
                // it grey and disables it.
                if (s.length() > 0) {
                    tvDone.setTextColor(Color.parseColor("#004A79"));
                    tvDone.setEnabled(true);
                } else {
                    tvDone.setTextColor(Color.parseColor("#808080"));
                    tvDone.setEnabled(false);
                }
            }
        });

        recyclerView.addOnItemTouchListener(
                new RecycleViewItemClickListener(this, new RecycleViewItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position maps straight into values because the adapter was built
                        // from that list.
                        String choice = values.get(position).toString();
                        Intent i = new Intent();
                        i.putExtra("choice", choice);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                })
        );

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_fields:
                // Swaps the add-fields row for the text entry row, so only one of the two is
                // visible at a time.
                layoutAddFields.setVisibility(View.GONE);
                layoutNewField.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_done:
                // Restores the rows before returning, then sends back the typed text exactly as
                // entered, without trimming.
                layoutAddFields.setVisibility(View.VISIBLE);
                layoutNewField.setVisibility(View.GONE);
                String choice = etFieldValue.getText().toString();
                Intent i = new Intent();
                i.putExtra("choice", choice);
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }
}
