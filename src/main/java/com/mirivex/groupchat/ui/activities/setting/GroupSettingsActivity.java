/*
 * Fills the screen at once from a GroupConfig cached in GroupDB, when one exists, then downloads a
 * fresh copy that replaces it on screen and in the database. Each row opens a sub-screen with the
 * current groupMember and groupConfig. onActivityResult writes that screen's answer into
 * groupConfig, and updateView repaints the summary rows. Save builds a request map from
 * groupConfig and the views, posts it in a background task, and on success stores the config,
 * remembers a picked wallpaper for this group and returns the edited values. Until a config
 * exists, clicks only show a wait message.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.event.EventiCALActivity;
import com.mirivex.groupchat.ui.activities.message.MessageResponsesActivity;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Settings of a group. A leader edits the group itself (name, code, type, message responses, photo approval,
 * comments, administrators, admin hours, icon, wallpaper, iCal feeds); everybody sets silence and notifications,
 * and the wallpaper shown on this device.
 * Returns "group_name", "group_code" and "group_response" (IsDirectRepliesOn).
 */
public class GroupSettingsActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener {

    /**
     * Request codes tell onActivityResult which sub-screen answered. Administrators and iCal are
     * started with code 0, which no branch handles.
     */
    private static final int RC_GROUP_TYPE = 1;
    private static final int RC_RESPONSES = 2;
    private static final int RC_SILENCE = 3;
    private static final int RC_ADMIN_HOURS = 4;
    private static final int RC_NOTIFICATIONS = 5;
    private static final int RC_ICON = 6;
    private static final int RC_WALLPAPER = 7;
    /**
     * Indexed by GroupType through index(). For example, "1" shows Private, while a missing or
     * non-numeric type shows Public.
     */
    private static final String[] GROUP_TYPES = {"Public", "Private", "Protected"};
    // IsDirectRepliesOn for each item of R.array.message_responses
    private static final String[] RESPONSE_VALUES = {"3", "1", "0"};

    /**
     * Read from the intent and required, since onCreate checks its role at once. It is protected
     * so the member subclass can use the group id and name.
     */
    protected GroupMember groupMember;
    /**
     * Null until the cache or the download provides it. Every click handler depends on it.
     */
    protected GroupConfig groupConfig;
    /**
     * A role label of "leader", in any case, enables editing and adds the leader fields to the
     * save request.
     */
    private boolean isLeader;
    private EditText etName, etCode;
    private TextView tvGroupType, tvResponses, tvSilence, tvAdminHours;
    private CheckBox chkPhotoApproval, chkComments;
    private ImageView ivIcon;
    private List<String> responses, silenceTypes;
    // a new picture: its URL, or the picture itself in Base64; null while unchanged
    private String icon, wallpaper;
    /**
     * The wallpaper's URL or content Uri string, used on this device. After a successful save it
     * is stored under the group's key even for non-leaders.
     */
    private String wallpaperUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_group_settings);
        setActivityTitle("Group Settings");

        groupMember = getIntent().getParcelableExtra("key_group_members");
        isLeader = "leader".equalsIgnoreCase(groupMember.getRoleLabel());
        responses = Arrays.asList(getResources().getStringArray(R.array.message_responses));
        silenceTypes = Arrays.asList(getResources().getStringArray(R.array.silence_type));

        etName = (EditText) findViewById(R.id.et_group_name);
        etCode = (EditText) findViewById(R.id.et_group_code);
        tvGroupType = (TextView) findViewById(R.id.tv_group_type);
        tvResponses = (TextView) findViewById(R.id.tv_message_responses);
        tvSilence = (TextView) findViewById(R.id.tv_silence);
        tvAdminHours = (TextView) findViewById(R.id.tv_admin_hours);
        chkPhotoApproval = (CheckBox) findViewById(R.id.chk_photo_approval);
        chkComments = (CheckBox) findViewById(R.id.chk_comments);
        ivIcon = (ImageView) findViewById(R.id.iv_group_icon);

        // Non-leaders still see the name and code, but cannot edit them.
        etName.setEnabled(isLeader);
        etCode.setEnabled(isLeader);
        findViewById(R.id.layout_leader_settings).setVisibility(isLeader ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_ical).setVisibility(getResources().getBoolean(R.bool.is_iCal) ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.tv_group_type, R.id.tv_message_responses, R.id.tv_administrators,
                R.id.tv_admin_hours, R.id.tv_group_icon, R.id.tv_ical, R.id.tv_silence, R.id.tv_notifications,
                R.id.tv_wallpaper}) {
            // All rows and Save share onClick, which dispatches on the view id. Save is the top
            // bar's right text, common_topbar_righttext.
            findViewById(id).setOnClickListener(this);
        }
        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Save");
        forwardTextView.setOnClickListener(this);

        groupConfig = GroupDB.getInstance().getGroupSettings(groupMember.getGroupId());
        // The cached config lets the screen fill in immediately. The download below still runs and
        // repaints when it arrives.
        if (groupConfig != null) {
            updateView(true);
        }
        // The reply arrives in onGsonReceived, which the member subclass overrides and passes
        // non-Group results back to.
        retrieveSettings();
    }

    private void retrieveSettings() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        String url = Constants.buildFeedUrl(this, R.string.group_config_feed, params);
        new DownloadOrRetreiveTask(this, "group_config", null, "group_config", url, new GroupConfig(),
                GroupConfig.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object object, int statusCode) {
        progressBar.setVisibility(View.GONE);
        // A failed refresh keeps any cached config silently. The warning appears only when nothing
        // could be shown at all.
        if (statusCode == 200 && object instanceof GroupConfig && ((GroupConfig) object).getRc() == 0) {
            groupConfig = (GroupConfig) object;
            GroupDB.getInstance().addGroupSettings(groupConfig);
            updateView(true);
        } else if (groupConfig == null) {
            Toast.makeText(this, "Unable to load the group settings, please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateView(boolean isLoad) {
        // isLoad is true only when a whole config arrives from the cache or the server. After a
        // sub-screen answers, the unsaved text fields and check boxes are left as the user set
        // them.
        if (isLoad) {
            etName.setText(groupConfig.getName());
            etCode.setText(groupConfig.getGroupIdentifier());
            chkPhotoApproval.setChecked("1".equals(groupConfig.getIsPhotoAutoApprovalOn()));
            chkComments.setChecked("1".equals(groupConfig.getIsCommentsOn()));
        }
        tvGroupType.setText("Group Type: " + GROUP_TYPES[index(groupConfig.getGroupType())]);
        // indexOf gives -1 for an unknown value, and the max clamps it to the first label.
        tvResponses.setText("Message Responses: " + responses.get(
                Math.max(0, Arrays.asList(RESPONSE_VALUES).indexOf(groupConfig.getIsDirectRepliesOn()))));
        tvSilence.setText("Silence Notifications: " + silenceTypes.get(index(groupConfig.getSilenceType())));
        tvAdminHours.setText("Admin Hours: " + ("1".equals(groupConfig.getIsAvailableHoursOn())
                ? groupConfig.getStartTime() + " - " + groupConfig.getEndTime() : "Off"));
        // Once a new icon has been picked, the server's icon is not loaded over the picked
        // preview.
        if (icon == null && !TextUtils.isEmpty(groupConfig.getIcon())) {
            Picasso.with(this).load(groupConfig.getIcon()).placeholder(R.drawable.imageprogress)
                    .transform(new CircleTransform()).into(ivIcon);
        }
    }

    /**
     * Parses a stored number as a list index. Negatives, non-numbers and null (parseInt throws for
     * null) all give 0. For example, "2" gives 2, while "-1" and "abc" give 0.
     */
    private static int index(String value) {
        try {
            return Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch reads groupConfig, so clicks before the first load only show a message.
        if (groupConfig == null) {
            Toast.makeText(this, "Loading the group settings, please wait.", Toast.LENGTH_SHORT).show();
            return;
        }
        int id = v.getId();
        Intent intent = null;
        int requestCode = 0;
        if (id == R.id.tv_group_type) {
            intent = new Intent(this, GroupTypeActivity.class).putExtra("group_type", groupConfig.getGroupType());
            requestCode = RC_GROUP_TYPE;
        } else if (id == R.id.tv_message_responses || id == R.id.tv_silence) {
            boolean isResponses = id == R.id.tv_message_responses;
            intent = new Intent(this, MessageResponsesActivity.class);
            // One selection screen serves both lists: type 0 for message responses and 1 for
            // silence, with the current label passed as the preselected value.
            intent.putExtra("type", isResponses ? 0 : 1);
            intent.putExtra("selected_value", isResponses
                    ? responses.get(Math.max(0, Arrays.asList(RESPONSE_VALUES).indexOf(groupConfig.getIsDirectRepliesOn())))
                    : silenceTypes.get(index(groupConfig.getSilenceType())));
            requestCode = isResponses ? RC_RESPONSES : RC_SILENCE;
        } else if (id == R.id.tv_administrators) {
            intent = new Intent(this, AdministratorsActivity.class);
        } else if (id == R.id.tv_admin_hours) {
            intent = new Intent(this, AdminHoursActivity.class);
            requestCode = RC_ADMIN_HOURS;
        } else if (id == R.id.tv_notifications) {
            intent = new Intent(this, AdvancedActivity.class);
            requestCode = RC_NOTIFICATIONS;
        } else if (id == R.id.tv_group_icon || id == R.id.tv_wallpaper) {
            intent = new Intent(this, GroupIconsPickerActivity.class);
            // Picker mode 0 is the group icon and 2 is the wallpaper. The request code decides
            // which field the answer fills.
            intent.putExtra("key_icon_picker", id == R.id.tv_group_icon ? 0 : 2);
            requestCode = id == R.id.tv_group_icon ? RC_ICON : RC_WALLPAPER;
        } else if (id == R.id.tv_ical) {
            intent = new Intent(this, EventiCALActivity.class);
        } else if (id == R.id.common_topbar_righttext) {
            // The map is built here on the UI thread, because it reads the views, and only then
            // handed to the background task.
            new SaveSettingsTask(getSettings()).execute();
        }
        if (intent != null) {
            intent.putExtra("key_group_members", groupMember);
            intent.putExtra("key_group_config", groupConfig);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen, or one that returns no data, leaves the config unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == RC_GROUP_TYPE) {
            groupConfig.setGroupType(data.getStringExtra("group_type"));
        } else if (requestCode == RC_RESPONSES) {
            // The returned label is mapped back to its value by position. For example, picking the
            // second label stores "1".
            groupConfig.setIsDirectRepliesOn(RESPONSE_VALUES[responses.indexOf(data.getStringExtra("selected_value"))]);
        } else if (requestCode == RC_SILENCE) {
            // Silence is stored as the label's position, e.g. picking the third label stores "2".
            groupConfig.setSilenceType(String.valueOf(silenceTypes.indexOf(data.getStringExtra("selected_value"))));
        } else if (requestCode == RC_ADMIN_HOURS) {
            // saved by the admin hours screen itself
            groupConfig.setIsAvailableHoursOn(data.getStringExtra("AvailableHoursOn"));
            groupConfig.setStartTime(data.getStringExtra("from_date"));
            groupConfig.setEndTime(data.getStringExtra("to_date"));
        } else if (requestCode == RC_NOTIFICATIONS) {
            // The notifications screen hands back a whole config, which replaces the current
            // object rather than being merged field by field.
            groupConfig = data.getParcelableExtra("key_group_config");
        } else if (requestCode == RC_ICON) {
            // A preset arrives with a "url" extra and is sent as that URL. A picked photo is sent
            // as Base64, or as null if encoding fails. The preview always loads the data Uri.
            icon = data.hasExtra("url") ? data.getStringExtra("url") : toBase64(data.getData());
            Picasso.with(this).load(data.getData()).transform(new CircleTransform()).into(ivIcon);
        } else if (requestCode == RC_WALLPAPER) {
            wallpaper = data.hasExtra("url") ? data.getStringExtra("url") : toBase64(data.getData());
            // Keeps the source, not the Base64, so the saved wallpaper can be shown on this
            // device.
            wallpaperUri = data.hasExtra("url") ? data.getStringExtra("url") : data.getData().toString();
        }
        updateView(false);
    }

    private String toBase64(Uri uri) {
        try {
            // The picture is decoded from the Uri, then compressed, then encoded. Any exception
            // along the way gives null.
            return Constants.getBase64Image(Constants.compressBitmap(Constants.decodeSampledBitmap(this, uri)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The request fields, named as the settings' own fields; admin hours and replies keep their short names.
     */
    private Map<String, String> getSettings() {
        // Silence and the notification flags are sent for every member. The remaining fields are
        // added only for a leader.
        Map<String, String> params = new HashMap<>();
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupConfig.getGroupId());
        // The device's time zone id is sent with every save, alongside the admin hours.
        params.put("tz", TimeZone.getDefault().getID());
        params.put("action", "settings");
        params.put("SilenceType", groupConfig.getSilenceType());
        params.put("IsLeaderOnlyNOn", groupConfig.getIsLeaderOnlyNOn());
        params.put("IsMemberOnlyNOn", groupConfig.getIsMemberOnlyNOn());
        params.put("IsMNOn", groupConfig.getIsMNOn());
        params.put("IsCNOn", groupConfig.getIsCNOn());
        params.put("IsENOn", groupConfig.getIsENOn());
        params.put("IsPNOn", groupConfig.getIsPNOn());
        params.put("IsLNOn", groupConfig.getIsLNOn());
        if (isLeader) {
            // Wallpaper and Photo stay null when no new picture was chosen in this session.
            params.put("Wallpaper", wallpaper);
            // Name and code are taken trimmed from the text fields, not from groupConfig, which
            // still holds the loaded values.
            params.put("Name", etName.getText().toString().trim());
            params.put("GroupIdentifier", etCode.getText().toString().trim());
            params.put("GroupType", groupConfig.getGroupType());
            params.put("dr", groupConfig.getIsDirectRepliesOn());
            params.put("ag", groupConfig.getIsMemberAgeLimitOn());
            params.put("ah", groupConfig.getIsAvailableHoursOn());
            params.put("st", groupConfig.getStartTime());
            params.put("et", groupConfig.getEndTime());
            params.put("IsPhotoAutoApprovalOn", chkPhotoApproval.isChecked() ? "1" : "0");
            params.put("IsCommentsOn", chkComments.isChecked() ? "1" : "0");
            params.put("Photo", icon);
        }
        return params;
    }

    /**
     * Posts the settings map with the network call off the UI thread. The reply is handled back on
     * the UI thread in onPostExecute.
     */
    private class SaveSettingsTask extends AsyncTask<Void, Void, String> {
        private final Map<String, String> params;

        SaveSettingsTask(Map<String, String> params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Blocking request that returns the response body as a string.
            return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(GroupSettingsActivity.this,
                    R.string.group_settings_feed), NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            Group group;
            try {
                // A malformed body is treated the same as no body at all.
                group = new Gson().fromJson(response, Group.class);
            } catch (JsonParseException e) {
                group = null;
            }
            // On failure the screen stays open with its edits, so the user can save again.
            if (group == null || group.getRc() != 0) {
                Toast.makeText(GroupSettingsActivity.this, group != null ? group.getRm()
                        : "Unable to update group settings", Toast.LENGTH_SHORT).show();
                return;
            }
            // The leader fields read from the views are copied into groupConfig only now, after
            // the server has accepted them. The other settings were already written into it by
            // onActivityResult.
            if (isLeader) {
                groupConfig.setName(params.get("Name"));
                groupConfig.setGroupIdentifier(params.get("GroupIdentifier"));
                groupConfig.setIsPhotoAutoApprovalOn(params.get("IsPhotoAutoApprovalOn"));
                groupConfig.setIsCommentsOn(params.get("IsCommentsOn"));
            }
            GroupDB.getInstance().addGroupSettings(groupConfig);
            // Stored only when a wallpaper was picked in this session, under a per-group key; for
            // example, group "42" uses "key_wallpaper_42".
            if (wallpaperUri != null) {
                DataManager.getInstance().setString("key_wallpaper_" + groupConfig.getGroupId(), wallpaperUri);
            }
            Toast.makeText(GroupSettingsActivity.this, "Group settings updated successfully.", Toast.LENGTH_SHORT).show();
            Intent result = new Intent();
            result.putExtra("group_name", groupConfig.getName());
            result.putExtra("group_code", groupConfig.getGroupIdentifier());
            // group_response carries IsDirectRepliesOn, which is one of RESPONSE_VALUES when it
            // was set on this screen.
            result.putExtra("group_response", groupConfig.getIsDirectRepliesOn());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
