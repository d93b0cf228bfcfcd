/*
 * Posts a comment on a group message to the reply feed in the background, and on success stores a
 * local copy of the comment. doInBackground turns a CommentMessage into form parameters and
 * returns the raw server response. onPostExecute parses that response as a Group and, when it
 * reports success, writes a MessageComments row through GroupDB. The message field carries the
 * submitted values from the background step to the post step, so execute must be given at least
 * one CommentMessage.
 */
package com.mirivex.groupchat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.MessageComments;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitCommentTask extends AsyncTask<SubmitCommentTask.CommentMessage, Void, String> {

    CommentMessage message;


    public SubmitCommentTask(Context context) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(CommentMessage... commentMessages) {
        // Only the first argument is used. It is kept in the field so onPostExecute can copy the
        // same values into the database row.
        message = commentMessages[0];
        // uid is always sent. Every other value is added only when it is non-empty, so null or
        // blank fields are left out rather than sent as empty parameters.
        Map<String, String> commentParms = new HashMap();
        commentParms.put("uid", Constants.GroupUID);
        if (!TextUtils.isEmpty(message.groupId))
            commentParms.put("gid", message.groupId);
        if (!TextUtils.isEmpty(message.comment))
            commentParms.put("cmt", message.comment);
        if (!TextUtils.isEmpty(message.messageId))
            commentParms.put("msid", message.messageId);
        // An image takes precedence: when image64String is non-empty, mat is forced to "photo" and
        // atachmentLable is ignored. For example, a label "video" together with an image still
        // sends mat=photo.
        if (!TextUtils.isEmpty(message.image64String)) {
            commentParms.put("mat", "photo");
            commentParms.put("Photo", message.image64String);
        } else {
            if (!TextUtils.isEmpty(message.atachmentLable))
                commentParms.put("mat", message.atachmentLable);
        }

        if (!TextUtils.isEmpty(message.option))
            commentParms.put("optno", message.option);
        final String url = Constants.buildFeedUrl(ApplicationController.getContext(), R.string.group_message_attachment_reply_feed);
        return NetworkUtils.getNetworkResponse(url,NetworkUtils.getEntity(commentParms));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Group group = new Gson().fromJson(result, Group.class);
        if (group != null) {
            // Only rc 0 with a non-null rm counts as success. Any other code is dropped without a
            // message and nothing is stored locally.
            if (group.getRc() == 0 && group.getRm() !=null) {
                GroupDB db = GroupDB.getInstance();
                List<MessageComments> commentsList = new ArrayList<>();
                MessageComments comments = new MessageComments();
                comments.setUserId(Constants.GroupUID);
                comments.setGroupId(message.groupId);
                comments.setOptionNumber(message.option);
                comments.setAnswer(message.comment);
                comments.setMessageId(message.messageId);
                commentsList.add(comments);
                db.addMessageComments(commentsList);
            }
        } else {
            // The toast appears only when parsing yields no object, not when the server returns a
            // non-zero code.
            Toast.makeText(ApplicationController.getContext(), "Unable to update message", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the values passed to execute. Note that the constructor takes atachmentLable before
     * option, unlike the field order.
     */
    public static class CommentMessage {
        String groupId;

        String messageId;
        String comment;
        String option;
        String atachmentLable;
        String image64String;
        public CommentMessage(String groupId, String messageId, String comment,String atachmentLable ,String option, String image) {
            this.groupId = groupId;
            this.atachmentLable = atachmentLable;
            this.messageId = messageId;
            this.option = option;
            this.comment = comment;
            this.image64String = image;
        }
    }
}
