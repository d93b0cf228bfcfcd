package com.mirivex.groupchat.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.message.DirectMessageActivity;
import com.mirivex.groupchat.ui.activities.photo.PhotoGridActivity;
import com.mirivex.groupchat.ui.activities.setting.GroupMemberSettingsActivity;
import com.mirivex.groupchat.ui.activities.setting.GroupSettingsActivity;
import com.mirivex.groupchat.ui.fragments.EventsFragment;
import com.mirivex.groupchat.ui.fragments.MembersFragment;
import com.mirivex.groupchat.ui.fragments.MembersInviteFragment;
import com.mirivex.groupchat.ui.fragments.MessageFragment;
import com.mirivex.groupchat.ui.fragments.PhotosFragment;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Utils.DrawRectangle;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

public class TabActivity extends BaseFrameActivity implements View.OnClickListener {

    public static BadgeCount badgeCount;
    private static DataManager dataManager = DataManager.getInstance();
    private static int counts = 0;
    String msgId;
    private View headerRectangle;
    private ImageView ivEvent, ivPhoto, ivMember, ivMessage, ivShare, ivSettings, ivBack, ivDirectMsg, ivHeaderBackground;
    private Fragment memberFragment, photoFragment, eventFragment, messageFragment, shareFragment;
    private GroupMember mGroupMember;
    private TextView tvName, tvGroupId;
    private int defaultTab;

    public static void updateBadgeCounts(final Activity activity, final BadgeCount counts, final int viewId) {

        GroupMember mGroupMember = activity instanceof TabActivity ? ((TabActivity) activity).mGroupMember : null;
        if (activity == null || activity.isFinishing() || mGroupMember == null) {
            return;
        }

        TextView message_badge = (TextView) activity.findViewById(R.id.tv_message_badge_count);
        TextView event_badge = (TextView) activity.findViewById(R.id.tv_event_badge_count);
        TextView photos_badge = (TextView) activity.findViewById(R.id.tv_photos_badge_count);
        TextView members_badge = (TextView) activity.findViewById(R.id.tv_members_badge_count);

        message_badge.setVisibility(View.GONE);

        BadgeCount bcounts = new BadgeCount();

        if (viewId == R.id.tv_message_badge_count) {
            dataManager.setInt(mGroupMember.getGroupId() + "_msgCount", counts.messageCount);
        } else if (viewId == R.id.tv_event_badge_count) {
            dataManager.setInt(mGroupMember.getGroupId() + "_eCount", counts.eventCount);
        } else if (viewId == R.id.tv_photos_badge_count) {
            dataManager.setInt(mGroupMember.getGroupId() + "_pCount", counts.photosCount);
        } else if (viewId == R.id.tv_members_badge_count) {
            dataManager.setInt(mGroupMember.getGroupId() + "_mbrCount", counts.membersCount);
        }

        bcounts.messageCount = counts.messageCount - dataManager.getInt(mGroupMember.getGroupId() + "_msgCount");
        bcounts.eventCount = counts.eventCount - dataManager.getInt(mGroupMember.getGroupId() + "_eCount");
        bcounts.photosCount = counts.photosCount - dataManager.getInt(mGroupMember.getGroupId() + "_pCount");
        bcounts.membersCount = counts.membersCount - dataManager.getInt(mGroupMember.getGroupId() + "_mbrCount");

        message_badge.setText(String.valueOf(bcounts.messageCount));
        event_badge.setText(String.valueOf(bcounts.eventCount));
        photos_badge.setText(String.valueOf(bcounts.photosCount));
        members_badge.setText(String.valueOf(bcounts.membersCount));

        event_badge.setVisibility(bcounts.eventCount > 0 ? View.VISIBLE : View.GONE);
        message_badge.setVisibility(bcounts.messageCount > 0 ? View.VISIBLE : View.GONE);
        photos_badge.setVisibility(bcounts.photosCount > 0 ? View.VISIBLE : View.GONE);
        members_badge.setVisibility(bcounts.membersCount > 0 ? View.VISIBLE : View.GONE);

        activity.findViewById(viewId).setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_groups_frgment_container);
        ApplicationController.sendTrackerAppScreen(this, Constants.GA_GROUP_HOME_SCREEN);
        mGroupMember = getIntent().getParcelableExtra("key_group_members");
        msgId = getIntent().getStringExtra("key_message_id");

        if (mGroupMember == null) {
            Toast.makeText(this, "Group details not found!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        badgeCount = new BadgeCount();
        badgeCount.messageCount = mGroupMember.getMessagesCount();
        badgeCount.eventCount = mGroupMember.getEventsCount();
        badgeCount.membersCount = mGroupMember.getMembersCount();
        badgeCount.photosCount = mGroupMember.getPhotosCount();

        if (dataManager.getInt(mGroupMember.getGroupId() + "_" + "msgCount", -1) < 0) {
            dataManager.setInt(mGroupMember.getGroupId() + "_" + "msgCount", badgeCount.messageCount);
            dataManager.setInt(mGroupMember.getGroupId() + "_" + "eCount", badgeCount.eventCount);
            dataManager.setInt(mGroupMember.getGroupId() + "_" + "pCount", badgeCount.photosCount);
            dataManager.setInt(mGroupMember.getGroupId() + "_" + "mbrCount", badgeCount.membersCount);
        } else {
            updateBadgeCounts(this, badgeCount, R.id.tv_message_badge_count);
        }

        ivHeaderBackground = (ImageView) findViewById(R.id.iv_tab_background);
        defaultTab = getIntent().getIntExtra("key_fragment", 0);
        headerRectangle = findViewById(R.id.header_icon_place_holder);

        ivMessage = (ImageView) findViewById(R.id.iv_chats);
        ivEvent = (ImageView) findViewById(R.id.iv_events);
        ivPhoto = (ImageView) findViewById(R.id.iv_media);
        ivMember = (ImageView) findViewById(R.id.iv_members);
        ivDirectMsg = (ImageView) findViewById(R.id.iv_message);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivSettings = (ImageView) findViewById(R.id.iv_settings);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvGroupId = (TextView) findViewById(R.id.tv_group_id);

        tvName.setText(mGroupMember.getName());
        tvGroupId.setText("Group Code: " + mGroupMember.getGroupIdentifier());

        ivMessage.setOnClickListener(this);
        ivEvent.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        ivMember.setOnClickListener(this);
        ivDirectMsg.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        boolean isSet = false;

        String wallpaperURL = DataManager.getInstance().getString("key_wallpaper_" + mGroupMember.getGroupId());

        if (wallpaperURL == null) {
            wallpaperURL = mGroupMember.getWallpaper();
        }

        String fName = URLUtil.guessFileName(wallpaperURL, null, null);


        if (!TextUtils.isEmpty(fName)) {


            String name = fName.substring(0, fName.lastIndexOf('.'));

            if (!TextUtils.isEmpty(name)) {
                int id = getResources().getIdentifier(name, "drawable", getPackageName());

                if (id > 0) {
                    ivHeaderBackground.setImageResource(id);
                    isSet = true;
                }

            }

        }

        if (!isSet) {
            ImageUtils.displayImage(ivHeaderBackground, wallpaperURL, (int) ApplicationController.screenWidth, 0, 0);
        }

        displayFragment(defaultTab);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (ApplicationController.rateDialogStatus == 1) {
            ApplicationController.rateDialogStatus = 2;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        badgeCount = null;
    }

    private void displayFragment(final int index) {
        if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getGroupId())) {
            GroupMember old = GroupDB.getInstance().getGroupMember(mGroupMember.getGroupId(), Constants.GroupUID);

            if (old != null) {
                mGroupMember = old;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("key_group_members", mGroupMember);

            if (!TextUtils.isEmpty(msgId))
                bundle.putString("key_message_id", msgId);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.disallowAddToBackStack();

            ApplicationController.messageListGroupId = null;

            if (index != 5) {
                ivMessage.setColorFilter(null);
                ivEvent.setColorFilter(null);
                ivPhoto.setColorFilter(null);
                ivMember.setColorFilter(null);
                ivDirectMsg.setColorFilter(null);


                ivMessage.setBackgroundDrawable(null);
                ivEvent.setBackgroundDrawable(null);
                ivPhoto.setBackgroundDrawable(null);
                ivMember.setBackgroundDrawable(null);
                ivDirectMsg.setBackgroundDrawable(null);

            }

            switch (index) {
                case 0:
                    if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                        ApplicationController.sendTrackerEvent(Constants.GA_GROUP_MESSAGES_TRACK_ACTION,
                                String.format(Constants.GA_GROUP_MESSAGES_TRACK, mGroupMember.getName()));
                    }
                    ivMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bigmessage));
                    ivEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallevents));
                    ivPhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallphotos));
                    ivMember.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallmembers));
                    ivDirectMsg.setBackgroundDrawable(getResources().getDrawable(R.drawable.smalldirect_message));

                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                    }
                    if (messageFragment.getArguments() == null) {
                        messageFragment.setArguments(bundle);
                    }

                    fragmentTransaction.replace(R.id.fragment_container, messageFragment);
                    break;
                case 1:
                    if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                        ApplicationController.sendTrackerEvent(Constants.GA_GROUP_EVENTS_TRACK_ACTION,
                                String.format(Constants.GA_GROUP_EVENTS_TRACK, mGroupMember.getName()));
                    }
                    ivMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallmessage));
                    ivEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bigevents));
                    ivPhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallphotos));
                    ivMember.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallmembers));
                    ivDirectMsg.setBackgroundDrawable(getResources().getDrawable(R.drawable.smalldirect_message));

                    if (eventFragment == null) {
                        eventFragment = new EventsFragment();
                    }
                    if (eventFragment.getArguments() == null) {
                        eventFragment.setArguments(bundle);
                    }

                    fragmentTransaction.replace(R.id.fragment_container, eventFragment);
                    break;
                case 2:
                    Constants.isPhotoVisited = false;
                    if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                        ApplicationController.sendTrackerEvent(Constants.GA_GROUP_PHOTOS_TRACK_ACTION,
                                String.format(Constants.GA_GROUP_PHOTOS_TRACK, mGroupMember.getName()));
                    }
                    ivMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallmessage));
                    ivEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallevents));
                    ivPhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.bigphotos));
                    ivMember.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallmembers));
                    ivDirectMsg.setBackgroundDrawable(getResources().getDrawable(R.drawable.smalldirect_message));

                    if (photoFragment == null) {
                        photoFragment = new PhotosFragment();
                    }
                    if (photoFragment.getArguments() == null) {
                        photoFragment.setArguments(bundle);
                    }
                    fragmentTransaction.replace(R.id.fragment_container, photoFragment);
                    break;
                case 3:
                    if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                        ApplicationController.sendTrackerEvent(Constants.GA_GROUP_MEMBERS_TRACK_ACTION,
                                String.format(Constants.GA_GROUP_MEMBERS_TRACK, mGroupMember.getName()));
                    }
                    ivMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallmessage));
                    ivEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallevents));
                    ivPhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallphotos));
                    ivMember.setBackgroundDrawable(getResources().getDrawable(R.drawable.bigmembers));
                    ivDirectMsg.setBackgroundDrawable(getResources().getDrawable(R.drawable.smalldirect_message));

                    if (memberFragment == null) {
                        memberFragment = new MembersFragment();
                    }

                    if (memberFragment.getArguments() == null) {
                        memberFragment.setArguments(bundle);
                    }

                    fragmentTransaction.replace(R.id.fragment_container, memberFragment);
                    break;
                case 4:
                    if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                        ApplicationController.sendTrackerEvent(Constants.GA_GROUP_SHARE_TRACK_ACTION,
                                String.format(Constants.GA_GROUP_SHARE_TRACK, mGroupMember.getName()));
                    }
                    ivMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallmessage));
                    ivEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallevents));
                    ivPhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallphotos));
                    ivMember.setBackgroundDrawable(getResources().getDrawable(R.drawable.bigmembers));
                    ivDirectMsg.setBackgroundDrawable(getResources().getDrawable(R.drawable.smalldirect_message));

                    if (shareFragment == null) {
                        shareFragment = new MembersInviteFragment();
                    }

                    if (shareFragment.getArguments() == null) {
                        shareFragment.setArguments(bundle);
                    }


                    fragmentTransaction.replace(R.id.fragment_container, shareFragment);
                    break;
                case 5:
                    if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                        ApplicationController.sendTrackerEvent(Constants.GA_GROUP_DIRECT_COMPOSE_TRACK_ACTION,
                                String.format(Constants.GA_GROUP_DIRECT_COMPOSE_TRACK, mGroupMember.getName()));
                    }
                    if (Constants.isInternetAvailable()) {
                        if (!mGroupMember.getIsDirectRepliesOn().equalsIgnoreCase("1") && !mGroupMember.getIsDirectRepliesOn()
                                .equalsIgnoreCase("3") && !mGroupMember.getIsDirectRepliesOn().equalsIgnoreCase("4")) {
                            Toast.makeText(this, "Direct Message is switched off for this group.", Toast.LENGTH_SHORT).show();
                        } else if (mGroupMember.getMembersCount() <= 1) {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(TabActivity.this);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setMessage("Please invite a member before sending a direct message.");
                                builder.create().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Intent intent = new Intent(TabActivity.this, DirectMessageActivity.class);
                            intent.putExtra("key_group_members", mGroupMember);
                            TabActivity.this.startActivityForResult(intent, 14);
                        }
                    } else {
                        Toast.makeText(this, "No network connection, please try later.", Toast.LENGTH_SHORT).show();
                    }
                    return;

            }
            headerRectangle.post(new Runnable() {
                @Override
                public void run() {
                    if (index == 4) {
                        headerRectangle.setBackgroundDrawable(new DrawRectangle(headerRectangle, 3));
                    } else {
                        headerRectangle.setBackgroundDrawable(new DrawRectangle(headerRectangle, index));
                    }
                }
            });
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_chats) {
            displayFragment(0);

        } else if (id == R.id.iv_events) {
            displayFragment(1);

        } else if (id == R.id.iv_media) {
            if (mGroupMember != null) {
                if (GroupDB.getInstance().isPhotosAvailable(mGroupMember.getGroupId())) {
                    Intent launchNextActivity = new Intent(this, PhotoGridActivity.class);
                    launchNextActivity.putExtra("key_group_members", mGroupMember);
                    startActivityForResult(launchNextActivity, 0);
                } else {
                    displayFragment(2);
                }
            } else {
                displayFragment(2);
            }

        } else if (id == R.id.iv_members) {
            displayFragment(3);

        } else if (id == R.id.iv_message) {
            displayFragment(5);
        } else if (id == R.id.iv_share) {
            displayFragment(4);

        } else if (id == R.id.iv_settings) {
            if (mGroupMember != null) {

                if (!TextUtils.isEmpty(mGroupMember.getName())) {
                    ApplicationController.sendTrackerEvent(Constants.GA_GROUP_SETTINGS_TRACK_ACTION,
                            String.format(Constants.GA_GROUP_SETTINGS_TRACK, mGroupMember.getName()));
                }
                if (!TextUtils.isEmpty(mGroupMember.getRoleLabel())) {
                    if (mGroupMember.getRoleLabel().equalsIgnoreCase("leader")) {
                        Intent intent = new Intent(context, GroupSettingsActivity.class);
                        intent.putExtra("key_group_members", mGroupMember);
                        startActivityForResult(intent, 200);
                    } else {
                        Intent intent = new Intent(context, GroupMemberSettingsActivity.class);
                        intent.putExtra("key_group_members", mGroupMember);
                        startActivityForResult(intent, 0);
                    }
                }
            } else {
                Toast.makeText(context, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.iv_back) {
            onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {

            String wallpaperURL = DataManager.getInstance().getString("key_wallpaper_" + mGroupMember.getGroupId());

            if (!TextUtils.isEmpty(wallpaperURL) && ivHeaderBackground != null) {
                ImageUtils.displayImage(ivHeaderBackground, wallpaperURL, (int) ApplicationController.screenWidth, 0, 0);

            }

            if (ApplicationController.rateDialogStatus == 2) {
                showRateAppDialog();
            }

            if (resultCode != RESULT_OK) {
                return;
            }
            if (requestCode == 200 && resultCode == RESULT_OK) {
                String name = intent.getStringExtra("group_name");
                if (!TextUtils.isEmpty(name)) {
                    mGroupMember.setName(name);
                    tvName.setText(name);
                }

                String groupCode = intent.getStringExtra("group_code");
                if (!TextUtils.isEmpty(groupCode)) {
                    mGroupMember.setGroupIdentifier(groupCode);
                    tvGroupId.setText("Group Code: " + groupCode);
                }

                String isDirectMsgEnabled = intent.getStringExtra("group_response");
                if (!TextUtils.isEmpty(isDirectMsgEnabled)) {
                    mGroupMember.setIsDirectRepliesOn(isDirectMsgEnabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        try {
            if (isTaskRoot()) {
                startActivity(new Intent(this, GroupListActivity.class));
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }


    public static class BadgeCount {
        public int messageCount;
        public int eventCount;
        public int membersCount;
        public int photosCount;
    }

}
