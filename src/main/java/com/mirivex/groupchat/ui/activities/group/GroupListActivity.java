/*
 * Shows the signed-in user's groups in three sections (leader, member and swn rows) drawn from the
 * local GroupDB and kept current from a server feed. onCreate picks a layout from the is_teamreach
 * resource flag and may send the user to an activation-code or affiliation screen instead of
 * calling initViews. Each onResume runs loadData, which either draws cached rows and asks
 * BackgroundUpdateIntentService for an update, or calls retrieveFeed to download the list. Replies
 * arrive in onGsonReceived or BackgroundUpdateResultReceiver, and both end in setView rebuilding
 * every row from the database. The group field holds the latest reply, and joinRequest tells
 * onGsonReceived whether that reply answers a join by code or a list fetch.
 */
package com.mirivex.groupchat.ui.activities.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.denali.DenaliNotificationActivity;
import com.mirivex.groupchat.ui.activities.message.NewMessageActivity;
import com.mirivex.groupchat.ui.activities.user.ActivationCodeActivity;
import com.mirivex.groupchat.ui.activities.user.AffiliationActivity;
import com.mirivex.groupchat.ui.activities.user.RegisterUserActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnGsonRetreivedListener so that each DownloadOrRetreiveTask started here reports to
 * onGsonReceived, and View.OnClickListener so one onClick serves the header icons, the search
 * controls and the create and join buttons, told apart by view id.
 */
public class GroupListActivity extends BaseFrameActivity implements OnGsonRetreivedListener,
        View.OnClickListener {
    private EditText etGroupSearch;
    private ImageView ivCompose;
    private ImageView ivAdd;
    private ImageView ivProfile;
    private TextView tvGroupSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 0 means showProgress and hideProgress use progressBar, and any other value means they use
     * the swipe-refresh spinner. Pull-to-refresh sets it to 1 and hideProgress puts it back to 0.
     */
    private int progressType = 0;

    private LinearLayout leaderView;
    private LinearLayout memberView;
    private LinearLayout swnView;
    private LinearLayout layoutCreateJoin;
	
    /**
     * Refilled from db by every setView; the compose handler reads leaderGroups and memberGroups,
     * so it sees the rows as last drawn.
     */
    private List<GroupMember> leaderGroups;
    private List<GroupMember> memberGroups;
    private List<GroupMember> swnGroups;

	/**
	 * Latest feed reply: retrieveFeed replaces it with an empty Group before each download and
	 * onGsonReceived overwrites it. onClick passes it in bundles, and showAlert reads the joined
	 * group's details from it.
	 */
	private Group group;
    private GroupDB db;
    private ProgressBar progressBar;
    /**
     * Group id of the row the user last opened, sent as key_last_visited_group with every
     * background update request; it stays null until a row is opened.
     */
    private String lvgid;
    private NestedScrollView mNestedScrollView;
    private View rootLayout;
    private TextView tvKeybSearch;

    /**
     * Passed to the background service in the intent so the service can report back; its Handler
     * is made on the UI thread, so onReceiveResult runs there.
     */
    private BackgroundUpdateResultReceiver mResultReceiver;
    private TextView tvCreate;
    private TextView tvJoin;
    /**
     * Set by joinGroup and cleared in onGsonReceived once the join reply is handled; while it is
     * true, a reply is shown as a dialog and not stored as the group list.
     */
    private boolean joinRequest = false;
    private TextView tvGroupCreateMessage;
    /**
     * Read again from key_first_visit at the start of each setView, which then stores false, so
     * only one render after the flag is set takes the reset path.
     */
    private boolean isFirstVisit = false;
    /**
     * Set to "ua" by accept and "m" by decline just before AcceptRejectTask starts; submitRequest
     * reads it on the background thread as the rt parameter.
     */
    private String roleUpdate;

    /**
     * Delays attaching layoutListener by one second; onDestroy drops its pending callbacks.
     */
    private Handler keyboardHandler = new Handler();

    // Shows the keyboard search button while the soft keyboard is open
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int threshold = Utils.dipConverter(context, 200);
            // Height of the window root minus the activity root plus 60 dp. With density 2, a 1920
            // px window and an 1000 px layout, 1920 - (1000 + 120) = 800, which is above a 400 px
            // threshold, so the button shows.
            float heightDiff = rootLayout.getRootView().getHeight()
                    - (rootLayout.getHeight() + ApplicationController.density * 60.0F);
            if (heightDiff > threshold) {
                tvKeybSearch.setVisibility(View.VISIBLE);
            } else {
                tvKeybSearch.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Chooses the layout, sets the user id used by all feed and database calls, and then either
     * builds the list screen or hands off to another screen.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // With the flag, setContentView replaces the whole content and rootLayout is
        // group_list_layout; otherwise the layout goes inside the base frame and rootLayout is
        // baseframe_layout. layoutListener measures whichever root is set here.
        if (getResources().getBoolean(R.bool.is_teamreach)) {
            setContentView(R.layout.groupchat_list_layout);
            ImageView ivLogo = this.findViewById(R.id.iv_logo);
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.teamreach_groups_background));
            ivLogo.setVisibility(View.VISIBLE);
            rootLayout = this.findViewById(R.id.group_list_layout);
        } else {
            setContentPane(R.layout.groupchat_list_layout);
            ImageView ivLogo = this.findViewById(R.id.iv_logo);
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.groups_background));
            // Removes the frame's own background so the window drawable set just above shows
            // through.
            findViewById(R.id.common_baseframe_mainlayout).setBackgroundDrawable(null);
            ivLogo.setVisibility(View.GONE);
            LinearLayout headerBox = findViewById(R.id.layout_header_box);
            // The header box and its params are checked for null; when present, it gets 13 dp
            // margins on the left, top and right and none at the bottom.
            if (headerBox != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerBox.getLayoutParams();
                if (params != null) {
                    int margin = Utils.dipConverter(this, 13);
                    params.setMargins(margin, margin, margin, 0);
                    headerBox.setLayoutParams(params);
                }
            }
            TextView tvTitle = (TextView) this.findViewById(R.id.common_topbar_title);
            tvTitle.setText(getResources().getString(R.string.groups));
            rootLayout = this.findViewById(R.id.baseframe_layout);
        }
        // Null when key_uid is unset; onResume finishes the activity when this is empty, and every
        // db call and feed request is keyed on it.
        Constants.GroupUID =	DataManager.getInstance().getString("key_uid", null);
        db = GroupDB.getInstance();
        // Created before the branch, so it exists on every path, including those that leave for
        // another screen.
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());

        if (getResources().getBoolean(R.bool.is_teamreach)) {
            initViews();
        } else {
            // With no active flag and a stored uid, a role other than faculty_staff and coach with
            // the group flag on gets the list. Other roles store key_active false and go to the
            // activation-code screen when the group flag is on or key_is_auto_approval is 1, else
            // to affiliation. For example, role coach, flag off and auto approval 0 leads to
            // AffiliationActivity. An active user, or one with no uid, gets initViews.
            String uid = DataManager.getInstance().getString("key_uid", null);
            String userRole = DataManager.getInstance().getString("key_user_role", "");
            DataManager.getInstance().getString("key_email", "");
            if (!DataManager.getInstance().getBoolean("key_active", false)
                    && uid != null) {
                if (!userRole.equalsIgnoreCase(getString(R.string.faculty_staff))
                        && !userRole.equalsIgnoreCase(getString(R.string.coach))
                        && ApplicationController.isGroupFlagOn) {
                    initViews();
                } else {
                    DataManager.getInstance().setBoolean("key_active", false);
                    if (ApplicationController.isGroupFlagOn) {
                        startNextActivity(true);
                    } else if (DataManager.getInstance().getInt("key_is_auto_approval", 0) == 1) {
                        startNextActivity(true);
                    } else {
                        startNextActivity(false);
                    }
                }
            } else {
                initViews();
            }
        }
	}

	/**
	 * Opens the activation-code screen when true and the affiliation screen when false, both with
	 * is_update set, then finishes this activity so the list is never shown.
	 */
	private void startNextActivity(boolean startActivationCode) {
        Intent intent;
        if (startActivationCode) {
            intent = new Intent(this, ActivationCodeActivity.class);
        } else {
            intent = new Intent(this, AffiliationActivity.class);
        }
        intent.putExtra("is_update", true);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * Finds the views and wires every listener; onResume touches etGroupSearch, so this must have
     * run before the search box is used.
     */
    private void initViews() {
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());
        db = GroupDB.getInstance();

        mNestedScrollView = this.findViewById(R.id.scroll_view);
        layoutCreateJoin = findViewById(R.id.layout_create_join);
        tvCreate = findViewById(R.id.btn_create_group);
        tvJoin = findViewById(R.id.btn_search_group);
        tvGroupCreateMessage = findViewById(R.id.tv_group_create_message);

        leaderView = (LinearLayout)findViewById(R.id.group_leader_list_place_holder);
        memberView = (LinearLayout)findViewById(R.id.group_member_list_place_holder);
        swnView = (LinearLayout)findViewById(R.id.layout_swn_group);
        etGroupSearch = (EditText)findViewById(R.id.et_group_search);
        tvGroupSearch = (TextView)findViewById(R.id.tv_group_search);
        ivCompose = (ImageView)findViewById(R.id.iv_group_compose);
        ivAdd = (ImageView)findViewById(R.id.iv_group_add);
        ivProfile = (ImageView)findViewById(R.id.iv_group_profile);

        progressBar = (ProgressBar)findViewById(R.id.group_list_progress);
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout = this.findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.orange),
                ContextCompat.getColor(this, R.color.green), ContextCompat.getColor(this, R.color.blue));
        // Sets progressType to 1 before loadData so the progress calls drive the swipe spinner and
        // not the progress bar.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                progressType = 1;
                loadData();
            }
        });
        ivCompose.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        tvKeybSearch = (TextView) findViewById(R.id.tv_bottombar_search);
        tvGroupSearch.setOnClickListener(this);
        // The keyboard's search action submits the typed code through joinGroup; returning true
        // consumes the action, while other actions fall through.
        etGroupSearch.setOnEditorActionListener(new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    joinGroup();
                    return true;
                }
                return false;
            }

        });
        tvKeybSearch.setOnClickListener(this);

        // The cursor stays hidden until the user types or taps the field, and scrolling hides it
        // again.
        etGroupSearch.setCursorVisible(false);
        etGroupSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // tvGroupSearch clears the box when tapped, so it is shown only while there is
                // text.
                if (s.length() > 0) {
                    tvGroupSearch.setVisibility(View.VISIBLE);
                    etGroupSearch.setCursorVisible(true);
                } else {
                    tvGroupSearch.setVisibility(View.GONE);
                    etGroupSearch.setCursorVisible(false);
                }

                // Removes spaces as they are typed, so "AB 12" becomes "AB12" with the cursor at
                // the end. The setText call runs this watcher again, and that second pass finds no
                // space and stops.
                if (etGroupSearch.getText().toString().contains(" ")) {
                    etGroupSearch.setText(etGroupSearch.getText().toString().replaceAll(" ", ""));
                    etGroupSearch.setSelection(etGroupSearch.getText().length());
                }
            }
        });

        etGroupSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etGroupSearch.setCursorVisible(true);
            }
        });

        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                etGroupSearch.setCursorVisible(false);
            }
        });

        // A stored uid with no email starts the background service with update type 9 and no
        // receiver, so no reply comes back here; onGsonReceived stores an email when a list reply
        // carries one.
        String uid = DataManager.getInstance().getString("key_uid", "");
        String email = DataManager.getInstance().getString("key_email", "");
        if (!TextUtils.isEmpty(uid) && TextUtils.isEmpty(email)) {
            Intent intent = new Intent(this, BackgroundUpdateIntentService.class);
            intent.putExtra("key_update_type", 9);
            startService(intent);
        }

        // Attaches layoutListener one second after setup, only if a root view was found.
        keyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootLayout != null) {
                    rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            }
        }, 1 * 1000);
    }

	/**
	 * Registered only between onResume and onPause; a "group_list" broadcast starts background
	 * update type 1, whose result comes back through BackgroundUpdateResultReceiver and redraws
	 * the list.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
            startBackgroundUpdateService(1);
        }
	};
	
	/**
	 * Runs on every return to the screen, so coming back from a group or another screen reloads
	 * the list. Any exception in registering, clearing or loading skips the remaining steps and is
	 * only printed. An empty user id then closes the screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("group_list");
	        registerReceiver(receiver, filter);
            // Clearing the text fires afterTextChanged, which also hides the clear control and the
            // cursor.
            etGroupSearch.setText("");
            tvGroupSearch.setVisibility(View.GONE);
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(Constants.GroupUID)) {
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws when the receiver was never registered, for example when
			// registration in onResume failed, so the call is wrapped.
			if (receiver != null){
				unregisterReceiver(receiver);
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bData = new Bundle();
		bData.putInt("key_type", 1);	
		bData.putParcelable("key_group", group);	
		if (v.getId() == R.id.iv_group_compose)
        {
			Intent intent = new Intent(context, NewMessageActivity.class);			
			intent.putExtra("title", "New Message");

            ArrayList<GroupMember> activeMemberGroups = new ArrayList<>();
            // Leader groups qualify when getIsDirectRepliesOn is "1", "3" or "4". Member groups
            // need "4", inactive "0" and easy-member status 0, so a member group with "3" is left
            // out while a leader group with "3" is kept.
            if (leaderGroups != null && !leaderGroups.isEmpty()) {
                for (GroupMember member: leaderGroups) {
                    if (member.getIsDirectRepliesOn().equalsIgnoreCase("1")
                            || member.getIsDirectRepliesOn().equalsIgnoreCase("3")
                            || member.getIsDirectRepliesOn().equalsIgnoreCase("4")) {
                        activeMemberGroups.add(member);
                    }
                }
            }
            if (memberGroups != null && !memberGroups.isEmpty()) {
                for (GroupMember member: memberGroups) {
                    if (member.getIsDirectRepliesOn().equalsIgnoreCase("4")
                            && member.getInactive().equalsIgnoreCase("0")
                            && member.getEasyMemberStatus() == 0) {
                        activeMemberGroups.add(member);
                    }
                }
            }
			// With at least one group, NewMessageActivity gets the list. Otherwise a toast appears
			// only when the last reply's member list is non-empty, worded for one group or
			// several, and nothing is shown when it is empty.
			if (!activeMemberGroups.isEmpty()) {
                intent.putExtra("key_new_msg_from", true);
                intent.putParcelableArrayListExtra("key_group", activeMemberGroups);
                startActivityForResult(intent, 0);
            } else {
                if (group != null && group.getMembers() != null
                        && !group.getMembers().isEmpty()) {
                    if (group.getMembers().size() == 1) {
                        Toast.makeText(context, "Message creation is turned off for this group.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Message creation is turned off for these groups.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else if (v.getId() == R.id.iv_group_add)
        {
			// Hands the last feed reply to showGroupSelectionPopup in a bundle under key_group.
			Bundle bundle = new Bundle();
			bundle.putParcelable("key_group", group);
			showGroupSelectionPopup(bundle);
        } else if (v.getId() == R.id.iv_group_profile) {
            // Uses request code 100, but onActivityResult ignores request codes and only checks
            // the rating dialog state.
            Intent intent = new Intent(context, RegisterUserActivity.class);
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.tv_group_search) {
            etGroupSearch.setText("");
            tvGroupSearch.setVisibility(View.GONE);
        } else if (v.getId() == R.id.common_topbar_leftarrow) {
			finish();
		} else if (v.getId() == R.id.btn_create_group) {
			Intent intent = new Intent(context, CreateGroupActivity.class);
			intent.putExtra("is_from_list", true);			
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.btn_search_group) {
            // Opens the group search screen and toggles the soft keyboard with SHOW_FORCED.
            startActivity(new Intent(this, SearchGroupActivity.class));
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } else if (v.getId() == R.id.tv_bottombar_search) {
            // The keyboard bar's search button submits the typed code and then toggles the
            // keyboard using the focused view's window token.
            joinGroup();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
	}

    /**
     * Stores "0" under server_timestamp, detaches the layout listener and drops the handler's
     * pending runnable so the delayed attach cannot run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().setString("server_timestamp", "0");
        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        if (keyboardHandler != null) {
            keyboardHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The progress bar is hidden first in every case, and only a 200 response with a non-null
     * object is read. A join reply with rc 1 or 2 shows the server's rm text in a plain dialog. rc
     * 0 shows the success dialog, whose OK button resets the group's unread count and reloads the
     * list. Any other rc shows a prompt to re-enter the code.
     */
    @Override
    public void onGsonReceived(Object gsonObject, int responseCode) {
        try {
            progressBar.setVisibility(View.GONE);
            if (responseCode == 200 && gsonObject != null) {
                group = (Group)gsonObject;
                if (joinRequest) {
                    if (group.getRc() == 1 || group.getRc() == 2) {
                        showAlert(0, null, group.getRm(), "OK");
                    } else if (group.getRc() == 0) {
                        if (group != null && group.getGroupdetails() != null
                                && !TextUtils.isEmpty(group.getGroupdetails().getName())) {
                            showAlert(1, "Congratulations", "You have successfully joined\n"
                                    + group.getGroupdetails().getName(), "OK");
                        } else {
                            showAlert(1, "Congratulations", "You have successfully joined the group.", "OK");
                        }
                    } else {
                        showAlert(0, null, "Please try entering the Group Code again or contact a group member for the code.",
                                "OK");
                    }
                    joinRequest = false;
                    return;
                }
                // For a list reply with rc 0, the server timestamp is saved as the next ts
                // parameter, the post size limit and any email are stored, and the rating status
                // is checked. When leaders or members are present, the rows are written to db and
                // redrawn.
                if (group.getRc() == 0) {
                    GroupDB.getInstance().addGroupListTimestamp(Constants.GroupUID, group.getServer_timestamp());
                    DataManager.getInstance().setInt("key_post_max_size", group.getPost_max_size());
                    if (!TextUtils.isEmpty(group.getUemail())) {
                        DataManager.getInstance().setString("key_email", group.getUemail());
                        // Cleared whenever a non-empty email arrives in the reply.
                        ApplicationController.securityToken = null;
                    }
                    if (!TextUtils.isEmpty(group.getUemail())) {
                        DataManager.getInstance().setString("key_email", group.getUemail());
                        ApplicationController.securityToken = null;
                    }
                    updateAppRateStatus(group.getRatingStatus());
                    hideProgress();
                    if (group.getLeaders() != null || group.getMembers() != null) {
                        addGroupsToDb();
                        setView();
                        return;
                    }
                }
            }
            // Every other outcome, such as a 500 response or a non-zero rc, hides progress and
            // redraws from whatever db already holds.
            hideProgress();
            setView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Runs after any started screen returns, whatever its request code; a rating state set to 1 by
     * updateAppRateStatus is moved to 2 and the rate dialog is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ApplicationController.rateDialogStatus > 0) {
            ApplicationController.rateDialogStatus = 2;
            showRateAppDialog();
        }
    }

    /**
     * Receives results from BackgroundUpdateIntentService; only resultCode 0 is handled, and the
     * list is redrawn from db only while the activity is alive.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {
        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 0) {
                try {
                    // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
                    // just isFinishing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!isDestroyed() && !isFinishing()) {
                            String ratingStatus = resultData.getString("RatingStatus");
                            updateAppRateStatus(ratingStatus);
                            setView();
                        }
                    } else if (!isFinishing()) {
                        String ratingStatus = resultData.getString("RatingStatus");
                        updateAppRateStatus(ratingStatus);
                        setView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Update type 1 comes from loadData and the broadcast, and type 8 from updateAppRateStatus.
     * Every request carries lvgid and mResultReceiver, so results return to onReceiveResult.
     */
    private void startBackgroundUpdateService(int updateType) {
        try {
            Intent intent = new Intent(this, BackgroundUpdateIntentService.class);
            intent.putExtra("key_update_type", updateType);
            intent.putExtra("key_last_visited_group", lvgid);
            intent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a rating status of "1", ignoring case: it requests update type 8, sets the
     * rating state to 1 and starts the countdown timer. Null, empty or any other value does
     * nothing.
     */
    private void updateAppRateStatus(String ratingStatus) {
	    if (!TextUtils.isEmpty(ratingStatus) &&
                ratingStatus.equalsIgnoreCase("1")) {
            startBackgroundUpdateService(8);
            ApplicationController.rateDialogStatus = 1;
            ApplicationController.rateAppCountDownTimer.start();
        }
    }

	/**
	 * Type 0 is an informational dialog and type 1 follows a successful join; the title is
	 * optional and nothing is shown while the activity is finishing. Every OK press clears the
	 * search box.
	 */
	private void showAlert(final int type, String title, String message, String actionText) {
        try {
            if (!isFinishing()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                if (!TextUtils.isEmpty(title)) {
                    adb.setTitle(title);
                }
                adb.setMessage(message);
                adb.setPositiveButton(actionText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        etGroupSearch.setText("");
                        if (type == 1) {
                            etGroupSearch.setText("");
                            // The stored unread count for the joined group is set to the server's
                            // count, so setView's server-minus-stored difference starts at zero.
                            // With 7 unread on the server, no count shows until the server reports
                            // more than 7; the list is then downloaded again.
                            if (group != null && group.getGroupdetails() != null && !TextUtils.isEmpty(group.getGroupdetails().getGroupId())) {
                                GroupDB.resetUnreadCount(group.getGroupdetails().getGroupId());
                                GroupDB.setUnreadCount(group.getGroupdetails().getGroupId(),
                                        group.getGroupdetails().getUnreadCount(), false);
                            }
                            retrieveFeed();
                        }
                    }
                });
                adb.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Writes leaders and members through addGroup and the swn list through addSwnGroup, all keyed
     * by the user id; nothing is written when the id is empty. setView reads these rows back right
     * after.
     */
    private void addGroupsToDb() {
		if (!TextUtils.isEmpty(Constants.GroupUID)) {
			if (group.getLeaders() != null && !group.getLeaders().isEmpty()) {
				for (GroupMember members : group.getLeaders()) {
	                db.addGroup(Constants.GroupUID, members);
				}				
			}
			if (group.getMembers() != null && !group.getMembers().isEmpty()) {
				for (GroupMember members : group.getMembers()) {
	                db.addGroup(Constants.GroupUID, members);
				}				
			}
            if (group.getSWNGroup() != null && !group.getSWNGroup().isEmpty()) {
                for (GroupMember member: group.getSWNGroup()) {
                    db.addSwnGroup(Constants.GroupUID, member);
                }
            }
        }
	}
	
	/**
	 * Uses progressBar for ordinary loads and the swipe spinner after pull-to-refresh, as picked
	 * by progressType.
	 */
	private void showProgress() {
		if (progressType == 0) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			mSwipeRefreshLayout.setRefreshing(true);
		}
	}

	/**
	 * After a swipe refresh this also puts progressType back to 0, so later loads use the progress
	 * bar again.
	 */
	private void hideProgress() {
		if (progressType == 0) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressType = 0;
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * With cached rows, the list is drawn at once, progress ends and background update type 1
	 * fetches fresh data, so a swipe refresh stops spinning before that update finishes. With an
	 * empty cache, the list is downloaded when the network is reachable; otherwise progress just
	 * ends and the sections stay empty.
	 */
	private void loadData() {
		List<GroupMember> members1 = db.getAllGroups(Constants.GroupUID);
        if (members1 != null && !members1.isEmpty()) {
        	setView();
        	hideProgress();
            startBackgroundUpdateService(1);
        } else {
            if (Constants.isInternetAvailable()) {
                retrieveFeed();
            } else {
                hideProgress();
            }
        }
	}

	private void joinGroup() {
		// Set before the task starts so onGsonReceived treats the reply as a join answer.
		joinRequest = true;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        // Sends the code as typed, with spaces already removed by the watcher; an empty box is
        // sent as an empty gi.
        params.add(new BasicNameValuePair("gi", etGroupSearch.getText().toString()));
        String url = Constants.buildFeedUrl(context, R.string.group_join_feed, params);
        new DownloadOrRetreiveTask(context, "join_group", null, "group_members", url,
                new Group(), Group.class, true, GroupListActivity.this).execute();
        // Shows progressBar directly and not through showProgress, so a join never uses the swipe
        // spinner.
        progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears all three sections and rebuilds them from db so repeated calls never duplicate rows.
	 * It also totals unread counts for the stored badge values and stops on the first exception,
	 * leaving whatever was drawn so far.
	 */
	private void setView() {
		try {
            Constants.IS_GROUP_LIST_LOAD = false;
			final LayoutInflater inflater = (LayoutInflater) getSystemService(GroupListActivity.LAYOUT_INFLATER_SERVICE);
            leaderView.removeAllViews();
            memberView.removeAllViews();
            swnView.removeAllViews();
            isFirstVisit = DataManager.getInstance().getBoolean("key_first_visit", false);
            // A leader row's subtitle is its role label when getIsGroupApproved is "1", and
            // "Pending approval" otherwise.
            leaderGroups = db.getGroups(Constants.GroupUID, "Leader");
            int pos = 0;
            int badgeCount = 0;
            int totalUnreadCount = 0;
            int totalDetectedUnreadCount = 0;
            if (leaderGroups != null) {
                pos = 0;
                for (final GroupMember groupMember: leaderGroups) {
                    pos++;
                    View child = inflater.inflate(R.layout.common_group_row, null);
                    ((TextView)child.findViewById(R.id.groupchat_row_title)).setText(groupMember.getName());
                    if (groupMember.getIsGroupApproved().equalsIgnoreCase("1")) {
                        ((TextView)child.findViewById(R.id.groupchat_row_sub_title)).setText(groupMember.getRoleLabel());
                    } else {
                        ((TextView)child.findViewById(R.id.groupchat_row_sub_title)).setText("Pending approval");
                    }

                    TextView tvCount = (TextView)child.findViewById(R.id.tv_message_count);
                    // On a first visit the stored count is set to the server's count and the label
                    // is hidden, so nothing counts as new. Otherwise the new count is server minus
                    // stored: 12 against 9 shows "(3)" and adds 3 to the badge, while a negative
                    // or zero result shows nothing.
                    if (isFirstVisit) {
                        GroupDB.resetUnreadCount(groupMember.getGroupId());
                        tvCount.setVisibility(View.INVISIBLE);
                        GroupDB.setUnreadCount(groupMember.getGroupId(),
                                groupMember.getUnreadCount(), false);
                        totalDetectedUnreadCount += groupMember.getUnreadCount();
                    } else {
                        int currentUnreadcount = GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false);
                        // For leader rows the detected total adds the server count, not the stored
                        // one.
                        totalDetectedUnreadCount += groupMember.getUnreadCount();
                        int unreadCount = groupMember.getUnreadCount() - currentUnreadcount;
                        if (unreadCount > 0) {
                            tvCount.setText("(" + unreadCount + ")");
                            badgeCount += unreadCount;
                        }
                    }
                    totalUnreadCount += groupMember.getUnreadCount();
                    final ImageView ivAvatar = (ImageView)child.findViewById(R.id.iv_avatar);
                    ImageUtils.loadCircleProfileImage(ivAvatar, groupMember.getIcon(), null,
                            null, null, Constants.minProfile);
                    // pos is 1-based, so the separator is hidden only under the last row of the
                    // section.
                    if (pos == leaderGroups.size()) {
                        child.findViewById(R.id.groupchat_list_seprator).setVisibility(View.INVISIBLE);
                    } else {
                        child.findViewById(R.id.groupchat_list_seprator).setVisibility(View.VISIBLE);
                    }
                    leaderView.addView(child);
                    // An unapproved group only shows a toast. Otherwise lvgid is recorded and
                    // TabActivity opens; the first time a group with at most one member is opened,
                    // the intent asks for fragment 4, and the cg- flag stored for that id stops
                    // this from happening again.
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (groupMember.getIsGroupApproved().equalsIgnoreCase("0")) {
                                Toast.makeText(context, "This group not yet active.\nPlease try again later or contact the group leader.", Toast.LENGTH_SHORT).show();
                            } else {
                                lvgid = groupMember.getGroupId();
                                Intent intent = new Intent(context, TabActivity.class);
                                intent.putExtra("key_group_members", groupMember);
                                if (!DataManager.getInstance().getBoolean("cg-"+groupMember.getGroupId(), false)
                                        && groupMember.getMembersCount() <= 1) {
                                    intent.putExtra("key_fragment", 4);
                                }
                                DataManager.getInstance().setBoolean("cg-"+groupMember.getGroupId(), true);
                                startActivityForResult(intent, 0);
                            }
                        }
                    });
                }
                leaderView.setVisibility(View.VISIBLE);
            }
            // Member rows use the same unread logic and may also carry accept and decline buttons.
            memberGroups = db.getGroups(Constants.GroupUID, "Member");
            if (memberGroups != null) {
                pos = 0;
                for (final GroupMember groupMember: memberGroups) {
                    pos++;
                    final View child = inflater.inflate(R.layout.common_group_row, null);
                    ((TextView)child.findViewById(R.id.groupchat_row_title)).setText(groupMember.getName());

                    TextView tvSubTitle = (TextView)child.findViewById(R.id.groupchat_row_sub_title);
                    TextView tvCount = (TextView)child.findViewById(R.id.tv_message_count);
                    LinearLayout btns = child.findViewById(R.id.layout_btns);
                    TextView tvAccept = child.findViewById(R.id.tv_accept);
                    TextView tvDecline = child.findViewById(R.id.tv_decline);

                    // The first-visit reset matches the leader rows.
                    if (isFirstVisit) {
                        GroupDB.resetUnreadCount(groupMember.getGroupId());
                        tvCount.setVisibility(View.INVISIBLE);
                        GroupDB.setUnreadCount(groupMember.getGroupId(),
                                groupMember.getUnreadCount(), false);
                        totalDetectedUnreadCount += groupMember.getUnreadCount();
                    } else {
                        int currentUnreadcount = GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false);
                        // For member rows the detected total adds the stored count, not the server
                        // count.
                        totalDetectedUnreadCount += currentUnreadcount;
                        // A count appears only when the stored count is above zero: stored 0 with
                        // server 5 shows nothing, while stored 2 with server 5 shows "(3)".
                        if (currentUnreadcount > 0) {
                            int unreadCount = groupMember.getUnreadCount() - currentUnreadcount;
                            if (unreadCount > 0) {
                                tvCount.setText("(" + unreadCount + ")");
                                badgeCount += unreadCount;
                            }
                        }
                    }
                    totalUnreadCount += groupMember.getUnreadCount();

                    try {
                        final String gId = groupMember.getGroupId();
                        // A pending role change shows accept and decline for the role, easy-member
                        // status 1 shows them for the invitation, and any other row shows its role
                        // label with the buttons hidden. The try block means a failure here only
                        // skips this part, and the row is still added.
                        if (groupMember.getIsUpdateRole().equalsIgnoreCase("1")) {
                            btns.setVisibility(View.VISIBLE);
                            tvSubTitle.setText(groupMember.getRolePendingText());
                            String text = tvSubTitle.getText().toString();
                            // For the text "Coach has changed your status to Leader.", split[0] is
                            // "Coach" and characters 0 to 5 turn bold. When the phrase is absent,
                            // split[0] is the whole text and all of it turns bold.
                            String[] split = text.split(" has changed your status to Leader.");
                            if (split[0] != null && !split[0].isEmpty()) {
                                Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(text);
                                wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                        split[0].length(), 0);
                                tvSubTitle.setText(wordtoSpan);
                            }

                            // Accept sends rt "ua" and decline sends rt "m" for the group id
                            // captured when the row was built.
                            tvAccept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    roleUpdate = "ua";
                                    new AcceptRejectTask().execute(new String[]{gId});
                                }
                            });
                            tvDecline.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    roleUpdate = "m";
                                    new AcceptRejectTask().execute(new String[]{gId});
                                }
                            });
                        } else if (groupMember.getEasyMemberStatus() == 1) {
                            btns.setVisibility(View.VISIBLE);
                            tvSubTitle.setText(groupMember.getMemberPendingText());

                            // act 1 accepts the invitation and act 2 declines it; after a
                            // successful decline, MemberApprovalTask also deletes the group from
                            // db.
                            tvAccept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new MemberApprovalTask(groupMember.getGroupId(),
                                            1).execute(new String[]{});
                                }
                            });
                            tvDecline.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new MemberApprovalTask(groupMember.getGroupId(),
                                            2).execute(new String[]{});
                                }
                            });
                        } else {
                            tvSubTitle.setText(groupMember.getRoleLabel());
                            btns.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final ImageView ivAvatar = (ImageView)child.findViewById(R.id.iv_avatar);
                    ImageUtils.loadCircleProfileImage(ivAvatar, groupMember.getIcon(),
                            null, null, null, Constants.minProfile);

                    if (pos == memberGroups.size()) {
                        child.findViewById(R.id.groupchat_list_seprator).setVisibility(View.INVISIBLE);
                    } else {
                        child.findViewById(R.id.groupchat_list_seprator).setVisibility(View.VISIBLE);
                    }
                    memberView.addView(child);
                    // A pending invitation is checked before approval, so an invited user gets the
                    // invitation toast first. Otherwise the click works like a leader row, but
                    // without the first-open fragment choice.
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (groupMember.getEasyMemberStatus() == 1) {
                                Toast.makeText(context, "Please accept Group Join invitation to get inside.", Toast.LENGTH_SHORT).show();
                            } else if (groupMember.getIsGroupApproved().equalsIgnoreCase("0")) {
                                Toast.makeText(context, "This group not yet active.\nPlease try again later or contact the group leader.", Toast.LENGTH_SHORT).show();
                            } else {
                                lvgid = groupMember.getGroupId();
                                Intent intent = new Intent(context, TabActivity.class);
                                intent.putExtra("key_group_members", groupMember);
                                startActivityForResult(intent, 0);
                            }
                        }
                    });
                }
                memberView.setVisibility(View.VISIBLE);
            }

            // swn rows get a fixed title and subtitle, hide the count, open
            // DenaliNotificationActivity with their data and add nothing to the unread totals.
            swnGroups = db.getSwnGroups(Constants.GroupUID);
            if (swnGroups != null) {
                pos = 0;
                for (final GroupMember groupMember: swnGroups) {
                    pos++;
                    View child = inflater.inflate(R.layout.common_group_row, null);
                    ((TextView)child.findViewById(R.id.groupchat_row_title)).setText("All User Notifications");
                    ((TextView)child.findViewById(R.id.groupchat_row_sub_title)).setText("Special Access");
                    ((TextView)child.findViewById(R.id.tv_message_count)).setVisibility(View.GONE);

                    final ImageView ivAvatar = (ImageView)child.findViewById(R.id.iv_avatar);
                    ImageUtils.loadCircleProfileImage(ivAvatar, groupMember.getIcon(),
                            null, null, null, Constants.minProfile);

                    if (pos == swnGroups.size()) {
                        child.findViewById(R.id.groupchat_list_seprator).setVisibility(View.INVISIBLE);
                    } else {
                        child.findViewById(R.id.groupchat_list_seprator).setVisibility(View.VISIBLE);
                    }
                    swnView.addView(child);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(GroupListActivity.this, DenaliNotificationActivity.class);
                            intent.putExtra("key_group_members", groupMember);
                            startActivity(intent);
                        }
                    });
                }
                swnView.setVisibility(View.VISIBLE);
            }

            // With the flag, the create and join layout shows when leader and member rows are both
            // empty; without it, swn rows must be empty too. The buttons get their click listener
            // only when the layout is shown.
            if (getResources().getBoolean(R.bool.is_teamreach)) {
                if ((leaderGroups == null || leaderGroups.isEmpty())
                        && (memberGroups == null || memberGroups.isEmpty())) {
                    leaderView.setVisibility(View.GONE);
                    memberView.setVisibility(View.GONE);
                    layoutCreateJoin.setVisibility(View.VISIBLE);
                    tvGroupCreateMessage.setVisibility(View.GONE);

                    tvCreate.setOnClickListener(this);
                    tvJoin.setOnClickListener(this);
                } else {
                    layoutCreateJoin.setVisibility(View.GONE);
                }
            } else {
                if ((leaderGroups == null || leaderGroups.isEmpty())
                        && (memberGroups == null || memberGroups.isEmpty())
                        && (swnGroups == null || swnGroups.isEmpty())) {
                    leaderView.setVisibility(View.GONE);
                    memberView.setVisibility(View.GONE);
                    swnView.setVisibility(View.GONE);
                    layoutCreateJoin.setVisibility(View.VISIBLE);
                    // A missing role defaults to faculty_staff, which shows the create button; any
                    // other role hides it and shows the message with a link instead.
                    String role = DataManager.getInstance().getString("key_user_role",
                            getString(R.string.faculty_staff));
                    if (role.equalsIgnoreCase(getString(R.string.faculty_staff))) {
                        tvCreate.setVisibility(View.VISIBLE);
                        tvCreate.setOnClickListener(this);
                        tvGroupCreateMessage.setVisibility(View.GONE);
                    } else {
                        tvCreate.setVisibility(View.GONE);
                        tvGroupCreateMessage.setVisibility(View.VISIBLE);
                        String message = "Groups can be created by Faculty/Staff,\nOrganizers, and/or Student Leaders here.";
                        // Splitting the message on its own leading text gives splitMessage[1] =
                        // "here.", so the span runs from message.length() - 5 to the end.
                        String[] splitMessage = message.split("Groups can be created by Faculty/Staff,\nOrganizers, and/or Student Leaders ");
                        if (splitMessage != null && splitMessage.length >= 2
                                && splitMessage[1] != null && !splitMessage[1].isEmpty()) {
                            // ClickableSpan only receives taps when the TextView uses
                            // LinkMovementMethod.
                            tvGroupCreateMessage.setMovementMethod(LinkMovementMethod.getInstance());
                            tvGroupCreateMessage.setText("Groups can be created by Faculty/Staff,\n" +
                                            "Organizers, and/or Student Leaders here.",
                                    TextView.BufferType.SPANNABLE);
                            Spannable span = (Spannable) tvGroupCreateMessage.getText();
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(context, CreateGroupActivity.class);
                                    intent.putExtra("is_from_list", true);
                                    startActivityForResult(intent, 0);
                                }
                            };
                            // Only the trailing "here." part is clickable
                            span.setSpan(clickableSpan, message.length() - splitMessage[1].length(),
                                    message.length(), 0);
                            tvGroupCreateMessage.setText(span);
                        }
                    }
                    tvJoin.setOnClickListener(this);
                } else {
                    layoutCreateJoin.setVisibility(View.GONE);
                }
            }

            // Stores the server total minus the detected total, and sets the app badge to the sum
            // of the shown row counts. On a first visit with leader and member rows of 4 and 6,
            // both totals are 10, so 0 is stored and the badge is 0. Clearing key_first_visit
            // makes the next render compare against stored counts.
            int totalReadCount = totalUnreadCount - totalDetectedUnreadCount;
            DataManager.getInstance().setInt("badge_unread_messages", totalReadCount);
            ApplicationController.setBadge(badgeCount);
            DataManager.getInstance().setBoolean("key_first_visit", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an invitation answer on a background thread to the easyjoin status feed, with uid and
	 * auid both set to the user's id and act set to the request. The reply is parsed on the UI
	 * thread: rc 0 reloads the list, while any other rc, a null result or a parse failure shows a
	 * toast.
	 */
	class MemberApprovalTask extends AsyncTask<String, Void, String> {

        private String groupId;
        private int request;

        public MemberApprovalTask(String groupId, int request) {
            this.groupId = groupId;
            this.request = request;
        }

        @Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", Constants.GroupUID);
			map.put("gid", groupId);
			map.put("auid", Constants.GroupUID);
			map.put("act", String.valueOf(request));

            String url = Constants.buildFeedUrl(context,
                    R.string.group_easyjoin_member_status_change_feed);
            return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(map));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
			try {
				Group group = new Gson().fromJson(result, Group.class);
				if (group != null && group.getRc() == 0) {
                    if (request == 2) {
                        GroupDB.getInstance().deleteGroup(Constants.GroupUID, groupId);
                    }
                    retrieveFeed();
				} else {
					Toast.makeText(context, "Oops! something went wrong.",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
                Toast.makeText(context, "Oops! something went wrong.",
						Toast.LENGTH_SHORT).show();
                e.printStackTrace();
			}
		}
	}

	/**
	 * Called on AcceptRejectTask's background thread; it reads roleUpdate when it runs, so the
	 * value is whichever button set it last.
	 */
	private String submitRequest(String gId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", gId);
		map.put("uid", Constants.GroupUID);
		map.put("rt", roleUpdate);

        String url = Constants.buildFeedUrl(context, R.string.group_member_role_update_feed);
        return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(map));
	}

	/**
	 * Sends a role answer; rc 0 reloads the list, any other rc shows the server's rm text, and an
	 * unreadable or null reply shows a retry message.
	 */
	class AcceptRejectTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {			
			return submitRequest(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
			Group group;
			try {
				group = new Gson().fromJson(result, Group.class);
			} catch (Exception e) {
				e.printStackTrace();
				group = null;
			}
			if (group != null) {
				if (group.getRc() == 0) {					
					retrieveFeed();
				} else {
					Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT)
						.show();
			}
		}		
	}
	
	/**
	 * Shows progress in the style set by progressType, then adds up the stored unread counts of
	 * all leader and member groups to send as trc.
	 */
	private void retrieveFeed() {
        showProgress();
		int groupUnreadcount = 0;
		List<GroupMember> members = db.getGroups(Constants.GroupUID, "Leader");
		if (members != null && !members.isEmpty()) {
			for (GroupMember groupMember : members) {
				groupUnreadcount = groupUnreadcount + GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false);
			}
		}
        members = db.getGroups(Constants.GroupUID, "Member");
        if (members != null && !members.isEmpty()) {
            for (GroupMember groupMember : members) {
                groupUnreadcount = groupUnreadcount + GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false);
            }
        }
		// The field is replaced before the request, so until the reply arrives the compose and add
		// handlers see an empty reply.
		group = new Group();
		if (Constants.GroupUID != null) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            String instance_name = getResources().getString(R.string.instanceName);
            params.add(new BasicNameValuePair("i", instance_name));
            params.add(new BasicNameValuePair("uid", Constants.GroupUID));
            params.add(new BasicNameValuePair("trc", String.valueOf(groupUnreadcount)));
            // ts is the timestamp that onGsonReceived saved from the last successful list reply.
            params.add(new BasicNameValuePair("ts", GroupDB.getInstance().getGroupListTimestamp(Constants.GroupUID)));

            String url = Constants.buildFeedUrl(context, R.string.group_list_user_feed, params);
            new DownloadOrRetreiveTask(context, "group_user_ist", null,
                    "group_user_list", url, group, Group.class, true, GroupListActivity.this).execute();
        } else {
		    // Without a user id, no request is sent; the empty Group goes to onGsonReceived as a
		    // 200 response, so it runs the same completion path as a download.
		    onGsonReceived(group, 200);
        }
	}
}
