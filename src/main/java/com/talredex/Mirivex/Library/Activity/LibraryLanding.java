/*
 * Builds the library landing screen: a search bar above a vertical list of sub-module rows, where
 * each row opens a screen or a document when tapped. onCreate reads the module id, applies
 * per-module logo and background drawables, picks row drawables and color resource names, and
 * wires the search field and icon to performSearch. It also fills the icons and activities maps.
 * setList rebuilds the list from SubModuleData: setupFeatureElements sets the search and lookup
 * flags, then setupListElements turns enabled "list" entries into CurvedListItems and records each
 * item's SubModule in listMap. A row tap goes through performClick, which uses that map to choose
 * an intent or a PDF download.
 */
package com.talredex.Mirivex.Library.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Launching activity for the Library.
 */
public class LibraryLanding extends AbstractFramedSubModule {
	
	/**
	 * Rows in display order. A row view's tag is its index into this list, so performClick relies
	 * on the order matching the adapter's. setupListElements replaces it on each rebuild.
	 */
	protected ArrayList<CurvedListItem> curvedListItems;
	/**
	 * Maps each row item back to the SubModule it came from. It is keyed by CurvedListItem
	 * instance and cleared whenever the rows are rebuilt.
	 */
	protected Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<CurvedListItem, SubModuleData.SubModule>();
	private LinearLayout menuLayoutContainer;
	protected LinearLayout listLayout;
	private EditText searchtext;
	private ImageView searchicon;
	/**
	 * Module id from the "ModuleID" extra. It is appended to custom drawable names and passed on
	 * to every child screen.
	 */
	private int mID;
	private RelativeLayout searchBarLayout;
	/**
	 * Only setupFeatureElements sets these flags, and only to true, when the matching sub-module
	 * is enabled. isLookUpEnabled is forwarded with each search; isSearchEnabled decides whether
	 * the search bar is shown.
	 */
	private boolean isLookUpEnabled = false;
	private boolean isSearchEnabled = false;
	/**
	 * Row icons keyed by sub-module code identifier. "library_default" is the fallback for codes
	 * that have no entry.
	 */
	protected HashMap<String, Drawable> icons = new HashMap<String, Drawable>();
	/**
	 * Screen classes keyed by code identifier. A match here wins over every other route in
	 * performClick.
	 */
	protected HashMap<String, Class> activities = new HashMap<String, Class>();
	/**
	 * Holds the top, middle and bottom row drawables, followed by the title and subtitle colors.
	 * onCreate overwrites the color entries and, in some cases, the drawables.
	 */
	protected int[] resources = new int[] {R.drawable.toprow, R.drawable.middlerow, R.drawable.bottomrow, R.color.curvedlist_row_title_color, R.color.black};	
	/**
	 * Color resource names handed to CurvedListAdapter. onCreate replaces all five with
	 * library-specific names.
	 */
	protected String[] colorresources = new String[] {
			"black",
			"black",
			"black",
			"black",
			"black"
			
	};
	private boolean showSingleItem = false;
	int listItemCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.library_librarylanding_main);

		// Requires the launching intent to carry an extras bundle that holds ModuleID.
		mID = getIntent().getExtras().getInt("ModuleID");
		menuLayoutContainer = (LinearLayout) findViewById(R.id.library_landing_top_layout_container);
		RelativeLayout relativeLayout= (RelativeLayout) findViewById(R.id.library_landing_mainlayout);
		ImageView welcomeImage= (ImageView) findViewById(R.id.library_landing_libraryLogo);
		searchBarLayout = (RelativeLayout) inflatedView.findViewById(R.id.library_landing_searchbar);
		if (isAccessiblityEnabled) {
			inflatedView.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
		}
		
		// Custom drawables are looked up by name with the module id appended, so module 23 looks
		// for "librarywelcome_23". When no drawable is found, the layout's own background is kept.
		Drawable logo = Utils.getCustomDrawable(context,"librarywelcome_"+mID);
		if(logo!=null)
			welcomeImage.setBackgroundDrawable(logo);
		Drawable back = Utils.getCustomDrawable(context,"librarybackground_"+mID);
		if(back!=null)
			relativeLayout.setBackgroundDrawable(back);
		
		// On extra-high-density screens, the current logo background is rescaled, whether it is
		// the custom one or the layout default.
		if(ApplicationController.isXXHighResolution){
			welcomeImage.setBackgroundDrawable(Utils.resizeToXXhdpi(context, welcomeImage.getBackground()));
		}
		
		// The row style switches only when default rows are turned off. If both the athletics and
		// admissions flags are "true", they cancel each other and the plain library rows are used.
		if(getResources().getString(R.string.useDefaultRows_Library).equals("false")){
			boolean athleticRows = getResources().getString(R.string.useAthleticsRows_Library).equals("true");
			boolean admRows = getResources().getString(R.string.useAdmissionsRows_Library).equals("true");
			if(athleticRows && admRows){
				athleticRows = false;
				admRows = false;
			}
			
			resources[0] =athleticRows?R.drawable.athleticstoprow: admRows?R.drawable.admistoprow:R.drawable.librarytoprow;			
			resources[1] = athleticRows?R.drawable.athleticsmiddlerow:admRows?R.drawable.admismiddlerow:R.drawable.librarymiddlerow;
			resources[2] =athleticRows? R.drawable.athleticsbottomrow: admRows?R.drawable.admisbottomrow:R.drawable.librarybottomrow;
			
		}
		// These color entries are set whatever the row-style flags say.
		resources[3] = R.color.librarylist_title_color;
		resources[4] = R.color.librarylist_subtitle_color;
		
		
		colorresources[0] =  "librarylist_title_color";
		colorresources[1] =  "librarylist_subtitle_color";
		colorresources[2] =  "librarylist_row_color";
		colorresources[3] =  "librarylist_arrow_color";
		colorresources[4] =  "librarylist_outline_color";
		
		setActivityTitle(title);
		searchtext = (EditText) findViewById(R.id.library_landing_searchtext);
		searchicon = (ImageView) findViewById(R.id.library_landing_searchicon);
		searchtext.setCursorVisible(true);
		searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		// The keyboard's search action runs the search and consumes the event. Other actions
		// return false, so default handling still applies.
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					performSearch();
					return true;
				}
				return false;
			}
		});

		// Taps on the icon also log a tracker event; the keyboard search path does not.
		searchicon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				performSearch();
				ApplicationController.sendTrackerEvent("Library searched", getActivityTitle().toString(), "Search", 0);
			}
		});
		// Keeps the keyboard hidden when the screen opens, even though the search field can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setListIcons();
		setActivities();
		Utils.enableFocus(context, searchicon);

	}

	/**
	 * Fills the code-to-icon map that setupListElements reads. Several codes share one drawable,
	 * and library_default is the fallback icon.
	 */
	protected void setListIcons(){
		icons.put("library_hours", Utils.getDrawable(context, null, R.drawable.hoursicon));
		icons.put("library_news", Utils.getDrawable(context, null, R.drawable.news_row_thumb));
		icons.put("library_events", Utils.getDrawable(context, null, R.drawable.eventicon));
		icons.put("library_information", Utils.getDrawable(context, null, R.drawable.aboutlibrary));
		icons.put("library_staticpage_asklibrarian", Utils.getDrawable(context, null, R.drawable.asklibrary));
		icons.put("library_link_hours", Utils.getDrawable(context, null, R.drawable.hoursicon));
		
		icons.put("library_link_home", Utils.getDrawable(context, null, R.drawable.library_home));
		icons.put("library_link_research", Utils.getDrawable(context, null, R.drawable.linksicon));
		icons.put("library_facebook", Utils.getDrawable(context, null, R.drawable.fbicon));
		icons.put("library_twitter", Utils.getDrawable(context, null, R.drawable.librarytwitter));
		icons.put("library_directory", Utils.getDrawable(context, null, R.drawable.directoryicon));
		icons.put("library_home", Utils.getDrawable(context, null, R.drawable.library_home));
		icons.put("library_search_link", Utils.getDrawable(context, null, R.drawable.findicon));
		icons.put("library_blog", Utils.getDrawable(context, null, R.drawable.athletics_blog));
		
		icons.put("library_default", Utils.getDrawable(context, null, R.drawable.linksicon));
	}
	
	/**
	 * library_information is the only code put into the activities map. Its class comes from the
	 * controller's getCustomClasses, with LibraryContact.class passed in.
	 */
	protected void setActivities(){
		ApplicationController controller = ((ApplicationController) getApplication()); 
		activities.put("library_information", controller.getCustomClasses("library_information",controller.getCustomClasses("library_information", LibraryContact.class)));

	}

	/**
	 * Hides the keyboard, then opens the results screen only if the text has at least 3
	 * characters. The length test counts surrounding spaces but the query sent is trimmed, so "
	 * ab" has length 4, passes, and sends "ab".
	 */
	protected void performSearch(){


		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 

		inputManager.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);

		String searchQuery = searchtext.getText().toString();

		if (searchQuery.length() >= 3) {

			Intent query = new Intent(LibraryLanding.this, LibrarySearchResults.class);
			query.putExtra("query", searchtext.getText().toString().trim());
			query.putExtra("isLookupEnabled", isLookUpEnabled);
			
			startActivity(query);
		} else {
			Toast.makeText(LibraryLanding.this, "Please enter 3 or more characters to search", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the field each time the screen returns to the foreground, so the previous query
		// is not shown again.
		searchtext.setText("");

	}

	@Override
	protected String getDefaultTitle() {
		return getResources().getString(R.string.libraryheading);
	}

	/**
	 * Rebuilds the menu from scratch. It removes the old views, creates a new listLayout, and sets
	 * the feature flags before building rows, because the padding below depends on them. Without
	 * the search bar, the top padding doubles to fill its space.
	 */
	@Override
	protected void setList(SubModuleData smd) {
		menuLayoutContainer.removeAllViews();
		// Converts dp to pixels; at a density of 2.0, the 10dp side padding becomes 20px and the
		// 20dp top padding becomes 40px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());
		listLayout = new LinearLayout(this);
		listLayout.setId(R.id.library_list);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		listLayout.setPadding(padding, paddingTop, padding, 0);
		setupFeatureElements(smd);
		setupListElements(smd);
		menuLayoutContainer.addView(listLayout);
		if(isSearchEnabled)
			searchBarLayout.setVisibility(View.VISIBLE);
		else
			listLayout.setPadding(padding, paddingTop*2, padding, 0);

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Checks every sub-module, disabled ones included, for the search and lookup codes, ignoring
	 * case. Since the flags are only raised, a later rebuild cannot turn them back off.
	 */
	private void setupFeatureElements(SubModuleData smd) {
		for (SubModuleData.SubModule sm : smd.getSubModules()) {
			if (sm.getCodeIdentifier().equalsIgnoreCase("library_search")) {
				if (sm.isEnabled())
					isSearchEnabled = true;
			} else if (sm.getCodeIdentifier().equalsIgnoreCase("library_lookup")) {
				if (sm.isEnabled())
					isLookUpEnabled = true;
			}
		}
	}

	/**
	 * Makes one row per non-null, enabled module whose group equals "list", ignoring case, in the
	 * order the data lists them.
	 */
	private void setupListElements(SubModuleData smd) {

		curvedListItems = new ArrayList<CurvedListItem>();
		listMap.clear();
		// Setup the list elements.
		for (SubModuleData.SubModule module : smd.getSubModules()) {

			// If the module is null or disabled then skip.
			if (module == null || !module.isEnabled()) {
				continue;
			}

			if (module.getGroup().equalsIgnoreCase("list")) {
				CurvedListItem item = new CurvedListItem();
				item.setTitle(module.getTitle());
				// The icon comes from the map by code, or from library_default if the code is
				// absent. A custom drawable named by the module's image name then overrides either
				// one.
				if(icons.containsKey(module.getCodeIdentifier()))
					item.setIcon(icons.get(module.getCodeIdentifier()));
				else
					item.setIcon(icons.get("library_default"));
				Drawable image = Utils.getCustomDrawable(context,module.getImageName());
				if(image!=null)
					item.setIcon(image);
				curvedListItems.add(item);
				listMap.put(item, module);
			}
		}

		// The adapter is used only to produce row views. Each view is added straight to listLayout
		// instead of being bound to a ListView.
		CurvedListAdapter adapter = new CurvedListAdapter(LibraryLanding.this, curvedListItems, colorresources,true);



		for (int i = 0; i < adapter.getCount(); i++) {

			View view = adapter.getView(i, null, null);
			// The index tag is what performClick reads to find the row's item. The view id is also
			// set to the index, for focus handling.
			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					performClick(v, v.getTag());
				}
			});
			listLayout.addView(view);
			listLayout.getChildAt(i).setId(i);
		}
		listItemCount = adapter.getCount();
		showSingleItem = getResources().getBoolean(R.bool.showSingleCourses);
		// When the showSingleCourses flag is on and there is exactly one row, that row is opened
		// at once and this screen finishes, so the user lands directly on the single entry.
		if (showSingleItem && listItemCount == 1) {

			View view = adapter.getView(0, null, null);
			view.setTag(0);
			performClick(view, view.getTag());
			finish();
		}
		Utils.enableFocusToLayoutItems(listLayout);
		// Moves focus from the last row to the right; this is skipped for an empty list, where the
		// last index would be -1.
		if(!adapter.isEmpty()){
			setFocusFlowRightToBB(listLayout.getChildAt(adapter.getCount()-1), listLayout.getChildAt(adapter.getCount()-1).getId());
		}


	}
	/**
	 * Resolves the tapped row to its SubModule and tries the routes in order. A registered
	 * activity comes first, then library_hours with code segment 2001 opening LibraryHours, then
	 * non-PDF feeds through parseItemClick, and otherwise the PDF is downloaded. The tracker event
	 * is sent on every route except when parseItemClick returns null, which returns early.
	 */
	private void performClick(View v, Object tag) {
		CurvedListItem clikedItem = curvedListItems.get((Integer) tag);
		SubModuleData.SubModule sm = listMap.get(clikedItem);
		if (activities.containsKey(sm.getCodeIdentifier())) {
			Intent libIntent = new Intent(LibraryLanding.this, activities.get(sm.getCodeIdentifier()));
			libIntent.putExtra("Url", sm.getFeedURL());
			libIntent.putExtra("Title", sm.getTitle());
			libIntent.putExtra("ModuleID", mID);
			libIntent.putExtra("SubModuleID", sm.getSubModuleID());

			LibraryLanding.this.startActivityForResult(libIntent, 0);
		} else if(sm.getCodeIdentifier().equalsIgnoreCase("library_hours") && sm.getCodeSegmentID()== 2001){
			Intent libIntent = new Intent(LibraryLanding.this, LibraryHours.class);
			libIntent.putExtra("Url", sm.getFeedURL());
			libIntent.putExtra("Title", sm.getTitle());
			libIntent.putExtra("ModuleID", mID);
			libIntent.putExtra("SubModuleID", sm.getSubModuleID());

			LibraryLanding.this.startActivityForResult(libIntent, 0);
		} else if (!isPdf(sm.getFeedURL(),false)) {
			Intent intent = parseItemClick(sm);
			if (intent == null) return;
			intent.putExtra("SubModuleID", sm.getSubModuleID());
			intent.putExtra("ModuleID", mID);
			// Event entries, matched by code or by code segment 3, get the SearchEvents flag only
			// when their feed type is exactly "InCode".
			if((sm.getCodeIdentifier().equalsIgnoreCase("library_events") || sm.getCodeSegmentID() == 3) && sm.getFeedType().equals("InCode"))
				intent.putExtra("SearchEvents", true);
			startActivityForResult(intent, 0);
		} else {
			Utils.downloadPdf(context, sm.getFeedURL());
		}

		ApplicationController.sendTrackerEvent("Selected "+sm.getTitle(), getActivityTitle().toString(), sm.getTitle(), 0);

	}

	/**
	 * The default module id is 23; getDefaultParam returns the same value as a string.
	 */
	protected int getDefaultModuleID() {
		return 23;
	}

	@Override
	protected String getDefaultParam() {
		return "23";
	}
}
