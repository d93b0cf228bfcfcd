/*
 * Hosts the athletics landing screen, which builds its menu from downloaded sub-module data.
 * onCreate loads branding graphics, row and colour resources and the icon and activity lookup
 * tables. Each onResume calls retreiveFeed, which downloads the category feed for the current
 * campus, or reuses parsed categories when the campus has not changed. setList then fills the
 * scroll view with three parts: top-nav modules that are passed on to child screens, a row of
 * social icon buttons, and a column of curved list rows whose click handler picks the screen to
 * open. Picking a campus in the chooser stores its id and recreates the activity so the feed
 * reloads for that campus.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.Activity.Athletics;
import com.talredex.Mirivex.XAthletics.Activity.AthleticsCampusChooser;
import com.talredex.Mirivex.XAthletics.Activity.SportsHeadlines;
import com.talredex.Mirivex.XAthletics.Model.Campus;
import com.talredex.Mirivex.XAthletics.Parser.CategoryFeedParser;
import com.talredex.Mirivex.calculator.activity.PFT_Calculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class AthleticsLanding.
 *
 * Provides the framework for Athletics modules
 */
public class AthleticsLanding extends AbstractFramedSubModule {

    /** The top nav. */
    private ArrayList<SubModule> topNav = new ArrayList<SubModule>();

    /** The social items. */
    private List<SubModule> socialItems = new ArrayList<SubModule>();

    /** The list map. */
    private Map<CurvedListItem, SubModule> listMap = new HashMap<CurvedListItem, SubModule>();

    /** The curved list items. */
    private ArrayList<CurvedListItem> curvedListItems;

    /** The use list element. */
    private boolean useListElement;

    /** The use multi graphics. */
    private boolean useMultiGraphics;

    /** The scroll view. */
    private ScrollView scrollView;

    /** The list layout. */
    private LinearLayout listLayout;

    /** The m id. */
    private int mID;

    /** The social layout. */
    private LinearLayout socialLayout;

    /** The logo. */
    private ImageView logo;

    /** The background. */
    private RelativeLayout background;

    /** The category feed parser. */
    private CategoryFeedParser categoryFeedParser;

    /** The selected campus id. */
    private String selectedCampusID;

    /** The resources. */
    protected int[] resources = {
            R.drawable.toprow,
            R.drawable.middlerow,
            R.drawable.bottomrow,
            R.color.curvedlist_row_title_color,
            R.color.black
    };

    /** The colorresources. */
    protected String[] colorresources = {
            "black",
            "black",
            "black",
            "black",
            "black"
    };

    /** The icons. */
    protected HashMap<String, Drawable> icons = new HashMap<String, Drawable>();

    /** The social icons. */
    protected HashMap<String, Drawable> socialIcons = new HashMap<String, Drawable>();

    /** The activites. */
    protected HashMap<String, Class> activites = new HashMap<String, Class>();

    /**
     * Request code for the campus chooser started in onForwardButtonPressed.
     */
    private static final int REQUEST_ATHLETICS_CHOOSER = 1001;
    /**
     * Group ids that SubModule.getGroup() is compared against to split the sub-modules into
     * top-nav, social and list items.
     */
    private static final String TOPNAV_GROUP_ID = "topnav";
    private static final String SOCIAL_GROUP_ID = "social";
    private static final String LIST_GROUP_ID = "list";

    /**
     * Campus id as a string; both the empty string and "none" mean no campus, and only a non-empty
     * value other than "none" is added to the feed URL in retreiveFeed.
     */
    private String currentCampusId = "";
    /**
     * index is the current campus id minus the smallest campus id. It picks numbered row and logo
     * graphics and the suffix of icon keys. catCount is the number of campuses in the last data.
     */
    private int index, catCount;
    /**
     * Campus id used by the last feed request; when it differs from currentCampusId, retreiveFeed
     * clears the parsed categories so the feed is fetched again.
     */
    private String previousCampus = "";
    /**
     * Smallest numeric campus id seen in setList; 0 means it has not been set yet.
     */
    private int startCampusIndex = 0;
    /**
     * Current campus id as an int, as reported by SubModuleData.getCurCampus().
     */
    private int curCampusId=0;
    /**
     * Task started by retreiveFeed; this activity is passed to it as its listener.
     */
    private DownloadOrRetreiveTask downloadTask;

    /**
     * Handler for when social element is clicked on.
     */
    private OnClickListener socialElementClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            // The tag is the SubModule attached to the button in setupSocialElements.
            SubModule module = (SubModule) v.getTag();

            // parseItemClick comes from the base class; a null intent ends the click before any
            // extras or tracking.
            Intent intent = parseItemClick(module);
            if (intent == null) return;

            intent.putExtra("SubModuleID", module.getSubModuleID());

            // Request code 0 does not match REQUEST_ATHLETICS_CHOOSER.
            startActivityForResult(intent, 0);

            // track module selection
            ApplicationController.sendTrackerEvent("Selected Social Media",
                    getActivityTitle().toString(), module.getTitle(), 0);

        }

    };

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Inflates this screen's layout into the framed sub-module container, so the findViewById
        // calls below can find their views.
        setContentPane(R.layout.xathletics_nuo_athleticslanding_main);

            // getExtras() returns null when the intent has no extras, so this screen has to be
            // started with a ModuleID extra.
            mID = getIntent().getExtras().getInt("ModuleID");

        scrollView = (ScrollView) findViewById(R.id.xathletics_landing_scrollView);
        // Kept hidden until setList has added the built layout and made it visible again.
        scrollView.setVisibility(View.INVISIBLE);

        socialLayout = (LinearLayout) findViewById(R.id.xathletics_landing_sociallayout);

        logo = (ImageView) findViewById(R.id.xathletics_landing_logo);

        background = (RelativeLayout) findViewById(R.id.xathletics_landing_mainlayout);
        ImageView logo= (ImageView) findViewById(R.id.xathletics_landing_logo);
        // On extra-extra-high-resolution devices the stock logo is rescaled before any per-module
        // override.
        if(ApplicationController.isXXHighResolution) {
            this.logo.setImageDrawable(Utils.resizeToXXhdpi(context,Utils.getCustomDrawable(context, R.drawable.athleticslogo)));
        }

        // For any module id other than the main athletics one, custom drawables named after the id
        // replace the logo and background when they exist. For example, mID 7 looks up
        // "athleticslogo_7" and "athleticsbackground_7".
        if(mID!=ActivityPicker.ATHLETICS) {
            Drawable d = Utils.getCustomDrawable(context, "athleticslogo_"+mID);
            if(d!=null) {
                logo.setImageDrawable(Utils.resizeToXXhdpi(context,d));
            }
            d = Utils.getCustomDrawable(context, "athleticsbackground_"+mID);
            if(d!=null){
                findViewById(R.id.xathletics_landing_mainlayout).setBackgroundDrawable(Utils.resizeToXXhdpi(context,d));
            }
        }

        // These settings are string resources, so they are compared as text against "false" and
        // "true".
        if (getResources().getString(R.string.useDefaultRows_Athletics).equals("false")) {
            // when default rows are turned off, use the admissions rows or the
            // library rows if one of them is set, otherwise the athletics rows.
            // if both are set, neither is used.
            boolean useAdmissionsRows = false;
            boolean useLibraryRows = false;

            if (getResources().getString(R.string.useAdmissionsRows_Athletics).equals("true")) {
                useAdmissionsRows = true;
            }
            if (getResources().getString(R.string.useLibraryRows_Athletics).equals("true")) {
                useLibraryRows = true;
            }

            if (useAdmissionsRows == true && useLibraryRows == true) {
                useAdmissionsRows = false;
                useLibraryRows = false;
            }

            // Worked case: admissions "true" and library "false" gives admistoprow, admismiddlerow
            // and admisbottomrow. With both "false", the athletics rows are used.
            resources[0] = (useAdmissionsRows) ? R.drawable.admistoprow :
                (useLibraryRows) ? R.drawable.librarytoprow : R.drawable.athleticstoprow;

            resources[1] = (useAdmissionsRows) ? R.drawable.admismiddlerow :
                (useLibraryRows) ? R.drawable.librarymiddlerow : R.drawable.athleticsmiddlerow;

            resources[2] = (useAdmissionsRows) ? R.drawable.admisbottomrow :
                (useLibraryRows) ? R.drawable.librarybottomrow : R.drawable.athleticsbottomrow;
        }

        // resources[3] and [4] take the athletics title and subtitle colours, whatever row set was
        // chosen above.
        resources[3] = R.color.athleticslist_title_color;
        resources[4] = R.color.athleticslist_subtitle_color;

        // Colour names handed to CurvedListAdapter in setupListElements, in the order title,
        // subtitle, row, arrow, outline.
        colorresources[0] = "athleticslist_title_color";
        colorresources[1] = "athleticslist_subtitle_color";
        colorresources[2] = "athleticslist_row_color";
        colorresources[3] = "athleticslist_arrow_color";
        colorresources[4] = "athleticslist_outline_color";

        // Created here so that retreiveFeed can read getCategories() on the first onResume.
        categoryFeedParser = new CategoryFeedParser();

        // get multi campus graphic setting from resources
        useMultiGraphics = getResources().getBoolean(R.bool.useMultiCampusGraphics);

        // title is inherited from the framed sub-module base class.
        setActivityTitle(title);

        // The icon and activity maps have to be filled before setList reads them when building
        // rows.
        setListIcons();
        setSocialIcons();
        setActivities();
    }

    /**
     * Sets the list icons.
     */
    void setListIcons() {
        // Keys are sub-module code identifiers. setupListElements uses "athletics_default" as the
        // fallback when no key matches.
        icons.put("athletics_headlines", Utils.getDrawable(context, null, R.drawable.news_row_thumb));
        icons.put("athletics_sports", Utils.getDrawable(context, null, R.drawable.sports));
        icons.put("athletics_events", Utils.getDrawable(context, null, R.drawable.eventicon));
        icons.put("subfeature_fanzone", Utils.getDrawable(context, null, R.drawable.fanzone));
        icons.put("subfeature_tickets", Utils.getDrawable(context, null, R.drawable.tickets));
        icons.put("athletics_combinedsched", Utils.getDrawable(context, null, R.drawable.eventicon));
        icons.put("athletics_blog", Utils.getDrawable(context, null, R.drawable.athletics_blog));
        icons.put("athletics_default", Utils.getDrawable(context, null, R.drawable.linksicon));
    }

    /**
     * Sets the social icons.
     */
    void setSocialIcons() {
        // setupSocialElements uses the YouTube icon as the fallback for a social key that is not
        // in this map.
        socialIcons.put("athletics_facebook", Utils.getDrawable(context, null, R.drawable.facebookicon));
        socialIcons.put("athletics_twitter", Utils.getDrawable(context, null, R.drawable.twittericon));
        socialIcons.put("athletics_flickr", Utils.getDrawable(context, null, R.drawable.flickricon));
        socialIcons.put("athletics_youtube", Utils.getDrawable(context, null, R.drawable.youtubeicon));
        socialIcons.put("athletics_pinterest", Utils.getDrawable(context, null, R.drawable.pinteresticon));
        socialIcons.put("athletics_instagram", Utils.getDrawable(context, null, R.drawable.instagram_icon));
    }

    /**
     * Sets the activities.
     */
    void setActivities() {
        // getCustomClasses lets the application swap in another class for a code, with the given
        // class as the default. Codes stored here are opened by the first branch of the list click
        // handler.
        ApplicationController ctx = (ApplicationController) getApplication();
        activites.put("athletics_headlines", ctx.getCustomClasses("athletics_headlines", SportsHeadlines.class));
        activites.put("athletics_directions", ctx.getCustomClasses("athletics_directions", AthleticsDirections.class));
        activites.put("athletics_combinedsched", ctx.getCustomClasses("athletics_combinedsched", SportsSchedule.class));
        activites.put("submodule_pftcalculator", ctx.getCustomClasses("submodule_pftcalculator", PFT_Calculator.class));
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate and the one after
        // recreate().
        super.onResume();
        //category feed is being used to get the campus ID, therefore if it has not been made, or the feed parser is empty, then create it.
        retreiveFeed();
    }

    /**
     * Chooses the category feed URL for the current campus. It starts a new download only when no
     * categories are held, and otherwise goes straight to onFeedRetrevied(200).
     */
    void retreiveFeed() {

        //launch the category download task, passing the current campus id along the feed url if there is one
        progressBar.setVisibility(View.VISIBLE);
        String retreivedFeedUrl;
        // Both fields start as "", so the first call clears nothing. A campus change empties the
        // categories, which forces the download branch below.
        if (!previousCampus.equals(currentCampusId)) {
            previousCampus = currentCampusId;
            categoryFeedParser.getCategories().clear();
        }
        // A campus id such as "5" adds CampusId=5 to the feed URL. The logo and rows for the
        // current index are reloaded here too, unless themes are on.
        if (currentCampusId != null && currentCampusId.length() > 0 && !currentCampusId.equals("none")) {
            List<NameValuePair> campusIDExtra = new ArrayList<NameValuePair>();
            campusIDExtra.add(new BasicNameValuePair("CampusId", currentCampusId));

            retreivedFeedUrl = Utils.buildFeedUrl(this,
                    R.string.athleticsCategoryFeed, campusIDExtra);
            if(!ApplicationController.isThemesEnabled) {
                loadLogoResources(index);
            }
        } else {
            retreivedFeedUrl = Utils.buildFeedUrl(this,
                    R.string.athleticsCategoryFeed);
        }

        // A fresh parser is made for each download. The task name includes the campus id, for
        // example "Athletics_5", so each campus gets its own name.
        if (categoryFeedParser.getCategories().size() == 0) {
            categoryFeedParser = new CategoryFeedParser();
            downloadTask = new DownloadOrRetreiveTask(this, "Athletics_"
                    + currentCampusId, null, retreivedFeedUrl,
                    categoryFeedParser, false, this);
            downloadTask.execute();
        } else {
            onFeedRetrevied(200);
        }
    }

    /**
     * Load logo resources.
     *
     * @param i the campus index
     */
    private void loadLogoResources(int i) {
        // if not using multiCampus graphics set index to 0 initially
        if (!useMultiGraphics) {
            // Without multi-campus graphics, every campus uses the unnumbered resources.
            i = 0;
        }
        // Resource names take the index as a suffix only when it is positive. i=2 looks up
        // "athleticstoprow2"; i=0 or a negative index looks up "athleticstoprow". getIdentifier
        // returns 0 when no resource has that name.
        int topRowId = getResources().getIdentifier("athleticstoprow" +
                (i > 0 ? i : ""), "drawable", getApplicationContext().getPackageName());

        resources[0] = topRowId;

        int midRowId = getResources().getIdentifier("athleticsmiddlerow" +
                (i > 0 ? i : ""), "drawable", getApplicationContext().getPackageName());

        resources[1] = midRowId;

        int bottomRowId = getResources().getIdentifier("athleticsbottomrow" +
                (i > 0 ? i : ""), "drawable", getApplicationContext().getPackageName());

        resources[2] = bottomRowId;

        int logoId = this.getResources().getIdentifier("athleticslogo" + (i > 0 ? i : ""),
                "drawable", this.getApplicationContext().getPackageName());
        // On extra-extra-high-resolution screens the logo is set as the view background. Otherwise
        // it is set as the image, and only when no custom "athleticslogo.png" drawable exists.
        if(ApplicationController.isXXHighResolution) {
            logo.setBackgroundDrawable(Utils.resizeToXXhdpi(context, logoId));
        } else {
            if (Utils.getCustomDrawable(context, "athleticslogo.png") == null) {
                this.logo.setImageResource(logoId);
            }
        }
        int backgroundId = this.getResources().getIdentifier("athleticsbackground" + (i > 0 ? i : ""),
                "drawable", this.getApplicationContext().getPackageName());
        // A custom "athleticsbackground.png" drawable takes priority over the numbered background
        // resource.
        if (Utils.getCustomDrawable(context, "athleticsbackground.png") == null) {
            this.background.setBackgroundResource(backgroundId);
        } else {
            background.setBackgroundDrawable(Utils.getCustomDrawable(context, "athleticsbackground.png"));
        }
    }

    @Override
    protected String getDefaultTitle() {
        return this.getResources().getString(R.string.athletics);
    }

    @Override
    protected void setList(SubModuleData data) {

        // setList can run again on a later resume or feed result, so earlier content is removed
        // before the new layout is added.
        scrollView.removeAllViews();
        int padding, margins, imgSize;
        // Converts dp to pixels with the display density. For example, 10dp at density 2.0 gives
        // 20px.
        padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        margins = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        imgSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        // set the list of campus and index of current selected campus
        List<Campus> tempList;
        Campus tempCampus;

        // Finds the smallest campus id. Ids "3", "5", "4" give startCampusIndex 3, and a current
        // campus of 5 then gives index 2. Campus ids must parse as integers, or parseInt throws.
        if (data.hasCampuses()) {
            tempList = data.getCampusList();
            catCount = tempList.size();
            int size = tempList.size();
            for (int index1 = 0; index1 < size; index1++) {
                tempCampus = tempList.get(index1);
                if (startCampusIndex == 0) {
                    startCampusIndex = Integer.parseInt(tempCampus.getCampusID());
                }
                if (Integer.parseInt(tempCampus.getCampusID()) < startCampusIndex) {
                    startCampusIndex = Integer.parseInt(tempCampus.getCampusID());
                }
            }

            curCampusId = data.getCurCampus();
            currentCampusId = curCampusId+"";
            index = curCampusId - startCampusIndex;
        }

        // Also recomputes index from the current campus when the data has no campus list, using
        // whatever startCampusIndex already holds.
        if (data.getCurCampus() != 0) {
            index = data.getCurCampus() - startCampusIndex;
            if (!ApplicationController.isThemesEnabled) {
                loadLogoResources(index);
            }
        }

        // Social items and top-nav items are cleared before they are rebuilt. This means the
        // isEmpty checks in setupSocialElements and setupTopNavElements always pass during
        // setList.
        socialItems.clear();
        socialLayout.removeAllViews();
        topNav.clear();

        LayoutParams listParams;

        // A new list container on each pass; setupListElements adds its rows to it.
        listLayout = new LinearLayout(AthleticsLanding.this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        listLayout.setLayoutParams(listParams);

         /*
         * create the spacer, this will be used after the list layout.
         */
        LinearLayout spacer = new LinearLayout(AthleticsLanding.this);

        LayoutParams spacerParams;
        // Blank strip 40dp high that is placed below the list.
        spacerParams = new LayoutParams(LayoutParams.MATCH_PARENT, imgSize);
        spacer.setLayoutParams(spacerParams);

        // load the logo and row graphics when themes are off.
        if (!ApplicationController.isThemesEnabled) {
            loadLogoResources(index);
        }

        /*********************************************************
         * Process the top navigation items.
         *********************************************************/
        setupTopNavElements(data);

        /*********************************************************
         * Process the social elements.
         *********************************************************/
        // smaller list of subfeatures will just go right on the list.
        if (data.getSocialModuleSize() < 3 || data.getListModuleSize() < 3) {
            useListElement = true;
        } else {
            setupSocialElements(data);
        }

        /*********************************************************
         * Process the list elements - The list view with the
         * curved rows.
         *********************************************************/
        setupListElements(data, useListElement);

        /*******************************************************
         * Apply and display the list to the screen.
         *******************************************************/
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 20dp side margins and 10dp top padding, in pixels.
        listLayout.setPadding(margins, padding, margins, 0);

        socialLayout.setVisibility(View.VISIBLE);

        layout.addView(listLayout);
        layout.addView(spacer);

        // show the campus chooser button if the size of the campus list is more than 1
        if (categoryFeedParser.getCampuses() != null && categoryFeedParser.getCampuses().size() > 1) {
            forwardTextView.setText("Campuses");
            forwardTextView.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }

        scrollView.addView(layout);
        scrollView.setVisibility(View.VISIBLE);

        // The progress bar shown by retreiveFeed is hidden once the layout is in place.
        progressBar.setVisibility(View.GONE);
        // accessibility setup for the elements

        if(ApplicationController.isAccessibilityEnabled()) {
            Utils.enableFocusToLayoutItems(socialLayout);
            if (!socialItems.isEmpty()) {
                int[] ids = {
                        socialLayout.getChildAt(socialLayout.getChildCount() - 1).getId(),
                        listLayout.getChildAt(0).getId(),
                };
                getFocusFlowToContent(ids);
                socialLayout.getChildAt(0).setNextFocusLeftId(R.id.common_topbar_leftarrow);
            }
            if (forwardTextView.getVisibility() == View.VISIBLE) {
                (!socialItems.isEmpty() ? socialLayout : listLayout).getChildAt(0).setNextFocusLeftId(R.id.common_topbar_righttext);
                (!socialItems.isEmpty() ? socialLayout : listLayout).getChildAt(0).setNextFocusUpId(R.id.common_topbar_righttext);
                findViewById(R.id.common_topbar_rightarrow).setNextFocusDownId((!socialItems.isEmpty() ? socialLayout : listLayout).getChildAt(0).getId());
            }
        }
    }

    // sets up the list of social buttons
    private void setupSocialElements(SubModuleData data) {
        // Takes the social sub-modules in the order they appear in the data.
        if (socialItems.isEmpty()) {
            for (SubModule item: data.getSubModules()) {
                if (item.getGroup().equals(SOCIAL_GROUP_ID)) {
                    socialItems.add(item);
                }
            }
            LinearLayout.LayoutParams params;
            int marginLeft = Utils.dipConverter(context, 10);
            // Padding is half the left margin: a 20px margin gives 10px of padding.
            int imgMargin = marginLeft >> 1;
            for (int i = 0; i < socialItems.size(); i ++) {
                ImageView socialElement = new ImageView(AthleticsLanding.this);

                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.setMargins(marginLeft, 0, 0, 0);
                socialElement.setLayoutParams(params);

                // The key gets the campus index as a suffix only when there are several campuses
                // and the index is positive. For example, "athletics_facebook" becomes
                // "athletics_facebook2", and a key not in socialIcons takes the YouTube fallback.
                String key = socialItems.get(i).getCodeIdentifier()
                    + (catCount > 1 && index > 0 ? index : "");

                socialElement.setBackgroundDrawable(getResources().getDrawable(R.drawable.athleticsiconbg));
                socialElement.setPadding(imgMargin, imgMargin, imgMargin, imgMargin);
                Drawable drw = null;

                if (socialIcons.containsKey(key)) {
                    drw = socialIcons.get(key);
                } else {
                    drw = socialIcons.get("athletics_youtube");
                }

                // look to see if there is a cached drawable too.
                drw = Utils.getCustomDrawable(context, socialItems.get(i).getImageName()) != null
                        ? Utils.getCustomDrawable(context, socialItems.get(i).getImageName()) : drw;

                socialElement.setImageDrawable(drw);

                int color = ThemeManager.getCustomColor("athletics_social_bg_color");

                // Set the bg of the border.
                socialElement.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                socialElement.setTag(socialItems.get(i));
                socialElement.setOnClickListener(socialElementClickListener);
                socialElement.setContentDescription(socialItems.get(i).getTitle());
                socialLayout.addView(socialElement);
                // Social buttons get ids from 100 upward, and list rows get ids from 0, so the two
                // groups keep separate ids while the list has fewer than 100 rows.
                socialLayout.getChildAt(i).setId(i+100);
            }
        }
    }

    // sets up the list of buttons to be displayed
    private void setupListElements(SubModuleData data, boolean useListElement) {
        // A new list and a cleared map are used for each build, so row positions match only the
        // current rows.
        curvedListItems = new ArrayList<CurvedListItem>();
        listMap.clear();
        try{
            for (SubModule module : data.getSubModules()) {
                // Without list-element mode only the "list" group is kept. With it, every group
                // except top-nav becomes a row, including social items.
                if (!module.getGroup().equals(LIST_GROUP_ID) && !useListElement) {
                    continue;
                }
                // ignore topnav group
                if (module.getGroup().equals(TOPNAV_GROUP_ID)) {
                    continue;
                }
                SubModuleData.SubModule submod = module;

                CurvedListItem listItem = new CurvedListItem();
                // This icon is only a first value; it is always replaced by one of the three
                // branches below.
                listItem.setIcon(getResources().getDrawable(getDefaultIcon(submod.getCodeSegmentID())));
                listItem.setTitle(submod.getTitle());

                // Same campus suffix rule as for social buttons. When no key matches, the row gets
                // the "athletics_default" icon.
                String key = module.getCodeIdentifier() + (catCount > 1 && index > 0 ? index : "");

                // get default icon or cached icon first
                if (icons.containsKey(key)) {
                    listItem.setIcon(icons.get(key));
                } else if (useListElement && socialIcons.containsKey(key)) {
                    listItem.setIcon(socialIcons.get(key));
                } else {
                    listItem.setIcon(icons.get("athletics_default"));
                }

                // decide whether to use stock icon or get a cached one from the icon module
                if (Utils.getCustomDrawable(context, submod.getImageName()) != null) {
                    listItem.setIcon(Utils.getCustomDrawable(context, submod.getImageName()));
                }

                curvedListItems.add(listItem);
                listMap.put(listItem, submod);
            }
        } catch (Exception e){
        }
        CurvedListAdapter curvedListAdapter = new CurvedListAdapter(this, curvedListItems, colorresources, true);
        for (int i = 0; i < curvedListAdapter.getCount(); i++) {
            // Every row is built by the adapter at once and added straight into the scroll view's
            // layout, so rows are not recycled.
            View class_row = curvedListAdapter.getView(i, null, null);
            class_row.setTag(i);
            class_row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag is its position, which finds its CurvedListItem and, through
                    // listMap, its SubModule.
                    SubModuleData.SubModule module = (listMap.get(curvedListItems.get((Integer) v.getTag())));
                    // The activity map is checked first. The other branches match lower-cased
                    // substrings of the code identifier, in the order admissions_find,
                    // htmlreferences, athletics_sports.
                    if (activites.containsKey(module.getCodeIdentifier())) {
                        Intent intent = new Intent(AthleticsLanding.this,
                                activites.get(module
                                        .getCodeIdentifier()));
                        intent.putExtra("athleticslanding", true);
                        intent.putExtra("GameName", module.getTitle().trim());
                        intent.putExtra("Title", module.getTitle().trim());
                        // The combined schedule gets an empty SportID, directions gets the
                        // directions feed URL, and any other mapped screen gets the top-nav
                        // modules.
                        if (module.getCodeIdentifier().equalsIgnoreCase("athletics_combinedsched")) {
                            intent.putExtra("SportID", "");
                        } else if (module.getCodeIdentifier().equalsIgnoreCase("athletics_directions")) {
                            intent.putExtra("feedUrl",
                                    Utils.buildFeedUrl(context, R.string.athleticsdirections));
                        } else {
                            intent.putParcelableArrayListExtra("topNavModules", topNav);
                        }

                        // Only null and "none" are left out, so an empty campus id is still
                        // passed.
                        if (currentCampusId != null && !currentCampusId.equals("none")) {
                            intent.putExtra("athleticsCampusID", currentCampusId);
                        }
                        startActivityForResult(intent, 0);
                    } else if (module.getCodeIdentifier().toLowerCase()
                            .contains("admissions_find")) {
                        Intent intent = new Intent(context,
                                FindCounselor.class);

                        intent.putExtra("Title", module.getTitle());
                        intent.putExtra("ModuleID", mID);
                        intent.putExtra("SubModuleID", module.getSubModuleID());

                        startActivityForResult(intent, 0);
                    } else if (module.getCodeIdentifier().toLowerCase()
                            .contains("htmlreferences")) {
                        Intent intent = new Intent(context,
                                HtmlReferencesActivity.class);
                        intent.putExtra("Title", module.getTitle());
                        intent.putExtra("ModuleID", mID);
                        intent.putExtra("SubModuleID", module.getSubModuleID());
                        intent.putExtra("Url", module.getFeedURL());
                        startActivityForResult(intent, 0);
                    } else if (module.getCodeIdentifier().toLowerCase()
                            .contains("athletics_sports")) {
                        Intent intent = new Intent(context,
                                Athletics.class);
                        intent.putExtra("Title", module.getTitle());
                        intent.putExtra("ModuleID", mID);
                        intent.putExtra("SubModuleID", module.getSubModuleID());

                        startActivityForResult(intent, 0);
                    } else {
                        // check for pdf file and download if needed
                        if (isPdf(module.getFeedURL(), false)) {
                            Utils.downloadPdf(context,
                                    module.getFeedURL());
                        } else {
                            Intent intent = parseItemClick(module);
                            if (intent == null) return;
                            intent.putExtra("SubModuleID", module.getSubModuleID());
                            intent.putExtra("ModuleID", mID);
                            if (currentCampusId != null && !currentCampusId.equals("none")) {
                                intent.putExtra("athleticsCampusID", currentCampusId);
                            }
                            startActivityForResult(intent, 0);
                        }
                    }

                    // track list element selection
                    ApplicationController.sendTrackerEvent("Selected " + module.getTitle(),
                            getActivityTitle().toString(), module.getTitle(), 0);
                }
            });

            listLayout.addView(class_row);
            // Each row's id equals its position; setList uses these ids for focus links to the
            // first row.
            listLayout.getChildAt(i).setId(i);
        }

        Utils.enableFocusToLayoutItems(listLayout);

        // The last row's focus is sent right to the bottom bar, and only when there is at least
        // one row.
        if (!curvedListAdapter.isEmpty()) {
            setFocusFlowRightToBB(listLayout.getChildAt(curvedListAdapter.getCount()-1),
                    listLayout.getChildAt(curvedListAdapter.getCount()-1).getId());
        }
    }

    private void setupTopNavElements(SubModuleData data) {
        // Keeps only enabled top-nav sub-modules; these are passed as "topNavModules" to the
        // screens opened from the list.
        if (topNav.isEmpty()) {
            for (SubModule subModule: data.getSubModules()) {
                if (subModule.getGroup().equals(TOPNAV_GROUP_ID)
                        && subModule.isEnabled()) {
                    topNav.add(subModule);
                }
            }
        }
    }

    /**
     * On forward button pressed, opens the campus chooser.
     *
     * @param v the pressed view
     */
    @Override
    protected void onForwardButtonPressed(View v) {

        // Sends the parsed campus list to the chooser, whose result comes back under
        // REQUEST_ATHLETICS_CHOOSER.
        Intent intent = new Intent(this, AthleticsCampusChooser.class);
        intent.putParcelableArrayListExtra("campuses", categoryFeedParser.getCampuses());
        startActivityForResult(intent, REQUEST_ATHLETICS_CHOOSER);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case REQUEST_ATHLETICS_CHOOSER:
                Log.d("AthleticsLanding", "in result chooser ");

                // The chosen campus is read from shared preferences, with "none" as the default
                // when nothing is stored.
                SharedPreferences prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
                selectedCampusID = prefs.getString("athleticsCampusID", "none");
                // Reloads only when a campus is stored and it differs from the one used by the
                // last feed.
                if (!selectedCampusID.equals("none") && !previousCampus.equals(selectedCampusID)) {
                    currentCampusId = selectedCampusID;
                    // For example, campus "5" with a smallest campus id of 3 gives index 2.
                    index = Integer.parseInt(currentCampusId) - startCampusIndex;
                    setCampusId(currentCampusId);
                    // reload the sub modules of the chosen campus
                    getIntent().putExtra("athleticsCampusID", currentCampusId);
                    // The new id is put into the launching intent before recreate() builds a fresh
                    // instance, which then reloads the sub-modules and feed for that campus.
                    recreate();
                }
                break;
        }
    }

    @Override
    protected String getDefaultParam() {
        return "2";
    }
}
