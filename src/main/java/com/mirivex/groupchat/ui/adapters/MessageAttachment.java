/*
 * Static helpers that fill the parts of a chat message row: the comment list, a poll with its
 * results, a location map, a file attachment, a photo grid and emoji reactions. Each helper takes
 * a container view and a Messages object, inflates or builds child views, appends them and makes
 * the container visible. If anything throws, the error is caught and a generic toast is shown.
 * Poll votes go through UpdateMessageTask and emoji reactions go through a feed request. Both end
 * by calling IRefreshView.onRefresh with the message id so the host can reload that message. The
 * current user's identity is read from Constants.GroupUID, and a chosen poll option passes between
 * listeners in the tags of the comment views.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.McqReplies;
import com.mirivex.groupchat.mvp.data.MessageComments;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.task.SubmitCommentTask;
import com.mirivex.groupchat.ui.activities.message.MessageLikeActivity;
import com.mirivex.groupchat.ui.activities.message.SelectedOptionActivity;
import com.mirivex.groupchat.ui.custom.CustomDrawable;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds no state of its own. Every method is static and works only on the views and message handed
 * to it, except UpdateMessageTask, which keeps the id and callback it needs once its submission
 * finishes. None of the add methods clear their container first, so calling one twice on the same
 * layout stacks the views twice.
 */
public class MessageAttachment {

    /**
     * Convenience overload that passes isPolls as false to the full version below.
     */
    public static void addCommentsViews(LinearLayout mLayoutMessagesBottom,
                                        TextView mTvComments, Messages message, String msgIdTitle) {
        addCommentsViews(mLayoutMessagesBottom, mTvComments, message,
                msgIdTitle, false);
    }

    /**
     * Appends one inflated user-info row per entry in message.getGrpmsgcomments() to
     * mLayoutMessagesBottom, and sets the count label when mTvComments is given. The first comment
     * whose message id matches msgIdTitle, ignoring case, gets the highlighted background.
     */
    public static void addCommentsViews(LinearLayout mLayoutMessagesBottom,
                                        TextView mTvComments, Messages message, String msgIdTitle,
                                        boolean isPolls) {
        // Any failure while building rows stops the loop. Rows already added stay in the layout,
        // and the user sees a toast.
        try {
            Context context = mLayoutMessagesBottom.getContext();
            List<Comments> comments = message.getGrpmsgcomments();
            // A null or empty list skips all row building and leaves mLayoutMessagesBottom's
            // visibility as the caller set it.
            if (comments != null && !comments.isEmpty()) {
                if (mTvComments != null) {
                    mTvComments.setVisibility(View.VISIBLE);
                    String commentText = "";
                    // The label uses the server total rather than the list size, so it can be
                    // larger than the number of rows drawn. A total of 5 gives "5 Comments"; a
                    // total of 1, or even 0, gives the singular form "1 Comment" or "0 Comment".
                    if (message.getGrpmsgcommentstotal() > 1) {
                        commentText = message.getGrpmsgcommentstotal()
                                + " Comments";
                    } else {
                        commentText = message.getGrpmsgcommentstotal()
                                + " Comment";
                    }
                    mTvComments.setText(commentText);
                }
                mLayoutMessagesBottom.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Set after the first match so the highlight is applied at most once, even if
                // several comments carry the same message id.
                boolean isLastComment = false;
                for (Comments messageComment : comments) {
                    // Inflated with no parent, so layout attributes on the root of
                    // layout_user_info are not applied. The row is attached later with addView.
                    View userInfo = inflater.inflate(R.layout.layout_user_info,
                            null);
                    ImageView ivAvatar = (ImageView) userInfo
                            .findViewById(R.id.iv_avatar);
                    TextView tvTime = (TextView) userInfo
                            .findViewById(R.id.tv_time);
                    TextView tvDateTime = (TextView) userInfo
                            .findViewById(R.id.tv_message_text);

                    TextView tvMemberName = (TextView) userInfo
                            .findViewById(R.id.tv_member_name);
                    TextView tvCommentTime = (TextView) userInfo
                            .findViewById(R.id.tv_comment_time);
                    LinearLayout layoutMessageAttachment = (LinearLayout) userInfo.findViewById(R.id.layout_message_attachment);
                    // Links, emails, phone numbers and map addresses found in the comment text
                    // become tappable and are drawn in the blue colour resource.
                    tvDateTime.setAutoLinkMask(Linkify.ALL);
                    tvDateTime.setLinkTextColor(ContextCompat.getColor(mLayoutMessagesBottom.getContext(), R.color.blue));
                    // The comparison ignores case. The 20-pixel left padding is raw pixels, not
                    // dp, so it looks narrower on dense screens.
                    if (!isLastComment
                            && messageComment.getMessageId().equalsIgnoreCase(
                            msgIdTitle)) {
                        userInfo.setBackgroundDrawable(ContextCompat
                                .getDrawable(context,
                                        R.drawable.bg_latest_comment));
                        userInfo.setPadding(20, 0, 0, 0);
                        isLastComment = true;
                    }

                    // The plain time view is hidden and the comment-specific time view is shown in
                    // its place. The timestamp comes from the comment, not from the parent
                    // message.
                    userInfo.findViewById(R.id.tv_time).setVisibility(View.GONE);
                    tvCommentTime.setVisibility(View.VISIBLE);
                    tvCommentTime.setText(DateTimeUtils.formatMessageDateTime(
                            messageComment.getCreatedOnTimeStamp(), true));

                    // The avatar uses getmPhoto, while the attachment below uses getPhoto. These
                    // are two separate fields of Comments. Name and user id go to the loader
                    // together with the small profile size constant.
                    ImageUtils.loadCircleProfileImage(ivAvatar,
                            messageComment.getmPhoto(),
                            messageComment.getFirstName(),
                            messageComment.getLastName(),
                            messageComment.getUserId(),
                            Constants.verySmallProfile);
                    tvTime.setVisibility(View.GONE);
                    String comment = messageComment.getComment();
                    // A comment with only a photo and no text hides its text view, so no empty
                    // line is left in the row.
                    if (TextUtils.isEmpty(comment)) {
                        tvDateTime.setVisibility(View.GONE);
                    } else {
                        tvDateTime.setText(comment);
                    }

                    String name = messageComment.getFirstName() + " "
                            + messageComment.getLastName();
                    if (name != null) {
                        tvMemberName.setText(name);
                    }

                    // A comment photo is rendered as an image grid inside the row's attachment
                    // area, below the text.
                    if (!TextUtils.isEmpty(messageComment.getPhoto())) {
                        layoutMessageAttachment.addView(ImageUtils.getImageGrid(context, messageComment.getPhoto(), false));
                    }

                    // Rows are added in list order, so the order in the layout matches the server
                    // list.
                    mLayoutMessagesBottom.addView(userInfo);
                }
            } else {
                // With no comments, the label reads "Comment" and the bottom layout is left
                // untouched.
                if (mTvComments != null) {
                    mTvComments.setText("Comment");
                }
            }
        } catch (Exception e) {
            // The stack trace is printed before the toast, unlike the other helpers in this class,
            // which only toast.
            e.printStackTrace();
            Toast.makeText(mLayoutMessagesBottom.getContext(), "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Inflates layout_polls into the container and fills in the question and up to four option
     * rows. If the current user has already voted, it shows vote counts and marks that user's
     * choice. Choosing an option triggers a submission through UpdateMessageTask.
     */
    public static void addPollsView(final LinearLayout mLayoutPollsOptions, final GroupMember member, final Messages message, final IRefreshView refreshView) {
        try {

            // The poll view is attached before it is filled. If a later step throws, a partly
            // filled poll stays visible next to the toast.
            View vPolls = LayoutInflater.from(mLayoutPollsOptions.getContext()).inflate(R.layout.layout_polls, null);
            mLayoutPollsOptions.addView(vPolls);
            mLayoutPollsOptions.setVisibility(View.VISIBLE);
            // The container's parent must be a RelativeLayout, or this cast throws and the catch
            // shows the toast. Polls use a zero right margin, while location and photo attachments
            // use 50 dp.
            RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mLayoutPollsOptions.getLayoutParams();
            mlp.rightMargin = 0;
            mLayoutPollsOptions.setLayoutParams(mlp);
            final TextView tvRefreshPolls = (TextView) vPolls.findViewById(R.id.tv_refresh_polls);

            final ImageView ivPollsOpt1 = (ImageView) vPolls.findViewById(R.id.iv_option_one);
            final ImageView ivPollsOpt2 = (ImageView) vPolls.findViewById(R.id.iv_option_two);
            final ImageView ivPollsOpt3 = (ImageView) vPolls.findViewById(R.id.iv_option_three);
            final ImageView ivPollsOpt4 = (ImageView) vPolls.findViewById(R.id.iv_option_four);

            final EditText etOption1 = (EditText) vPolls.findViewById(R.id.et_option_one);
            final EditText etOption2 = (EditText) vPolls.findViewById(R.id.et_option_two);
            final EditText etOption3 = (EditText) vPolls.findViewById(R.id.et_option_three);
            final EditText etOption4 = (EditText) vPolls.findViewById(R.id.et_option_four);

            TextView tvPollsQuestion = (TextView) vPolls.findViewById(R.id.tv_polls_question);

            final TextView tvAddPollsComment = (TextView) vPolls.findViewById(R.id.tv_add_polls_comment);
            final View layoutPollsComment = vPolls.findViewById(R.id.layout_polls_comment);
            final TextView tvPollsCommentSend = (TextView) vPolls.findViewById(R.id.tv_polls_comment_send);

            final EditText etComments = (EditText) vPolls.findViewById(R.id.et_comments);

            ((View) etOption1.getParent()).setVisibility(TextUtils.isEmpty(message.getOption1()) ? View.GONE : View.VISIBLE);
            // Each option row's visibility follows whether its text is empty. For example, with
            // options 1 and 2 filled and 3 and 4 empty, only two rows are shown, while the text is
            // set for all four.
            etOption1.setText(message.getOption1());

            ((View) etOption2.getParent()).setVisibility(TextUtils.isEmpty(message.getOption2()) ? View.GONE : View.VISIBLE);
            etOption2.setText(message.getOption2());

            ((View) etOption3.getParent()).setVisibility(TextUtils.isEmpty(message.getOption3()) ? View.GONE : View.VISIBLE);
            etOption3.setText(message.getOption3());

            ((View) etOption4.getParent()).setVisibility(TextUtils.isEmpty(message.getOption4()) ? View.GONE : View.VISIBLE);
            etOption4.setText(message.getOption4());

            tvPollsQuestion.setText(message.getQuestion());

            // Stays null unless the current user appears among the message's replies. While it is
            // null, no counts or result listeners are set up.
            String selectedOption = null;

            List<MessageComments> loggedInUserMessages = message.getComments();
            if (loggedInUserMessages != null && !loggedInUserMessages.isEmpty()) {
                tvRefreshPolls.setVisibility(View.VISIBLE);
                // Only the first reply whose user id matches Constants.GroupUID, ignoring case, is
                // used. Its option number, for example "2", becomes the user's selection.
                String uid = Constants.GroupUID;
                for (int i = 0; i < loggedInUserMessages.size(); i++) {
                    if (uid.equalsIgnoreCase(loggedInUserMessages.get(i).getUserId())) {
                        selectedOption = loggedInUserMessages.get(i).getOptionNumber();
                        loggedInUserMessages.get(i).getAnswer();
                        break;
                    }
                }
                // Both comment views carry the chosen option in their tag. onSendComment reads it
                // from there, and a null tag is read as "no option chosen".
                tvAddPollsComment.setTag(selectedOption);
                tvPollsCommentSend.setTag(selectedOption);
                // Results are revealed only to users who have already voted.
                if (!TextUtils.isEmpty(selectedOption)) {
                    final View divOption1 = vPolls.findViewById(R.id.div_option_1);
                    final View divOption2 = vPolls.findViewById(R.id.div_option_2);
                    final View divOption3 = vPolls.findViewById(R.id.div_option_3);
                    final View divOption4 = vPolls.findViewById(R.id.div_option_4);

                    final TextView tvOption1Count = (TextView) vPolls.findViewById(R.id.tv_option_one_count);
                    final TextView tvOption2Count = (TextView) vPolls.findViewById(R.id.tv_option_two_count);
                    final TextView tvOption3Count = (TextView) vPolls.findViewById(R.id.tv_option_three_count);
                    final TextView tvOption4Count = (TextView) vPolls.findViewById(R.id.tv_option_four_count);

                    McqReplies mcqReplies = message.getMcqreplies();
                    if (mcqReplies != null && !TextUtils.isEmpty(selectedOption)) {
                        // For example, with counts 3, 1, 0 and 0, the total is 4. Option 1 shows
                        // "(3)" and option 2 shows "(1)", and each bar gets its layout params from
                        // Constants.getParamWeight using that option's count and the total of 4.
                        // Options with zero votes keep their default text and bar.
                        int cumCount = mcqReplies.getOption1Count() + mcqReplies.getOption2Count() + mcqReplies.getOption3Count() + mcqReplies.getOption4Count();
                        int totalCount = cumCount;
                        if (mcqReplies.getOption1Count() > 0) {
                            tvOption1Count.setText("(" + mcqReplies.getOption1Count() + ")");
                            divOption1.setLayoutParams(Constants.getParamWeight(totalCount, mcqReplies.getOption1Count()));
                            // The coloured icon marks only the option this user picked, and only
                            // when that option has at least one vote. The colours are: option 1
                            // orange, option 2 blue, option 3 yellow, option 4 green.
                            if (selectedOption.equals("1")) {
                                ivPollsOpt1.setImageResource(R.drawable.orangecircle);
                            }
                        }
                        if (mcqReplies.getOption2Count() > 0) {
                            tvOption2Count.setText("(" + mcqReplies.getOption2Count() + ")");
                            divOption2.setLayoutParams(Constants.getParamWeight(totalCount, mcqReplies.getOption2Count()));
                            if (selectedOption.equals("2")) {
                                ivPollsOpt2.setImageResource(R.drawable.bluecircle);
                            }
                        }
                        if (mcqReplies.getOption3Count() > 0) {
                            tvOption3Count.setText("(" + mcqReplies.getOption3Count() + ")");
                            divOption3.setLayoutParams(Constants.getParamWeight(totalCount, mcqReplies.getOption3Count()));
                            if (selectedOption.equals("3")) {
                                ivPollsOpt3.setImageResource(R.drawable.yellowcircle);
                            }
                        }
                        if (mcqReplies.getOption4Count() > 0) {
                            tvOption4Count.setText("(" + mcqReplies.getOption4Count() + ")");
                            divOption4.setLayoutParams(Constants.getParamWeight(totalCount, mcqReplies.getOption4Count()));
                            if (selectedOption.equals("4")) {
                                ivPollsOpt4.setImageResource(R.drawable.greencirlce);
                            }
                        }
                    }

                    // All four count views are made visible even when a count was zero or
                    // mcqReplies was null, so their listeners below stay reachable.
                    tvOption1Count.setVisibility(View.VISIBLE);
                    tvOption2Count.setVisibility(View.VISIBLE);
                    tvOption3Count.setVisibility(View.VISIBLE);
                    tvOption4Count.setVisibility(View.VISIBLE);

                    // Tapping either an option's text or its count opens SelectedOptionActivity
                    // for that option number. Any other id leaves the option as an empty string.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String selectedOption = "";
                            switch (v.getId()) {
                                case R.id.tv_option_one_count:
                                case R.id.et_option_one:
                                    selectedOption = "1";
                                    break;
                                case R.id.tv_option_two_count:
                                case R.id.et_option_two:
                                    selectedOption = "2";
                                    break;
                                case R.id.tv_option_three_count:
                                case R.id.et_option_three:
                                    selectedOption = "3";
                                    break;
                                case R.id.tv_option_four_count:
                                case R.id.et_option_four:
                                    selectedOption = "4";
                                    break;
                            }

                            // The activity receives the whole message, the member and the option
                            // number as extras under the keys shown.
                            Intent intent = new Intent(v.getContext(), SelectedOptionActivity.class);
                            intent.putExtra("key_message", message);
                            intent.putExtra("key_group_members", member);
                            intent.putExtra("key_options_selected", selectedOption);
                            v.getContext().startActivity(intent);

                        }
                    };
                    tvOption1Count.setOnClickListener(onClickListener);
                    tvOption2Count.setOnClickListener(onClickListener);
                    tvOption3Count.setOnClickListener(onClickListener);
                    tvOption4Count.setOnClickListener(onClickListener);

                    etOption1.setOnClickListener(onClickListener);
                    etOption2.setOnClickListener(onClickListener);
                    etOption3.setOnClickListener(onClickListener);
                    etOption4.setOnClickListener(onClickListener);
                }
            } else {
                // With no replies at all, there is nothing to refresh, so the refresh control is
                // hidden.
                tvRefreshPolls.setVisibility(View.GONE);
            }

            // Both comment entry views start hidden. Submitting is driven by onClickOption calling
            // performClick on the send view.
            tvAddPollsComment.setVisibility(View.GONE);
            layoutPollsComment.setVisibility(View.GONE);

            // Submits the typed comment together with the option held in the clicked view's tag.
            // Polls whose first option is empty are treated as open questions and can be sent
            // without a chosen option.
            View.OnClickListener onSendComment = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = v.getContext();
                    // A missing tag becomes an empty string, so the check below treats it the same
                    // as no selection.
                    String selectedOption = v.getTag() == null ? "" : v.getTag().toString();
                    // an open question has no options to choose
                    if (!TextUtils.isEmpty(selectedOption) || TextUtils.isEmpty(message.getOption1())) {
                        // The soft keyboard is closed using the comment field's window token
                        // before the request starts.
                        InputMethodManager inputManager = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(etComments.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // The send view is hidden before the task starts, so further taps cannot
                        // reach this listener until the view is shown again.
                        v.setVisibility(View.GONE);
                        // The request carries the group id, message id, comment text, the
                        // message's attachment type label and the option number. The last argument
                        // is passed as null.
                        SubmitCommentTask.CommentMessage commentMessage = new SubmitCommentTask.CommentMessage(message.getGroupId(),
                                message.getMessageId(), etComments.getText().toString(), message.getAttachmentTypeLabel(), selectedOption, null);
                        // isPolls is true, so when the task finishes, the host is asked to refresh
                        // this message as a poll.
                        new UpdateMessageTask(context, refreshView, message.getMessageId(), true).execute(commentMessage);
                    } else {
                        // A poll that has options but no selection is not sent, and the user is
                        // asked to pick one.
                        Toast.makeText(context, "Please select an option.", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            tvPollsCommentSend.setOnClickListener(onSendComment);

            // Handles a tap on an option icon. It first resets all four icons to the question-mark
            // circle, then colours only the tapped one and records its number. Ids outside the
            // four options leave the option null.
            View.OnClickListener onClickOption = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.questioncircle);
                    String option = null;
                    int id = view.getId();
                    ivPollsOpt1.setImageDrawable(drawable);
                    ivPollsOpt2.setImageDrawable(drawable);
                    ivPollsOpt3.setImageDrawable(drawable);
                    ivPollsOpt4.setImageDrawable(drawable);
                    if (id == R.id.iv_option_one || id == R.id.et_option_one) {
                        drawable = view.getContext().getResources().getDrawable(R.drawable.orangecircle);
                        option = "1";
                        ivPollsOpt1.setImageDrawable(drawable);
                    } else if (id == R.id.iv_option_two || id == R.id.et_option_two) {
                        drawable = view.getContext().getResources().getDrawable(R.drawable.bluecircle);
                        option = "2";
                        ivPollsOpt2.setImageDrawable(drawable);
                    } else if (id == R.id.iv_option_three || id == R.id.et_option_three) {
                        drawable = view.getContext().getResources().getDrawable(R.drawable.yellowcircle);
                        option = "3";
                        ivPollsOpt3.setImageDrawable(drawable);
                    } else if (id == R.id.iv_option_four || id == R.id.et_option_four) {
                        drawable = view.getContext().getResources().getDrawable(R.drawable.greencirlce);
                        option = "4";
                        ivPollsOpt4.setImageDrawable(drawable);
                    }
                    // The new choice is written to both tags before the send view is clicked,
                    // because onSendComment reads its option from the view's tag.
                    tvAddPollsComment.setTag(option);
                    tvPollsCommentSend.setTag(option);
                    // Choosing an option submits at once, along with whatever text is in the
                    // comment field at that moment.
                    tvPollsCommentSend.performClick();
                }
            };

            // Starts the host's refresh indicator, then asks it to reload this message as a poll.
            // This does nothing when no refreshView was given.
            tvRefreshPolls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refreshView != null) {
                        refreshView.initRefresh();
                        refreshView.onRefresh(message.getMessageId(), true);
                    }
                }
            });
            // Only the icons get the voting listener. After a vote, the option texts and counts
            // are wired to open the results screen instead.
            ivPollsOpt1.setOnClickListener(onClickOption);
            ivPollsOpt2.setOnClickListener(onClickOption);
            ivPollsOpt3.setOnClickListener(onClickOption);
            ivPollsOpt4.setOnClickListener(onClickOption);
        } catch (Exception e) {
            Toast.makeText(mLayoutPollsOptions.getContext(), "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Appends the message's location name and address to stringBuilder. When both coordinates are
     * present, it also adds a Google static map image that opens a geo: URI.
     */
    public static void addLocationView(LinearLayout mLayoutLocationOptions, Messages messages, final StringBuilder stringBuilder) {
        try {
            String latitude = messages.getLatitude();
            String longitude = messages.getLongitude();

            // A blank line separates this text from earlier text in the builder. For example, an
            // empty builder with location "Park" and address "Main St" ends up holding "Location:
            // Park\nAddress: Main St". If the location is empty, the text starts with the newline
            // before "Address".
            stringBuilder.append((stringBuilder.length() > 0 ? "\n\n" : "") +
                    (TextUtils.isEmpty(messages.getLocation()) ? "" : "Location: " + messages.getLocation()) +
                    (!TextUtils.isEmpty(messages.getAddress()) ? "\nAddress: " + messages.getAddress() : ""));

            // Without both a latitude and a longitude, only the text is added. No map is shown and
            // the container's visibility is left unchanged.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                // This zoom level is used only in the geo: URI; the static map URL has its own
                // zoom=16 in the query string.
                int zoom = 16;

                // The request centres a 1024x250 map on the coordinates. It uses the message's map
                // type and places a blue marker labelled S; the %7C sequences are URL-encoded pipe
                // characters that separate the marker fields. The API key is read from string
                // resources.
                String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude
                        + "," + longitude +
                        "&zoom=16&size=1024x250&maptype=" + messages.getMapType() + "&markers=color:blue%7Clabel:S%7C" + latitude
                        + "," + longitude +
                        "&key=" + mLayoutLocationOptions.getContext().getString(R.string.places_key);

                // <Latitude>,<Longitude> (<Marker Text>)
                String strUrl = String.format(Locale.ENGLISH, "geo:%s,%s?z=%d&q=%s,%s (%s)", latitude, longitude, zoom, latitude, longitude, messages.getLocation());


                // The grid is given both the image URL and the geo: URI. For example, latitude
                // "12.5", longitude "77.1" and location "Office" give
                // "geo:12.5,77.1?z=16&q=12.5,77.1 (Office)". Locale.ENGLISH keeps the %d digits in
                // ASCII.
                mLayoutLocationOptions.addView(ImageUtils.getImageGrid(mLayoutLocationOptions.getContext(), url, true, strUrl));
                mLayoutLocationOptions.setVisibility(View.VISIBLE);
                // The parent must be a RelativeLayout. The 50 dp right margin is converted to
                // pixels for the current screen density.
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mLayoutLocationOptions.getLayoutParams();
                mlp.rightMargin = Utils.dipConverter(mLayoutLocationOptions
                        .getContext(), 50);
                mLayoutLocationOptions.setLayoutParams(mlp);
            }
        } catch (Exception e) {
            Toast.makeText(mLayoutLocationOptions.getContext(), "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a file chip with a file-type icon and a shortened file name. Tapping it hands the
     * attachment URI to any app that can view it. Messages with no attachment add nothing.
     */
    public static void addAttachmentView(LinearLayout mLayoutFileAttachment, final Messages message) {
        try {
            if (message != null && !TextUtils.isEmpty(message.getAttachment())) {
                View vFileAth = LayoutInflater.from(mLayoutFileAttachment.getContext()).inflate(R.layout.layout_file_attachment, null);
                LinearLayout layout = (LinearLayout) vFileAth.findViewById(R.id.layout_file_attachment_base);
                LinearLayout layoutATH = (LinearLayout) vFileAth.findViewById(R.id.layout_file_attachment);
                TextView attachment = (TextView) vFileAth.findViewById(R.id.tv_file_attachment);
                ImageView ivDeleteFile = (ImageView) vFileAth.findViewById(R.id.iv_delete_file);

                // The delete icon from the shared layout is hidden, because a received attachment
                // is shown read-only.
                layout.setVisibility(View.VISIBLE);
                layoutATH.setVisibility(View.VISIBLE);
                ivDeleteFile.setVisibility(View.GONE);

                // The chip background is a single-row rounded rectangle in the file_attachment
                // colour, with a radius argument of 30, three transparent gradient colours and a
                // final argument of 3.
                layoutATH.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW,
                        ContextCompat.getColor(mLayoutFileAttachment.getContext(), R.color.file_attachment),
                        30,
                        new int[]{ContextCompat.getColor(mLayoutFileAttachment.getContext(), android.R.color.transparent),
                                ContextCompat.getColor(mLayoutFileAttachment.getContext(), android.R.color.transparent),
                                ContextCompat.getColor(mLayoutFileAttachment.getContext(), android.R.color.transparent)},
                        3));


                // The attachment string is split on runs of five underscores. For example,
                // "abc_____report.pdf" gives two pieces.
                String[] splitAttachment = message.getAttachment().split("_____");
                if (splitAttachment != null && splitAttachment.length > 0) {
                    // The last piece is taken as the display file name. In the example above, that
                    // is "report.pdf".
                    String fileName = splitAttachment[splitAttachment.length - 1];
                    if (!TextUtils.isEmpty(fileName)) {
                        try {
                            // Percent-escapes are decoded as UTF-8, so "my%20file.pdf" becomes "my
                            // file.pdf". If decoding fails, the raw name is kept.
                            fileName = URLDecoder.decode(fileName, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String ext = FileUtils.getFileExtension(fileName);
                        StringBuilder value = new StringBuilder();
                        // Names longer than 30 characters are shortened to the first 18
                        // characters, "...", and the last 7 characters, 28 in total. This keeps
                        // the extension visible: a 40-character name ending ".pdf" still shows its
                        // final seven characters.
                        if (fileName.length() > 30) {
                            value.append(fileName.substring(0, 18));
                            value.append("...");
                            value.append(fileName.substring(fileName.length() - 7));
                        } else {
                            value.append(fileName);
                        }
                        attachment.setText(value.toString());

                        final Drawable drawableLeft = ImageUtils.getFileAttachmentDrawable(mLayoutFileAttachment.getContext(), ext);
                        attachment.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                    }
                } else {
                    // split returns an empty array when the attachment consists only of delimiter
                    // runs, because trailing empty strings are dropped. In that case the raw
                    // string is shown with the icon for an empty extension.
                    attachment.setText(message.getAttachment());
                    final Drawable drawableLeft = ImageUtils.getFileAttachmentDrawable(mLayoutFileAttachment.getContext(), FileUtils.getFileExtension(""));
                    attachment.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                }

                // The click uses the full attachment string as the URI, not the shortened display
                // name.
                attachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(message.getAttachment())) {
                            Uri mUri = Uri.parse(message.getAttachment());

                            // Get content information from the URI
                            v.getContext().getContentResolver().getType(mUri);

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            // Read permission is granted so that a receiving app can open content
                            // URIs it does not own.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setData(mUri);

                            // Before start the intent, check if there is an
                            // application to handle the Intent
                            if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
                                // The activity is started only when some installed app resolves
                                // the intent; otherwise the tap does nothing.
                                v.getContext().startActivity(intent);
                            }
                        }
                    }
                });
                // The container is shown before the chip is appended. Both happen only after every
                // step above has succeeded.
                mLayoutFileAttachment.setVisibility(View.VISIBLE);
                mLayoutFileAttachment.addView(vFileAth);

            }
        } catch (Exception e) {
            Toast.makeText(mLayoutFileAttachment.getContext(), "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fills the photo area of a message with an image grid, or with a pending placeholder when a
     * non-direct message has no photos yet.
     */
    public static void addPhotoAttachment(LinearLayout mLayoutPhotoAth,
                                          Messages message, GroupMember member) {
        try {
            Context context = mLayoutPhotoAth.getContext();
            // A null message hides the area and adds nothing.
            if (message == null) {
                mLayoutPhotoAth.setVisibility(View.GONE);
                return;
            }
            mLayoutPhotoAth.setVisibility(View.VISIBLE);
            // A message counts as direct only when getIsDirectMessage is "1", ignoring case. A
            // direct message always gets the grid, even with an empty photo list, while a
            // non-direct one with zero photos gets the photo_pending image at its natural size.
            if (!"1".equalsIgnoreCase(message.getIsDirectMessage())
                    && message.getPhotoList().size() == 0) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams linLay = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(linLay);
                imageView.setImageResource(R.drawable.photo_pending);
                mLayoutPhotoAth.addView(imageView);
            } else {

                // The grid receives the photo list, the member and the message id. Only this
                // branch sets the 50 dp right margin, so the placeholder keeps whatever margin the
                // layout already has.
                mLayoutPhotoAth.addView(ImageUtils.getImageGrid(context, message.getPhotoList(), member, message.getMessageId()));
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mLayoutPhotoAth.getLayoutParams();
                mlp.rightMargin = Utils.dipConverter(mLayoutPhotoAth
                        .getContext(), 50);
                mLayoutPhotoAth.setLayoutParams(mlp);
            }
        } catch (Exception e) {
            Toast.makeText(mLayoutPhotoAth.getContext(), "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same steps and rules as addPhotoAttachment, including the pending placeholder
     * and the 50 dp right margin.
     */
    public static void addSwnPhotoAttachment(LinearLayout mLayoutPhotoAth,
                                             Messages message, GroupMember member) {
        try {
            Context context = mLayoutPhotoAth.getContext();
            if (message == null) {
                mLayoutPhotoAth.setVisibility(View.GONE);
                return;
            }
            mLayoutPhotoAth.setVisibility(View.VISIBLE);
            if (!"1".equalsIgnoreCase(message.getIsDirectMessage())
                    && message.getPhotoList().size() == 0) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams linLay = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(linLay);
                imageView.setImageResource(R.drawable.photo_pending);
                mLayoutPhotoAth.addView(imageView);
            } else {

                mLayoutPhotoAth.addView(ImageUtils.getImageGrid(context, message.getPhotoList(), member, message.getMessageId()));
                mLayoutPhotoAth.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mLayoutPhotoAth.getLayoutParams();
                mlp.rightMargin = Utils.dipConverter(mLayoutPhotoAth
                        .getContext(), 50);
                mLayoutPhotoAth.setLayoutParams(mlp);
            }
        } catch (Exception e) {
            Toast.makeText(mLayoutPhotoAth.getContext(), "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the reaction strip of a message row and wires the smiley button. The button opens a
     * picker whose choice is posted to the server and then triggers a refresh of this message.
     */
    public static void showEmojy(View vMessage, final Messages message, final IRefreshView refreshView) {
        try {
            final Context context = vMessage.getContext();
            View ivSmiley = vMessage.findViewById(R.id.iv_smiley);
            LinearLayout layout = (LinearLayout) vMessage.findViewById(R.id.message_emoji_layout);
            // Tapping the reaction strip opens MessageLikeActivity with the whole message passed
            // as the "message" extra.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent messageLikeIntent
                            = new Intent(v.getContext(), MessageLikeActivity.class);
                    messageLikeIntent.putExtra("message", message);
                    v.getContext().startActivity(messageLikeIntent);
                }
            });

            // The strip is cleared first, so re-binding a recycled row rebuilds the icons instead
            // of appending to the old ones.
            layout.removeAllViews();

            // The emoji id field is a comma-separated list. For example, "1,2" draws a heart and a
            // thumbs-up, followed by the total like count. An empty field leaves the strip blank.
            if (!TextUtils.isEmpty(message.getEmojiId())) {
                String[] emojiIds = message.getEmojiId().split(",");

                // The cast applies to density before the multiplication, so a density of 2.75
                // gives 2 × 3 = 6 pixels of right padding per icon.
                int padding = (int) ApplicationController.density * 3;
                ImageView bulletImage;
                for (String emogiId : emojiIds) {
                    bulletImage = new ImageView(context);
                    bulletImage.setAdjustViewBounds(true);
                    bulletImage.setPadding(0, 0, padding, 0);
                    // A non-numeric id makes parseInt throw, which ends the loop and shows the
                    // toast. Ids with no matching icon produce an empty ImageView.
                    bulletImage.setImageDrawable(getEmojiIcon(context, Integer.parseInt(emogiId)));
                    layout.addView(bulletImage);
                }
                // The count is prefixed with a space so it does not touch the last icon.
                TextView tvTotalLikes = new TextView(context);
                tvTotalLikes.setText(" " + message.getTotalLikes());
                tvTotalLikes.setTextSize(context.getResources().getDimension(R.dimen.emoji_count));
                tvTotalLikes.setTextColor(ContextCompat.getColor(context, R.color.black));
                layout.addView(tvTotalLikes);
                // The layout params are read after addView, because that call gives the TextView
                // LinearLayout params, which can then be centred vertically.
                LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) tvTotalLikes.getLayoutParams();
                mlp.gravity = Gravity.CENTER_VERTICAL;
                tvTotalLikes.setLayoutParams(mlp);
            }

            // Opens two popups: a full-screen dim layer, and the emoji bubble placed just above
            // the tapped smiley.
            ivSmiley.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dim layer is black with alpha 96 out of 255, about 38 percent opacity.
                    ImageView v1 = new ImageView(v.getContext());
                    v1.setBackgroundColor(Color.BLACK);
                    v1.getBackground().setAlpha(96);
                    final PopupWindow popupWindow = new PopupWindow(v1, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // The dim layer is shown first, so the bubble opened afterwards sits above it.
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                    View layout = LayoutInflater.from(v.getContext()).

                            inflate(R.layout.layout_emoji_bubble, null);

                    final PopupWindow popup = new PopupWindow(layout,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Posts the chosen reaction for the current user, group and message. The emoji
                    // code is taken from the tapped view's tag, so each emoji view in
                    // layout_emoji_bubble must carry a tag.
                    View.OnClickListener emoji = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("uid", Constants.GroupUID));
                            nameValuePairs.add(new BasicNameValuePair("gid", message.getGroupId()));
                            nameValuePairs.add(new BasicNameValuePair("msid", message.getMessageId()));
                            nameValuePairs.add(new BasicNameValuePair("emoji", v.getTag().toString()));
                            Group emojiGroup = new Group();
                            // The request URL is built from the group_message_likes_post resource
                            // plus the four name-value pairs.
                            String alterURL = Constants.buildFeedUrl(v.getContext(), R.string.group_message_likes_post, nameValuePairs);
                            // The response is parsed as a Group, and the same tag string is used
                            // as the task's label in two places.
                            DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(v.getContext(), "EMOJI_SEND",
                                    null, "EMOJI_SEND", alterURL,
                                    emojiGroup, Group.class, true, new OnGsonRetreivedListener() {
                                @Override
                                public void onGsonReceived(Object object, int status) {
                                    // Only an HTTP 200 result refreshes the message, with isPolls
                                    // false. Any other status is only logged.
                                    if (status == 200) {
                                        refreshView.onRefresh(message.getMessageId(), false);
                                    } else {
                                        Log.e("EMOJI_SEND", "emojy update Failed");
                                    }
                                }
                            });
                            task.execute();
                            // Both popups close right after the request starts, without waiting
                            // for its result.
                            popup.dismiss();
                            popupWindow.dismiss();
                        }
                    };
                    layout.findViewById(R.id.emogi_heart).setOnClickListener(emoji);
                    layout.findViewById(R.id.emoji_thumb_up).setOnClickListener(emoji);
                    layout.findViewById(R.id.emoji_thumb_down).setOnClickListener(emoji);
                    layout.findViewById(R.id.emoji_happy).setOnClickListener(emoji);
                    layout.findViewById(R.id.emoji_sad).setOnClickListener(emoji);
                    layout.findViewById(R.id.emoji_angry).setOnClickListener(emoji);

                    // Receives the smiley's on-screen position, with x at index 0 and y at index
                    // 1.
                    int[] location = new int[2];

                    // Get the x, y location and store it in the location[] array
                    // location[0] = x, location[1] = y.
                    v.getLocationOnScreen(location);

                    // Only the right padding is divided by three, because of operator precedence.
                    // For example, 12 left and 9 right gives an x offset of 15.
                    int OFFSET_X = v.getPaddingLeft() + v.getPaddingRight() / 3;
                    // The negative offset places the bubble one emoji_layout_height above the
                    // smiley's top edge.
                    int OFFSET_Y = -(int) v.getContext().getResources().getDimension(R.dimen.emoji_layout_height);
                    popup.showAtLocation(v, Gravity.NO_GRAVITY,
                            location[0] + OFFSET_X
                            , location[1] + OFFSET_Y);
                    // Tapping the bubble background, outside any emoji, closes both popups without
                    // sending anything.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                            popupWindow.dismiss();
                        }
                    });
                    // Tapping the dim layer also closes both popups.
                    v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            popup.dismiss();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Toast.makeText(vMessage.getContext(), "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a reaction code to its drawable: 1 heart, 2 thumbs-up, 3 clapping, 4 happy, 5 sad, 6
     * thumbs-down. Code 0 and any code outside 1 to 6 return null, which leaves an ImageView
     * empty.
     */
    public static Drawable getEmojiIcon(Context context, int emojiId) {
        switch (emojiId) {
            case 0:
                return null;
            case 1:
                return ContextCompat.getDrawable(context, R.drawable.heart_emoji);//heart
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.thumbsup_emoji);//thumb_up;
            case 3:
                return ContextCompat.getDrawable(context, R.drawable.clapping_emoji);//clapping;
            case 4:
                return ContextCompat.getDrawable(context, R.drawable.happy_emoji);//happy;
            case 5:
                return ContextCompat.getDrawable(context, R.drawable.sad_emoji);//sad
            case 6:
                return ContextCompat.getDrawable(context, R.drawable.thumbsdown_emoji);//thumb_down

            default:
                return null;
        }
    }


    /**
     * A SubmitCommentTask that also drives the host's refresh. It starts the refresh indicator
     * before the submission and asks the host to reload the message once the result arrives.
     */
    static class UpdateMessageTask extends SubmitCommentTask {
        /**
         * Id of the message to reload when the task finishes.
         */
        String messageId;
        /**
         * Passed to onRefresh so the host knows whether to reload the message as a poll.
         */
        boolean isPolls = false;
        /**
         * Host callback. It may be null, in which case both hooks skip it.
         */
        IRefreshView refreshView;

        /**
         * Leaves isPolls false, so the refresh treats the message as an ordinary one.
         */
        public UpdateMessageTask(Context context, IRefreshView refreshView, String messageId) {
            super(context);
            this.refreshView = refreshView;
            this.messageId = messageId;
        }

        public UpdateMessageTask(Context context, IRefreshView refreshView, String messageId, boolean isPolls) {
            super(context);
            this.refreshView = refreshView;
            this.messageId = messageId;
            this.isPolls = isPolls;
        }

        /**
         * The parent's pre-execution work runs first, then the host's refresh indicator is
         * started.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (refreshView != null)
                refreshView.initRefresh();
        }

        /**
         * Runs after the parent handles the result string. The refresh is requested whether or not
         * the submission succeeded.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (refreshView != null)
                refreshView.onRefresh(messageId, isPolls);
        }
    }
}
