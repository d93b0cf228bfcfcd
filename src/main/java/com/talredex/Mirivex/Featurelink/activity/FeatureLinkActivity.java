/*
 * Sets up a list screen that shows a module's submodules as styled rows and opens a screen for the
 * row the user taps. onCreate reads the ModuleID extra, applies optional logo and background art
 * named after that ID, picks the row drawables and the theme color names, and attaches a click
 * listener to the RecyclerView. setList, an override of the base class, stores the first
 * SubModuleData it receives and builds a FeatureLinkAdapter with those color names. The click
 * handler reads that stored data and the activities map filled by setActivities at the end of
 * onCreate. Both are read only when a tap happens.
 */
package com.talredex.Mirivex.Featurelink.activity;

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

import com.talredex.Mirivex.Admissions.Activity.AdmissionsLanding;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Featurelink.adapter.FeatureLinkAdapter;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class FeatureLinkActivity extends AbstractFramedSubModule {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    SubModuleData subModuleData;

    protected int[] resources = {R.drawable.toprow, R.drawable.middlerow, R.drawable.bottomrow, R.color.featurelinklist,
            R.color.black};
    protected String[] colorresources = {"black", "black", "black", "black", "black", "black"};
    protected Map<String, Drawable> icons = new HashMap<String, Drawable>();
    protected Map<String, Class> activities = new HashMap<String, Class>();
    private int mID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_featurelink_main);
        //Custom code for admissions

        mID = this.getIntent().getExtras().getInt("ModuleID");
        ImageView landingLogo = (ImageView) findViewById(R.id.featurelink_landing_logo);
        RelativeLayout landingLayout = (RelativeLayout) findViewById(R.id.featurelink_landing_layout);

        // Each custom drawable is applied only when non-null, so the layout's own image stays
        // otherwise.
        Drawable image = Utils.getCustomDrawable(context, "admislogo_" + mID);
        if(image != null)
            landingLogo.setBackgroundDrawable(image);

        image = Utils.getCustomDrawable(context, "admisbackground_" + mID);
        if(image != null)
            landingLayout.setBackgroundDrawable(image);

        // Rescales whatever background the logo holds at this point, whether custom or from the
        // layout.
        if (ApplicationController.isXXHighResolution)
            landingLogo.setBackgroundDrawable(Utils.resizeToXXhdpi(context,landingLogo.getBackground()));

        // Row art changes only when useDefaultRows_Admissions is exactly "false". If both the
        // athletics and library flags are "true", they cancel each other: with true/true, both
        // become false and the admissions rows are used.
        if (getResources().getString(R.string.useDefaultRows_Admissions).equals("false")) {
            boolean useAthletics = getResources().getString(R.string.useAthleticsRows_Admissions).equals("true");
            boolean useLibrary = getResources().getString(R.string.useLibraryRows_Admissions).equals("true");
            if (useAthletics && useLibrary) {useAthletics = false; useLibrary=false;}

            resources[0] = (useAthletics ? R.drawable.athleticstoprow :
                            useLibrary ? R.drawable.librarytoprow :
                            R.drawable.admistoprow);
            resources[1] = (useAthletics ? R.drawable.athleticsmiddlerow :
                            useLibrary ? R.drawable.librarymiddlerow :
                            R.drawable.admismiddlerow);
            resources[2] = (useAthletics ? R.drawable.athleticsbottomrow :
                            useLibrary ? R.drawable.librarybottomrow :
                            R.drawable.admisbottomrow);
        }

        // Indices 3 and 4 are set on every path, whatever the row choice above.
        resources[3] = R.color.featurelinklist_title_color;
        resources[4] = R.color.featurelinklist_subtitle_color;



        // These theme names go to FeatureLinkAdapter, which reads indices 0 to 4. Index 5 keeps
        // "black".
        colorresources[0] = "featurelinklist_title_color";
        colorresources[1] = "featurelinklist_subtitle_color";
        colorresources[2] = "featurelinklist_row_color";
        colorresources[3] = "featurelinklist_arrow_color";
        colorresources[4] = "featurelinklist_outline_color";
    
        recyclerView = (RecyclerView)findViewById(R.id.featurelink_recyclerview);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position indexes the same list that setList handed to the adapter, so a row
                // maps to its submodule.
                SubModuleData.SubModule curData = subModuleData.getSubModules().get(position);


                ApplicationController.sendTrackerEvent("Selected " + curData.getTitle(),
                        getActivityTitle().toString(),
                        curData.getTitle(),
                        0);

                Intent intent = new Intent();
                intent.putExtra("Title", curData.getTitle());
                intent.putExtra("param", curData.getParam());
                intent.putExtra("Url", curData.getFeedURL());
                intent.putExtra("SubModuleID", curData.getSubModuleID());

                // Looks the item up by its code identifier in the map that setActivities fills.
                Class newClass = activities.get(curData.getCodeIdentifier());
                if(newClass!= null){

                    intent.setClass(context, newClass);
                    // The item's reference module ID is the default and is overwritten below when
                    // param is non-empty. In that case param must parse as an int, or
                    // Integer.parseInt throws NumberFormatException.
                    intent.putExtra("ModuleID",curData.getReferenceModuleId());
                    // a non-empty param holds the ID of the module to open
                    if(!TextUtils.isEmpty(curData.getParam()))
                        intent.putExtra("ModuleID", Integer.parseInt(curData.getParam()));

                }
                else {

                    // Items with no mapped class go to the base class's parseItemClick. A null
                    // result means there is nothing to launch, so the tap is ignored.
                    intent = parseItemClick(curData);
                    if (intent == null) return;
                    // Sends this screen's inherited moduleID rather than the item's reference
                    // module.
                    intent.putExtra("ModuleID", moduleID);
                    intent.putExtra("SubModuleID", curData.getSubModuleID());
                    intent.putExtra("useBrowser", curData.isExternal());

                }


                startActivity(intent);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Registering the map after the listener is fine because the map is read only on a click.
        setActivities();
    }


    @Override
    protected String getDefaultParam() {
        return "80";
    }

    @Override
    protected String getDefaultTitle() {
        return getResources().getString(R.string.featurelink);
    }

    @Override
    protected void setList(SubModuleData data) {
        // The names say six and twelve, but the values are 10 and 20 dp converted to pixels. At
        // density 2.0 they give 20 and 40 px, used at the end as horizontal and vertical padding.
        int sixPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int twelvePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        // Only the first non-null data is kept; later calls return before padding is applied. A
        // null argument leaves the field null, so a later call is still accepted.
        if(subModuleData != null)
            return;

        subModuleData =  data;

        // A null or empty submodule list clears the adapter instead of showing empty rows.
        if(data != null && data.getSubModules() != null && data.getSubModules().size() > 0) {

            // Passing true makes the adapter tint and show each row's arrow.
            FeatureLinkAdapter adapter = new FeatureLinkAdapter(this, data, colorresources, true);
            recyclerView.setAdapter(adapter);
        }

        else
            recyclerView.setAdapter(null);

        recyclerView.setPadding(sixPx, twelvePx, sixPx, twelvePx);

    }


    /**
     * Registers what getCustomClasses returns for "featurelinks", with AdmissionsLanding as the
     * second argument. In this class that is the only key, so other identifiers go through
     * parseItemClick.
     */
    private void setActivities() {

        ApplicationController app = (ApplicationController) getApplication();
        activities.put("featurelinks", app.getCustomClasses("featurelinks",AdmissionsLanding.class));

    }

}
