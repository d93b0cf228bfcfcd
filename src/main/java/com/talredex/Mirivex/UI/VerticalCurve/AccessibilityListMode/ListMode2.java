/*
 * Shows the app's modules as a vertical list above a bottom bar, with the weekday and a time
 * readout. setView builds a RelativeLayout root holding the inflated menu layout and a BottomBar
 * pinned to the bottom. It then loads the sorted modules into items, which both CustomAdapter and
 * onListItemClick index. A non-selectable header row sits at the top of the list, so click
 * positions are shifted down by one before use. onResume refreshes the accessibility flag read by
 * setView and may show a notice that is recorded in preferences, while onStop and onDestroy both
 * call stopTime.
 */
package com.talredex.Mirivex.UI.VerticalCurve.AccessibilityListMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListMode2 extends UIActivity{
	private static final String TAG = "ListMode2";
	public BottomBar bb;
	private RelativeLayout rootLayout;
	private boolean isAccessibilityEnabled = false;
	private ArrayList<Module> items;
	/**
	 * Only the info wheel's id is handled, and that listener is attached only to the info wheel in
	 * setView.
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.list2_menu_infowheel) {
				switchToInfo();
			}
		}
	};

	public ListMode2() {
		super(0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// The header added in setView takes list position 0, so a click at position 1 maps to
		// items index 0.
		position--; /**Accounts for the header **/
		// The chant accessibility entry plays its chant through the bottom bar instead of opening
		// a module.
		if (items.get(position).getId()==ActivityPicker.CHANT_ACCESSIBILITY) {
			bb.playChant();
		} else {
			onItemClick(items.get(position));
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// stopTime runs from both onStop and onDestroy, so it is called twice when a stop is
		// followed by destruction and must tolerate that.
		stopTime();
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopTime();
	}

	protected void onResume(){
        super.onResume();	    
        isAccessibilityEnabled =  ApplicationController.isAccessibilityEnabled();
	    // The stored flag starts false, so the notice appears on every resume while accessibility
	    // is on until OK has been pressed once.
	    boolean message = mPrefs.getBoolean("isAccessibleMessageShown", false);
        if (ApplicationController.isAccessible && !message) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog is not cancelable, so only the OK button dismisses it, and that is the
			// only path that saves the flag.
			builder.setTitle("").setMessage(
				"This application is now in Accessibility Mode.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int which) {
						
							mPrefs.edit().putBoolean("isAccessibleMessageShown", true).apply();
							dialog.dismiss();
						
					}
				}).show();
		}
        
    }


	@Override
	public boolean isCoverflowSort() 
	{
		return false;
	}

	@Override
	public void insertMenuIcon() 
	{
		// Keys are module ids, matched against Module.getId in CustomAdapter.getView, and are used
		// only when a module has no custom primary icon.
		putMenuIconDrawable(1, R.drawable.campusnews_vertical);
		putMenuIconDrawable(2, R.drawable.athletics_vertical);
		putMenuIconDrawable(3, R.drawable.events_vertical);
		putMenuIconDrawable(4, R.drawable.campusnews_vertical);
		putMenuIconDrawable(5, R.drawable.campusnews_vertical);
		putMenuIconDrawable(6, R.drawable.checklist_vertical);
		putMenuIconDrawable(7, R.drawable.campusmap_vertical);
		putMenuIconDrawable(8, R.drawable.twitter_vertical);
		putMenuIconDrawable(9, R.drawable.polls_vertical);
		putMenuIconDrawable(10, R.drawable.multimedia_vertical);
		putMenuIconDrawable(11, R.drawable.courses_vertical);
		putMenuIconDrawable(12, R.drawable.bulletins_vertical);
		putMenuIconDrawable(13, R.drawable.campusnews_vertical);
		putMenuIconDrawable(14, R.drawable.weather_vertical);
		putMenuIconDrawable(15, R.drawable.directory_vertical);
		putMenuIconDrawable(16, R.drawable.links_vertical);
		putMenuIconDrawable(17, R.drawable.references_vertical);
		putMenuIconDrawable(18, R.drawable.customlogo);
		putMenuIconDrawable(19, R.drawable.campustour_vertical);
		putMenuIconDrawable(20, R.drawable.alumni_vertical);
		putMenuIconDrawable(21, R.drawable.radio_vertical);
		putMenuIconDrawable(22, R.drawable.admissions_vertical);
		putMenuIconDrawable(23, R.drawable.library_vertical);
		putMenuIconDrawable(24, R.drawable.customlogo);
		putMenuIconDrawable(26, R.drawable.emergency_vertical);
		putMenuIconDrawable(47, R.drawable.debate_vertical);
		putMenuIconDrawable(30, R.drawable.blog_vertical);
		putMenuIconDrawable(35, R.drawable.faithservice_vertical);
	}

	@Override
	public void setView() 
	{
		rootLayout = new RelativeLayout(this);
		rootLayout.setId(R.id.list2_relative_layout);
		
		LayoutInflater layoutInflator = LayoutInflater.from(this);
		View menu = layoutInflator.inflate(R.layout.menu2, null);
		
		Utils.enableFocus(this, menu);

		//find the listview in the menu layout
		ListView lv = (ListView)menu.findViewById(R.id.ui_list);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams
											(RelativeLayout.LayoutParams.MATCH_PARENT, 
											 RelativeLayout.LayoutParams.MATCH_PARENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Leaves 40 density-independent pixels at the bottom so the list is not drawn under the
		// bottom bar.
		lp1.bottomMargin = (int) (density*40);
		rootLayout.addView(menu,lp1);
		
		bb = new BottomBar(ListMode2.this,true,true);
		bb.setupBottomBarResources();
		bb.setBottomBarListener(ApplicationController.customListener);
		Utils.enableFocusToBB(this, bb);
		
		RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomBarLayoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		rootLayout.addView(bb, bottomBarLayoutParams);

		setContentView(rootLayout);
		super.setContextMenuView(rootLayout); 
		items = getSortedModules();
		
		// In accessibility mode the toggle view is hidden and the info wheel is shown; this
		// happens only if the info wheel view exists in the layout.
		if(isAccessibilityEnabled) {
			
			View view = menu.findViewById(R.id.list2_menu_toggleui);
			View view2 = menu.findViewById(R.id.list2_menu_infowheel);
			if (view2 != null) {
				view.setVisibility(View.GONE);
				view2.setVisibility(View.VISIBLE);
			}
		}
		
		ImageView icon = (ImageView) bb.findViewById(R.id.bottombar_mainapp_icon);
        // Links D-pad focus in both directions between the list and the bottom bar's main icon.
        icon.setNextFocusUpId(R.id.ui_list);
        icon.setNextFocusLeftId(R.id.ui_list);
        lv.setNextFocusDownId(R.id.bottombar_mainapp_icon);

        RelativeLayout headerLayout = (RelativeLayout) layoutInflator.inflate(R.layout.listspacer, null);
        // Passing false makes the header unselectable, and it is the reason onListItemClick
        // decrements the position.
        getListView().addHeaderView(headerLayout, null, false); 
		CustomAdapter customadapter = new CustomAdapter(this);
		setListAdapter(customadapter);
		
		time = (TextView) findViewById(R.id.list2_menu_timewheel);
		TextView daywheel = (TextView) findViewById(R.id.list2_menu_daywheel);
		ImageView infowheel = (ImageView)menu.findViewById(R.id.list2_menu_infowheel);
		infowheel.setOnClickListener(ButtonListener);
			
		// The pattern "EEEE" gives the full weekday name in the default locale, such as "Monday",
		// and it is set once when the view is built.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		Date date = new Date();
		String weekday = sdf.format(date);
		daywheel.setText(weekday);
		renewTime();
	}
	
	class CustomAdapter extends ArrayAdapter<String> 
	{
		Activity context;
			CustomAdapter(Activity context) 
			{
				super(context, R.layout.menurow2 );
				this.context = context;
			}

			/**
			 * The count comes from items rather than from the adapter's own storage, which the
			 * constructor leaves empty.
			 */
			public int getCount() 
			{
				return items.size();
			}
		
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View view=convertView;
				if(view==null) 
				{
					LayoutInflater inflater=context.getLayoutInflater();
					view = inflater.inflate(R.layout.menurow2, null);
				}

				TextView label= (TextView) view.findViewById(R.id.list2_menu_row_label);
				ImageView icon = (ImageView) view.findViewById(R.id.list2_menu_row_icon);

				label.setText(items.get(position).getDisplayName().trim());

				// A module's custom drawable takes priority, and the id-to-icon table filled by
				// insertMenuIcon is the fallback.
				Drawable icondrawable=Utils.getCustomDrawable(context,items.get(position).getPrimaryicon());
				if (icondrawable!=null) 
				{	icon.setBackgroundDrawable(icondrawable);			
				} else 
				{	icon.setBackgroundResource(getMenuIconDrawable(items.get(position).getId()));
				}
				
				return view;
			}	
	}

	
	@Override
	protected String getActivityName() {
		// The app name from resources is followed by a fixed suffix that marks this UI mode.
		return getResources().getString(R.string.app_name) + " - ListMode UI";
	}

}
