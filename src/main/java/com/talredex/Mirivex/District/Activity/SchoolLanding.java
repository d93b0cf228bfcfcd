/*
 * Lets the user choose which schools are active by ticking rows in a searchable list, then saves
 * that choice to the local database. onCreate reads the "showAll" extra and loads the saved
 * schools. onResume fetches the school feed, or reuses it once parsed, and setList merges it with
 * the saved rows into one sorted adapter. Row clicks only flip each School's active flag in
 * memory. Nothing is written until the "Done" button runs updateDatabase, prunes district
 * categories, re-registers for push when the cached config enables it, and opens the Info screen.
 */
package com.talredex.Mirivex.District.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Config.Parser.ConfigFeedParser;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.District.Parser.SchoolFeedParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Info.Activity.Info;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.fcm.MirivexFCMInstanceIDService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * onFeedRetrevied is called by the download task, and also directly by retreiveFeed when the feed
 * is already parsed.
 */
public class SchoolLanding extends BaseFrameActivity implements
        OnFeedRetreivedListener {

    private String TAG = "SchoolLanding";
    private ListView listView;
    private SchoolListAdapter adapter;
    private TextView tvAddSchool;
    private TextView tvSavedSchool;
    /**
     * True when started with showAll. It hides the add and saved links, and it makes setList
     * replace schools with the full merged list.
     */
    private boolean findAll;
    private SchoolFeedParser schoolFeed;
    /**
     * Starts as the saved schools from loadSavedSchools; in showAll mode setList swaps in the
     * whole merged list. cleanUpCategories takes its active IDs from here.
     */
    private List<School> schools;
    private EditText searchText;
    private DatabaseHelper dbHelper;
    private ConfigFeedParser configFeedParser;
    private boolean isGCMReceiverRegistered = false;
    /**
     * 2dp converted to pixels, used as the padding around a row's checkbox.
     */
    private int UNIT_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentPane(R.layout.district_checklist_main);
        UNIT_2 = Utils.dipConverter(context, 2);
        
        listView = (ListView) findViewById(R.id.school_landing_listview);
        tvAddSchool = (TextView) findViewById(R.id.school_landing_addschool);
        tvSavedSchool = (TextView) findViewById(R.id.school_landing_savedschool);        
        searchText = (EditText) findViewById(R.id.school_landing_searchtext);
        if (configFeedParser == null) {
            // The constructor argument is true unless the useContact string resource is exactly
            // "true".
            configFeedParser = new ConfigFeedParser(!getString(R.string.useContact).equals("true"));
        }
        schoolFeed = new SchoolFeedParser();
        
        setActivityTitle("My Schools");

        // getExtras() is dereferenced directly, so this screen must be started with an extras
        // bundle; showAll defaults to false.
        findAll = getIntent().getExtras().getBoolean("showAll", false);
        if (findAll) {
            tvAddSchool.setVisibility(View.GONE);
            tvSavedSchool.setVisibility(View.GONE);
        }
        tvAddSchool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This instance finishes before a fresh one starts in showAll mode, so back does
                // not return to the saved-only list.
                finish();
                Intent intent = new Intent(context, SchoolLanding.class);
                intent.putExtra("showAll", true);
                startActivity(intent);
            }
        });

        // Keeps the keyboard hidden on entry even though the screen has a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dbHelper = new DatabaseHelper(context);
        // Saved schools are loaded here, before onResume's feed handling, so setList has them to
        // merge.
        loadSavedSchools();
        listView.setOnItemClickListener(onListItemClick);

		// The forward slot shows a bold "Done" text instead of its button; pressing it reaches
		// onForwardButtonPressed.
		forwardButton.setVisibility(View.GONE);
		forwardTextView.setText("Done");
		forwardTextView.setTypeface(null, Typeface.BOLD);
		forwardTextView.setVisibility(View.VISIBLE);
		
		Utils.enableFocusToList(context, listView);
    }

    /**
     * With refreshDB true the table is emptied first, so only the rows written here remain. It
     * writes the district row (schoolId "0") and then every active school from the adapter's list,
     * replacing on conflict. For example, with schools 5 and 12 active the table ends with rows 0,
     * 5 and 12.
     */
    private void updateDatabase(boolean refreshDB) {
        Log.d(TAG, "Writing to DB" + schools.size());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (refreshDB) {
            db.delete("school_campus", null, null);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("schoolId", "0");
        contentValues.put("displayName", getString(R.string.district_display_name));
        contentValues.put("shortName", getString(R.string.district_display_name));
        contentValues.put("active", "1");
        Long returnVal = db.insertWithOnConflict("school_campus", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        Log.i(TAG, "Add default district school :" + returnVal);
        boolean newData = false;
        for (School school : adapter.schoolList) {
            if (school.isActive() == 0) {
                continue;
            }
            newData = true;
            ContentValues contentValue = new ContentValues();
            contentValue.put("schoolId", school.getSchoolID());
            contentValue.put("displayName",school.getDisplayName());
            contentValue.put("shortName", school.getshortName());
            contentValue.put("active", school.isActive());
            Long rVal = db.insertWithOnConflict("school_campus", null, contentValue, SQLiteDatabase.CONFLICT_REPLACE);
            Log.i(TAG, "saved school:" + school.getDisplayName() + " :" + rVal);
        }
        // If no school was active, schools is cleared and the table emptied again, which also
        // removes the district row; cleanUpCategories then finds no IDs and deletes every
        // category.
        if (!newData) {
            schools.clear();
            db.delete("school_campus", null, null);
        }
        db.close();
        // Categories are pruned only after the table is written, then Utils.isSchoolConfigured is
        // run against the new state.
        cleanUpCategories();
        Utils.isSchoolConfigured(context);
    }
    
 
    /**
     * Resets the row's checkbox to empty, then toggles the School's active flag and draws the
     * checkmark only when the flag becomes 1. The change lives on the School object until Done is
     * pressed; setList puts the saved School objects themselves into the list.
     */
    AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        	ImageView checkBox = (ImageView)v.findViewById(R.id.ui_curvedlist_icon); 
        	checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dis_checkbox));
        	checkBox.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);
        	checkBox.setImageDrawable(null);
            School school = (School) parent.getItemAtPosition(index);
            if (school.isActive() == 1) {
                school.setActive(0);
            } else {
                school.setActive(1);
                checkBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkmark));
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
		try {

			// The GCM receiver is released only when the flag says it was registered, and any
			// exception is logged so it does not stop the pause.
			if (isGCMReceiverRegistered) {

				GCMRegistrar.onDestroy(this);
			}
		} catch (Exception e) {

			Log.d("GCM", "Receiver of this context not registered");
		}
		
		
    }

    /**
     * Builds a comma list of active IDs from schools and deletes category rows that do not belong
     * to them. For active IDs 5 and 12, schoolIDs is "5,12,". The first delete keeps only sid 0,
     * 5, 12 or 999, and the second keeps sid 999 rows only when catid is 0, 5 or 12.
     */
    private void cleanUpCategories() {
        try {
        	String schoolIDs = "";
            for (School school : schools) {
                if (school.isActive() == 1) {
                    schoolIDs = schoolIDs + school.getSchoolID() + ",";
                }
            }
            String whereClause;
            // With no active school, every row of district_categories is deleted.
            if (TextUtils.isEmpty(schoolIDs)) {
            	SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("DELETE FROM district_categories");
                return;
            } else {
                // The loop's trailing comma is consumed by the appended 999, giving for example
                // "not in(0,5,12,999)".
                whereClause = "DELETE FROM district_categories WHERE sid not in(0," + schoolIDs + 999 + ")";
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(whereClause);
            // substring drops the trailing comma, which is safe here because schoolIDs is
            // non-empty in this branch.
            whereClause = "DELETE FROM district_categories WHERE sid = 999 AND catid not in(0,"
                    + schoolIDs.substring(0, schoolIDs.length() - 1 ) + ")";
            db.execSQL(whereClause);
            db.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception at clearDB");
        }
    }

    /**
     * Loads the saved schools from the database, excluding the default district entry.
     */
    public void loadSavedSchools() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The district row (schoolId "0") is excluded, and rows come back ordered by
            // displayName.
            Cursor schoolListCursor = db.query("school_campus", new String[] {
                    "_id", "schoolId", "displayName",
                    "shortName", "active" }, "schoolId"
                    + " !=?", new String[] { "0" }, null, null, "displayName");
            schools = new ArrayList<School>();
            schoolListCursor.moveToFirst();
            // On an empty result the loop is skipped, leaving schools as an empty list.
            if (schoolListCursor.getCount() != 0) {
                while (!schoolListCursor.isAfterLast()) {
                    School school = new School();
                    school.setSchooldID(schoolListCursor.getInt(schoolListCursor
                            .getColumnIndex("schoolId")));
                    school.setDisplayName(schoolListCursor.getString(schoolListCursor
                            .getColumnIndex("displayName")));
                    school.setshortName(schoolListCursor.getString(schoolListCursor
                            .getColumnIndex("shortName")));
                    school.setActive(schoolListCursor. getInt(schoolListCursor
                            .getColumnIndex("active")));
                    schools.add(school);
                    schoolListCursor.moveToNext();
                }
            }
            schoolListCursor.close();
            db.close();
        } catch (Exception e) {
            // On failure the database is closed; if the query itself threw, schools keeps its
            // previous value.
            if (null != db) {
                db.close();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; after the first download the parsed schools are reused and the
        // list is rebuilt.
        retreiveFeed();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        if (statusCode == 200) {
            if (!schoolFeed.getSchools().isEmpty()) {
                setList();
            } else {
                // An empty feed and a non-200 status both show dialog 0.
                showDialog(0);
            }
        } else {
            showDialog(0);
        }
    }

    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // Downloads only while the parser holds no schools; otherwise it reports 200 synchronously
        // so setList runs on the data already parsed.
        if (schoolFeed.getSchools().isEmpty()) {
            String baseUrl = context.getResources().getString(R.string.districtSchoolFeed);
            // buildFeedUrl is given the base URL ending in "?" and a single parameter i, which
            // carries the instance name.
            baseUrl += "?";
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("i", context.getResources().getString(R.string.instanceName)));
            String url = Utils.buildFeedUrl(baseUrl, list);
            DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "Schools", null, url, schoolFeed, true, this);
            task.execute();
        } else {
            onFeedRetrevied(200);
        }
    }

    protected void setList() {
        // Saved schools replace the feed's entry with the same ID, so their stored active flag is
        // kept. The remove-then-put moves them to the end of the map order, but the sort below
        // sets the final order. Saved schools whose IDs are no longer in the feed do not appear in
        // the list.
        LinkedHashMap<Integer, School> schoolMap = SchoolFeedParser.getSchoolMap();
        for (School persistedSchool : schools) {
            if (schoolMap.containsKey(persistedSchool.getSchoolID())) {
                schoolMap.remove(persistedSchool.getSchoolID());
                schoolMap.put(persistedSchool.getSchoolID(), persistedSchool);
            }
        }
        List<School> list = new ArrayList<School>(schoolMap.values());
        synchronized (list) {
            Collections.sort(list, new Comparator<School>() {

                @Override
                public int compare(School first, School second) {
                    return first.getDisplayName().compareTo(second.getDisplayName());
                }
            });
        }
        // In showAll mode schools becomes the full merged list, so cleanUpCategories sees every
        // school the user can tick.
        if (findAll) {
            schools = list;
        }
        adapter = new SchoolListAdapter(this, R.layout.ui_curvedlist_row, list, schools);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        searchText.addTextChangedListener(adapter.SearchTextWatcher);
    }
    
	@Override
	protected void onBackButtonPressed(View v) {

		super.onBackButtonPressed(v);
		// After the base back handling, opens Info with module INFO.
		Intent intent = new Intent(this,Info.class);
		intent.putExtra("ModuleID",ActivityPicker.INFO);
		startActivity(intent);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
		// Same as the on-screen back button: default handling, then Info with module INFO.
		Intent intent = new Intent(this,Info.class);
		intent.putExtra("ModuleID",ActivityPicker.INFO);
		startActivity(intent);
    }
    
	@Override
	protected void onForwardButtonPressed(View btnDone) {

		// Done is ignored until the feed has produced an adapter, because updateDatabase reads the
		// adapter's list.
		if (adapter == null) {
			return;
		}
		super.onForwardButtonPressed(btnDone);

		updateDatabase(true);
		// Reloads the config from the cache file so the push setting read next is current.
		configFeedParser.setModelData(Utils.readFromCache(ApplicationController.cacheDir,configFeedParser.getCacheFileName(), configFeedParser.getClass()));
		if (configFeedParser.getParsedData() != null && configFeedParser.getParsedData().isPushEnabled()) {
			// Re-register devices fcm to enable push notifications.
			ApplicationController.isPushCheckDone = false;
			MirivexFCMInstanceIDService.doPushRegistration();
		}
				

		Intent intent = new Intent(this,Info.class);
		intent.putExtra("ModuleID", ActivityPicker.INFO);
		startActivity(intent);
		// Finishes so back from Info does not return to this screen.
		finish();

	}

}
