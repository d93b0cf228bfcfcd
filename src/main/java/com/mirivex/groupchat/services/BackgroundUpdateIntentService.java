/*
 * Runs background refreshes of the group chat data, one request per intent, on the IntentService
 * worker thread. onHandleIntent reads an update type and a ResultReceiver from the intent, then
 * routes to one update method when a network connection is available. Each update method builds
 * its query parameters, passes the URL from Constants.buildFeedUrl to getResponse, parses the JSON
 * with Gson, and writes the result to GroupDB or DataManager preferences. Most update methods then
 * report back through deliverResultToReceiver, using result code 0 for success and 1 for failure.
 * mType and mReceiver are set per intent and read by every update method while that intent is
 * handled.
 */
package com.mirivex.groupchat.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.MembersList;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.MessagesList;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.mvp.data.PhotosResponse;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class BackgroundUpdateIntentService extends IntentService {
    /**
     * Set from each incoming intent; null means results are only logged, not sent.
     */
    private ResultReceiver mReceiver;
    /**
     * The update type of the intent being handled; most update methods copy it into their result
     * bundle as "key_update_type" so the receiver can tell the replies apart.
     */
    private int mType;
    private String TAG = "BackgroundUpdate";
    /**
     * Holds the group parcel of the current intent for the group-scoped cases; it is overwritten
     * by each such intent.
     */
    private GroupMember mGroupMember;
    /**
     * Set from GroupDB.getInstance() at the start of each intent, so it is non-null before any
     * update method runs.
     */
    private GroupDB mSQL;

    public BackgroundUpdateIntentService() {
        // IntentService uses this name for its worker thread, which handles queued intents one at
        // a time.
        super("BackgroundUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            mSQL = GroupDB.getInstance();
            // -1 is the fallback when the extra is missing; no case matches it, so the switch does
            // nothing and the receiver gets no reply.
            mType = intent.getIntExtra("key_update_type", -1);
            // The receiver is replaced on every intent, so replies always go to the sender of the
            // intent now being handled.
            mReceiver = intent.getParcelableExtra("com.talredex.Mirivex.RECEIVER");
            // When offline, no request is made and the receiver gets failure code 1 with
            // "message_update" set to true.
            if(Constants.isInternetAvailable()) {
                switch (mType) {
                    case 0:
                        Constants.logger(3,"Constants.Update.USER_PROFILE");
                        updateUserProfile();
                        break;
                    case 1:
                        // The last visited group id is optional; updateGroupList adds it to the
                        // query only when it is non-empty.
                        String mVisitedGroup=intent.getStringExtra("key_last_visited_group");
                        updateGroupList(mVisitedGroup);
                        break;
                    case 2:
                        Constants.logger(3,"Constants.Update.GROUP_INFO");
                        mGroupMember = intent.getParcelableExtra("key_group_members");
                        // Cases 2 to 7 need a group parcel; without one they reply with failure
                        // and an empty bundle that carries no update type.
                        if (mGroupMember != null) {
                            updateGroupInfo(mGroupMember.getGroupId());
                        } else {
                            Bundle mBundle = new Bundle();
                            deliverResultToReceiver(1, mBundle);
                        }
                        break;
                    case 3:
                        Constants.logger(3, "Constants.Update.MESSAGES");
                        mGroupMember = intent.getParcelableExtra("key_group_members");
                        if (mGroupMember != null) {
                            updateMessages(mGroupMember);
                        } else {
                            Bundle mBundle = new Bundle();
                            deliverResultToReceiver(1, mBundle);
                        }
                        break;
                    case 4:
                        Constants.logger(3, "Constants.Update.EVENTS");
                        mGroupMember = intent.getParcelableExtra("key_group_members");
                        if (mGroupMember != null) {
                            updateEvents(mGroupMember);
                        } else {
                            Bundle mBundle = new Bundle();
                            deliverResultToReceiver(1, mBundle);
                        }
                        break;
                    case 5:
                        Constants.logger(3, "Constants.Update.PHOTOS");
                        mGroupMember = intent.getParcelableExtra("key_group_members");
                        if (mGroupMember != null) {
                            updatePhotos(mGroupMember);
                        } else {
                            Bundle mBundle = new Bundle();
                            deliverResultToReceiver(1, mBundle);
                        }
                        break;
                    case 6:
                        Constants.logger(3, "Constants.Update.MEMBERS");
                        mGroupMember = intent.getParcelableExtra("key_group_members");
                        if (mGroupMember != null) {
                            updateMembers(mGroupMember);
                        } else {
                            Bundle mBundle = new Bundle();
                            deliverResultToReceiver(1, mBundle);
                        }
                        break;
                    case 7:
                        Constants.logger(3, "Constants.Update.GROUP_SETTINGS");
                        mGroupMember = intent.getParcelableExtra("key_group_members");
                        if (mGroupMember != null) {
                            updateGroupSettings(mGroupMember);
                        } else {
                            Bundle mBundle = new Bundle();
                            deliverResultToReceiver(1, mBundle);
                        }
                        break;
                    case 8:
                        // Logged at priority 6 rather than 3 like the other cases. This case sends
                        // no reply to the receiver.
                        Constants.logger(6 , "Constants.Update.RATING_STATUS");
                        updateRatingStatus();
                        break;
                    case 9:
                        Constants.logger(3, "Constants.Update.USER_EMAIL");
                        // Sends no reply; the email is only stored in preferences.
                        updateUserEmail();
                        break;
                    case 10:
                        Constants.logger(3, "Constants.Update.SWN_MESSAGES");
                        mGroupMember = intent.getParcelableExtra("key_group_members");
                        updateSwnMessages(mGroupMember);
                        break;
                    case 11:
                        Constants.logger(3, "Constants.Update.GROUP_ADMINS");
                        // updateGroupAdmins reads the group id from this config parcel rather than
                        // from a GroupMember.
                        GroupConfig groupConfig=intent.getParcelableExtra("key_group_config");
                        updateGroupAdmins(groupConfig);
                        break;
                    case 12:
                        Constants.logger(3, "Constants.Update.RATING_STEP");
                        // A missing "key_rating_step" extra defaults to true, which selects the
                        // first rating step.
                        boolean mStep = intent.getBooleanExtra("key_rating_step", true);
                        String mRatingValue=intent.getStringExtra("key_rating_value");
                        updateRateStep(mStep,mRatingValue);
                        break;
                }
            }else {
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("message_update", true);
                deliverResultToReceiver(1, mBundle);
            }
    } else {
            // A null intent gets the same failure bundle as the offline case.
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("message_update", true);
            deliverResultToReceiver(1, mBundle);
        }
}

    /**
     * Fetches the user profile for Constants.GroupUID and stores it through addUserProfile only
     * when rc is 0. An empty body sends no reply. Any exception, including one rethrown by
     * getResponse, replies with failure and "message_update" set to true.
     */
    private void updateUserProfile() {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.user_profile_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                UserData mData = gson.fromJson(mResponse.toString(), UserData.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("key_update_type", mType);
                // A null parse result or a non-zero rc both give failure code 1, with only the
                // update type in the bundle.
                if (mData != null && mData.getRc() == 0) {
                    mSQL.addUserProfile(mData);
                    deliverResultToReceiver(0, mBundle);
                } else {
                    deliverResultToReceiver(1, mBundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("message_update", true);
            deliverResultToReceiver(1, mBundle);
        }
    }

    /**
     * Asks the server for the user's group list, sending the local unread total and the last
     * stored list timestamp, then saves the returned groups.
     */
    private void updateGroupList(String mVisitedID) {
        int mMessagesCount = 0;
        try {
            // Unread counts are summed over both the "Leader" and "Member" groups. For example,
            // leader groups with 3 and 0 unread plus one member group with 5 give a total of 8.
            List<GroupMember> leaderList = mSQL.getGroups(Constants.GroupUID,"Leader");
            if (leaderList != null && !leaderList.isEmpty()) {
                for (GroupMember mGroupMember : leaderList) {
                    mMessagesCount = mMessagesCount + GroupDB.getUnreadCount(mGroupMember.getGroupId(), 0, false);
                }
            }
            List<GroupMember> memberList = mSQL.getGroups(Constants.GroupUID,"Member");
            if (memberList != null && !memberList.isEmpty()) {
                for (GroupMember member : memberList) {
                    mMessagesCount = mMessagesCount + GroupDB.getUnreadCount(member.getGroupId(), 0, false);
                }
            }
            int count = mMessagesCount;

            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            // The summed unread total is sent as "trc".
            mParameters.add(new BasicNameValuePair("trc", String.valueOf(count)));
            mParameters.add(new BasicNameValuePair("ts", GroupDB.getInstance().getGroupListTimestamp(Constants.GroupUID)));
            if(!TextUtils.isEmpty(mVisitedID)){
                mParameters.add(new BasicNameValuePair("lvgid", mVisitedID));
            }
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_list_user_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                Group mGroups = gson.fromJson(mResponse.toString(), Group.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("key_update_type", mType);
                if (mGroups != null && mGroups.getRc() == 0) {
                    // The new server timestamp is stored before the groups are written, so it is
                    // in place for the next call.
                    GroupDB.getInstance().addGroupListTimestamp(Constants.GroupUID, mGroups.getServer_timestamp());
                    DataManager.getInstance().setInt("key_post_max_size", mGroups.getPost_max_size());
                    //save the user email to preference
                    if (!TextUtils.isEmpty(mGroups.getUemail())) {
                        DataManager.getInstance().setString("key_email", mGroups.getUemail());
                        // A non-empty email in the reply also clears the static
                        // ApplicationController.securityToken after the new email is saved.
                        ApplicationController.securityToken = null;
                    }
                    // The rating status travels to the receiver in the bundle and is not stored
                    // here.
                    mBundle.putString("RatingStatus", mGroups.getRatingStatus());
                    if (mGroups.getLeaders() != null && !mGroups.getLeaders().isEmpty()) {
                        for (GroupMember mGroupMember : mGroups.getLeaders()) {
                            // Removing the cached wallpaper for every returned group means the
                            // value stored by updateGroupSettings is gone until that method runs
                            // again for the group.
                            DataManager.getInstance().removeKey("key_wallpaper_" + mGroupMember.getGroupId());
                            mSQL.addGroup(Constants.GroupUID, mGroupMember);
                        }
                    }
                    if (mGroups.getMembers() != null && !mGroups.getMembers().isEmpty()) {
                        for (GroupMember mGroupMember : mGroups.getMembers()) {
                            DataManager.getInstance().removeKey("key_wallpaper_" + mGroupMember.getGroupId());
                            mSQL.addGroup(Constants.GroupUID, mGroupMember);
                        }
                    }
                    // SWN groups go through addSwnGroup, and their wallpaper keys are left as they
                    // are.
                    if (mGroups.getSWNGroup() != null && !mGroups.getSWNGroup().isEmpty()) {
                        for (GroupMember mGroupMember : mGroups.getSWNGroup()) {
                            mSQL.addSwnGroup(Constants.GroupUID, mGroupMember);
                        }
                    }
                    deliverResultToReceiver(0, mBundle);
                } else {
                    deliverResultToReceiver(1, mBundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("message_update", true);
            deliverResultToReceiver(1, mBundle);
        }

    }

    /**
     * Fetches one group's info and stores its unread count. It replies with success and the parsed
     * GroupMember under "key_group_members" only when rc is 0. A non-zero rc or a null parse
     * result sends no reply.
     */
    private void updateGroupInfo(String mGroupId) {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("gid", mGroupId));
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_info_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            // Only null is checked here, and getResponse returns non-null or throws, so an empty
            // body reaches Gson.
            if (mResponse != null) {
                Gson gson = new Gson();
                GroupMember member = gson.fromJson(mResponse, GroupMember.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("key_update_type", mType);
                if (member != null && member.getRc() == 0) {
                    mBundle.putParcelable("key_group_members", member);
                    int mCount = member.getUnreadCount();
                    // The unread count is stored locally under the group id taken from the
                    // response, not from the request.
                    GroupDB.setUnreadCount(member.getGroupId(), mCount, false);
                    deliverResultToReceiver(0, mBundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("message_update", true);
            deliverResultToReceiver(1, mBundle);
        }
    }

    /**
     * Fetches group messages changed since the locally stored modified-on value and stores them.
     * The bundle always carries "message_update" true, the update type, and on a parsed reply the
     * pending approval counts and the latest comment message id.
     */
    private void updateMessages(GroupMember member) {
        // Both counters are declared outside the try block so the catch block can report whatever
        // was parsed before a failure; they default to 0 and "".
        int mApprovePhotosCount=0;
        String mLatestMessageId="";
        try {
            // The "mon" value comes from the database, so only messages changed after the newest
            // stored one are requested.
            String mModifiedOn = mSQL.getMessageModifiedOn(member.getGroupId());
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            mParameters.add(new BasicNameValuePair("gid", member.getGroupId()));
            mParameters.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            mParameters.add(new BasicNameValuePair("mon", mModifiedOn));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_chats_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("message_update", true);
            mBundle.putInt("key_update_type", mType);
            // An empty body replies with failure and no approval count or message id.
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                MessagesList mChats = gson.fromJson(mResponse.toString(), MessagesList.class);
                if (mChats != null) {
                    if (mChats.getRc() == 0) {
                        mBundle.putInt("msgCount", mChats.getMessagesCount());
                        mBundle.putInt("eCount", mChats.getEventsCount());
                        mBundle.putInt("pCount", mChats.getPhotosCount());
                        mBundle.putInt("mbrCount", mChats.getMembersCount());
                        // If member approval count
                        if (mChats.getUnApproveMemberCount() != null && !mChats.getUnApproveMemberCount().isEmpty()) {
                            // Integer.parseInt throws NumberFormatException on non-numeric text,
                            // which lands in the catch block and reports failure.
                            int mMemberCount = Integer.parseInt(mChats.getUnApproveMemberCount());
                            mBundle.putInt("unapproved_member_count", mMemberCount);
                        }
                        // If Photo approval count is not empty
                        if (mChats.getUnApprovePhotoCount() != null && !mChats.getUnApprovePhotoCount().isEmpty()) {
                            mApprovePhotosCount = Integer.parseInt(mChats.getUnApprovePhotoCount());
                        }
                        if(mChats.getUnApprovePhotoCount()!= null && !mChats.getUnApprovePhotoCount().isEmpty()){
                            mApprovePhotosCount=Integer.parseInt(mChats.getUnApprovePhotoCount());
                        }
                        if(mChats.getLatestCommentMsgId()!=null && !mChats.getLatestCommentMsgId().isEmpty()){
                            mLatestMessageId=mChats.getLatestCommentMsgId();
                        }
                        if (mChats.getMessages() != null && !mChats.getMessages().isEmpty()) {
                            // All messages are stored first; the loop after that only refreshes
                            // the sender names on existing rows.
                            mSQL.addMessages(mChats.getMessages());
                            for (Messages message : mChats.getMessages()) {
                                // Names are refreshed for messages with a non-empty modified flag
                                // other than "2"; an empty flag or "2" leaves them unchanged.
                                if(!TextUtils.isEmpty(message.getIsModified()) && !message.getIsModified().equalsIgnoreCase("2")) {
                                    Log.e("zorvan","Update names");
                                    mSQL.updateUsernameInMessages(message.getMessageId(), message.getFirstName(), message.getLastName(), message.getmPhoto());
                                }else{
                                    Log.e("zorvan","Don't update names");
                                }
                            }
                            mBundle.putInt("unapproved_count", mApprovePhotosCount);
                            mBundle.putString("latest_comments_message_id",mLatestMessageId);
                            deliverResultToReceiver(0, mBundle);
                        } else {
                            mBundle.putInt("unapproved_count", mApprovePhotosCount);
                            mBundle.putString("latest_comments_message_id",mLatestMessageId);
                            deliverResultToReceiver(1, mBundle);
                        }
                    } else {
                        mBundle.putInt("unapproved_count", mApprovePhotosCount);
                        mBundle.putString("latest_comments_message_id",mLatestMessageId);
                        deliverResultToReceiver(1, mBundle);
                    }
                } else {
                    mBundle.putInt("unapproved_count", mApprovePhotosCount);
                    mBundle.putString("latest_comments_message_id",mLatestMessageId);
                    deliverResultToReceiver(1, mBundle);
                }
            } else {
                deliverResultToReceiver(1, mBundle);
            }
        }catch (Exception e){
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("message_update", true);
            mBundle.putInt("key_update_type", mType);
            mBundle.putInt("unapproved_count", mApprovePhotosCount);
            mBundle.putString("latest_comments_message_id",mLatestMessageId);
            deliverResultToReceiver(1, mBundle);
        }
    }

    /**
     * Fetches a group's events changed since the stored event timestamp. It stores the new
     * timestamp and any events, and reports the four item counts for the group.
     */
    private void updateEvents(GroupMember member) {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            mParameters.add(new BasicNameValuePair("gid", member.getGroupId()));
            mParameters.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            // The event timestamp lives in GroupDB, while photos and members keep theirs in
            // DataManager preferences.
            mParameters.add(new BasicNameValuePair("ts", GroupDB.getInstance().getEventTimestamp(member.getGroupId())));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_events_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                GroupEvents mEvents = gson.fromJson(mResponse.toString(), GroupEvents.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("key_update_type", mType);
                if (mEvents != null && mEvents.getRc() == 0) {
                    // The server timestamp is saved even when the event list is empty, and success
                    // is still reported.
                    GroupDB.getInstance().addEventTimestamp(member.getGroupId(), String.valueOf(mEvents.getServer_timestamp()));
                    mBundle.putInt("msgCount", mEvents.getMessagesCount());
                    mBundle.putInt("eCount", mEvents.getEventsCount());
                    mBundle.putInt("pCount", mEvents.getPhotosCount());
                    mBundle.putInt("mbrCount", mEvents.getMembersCount());
                    if (mEvents.getEvents() != null && !mEvents.getEvents().isEmpty()) {
                        mSQL.addEvents(mEvents.getEvents());
                    }
                    deliverResultToReceiver(0, mBundle);
                } else {
                    deliverResultToReceiver(1, mBundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // The catch block sends an empty bundle with no update type, unlike most other update
            // methods.
            deliverResultToReceiver(1, new Bundle());
        }
    }

    /**
     * Fetches a group's photos since the stored photo timestamp. It saves any photos and replies
     * with the item counts and the pending photo approval count.
     */
    private void updatePhotos(GroupMember mGroupMember) {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            mParameters.add(new BasicNameValuePair("gid", mGroupMember.getGroupId()));
            // The timestamp key is "key_photos_server_timestamp-" plus the group id. A group with
            // no stored value sends "0".
            mParameters.add(new BasicNameValuePair("ts", DataManager.getInstance().getString("key_photos_server_timestamp-" + mGroupMember.getGroupId(), "0")));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_photos_list_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                PhotosResponse mPhotos = gson.fromJson(mResponse.toString(), PhotosResponse.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("key_update_type", mType);
                if (mPhotos != null) {
                    // The timestamp is saved whenever the reply parses, before rc is checked, so a
                    // reply with a non-zero rc still advances it.
                    DataManager.getInstance().setString("key_photos_server_timestamp-" + mGroupMember.getGroupId(),String.valueOf(mPhotos.getServer_timestamp()));
                    if (mPhotos.getRc() == 0) {
                        mBundle.putInt("msgCount", mPhotos.getMessagesCount());
                        mBundle.putInt("eCount", mPhotos.getEventsCount());
                        mBundle.putInt("pCount", mPhotos.getPhotosCount());
                        mBundle.putInt("mbrCount", mPhotos.getMembersCount());
                        int mUnApprovedPhotoCount = 0;

                        // "unapproved_count" is only put in the bundle when the server sends a
                        // non-empty value; otherwise the receiver finds no such key.
                        if(!TextUtils.isEmpty(mPhotos.getUnApprovedPhotoCount())){
                            mUnApprovedPhotoCount = Integer.parseInt(mPhotos.getUnApprovedPhotoCount());
                            mBundle.putInt("unapproved_count", mUnApprovedPhotoCount);
                        }
                        ArrayList<Photos> mPhotoList = mPhotos.getPhotos();
                        if (mPhotoList != null && !mPhotoList.isEmpty()) {
                            mSQL.addPhotos(mPhotoList);
                        }
                        deliverResultToReceiver(0, mBundle);
                    } else {
                        deliverResultToReceiver(1, mBundle);
                    }
                } else {
                    deliverResultToReceiver(1, mBundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putInt("key_update_type", mType);
            deliverResultToReceiver(1, mBundle);
        }
    }

    /**
     * Fetches a group's members since the stored members timestamp and stores them under the group
     * id. It replies with the item counts and follows the same timestamp and rc handling as
     * updatePhotos.
     */
    private void updateMembers(GroupMember mGroupMember) {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            mParameters.add(new BasicNameValuePair("gid", mGroupMember.getGroupId()));
            // "t" is always "0" in this request; updateGroupAdmins uses the same feed without "t"
            // or "ts".
            mParameters.add(new BasicNameValuePair("t", "0"));
            mParameters.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            mParameters.add(new BasicNameValuePair("ts", DataManager.getInstance().getString("key_members_server_timestamp-" + mGroupMember.getGroupId(), "0")));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_members_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                MembersList mMembers = gson.fromJson(mResponse.toString(), MembersList.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("key_update_type", mType);
                if (mMembers != null) {
                    // As with photos, the members timestamp is saved before rc is checked.
                    DataManager.getInstance().setString("key_members_server_timestamp-" + mGroupMember.getGroupId(),String.valueOf(mMembers.getServer_timestamp()));
                    if (mMembers.getRc() == 0) {
                        mBundle.putInt("msgCount", mMembers.getMessagesCount());
                        mBundle.putInt("eCount", mMembers.getEventsCount());
                        mBundle.putInt("pCount", mMembers.getPhotosCount());
                        mBundle.putInt("mbrCount", mMembers.getMembersCount());
                        List<Members> mMemberList = mMembers.getMembers();
                        if (mMemberList != null && !mMemberList.isEmpty()) {
                            mSQL.addMembers(mGroupMember.getGroupId(), mMemberList);
                        }
                        deliverResultToReceiver(0, mBundle);
                    } else {
                        deliverResultToReceiver(1, mBundle);
                    }
                } else {
                    deliverResultToReceiver(1, mBundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putInt("key_update_type", mType);
            deliverResultToReceiver(1, mBundle);
        }
    }

    /**
     * Fetches a group's configuration, stores its wallpaper in preferences and its settings in
     * GroupDB, and reports success only for rc 0.
     */
    private void updateGroupSettings(GroupMember mGroupMember) {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            mParameters.add(new BasicNameValuePair("gid", mGroupMember.getGroupId()));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_config_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                GroupConfig mGroupConfig = gson.fromJson(mResponse.toString(), GroupConfig.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("key_update_type", mType);
                if (mGroupConfig != null && mGroupConfig.getRc() == 0) {
                    // This "key_wallpaper_" entry is the same key that updateGroupList removes for
                    // every listed group.
                    DataManager.getInstance().setString("key_wallpaper_" + mGroupMember.getGroupId(), mGroupConfig.getWallpaper());
                    mSQL.addGroupSettings(mGroupConfig);
                    deliverResultToReceiver(0, mBundle);
                } else {
                    deliverResultToReceiver(1, mBundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putInt("key_update_type", mType);
            deliverResultToReceiver(1, mBundle);
        }
    }

    /**
     * Sends the platform and user id to the rating status feed. The reply is ignored and no result
     * is sent to the receiver; errors are only printed.
     */
    private void updateRatingStatus() {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("platform", "Android"));
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            getResponse(Constants.buildFeedUrl(this, R.string.group_member_ratingstatus_update_feed, mParameters));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the same profile feed as updateUserProfile but only saves a non-empty email to
     * preferences. It does not check rc and sends no reply.
     */
    private void updateUserEmail() {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<NameValuePair>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.user_profile_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                UserData mData = gson.fromJson(mResponse.toString(), UserData.class);
                if (mData != null && !TextUtils.isEmpty(mData.getEmail())) {
                    DataManager.getInstance().setString("key_email", mData.getEmail());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fetches SWN messages for a group changed since the stored SWN modified-on value. It stores
     * them and refreshes the cached sender details. A reply with rc 0 but no messages counts as
     * failure.
     */
    private void updateSwnMessages(GroupMember mGroupMember) {
        try {
            String mModifiedOn = mSQL.getSwnMessageModifiedOn(mGroupMember.getGroupId());
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            mParameters.add(new BasicNameValuePair("gid", mGroupMember.getGroupId()));
            mParameters.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            mParameters.add(new BasicNameValuePair("mon", mModifiedOn));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_swnmessage_list_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                MessagesList mChats = gson.fromJson(mResponse.toString(), MessagesList.class);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("message_update", true);
                mBundle.putInt("key_update_type", mType);
                if (mChats != null && mChats.getRc() == 0) {
                    if (mChats.getMessages() != null && !mChats.getMessages().isEmpty()) {
                        mSQL.addSwnMessages(mChats.getMessages());

                        // The cache is keyed by user id, so a user with several messages in one
                        // reply is written once per message, and the last one wins.
                        for(int i=0;i<mChats.getMessages().size();i++){
                            mSQL.updateSwnUserNameInMsgCache(mChats.getMessages().get(i).getUserId(),mChats.getMessages().get(i).getFirstName(),mChats.getMessages().get(i).getLastName(),mChats.getMessages().get(i).getmPhoto());
                        }
                        deliverResultToReceiver(0, mBundle);
                    } else {
                        deliverResultToReceiver(1, mBundle);
                    }
                }else{
                    deliverResultToReceiver(1, mBundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("message_update", true);
            mBundle.putInt("key_update_type", mType);
            deliverResultToReceiver(1, mBundle);
        }
    }
    /**
     * Fetches the group's members through the members feed and stores them under the config's
     * group id. It sends no "ts", so it reads and writes no members timestamp.
     */
    private void updateGroupAdmins(GroupConfig mGroupConfig) {
        try {
            ArrayList<NameValuePair> mParameters = new ArrayList<>();
            mParameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            mParameters.add(new BasicNameValuePair("gid", mGroupConfig.getGroupId()));
            mParameters.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
            String mFeedUrl = Constants.buildFeedUrl(this, R.string.group_members_feed, mParameters);
            String mResponse = getResponse(mFeedUrl);
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                MembersList mMembers = gson.fromJson(mResponse.toString(), MembersList.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("key_update_type", mType);
                // Success is reported for rc 0 even when the member list is empty.
                if (mMembers != null && mMembers.getRc() == 0) {
                        List<Members> mMemberList = mMembers.getMembers();
                        if (mMemberList != null && !mMemberList.isEmpty()) {
                            mSQL.addMembers(mGroupConfig.getGroupId(), mMemberList);
                        }
                        deliverResultToReceiver(0, mBundle);
                } else {
                    deliverResultToReceiver(1, mBundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Bundle mBundle = new Bundle();
            mBundle.putInt("key_update_type", mType);
            deliverResultToReceiver(1, mBundle);
        }
    }
    /**
     * Reports a rating step for the user: step1 when mStep is true, otherwise step2 with the
     * current rating id. No result is sent to the receiver.
     */
    private void updateRateStep(boolean mStep, String mRateValue) {
        try{
            ArrayList<NameValuePair> mParameters=new ArrayList<NameValuePair>();
            mParameters.add(new BasicNameValuePair("uid",Constants.GroupUID));
            if(mStep){
                mParameters.add(new BasicNameValuePair("step1","1"));
            }else{
                mParameters.add(new BasicNameValuePair("step2","1"));
                mParameters.add(new BasicNameValuePair("rid", ApplicationController.AppratingId));
            }
            String mResponse = getResponse(Constants.buildFeedUrl(this, R.string.group_user_ratingstatus_feed, mParameters));
            if (!TextUtils.isEmpty(mResponse)) {
                Gson gson = new Gson();
                Group mGroupSetting = gson.fromJson(mResponse.toString(), Group.class);
                if(mGroupSetting!=null && mGroupSetting.getRc() ==0) {
                    // The static rating id is replaced only when rc is 0 and the reply carries a
                    // non-empty id.
                    if (!TextUtils.isEmpty(mGroupSetting.getRatingid())) {
                        ApplicationController.AppratingId = mGroupSetting.getRatingid();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Performs a blocking HTTPS GET and returns the whole body as a string. It returns a non-null
     * string on success, which may be empty, and never returns null. Any failure is wrapped in a
     * RuntimeException, so each caller's catch block handles network errors.
     */
    private String getResponse(String mUrl) {
        InputStream mInputStream = null;
        HttpsURLConnection mUrlConnection;
        String mResponse = null;
        try {
            Log.d(TAG, "URL " + mUrl);
            URL mFeedUrl = new URL(mUrl);
            // The cast means a URL whose connection is not HTTPS throws ClassCastException, which
            // is rethrown below like any other failure.
            mUrlConnection = (HttpsURLConnection) mFeedUrl.openConnection();
            mUrlConnection.setRequestMethod("GET");
            mUrlConnection.connect();
            // getInputStream throws for HTTP error statuses, so error bodies never reach the Gson
            // parsing in the callers.
            mInputStream = mUrlConnection.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = 0;
            byte[] b = new byte[1024];
            // The body is read in 1024-byte chunks until read returns -1. For example, a 2500-byte
            // body arrives as 1024, 1024 and 452.
            while ((i = mInputStream.read(b)) != -1) {
                bo.write(b, 0, i);
            }
            // The bytes are decoded with the platform default charset.
            mResponse = new String(bo.toByteArray());
            bo.close();
            mInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Wrapping keeps the method signature free of checked exceptions while still stopping
            // the caller at its own catch block.
            throw new RuntimeException(ex);
        }
        return mResponse;
    }

    /**
     * Sends the code and bundle to the receiver from the current intent. When the intent had no
     * receiver, the result is only logged and dropped.
     */
    private void deliverResultToReceiver(int resultCode, Bundle bundle) {
        if (mReceiver != null) {
            mReceiver.send(resultCode, bundle);
        } else {
            Log.e(TAG, "Receiver not found");
        }
    }
}
