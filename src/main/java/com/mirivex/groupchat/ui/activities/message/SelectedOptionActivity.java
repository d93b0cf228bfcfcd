/*
 * Shows the group members who chose one option of a poll, with that option's text, count and
 * colour at the top. Two requests run one after the other through the same callback.
 * getQuestionResults loads the poll's overall results, then updateUI picks the count, text and
 * colour for the chosen option and starts getOptionMembers. onGsonReceived uses the shared
 * loadType field to tell the two replies apart, so each fetch method sets loadType before it
 * starts its task. The screen needs group-member and message extras and closes with a toast if
 * either is missing.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.QuestionResults;
import com.mirivex.groupchat.ui.adapters.QuestionsSelectedAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class SelectedOptionActivity extends BaseFrameActivity implements OnGsonRetreivedListener {

    private ListView lvOptions;
    private QuestionsSelectedAdapter adapter;

    private LinearLayout layoutQuestionsSelected;
    private TextView tvTotalSelected, tvOption;

    private GroupMember groupMember;
    private Messages messages;
    private QuestionResults questionResults, questionResultsByOption;
    private String option, optionCount, optionAnswer;
    private int bgColor;
    private Intent intent;
    /**
     * Routes each reply in onGsonReceived: 0 sends it to updateUI, 1 fills the header and the
     * member list.
     */
    private int loadType = 0; //0 for question results, 1 for option members

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.groupchat_questions_selected);

        // The extra keys match the ones ViewPollsResultsActivity.onClick puts in, where the option
        // is a string from "1" to "5".
        intent = getIntent();
        groupMember = intent.getParcelableExtra("key_group_members");
        messages = getIntent().getParcelableExtra("key_message");
        option = intent.getStringExtra("key_options_selected");


        // Both are required because getQuestionResults reads the group id and the message id from
        // them.
        if(groupMember != null && messages != null)
            initView();
        else {
            Toast.makeText(SelectedOptionActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    public void initView() {
        layoutQuestionsSelected = (LinearLayout)findViewById(R.id.layout_questions_selected);
        tvTotalSelected = (TextView)findViewById(R.id.tv_total_selected);
        tvOption = (TextView)findViewById(R.id.tv_option);
        lvOptions = (ListView) findViewById(R.id.lv_options);

        getQuestionResults();
    }

    private void updateUI() {

        // Maps the option string to one set of result fields, for example "3" gives the option-3
        // count and text and a yellow background. Options 1 and 5 share orange. Any other string
        // leaves optionCount and optionAnswer null and bgColor 0.
        if(option.equalsIgnoreCase("1")) {
            optionCount = questionResults.getOption1Count();
            optionAnswer = questionResults.getOption1();
            bgColor = getResources().getColor(R.color.mcq_orange);
        } else if(option.equalsIgnoreCase("2")) {
            optionCount = questionResults.getOption2Count();
            optionAnswer = questionResults.getOption2();
            bgColor = getResources().getColor(R.color.mcq_blue);
        } else if(option.equalsIgnoreCase("3")) {
            optionCount = questionResults.getOption3Count();
            optionAnswer = questionResults.getOption3();
            bgColor = getResources().getColor(R.color.mcq_yellow);
        } else if(option.equalsIgnoreCase("4")) {
            optionCount = questionResults.getOption4Count();
            optionAnswer = questionResults.getOption4();
            bgColor = getResources().getColor(R.color.mcq_green);
        } else if(option.equalsIgnoreCase("5")) {
            optionCount = questionResults.getOption5Count();
            optionAnswer = questionResults.getOption5();
            bgColor = getResources().getColor(R.color.mcq_orange);
        }

        forwardTextView.setVisibility(View.GONE);

        // The second request can only start here, because it reads the message id from the
        // questionResults stored by the first reply.
        getOptionMembers();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleTextView.setText("Question Results");
    }

    @Override
    public void onGsonReceived (Object object, int status) {
        // Both requests deliver a QuestionResults, so the cast is made before knowing which
        // request answered.
        questionResultsByOption = (QuestionResults) object;
        progressBar.setVisibility(View.GONE);

        // A reply needs status 200 and a non-null object. Otherwise the "No data found" toast
        // shows and the screen stays open.
        if(status == 200 && questionResultsByOption != null) {

            if(loadType == 0) { //load question results first
                // The first reply is kept as questionResults, because updateUI and
                // getOptionMembers read from it after questionResults is reassigned by the second
                // reply.
                questionResults = (QuestionResults) object;
                updateUI();
            } else {
                // An rc of 0 is treated as success. Any other value shows the server's rm text.
                if (questionResultsByOption.getRc() == 0) {
                    // The header is filled either way. The list adapter is set only when the
                    // options list has entries, so an empty result keeps the list blank.
                    if (questionResultsByOption.getOptionsList() != null && !questionResultsByOption.getOptionsList().isEmpty()) {
                        tvTotalSelected.setText(optionCount + " selected:");
                        tvOption.setText(optionAnswer);
                        layoutQuestionsSelected.setBackgroundColor(bgColor);
                        adapter = new QuestionsSelectedAdapter(getApplicationContext(), questionResultsByOption.getOptionsList());
                        lvOptions.setAdapter(adapter);
                    } else {
                        tvTotalSelected.setText(optionCount + " selected:");
                        tvOption.setText(optionAnswer);
                        layoutQuestionsSelected.setBackgroundColor(bgColor);
                    }

                } else {
                    Toast.makeText(SelectedOptionActivity.this, "Error:" + questionResultsByOption.getRm(), Toast.LENGTH_SHORT).show();
                }
            }



        } else {
            Toast.makeText(SelectedOptionActivity.this, "No data found", Toast.LENGTH_SHORT).show();
        }
    }

    private void getQuestionResults() {

        // Must be set before the task starts so that the reply is routed to updateUI.
        loadType = 0;
        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("msid", messages.getMessageId()));

        String url = Constants.buildFeedUrl(this, R.string.group_message_poll_results_feed, params);

        // Uses the same feed and the same key strings as the getQuestionResults methods of the
        // other two activities.
        new DownloadOrRetreiveTask(this, "question_results", null, "question_results", url, new QuestionResults(), QuestionResults.class, true, this).execute();
    }

    private void getOptionMembers() {

        // Switching to 1 here makes the next reply fill the header and the member list instead of
        // calling updateUI again.
        loadType = 1;
        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        // The message id comes from the downloaded results, not from the message extra.
        params.add(new BasicNameValuePair("msid", questionResults.getMessageId()));
        // The option string is passed on unchanged as optno, for example "2".
        params.add(new BasicNameValuePair("optno", option));

        String url = Constants.buildFeedUrl(this, R.string.group_messages_polls_results_option_feed, params);

        new DownloadOrRetreiveTask(this, "results_option", null, "results_option", url, new QuestionResults(), QuestionResults.class, true, this).execute();
    }


}
