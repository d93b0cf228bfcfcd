/*
 * Builds the invite screen for one group membership and turns each tap into a way of sharing the
 * group's join code. onCreate reads the GroupMember from the fragment arguments and sets up the
 * Twitter SDK; both happen before onCreateView, which reads that member to fill in the code and to
 * decide whether the non-SP-users link is shown. onResume hides the tweet button for group type
 * "2". Every share path calls getData, which writes the subject, an HTML email body, a plain
 * caption and a tweet from the group's name and code and the signed-in user's stored first and
 * last name. A result with request code 200 replaces the group code.
 */
package com.mirivex.groupchat.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.GlobalShare.Model.ShareData;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.member.MembersInviteActivity;
import com.mirivex.groupchat.ui.activities.user.NonSPUserActivity;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.talredex.Mirivex.R;

public class MembersInviteFragment extends Fragment implements View.OnClickListener {

    /**
     * Set once in onCreate and passed unchanged, under the same "key_group_members" key, to the
     * non-SP-users and quick-add screens; onCreateView and getData dereference it without a null
     * check.
     */
    private GroupMember groupMember;
    private TextView tvGroupId, tvName, tvMemberInviteGroupId, tvNonSPUsers;
    private RelativeLayout layoutGroupCode, layoutQuickAdd;
    private ImageView layoutEmail, layoutText, layoutTwitter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the container supplies no layout params; the returned view is attached
        // by the FragmentManager.
        View rootView = inflater.inflate(R.layout.groupchat_members_invite, null);
        tvMemberInviteGroupId = (TextView) rootView.findViewById(R.id.tv_invite_group_id);
        tvNonSPUsers = (TextView) rootView.findViewById(R.id.tv_non_sp_users);
        layoutGroupCode = (RelativeLayout) rootView.findViewById(R.id.share_group_code);
        layoutQuickAdd = (RelativeLayout) rootView.findViewById(R.id.share_quick_add);
        layoutEmail = (ImageView) rootView.findViewById(R.id.layout_email);
        layoutText = (ImageView) rootView.findViewById(R.id.layout_text);
        layoutTwitter = (ImageView) rootView.findViewById(R.id.layout_twitter);

        // Shows the group identifier, which is the same code that getData puts into every invite
        // text.
        tvMemberInviteGroupId.setText(groupMember.getGroupIdentifier());
        // The role check ignores case, so "leader" also matches; for anyone else the link is GONE,
        // so it takes no space and gets no listener.
        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
            tvNonSPUsers.setVisibility(View.VISIBLE);
            tvNonSPUsers.setOnClickListener(this);
        } else {
            tvNonSPUsers.setVisibility(View.GONE);
        }
        // All five share targets use this fragment as their listener, and onClick tells them apart
        // by view id.
        layoutEmail.setOnClickListener(this);
        layoutText.setOnClickListener(this);
        layoutTwitter.setOnClickListener(this);
        layoutGroupCode.setOnClickListener(this);
        layoutQuickAdd.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The fragment must be created with arguments that hold a GroupMember under this key;
        // without arguments getArguments() returns null and this line throws.
        groupMember = getArguments().getParcelable("key_group_members");
        // Initialize Twitter SDK
        TwitterConfig config = new TwitterConfig.Builder(getActivity())
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.twitter_consumer_key), getResources().getString(R.string.twitter_consumer_secret)))
                .debug(true)
                .build();
        // Runs on every onCreate with credentials from string resources and debug logging; it must
        // come before the TweetComposer call in onClick.
        Twitter.initialize(config);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are read again from the local database on each resume, so a change to the group
        // type shows up when the user comes back. If there is no settings row or no type, the
        // button stays visible: type "2" gives GONE, type "1" gives VISIBLE.
        GroupConfig groupConfig = GroupDB.getInstance().getGroupSettings(groupMember.getGroupId());
        if(groupConfig != null && groupConfig.getGroupType()!= null && groupConfig.getGroupType().equals("2")){
            layoutTwitter.setVisibility(View.GONE);
        } else {
            layoutTwitter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only these five ids do anything; a click from any other view falls through.
        if (view.getId() == R.id.tv_non_sp_users) {
            Intent intent = new Intent(getActivity(), NonSPUserActivity.class);
            intent.putExtra("key_group_members", groupMember);
            startActivity(intent);
        } else if(view.getId() == R.id.layout_email) {
            onEmailClicked();
        } else if(view.getId() == R.id.layout_text) {
            onSMSClicked();
        } else if(view.getId() == R.id.layout_twitter) {
            // Opens a compose screen prefilled with the tweet text from getData.
            new TweetComposer.Builder(getActivity())
                    .text(getData().getTwitterMessage())
                    .show();
        } else if(view.getId() == R.id.share_group_code) {
            // Html.fromHtml(...).toString() removes the markup, so bold text and links keep only
            // their visible words, and the system chooser lists every app that accepts plain text.
            ShareCompat.IntentBuilder.from(getActivity())
                    .setText(Html.fromHtml(getData().getEmailBody()).toString())
                    .setType("text/plain")
                    .setChooserTitle("Share")
                    .startChooser();
        } else if(view.getId() == R.id.share_quick_add) {
            Intent addQuickIntent = new Intent(getActivity(), MembersInviteActivity.class);
            addQuickIntent.putExtra("key_group_members", groupMember);
            getActivity().startActivity(addQuickIntent);
        }
    }

    private void onEmailClicked(){
        try{
            // The "message/rfc822" type narrows the chooser to mail apps. EXTRA_TEXT gets the
            // styled Spanned rather than a String, so apps that honour styling keep the bold text
            // and links. ActivityNotFoundException is caught before the general Exception so it
            // gets its own message.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getData().getEmailSubject());
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getData().getEmailBody()));
            i.setType("message/rfc822");
            this.getActivity().startActivity(Intent.createChooser(i, "Send mail..."));
        }catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No Email client found to share via Email.", Toast.LENGTH_SHORT).show();
        } catch (Exception e){
            Toast.makeText(getActivity(), "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onSMSClicked(){
        try{
            // KitKat and later use a plain-text ACTION_SEND with no chooser. Older versions open
            // the "sms:" URI with the caption in the "sms_body" extra, which prefills the
            // messaging app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String sms = getData().getCaption().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sms);
                this.getActivity().startActivity(sendIntent);
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", getData().getCaption());
                this.getActivity().startActivity(sendIntent);
            }
        }catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No SMS client found to share via SMS.", Toast.LENGTH_SHORT).show();
        } catch (Exception e){
            Toast.makeText(getActivity(), "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new ShareData on every call, so a group code changed through onActivityResult shows
     * up in the next share. The user name is first + " " + last: "Ann" and "Lee" give "Ann Lee",
     * and with both missing it is a single space.
     */
    public ShareData getData() {
        String name = groupMember.getName();
        String groupId = groupMember.getGroupIdentifier();
        String uName = "";
        uName = DataManager.getInstance().getString("key_first_name", "") + " "
                + DataManager.getInstance().getString("key_last_name", "");
        String caption = "";
        String description = "";
        String twitterMessage = "";
        String emailBody = "";
        String packageName = getResources().getString(R.string.app_label);
        String photoUrl = groupMember.getIcon();

        // A boolean resource picks one of two text sets. One links to fixed store pages; the other
        // builds its links from resources, so playstore "P" and instanceName "X" give "PX/android"
        // for Android and "PX" for iOS.
        if(getResources().getBoolean(R.bool.is_teamreach)) {
            emailBody = new String("<html><body>" + "<p>" + uName + " wants you to join the group, <strong>" + name +
                    "</strong> in the " + packageName + " app using the group code below.</p></br>" +
                    "<p> - Group Code: <strong>" + groupId + "</strong></p></br>" +
                    "<p> - Download <i>" + packageName + "</i> from the <a href=https://itunes.apple.com/us/app/group-app/id0000000000?mt=8>App Store" +
                    "</a> or <a href=https://play.google.com/store/apps/details?id=com.example.groupapp>Play Store</a></p></br><p><i>" + packageName +
                    " is a free App that will be a central place to keep everyone up to date with messages, schedules, event details, photos, instant notifications, and more!" +
                    "<i></p></body></html>");

            caption = new String(uName + " wants you to join the group, " + name + " in the " + packageName + "." +
                    "\n\nInstructions: \nInstall: " + packageName + "(http://groupapp.example/)" +
                    "\nEnter Group Code: " + groupId);

            twitterMessage = new String(uName + " wants you to join the group, " + name + " in " + packageName
                    + " app.\nInstall: " + packageName + " app\nEnter Code: " + groupId);
        } else {
            String marketUrl = getString(R.string.playstore) + getString(R.string.instanceName) + "/android";
            String iosUrl = getString(R.string.playstore) + getString(R.string.instanceName);
            emailBody = new String("<html><body>" + "<p>" + uName + " wants you to join the group, <strong>" + name +
                    "</strong> in the " + packageName + " app.</p></br>" + "<p><strong>Instructions:</strong></p></br></br>" +
                    "<p>Install " + packageName + " App here.</a></p></br><p> For Android: " + marketUrl + "</p></br><p> For IOS: " + iosUrl + "</p></br></br><p>Select: <strong>Groups</strong></p></br></br>" +
                    "<p>Enter the Group Code: <strong>" + groupId + "</strong></p></body></html>");

            caption = new String(uName + " wants you to join the group, " + name + " in " + packageName +
                    " app.\n\nInstructions: \nInstall: " + packageName +
                    "(http://appvendor.example/" + getActivity().getString(R.string.instanceName) + ")\nSelect: Groups\n" +
                    "Enter the Group Code: " + groupId);

            twitterMessage = new String(uName + " wants you to join the group, " + name + " in " + packageName
                    + " app. Install: "+ packageName + " Select: Groups. Enter Group Code: " + groupId);
        }

        // Name, caption and description all receive the same caption text, both URL fields are
        // empty, and the subject reads "<group name> - Group Invite from <user name>".
        ShareData data = new ShareData();
        data.setName(caption);
        data.setCaption(caption);
        data.setDescription(caption);
        data.setUrlResource("");
        data.setUrlImgThumbnail("");
        data.setTwitterMessage(twitterMessage);
        data.setEmailBody(emailBody);
        data.setEmailSubject(name + " - Group Invite from " + uName);
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Make sure the request was successful
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 200 // get Group key
                && resultCode == Activity.RESULT_OK) {
            String key = data.getStringExtra("group_code");
            // A null or empty "group_code" leaves the current identifier as it is.
            if (key != null && !key.isEmpty()) {
                groupMember.setGroupIdentifier(key);
                tvGroupId.setText(key);
            }
        }
    }

}
