/*
 * Fetches a poll's results for one message and lists the entries of its options list through
 * QuestionResultsAdapter. It uses the same feed and request parameters as the other results
 * screens. Only a reply with status -1 is handled. On that status, an rc of 0 with a non-empty
 * list shows the list, and any other outcome shows a toast and closes the screen.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.QuestionResults;
import com.mirivex.groupchat.ui.adapters.QuestionResultsAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class ViewQuestionResultsActivity extends BaseFrameActivity implements OnGsonRetreivedListener {

    private ListView lvMembers;

    private GroupMember groupMember;
    private Messages messages;
    private QuestionResults questionResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.groupchat_question_results);

        // The message and group-member extras feed the group id and the message id into
        // getQuestionResults.
        if(getIntent() != null) {
            messages = getIntent().getParcelableExtra("key_message");
            groupMember = getIntent().getParcelableExtra("key_group_members");
        }
        forwardTextView.setVisibility(View.GONE);


        initView();
    }

    public void initView() {
        lvMembers = (ListView) findViewById(R.id.lv_members);

        // The list view is bound before the request starts, because the callback shows it or hides
        // it.
        getQuestionResults();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleTextView.setText("Question Results");
    }

    private void getQuestionResults() {

        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("msid", messages.getMessageId()));

        String url = Constants.buildFeedUrl(this, R.string.group_message_poll_results_feed, params);

        // The task receives this empty instance, and the callback replaces the field with the
        // object the task returns.
        questionResults = new QuestionResults();
        new DownloadOrRetreiveTask(this, "question_results", null, "question_results", url, questionResults, QuestionResults.class, true, this).execute();


    }

    @Override
    public void onGsonReceived (Object object, int status) {
        questionResults = (QuestionResults) object;
        progressBar.setVisibility(View.GONE);
        // Replies with any status other than -1 are ignored here. The progress bar is still
        // hidden, and the list stays as it was.
        if(status == -1) {
            if (questionResults != null) {

                // All three conditions are needed to show the list: rc 0, a non-null options list
                // and at least one entry. An empty list closes the screen with the rm text.
                if (questionResults.getRc() == 0 && questionResults.getOptionsList() != null && !questionResults.getOptionsList().isEmpty()) {
                    lvMembers.setVisibility(View.VISIBLE);
                    QuestionResultsAdapter adapter = new QuestionResultsAdapter(this, questionResults.getOptionsList());
                    lvMembers.setAdapter(adapter);

                } else {
                    lvMembers.setVisibility(View.GONE);
                    // The empty-string prefix turns a null rm into the text "null" instead of
                    // passing null to the toast.
                    Toast.makeText(ViewQuestionResultsActivity.this, "" + questionResults.getRm(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                lvMembers.setVisibility(View.GONE);
                Toast.makeText(ViewQuestionResultsActivity.this, "No data found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
