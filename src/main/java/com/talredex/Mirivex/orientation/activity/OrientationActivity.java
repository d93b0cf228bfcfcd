/*
 * Shows the orientation sub-modules as a vertical list and turns a tap on a row into an Intent for
 * the matching screen. onCreate builds the RecyclerView and its touch listener, then fills the
 * activities map from code identifiers to screen classes; setList installs the adapter for the
 * received SubModuleData. A click looks up the tapped sub-module in that same subModuleData and
 * copies its title, param, feed URL and ID into extras. It then picks the target by trying the map
 * first, then the weather code, then a feed URL, then parseItemClick.
 */
package com.talredex.Mirivex.orientation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.Directory.Activity.Directory;
import com.talredex.Mirivex.FAQ.Activity.FAQCategory;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.Library.Activity.LibraryHours;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.fb.FacebookWallActivity;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Twitter.Activity.TwitterMain;
import com.talredex.Mirivex.Weather.Activity.Weather;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.XMultimedia.Activity.ImageGrid;
import com.talredex.Mirivex.XMultimedia.Activity.VimeoList;
import com.talredex.Mirivex.orientation.adapter.OrientationAdapter;

import java.util.HashMap;
import java.util.Map;

public class OrientationActivity extends AbstractFramedSubModule {
    /**
     * Keyed by the exact code identifier, because HashMap.get is case-sensitive while the weather
     * and events checks below ignore case.
     */
    protected Map<String, Class> activities = new HashMap();
    private RecyclerView recyclerView;
    /**
     * Holds the list passed to setList. The click handler indexes into it by row position, so it
     * must be the same list the adapter shows.
     */
    SubModuleData subModuleData;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentPane(R.layout.layout_header_and_list);
        this.findViewById(R.id.header_view_line).setVisibility(View.GONE);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        // Clicks go through RecyclerTouchListener rather than the row views, and the position it
        // reports is used directly as an index into subModuleData.
        this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this.getApplicationContext(), this.recyclerView, new RecyclerTouchListener.ClickListener() {
            public void onClick(View view, int position) {
                SubModuleData.SubModule module = subModuleData.getSubModules().get(position);
                ApplicationController.sendTrackerEvent("Selected " + module.getTitle(), OrientationActivity.this.getActivityTitle().toString(), module.getTitle(), 0);
                Intent intent = new Intent();
                intent.putExtra("Title", module.getTitle());
                intent.putExtra("param", module.getParam());
                intent.putExtra("Url", module.getFeedURL());
                intent.putExtra("SubModuleID", module.getSubModuleID());
                // Dispatch order matters: a mapped class wins even over a non-empty feed URL, and
                // the web view is used only for unmapped modules that have one.
                Class activity = OrientationActivity.this.activities.get(module.getCodeIdentifier());
                if (activity != null) {
                    intent.setClass(context, activity);
                    // ModuleID defaults to this screen's moduleID, and a non-empty param replaces
                    // it, so param "12" launches with ModuleID 12. A non-empty param must be a
                    // decimal integer here, since Integer.parseInt throws on anything else.
                    intent.putExtra("ModuleID", moduleID);
                    if (!TextUtils.isEmpty(module.getParam())) {
                        intent.putExtra("ModuleID", Integer.parseInt(module.getParam()));
                    }

                    // Only the events entry gets noPopUp set to true; the other mapped screens
                    // launch without it.
                    if (module.getCodeIdentifier().equalsIgnoreCase("orientation_events")) {
                        intent.putExtra("noPopUp", true);
                    }
                } else if (module.getCodeIdentifier().equalsIgnoreCase("orientation_weather")) {
                    intent.setClass(context, Weather.class);
                } else if (!TextUtils.isEmpty(module.getFeedURL())) {
                    intent.setClass(context, URLWebViewAPI.class);
                } else {
                    // The Intent built above is replaced here, so its Title, param and Url extras
                    // are not carried over; only ModuleID, SubModuleID and useBrowser are added to
                    // the returned one. A null return means nothing is started.
                    intent = OrientationActivity.this.parseItemClick(module);
                    if (intent == null) return;
                    intent.putExtra("ModuleID", OrientationActivity.this.moduleID);
                    intent.putExtra("SubModuleID", module.getSubModuleID());
                    intent.putExtra("useBrowser", module.isExternal());
                }

                OrientationActivity.this.startActivity(intent);
            }

            public void onLongClick(View view, int position) {
            }
        }));
        // The map is filled at the end of onCreate, once per activity instance.
        this.setActivities();
    }

    protected String getDefaultTitle() {
        return this.getString(R.string.orientation);
    }

    /**
     * Only the first non-null argument takes effect; once subModuleData is set, later calls are
     * ignored, which keeps the click index and the adapter in step. An empty list still locks in
     * and shows no rows. A null argument leaves subModuleData null, so a later call can still fill
     * the list.
     */
    protected void setList(SubModuleData submodules) {
        if (this.subModuleData == null) {
            this.subModuleData = submodules;
            if (submodules != null && submodules.getSubModules() != null && submodules.getSubModules().size() > 0) {
                OrientationAdapter orientationAdapter = new OrientationAdapter(this.subModuleData);
                this.recyclerView.setAdapter(orientationAdapter);
            } else {
                this.recyclerView.setAdapter(null);
            }
        }
    }

    protected void setActivities() {
        // Each key maps to whatever class app.getCustomClasses returns for it, with the listed
        // screen passed as the second argument.
        ApplicationController app = (ApplicationController) this.getApplication();
        this.activities.put("orientation_Hours", app.getCustomClasses("orientation_Hours", LibraryHours.class));
        this.activities.put("orientation_vimeo", app.getCustomClasses("orientation_vimeo", VimeoList.class));
        this.activities.put("orientation_htmlreferences", app.getCustomClasses("orientation_htmlreferences", HtmlReferencesActivity.class));
        this.activities.put("orientation_map", app.getCustomClasses("orientation_map", CampusMap.class));
        this.activities.put("orientation_faq", app.getCustomClasses("orientation_faq", FAQCategory.class));
        this.activities.put("orientation_events", app.getCustomClasses("orientation_events", Calendar.class));
        this.activities.put("orientation_bulletins", app.getCustomClasses("orientation_bulletins", Bulletins.class));
        // The groups target is chosen once, here: a stored non-empty key_uid selects
        // GroupListActivity, otherwise GroupWelcome. It is not rechecked while this activity
        // lives.
        if (!TextUtils.isEmpty(DataManager.getInstance().getString("key_uid", (String)null))) {
            this.activities.put("orientation_groups", app.getCustomClasses("orientation_groups", GroupListActivity.class));
        } else {
            this.activities.put("orientation_groups", app.getCustomClasses("orientation_groups", GroupWelcome.class));
        }

        this.activities.put("submodule_directory", app.getCustomClasses("submodule_directory", Directory.class));
        this.activities.put("orientation_references", app.getCustomClasses("orientation_references", CourseList.class));
        this.activities.put("orientation_news", app.getCustomClasses("orientation_news", Campusnews.class));
        this.activities.put("orientation_contact_form", app.getCustomClasses("orientation_contact_form", ContactFormActivity.class));
        this.activities.put("orientation_facebook", app.getCustomClasses("orientation_facebook", FacebookWallActivity.class));
        this.activities.put("orientation_images", app.getCustomClasses("orientation_images", ImageGrid.class));
        // Images and Flickr share ImageGrid, and YouTube uses the generic URL web view.
        this.activities.put("orientation_flickr", app.getCustomClasses("orientation_flickr", ImageGrid.class));
        this.activities.put("orientation_youtube", app.getCustomClasses("orientation_youtube", URLWebViewAPI.class));
        this.activities.put("orientation_twitter", app.getCustomClasses("orientation_twitter", TwitterMain.class));
        this.activities.put("orientation_counselor", app.getCustomClasses("orientation_counselor", FindCounselor.class));
    }

    protected String getDefaultParam() {
        return "79";
    }
}
