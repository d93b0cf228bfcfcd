/*
 * Shows an admissions landing screen as a themed list of submodules and opens the screen for
 * whichever one is tapped. onCreate reads the module ID from the launching intent, applies
 * per-module logo and background drawables, picks row and color resource names, wires a touch
 * listener to the RecyclerView and fills the code-identifier-to-activity map. setList then
 * receives the submodule data and either jumps straight into a lone submodule or binds an
 * AdmissionAdapter built from the color names. onItemClickListener turns a tapped submodule into
 * an Intent, using the activities map when its code identifier is registered and falling back to a
 * PDF download or parseItemClick otherwise.
 */
package com.talredex.Mirivex.Admissions.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Adapter.AdmissionAdapter;
import com.talredex.Mirivex.Admissions.Counselor.Activity.CustomListCounselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.Checklist.Activity.CheckListActivity;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.FAQ.Activity.FAQCategory;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.Library.Activity.LibraryHours;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.XMultimedia.Activity.Photostream;

import java.util.HashMap;
import java.util.Map;

public class AdmissionsLanding extends AbstractFramedSubModule {
    /**
     * Drawable and color resource IDs. onCreate may swap the first three for athletics, library or
     * admissions row drawables, and it always replaces the last two with the admissions list title
     * and subtitle colors.
     */
    protected int[] resources = {
            R.drawable.toprow,
            R.drawable.middlerow,
            R.drawable.bottomrow,
            R.color.admissionslist,
            R.color.black,
    };
    /**
     * Theme color names handed to AdmissionAdapter, which reads indices 0 to 4 as title, subtitle,
     * row, arrow and outline. onCreate overwrites those five, so the sixth entry keeps its initial
     * value.
     */
    protected String[] colorresources = {
            "black",
            "black",
            "black",
            "black",
            "black",
            "black"
    };

    /**
     * Maps a submodule code identifier to the activity class opened for it. setActivities fills it
     * and onItemClickListener reads it; an unmapped identifier falls through to the PDF or
     * parseItemClick path.
     */
    protected Map<String, Class> activities = new HashMap<String, Class>();

    AdmissionAdapter admissionAdapter;

    /**
     * Module ID taken from the launching intent's "ModuleID" extra. It selects the custom logo and
     * background names, the color name prefix and the extra flags added on item clicks.
     */
    private int mID;
    /**
     * Holds the first data passed to setList, and the touch listener resolves taps against this
     * field.
     */
    private SubModuleData subModuleData;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.admission_admissionslanding_main);
        intent = getIntent();
        mID = intent.getExtras().getInt("ModuleID");
        ImageView alodgelogo = (ImageView) findViewById(R.id.admissions_landing_logo);
        RelativeLayout admislanding = (RelativeLayout) findViewById(R.id.admissions_landing_layout);
        // Custom drawables are looked up by name with the module ID appended, e.g. module 305
        // looks for "admislogo_305" and "admisbackground_305". When no drawable is found, the
        // layout's own backgrounds stay.
        Drawable modlogo = Utils.getCustomDrawable(context,"admislogo_"+mID);
        if(modlogo!=null)
            alodgelogo.setBackgroundDrawable(modlogo);
        Drawable modbg = Utils.getCustomDrawable(context,"admisbackground_"+mID);
        if(modbg!=null)
            admislanding.setBackgroundDrawable(modbg);

        // On extra-extra-high resolution devices the logo background is rescaled. This runs after
        // the custom drawable is applied, so a custom logo is resized too.
        if ( ApplicationController.isXXHighResolution ) {
            alodgelogo.setBackgroundDrawable(Utils.resizeToXXhdpi(context, alodgelogo.getBackground()));
        }

        String isThemesEnabled = getResources().getString(R.string.useDefaultRows_Admissions);

        // Row drawables are only chosen here when the default-rows string resource is exactly
        // "false". Any other value leaves the initial toprow, middlerow and bottomrow entries.
        if ( isThemesEnabled.equals("false") ) {

            boolean isAthletics = (getResources().getString(R.string.useAthleticsRows_Admissions).equals("true")) ? true : false;
            boolean isLibrary = (getResources().getString(R.string.useLibraryRows_Admissions).equals("true")) ? true : false;

            // If both athletics and library rows are enabled, the two flags cancel out and the
            // admissions rows are used, so the chained ternaries below never see both set.
            if(isAthletics && isLibrary)
            {
                isAthletics = false;
                isLibrary = false;
            }

            // Athletics takes priority over library, and admissions is the fallback. For example,
            // athletics false and library true picks librarytoprow, librarymiddlerow and
            // librarybottomrow.
            resources[0] = isAthletics ? R.drawable.athleticstoprow : isLibrary ? R.drawable.librarytoprow: R.drawable.admistoprow;
            resources[1] = isAthletics ? R.drawable.athleticsmiddlerow : isLibrary ? R.drawable.librarymiddlerow : R.drawable.admismiddlerow;
            resources[2] = isAthletics ? R.drawable.athleticsbottomrow : isLibrary ? R.drawable.librarybottomrow : R.drawable.admisbottomrow;

        }
        resources[3] = R.color.admissionslist_title_color;
        resources[4] = R.color.admissionslist_subtitle_color;

        colorresources[0] = "admissionslist_title_color";
        colorresources[1] = "admissionslist_subtitle_color";
        colorresources[2] = "admissionslist_row_color";
        colorresources[3] = "admissionslist_arrow_color";
        colorresources[4] = "admissionslist_outline_color";

        // Modules other than the default one use module-prefixed theme colors
        if(mID!=ActivityPicker.ADMISSIONS)
        {
            // For example, module 305 reads "305admissionslist_title_color" and so on, so each
            // module's theme can define its own list colors.
            colorresources[0] = mID+"admissionslist_title_color";
            colorresources[1] = mID+"admissionslist_subtitle_color";
            colorresources[2] = mID+"admissionslist_row_color";
            colorresources[3] = mID+"admissionslist_arrow_color";
            colorresources[4] = mID+"admissionslist_outline_color";
        }
        recyclerView = (RecyclerView) findViewById(R.id.admission_recyclerview);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Taps are resolved by adapter position against the subModuleData field; long presses do
        // nothing.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                onItemClickListener(subModuleData, position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));


        // The activities map must be filled before onItemClickListener runs, since an empty map
        // sends every item down the PDF or parseItemClick path.
        setActivities();
    }

    protected void setActivities() {
        ApplicationController application = (ApplicationController)getApplication();
        activities.put("admissions_contact", application.getCustomClasses("admissions_contact", ContactFormActivity.class));
        // The form identifier is looked up under the "admissions_contact" key, so both contact
        // identifiers open the same class.
        activities.put("admissions_contact_form", application.getCustomClasses("admissions_contact", ContactFormActivity.class));
        activities.put("library_hours", application.getCustomClasses("library_hours", LibraryHours.class));
        activities.put("custom_event", application.getCustomClasses("custom_event", (Class)com.talredex.Mirivex.Calendar.Activity.Calendar.class));
        activities.put("admissions_find", application.getCustomClasses("admissions_find", com.talredex.Mirivex.Admissions.Counselor.Activity.CustomListCounselor.class));
        activities.put("htmlreferences", application.getCustomClasses("htmlreferences", (Class) HtmlReferencesActivity.class));
        activities.put("admissions_events", application.getCustomClasses("admissions_events", Calendar.class));
        activities.put("directcall", application.getCustomClasses("directcall", ActivityDirectCall.class));
        activities.put("admission_course", application.getCustomClasses("admission_course", CourseList.class));
        activities.put("admissions_checklist", application.getCustomClasses("admissions_checklist", CheckListActivity.class));
        activities.put("admissions_faq", application.getCustomClasses("admissions_faq", FAQCategory.class));
        activities.put("admissions_news", application.getCustomClasses("admissions_news", Campusnews.class));
        activities.put("admissions_Hours", application.getCustomClasses("admissions_Hours", LibraryHours.class));
        activities.put("admissions_bulletins", application.getCustomClasses("admissions_bulletins", Bulletins.class));
        activities.put("admissions_flickr", application.getCustomClasses("admissions_flickr", Photostream.class));
        activities.put("admissions_vimeo", application.getCustomClasses("admissions_vimeo", Photostream.class));
        activities.put("admissions_events", application.getCustomClasses("admissions_events", Calendar.class));

    }


    @Override
    protected String getDefaultTitle() {
        return getResources().getString(R.string.admissionsheading);
    }


    @Override
    protected String getDefaultParam() {
        return "22";
    }

    /**
     * Binds the loaded submodule data. When the list holds exactly one submodule, that submodule
     * opens directly and this screen closes without a transition animation, so the landing list is
     * never shown.
     */
    @Override
    protected void setList(final SubModuleData data) {
        try {
            // A single submodule is opened directly instead of showing the list
            if (data.getSubModules().size() == 1) {
                onItemClickListener(data, 0);
                finish();
                overridePendingTransition(0, 0);
                return;
            }

            // 10dp and 20dp are converted to pixels for the list's side and top/bottom padding,
            // e.g. density 2.0 gives 20 and 40 pixels.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
            int padding2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());

            // Only the first data set is bound; any later call leaves the existing adapter in
            // place.
            if (subModuleData != null) {
                return;
            }

            subModuleData = data;

            // A null or empty submodule list clears the adapter, so the list shows no rows.
            if (subModuleData != null && subModuleData.getSubModules() != null && subModuleData.getSubModules().size() > 0) {
                admissionAdapter = new AdmissionAdapter(this, subModuleData, colorresources, true);
                recyclerView.setAdapter(admissionAdapter);
            } else {

                recyclerView.setAdapter(null);

            }
            recyclerView.setPadding(padding, padding2, padding, padding2);

            // The progress bar is hidden only at the end of a normal bind. The single-submodule
            // return and any exception thrown above both skip this line.
            progressBar.setVisibility(View.GONE);

        } catch (Exception e) {
            // Any exception during binding is printed and swallowed, so setList never passes a
            // failure to its caller.
            e.printStackTrace();

        }

    }

    /**
     * Builds and starts the Intent for the submodule at position in data. The Title, SubModuleID,
     * param and feed URL extras are set first so that the mapped-activity path carries them.
     */
    private void onItemClickListener(final SubModuleData data, int position) {
        SubModuleData.SubModule dataItem = data.getSubModules().get(position);
        ApplicationController.sendTrackerEvent("Selected " + dataItem.getTitle(), getActivityTitle().toString(), dataItem.getTitle(), 0);
        Intent intent;
        intent = new Intent();
        intent.putExtra("Title", dataItem.getTitle());
        intent.putExtra("SubModuleID", dataItem.getSubModuleID());
        intent.putExtra("param", dataItem.getParam());
        intent.putExtra("Url", dataItem.getFeedURL());

        // Registered identifiers open their mapped activity; every other item either downloads a
        // PDF or opens whatever parseItemClick returns.
        Class activity = activities.get(dataItem.getCodeIdentifier());
        if (activity != null) {
            intent.setClass(context, activity);
            intent.putExtra("ModuleID", moduleID);
            // A non-empty param overrides the ModuleID extra with its integer value, e.g. param
            // "412" sends ModuleID 412. A non-numeric param makes Integer.parseInt throw
            // NumberFormatException out of this method.
            if(!TextUtils.isEmpty(dataItem.getParam())) {
                intent.putExtra("ModuleID", Integer.parseInt(dataItem.getParam()));
            }

            // Both flags depend on this landing's own module ID, not on the tapped submodule.
            if (mID == 1591) {
                intent.putExtra("redirect_detail", true);
            }

            if(mID ==1456) {
                intent.putExtra("isTodayView",true);
            }


        } else {
            // PDF feed URLs are downloaded through Utils, and no activity starts.
            if (isPdf(dataItem.getFeedURL(), false)) {
                Utils.downloadPdf(context, dataItem.getFeedURL());
                return;
            } else {
                // The parseItemClick intent replaces the one built above, so the Title, param and
                // Url extras survive only if parseItemClick sets them. A null result means nothing
                // is opened.
                intent = parseItemClick(dataItem);
                if (intent == null) return;
                // On this path ModuleID is always the moduleID field, since the param override
                // applies only to mapped activities.
                intent.putExtra("ModuleID", moduleID);
                intent.putExtra("SubModuleID", dataItem.getSubModuleID());
                intent.putExtra("useBrowser", dataItem.isExternal());

            }

        }
        startActivity(intent);
    }
}
