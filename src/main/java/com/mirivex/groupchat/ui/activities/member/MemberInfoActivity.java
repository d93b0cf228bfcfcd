/*
 * Shows one group member's profile from two parcelables passed in the launching Intent: the member
 * record and the group context it is viewed from. onCreate reads both and sets the title, then
 * initView fills the views and decides which rows and actions appear from the member's role,
 * registration type and user id. Taps route through onClick: compose opens a direct message if the
 * group allows it, change opens role selection for a result handled in onActivityResult, and
 * delete calls deleteUser either directly or through deleteConfirmation's popup. deleteUser posts
 * to the delete feed, and onGsonReceived marks the member inactive in GroupDB and closes the
 * screen; the isRemove field carries the remove-or-block choice from the popup to that callback.
 */
package com.mirivex.groupchat.ui.activities.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.message.DirectMessageActivity;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.ui.activities.setting.MemberUpdateActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.Collections;

public class MemberInfoActivity extends BaseFrameActivity implements View.OnClickListener, OnGsonRetreivedListener {

    private TextView tvName, tvPosition, tvChange, tvRole, tvChild, tvGuest, tvDeleteMember, tvRequestHeader;
    private ImageView ivProfile, ivComposeMessage;
    private EditText etPhone, etEmail, etKnownAs;
    private GroupMember groupMember;
    /**
     * Member shown on this screen; it is changed in place (role label, inactive flag) and then
     * passed on to other activities and GroupDB.
     */
    private Members member;
    private LinearLayout layoutChild, layoutRole, layoutKnownAs, layoutGuest;
    /**
     * Set by the popup before deleteUser and read only when the delete succeeds, to pick the
     * toast; a direct deleteUser("0") call leaves it as it is, true unless a popup choice changed
     * it.
     */
    private boolean isRemove = true;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Keeps the keyboard closed on entry even though the layout holds EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentPane(R.layout.groupchat_member_info);
        Intent in = getIntent();
        groupMember = in.getParcelableExtra("key_group_members");
        member = in.getParcelableExtra("key_member_info");
        // An empty role label is replaced with "Unknown" on the member object itself, so later
        // role checks and the "selected_role" extra see "Unknown" while the title reads "User".
        if (TextUtils.isEmpty(member.getRoleLable())) {
            member.setRoleLable("Unknown");
            titleTextView.setText("User");
        } else {
            titleTextView.setText(member.getRoleLable());
        }
        initView();
    }

    public void initView() {
        layoutChild = findViewById(R.id.layout_child);
        layoutGuest = findViewById(R.id.layout_guest);
        layoutKnownAs = findViewById(R.id.layout_known_as);
        layoutRole = findViewById(R.id.layout_role);
        ivProfile = findViewById(R.id.iv_profile);
        ivComposeMessage = findViewById(R.id.iv_member_compose);
        tvName = findViewById(R.id.tv_name);
        tvPosition = findViewById(R.id.tv_position);
        tvChild = findViewById(R.id.tv_child);
        tvGuest = findViewById(R.id.tv_guest);
        tvRole = findViewById(R.id.tv_role);
        tvChange = findViewById(R.id.tv_change);
        tvDeleteMember = findViewById(R.id.tv_delete_member);
        tvRequestHeader = findViewById(R.id.tv_request_header);
        etPhone = findViewById(R.id.et_phone);
        etEmail = findViewById(R.id.et_email);
        etKnownAs = findViewById(R.id.et_known_as);

        tvName.setText(member.getFirstName() + " " + member.getLastName());
        tvPosition.setText(member.getmRole());
        // Contact values are never shown: the phone field only says whether a number exists, and
        // email always reads "Submitted".
        if (member.getPhone() != null && !member.getPhone().isEmpty()) {
            etPhone.setText("On Record");
        } else {
            etPhone.setText("No Record");
        }
        etEmail.setText("Submitted");

        // Registration type "1" hides the role row; otherwise isUpdateRole "1" shows the
        // pending-leader text with the pending message header, and any other value shows the plain
        // label. An exception from these getters is only logged, so the rest of initView still
        // runs.
        try {
            if (member.getUserRegistrationType() != null && !member.getUserRegistrationType().isEmpty()
                    && member.getUserRegistrationType().equalsIgnoreCase("1")) {
                layoutRole.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(member.getIsUpdateRole())) {
                layoutRole.setVisibility(View.VISIBLE);
                if (member.getIsUpdateRole().equalsIgnoreCase("1")) {
                    tvRole.setText("Leader (Pending Approval)");
                    tvRequestHeader.setVisibility(View.VISIBLE);
                    tvRequestHeader.setText(member.getRolePendingText());
                } else {
                    tvRole.setText(member.getRoleLable());
                    tvRequestHeader.setVisibility(View.GONE);
                }
            } else {
                tvRole.setText(member.getRoleLable());
                tvRequestHeader.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageUtils.loadCircleProfileImage(ivProfile, member.getmPhoto(), member.getFirstName(), member.getLastName(),
                member.getUserId(), Constants.minProfile);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefers the 2x photo URL and falls back to the regular one; with neither set the
                // tap does nothing.
                String url = "";
                if (member.getmPhoto2x() != null && !member.getmPhoto2x().isEmpty()) {
                    url = member.getmPhoto2x();
                } else if (member.getmPhoto() != null && !member.getmPhoto().isEmpty()) {
                    url = member.getmPhoto();
                }
                if (url != null && !url.isEmpty()) {
                    Intent in = new Intent(context, ImagePreviewActivity.class);
                    in.putExtra("image", url);
                    context.startActivity(in);
                }
            }
        });

        String role = member.getRoleLable();
        if ((role != null && !role.isEmpty()) && (role.equalsIgnoreCase("Leader"))) {
            ivComposeMessage.setVisibility(View.GONE);
            tvDeleteMember.setVisibility(View.GONE);
        }

        // Compose and delete are hidden when the member's user id equals Constants.GroupUID
        // (ignoring case) or the role label is Leader. Only the else branch attaches the compose
        // listener; the delete listener is attached further down regardless, on a view that may be
        // GONE.
        if (member.getUserId().equalsIgnoreCase(Constants.GroupUID)
                || ((role != null && !role.isEmpty()) && (role.equalsIgnoreCase("Leader")))) {
            ivComposeMessage.setVisibility(View.GONE);
            tvDeleteMember.setVisibility(View.GONE);
        } else {
            ivComposeMessage.setVisibility(View.VISIBLE);
            ivComposeMessage.setOnClickListener(this);
            tvDeleteMember.setVisibility(View.VISIBLE);
        }

        // getmRole decides the extra rows; when it is empty both rows keep the visibility set in
        // the layout. The is_teamreach boolean resource hides both rows whatever the role.
        String rToAlias = member.getmRole();
        if (!TextUtils.isEmpty(rToAlias)) {
            if (getResources().getBoolean(R.bool.is_teamreach)) {
                layoutChild.setVisibility(View.GONE);
                layoutGuest.setVisibility(View.GONE);
            } else if (rToAlias.equalsIgnoreCase(getString(R.string.parent))) {
                layoutChild.setVisibility(View.VISIBLE);
                layoutGuest.setVisibility(View.GONE);
                // Parents get the children row, guests the association row, and every other role
                // neither.
                tvChild.setText(member.getChildren());
            } else if (rToAlias.equalsIgnoreCase(getString(R.string.guest))) {
                layoutChild.setVisibility(View.GONE);
                layoutGuest.setVisibility(View.VISIBLE);
                tvGuest.setText(member.getGuestAssociation());
            } else {
                layoutChild.setVisibility(View.GONE);
                layoutGuest.setVisibility(View.GONE);
            }
        }

        // The known-as row appears only when alias role names are present.
        if (!TextUtils.isEmpty(member.getAliasRoleNames())) {
            layoutKnownAs.setVisibility(View.VISIBLE);
            etKnownAs.setText(member.getAliasRoleNames());
        } else {
            layoutKnownAs.setVisibility(View.GONE);
        }
        tvDeleteMember.setOnClickListener(this);
        tvChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens MemberUpdateActivity with the member and closes this screen, so returning from the
        // update does not land back on stale data.
        if (v.getId() == R.id.common_topbar_righttext) {
            try {
                if (member != null) {
                    Intent in = new Intent(this, MemberUpdateActivity.class);
                    in.putExtra("key_member_info", member);
                    startActivity(in);
                    finish();
                } else {
                    Toast.makeText(this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.iv_profile) {
            // handled by the profile image's own click listener
        } else if (v.getId() == R.id.iv_member_compose) {
            if (Constants.isInternetAvailable()) {
                // Direct messages are allowed only when the group's isDirectRepliesOn is "1", "3"
                // or "4"; any other value shows the turned-off toast.
                if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("3")
                        || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("4")) {
                    Intent in = new Intent(this, DirectMessageActivity.class);
                    in.putExtra("key_direct_msg_to", true);
                    in.putExtra("key_group_members", groupMember);
                    in.putExtra("key_member_info", member);
                    startActivity(in);
                } else {
                    Toast.makeText(this, "Direct message is turned off for this group.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Internet is not available, please try later.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tv_delete_member) {
            try {
                if (member != null) {
                    if (Constants.isInternetAvailable()) {
                        // A member with join status "1" gets the remove-or-block popup; any other
                        // status is removed at once with reJoinStatus "0".
                        if (member.getJoinStatus().equalsIgnoreCase("1")) {
                            deleteConfirmation();
                        } else {
                            deleteUser("0");
                        }
                    } else {
                        Toast.makeText(this, "Internet is not available, please try later.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tv_change) {
            try {
                if (groupMember != null && member != null) {
                    Intent in = new Intent(this, SelectRolesActivity.class);
                    in.putExtra("key_group_members", groupMember);
                    in.putExtra("key_member_info", member);
                    in.putExtra("isMemberUpdate", true);
                    in.putExtra("selected_role", member.getRoleLable());
                    // Request code 12 is the one onActivityResult checks to apply the chosen role.
                    startActivityForResult(in, 12);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the remove request for this member's group and user id with the given reJoinStatus
     * ("0" from remove, "1" from block). The progress bar shown here is hidden again in
     * onGsonReceived.
     */
    private void deleteUser(String isJoinStatus) {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
        qParams.add(new BasicNameValuePair("gid", member.getGroupId()));
        qParams.add(new BasicNameValuePair("uid", member.getUserId()));
        qParams.add(new BasicNameValuePair("reJoinStatus", isJoinStatus));
        String feedUrl = Constants.buildFeedUrl(this, R.string.group_member_delete_feed, qParams);
        Group group = new Group();
        // Passing this activity as the listener makes the response arrive in onGsonReceived,
        // parsed as a Group.
        new DownloadOrRetreiveTask(this, "delete_member", null, "delete_member", feedUrl, group,
                Group.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object response, int statusCode) {
        progressBar.setVisibility(View.GONE);
        if (statusCode == 200) {
            Group group = (Group) response;
            if (group.getRc() == 0) {
                member.setInactive("1");
                GroupDB.getInstance().addMembers(member.getGroupId(), Collections.singletonList(member));
                if (isRemove) {
                    Toast.makeText(getApplicationContext(), "User removed from the Group.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "User blocked from the Group.", Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                Toast.makeText(getApplicationContext(), group.getRm(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String role = data.getStringExtra("role");
                    if (!TextUtils.isEmpty(role)) {
                        if (role.equalsIgnoreCase("Leader")) {
                            tvRole.setText("Leader (Pending Approval)");
                            // The header needs both stored name parts; if either is empty it is
                            // hidden and only the role text changes.
                            String firstName = DataManager.getInstance().getString("key_first_name",
                                    null);
                            String lastName = DataManager.getInstance().getString("key_last_name",
                                    null);
                            if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                                tvRequestHeader.setVisibility(View.VISIBLE);
                                tvRequestHeader.setText(firstName + " " + lastName + " has changed your status to Leader.");
                                String orignalString = tvRequestHeader.getText().toString();
                                // Splitting on the fixed suffix leaves the name in element 0.
                                // Example: "First Last has changed your status to Leader." gives
                                // "First Last", so the bold span covers characters 0 to 10.
                                String[] searchedText = orignalString.split(" has changed your status to Leader.");
                                if (searchedText[0] != null && !searchedText[0].isEmpty()) {
                                    // bold the name part of the header
                                    Spannable sbText = Spannable.Factory.getInstance().newSpannable(orignalString);
                                    sbText.setSpan(new StyleSpan(Typeface.BOLD), 0, searchedText[0].length(), 0);
                                    tvRequestHeader.setText(sbText);
                                }
                            } else {
                                tvRequestHeader.setVisibility(View.GONE);
                            }
                        } else {
                            tvRole.setText(role);
                            tvRequestHeader.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a full-screen popup that lets a joined member be removed or blocked. Tapping the
     * dimmed backdrop or cancel only dismisses it; remove sets isRemove true and sends "0", and
     * block sets it false and sends "1". Each choice dismisses the popup before the request
     * starts.
     */
    protected void deleteConfirmation() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.block_member_popup, null);
        final PopupWindow popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Drawable alpha runs from 0 to 255, so 127 makes the backdrop about half transparent.
        layout.getBackground().setAlpha(127);
        popupWindow.showAtLocation(new View(context), Gravity.CENTER, 0, 0);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        layout.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isRemove = true;
                deleteUser("0");
            }
        });
        layout.findViewById(R.id.tv_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                isRemove = false;
                deleteUser("1");
            }
        });
    }
}
