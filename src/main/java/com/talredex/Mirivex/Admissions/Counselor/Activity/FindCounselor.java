/*
 * Shows a module's counselors and lets the user look one up by zip code or by the device location.
 * On resume with an empty list, retreiveFeed downloads the feed through CounselorFeedParser, and
 * onFeedRetrevied either jumps straight to details for a single counselor or posts to the handler,
 * which builds a grid or a list. Zip searches and location searches both run a
 * RetreiveCounselorTask, and onCounselorsRetreived routes its result by isSearchMode. The result
 * is stored in the CounselorListHolder singleton and then handed to the handler. Network and
 * location failures end in dialogs built by onCreateDialog or onLocationNotAllowed.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Adapter.CounselorGridAdapter;
import com.talredex.Mirivex.Admissions.Adapter.CounselorListAdapter;
import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Mirivex.Admissions.Counselor.Parser.CounselorFeedParser;
import com.talredex.Mirivex.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.LocationAcquirer.LocationAcquirer;
import com.talredex.Mirivex.LocationAcquirer.LocationDialogListener;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the counselors as a grid or a list, with a search bar to search
 * counselors by zip code or by the current location
 */

public class FindCounselor extends BaseFrameActivity implements LocationDialogListener, OnCounselorRetreivedListener, OnFeedRetreivedListener {
    protected final static String TAG = "FindCounselor";
    /**
     * Request code passed to startActivityForResult when the location-settings dialog opens the
     * system location settings.
     */
    private static final int LOCATION_SETTINGS = 999;
    /**
     * Dialog ids handed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_NO_NET = 3;
    protected static final int DIALOG_NO_LOCATION = 2;
    /**
     * The what codes sent to the handler. They only need to differ from each other, so
     * MESSAGE_NO_DATA sharing the value 2 with DIALOG_NO_LOCATION causes no clash.
     */
    private static final int MESSAGE_GOOD_DATA = 1;
    private static final int MESSAGE_NO_DATA = 2;
    private static final int MESSAGE_GOOD_SEARCH = 3;
    private static final int MESSAGE_EMPTY_SEARCH = 4;

    /**
     * Filled by the feed download. Besides the counselors, its search, custom-search and
     * detail-first flags decide which search UI shows and what the details screen is told.
     */
    protected CounselorFeedParser counselorParser;
    protected Parcelable listState;
    /**
     * Read from a boolean resource in onCreate. True shows counselorList with a linear layout, and
     * false shows counselorGrid with three columns.
     */
    private boolean showListView;

    private RecyclerView counselorGrid;
    private RecyclerView counselorList;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private DownloadOrRetreiveTask downloadtask;

    private RetreiveCounselorTask retreiveTask;
    /**
     * Decides whether onCounselorsRetreived treats a result as the main list or as a search
     * result. Only onCreate sets it to false. performSearch and onSuccess set it to true, so after
     * the first search every later result takes the search branch.
     */
    private boolean isSearchMode;
    /**
     * Asks locationAcquirer for a location. The answer comes back through this activity's
     * onSuccess, onError or onLocationNotAllowed callbacks.
     */
    protected OnClickListener searchListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            locationAcquirer.getLocation(true);
        }
    };
    private String direction_lng;
    private String direction_lat;
    private LocationAcquirer locationAcquirer;
    private EditText searchtext;
    private ImageView searchicon;
    private View searchBarLayout;
    /**
     * Counselors from the latest search. The MESSAGE_GOOD_SEARCH case reads only its size and
     * first entry.
     */
    private ArrayList<Counselor> searchResult;
    /**
     * The list the adapters and onItemClickListener index into. It starts empty in onCreate, and
     * onResume uses that emptiness as its cue to fetch the feed.
     */
    private ArrayList<Counselor> counselors;
    private CounselorGridAdapter counselorGridAdapter;
    private CounselorListAdapter counselorListAdapter;
    private Button customSearchButton;
    private RelativeLayout customSearchBar;
    RelativeLayout findCounselorLayout;
    private String strTitle;
    private int subMid;
    /**
     * Module id from the "ModuleID" extra. It goes into the feed parameters, the download cache
     * key, the background drawable name and the intents that open details.
     */
    private int mID;
    private static final int REQUEST_REFINE_SEARCH = 100;

    /**
     * The callbacks turn results into message codes, and all the view work for those codes happens
     * here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GOOD_DATA:
                    // The same touch listener is added in both branches. It passes the tapped
                    // adapter position to onItemClickListener, which reads that position from
                    // counselors.
                    if (showListView) {
                        setList();
                        counselorList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), counselorList, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                onItemClickListener(position);
                            }

                            @Override
                            public void onLongClick(View view, int position) {
                            }
                        }));
                    } else {
                        counselorGrid.setVisibility(View.VISIBLE);
                        Log.d("FindCounselor", "counselors size " + counselors.size());
                        counselorGridAdapter = new CounselorGridAdapter(FindCounselor.this, counselors, mID);
                        // Three columns, so 7 counselors fill rows of 3, 3 and 1.
                        gridLayoutManager = new GridLayoutManager(FindCounselor.this, 3);
                        counselorGrid.setLayoutManager(gridLayoutManager);
                        counselorGrid.setAdapter(counselorGridAdapter);
                        counselorGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    bb.refreshView();
                                }
                            }
                        });

                        counselorGrid.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), counselorGrid, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                onItemClickListener(position);
                            }

                            @Override
                            public void onLongClick(View view, int position) {
                            }
                        }));
                    }

                    // The zip bar shows only when the parser enables search and accessibility is
                    // off. An enabled custom search then replaces it with the custom search
                    // button, whatever was decided above.
                    if (counselorParser.isSearchEnabled()) {
                        if (!ApplicationController.isAccessibilityEnabled()) {
                            searchBarLayout.setVisibility(View.VISIBLE);
                        } else {
                            searchBarLayout.setVisibility(View.GONE);
                        }
                    } else {
                        searchBarLayout.setVisibility(View.GONE);
                    }
                    if (counselorParser.isCustomSearchEnabled()) {
                        searchBarLayout.setVisibility(View.GONE);
                        customSearchBar.setVisibility(View.VISIBLE);
                        customSearchButton.setText(counselorParser.getCustomSearchLabel());
                    }
                    break;
                case MESSAGE_GOOD_SEARCH:
                    // Two or more hits open CounselorSearchList, which gets only the query text.
                    // Exactly one hit opens its details directly. Zero hits never reach this case,
                    // because onCounselorsRetreived sends MESSAGE_EMPTY_SEARCH for them.
                    if (searchResult.size() > 1) {
                        Intent intent = new Intent(FindCounselor.this, CounselorSearchList.class);
                        intent.putExtra("searchQuery", searchtext.getText().toString());
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(FindCounselor.this, CounselorDetails.class);
                        intent.putExtra("counselorGuid", searchResult.get(0).getIServGUID());
                        startActivityForResult(intent, 0);
                    }

                    break;
                case MESSAGE_EMPTY_SEARCH:
                    // The toast wording depends on whether the heading string resource equals the
                    // literal "Counselor".
                    if (getResources().getString(R.string.counselorheading).equals("Counselor")) {
                        Toast.makeText(FindCounselor.this, "No counselors found", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(FindCounselor.this, "No results found", Toast.LENGTH_LONG).show();
                    }


                    break;
                case MESSAGE_NO_DATA:
                    if (getResources().getString(R.string.counselorheading).equals("Counselor")) {
                        Toast.makeText(FindCounselor.this, "No counselors found", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(FindCounselor.this, "No results found", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Initialize basic resources
     *
     * @param savedInstanceState The previous instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.admissions_counselor_findcounselor_main);

        // -1 means there is no sub-module. retreiveFeed then leaves out the smid parameter and
        // ends the cache key with an empty suffix.
        subMid = getIntent().getIntExtra("SubModuleID", -1);
        // getInt gives 0 when the extras have no "ModuleID".
        mID = getIntent().getExtras().getInt("ModuleID");
        strTitle = getIntent().getStringExtra("Title");
        if (strTitle == null) {
            setActivityTitle(R.string.findcounselorheading);
        } else {
            setActivityTitle(strTitle);
        }
        showListView = getResources().getBoolean(R.bool.showCounselorList);
        counselorParser = new CounselorFeedParser();

        counselors = new ArrayList<Counselor>();
        counselorGrid = (RecyclerView) findViewById(R.id.admissions_findcounselor_main_grid);
        counselorList = (RecyclerView) findViewById(R.id.admissions_findcounselor_main_list);

        // With accessibility on, the list gets a selector background and focus handling, and both
        // views get focus flow set up for their ids.
        if (ApplicationController.isAccessibilityEnabled()) {
            counselorList.setBackgroundResource(R.drawable.selector_background);
            Utils.enableFocusToList(context, counselorList);
            setFocusFlowToBB(counselorGrid, R.id.admissions_findcounselor_main_grid);

            setFocusFlowToBB(counselorList, R.id.admissions_findcounselor_main_list);
        }
        searchtext = (EditText) findViewById(R.id.admissions_findcounselor_main_searchtext);
        searchicon = (ImageView) findViewById(R.id.admissions_findcounselor_main_searchicon);
        customSearchButton = (Button) findViewById(R.id.admissions_findcounselor_main_searchList);
        customSearchBar = (RelativeLayout) findViewById(R.id.admissions_findcounselor_main_customSearchBar);
        findCounselorLayout = (RelativeLayout) findViewById(R.id.admissions_findcounselor_main_layout);

        Drawable bgDrawable;
        // The drawable name depends on the module. Module 5, for example, looks up
        // "admisbackground_5", while the admissions module uses plain "admisbackground". A null
        // result leaves the layout's own background in place.
        if (mID != ActivityPicker.ADMISSIONS) {
            bgDrawable = Utils.getCustomDrawable(context, "admisbackground_" + mID);
        } else {
            bgDrawable = Utils.getCustomDrawable(context, "admisbackground");
        }

        if (bgDrawable != null) {
            findCounselorLayout.setBackgroundDrawable(bgDrawable);
        }

        // Opens the custom search screen with the parser's custom search data. The button is
        // visible only when custom search is enabled.
        findViewById(R.id.admissions_findcounselor_main_searchList).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent searchFetched = new Intent(FindCounselor.this, CounselorCustomSearch.class);
                searchFetched.putExtra("searchdatas", counselorParser.getCustomSearchData());
                startActivityForResult(searchFetched, 0);
            }
        });

        findViewById(R.id.admissions_findcounselor_main_advancedButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(FindCounselor.this, RefineSearch.class);
                i.putExtra("calledfrom", "FindCounselor");
                i.putExtra("ModuleID", mID);

                startActivityForResult(i, REQUEST_REFINE_SEARCH);
            }
        });

        isSearchMode = false;
        locationAcquirer = new LocationAcquirer(this, this);
        findViewById(R.id.admissions_findcounselor_main_searchGps).setOnClickListener(searchListener);

        // The keyboard's search action and the search icon both lead to performSearch. Other
        // editor actions return false, so default handling still applies to them.
        searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchicon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        // Numeric input only, since the field takes zip codes.
        searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchtext.setCursorVisible(true);
        searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBarLayout = findViewById(R.id.admissions_findcounselor_main_searchbar);
        // Hidden but still taking layout space until data arrives. The MESSAGE_GOOD_DATA case then
        // decides whether it shows. With accessibility on, it is removed from layout from the
        // start.
        searchBarLayout.setVisibility(View.INVISIBLE);
        if (ApplicationController.isAccessibilityEnabled()) {
            searchBarLayout.setVisibility(View.GONE);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Create dialogs, some of them are (if no network, if problem with gps)
     *
     * @param id the dialog id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // "Ok" on the no-network dialog finishes the activity, because the screen has nothing to
        // show without the feed. The no-location dialog offers the system location settings or
        // Close. Any other id gives null.
        Dialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_NO_NET:
                builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                dialog = alert;
                break;
            case DIALOG_NO_LOCATION:
                builder.setIcon(R.drawable.icon).setTitle("Location Unavailable").setMessage(getResources().getString(R.string.gps_message))
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, LOCATION_SETTINGS);
                            }
                        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished zip or location search so that its callback does not run against a
        // destroyed activity.
        if (retreiveTask != null) {
            retreiveTask.cancel(true);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * if no data then get the data from the web service
     */
    @Override
    protected void onResume() {

        super.onResume();
        // The first resume finds the list empty and fetches the feed. If a fetch replaced
        // counselors with an empty list, every later resume fetches again.
        if (counselors != null && counselors.isEmpty()) {
            retreiveFeed();
        }
    }

    /**
     * Builds the feed parameters and starts the download. For mID 7 and subMid -1, the parameters
     * are {mid: "7"} and the cache key is "counselors_7_". For subMid 3, smid "3" is added and the
     * key becomes "counselors_7_3". If the parser already holds counselors, no download starts and
     * onFeedRetrevied(200) runs at once.
     */
    private void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mid", mID + "");
        if (subMid != -1) {
            params.put("smid", subMid + "");
        }
        String feedUrl = Utils.buildFeedUrl(this, R.string.counselorFeed, params);
        if (counselorParser != null && counselorParser.getCounselors().isEmpty()) {

            downloadtask = new DownloadOrRetreiveTask(this, "counselors_" + mID + "_" + ((subMid != -1) ? subMid : ""), null, feedUrl, counselorParser, true, this);
            downloadtask.execute();
        } else {
            onFeedRetrevied(200);
        }

    }

    /**
     * hides the keyboard and searches the counselors by the entered zip code,
     * nothing happens if the search text is empty
     */
    private void performSearch() {
        // The keyboard is hidden before the empty check, so it also closes when the query is
        // blank.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
        String searchQuery = searchtext.getText().toString();
        // A whitespace-only query is ignored. Any other query is passed on untrimmed.
        if (searchQuery.trim().isEmpty()) {
            return;
        }
        // Set before the task starts so that its callback takes the search branch.
        isSearchMode = true;

        progressBar.setVisibility(View.VISIBLE);

        retreiveTask = new RetreiveCounselorTask(this, this);
        retreiveTask.setZip(searchQuery);
        retreiveTask.execute();
    }

    /**
     * Opens the details for the tapped counselor, passing the title and the parser's detail-first
     * flag, then sends a tracker event named by the title and the counselor's full name.
     */
    private void onItemClickListener(int position) {
        Intent counselorDetails = new Intent(this, CounselorDetails.class);
        String counselorGUid = counselors.get(position).getIServGUID();
        counselorDetails.putExtra("ModuleID", mID);
        counselorDetails.putExtra("counselorGuid", counselorGUid);
        counselorDetails.putExtra("fromGrid", true);
        counselorDetails.putExtra("Title", strTitle);
        counselorDetails.putExtra("detailFirst", counselorParser.isDetailFirst());
        startActivityForResult(counselorDetails, 0);

        ApplicationController.sendTrackerEvent("Selected Counselor", strTitle, counselors.get(position).getFullName(), 0);

    }

    /**
     * Builds a fresh adapter and layout manager on every call, so the list always shows the
     * current counselors.
     */
    private void setList() {
        counselorListAdapter = new CounselorListAdapter(FindCounselor.this, counselors);
        linearLayoutManager = new LinearLayoutManager(this);
        counselorList.setLayoutManager(linearLayoutManager);
        counselorList.setAdapter(counselorListAdapter);

        Utils.enableFocusToList(this, counselorList);
        counselorList.setVisibility(View.VISIBLE);
    }

    /**
     * get the retrieved counselors and show them, or show the search result
     * when in search mode
     */
    @Override
    public void onCounselorsRetreived(final ArrayList<Counselor> counselors, final int resultCode) {
        // A resultCode of -1 is treated as a network failure and shows the no-network dialog
        // unless the activity is finishing. Otherwise the list is stored in the shared holder as
        // the counselors or as the search results, and the handler gets a data or empty message.
        progressBar.setVisibility(View.GONE);
        if (resultCode != -1) {
            if (!isSearchMode) {
                CounselorListHolder.getInstance().setCounselors(counselors);
                this.counselors = counselors;
                if (this.counselors.size() > 0) {
                    handler.sendEmptyMessage(MESSAGE_GOOD_DATA);
                } else {
                    handler.sendEmptyMessage(MESSAGE_NO_DATA);
                }
            } else {
                CounselorListHolder.getInstance().setSearchResults(counselors);
                searchResult = counselors;
                if (searchResult.size() > 0) {
                    handler.sendEmptyMessage(MESSAGE_GOOD_SEARCH);
                } else {
                    handler.sendEmptyMessage(MESSAGE_EMPTY_SEARCH);
                }
            }
        } else {
            if (!isFinishing()) {
                showDialog(DIALOG_NO_NET);
            }

        }
    }

    /**
     * show the location unavailable dialog
     */
    @Override
    public void onError() {
        // The isFinishing check keeps a dialog from being shown on an activity that is going away.
        if (!isFinishing()) {
            showDialog(DIALOG_NO_LOCATION);
        }
    }

    /**
     * if the gps not allowed then show this message
     */
    @Override
    public void onLocationNotAllowed() {
        // Unlike DIALOG_NO_LOCATION, this dialog offers no settings button. It is built and shown
        // directly on each call instead of through showDialog.
        new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("Location Unavailable").setMessage(getResources().getString(R.string.gps_message))
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * on success search the counselors by the current latitude and longitude
     */
    @Override
    public void onSuccess(final Location location) {
        // The work is posted to the UI thread because it touches the progress bar. The coordinates
        // become strings by concatenation, so a latitude of 40.5 is sent as "40.5". Any exception
        // is printed and then dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    direction_lng = location.getLongitude() + "";
                    direction_lat = location.getLatitude() + "";

                    isSearchMode = true;

                    progressBar.setVisibility(View.VISIBLE);

                    retreiveTask = new RetreiveCounselorTask(FindCounselor.this, FindCounselor.this);
                    retreiveTask.setLatitude(direction_lat);
                    retreiveTask.setLongitude(direction_lng);
                    retreiveTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onFeedRetrevied(int errorCode) {
        // 200 counts as success. Any other code shows the no-network dialog.
        if (errorCode == 200) {
            // The custom search bar is also set up here, so it appears even on the
            // single-counselor path that skips the handler.
            if (counselorParser.isCustomSearchEnabled()) {
                searchBarLayout.setVisibility(View.GONE);
                customSearchBar.setVisibility(View.VISIBLE);
                customSearchButton.setText(counselorParser.getCustomSearchLabel());
            }

            if (!counselorParser.getCounselors().isEmpty()) {
                CounselorListHolder.getInstance().setCounselors(counselorParser.getCounselors());
                counselors = counselorParser.getCounselors();
                if (counselors.size() > 0) {
                    // With exactly one counselor, this screen finishes with no transition and the
                    // details screen opens directly with fromGrid false. Two or more go to the
                    // handler to build the grid or list.
                    if (counselors.size() == 1) {
                        finish();
                        overridePendingTransition(0, 0);
                        Intent counselorDetails = new Intent(this, CounselorDetails.class);
                        counselorDetails.putExtra("counselorGuid", counselors.get(0).getIServGUID());
                        counselorDetails.putExtra("Title", strTitle);
                        counselorDetails.putExtra("ModuleID", mID);
                        counselorDetails.putExtra("fromGrid", false);
                        startActivityForResult(counselorDetails, 0);
                    } else {
                        handler.sendEmptyMessage(MESSAGE_GOOD_DATA);
                    }
                } else {
                    handler.sendEmptyMessage(MESSAGE_NO_DATA);
                }
                progressBar.setVisibility(View.GONE);
            } else {
                // An empty feed shows only a short toast, and no grid or list is built.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "no data found", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!isFinishing()) {
                showDialog(DIALOG_NO_NET);
            }

        }
    }

    @Override
    public void onCancel() {

    }
}
