/*
 * Shows the removed-comment history of one comment. onCreate reads the message and the comment
 * from extras and sets up the RecyclerView. getRemovedComments then builds a feed URL from the
 * user id, group id, comment id and time zone and starts DownloadOrRetreiveTask, which returns a
 * CommentsList through onGsonReceived. That callback hides the progress bar, fills the list when
 * the reply has rc 0 and at least one comment, and otherwise shows a snackbar.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.mvp.data.CommentsList;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.ui.adapters.CommentsAdapter;
import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class RemovedCommentsActivity extends BaseFrameActivity implements View.OnClickListener,
        OnGsonRetreivedListener {

    private Messages message;
    private Comments comment;
    private RecyclerView recyclerView;
    private List<Comments> commentsList;
    private CommentsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_removed_comments);
        setActivityTitle("Removed Comment");
        getIntent();
        // Both extras are required: getRemovedComments reads the group id from the message and the
        // comment id from the comment.
        message = getIntent().getParcelableExtra("key_message");
        comment = getIntent().getParcelableExtra("key_comment");
        initView();
        // initView runs first so recyclerView exists when the download callback arrives.
        getRemovedComments();
    }

    /**
     * This method used to initialise the view
     */
    public void initView() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RemovedCommentsActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * This method receives the response of the removed comments request
     *
     * @param object Returns Gson object CommentsList
     * @param i      Returns request code
     */
    @Override
    public void onGsonReceived(Object object, int i) {

        progressBar.setVisibility(View.GONE);
        try {
            // An object of another type throws ClassCastException here, which the catch below
            // turns into the same snackbar.
            CommentsList commentsList = (CommentsList) object;


            if (commentsList != null && commentsList.getRc() == 0) {
                this.commentsList = commentsList.getComments();
                // An rc of 0 with no comments sets no adapter and shows no message, so the list
                // stays empty.
                if (this.commentsList != null && !this.commentsList.isEmpty()) {
                    adapter = new CommentsAdapter(this.commentsList);
                    recyclerView.setAdapter(adapter);
                }

            } else {
                showSnackBar("Something went wrong, try later.");
            }

        } catch (Exception e) {
            showSnackBar("Something went wrong, try later.");
        }
    }


    /**
     * This method downloads the removed comment history in background
     */
    private void getRemovedComments() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
        parameters.add(new BasicNameValuePair("gid", message.getGroupId()));
        parameters.add(new BasicNameValuePair("cmtid", comment.getMessageCommentId()));
        parameters.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        String feedurl = Constants.buildFeedUrl(RemovedCommentsActivity.this,
                R.string.group_comment_history_byid_feed, parameters);
        // The task gets an empty CommentsList and its class as the target to parse into, and this
        // activity as the listener that receives the result.
        new DownloadOrRetreiveTask(this, "removed_comments", null,
                "removed_comments", feedurl, new CommentsList(), CommentsList.class, true, this)
                .execute();
    }


}
