/*
 * Lists schools for the calendar module, downloads and caches each school's event categories, and
 * opens the category screen for the tapped school. Most list behaviour comes from
 * SchoolListActivity. This subclass supplies featchCategory, which starts a download whose parser
 * is kept in a field, and onFeedRetrevied, which writes that parser's categories to the
 * SchoolDataReader cache. Both back paths go through onBackCall, which clears the module's events
 * data and reopens the Calendar activity with tab and filter extras.
 */
package com.talredex.Mirivex.Calendar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Parser.CalendarCategoryFeedParser;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Activity.SchoolListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EventCalanderListActivity extends SchoolListActivity {

    private int moduleId;
    /**
     * Holds the parser of the download in flight and is cleared after a successful callback so the
     * same feed is not cached twice; a second featchCategory before the callback replaces it.
     */
    CalendarCategoryFeedParser parser = null;
    private int incomingActivity;
    private String param;
    private boolean isDistrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        incomingActivity = getIntent().getIntExtra("incomingActivity", 0);
        // Defaults to ActivityPicker.CALENDAR and keys the cache, the download tag and the back
        // navigation.
        moduleId = getIntent().getIntExtra("ModuleID", ActivityPicker.CALENDAR);
        param = getIntent().getStringExtra("Param");
        isDistrict = getIntent().getBooleanExtra("isDistrict",false);
    }

    @Override
    public void onFeedRetrevied(int status) {
        // The superclass handles the status first; categories are cached only on status 200 and
        // only when the parser holds a non-empty feed.
        super.onFeedRetrevied(status);
        if (status == 200) {
            if (parser != null && parser.getFeed()!=null && !parser.getFeed().isEmpty()) {
                for (Category category : parser.getFeed()) {
                    SchoolDataReader.cacheCategoryList(context, "" + moduleId, category.getSchoolid(), category.getId(), category.getName());

                }
            }
            parser = null;
        }

    }

    @Override
    protected void featchCategory(int schoolID) {
        String strURL;
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // The category feed is limited to one school through the schools parameter.
        parameters.add(new BasicNameValuePair("schools", String.valueOf(schoolID)));

        strURL = Utils
                .buildFeedUrl(
                        this,
                        R.string.calendarCategoryFeed,
                        parameters);

        // Parser
        parser = new CalendarCategoryFeedParser();

        // The download is tagged "calcategory_" plus the module id and reports back through
        // onFeedRetrevied.
        DownloadOrRetreiveTask downloadTask = new DownloadOrRetreiveTask(this,
                "calcategory_" + moduleId, null, strURL, parser, true, this);

        // Run the AsyncTask to get the data from the feed
        downloadTask.execute();

    }

    @Override
    protected void onListClicked(int position, View view) {
        // Each row view must carry its School as the tag.
        School school = (School) view.getTag();
        Intent intent = new Intent(context, EventCategoryActivity.class);
        intent.putExtra("Title", "Categories");
        intent.putExtra("sid", school.getSchoolID());
        intent.putExtra("ModuleID", moduleId);
        intent.putExtra("Param", param);
        intent.putExtra("incomingActivity", incomingActivity);
        intent.putExtra("isOneSchoolPresent", isOneschoolpresent);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onBackButtonPressed(View v) {
        onBackCall();
        super.onBackButtonPressed(v);
    }

    @Override
    public void onBackPressed() {
        onBackCall();
        super.onBackPressed();
    }

    void onBackCall() {
        Intent i;
        // incomingActivity 0, 1 and 2 select the tab with the same number; any other value falls
        // back to tab 0.
        if (incomingActivity == 0) {
            i = new Intent(this, com.talredex.Mirivex.Calendar.Activity.Calendar.class);
            i.putExtra("selTab", 0);
        } else if (incomingActivity == 1) {
            i = new Intent(this, com.talredex.Mirivex.Calendar.Activity.Calendar.class);
            i.putExtra("selTab", 1);
        } else if (incomingActivity == 2) {
            i = new Intent(this, com.talredex.Mirivex.Calendar.Activity.Calendar.class);
            i.putExtra("selTab", 2);
        } else {
            i = new Intent(this, com.talredex.Mirivex.Calendar.Activity.Calendar.class);
            i.putExtra("selTab", 0);
        }
        i.putExtra("ModuleID", moduleId);
        i.putExtra("Title", "Events");
        i.putExtra("Param", param);
        i.putExtra("isDistrict",isDistrict);

        // Events data for this module is cleared before the category cache is read.
        final SchoolDataReader reader = new SchoolDataReader(context);
        //Clearing DB on back click
        reader.clearEventsDB("" + moduleId);


        // District apps with at least one school pass the cached category ids joined by commas,
        // for example "3,7", or noCategory true when none are cached.
        if(ApplicationController.isDistrictApp){
            List<String> schoolIdList = reader.getSchoolIds();
            if(schoolIdList!=null && !schoolIdList.isEmpty()){
                List<String> categoryids = SchoolDataReader.readCategoryfromCache(context, "" + moduleId, null,"0");
                if(!categoryids.isEmpty()){
                    i.putExtra("categoryId", TextUtils.join(",", categoryids));
                } else{
                    // No category in school
                    i.putExtra("noCategory", true);
                }
            }
        }

        startActivityForResult(i, 0);
    }
}
