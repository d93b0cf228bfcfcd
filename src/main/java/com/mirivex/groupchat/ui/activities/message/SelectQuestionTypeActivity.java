/*
 * Offers two fixed question types, "Multiple Choice" and "Comments", in a list and returns the
 * tapped label to the caller under "question_type" with RESULT_OK, then closes.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to select question type
 */

public class SelectQuestionTypeActivity extends BaseFrameActivity {

    private List<String> questionTypes;
    private ListView lvQuestionTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_select_question_type);
        titleTextView.setText("Question Type");

        // The order here is the display order, and the label text itself is what gets returned, so
        // callers compare the result against these exact strings.
        questionTypes = new ArrayList<>();
        questionTypes.add("Multiple Choice");
        questionTypes.add("Comments");

        initView();
    }

    public void initView() {
        lvQuestionTypes = (ListView) findViewById(R.id.lv_question_types);
        // The two-argument adapter is used, so no current selection is passed to it, unlike
        // MessageResponsesActivity.
        CommonListAdapter adapter = new CommonListAdapter(questionTypes, this);
        lvQuestionTypes.setAdapter(adapter);
        lvQuestionTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The item's text is taken through the adapter, so it matches the label shown in
                // the row.
                String value = parent.getItemAtPosition(position).toString();
                Intent intent = new Intent();
                intent.putExtra("question_type", value);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
