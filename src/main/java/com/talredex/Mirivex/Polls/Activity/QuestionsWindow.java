/*
 * Lets the user answer a series of poll questions. It downloads the polls feed through a
 * PollQuestionParser and builds one ViewPager page per question, with lettered option rows and a
 * dot per page, while DetailOnPageChangeListener tracks the visible page. Clicking an option posts
 * the option, the question's iserv GUID and the device UUID through AsyncRequestTask. A reply of
 * "1" opens AnswerWindow for that question; any other reply or an error shows dialog 0, whose OK
 * resends the vote. The forward button opens AnswerWindow in results mode, and each onStop
 * advances the pager, wrapping to the first page.
 */
package com.talredex.Mirivex.Polls.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.AsyncRequestTask;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnDataReceivedListener;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Polls.Model.Option;
import com.talredex.Mirivex.Polls.Model.Poll;
import com.talredex.Mirivex.Polls.Parser.PollQuestionParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuestionsWindow extends BaseFrameActivity implements OnFeedRetreivedListener, 
                                                                  OnDataReceivedListener
{
    private int mId;

    private PollQuestionParser pollsParser;
    private DownloadOrRetreiveTask downloadTask;
    private AsyncRequestTask asyncRequestTask;
    private String iServeGuid,iServeid;
    private ArrayList<Poll> polls;
    private ViewPager viewPager;
    PagerAdapter adapter;
    /**
     * Static, so this listener and the page it stores are shared by every instance of this
     * activity. It is created in setUpQuestions and read by onStop and onForwardButtonPressed.
     */
    private static DetailOnPageChangeListener detailOnPageChangeListener;
    private int pollsCount;
    /**
     * Device UUID sent as clientguid with every vote; it is public static, so it can be reached
     * without an instance.
     */
    public static String deviceID;
    private LinearLayout dotsLayout; 
    private ImageView[] dot;

    private String title;
    String[] seq = { "A", "B", "C", "D", "E", "F" };
    /**
     * isQuestionSet stops onFeedRetrevied from rebuilding the pager on later resumes.
     * isSubmitFailed makes the dialog's OK resend the vote instead of reloading the feed, and
     * isSubmit tells onStop that a vote was just sent.
     */
    private boolean isQuestionSet = false;
    private boolean isSubmitFailed = false;
    private boolean isSubmit = false;

    //*****************************************************************************************
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.polls_questionswindow_main);

        mId = getIntent().getIntExtra("ModuleID", ActivityPicker.POLL);
        pollsParser = new PollQuestionParser();
        title = getIntent().getStringExtra("Title");
        if (title == null) {
            title = getResources().getString(R.string.poll);
        }
        setActivityTitle(title);

        viewPager = (ViewPager) findViewById(R.id.polls_question_main_viewpager);
        forwardButton.setVisibility(View.VISIBLE);
        forwardTextView.setText(R.string.results);
        forwardTextView.setVisibility(View.VISIBLE);
        dotsLayout = (LinearLayout) findViewById(R.id.polls_question_main_DotsLayout);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        // The UUID is read on creation, before any vote can be posted.
        deviceID = deviceUuidFactory.getDeviceUuid();
    }

    private void setUpQuestions() {
        if (polls.isEmpty()) {
            showDialog(0);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 5, 0);
            this.dotsLayout.removeAllViews();
            // One dot per poll; the first starts white to match page 0, which is also the
            // listener's initial currentPage.
            dot = new ImageView[this.pollsCount];
            for (int i = 0; i < this.pollsCount; i++) {
                dot[i] = new ImageView(this);
                if (i == 0) {
                    dot[i].setBackgroundResource(R.drawable.slidedot_white);
                } else {
                    dot[i].setBackgroundResource(R.drawable.slidedot_gray);
                }
                dotsLayout.addView(dot[i], params);
            }
            this.adapter = new ViewPagerAdapter(this, this.polls);
            viewPager.removeAllViews();
            // An offscreen limit equal to the poll count keeps every page alive, so pages are not
            // destroyed and rebuilt by settingQuestion while swiping.
            viewPager.setOffscreenPageLimit(this.polls.size());
            viewPager.setAdapter(this.adapter);

            detailOnPageChangeListener = new DetailOnPageChangeListener();
            viewPager.setOnPageChangeListener(detailOnPageChangeListener);
        }
        progressBar.setVisibility(View.GONE);
    }

    //*****************************************************************************************
    
    private void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("mid", mId + ""));
        String url = Utils.buildFeedUrl(this, R.string.pollsFeed, args);
        // The parser passed to the task is the one onResume and onFeedRetrevied read back.
        downloadTask = new DownloadOrRetreiveTask(this, "Polls_" + mId, null, url, pollsParser, false, this);
        downloadTask.execute();
    }

    //*****************************************************************************************
    
    protected void onStop() {
        super.onStop();
        // This runs on every stop: after a vote, when results are opened from the forward button,
        // or when the app is hidden. A pending vote first syncs the page to the answered question,
        // then the pager moves one page on and wraps at the end; with 3 polls, page 1 goes to 2
        // and page 2 goes back to 0.
        if (polls != null && !polls.isEmpty() && isQuestionSet) {
            if (isSubmit) {
                detailOnPageChangeListener.setCurrentPage(questionNumber);
                isSubmit = false;
            }
            int cpage = detailOnPageChangeListener.getCurrentPage();
            if (cpage < pollsCount - 1) {
                detailOnPageChangeListener.setCurrentPage(cpage + 1);
                viewPager.setCurrentItem(cpage + 1, true);
            } else if (cpage == pollsCount - 1) {
                viewPager.setCurrentItem(0, true);
            } else {
                viewPager.setCurrentItem(0, true);
            }
        }
    }

    //*****************************************************************************************
    
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null)
            downloadTask.cancel(true);
        if (asyncRequestTask != null)
            asyncRequestTask.cancel(true);
    }

    //*****************************************************************************************
    
    protected void onResume() {
        super.onResume();
        // When the parser already holds questions, onFeedRetrevied is called directly instead of
        // downloading again.
        if (pollsParser.getPolls().getQuestions().size() == 0) {
            retreiveFeed();
        } else {
            onFeedRetrevied(200);
        }
    }

    //*****************************************************************************************
    
    @Override
    public void onFeedRetrevied(int status) {
        if (status == 200) {
            if (!pollsParser.getPolls().getQuestions().isEmpty()) {
                // The pager and dots are built only on the first successful result, so later
                // resumes keep the existing pages and position.
                if (!this.isQuestionSet) {
                    this.polls = this.pollsParser.getPolls().getQuestions();
                    this.pollsCount = this.polls.size();
                    setUpQuestions();
                    this.isQuestionSet = true;
                }
            } else {
                showDialog(0);
            }
        } else {
            showDialog(1);
        }
    }

    //*****************************************************************************************
    
    private void postSubmit() {
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("mid", mId + ""));
        args.add(new BasicNameValuePair("iservguid", this.iServeGuid));
        // The option is sent 1-based, because answerClickListener sets optionClicked to the row
        // index plus one.
        args.add(new BasicNameValuePair("option", optionClicked + ""));
        args.add(new BasicNameValuePair("clientguid", deviceID));
        String url = Utils.buildFeedUrl(QuestionsWindow.this, R.string.pollSubmit, args);
        // Marks that a vote was sent, so the next onStop moves on from the answered question.
        isSubmit = true;
        // The reply arrives through onDataReceived or onDataReceiveError, which this activity
        // implements.
        asyncRequestTask = new AsyncRequestTask(this, 1, url, this);
        asyncRequestTask.execute();
    }

    //*****************************************************************************************
    
    private int count = 0;
    private boolean isAcessibilityEnabled = false;
    /**
     * Paints the dot at pos white and every other dot gray; onPageSelected calls it on each page
     * change.
     */
    private void resetDots(int pos) {
        for (int i = 0; i < this.pollsCount; i++) {
            if (i < this.pollsCount) {
                Log.d("QWindow", " n is " + i);
                if (i == pos)
                    dot[i].setBackgroundResource(R.drawable.slidedot_white);
                else
                    dot[i].setBackgroundResource(R.drawable.slidedot_gray);
            } else
                break;
        }

    }
    
    //*****************************************************************************************
    
    private RelativeLayout optionLayout;
    private ImageView pollArrow;
    /**
     * questionNumber and optionClicked hold the last clicked question and its 1-based option for
     * postSubmit and onDataReceived. resultflip is the page position last filled by
     * settingQuestion.
     */
    private int questionNumber, optionClicked, resultflip = 0;
    private LinearLayout optionsLayout;
    private View selectedView = null;
    private String questionNum, optionText, optionIndex;
    /**
     * The same listener serves the option row, its text and its arrow, which all carry the same
     * tag.
     */
    private View.OnClickListener answerClickListener = new View.OnClickListener() {
    	
		@Override
        public void onClick(View v)
        {
			selectedView = v;
        	count=count+1;
        	// The click that brings count to 1 submits. The next click, such as a second tap while
        	// the vote is pending, resets count and selectedView without submitting, so the click
        	// after that can submit again.
        	if(selectedView != null && count == 1)
        	{
        		// The tag holds the question index, the option text and the option index as
        		// strings, set in settingQuestion; for example "2", text, "0" gives questionNumber
        		// 2 and optionClicked 1.
        		ArrayList<?> list = (ArrayList<?>) selectedView.getTag();
            	questionNum = (String)list.get(0);
            	optionText = (String)list.get(1);
            	optionIndex =(String) list.get(2);
            	// Highlights the clicked view; onDataReceived clears the highlight after an
            	// accepted vote.
            	selectedView.setBackgroundResource(R.drawable.whitefortablerow); 
            	double no = Double.parseDouble(questionNum);
                questionNumber = (int) no;
            	// The answered question's GUID is kept for postSubmit and for the AnswerWindow
            	// launched on success.
            	iServeGuid = polls.get(questionNumber).getiServGUID().trim();
            	double  ci = Double.parseDouble(optionIndex);
            	optionClicked = ((int) ci)+1;
            	progressBar.setVisibility(View.VISIBLE);
        		postSubmit();
        	}
        	else
        	{
        		selectedView = null;
        		count = 0;
        	}
        }
    };
    //*****************************************************************************************
    
    private void settingQuestion(View view, int resultflip) {
        // resultflip is the ViewPager position of the page being filled, and the header shows it
        // one-based; position 1 of 5 polls reads QUESTION #2 of 5.
        this.resultflip = resultflip;
        TextView txtQuestionTitle = (TextView) view.findViewById(R.id.polls_question_questiontext);
        txtQuestionTitle.setPadding(0, 20, 0, 0);
        txtQuestionTitle.setText("QUESTION #" + (this.resultflip + 1) + " of " + pollsCount);
        txtQuestionTitle.setTextColor(Color.GRAY);
        TextView txtQuestion = (TextView) view.findViewById(R.id.polls_question_quesvalue);
        txtQuestion.setText(this.polls.get(this.resultflip).getText().trim());
        txtQuestion.setTextColor(Color.WHITE);
        
        Utils.enableFocus(context, txtQuestionTitle);
		Utils.enableFocus(context, txtQuestion);
        optionsLayout = (LinearLayout) view.findViewById(R.id.polls_question_optionsLayout);
        optionsLayout.removeAllViews();
        int index = 0;
        for (com.talredex.Mirivex.Polls.Model.Option option : this.polls.get(this.resultflip).getOptions()) {

            LayoutInflater factory = LayoutInflater.from(this);
            optionLayout = (RelativeLayout) factory.inflate(R.layout.polls_option_row, null);
            RelativeLayout rl = (RelativeLayout) optionLayout.findViewById(R.id.polls_option_mainlayout);
            Utils.enableFocusToLayout(context, rl);
            pollArrow = (ImageView) optionLayout.findViewById(R.id.polls_option_pollArrow);
            ((TextView) optionLayout.findViewById(R.id.polls_option_optionNo)).setText((index < seq.length ? seq[index] : String.valueOf((char) ('A' + index))) + ". ");
            TextView tv = (TextView) optionLayout.findViewById(R.id.polls_option_optionText);
            tv.setText(option.getValue());
            tv.setTextColor(Color.WHITE);
            ((TextView) optionLayout.findViewById(R.id.polls_option_optionVoteCount)).setVisibility(View.GONE);
            ((ImageView) optionLayout.findViewById(R.id.polls_option_pollArrow)).setVisibility(View.VISIBLE);
            // The tag is read back by answerClickListener; its question index lets a click on any
            // page vote on that page's own question.
            ArrayList<String> al = new ArrayList<String>();
            al.add(Integer.toString(this.resultflip));
            al.add(option.getValue());
            al.add(Integer.toString(index));
            optionLayout.setTag(al);
            optionLayout.setOnClickListener(answerClickListener);
            tv.setTag(al);
            tv.setOnClickListener(answerClickListener);
            pollArrow.setTag(al);
            pollArrow.setOnClickListener(answerClickListener);
            if(isAcessibilityEnabled){
            optionLayout.setOnClickListener(getForwardListener());
            }
            optionsLayout.addView(optionLayout);
            // The row id equals its position, and the last row's id is handed to setFocusFlowToBB.
            optionsLayout.getChildAt(index).setId(index);
            index = index + 1;
        }
        setFocusFlowToBB(optionsLayout.getChildAt(index-1), optionsLayout.getChildAt(index-1).getId());
    }
    
    //*****************************************************************************************
    
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only RESULT_FIRST_USER with action finish, sent by AnswerWindow's back handling, closes
        // this screen. RESULT_OK with action next falls through, leaving the pager where onStop
        // moved it.
        if (res == RESULT_FIRST_USER && data.getAction().equalsIgnoreCase("finish")) {
            finish();
        }
    }

    //*****************************************************************************************
    
    @Override
    protected void onNoDataDialogOKClicked() {
        // Dialog 0 covers both an empty feed and a failed vote, so isSubmitFailed decides whether
        // OK resends the same vote or reloads the feed.
        if (isSubmitFailed)
            postSubmit();
        else
            retreiveFeed();
    }
    
    //*****************************************************************************************
    
    @Override
    public void onDataReceiveError(int pollId, int httpCode, String httpMsg) {
        // Also reached from onDataReceived, with code 502, when the reply is anything other than
        // "1".
        this.isSubmitFailed = true;
        progressBar.setVisibility(View.GONE);
        showDialog(0);
    }
    
    //*****************************************************************************************
    
    @Override
    public void onDataReceived(int taskId, String responseData) {
        // Only a reply of exactly "1" counts as an accepted vote.
        if (responseData.equals("1")) {
            this.isSubmitFailed = false;
            Intent intent = new Intent(QuestionsWindow.this, AnswerWindow.class);
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("rowString", optionText);
            // No results extra is added, so AnswerWindow labels its heading Answer #n.
            intent.putExtra("question", questionNumber);
            intent.putExtra("iserve", iServeGuid);
            intent.putExtra("Title", title);
            startActivityForResult(intent, 0);
            if(selectedView!=null)
            {
            	selectedView.setBackgroundResource(0);
                
            }
            // Resets the click state so that the next click on an option submits again.
            count=0;
            selectedView = null;
            progressBar.setVisibility(View.GONE);
        } else {
            onDataReceiveError(taskId, 502, "No Data");
        }

    }
    
    //*****************************************************************************************
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the activity itself are reported as not handled.
        return false;
    }

    //*****************************************************************************************
    
    public class ViewPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;

        private ArrayList<Poll> polls;

        /**
         * Holds only the page instantiated most recently.
         */
        private View questionView = null;

        public ViewPagerAdapter(Context con, ArrayList<Poll> polls) {
            this.polls = polls;
            inflater = (LayoutInflater) con.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return polls.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // A page matches its key object by identity; the cast expects the RelativeLayout root
            // that instantiateItem returns.
            return v == ((RelativeLayout) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated and filled by settingQuestion for its position before it is
            // added to the pager.
            questionView = inflater.inflate(R.layout.polls_questionswindow_questions, container, false);
            settingQuestion(questionView, position);
            ((ViewPager) container).addView(questionView);
            return questionView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

    }

    
    //*****************************************************************************************
    
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Starts at 0, matching the first dot, which starts white; onPageSelected and onStop both
         * update it.
         */
        private int currentPage;

        public void onPageSelected(int pos) {
            currentPage = pos;
            resetDots(currentPage);
        }

        public final int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int pos) {
            this.currentPage = pos;
        }

    }
    
    //*****************************************************************************************
    
    @Override
    protected void onForwardButtonPressed(View v) {
        // Does nothing until the feed has built the pages and the listener.
        if (polls == null || polls.isEmpty() || detailOnPageChangeListener == null)
            return;
        Intent intent = new Intent(QuestionsWindow.this, AnswerWindow.class);
        int no = detailOnPageChangeListener.getCurrentPage();
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iServeid = polls.get(no).getiServGUID().trim();
        intent.putExtra("question", no);
        intent.putExtra("iserve", iServeid);
        intent.putExtra("Title", title);
        // results true makes AnswerWindow label its heading Question #n.
        intent.putExtra("results", true);
        // Request code 1 is not told apart from the 0 used after a vote, because onActivityResult
        // ignores the code.
        startActivityForResult(intent, 1);
        overridePendingTransition(0, 0);
    }
    
    //*****************************************************************************************
}
