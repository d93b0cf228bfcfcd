/*
 * Builds a horizontal strip of image tabs in which one tab is expanded and the rest are collapsed,
 * and routes taps on them to per-tab actions. onCreateView measures the strip, decides which
 * titles exist and passes them to initTabs. initTabs builds each tab through setTab and then
 * expands the first. Taps reach tabSelectionListener, which runs the tab's action and moves the
 * expanded state through setSelection. tabNames, tabs and selectedTab are shared by all of these,
 * and tabs is filled in the same order as the tabNames keys.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.UITab;
import com.talredex.Mirivex.Social.Linkedin.SocialRequests;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class UIFragment extends BaseFragment {

    public static interface OnTabItemSelectionListener {
        void onTabItemClicked(View view);
    }

    private Context context;
    /**
     * Keys run 0..n-1 with no gaps, in display order, so a key is also the tab's position in tabs
     * and in the layout.
     */
    private SparseArray<String> tabNames = new SparseArray<String>();
    private ArrayList<UITab> tabs = new ArrayList<UITab>();

    private LinearLayout linearLayout;
    private int layoutHeight;
    private int minWidth;
    private int maxWidth;
    private int screenWidth;

    private int defaultSelection = 0;

    /**
     * The one tab currently expanded; setSelection collapses it before expanding another.
     */
    private UITab selectedTab;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View baseView = inflater.inflate(R.layout.linkedin_main_ui, container, false);

        context = getActivity();

        // The join background's intrinsic height sets both the strip height and every tab's
        // height.
        layoutHeight = (getResources().getDrawable(R.drawable.joinbg)).getIntrinsicHeight();

        screenWidth = (int) (ApplicationController.screenWidth);
        minWidth  = (int) (40f * ApplicationController.density); // 40 assumed to be min width of a tab.

        linearLayout = (LinearLayout) baseView.findViewById(R.id.linkedin_main_ui);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, layoutHeight));
        linearLayout.removeAllViews();

        //Add tab names there and their corresponding actionIds.
        tabNames.append(0, "JOIN");
        // JOBS appears only when a company id is present, so CLASSMATES lands on key 2 or key 1.
        int index = 1;
        if(SocialRequests.linkedindata.getLinkedInCmpId() != null) {
            tabNames.append(index++, "JOBS");
        }
        tabNames.append(index, "CLASSMATES");

        //This is maximum width you would want to give to your selected tab.
        maxWidth = screenWidth - (tabNames.size() - 1) * minWidth;

        Log.d("UIFragment", "width " + minWidth + " maxWidth " + maxWidth);
        Log.d("UIFragment", "Layout height " + layoutHeight);

        // maxWidth leaves room for each other tab at its minimum width: on a 1080 px screen at
        // density 3, minWidth is 120, and three tabs give 1080 - 2 * 120 = 840.
        initTabs(tabNames);

        return baseView;
    }

    /**
     * Creates menu tabs and adds in Layout
     * @param tabData
     */
    private void initTabs(SparseArray<String> tabData) {
        int size  = tabData.size();
        tabs.clear();
        for(int i=0; i<size; i++) {
            boolean needMargin = i != 0 && i != size - 1; // First and last tabs get no margin.
            // size >> 1 is half the count rounded down, so with two or three tabs only i = 0
            // passes i < 1 and is left-aligned.
            setTab(context, tabData.get(i), minWidth, maxWidth, i < (size >> 1), needMargin);
        }
        // setSelection returns at once here because selectedTab already has the default title, so
        // the setExpanded call below is what opens the first tab after setTab collapsed them all.
        selectedTab = tabs.get(defaultSelection);

        setSelection(defaultSelection);

        selectedTab.setExpanded(true);
    }

    /**
     * This sets selection on corresponding tab.
     * @param actionId
     */
    private void setSelection(int actionId) {
        // An actionId with no name yields null, which matches no title, so the current selection
        // stays as it is.
        String actionName = tabNames.get(actionId);
        if(selectedTab.getTitle().equalsIgnoreCase(actionName)) return;

        for(UITab tab : tabs) {
            if(tab.getTitle().equalsIgnoreCase(actionName)) {
                selectedTab.setCollapsed(true);
                tab.setExpanded(true);
                selectedTab = tab;
                break;
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When the content frame is empty, this replays a tap on the selected tab through the listener
     * real taps use, so the tab's action and the selection logic both run.
     */
    @Override public void onResume() {
        super.onResume();
        if (supportFragmentManager.findFragmentById(R.id.content_frament) == null) // the tab's page is kept on a later resume
            tabSelectionListener.onTabItemClicked(selectedTab.getView());
    }

    /**
     * Use to set menu for service tabs
     *
     * @param current
     * @param title
     * @param minWidth
     * @param maxWidth
     * @param expand
     * @param needMargin
     */
    @SuppressWarnings("deprecation")
    public void setTab(Context current, String title, int minWidth,
                       int maxWidth, boolean expand, boolean needMargin){

        UITab tab = null;
        tab = new UITab(current, title,	minWidth, maxWidth);
        tab.setAligmentLeft(expand);
        tab.setHeight(layoutHeight);

        tab.getView().setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,	layoutHeight));

        // Each known title tries a drawable supplied under its file name first and falls back to
        // the bundled resource. The result is rescaled on xx-high density screens and passed as
        // both background arguments; any other title gets no background.
        if(title.equals("JOIN")){
            Drawable joinbg = Utils.getCustomDrawable(current, "join.jpg");
            if(joinbg == null) joinbg =  getResources().getDrawable(R.drawable.joinbg);
            if(ApplicationController.isXXHighResolution) {
                joinbg = Utils.resizeToXXhdpi(current, joinbg);
            }
            tab.setBgImage(joinbg, joinbg);
        }
        else if(title.equals("JOBS")){
            Drawable joinbg = Utils.getCustomDrawable(current, "jobs.jpg");
            if(joinbg == null) joinbg =  getResources().getDrawable(R.drawable.jobsbg);
            if(ApplicationController.isXXHighResolution) {
                joinbg = Utils.resizeToXXhdpi(current, joinbg);
            }
            tab.setBgImage(joinbg, joinbg);
        }

        else if(title.equals("CLASSMATES")){
            Drawable joinbg = Utils.getCustomDrawable(current, "classmates.jpg");
            if(joinbg == null) joinbg =  getResources().getDrawable(R.drawable.classmatesbg);
            if(ApplicationController.isXXHighResolution) {
                joinbg = Utils.resizeToXXhdpi(current, joinbg);
            }
            tab.setBgImage(joinbg, joinbg);

        }

        tab.setOnTabItemListener(tabSelectionListener);
        linearLayout.addView(tab.getView());
        // The casts hold only after addView, because LinearLayout converts the plain
        // ViewGroup.LayoutParams set above into its own type when the view is added. Middle tabs
        // get a 1 px gap on each side.
        if(needMargin) {
            ((LinearLayout.LayoutParams) tab.getView().getLayoutParams()).leftMargin = 1;
            ((LinearLayout.LayoutParams) tab.getView().getLayoutParams()).rightMargin = 1;
        }
        tab.setCollapsed(true);
        tabs.add(tab);
    }

    /**
     * Field initializer, so it exists before onCreateView reaches setTab and attaches it to each
     * tab.
     */
    private OnTabItemSelectionListener tabSelectionListener = new OnTabItemSelectionListener() {
        @Override
        public void onTabItemClicked(View view) {
            // The view's tag is compared with each title, ignoring case, to pick the action.
            if(view.getTag().toString().equalsIgnoreCase("Join")){
                joinClick();
            }
            else if(view.getTag().toString().equalsIgnoreCase("Jobs")){
                jobsClick();
            }
            else if(view.getTag().toString().equalsIgnoreCase("Classmates")){
                classmatesClick();
        }

            // indexOfValue gives the tag's position among the names; since the keys have no gaps,
            // that position is also the key that setSelection looks up.
            setSelection(tabNames.indexOfValue((view.getTag()).toString()));
        };
    };

}
