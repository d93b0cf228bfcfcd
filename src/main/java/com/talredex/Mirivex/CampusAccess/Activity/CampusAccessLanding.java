/*
 * Builds a landing screen of rounded, themed rows, one for each enabled sub module in the
 * SubModuleData passed to setList, and opens whatever a tapped row points to. onCreate reads the
 * module id, picks the header logo and fills the icon and activity maps that row building and
 * click handling later read. setupCallElements rebuilds listItems and listMap together, so a row's
 * tag (its index in listItems) leads through listMap to its sub module in performClick. A mapped
 * activity class is opened directly; otherwise the row's URL is downloaded as a PDF or turned into
 * an intent by parseItemClick. When a resource flag is set and only one row exists, that row is
 * opened at once and this screen finishes.
 */
package com.talredex.Mirivex.CampusAccess.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"ConstantConditions", "unchecked"})
public class CampusAccessLanding extends AbstractFramedSubModule {

    // Read from the "ModuleID" extra; getInt yields 0 when the extra is missing, which the logo
    // choice handles the same way as the default module.
    private int mID;

    private LinearLayout menuLayoutContainer;
    private LinearLayout listLayout;
    // 10dp in pixels, computed in onCreate and used for list, icon and arrow padding; being
    // static, it is shared by every instance.
    private static int DIP_10;
    private ImageView headerLogo;

    private ArrayList<CurvedListItem> listItems;
    // Maps each row item back to its sub module; cleared and refilled on every setupCallElements
    // call so it always matches listItems.
    private Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<CurvedListItem, SubModuleData.SubModule>();
    // Handed to CurvedListAdapter: top, middle and bottom row drawables followed by two text
    // colors.
    protected int[] resources = {R.drawable.ca_top_row, R.drawable.ca_middle_row, R.drawable.ca_bottom_row, R.color.ca_row_text_color, R.color.ca_row_text_color};
    // Row icons keyed by sub module code identifier; "ca_default" is the fallback for identifiers
    // with no entry.
    protected Map<String, Drawable> icons = new HashMap<String, Drawable>();
    // Activity classes keyed by code identifier; a hit in performClick opens that class, a miss
    // falls through to the PDF or parseItemClick path.
    protected Map<String, Class> activities = new HashMap<String, Class>();
    int listItemCount = 0;

    private boolean showSingleItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.campusaccess_landing_main);
        // getExtras() must be non-null here, so this activity expects to be started with extras.
        mID = getIntent().getExtras().getInt("ModuleID");

        menuLayoutContainer = (LinearLayout) findViewById(R.id.campusaccess_landing_mainlayout);

        headerLogo = (ImageView) findViewById(R.id.campusaccess_landing_logo);

        // The logo is resized for extra-extra-high resolution screens; the drawable chosen below
        // is then set as the view's background.
        if (ApplicationController.isXXHighResolution) {
            headerLogo.setImageDrawable(Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.campusaccesslogo)));
        }

        DIP_10 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        // Module 59 is the default campus access module and uses the generic logo
        Drawable headerLogoImage;
        // A missing id (0 or less) or the default module uses "campusaccesslogo"; any other id
        // looks up a per-module name, e.g. id 112 gives "campusaccesslogo_112".
        if (mID==ActivityPicker.CAMPUSACCESS || mID<=0) {
            headerLogoImage = Utils.getCustomDrawable(context, "campusaccesslogo");
        } else {
            headerLogoImage = Utils.getCustomDrawable(context, "campusaccesslogo_" + mID);
        }

        // The header is hidden when no drawable exists under the chosen name.
        if (headerLogoImage != null) {
            headerLogo.setVisibility(View.VISIBLE);
            headerLogo.setBackgroundDrawable(headerLogoImage);
        } else {
            headerLogo.setVisibility(View.GONE);
        }

        // Both maps must be filled here, before any setList call builds rows or handles clicks
        // from them.
        setListIcons();
        setActivities();
    }

    protected void setListIcons() {
        icons.put("learn_power", Utils.getDrawable(context, null, R.drawable.ca_powerschool));
        icons.put("learn_moodle", Utils.getDrawable(context, null, R.drawable.ca_moodle));

        icons.put("ca_default", Utils.getDrawable(context, null, R.drawable.linksicon));
    }

    protected void setActivities() {
        ApplicationController applicationController = (ApplicationController) getApplication();
        // Each identifier is registered with URLWebViewAPI passed to getCustomClasses as its
        // fallback class.
        activities.put("campusaccess_other2", applicationController.getCustomClasses("campusaccess_other2",URLWebViewAPI.class));
        activities.put("campusaccess_other", applicationController.getCustomClasses("campusaccess_other",URLWebViewAPI.class));
        activities.put("campusaccess_blackboard", applicationController.getCustomClasses("campusaccess_blackboard",URLWebViewAPI.class));
        activities.put("campusaccess_desire2learn", applicationController.getCustomClasses("campusaccess_desire2learn",URLWebViewAPI.class));
        activities.put("campusaccess_facts", applicationController.getCustomClasses("campusaccess_facts",URLWebViewAPI.class));
        activities.put("campusaccess_infinitycampus", applicationController.getCustomClasses("campusaccess_infinitycampus",URLWebViewAPI.class));
        activities.put("campusaccess_moodle", applicationController.getCustomClasses("campusaccess_moodle",URLWebViewAPI.class));
        activities.put("campusaccess_naviance", applicationController.getCustomClasses("campusaccess_naviance",URLWebViewAPI.class));
        activities.put("campusaccess_powerschool", applicationController.getCustomClasses("campusaccess_powerschool",URLWebViewAPI.class));
        activities.put("campusaccess_email", applicationController.getCustomClasses("campusaccess_email",URLWebViewAPI.class));
        activities.put("campusaccess_facultyemail", applicationController.getCustomClasses("campusaccess_facultyemail",URLWebViewAPI.class));
        activities.put("campusaccess_studentemail", applicationController.getCustomClasses("campusaccess_studentemail",URLWebViewAPI.class));
        activities.put("campusaccess_webadvisor", applicationController.getCustomClasses("campusaccess_webadvisor",URLWebViewAPI.class));
    }

    @Override
    protected String getDefaultTitle() {
        return getResources().getString(R.string.campusaccessheading);
    }

    @Override
    protected void setList(SubModuleData subModuleList) {
        // Old rows are removed first, so a repeated setList replaces the list instead of stacking
        // a second one.
        menuLayoutContainer.removeAllViews();

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listLayout.setPadding(DIP_10, DIP_10, DIP_10, 0);

        // The header is only forced visible; when removeHeader is true it keeps the visibility
        // onCreate gave it.
        if(!subModuleList.isRemoveHeader()){
            headerLogo.setVisibility(View.VISIBLE);
        }
        setupCallElements(subModuleList);

        menuLayoutContainer.addView(listLayout);
        progressBar.setVisibility(View.GONE);
    }

    private void setupCallElements(SubModuleData subModuleList) {
        listItems = new ArrayList<CurvedListItem>();
        listMap.clear();
        for (final SubModuleData.SubModule subModule : subModuleList.getSubModules()) {
            // Disabled sub modules get no row, so row indices count only enabled entries and match
            // listItems positions.
            if (subModule.isEnabled()) {
                final CurvedListItem listItem = new CurvedListItem();
                listItem.setTitle(subModule.getTitle());

                // Set row icons
                if (icons.containsKey(subModule.getCodeIdentifier())) {
                    listItem.setIcon(icons.get(subModule.getCodeIdentifier()));
                } else {
                    listItem.setIcon(icons.get("ca_default"));
                }

                // Check if custom drawable exists and override existing one
                Drawable subModuleIcon = Utils.getCustomDrawable(context, subModule.getImageName());
                // An image named by the sub module takes priority over the mapped or default icon.
                if (subModuleIcon != null) {
                    listItem.setIcon(subModuleIcon);
                }

                // Add list items to listview
                listItems.add(listItem);
                listMap.put(listItem, subModule);
            }
        }

        // Setup and show up the list via adapter
        CurvedListAdapter adapter = new CurvedListAdapter(this, listItems, resources);

        // Setup each view using the adapter
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built straight from the adapter with no parent and added to
            // listLayout; its tag is its index, which performClick uses to find the sub module.
            View v = adapter.getView(i, null, null);
            v.setTag(i);
            RelativeLayout listWrapper = (RelativeLayout) v.findViewById(R.id.ui_curvedlist_wrapper);
            LayerDrawable layers = (LayerDrawable) listWrapper.getBackground();

            GradientDrawable linearGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ThemeManager.getCustomColor("ca_row_color"), ThemeManager.getCustomGradient("ca_row_color")});
            // Eight radii as x/y pairs for top-left, top-right, bottom-right and bottom-left. One
            // row rounds all corners; otherwise the first row rounds indices 0 to 3 (top), the
            // last 4 to 7 (bottom), and middle rows stay square, e.g. three rows give rounded top,
            // square, rounded bottom.
            float[] corners = new float[8];
            if (adapter.getCount() == 1) {
                corners[7] = 8;
                corners[6] = 8;
                corners[5] = 8;
                corners[4] = 8;
                corners[3] = 8;
                corners[2] = 8;
                corners[1] = 8;
                corners[0] = 8;
            } else if (i == 0) {
                corners[3] = 8;
                corners[2] = 8;
                corners[1] = 8;
                corners[0] = 8;
            } else if (i == adapter.getCount() - 1) {
                corners[7] = 8;
                corners[6] = 8;
                corners[5] = 8;
                corners[4] = 8;
            }
            linearGradient.setCornerRadii(corners);
            layers.setDrawableByLayerId(R.id.outer_shape, linearGradient);

            // The inner layer is fetched, given a 2dp themed stroke and set back into the same
            // layer drawable.
            GradientDrawable innerShape = (GradientDrawable) layers.findDrawableByLayerId(R.id.inner_shape);
            innerShape.setStroke(Utils.dipConverter(context, 2), ThemeManager.getCustomColor("ca_inner_rectangle"));

            layers.setDrawableByLayerId(R.id.inner_shape, innerShape);

            TextView titleTextView = (TextView) v.findViewById(R.id.ui_curvedlist_title);
            // Size comes from getTextSize, scaled through dipConverter before being applied.
            titleTextView.setTextSize(Utils.dipConverter(context, getTextSize()));
            titleTextView.setTypeface(Typeface.create(titleTextView.getTypeface(), Typeface.BOLD));

            ImageView iconImageView = (ImageView) v.findViewById(R.id.ui_curvedlist_icon);
            iconImageView.setPadding(DIP_10, DIP_10, 0, DIP_10);

            ImageView arrowImageView = (ImageView) v.findViewById(R.id.ui_curvedlist_arrowimage);
            arrowImageView.setVisibility(View.VISIBLE);
            arrowImageView.setPadding(0, 0, DIP_10, 0);

            if (ApplicationController.isThemesEnabled) {
                titleTextView.setTextColor(ThemeManager.getCustomColor("ca_row_text_color"));
                arrowImageView.setColorFilter(ThemeManager.getCustomColor("ca_arrow_color"));
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick(v, v.getTag());
                }
            });

            listLayout.addView(v);
            // listLayout is new for this call, so child i is the view just added; its id equals
            // its index.
            listLayout.getChildAt(i).setId(i);
        }

        // Project specific: when enabled in resources and only one item exists, open it directly.
        listItemCount = adapter.getCount();
        // A resource flag decides whether a single row is opened without showing the list.
        showSingleItem = getResources().getBoolean(R.bool.showSingleCourses);
        if (showSingleItem && listItemCount == 1) {
            // A fresh view is built only to carry tag 0, since performClick reads nothing else
            // from it; finishing afterwards leaves the opened screen in place of the one-row list.
            View v = adapter.getView(0, null, null);
            v.setTag(0);
            performClick(v, v.getTag());
            finish();
        }
    }

    private void performClick(View v, Object tag) {
        // The tag is the row index: listItems gives the item and listMap its sub module.
        final SubModuleData.SubModule subModule = listMap.get(listItems.get((Integer) tag));
        ApplicationController.sendTrackerEvent("Selected " + subModule.getTitle(), getActivityTitle().toString(), subModule.getTitle(), 0);
        Intent intent = new Intent();
        intent.putExtra("Title", subModule.getTitle());
        intent.putExtra("SubModuleID", subModule.getSubModuleID());
        intent.putExtra("param", subModule.getParam());
        intent.putExtra("Url", subModule.getFeedURL());

        Class cls = activities.get(subModule.getCodeIdentifier());

        if (cls != null) {
            intent.setClass(context, cls);
            // The screen's moduleID is passed by default; a non-empty param replaces it and must
            // parse as an int, or Integer.parseInt throws NumberFormatException.
            intent.putExtra("ModuleID", moduleID);
            if (!TextUtils.isEmpty(subModule.getParam())) {
                intent.putExtra("ModuleID", Integer.parseInt(subModule.getParam()));
            }
        } else {
            // PDF links are handed to Utils.downloadPdf and no activity is started.
            if (isPdf(subModule.getFeedURL(),false)) {
                Utils.downloadPdf(context, subModule.getFeedURL());
                return;
            }

            // parseItemClick may give null, in which case the tap opens nothing.
            intent = parseItemClick(subModule);
            if (intent == null) return;

            // Unmapped items start with request code 0 for a result, while mapped classes use
            // startActivity below.
            startActivityForResult(intent, 0);
            return;
        }
        startActivity(intent);
    }

    // Tablet checks come first, so a tablet returns 30 even at extra-extra-high resolution;
    // otherwise xxhdpi gives 8, xhdpi 12 and other screens 16.
    public float getTextSize() {
        if(ApplicationController.is10Tablet || ApplicationController.is7Tablet){
            return 30;
        }else if(ApplicationController.isXXHighResolution){
            return 8;
        }else if(ApplicationController.isXHighResolution) {
            return 12;
        }else{
            return 16;
        }
    }

    @Override
    protected String getDefaultParam() {
        // The default module's id as a string, the same module that uses the generic header logo.
        return "59";
    }
}
