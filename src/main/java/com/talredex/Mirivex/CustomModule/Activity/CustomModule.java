/*
 * Builds a landing screen for a configurable module whose number arrives as the ModuleID extra.
 * onCreate picks the row drawables and color names, loads the background and header images for
 * that number, and fills lookup tables of icons and launchable classes. The framed base class
 * later hands submodule data to setList, which rebuilds a vertical column of curved rows, one per
 * enabled submodule. Each row's click finds its submodule through the shared curvedListItems and
 * listMap, then opens a matching screen, a web view, a PDF download or an intent from
 * parseItemClick. The tables from setListIcons and setActivities must be filled before setList
 * runs.
 */
package com.talredex.Mirivex.CustomModule.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomModule extends AbstractFramedSubModule {
    /**
     * Rows built by the last setupListElements call, in the same order as the index tags on the
     * row views.
     */
    private ArrayList<CurvedListItem> curvedListItems;
    protected int mID;
    private RelativeLayout menuLayout;
    private LinearLayout menuLayoutContainer;
    private LinearLayout listLayout;
    /**
     * Top, middle and bottom row drawables followed by two colors; onCreate always overwrites
     * indexes 3 and 4, and overwrites 0 to 2 only when the default rows are switched off.
     */
    protected int resources [] = {R.drawable.toprow,
            R.drawable.middlerow,
            R.drawable.bottomrow,
            R.color.admissionslist,
            R.color.black};

    /**
     * Color names handed to CurvedListAdapter; onCreate replaces indexes 0 to 4 with names built
     * from mID and leaves index 5 as "black".
     */
    protected String colorresources[] = {"black", "black", "black", "black", "black", "black"};
    protected Map<String, Drawable> icons = new HashMap<String, Drawable>();
    protected Map<String, Class> activities = new HashMap<String, Class>();
    /**
     * Links each row item back to the submodule it was built from, so the click handler can
     * recover the submodule.
     */
    private Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<CurvedListItem, SubModuleData.SubModule>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Inflate the pane and assign the id.
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.custom_landing_main);
        Bundle extras = getIntent().getExtras();
        // getExtras() must be non-null here; a missing ModuleID key yields 0, and that value then
        // becomes part of every image and color name below.
        mID = extras.getInt("ModuleID");
        menuLayout = (RelativeLayout) findViewById(R.id.custom_landing_layout);
        // Image names embed the module number, so module 7 loads
        // CustommoduleBackgroundImage_7.png.
        menuLayout.setBackgroundDrawable(Utils.getCustomDrawable(context, "CustommoduleBackgroundImage_"+Integer.toString(mID)+".png"));
        menuLayoutContainer = (LinearLayout) findViewById(R.id.custom_landing_listlayout);
        ImageView header =(ImageView) findViewById(R.id.custom_landing_logo);
        header.setImageDrawable(Utils.getCustomDrawable(context, "custommoduleheader_"+Integer.toString(mID)+".png"));
        if(ApplicationController.isXXHighResolution){
            // On the highest-resolution setting the header is loaded again and rescaled, replacing
            // the image set just above.
            header.setImageDrawable(Utils.resizeToXXhdpi(context,Utils.getCustomDrawable(context, "custommoduleheader_"+Integer.toString(mID)+".png")));
        }


        // Check if the default rows should be used or those for a specific module
        boolean admiAthleticsRows = (getResources().getString(R.string.useDefaultRows_Admissions).equals("false"));
        // The three row drawables change only when the default rows are switched off.
        if(admiAthleticsRows)
        {
            boolean rowA_use = (getResources().getString(R.string.useAthleticsRows_Admissions).equals("true"));
            boolean rowL_use = (getResources().getString(R.string.useLibraryRows_Admissions).equals("true"));

            // Ensure that only one type of rows can be used
            if(rowA_use && rowL_use)
            {
                // With both flags set, neither wins, so the admissions rows are used, the same as
                // when both flags are false.
                rowA_use = false;
                rowL_use = false;
            }

            // Athletics takes priority over library, and admissions is the fallback; with
            // athletics false and library true, the library top row is picked.
            int ar = (rowA_use) ? R.drawable.athleticstoprow : ((rowL_use) ? R.drawable.librarytoprow : R.drawable.admistoprow);
            int mr =  (rowA_use)? R.drawable.athleticsmiddlerow : ((rowL_use) ? R.drawable.librarymiddlerow : R.drawable.admismiddlerow);
            int br =  (rowA_use) ? R.drawable.athleticsbottomrow : ((rowL_use) ? R.drawable.librarybottomrow : R.drawable.admisbottomrow);

            resources[0] = ar;
            resources[1] = mr;
            resources[2] = br;
        }
        resources[3]=R.color.custommodule_title_color;
        resources[4]=R.color.custommodule_subtitle_color;
        // For module 12 the names become "12Custommodule_title_color", "12Custommodule_row_color"
        // and "12Custommodule_arrow_color", while the subtitle and outline names are shared by
        // every module.
        colorresources[0]=Integer.toString(mID)+"Custommodule_title_color";
        colorresources[1]="custommodule_subtitle_color";
        colorresources[2]=Integer.toString(mID)+"Custommodule_row_color";
        colorresources[3]=Integer.toString(mID)+"Custommodule_arrow_color";
        colorresources[4]="custommodule_outline_color";
        // Copies the number into the base class field before the tables are filled.
        this.moduleID = mID;
        setListIcons();
        setActivities();
    }

    protected void setListIcons(){
        // Keys are submodule code identifiers; setupListElements falls back to submodule_default
        // for any identifier not listed here.
        icons.put("submodule_apply", Utils.getDrawable(context, null, R.drawable.admis_apply));
        icons.put("submodule_visit", Utils.getDrawable(context, null, R.drawable.admis_visit));
        icons.put("submodule_events", Utils.getDrawable(context, null, R.drawable.eventicon));
        icons.put("submodule_blog", Utils.getDrawable(context, null, R.drawable.athletics_blog));
        icons.put("submodule_news", Utils.getDrawable(context, null, R.drawable.news_row_thumb));
        icons.put("admissions_contact", Utils.getDrawable(context, null, R.drawable.contacticon));
        icons.put("submodule_contact_form", Utils.getDrawable(context, null, R.drawable.contacticon));
        icons.put("submodule_links", Utils.getDrawable(context, null, R.drawable.linksicon));
        icons.put("submodule_list", Utils.getDrawable(context, null, R.drawable.linksicon));
        icons.put("submodule_facebook", Utils.getDrawable(context, null, R.drawable.fbicon));
        icons.put("submodule_twitter", Utils.getDrawable(context, null, R.drawable.librarytwitter));
        icons.put("submodule_flickr", Utils.getDrawable(context, null, R.drawable.flickricon));
        icons.put("submodule_youtube", Utils.getDrawable(context, null, R.drawable.youtubeicon));
        icons.put("submodule_pinterest", Utils.getDrawable(context, null, R.drawable.pinteresticon));
        icons.put("submodule_instagram", Utils.getDrawable(context, null, R.drawable.instagram_icon));
        icons.put("submodule_default", Utils.getDrawable(context, null, R.drawable.linksicon));
    }

    protected void setActivities(){
        ApplicationController app = (ApplicationController) getApplication();
        // The application may substitute its own class for each identifier, with the given class
        // as the default; identifiers listed here take the first branch of the click handler.
        activities.put("admissions_find", app.getCustomClasses("admissions_find", FindCounselor.class));
        activities.put("submodule_contact", app.getCustomClasses("submodule_contact", ContactFormActivity.class));
        activities.put("submodule_contact_form", app.getCustomClasses("submodule_contact_form", ContactFormActivity.class));
    }

    @Override
    protected String getDefaultTitle() {
        return getResources().getString(R.string.customModuleHeading);
    }

    @Override
    protected void setList(SubModuleData subModuleData) {
            // Clears the previous list so that a repeated call replaces the rows instead of
            // appending to them.
            menuLayoutContainer.removeAllViews();
            // Converts 10 dp side padding and 20 dp top padding to pixels; at a density of 2.0
            // these become 20 px and 40 px.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

            listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listLayout.setPadding(margin, marginTop, margin, 0);
            setupListElements(subModuleData);

            menuLayoutContainer.addView(listLayout);

        // Hidden once the rows are attached, including when no submodule is enabled.
        progressBar.setVisibility(View.GONE);
    }

    private void setupListElements(SubModuleData subModuleData) {
        // Both collections are reset together because the click handlers look rows up through them
        // by index.
        curvedListItems = new ArrayList<CurvedListItem>();
        listMap.clear();

        for (SubModuleData.SubModule subModule: subModuleData.getSubModules()){
            // Disabled submodules get no row, so row indexes count only the enabled submodules.
            if(subModule.isEnabled()) {
                CurvedListItem item = new CurvedListItem();
                item.setTitle(subModule.getTitle());
                if (icons.containsKey(subModule.getCodeIdentifier())) item.setIcon(icons.get(subModule.getCodeIdentifier()));
                else item.setIcon(icons.get("submodule_default"));
                // A custom image named by the submodule overrides the table icon whenever it
                // loads.
                Drawable drawable= Utils.getCustomDrawable(context, subModule.getImageName());
                if(drawable != null)item.setIcon(drawable);
                curvedListItems.add(item);
                listMap.put(item, subModule);
            }
        }
        CurvedListAdapter adapter = new CurvedListAdapter(this, curvedListItems,colorresources,true);

        // add each row view to the list layout
        for(int i=0;i<adapter.getCount();i++)
        {
            View view = adapter.getView(i, null, null);
            // The tag holds the row index, which the click handler uses to find the item and then
            // its submodule.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SubModuleData.SubModule module =listMap.get(curvedListItems.get((int) v.getTag()));

                    // Branches are tried in order: a class from setActivities, then a numeric id
                    // from getModuleId, then a PDF URL, then parseItemClick.
                    // submodule_contact_form matches the first branch and never reaches its
                    // numeric id.
                    if(activities.containsKey(module.getCodeIdentifier())){
                        Intent intent = new Intent(CustomModule.this, activities.get(module.getCodeIdentifier()));
                        intent.putExtra("Title", module.getTitle());
                        intent.putExtra("ModuleID", mID);
                        intent.putExtra("SubModuleID", module.getSubModuleID());
                        CustomModule.this.startActivityForResult(intent, 0);
                    }
                    else if(CustomModule.getModuleId(module.getCodeIdentifier()) != -1){
                        int moduleId = mID;
                        // A non-empty param replaces the module number and must parse as a decimal
                        // integer.
                        if(module.getParam()!=null&&module.getParam().length()>0)moduleId = Integer.parseInt(module.getParam());
                        Intent intent = new Intent();
                        intent.putExtra("Title", module.getTitle());
                        intent.putExtra("ModuleID", moduleId);
                        intent.putExtra("SubModuleID", module.getSubModuleID());
                        if(module.getParam() != null && !module.getParam().isEmpty()) {
                            // With a param, the intent from parseItemClick replaces the one
                            // prepared above, and a null result ends the click without tracking.
                            intent = parseItemClick(module);
                            if (intent == null) return;
                        }
                        else if(module.getFeedURL() != null && module.getFeedURL().length() > 0){
                            intent.setClass(context, URLWebView.class);
                        }
                        else {
                            // ActivityPicker chooses the screen class for the numeric id, and the
                            // prepared intent is passed along to it.
                            Class activity = ActivityPicker.getModuleClass(context, CustomModule.getModuleId(module.getCodeIdentifier()), intent);
                            intent.setClass(context, activity);
                        }
                        CustomModule.this.startActivity(intent);
                    } else if(isPdf(module.getFeedURL(), false)){
                        Utils.downloadPdf(context, module.getFeedURL());
                    }
                    else{
                        // This is the fallback for identifiers with no class and no id; the extras
                        // are added to whatever intent parseItemClick returns.
                        Intent intent = parseItemClick(module);
                        if (intent == null) return;
                        intent.putExtra("ModuleID", mID);
                        intent.putExtra("SubModuleID", module.getSubModuleID());
                        intent.putExtra("useBrowser", module.isExternal());
                        CustomModule.this.startActivityForResult(intent, 0);
                    }
                    // Sent after every branch that does not return early.
                    ApplicationController.sendTrackerEvent("Selected "+ module.getTitle(), getActivityTitle().toString());
                }
            });
            listLayout.addView(view);
            // Each row's view id equals its index, and that id is what the focus call below
            // passes.
            listLayout.getChildAt(i).setId(i);
        }

        Utils.enableFocusToLayoutItems(listLayout);

        if(!adapter.isEmpty()) {
            // Sets the focus flow from the last row, whose id equals the count minus one.
            setFocusFlowRightToBB(listLayout.getChildAt(adapter.getCount()-1), listLayout.getChildAt(adapter.getCount()-1).getId());
        }
    }

    /**
     * Maps a code identifier to a numeric module id, ignoring case; "SUBMODULE_NEWS" gives 1, and
     * any unlisted identifier gives -1, which the click handler treats as having no module. The
     * identifier must be non-null.
     */
    public static int getModuleId(String module_idenfier){
        int moduleID =-1;
        if(module_idenfier.equalsIgnoreCase("submodule_references")){
            moduleID = 17;
        }
        else if(module_idenfier.equalsIgnoreCase("submodule_links")){
            moduleID = 16;
        }
        else if(module_idenfier.equalsIgnoreCase("submodule_contact_form")){
            moduleID = 1008;
        }

        else if(module_idenfier.equalsIgnoreCase("submodule_news")) {
       	       		moduleID = 1;
        }
        else if(module_idenfier.equalsIgnoreCase("submodule_facebook")) {
            moduleID = 57;
        }
        else if(module_idenfier.equalsIgnoreCase("submodule_images")) {
            moduleID = 1004;
        }
        else if(module_idenfier.equalsIgnoreCase("submodule_flickr")) {
            moduleID = 1005;
        }
        else if(module_idenfier.equalsIgnoreCase("submodule_youtube")) {
            moduleID = 1006;
        }
        else if(module_idenfier.equalsIgnoreCase("submodule_twitter")){
            moduleID = 8;
        }
        else if(module_idenfier.equalsIgnoreCase("Directory")){
            moduleID = 15;
        }
        else if(module_idenfier.equalsIgnoreCase("submodule_linkedin")){
            moduleID = 58;
        }
        return moduleID;
    }

    @Override
    protected String getDefaultParam() {
        return "101";
    }
}
