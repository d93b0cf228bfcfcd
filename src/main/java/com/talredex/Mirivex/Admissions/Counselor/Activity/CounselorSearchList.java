/*
 * Shows counselor search results as a vertical list or a three-column grid, chosen by the
 * showCounselorList boolean resource, and runs new searches from the typed zip text, the last
 * known GPS location, or the advanced criteria passed in the launching intent. Every search builds
 * a fresh RetreiveCounselorTask that reports back through onCounselorsRetreived. That callback
 * replaces counselorSearchList, stores it in CounselorListHolder and rebuilds whichever adapter
 * setList created. With fromCustomSearch the initial data comes from the "counselors" extra and
 * the search bar is hidden. Otherwise it comes from the holder's stored results.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Adapter.CounselorGridAdapter;
import com.talredex.Mirivex.Admissions.Adapter.CounselorListAdapter;
import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Mirivex.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/* SearchCounselor screen class
 * contains list of counselors fetched after performing search 
 */
public class CounselorSearchList extends BaseFrameActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnCounselorRetreivedListener  {
    private static final String TAG = "CounselorSearchList"; 
    private boolean showListView;
    private RecyclerView counselorList, counselorGrid;
    private EditText searchtext;
    protected Parcelable listState;
    /**
     * Set once from the "searchQuery" extra and not reassigned anywhere in this class, so
     * performSearch() always compares against the query the screen was launched with.
     */
    private String previousSearchQuery = null ;  
    /**
     * Only the latest task is referenced; a new search overwrites it, so onDestroy can cancel just
     * that one.
     */
    private RetreiveCounselorTask retreiveTask ;
    private RelativeLayout searchBar;
    private boolean fromCustomSearch = false;
    /**
     * Used as the data source only when fromCustomSearch is true.
     */
    private ArrayList<Counselor> getCounselorList;
    private int mID;
    /**
     * Backs both adapters and the grid click handler, whose click positions index into it; the
     * retrieval callback replaces it wholesale.
     */
    private ArrayList<Counselor> counselorSearchList;
    private String strTitle;
    private boolean advancedSearch;
    private String state;
    private String zipCode;
    private String country;
    private String highschool;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private CounselorListAdapter counselorListAdapter;
    private CounselorGridAdapter counselorGridAdapter;
    /**
     * Request code passed with the intent that opens RefineSearch.
     */
    private static final int REQUEST_REFINE_SEARCH = 100;
    /**
     * Dialog id that onCreateDialog turns into the no-network alert.
     */
    private static final int DIALOG_NO_NET = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.admissions_counselor_counselorsearchlist_main);
        
        strTitle = getIntent().getStringExtra("Title");
        
        if(strTitle == null)
        	setActivityTitle(R.string.findcounselorheading);
        else
        	setActivityTitle(strTitle);
        
        mID = getIntent().getExtras().getInt("ModuleID");
        RelativeLayout RowNews = (RelativeLayout) findViewById(R.id.admissions_findcounselor_main_layout);
    	Drawable background = null;
    	// Per-module background lookup, e.g. mID 7 asks for "admisbackground_7"; the admissions
    	// module uses the unsuffixed name.
    	if(mID != ActivityPicker.ADMISSIONS){
    		background = Utils.getCustomDrawable(context, "admisbackground_"+mID);
    	} else{
    		background = Utils.getCustomDrawable(context, "admisbackground");
    	}
    	// A null lookup leaves the layout's own background in place.
    	if(background != null){
    		RowNews.setBackgroundDrawable(background);
    	}
        
        // Read before setList, which uses it to pick list or grid mode.
        showListView = getResources().getBoolean(R.bool.showCounselorList);
        findViewById(R.id.admissions_counselorsearch_main_searchGps).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        fromCustomSearch = extras.getBoolean("fromCustomSearch");
        getCounselorList	= extras.getParcelableArrayList("counselors");
                
        counselorGrid = (RecyclerView)findViewById(R.id.admissions_counselorsearch_main_grid);
        searchBar = (RelativeLayout) findViewById(R.id.admissions_counselorsearch_main_searchbar);
        
        // Custom-search results arrive ready-made, so the zip search bar is hidden for them.
        if(fromCustomSearch)
        	searchBar.setVisibility(View.GONE);
        else
        	searchBar.setVisibility(View.VISIBLE);
        
        counselorList = (RecyclerView) findViewById(R.id.admissions_counselorsearch_main_list);
        counselorList.setOnClickListener(this);
        counselorList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hands it on through bb.onFocusChanged(true) only while bb holds
                // focus; gaining focus calls bb.refreshView().
                if(!hasFocus) {
                    if(bb.hasFocus()) {
                        bb.onFocusChanged(true);
                    }
                } else {
                    bb.refreshView();
                }
            }
        });
        findViewById(R.id.admissions_counselorsearch_main_searchicon).setOnClickListener(this);
        searchtext = (EditText)findViewById(R.id.admissions_counselorsearch_main_searchtext);
        searchtext.setOnEditorActionListener(searchEditorActionListener);
        searchtext.setOnClickListener(this);
        findViewById(R.id.admissions_counselorsearch_main_refineButton).setOnClickListener(this);
        
        previousSearchQuery = extras.getString("searchQuery");
        searchtext.setText(previousSearchQuery);

        advancedSearch = extras.getBoolean("advancedSearch", false);
        // The advanced fetch starts before setList, so the screen first shows the holder or extra
        // data, and the callback swaps in the new results later.
        if(advancedSearch) {
            state = extras.getString("state");
            zipCode = extras.getString("zipCode");
            country = extras.getString("country");
            highschool = extras.getString("highschool");
            performSearch(country, state, zipCode, highschool);
        }
        setList();
        // Numeric input because the box text is sent to the task as a zip code.
        searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchtext.setCursorVisible(true);
    }
    
    private TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed; returning false for other actions leaves them to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm .hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
                performSearch();
                handled = true;
            }
            return handled;
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(retreiveTask != null)
            retreiveTask.cancel(true);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_NO_NET produces a dialog; any other id returns null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case DIALOG_NO_NET:
            builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
        return null;
    }
    
    private void processGPSClick() {
        Location location = Utils.getLastKnownLocation(getApplicationContext());
        // A latitude or longitude of exactly zero counts as no fix, the same as a null location.
        if (location == null || location.getLongitude() == 0 || location.getLatitude() == 0) {
            new AlertDialog.Builder(this)
            .setIcon(R.drawable.icon)
            .setTitle("Location Unavailable")
            .setMessage(getResources().getString(R.string.gps_message))
            .setPositiveButton("Close", null)
            .create().show();
        } else {
            try {
                // The list is disabled and the spinner shown until onCounselorsRetreived runs.
                counselorList.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // Clearing the box means a later typed search differs from previousSearchQuery
                // unless it was launched empty.
                searchtext.setText("");
                // Coordinates go to the task as decimal strings, e.g. 40.5 becomes "40.5".
                String longitude = "" + location.getLongitude();
                String latitude = "" + location.getLatitude();
                retreiveTask = new RetreiveCounselorTask(this, this);
                retreiveTask.setLatitude(latitude);
                retreiveTask.setLongitude(longitude);
                retreiveTask.execute();
            } catch (Exception e) {
                // A failure while starting the task is only printed.
                e.printStackTrace();
            }
        }
    }
    
    private void setList() {
        // Custom searches use the intent list, all others the results last stored in
        // CounselorListHolder; either must be non-null for the size logging below.
        counselorSearchList = fromCustomSearch ? getCounselorList : CounselorListHolder.getInstance().getSearchResults();
        Log.d(TAG, "List Size"+counselorSearchList.size());
        if(showListView) {
            // List View
            linearLayoutManager = new LinearLayoutManager(this);
            counselorList.setLayoutManager(linearLayoutManager);
            counselorListAdapter = new CounselorListAdapter(this,counselorSearchList);
            counselorList.setAdapter(counselorListAdapter);
            Utils.enableFocusToList(this, counselorList);
            counselorList.setVisibility(View.VISIBLE);
            counselorGrid.setVisibility(View.GONE);
        } else {
            // Grid View
            counselorList.setVisibility(View.GONE);
            counselorGrid.setVisibility(View.VISIBLE);
            Log.d(TAG, "counselors size "+counselorSearchList.size());
            // Three columns per row.
            gridLayoutManager = new GridLayoutManager(this, 3);
            counselorGrid.setLayoutManager(gridLayoutManager);
            counselorGridAdapter = new CounselorGridAdapter(this, counselorSearchList,mID);
            counselorGrid.setAdapter(counselorGridAdapter);
            counselorGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus)
                        bb.refreshView();
                }
            });
            // Grid taps open the details screen with the tapped counselor's GUID and the
            // "fromGrid" flag, then log a tracker event with the screen title and counselor name.
            counselorGrid.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), counselorGrid, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    Intent details = new Intent(CounselorSearchList.this,CounselorDetails.class);
                    details.putExtra("counselorGuid", counselorSearchList.get(position).getIServGUID());
                    details.putExtra("fromGrid", true);
                    startActivityForResult(details, 0);
                    
                    //tracker event for selected counselor
                    ApplicationController.sendTrackerEvent("Selected Counselor", strTitle,counselorSearchList.get(position).getFullName(),0);
                }
                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }
    }
    
    protected void performSearch() {
        // Skips the fetch when the box still holds the launch query, e.g. launched with "10001"
        // and searched again unchanged.
        if (!(previousSearchQuery.equals(searchtext.getText().toString()))) {
            counselorList.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            String zip = searchtext.getText().toString();
            retreiveTask = new RetreiveCounselorTask(this, this);
            retreiveTask.setZip(zip);
            retreiveTask.execute();
        }
    }
    
    /**
     * Unlike the zip search, this always fetches, setting all four criteria on a fresh task.
     */
    protected void performSearch(String country, String state, String zip, String highSchool) {
        counselorList.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        retreiveTask = new RetreiveCounselorTask(this, this);
        retreiveTask.setCountry(country);
        retreiveTask.setState(state);
        retreiveTask.setZip(zip);
        retreiveTask.setHighSchool(highSchool);
        retreiveTask.execute();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the details screen without the "fromGrid" extra that grid taps add.
        Intent details = new Intent(CounselorSearchList.this,CounselorDetails.class);
        details.putExtra("counselorGuid", counselorSearchList.get(position).getIServGUID());
        startActivityForResult(details, 0);
        
        //tracker event for selected module
        ApplicationController.sendTrackerEvent("Selected "+counselorSearchList.get(position).getFullName(),strTitle);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id among the GPS button, search icon, text box and refine button.
        if(v.getId() == R.id.admissions_counselorsearch_main_searchGps) {
            processGPSClick();
        } else if (v.getId() == R.id.admissions_counselorsearch_main_searchicon){
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm .hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
            performSearch();
        } else if (v.getId() == R.id.admissions_counselorsearch_main_searchtext){
            searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
            searchtext.setCursorVisible(true);
        } else if (v.getId() == R.id.admissions_counselorsearch_main_refineButton) {
            Intent refineSearch = new Intent(this,RefineSearch.class);
            refineSearch.putExtra("calledfrom", "CounselorSearchListActivity");
            // The current box text is handed to RefineSearch as its "zipcode" extra.
            refineSearch.putExtra("zipcode", searchtext.getText().toString());
            startActivityForResult(refineSearch, REQUEST_REFINE_SEARCH);
        }
        
    }

    @Override
    public void onCounselorsRetreived(ArrayList<Counselor> counselors,int isNetConnected) {
        progressBar.setVisibility(View.GONE);
        // An isNetConnected of -1 means no network; the current list is kept and only the alert is
        // shown.
        if (isNetConnected != -1) {
            this.counselorSearchList = counselors;
            // Storing the results lets later screens launched without fromCustomSearch start from
            // them.
            CounselorListHolder.getInstance().setSearchResults(counselorSearchList);
            if (counselorSearchList.size() <= 0) {
                // The empty-result message depends on whether the counselorheading resource reads
                // exactly "Counselor".
                if ( (getResources().getString(R.string.counselorheading) ).equals("Counselor") )
                    Toast.makeText(this, "No counselors found", Toast.LENGTH_LONG).show();
                else 
                    Toast.makeText(this, "No results found", Toast.LENGTH_LONG).show();
            } else if (counselorSearchList.size() == 1) {
                Intent details = new Intent(this,CounselorDetails.class);
                details.putExtra("counselorGuid", counselorSearchList.get(0).getIServGUID());
                startActivityForResult(details, 0);
            }
            counselorList.setEnabled(true);
            // the list adapter only exists when the list view is shown
            if (counselorListAdapter != null) {
                // A new adapter is built over the replaced list rather than notifying the old one,
                // whose list reference is stale.
                counselorListAdapter = new CounselorListAdapter(this, counselorSearchList);
                counselorList.setAdapter(counselorListAdapter);
            }
            // Non-null only in grid mode, since only setList's grid branch creates it.
            if (counselorGridAdapter != null) {
                counselorGridAdapter = new CounselorGridAdapter(this, counselorSearchList, mID);
                counselorGrid.setAdapter(counselorGridAdapter);
            }
        } else {
            showDialog(DIALOG_NO_NET);
        }

    }

}
