/*
 * Shows one group post with its author, age, text, like count and comment thread, and lets the
 * viewer like, unlike or comment on it. Every resume with a client calls processConnect, which
 * runs RetrievePostTask to fetch the post, its comments and the current user's profile. Its
 * onPostExecute sends MSG_RETRIEVE_POST, and the handler reveals the layout, sets the like label,
 * wires the buttons and fills the views. The like, unlike and comment tasks each change the post
 * on the server and then rerun that same retrieval, so the screen is always redrawn from freshly
 * fetched data rather than patched locally. The fields post and comments are written by the
 * background fetch and read by the handler and the click listeners.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.linkedinapi.client.enumeration.CommentField;
import com.google.code.linkedinapi.client.enumeration.PostField;
import com.google.code.linkedinapi.schema.Comment;
import com.google.code.linkedinapi.schema.Comments;
import com.google.code.linkedinapi.schema.Post;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.LinkedInLanding;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PostDetailFragment extends BaseFragment {

    /**
     * The only message code the handler acts on; any other code just hides the progress indicator.
     */
    private  final static int MSG_RETRIEVE_POST = 0;
    /**
     * groupId and postId come from the "Group_Id" and "Post_Id" arguments; myUserId is set from
     * the current profile on each fetch.
     */
    private String groupId, postId, myUserId ;
    private Post post;
    private Comments comments;
    private RetrievePostTask retrievePostTask;
    private LikePostTask likePostTask;
    private UnlikePostTask unlikePostTask;
    private CommentPostTask commentPostTask;
    /**
     * Passed to getDiffTime when the creation time is formatted.
     */
    private SimpleDateFormat sdf;

    private LayoutInflater layoutInflater;

    /**
     * From the "isMember" argument, which reads as false when absent and then hides the comment
     * editor.
     */
    private boolean isMember;

    private LinearLayout commentList, likecommLayout, editcommLayout;
    private EditText editComment;
    private TextView name, summary, comment, time, likedetail;
    private ImageView logo;
    private Button likes, addComment;
    private View lineView;
    private ScrollView scroller;

    /**
     * Attached only by the handler after a fetch has completed, so post is loaded whenever this
     * runs.
     */
    private View.OnClickListener likeListener = new View.OnClickListener() {

        public void onClick(View v) {
            showProgress(true);
            // The like state from the last fetch picks the action: a liked post is unliked, any
            // other post is liked.
            if(post.getRelationToViewer().isIsLiked()){
                // A request of the same kind is not started again while one is mid-run, though the
                // progress indicator is still shown.
                if (!unlikePostTask.isRunning()|| unlikePostTask.getStatus().equals(AsyncTask.Status.FINISHED) || unlikePostTask.isCancelled()) {
                    unlikePostTask = new UnlikePostTask();
                    unlikePostTask.execute();
                }
            }else {
                if (!likePostTask.isRunning()|| likePostTask.getStatus().equals(AsyncTask.Status.FINISHED) || likePostTask.isCancelled()) {
                    likePostTask = new LikePostTask();
                    likePostTask.execute();
                }
            }
        }
    };

    private View.OnClickListener commentListener = new View.OnClickListener() {

        public void onClick(View v) {
            showProgress(true);
            // Same guard as for likes, so a second tap while a comment is being sent starts
            // nothing new.
            if (!commentPostTask.isRunning() || commentPostTask.getStatus().equals(AsyncTask.Status.FINISHED) || commentPostTask.isCancelled()) {
                commentPostTask = new CommentPostTask();
                commentPostTask.execute();
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            showProgress(false);
            switch (msg.what) {
                case MSG_RETRIEVE_POST:
                    scroller.setVisibility(ScrollView.VISIBLE);
                    likecommLayout.setVisibility(LinearLayout.VISIBLE);
                    // Only members get the comment editor; the like and comment row is shown to
                    // everyone.
                    if(isMember){
                        editcommLayout.setVisibility(LinearLayout.VISIBLE);
                    }else{
                        editcommLayout.setVisibility(LinearLayout.GONE);
                    }
                    lineView.setVisibility(View.VISIBLE);

                    // The label follows the state from this fetch, so after a like the refresh
                    // switches it to the unlike label.
                    setLikeButton(post.getRelationToViewer().isIsLiked());

                    // Reattached on every refresh; each call replaces the listener set before.
                    likes.setOnClickListener(likeListener);
                    addComment.setOnClickListener(commentListener);

                    displayPostDetails();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // getArguments() must not be null here; missing keys give null ids and false membership.
        groupId = this.getArguments().getString("Group_Id");
        postId  = this.getArguments().getString("Post_Id");
        isMember = this.getArguments().getBoolean("isMember");

        layoutInflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.linkedin_post_detail_main, container, false);
        name = (TextView) view.findViewById(R.id.linkedin_post_row_Name);
        summary = (TextView) view.findViewById(R.id.linkedin_post_row_Summary);

        likes = (Button) view.findViewById(R.id.linkedin_post_row_likes);
        addComment = (Button) view.findViewById(R.id.linkedin_cmtButton);

        comment = (TextView) view.findViewById(R.id.linkedin_post_row_cmts);

        time = (TextView) view.findViewById(R.id.linkedin_post_row_post_time);
        lineView = view.findViewById(R.id.linkedin_dis_view_1);
        likedetail = (TextView) view.findViewById(R.id.linkedin_post_row_like_detail);

        commentList = (LinearLayout) view.findViewById(R.id.linkedin_post_row_cmtlayout);

        likecommLayout = (LinearLayout) view.findViewById(R.id.linkedin_post_row_likecomm_layout);
        editcommLayout = (LinearLayout) view.findViewById(R.id.linkedin_post_row_editlayout);

        editComment = (EditText) view.findViewById(R.id.editComment);

        logo = (ImageView) view.findViewById(R.id.linkedin_post_row_cover_image);

        scroller = (ScrollView) view.findViewById(R.id.linkedin_post_scroller);

        // Date-only pattern; how the time is finally shown depends on getDiffTime.
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Unexecuted instances so the status checks in the listeners, updatePostDetail and
        // onDestroy have a task to query; each is replaced before anything is run.
        retrievePostTask = new RetrievePostTask();
        likePostTask = new LikePostTask();
        unlikePostTask = new UnlikePostTask();
        commentPostTask = new CommentPostTask();

        return view;
    }

    protected void processConnect() {
        // The handler hides this indicator once the fetched post is drawn.
        showProgress(true);
        updatePostDetail();
    }

    private class CommentPostTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shadows the fragment's TextView of the same name; holds the trimmed text read on the UI
         * thread before the background call.
         */
        String comment = null;

        private CommentPostTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The keyboard is hidden and the text read here because onPreExecute runs on the UI
            // thread, where the EditText may be touched.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);
            comment = editComment.getText().toString().trim();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Empty trimmed text sends nothing, so input made only of spaces posts no comment.
            if (!TextUtils.isEmpty(comment))
            {
                client.addPostComment(postId, comment);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This checks the untrimmed text: an empty box shows the toast and skips the refresh,
            // while a box of only spaces passes, reloads the post and is cleared without any
            // comment having been posted.
            if (editComment.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "Add a Comment", Toast.LENGTH_LONG).show();
                showProgress(false);
                return;
            }
            // Shown again because the reload runs a new fetch whose handler hides it.
            showProgress(true);
            updatePostDetail();
            editComment.setText("");
        }

        public boolean isRunning(){
            return this.getStatus().equals(Status.RUNNING);
        }
    }

    private class LikePostTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The local post is not changed; the reload that follows brings the new like state and
            // count.
            client.likeGroupPost(postId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showProgress(true);
            updatePostDetail();
        }

        public boolean isRunning(){
            return this.getStatus().equals(Status.RUNNING);
        }
    }
    private class UnlikePostTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // As with liking, the new state only appears after the reload in onPostExecute.
            client.unlikeGroupPost(postId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showProgress(true);
            updatePostDetail();
        }

        public boolean isRunning(){
            return this.getStatus().equals(Status.RUNNING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The post is fetched again on every resume with a client, even if it is already on
        // screen.
        if (client != null) {
                processConnect();
        }
    }

    private class RetrievePostTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
        	
        	// These fields set what the handler can show: creator name and picture, timestamp,
        	// like state, comment and like lists.
        	Set<PostField> postFields = new HashSet<PostField>();
            Collections.addAll(postFields, PostField.ID,
            							   PostField.TITLE,
            							   PostField.SUMMARY,
            							   PostField.CREATION_TIMESTAMP,
            							   PostField.CREATOR_ID,
            							   PostField.CREATOR_FIRST_NAME,
            							   PostField.CREATOR_LAST_NAME,
            							   PostField.CREATOR_PICTURE_URL,
            							   PostField.RELATION_TO_VIEWER_IS_FOLLOWING,
            							   PostField.RELATION_TO_VIEWER_IS_LIKED,
            							   PostField.COMMENTS,
            							   PostField.LIKES);
            post = client.getPost(postId, postFields);

            // Set the CommentPost fields
            Set<CommentField> commentFields = new HashSet<CommentField>();
            Collections.addAll(commentFields, CommentField.ID,
            								  CommentField.CREATOR,
            								  CommentField.CREATION_TIMESTAMP,
            								  CommentField.TEXT);
	        // Comments are fetched with their own field set; the count shown above the thread
	        // comes from post.getComments() instead.
	        comments = client.getPostComments(postId, commentFields);
	        // A third request on each refresh, for the signed-in profile's id.
	        myUserId = client.getProfileForCurrentUser().getId();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            handler.sendEmptyMessage(MSG_RETRIEVE_POST);

        }

        public boolean isRunning(){
            return this.getStatus().equals(Status.RUNNING);
        }
    }

    private void setLikeButton(boolean isLiked) {

        // String lookups go through the hosting activity, cast to LinkedInLanding; when detached
        // the label is left unchanged.
        LinkedInLanding activity = (LinkedInLanding) getActivity();

        if (activity != null)
        {
            if (isLiked)
            {
                likes.setText(activity.getString(R.string.linkedInUnlikeLabel));
            }
            else
            {
                likes.setText(activity.getString(R.string.linkedInLikeLabel));
            }
        }
    }

    private void updateLikeDetail(){
        // Counts the like entries returned with the post, so three entries give "3 likes this".
        int likeCount = post.getLikes().getLikeList().size();
        likedetail.setText(likeCount + " likes this");
    }

    private void displayPostDetails() {

        if (post.getCreator() != null)
        {
            // The first name gets a trailing space only when present, so a creator with only a
            // last name shows just that name, and one with only a first name shows it followed by
            // a space.
            StringBuilder userName = new StringBuilder("");
            if (post.getCreator().getFirstName() != null)
            {
                userName.append(post.getCreator().getFirstName())
                        .append(" ");
            }
            if (post.getCreator().getLastName() != null)
            {
                userName.append(post.getCreator().getLastName());
            }
            name.setText(userName.toString());
            name.setTextColor(Color.GRAY);

            String photoUrl = post.getCreator().getPictureUrl();
            // The URL is stored as the view's tag before loading; without a URL the default face
            // drawable is set as background.
            if (photoUrl != null)
            {
                logo.setTag(photoUrl);
                Utils.displayImage(photoUrl, getActivity(), logo, null);
            }
            else
            {
                logo.setBackgroundResource(R.drawable.defaultface);
            }
        }else{
            // Without a creator the name row is hidden and the logo is left as it was.
            name.setVisibility(TextView.GONE);
        }
        time.setText(getDiffTime(post.getCreationTimestamp(), sdf));
        summary.setText(post.getTitle()+"\n\n" + post.getSummary());
        Linkify.addLinks(summary, Linkify.ALL);

        // Count taken from the post's own comment collection, so four comments give "
        // Comment(4)" with the leading spaces kept.
        comment.setText( "     Comment("+post.getComments().getCommentList().size()+")");

        updateLikeDetail();

        // The thread is rebuilt only when comments exist; removeAllViews stops rows from an
        // earlier refresh being repeated, and with zero comments the container keeps its earlier
        // rows.
        if (comments.getCommentList().size() > 0) {
            commentList.removeAllViews();

            for (Comment cmt : comments.getCommentList()) {
                // Inflated with no parent, one row per comment, then appended to commentList.
                View convertView = layoutInflater.inflate(R.layout.linkedin_comment_row, null);
                TextView comment = (TextView) convertView.findViewById(R.id.commentText);
                // Comment text is parsed as HTML before links are detected in it.
                comment.setText(Html.fromHtml(cmt.getText()));
                Linkify.addLinks(comment, Linkify.ALL);
                ImageView image  = (ImageView) convertView.findViewById(R.id.linkedin_comment_image);
                String url = cmt.getCreator().getPictureUrl();
                if(url!= null){
                    image.setTag(url);
                    Utils.displayImage(url, getActivity(), image, null);

	            }else{
                    image.setBackgroundResource(R.drawable.defaultface);
                }

                // This name and the comment above are locals that shadow the fragment's fields and
                // refer to views inside this row.
                TextView name = (TextView) convertView.findViewById(R.id.linkedin_comment_name);
                name.setText(cmt.getCreator().getFirstName()+" "+cmt.getCreator().getLastName());
                TextView headline = (TextView) convertView.findViewById(R.id.linkedin_comment_headline);
                headline.setText(cmt.getCreator().getHeadline());
                commentList.addView(convertView);

            }
            commentList.setVisibility(LinearLayout.VISIBLE);
        }
    }

    private void updatePostDetail() {
        // Starts a fetch unless one is mid-run; a cancelled task whose background work is still
        // going does not block a new one.
        if (!retrievePostTask.isRunning() || retrievePostTask.getStatus().equals(AsyncTask.Status.FINISHED) || retrievePostTask.isCancelled()) {
            retrievePostTask = new RetrievePostTask();
            retrievePostTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each task is cancelled only if mid-run; a cancelled task skips onPostExecute, so no
        // reload or handler message follows the fragment's destruction.
        if (retrievePostTask.isRunning())
        {
            retrievePostTask.cancel(true);
        }
        if (likePostTask.isRunning())
        {
            likePostTask.cancel(true);
        }
        if (unlikePostTask.isRunning())
        {
            unlikePostTask.cancel(true);
        }
        if (commentPostTask.isRunning())
        {
            commentPostTask.cancel(true);
        }
    }
}
