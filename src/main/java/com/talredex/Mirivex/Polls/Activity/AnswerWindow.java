/*
 * Shows the vote results for one poll question. It reads the module id, question index and iserv
 * GUID from the launching intent and downloads the results feed into a ResultParser. It then draws
 * one row per option, each with a letter, a rounded percentage and a bar whose width follows that
 * option's share of the votes. onResume either downloads or, when the parser already holds
 * results, redraws from them through onFeedRetrevied. Back returns RESULT_FIRST_USER with action
 * "finish", which also closes QuestionsWindow, and the forward button returns RESULT_OK with
 * action "next".
 */
package com.talredex.Mirivex.Polls.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Polls.Model.Option;
import com.talredex.Mirivex.Polls.Model.Result;
import com.talredex.Mirivex.Polls.Parser.ResultParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnFeedRetreivedListener so that the download task reports back through
 * onFeedRetrevied with an HTTP-style status.
 */
public class AnswerWindow extends BaseFrameActivity  implements OnFeedRetreivedListener
{
    private ResultParser resultParser;
    private DownloadOrRetreiveTask downloadTask;
    /**
     * totalVotes and maxVoteCount are filled by calcMaxVotes and read by setPollResult for the
     * percentages, the bar widths and the highlight.
     */
    private int mId,totalVotes,maxVoteCount;
    private LinearLayout optionsLayout;
    private String title;
    private View optionLayout;
    private int questionNumber;
    private String iservID;
    /**
     * True only when QuestionsWindow opens this screen from its forward (Results) button; after a
     * vote the extra is absent and Bundle.getBoolean yields false.
     */
    private boolean isShowResults;
    private TextView tvPollNumber, tvPollQuestion, tvVotes;
    /**
     * Letters for the first six rows; later rows fall back to 'A' plus the index, so the seventh
     * row is labelled G.
     */
    private final String[] seq = {"A","B","C","D","E","F"};
    
    //*****************************************************************************************
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.polls_resultwindow_main);
        // ModuleID selects the module whose results feed is requested; when absent it defaults to
        // ActivityPicker.POLL.
        mId = getIntent().getIntExtra("ModuleID", ActivityPicker.POLL);
        resultParser = new ResultParser();
        title = getIntent().getStringExtra("Title");
        if(title == null)
        {
        	title = getResources().getString(R.string.poll);;
        }
        setActivityTitle(title);
        progressBar.setVisibility(View.VISIBLE);

        forwardButton.setVisibility(View.VISIBLE);
        forwardTextView.setText(R.string.next);
        forwardTextView.setVisibility(View.VISIBLE);
        Bundle extras = getIntent().getExtras();
    	// The zero-based page index from QuestionsWindow, used only for the heading number;
    	// Bundle.getInt gives 0 when it is missing.
    	questionNumber = extras.getInt("question");
    	// GUID of the question whose results are requested, sent as the iservguid argument.
    	iservID = extras.getString("iserve");
    	isShowResults = extras.getBoolean("results");
    	tvPollNumber = (TextView)findViewById(R.id.polls_result_question);
    	tvPollNumber.setTextColor(Color.GRAY);
    	tvPollQuestion = (TextView)findViewById(R.id.polls_result_ques1);
    	tvPollQuestion.setTextColor(Color.WHITE);
    	tvVotes = (TextView)findViewById(R.id.polls_result_votes);
    	tvVotes.setTextSize(16);
    	tvVotes.setTextColor(Color.GRAY);
    	getFocusFlowToContent(new int[]{R.id.common_topbar_righttext,R.id.polls_result_question,
        		R.id.polls_result_votes,R.id.polls_result_ques1});
    	optionsLayout = (LinearLayout)findViewById(R.id.polls_result_optionsLayout);
    }

    //*****************************************************************************************
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        // Parsed results that are still present are reused, so coming back to this screen redraws
        // without a new download.
        if(resultParser.getResultPoll() == null || resultParser.getResultPoll().getResults().isEmpty())
        {
            retreiveFeed();
        }
        else
        { 
        	onFeedRetrevied(200);
        }
    }
    
    //*****************************************************************************************
    
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();
        if(downloadTask!=null)
        downloadTask.cancel(true);
    }

    //*****************************************************************************************

    void retreiveFeed()
    {
        progressBar.setVisibility(View.VISIBLE);
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("mid", mId+""));
        args.add(new BasicNameValuePair("iservguid", iservID));
        String url = Utils.buildFeedUrl(this, R.string.pollResultsFeed, args);
        // The same resultParser handed to the task here is the one onFeedRetrevied reads
        // afterwards.
        downloadTask = new DownloadOrRetreiveTask(this, "PollResult_"+mId, null, url, resultParser, false, this);
        // Cache mode is switched off for results; the questions feed in QuestionsWindow leaves the
        // task's default.
        downloadTask.setCacheMode(false);
        downloadTask.execute();
    }

    //*****************************************************************************************

	@Override
	public void onFeedRetrevied(int status) 
    {
		// Only status 200 with at least one result draws the rows; 200 with no results shows
		// dialog 0, and any other status hides the spinner and shows dialog 1.
		if (status == 200)
		{
		if(resultParser.getResultPoll() != null && resultParser.getResultPoll().getResults().size()>0)
        {
            progressBar.setVisibility(View.GONE);
            setPollResult();
        }
		else
		{
			showDialog(0);
		}
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}
	}

 //*****************************************************************************************
 private void calcMaxVotes(ArrayList<Result> results)
 {
     // Recomputed from scratch each time the results are shown
     totalVotes = 0;
     maxVoteCount = 0;
     // Example: counts 3, 5 and 2 give totalVotes 10 and maxVoteCount 5; with a tie maxVoteCount
     // holds the shared value, so every tied row is highlighted later.
     for(Result result : results)
     {
         int count = result.getVoteCount();
         totalVotes+=count;
         if(maxVoteCount < count)
         {
             maxVoteCount = count;
         }
     }
 }
 
 //*****************************************************************************************
private void setPollResult() 
{
    calcMaxVotes(resultParser.getResultPoll().getResults());
    if(isShowResults){
    	// questionNumber is zero-based, so page 0 is shown as #1.
    	tvPollNumber.setText("Question #" + (questionNumber+1));
    }
    else{
    	tvPollNumber.setText("Answer #" + (questionNumber+1));
    }
    tvPollQuestion.setText(resultParser.getResultPoll().getText().trim());
    tvVotes.setText(totalVotes + " votes");
    int width = getWindowManager().getDefaultDisplay().getWidth();
    int index = 0;
    // Rows from an earlier draw are removed first, because onResume can call this again with the
    // same parsed results.
    optionsLayout.removeAllViews();
    for(Option option : resultParser.getResultPoll().getOptions())
    {
        RelativeLayout.LayoutParams layoutParams;
        LayoutInflater factory = LayoutInflater.from(this);
        optionLayout = (RelativeLayout) factory.inflate(R.layout.polls_option_row, null);
        
        LinearLayout ll = (LinearLayout)optionLayout.findViewById(R.id.polls_option_background);
        RelativeLayout rl = (RelativeLayout)optionLayout.findViewById(R.id.polls_option_mainlayout);
        Utils.enableFocusToLayout(context, rl);
        // Results are read by the same index as the options, so the n-th result supplies the vote
        // count of the n-th option.
        int eachOptionVoteCount = resultParser.getResultPoll().getResults().get(index).getVoteCount();
        // Rounded percentage: 1 of 3 votes gives 33.33 + 0.5 = 33.83, shown as 33%, and 2 of 3
        // gives 67%. With totalVotes 0 every count is 0, 0/0f is NaN and the int cast turns it
        // into 0%.
        int progress = (int) ((eachOptionVoteCount/(float)totalVotes) * 100 + 0.5f);
		// The background is cleared first, so a row only gets a coloured bar through one of the
		// branches below.
		ll.setBackgroundDrawable(null);
        // Every row tied at the highest count gets white text and the red bar. When that count is
        // 0 the text is still white, but no bar is drawn.
        if(eachOptionVoteCount == maxVoteCount)
        {
			if(eachOptionVoteCount != 0){
				ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red));
			}
			((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).setTextColor(Color.WHITE);
        }
        else
        {
            // A row below the maximum gets a gray bar only when its rounded share is at least 1%;
            // 1 vote of 300 rounds to 0 and the row stays bare.
            if(progress >0){
            	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray));
            }
        	((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).setTextColor(Color.GRAY);
        }
        ((TextView)optionLayout.findViewById(R.id.polls_option_optionNo)).setText((index < seq.length ? seq[index] : String.valueOf((char)('A' + index)))+". ");
        ((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).setText(option.getValue());
        ((TextView)optionLayout.findViewById(R.id.polls_option_optionVoteCount)).setText(progress+"%");
        ((TextView)optionLayout.findViewById(R.id.polls_option_optionVoteCount)).setTextColor(Color.WHITE);
        // The bar width is the vote share of 90% of the display width, plus 8 px. For example, 5
        // of 10 votes on a 480 px screen gives 216 + 8 = 224, and a NaN share casts to 0, leaving
        // 8 px.
        int finalWidth = (int)((eachOptionVoteCount/(float)totalVotes) * width * 0.9)+8;
        // The bar height is the option text size plus 10 px.
        int finalHeight = (int)(((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).getTextSize() + 10);
        layoutParams = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
        ll.setLayoutParams(layoutParams);
        optionsLayout.addView(optionLayout);
        // Each row's id is its position, and that id is passed with the last row to
        // setFocusFlowToBB.
        optionsLayout.getChildAt(index).setId(index);
        index = index + 1;
    }
    // After the loop, index-1 is the last option row, which becomes the end of the focus flow.
    setFocusFlowToBB(optionsLayout.getChildAt(index-1), optionsLayout.getChildAt(index-1).getId());
}

	//*****************************************************************************************

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only the first event of a held back key ends the screen; RESULT_FIRST_USER with
            // action finish makes QuestionsWindow finish too in its onActivityResult.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                   	setResult(RESULT_FIRST_USER, new Intent().setAction("finish"));
                   	finish();
            }
            return super.onKeyDown(keyCode, event);
        }
	
	//*****************************************************************************************
	
	@Override
	protected void onNoDataDialogOKClicked() {
		// Starts a fresh QuestionsWindow with the same title and ends this one. The no-animation
		// flag and the zero transitions around both start and finish keep the switch unanimated.
		Intent intent = new Intent(this, QuestionsWindow.class);
		intent.putExtra("Title", title);
    	intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);	
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
	}
	
	//*****************************************************************************************
	
	@Override
	protected void onBackButtonPressed(View v) {
		setResult(RESULT_FIRST_USER, new Intent().setAction("finish"));
		finish();
	}
	
	//*****************************************************************************************
	
	@Override
	protected void onForwardButtonPressed(View v) {
		// QuestionsWindow acts only on RESULT_FIRST_USER, so this result just closes the screen
		// and reveals the page QuestionsWindow already moved to in its onStop.
		setResult(RESULT_OK, new Intent().setAction("next"));
		finish();
		overridePendingTransition(0, 0);
	}
}
