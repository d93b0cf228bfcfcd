/*
 * Fetches a poll's results for one message and shows the question and up to five options, each
 * with its count in parentheses. Option rows with null or empty text are hidden. Tapping an option
 * row opens SelectedOptionActivity with the group member, the message, the results and the option
 * number as a string from "1" to "5". A null reply or a non-zero rc shows the rm text in a toast
 * and closes the screen.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.QuestionResults;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class ViewPollsResultsActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener {

    private LinearLayout layoutQuestionResults;
    private TextView tvQuestion, tvOptionOne, tvOptionTwo, tvOptionThree, tvOptionFour, tvOptionFive, tvOptionOneCount, tvOptionTwoCount,
            tvOptionThreeCount, tvOptionFourCount, tvOptionFiveCount;
    private LinearLayout layoutOptionOne, layoutOptionTwo, layoutOptionThree, layoutOptionFour, layoutOptionFive;

    private ProgressDialog mProgressDialog;

    private GroupMember groupMember;
    private Messages messages;
    /**
     * Holds an empty placeholder until the reply arrives, then the downloaded object. It is passed
     * on with every option tap.
     */
    private QuestionResults questionResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.groupchat_polls_results);

        // Both extras end up in getQuestionResults, which reads the group id and the message id
        // from them.
        if(getIntent() != null) {
            messages = getIntent().getParcelableExtra("key_message");
            groupMember = getIntent().getParcelableExtra("key_group_members");
        }
        forwardTextView.setVisibility(View.GONE);


        initView();
    }

    public void initView() {
        layoutQuestionResults = (LinearLayout) findViewById(R.id.layout_question_results);
        layoutOptionOne = (LinearLayout) findViewById(R.id.layout_option_one);
        layoutOptionTwo = (LinearLayout) findViewById(R.id.layout_option_two);
        layoutOptionThree = (LinearLayout) findViewById(R.id.layout_option_three);
        layoutOptionFour = (LinearLayout) findViewById(R.id.layout_option_four);
        layoutOptionFive = (LinearLayout) findViewById(R.id.layout_option_five);

        tvQuestion = (TextView) findViewById(R.id.tv_question);
        tvOptionOne = (TextView) findViewById(R.id.tv_option_one);
        tvOptionTwo = (TextView) findViewById(R.id.tv_option_two);
        tvOptionThree = (TextView) findViewById(R.id.tv_option_three);
        tvOptionFour = (TextView) findViewById(R.id.tv_option_four);
        tvOptionFive = (TextView) findViewById(R.id.tv_option_five);

        tvOptionOneCount = (TextView) findViewById(R.id.tv_option_one_count);
        tvOptionTwoCount = (TextView) findViewById(R.id.tv_option_two_count);
        tvOptionThreeCount = (TextView) findViewById(R.id.tv_option_three_count);
        tvOptionFourCount = (TextView) findViewById(R.id.tv_option_four_count);
        tvOptionFiveCount = (TextView) findViewById(R.id.tv_option_five_count);

        // All five rows share this listener, and onClick tells them apart by view id.
        layoutOptionOne.setOnClickListener(this);
        layoutOptionTwo.setOnClickListener(this);
        layoutOptionThree.setOnClickListener(this);
        layoutOptionFour.setOnClickListener(this);
        layoutOptionFive.setOnClickListener(this);


        // The request starts once all views are bound, because the callback writes into them.
        getQuestionResults();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleTextView.setText("Question Results");
    }

    @Override
    public void onClick(View v) {

        // The extras are set under the same keys that SelectedOptionActivity reads.
        Intent intent = new Intent(ViewPollsResultsActivity.this, SelectedOptionActivity.class);
        intent.putExtra("key_group_members", groupMember);
        intent.putExtra("key_message", messages);
        intent.putExtra("key_question_results", questionResults);

        // Each row id maps to its option number, for example layout_option_four sends "4". Any
        // other id adds no option extra.
        if(v.getId() == R.id.layout_option_one) {
            intent.putExtra("key_options_selected", "1");
        } else if(v.getId() == R.id.layout_option_two) {
            intent.putExtra("key_options_selected", "2");
        } else if(v.getId() == R.id.layout_option_three) {
            intent.putExtra("key_options_selected", "3");
        } else if(v.getId() == R.id.layout_option_four) {
            intent.putExtra("key_options_selected", "4");
        } else if(v.getId() == R.id.layout_option_five) {
            intent.putExtra("key_options_selected", "5");
        }

        // A tap before the reply arrives sends the empty placeholder created in
        // getQuestionResults.
        startActivity(intent);

    }

    private void getQuestionResults() {

        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("msid", messages.getMessageId()));

        String url = Constants.buildFeedUrl(this, R.string.group_message_poll_results_feed, params);

        // The task receives this empty instance, and onGsonReceived then replaces the field with
        // the object the task returns.
        questionResults = new QuestionResults();
        new DownloadOrRetreiveTask(this, "question_results", null, "question_results", url, questionResults, QuestionResults.class, true, this).execute();


    }

    @Override
    public void onGsonReceived (Object object, int status) {
        // The status code is not checked here. Only a non-null object with rc 0 leads to the
        // results being shown.
        questionResults = (QuestionResults) object;
        progressBar.setVisibility(View.GONE);

        if (questionResults != null && questionResults.getRc() == 0) {
            layoutQuestionResults.setVisibility(View.VISIBLE);

            //set question, option, option count
            tvQuestion.setText(questionResults.getQuestion());

            // Each option follows the same rule, for example a null or empty option 4 hides the
            // fourth row. A hidden row cannot be tapped, so only options that exist can be opened.
            if(questionResults.getOption1() != null && !questionResults.getOption1().isEmpty()) {
                layoutOptionOne.setVisibility(View.VISIBLE);
                tvOptionOne.setText(questionResults.getOption1());
                // The count is shown in parentheses, for example a count of 7 is shown as "(7)".
                tvOptionOneCount.setText( "(" + questionResults.getOption1Count() + ")");
            } else
                layoutOptionOne.setVisibility(View.GONE);

            if(questionResults.getOption2() != null && !questionResults.getOption2().isEmpty()) {
                layoutOptionTwo.setVisibility(View.VISIBLE);
                tvOptionTwo.setText(questionResults.getOption2());
                tvOptionTwoCount.setText("(" + questionResults.getOption2Count() + ")");
            } else
                layoutOptionTwo.setVisibility(View.GONE);

            if(questionResults.getOption3() != null && !questionResults.getOption3().isEmpty()) {
                layoutOptionThree.setVisibility(View.VISIBLE);
                tvOptionThree.setText(questionResults.getOption3());
                tvOptionThreeCount.setText( "(" + questionResults.getOption3Count() + ")");
            } else
                layoutOptionThree.setVisibility(View.GONE);

            if(questionResults.getOption4() != null && !questionResults.getOption4().isEmpty()) {
                layoutOptionFour.setVisibility(View.VISIBLE);
                tvOptionFour.setText(questionResults.getOption4());
                tvOptionFourCount.setText( "(" + questionResults.getOption4Count() + ")");
            } else
                layoutOptionFour.setVisibility(View.GONE);

            if(questionResults.getOption5() != null && !questionResults.getOption5().isEmpty()) {
                layoutOptionFive.setVisibility(View.VISIBLE);
                tvOptionFive.setText(questionResults.getOption5());
                tvOptionFiveCount.setText( "(" + questionResults.getOption5Count() + ")");
            } else
                layoutOptionFive.setVisibility(View.GONE);

        } else {
            layoutQuestionResults.setVisibility(View.GONE);
            // The empty-string prefix makes the toast text a string even when rm is null. A null
            // reply shows an empty toast before the screen closes.
            Toast.makeText(ViewPollsResultsActivity.this, "" + (questionResults != null ? questionResults.getRm() : ""), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
