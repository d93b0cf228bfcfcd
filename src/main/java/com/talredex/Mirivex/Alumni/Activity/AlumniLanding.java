/*
 * Builds the Alumni landing screen from the module's sub-module data and opens the screen for
 * whichever entry is tapped. onCreate reads the module id from the launching intent, looks up the
 * views, applies per-id header and background images, and fills the two identifier-to-icon maps.
 * setList, an override that receives the SubModuleData, relies on those views and maps. It shows a
 * social icon row when there are enough items, then lays the other entries out either as
 * curved-list rows in a scroll view or as a GridView, depending on a boolean resource. The three
 * click handlers map the tapped view back to its SubModule, build an Intent with ModuleID and
 * SubModuleID extras and start it, or download the feed when it is a PDF.
 */
package com.talredex.Mirivex.Alumni.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.UI.GridViewAdapter;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Activity.Photostream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Landing screen of the Alumni module: shows the sub-modules as a list or a
 * grid, with an optional row of social media icons.
 */
public class AlumniLanding extends AbstractFramedSubModule {

	/**
	 * Group ids compared with SubModule.getGroup(): "list" entries go to the list or grid,
	 * "social" entries go to the icon row.
	 */
	private static final String LIST_GROUP_ID = "list";
	private static final String SOCIAL_GROUP_ID = "social";
	/**
	 * Keyed by sub-module code identifier; an identifier with no entry here gets the
	 * "alumni_links" icon in setupListElements.
	 */
	protected HashMap<String, Drawable> icons = new HashMap<String, Drawable>();
	/**
	 * Keyed by code identifier; a social item whose identifier is missing gets a null drawable
	 * from get(), so its ImageView shows no image.
	 */
	protected HashMap<String, Drawable> socialIcons = new HashMap<String, Drawable>();
	/**
	 * Rebuilt on each setupListElements call; a grid position or a row's tag is an index into this
	 * list.
	 */
	private ArrayList<CurvedListItem> curvedListItems;
	/**
	 * Maps each displayed item back to the SubModule it was built from, so click handlers can
	 * recover the data.
	 */
	private Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<CurvedListItem, SubModuleData.SubModule>();
	private LinearLayout listLayout;
	/**
	 * Six slots passed to CurvedListAdapter; onCreate replaces the first five with color resource
	 * names, and the sixth stays "black".
	 */
	protected String[] colorresources = { "black", "black", "black", "black", "black", "black" };
	private int mID;
	private List<SubModuleData.SubModule> socialItems = new ArrayList<SubModuleData.SubModule>();
	private LinearLayout socialLayout;
	private LinearLayout menuLayoutContainer;
	private ScrollView scrollView;
	/**
	 * Read from a boolean resource: true puts rows in the scroll view, false uses the GridView.
	 */
	private boolean showList;
	private GridView gridView;
	/**
	 * Set to true when the social row is hidden, so entries of every group go into the grid or
	 * list; nothing in this class sets it back to false.
	 */
	private boolean useGridElement;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.alumni_alumnilanding_main);

		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and the next line would then fail.
		final Bundle savedBundle = this.getIntent().getExtras();
		mID = savedBundle.getInt("ModuleID");

		socialLayout = (LinearLayout) findViewById(R.id.alumni_landing_main_socialLayout);
		menuLayoutContainer = (LinearLayout) findViewById(R.id.alumni_landing_listlayout);
		scrollView = (ScrollView) findViewById(R.id.alumni_landing_scrollView);
		showList = context.getResources().getBoolean(R.bool.showAlumniList);

		final ImageView headerImage = (ImageView) findViewById(R.id.alumni_landing_main_headerimage);
		// On XX-high-resolution devices the default header drawable is replaced by a resized copy.
		if (ApplicationController.isXXHighResolution) {
			headerImage.setImageDrawable(Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.alumniheader)));
		}

		// For any other module id, optional drawables named by id are used when they exist; for id
		// 7 these are "alumniheader_7" and "alumnibackground_7".
		if (mID != ActivityPicker.ALUMNI) {
			Drawable header = Utils.getCustomDrawable(context, "alumniheader_" + mID);
			if (header != null) {
				headerImage.setImageDrawable(Utils.resizeToXXhdpi(context, header));
			}
			Drawable background = Utils.getCustomDrawable(context, "alumnibackground_" + mID);
			if (background != null) {
				findViewById(R.id.alumni_landing_main_mainlayout).setBackgroundDrawable(Utils.resizeToXXhdpi(context, background));
			}
		}
		gridView = (GridView) findViewById(R.id.alumni_landing_main_iconsGrid);
		gridView.setSelector(R.drawable.focus_selector);
		setFocusFlowToBB(gridView, R.id.alumni_landing_main_iconsGrid);
		Utils.enableFocus(this,gridView);
		
		// Only slots 0 to 4 are filled; slot 5 keeps "black".
		colorresources[0] = "alumnilist_title_color";
		colorresources[1] = "alumnilist_subtitle_color";
		colorresources[2] = "alumnilist_row_color";
		colorresources[3] = "alumnilist_arrow_color";
		colorresources[4] = "alumnilist_outline_color";

		// Both maps must be filled before setList builds items, because it reads icons from them.
		setGridIcons();
		setSocialIcons();
	}

	/**
	 * Several identifiers share one drawable, such as events and calendar, contact and
	 * contactform, and linkedin and linked, so each spelling a feed may use gets the same icon.
	 */
	protected void setGridIcons() {
		icons.put("alumni_news", Utils.getDrawable(context, null, R.drawable.alumnews));
		icons.put("alumni_events", Utils.getDrawable(context, null, R.drawable.alumevents));
		icons.put("alumni_calendar", Utils.getDrawable(context, null, R.drawable.alumevents));
		icons.put("subfeature_reunion", Utils.getDrawable(context, null, R.drawable.alumreunion));
		icons.put("alumni_involved", Utils.getDrawable(context, null, R.drawable.alumgetinvolved));
		icons.put("alumni_members", Utils.getDrawable(context, null, R.drawable.alummembers));
		icons.put("alumni_links", Utils.getDrawable(context, null, R.drawable.alumlinks));
		icons.put("alumni_connect", Utils.getDrawable(context, null, R.drawable.alumconnect));
		icons.put("alumni_contact", Utils.getDrawable(context, null, R.drawable.alumcontact_icon));
		icons.put("alumni_contactform", Utils.getDrawable(context, null, R.drawable.alumcontact_icon));

		icons.put("alumni_main_facebook", Utils.getDrawable(context, null, R.drawable.alumfacebook));
		icons.put("alumni_main_linkedin", Utils.getDrawable(context, null, R.drawable.alumlinkedin));
		icons.put("alumni_main_linked", Utils.getDrawable(context, null, R.drawable.alumlinkedin));
		icons.put("alumni_main_twitter", Utils.getDrawable(context, null, R.drawable.alumtwitter));
		icons.put("alumni_main_flickr", Utils.getDrawable(context, null, R.drawable.alumflickr));
		icons.put("alumni_main_youtube", Utils.getDrawable(context, null, R.drawable.alumyoutube));
		icons.put("alumni_main_pinterest", Utils.getDrawable(context, null, R.drawable.alumpinterest));
	}

	/**
	 * On XX-high-resolution devices each icon is resized. Keys must match the identifiers exactly,
	 * including the "alumini_instagram" spelling.
	 */
	protected void setSocialIcons() {
		socialIcons.put("alumni_main_facebook",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.facebook) : Utils.getDrawable(context, null, R.drawable.facebook));
		socialIcons.put("alumni_main_linkedin",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.linkedin) : Utils.getDrawable(context, null, R.drawable.linkedin));
		socialIcons.put("alumni_linkedin",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.linkedin) : Utils.getDrawable(context, null, R.drawable.linkedin));
		socialIcons.put("alumni_main_linked",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.linkedin) : Utils.getDrawable(context, null, R.drawable.linkedin));
		socialIcons.put("alumni_main_twitter",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.twitter) : Utils.getDrawable(context, null, R.drawable.twitter));
		socialIcons.put("alumni_main_flickr",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.flickr) : Utils.getDrawable(context, null, R.drawable.flickr));
		socialIcons.put("alumni_main_youtube",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.youtube) : Utils.getDrawable(context, null, R.drawable.youtube));
		socialIcons.put("alumni_youtube",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.youtube) : Utils.getDrawable(context, null, R.drawable.youtube));
		socialIcons.put("alumni_main_pinterest",
				ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.pinterest) : Utils.getDrawable(context, null, R.drawable.pinterest));
		socialIcons.put("alumini_instagram", ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, R.drawable.aluminiinstagram) : Utils.getDrawable(
				context, null, R.drawable.aluminiinstagram));
	}

	/**
	 * Sets up the social row and the list or grid of sub-modules.
	 */
	@Override
	protected void setList(SubModuleData module) {
		// The social row is shown only when the social count and the list count are both at least
		// 3. For example, 4 social and 2 list entries hide the row and put entries of every group
		// in the grid.
		if (module.getSocialModuleSize() >= 3 && module.getListModuleSize() >= 3) {
			socialLayout.setVisibility(View.VISIBLE);
			setupSocialElements(module);
		} else {
			useGridElement = true;
			socialLayout.setVisibility(View.GONE);
		}
		// List mode clears the container and builds a fresh vertical layout with 10dp side and
		// 20dp top padding converted to pixels. At density 2.0 this gives 20px and 40px.
		if (showList) {
			menuLayoutContainer.removeAllViews();
			int paddingSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
			int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
			listLayout = new LinearLayout(context);
			listLayout.setOrientation(LinearLayout.VERTICAL);
			listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			listLayout.setPadding(paddingSide, paddingTop, paddingSide, 0);
		}

		// This has to run after listLayout is created, because in list mode the rows are added to
		// it.
		setupListElements(module, useGridElement);
		// The filled layout is attached only after all rows are in it.
		if (showList) {
			scrollView.setVisibility(View.VISIBLE);
			menuLayoutContainer.addView(listLayout);
		}
		// Accessibility focus is chained from the last social row child to the grid only when the
		// social row is actually shown.
		if (ApplicationController.isAccessibilityEnabled() && !socialItems.isEmpty() && !useGridElement) {
			Utils.enableFocusToLayoutItems(socialLayout);
			getFocusFlowToContent(new int[] { !socialItems.isEmpty() ? socialLayout.getChildAt(socialLayout.getChildCount() - 1).getId() : R.id.common_topbar_leftarrow,
					R.id.alumni_landing_main_iconsGrid });
		}
		// progressBar comes from the base class; it is hidden once the content is built.
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Builds the list or grid of enabled sub-modules.
	 * @param includeAllGroups
	 *            when set, sub-modules of every group are shown, not only the list group
	 */
	private void setupListElements(SubModuleData module, boolean includeAllGroups) {
		// A new list is made on every call. Old listMap entries stay, but lookups only use items
		// in the new list.
		curvedListItems = new ArrayList<CurvedListItem>();
		for (SubModuleData.SubModule item : module.getSubModules()) {

			// Disabled sub-modules are skipped even when every group is included.
			if (item.getGroup().equals(LIST_GROUP_ID) || includeAllGroups) {
				if (!item.isEnabled()) {
					continue;
				}
				CurvedListItem curvedListItem = new CurvedListItem();
				curvedListItem.setTitle(item.getTitle());
				// The icon is chosen in priority order: a custom drawable named by the item's
				// image name, then the identifier map, then the "alumni_links" icon.
				if (icons.containsKey(item.getCodeIdentifier())) {
					curvedListItem.setIcon(icons.get(item.getCodeIdentifier()));
				} else {
					curvedListItem.setIcon(icons.get("alumni_links"));
				}

				Drawable customIcon = Utils.getCustomDrawable(context, item.getImageName());
				if (customIcon != null) {
					curvedListItem.setIcon(customIcon);
				}

				curvedListItems.add(curvedListItem);
				listMap.put(curvedListItem, item);
			}
		}
		// In grid mode the column width is the first item's icon width plus 10dp. For example, a
		// 96px icon at density 2.0 gives 96 + 20 = 116px. An empty list leaves the width
		// unchanged.
		if (!showList) {

			GridViewAdapter mGridViewAdapter = new GridViewAdapter(this, R.layout.ui_gridview_item, context.getResources().getColor(R.color.alumniGridTextColor), curvedListItems);

			gridView.setAdapter(mGridViewAdapter);
			if (!curvedListItems.isEmpty()) {
				gridView.setColumnWidth(curvedListItems.get(0).getIcon().getIntrinsicWidth() + Utils.dipConverter(this, 10));
			}
			gridView.setOnItemClickListener(gridClickListener);

		} else {
			// In list mode the adapter only produces row views. These are added straight to
			// listLayout instead of being bound to a ListView, so each row gets its own click
			// listener.
			CurvedListAdapter adapter = new CurvedListAdapter(this, curvedListItems, colorresources, true);

			for (int i = 0; i < adapter.getCount(); i++) {

				View listItem = adapter.getView(i, null, null);
				// The tag stores the row's index into curvedListItems, which onClick uses to find
				// the SubModule.
				listItem.setTag(i);
				listItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String url;
						Intent myIntent = null;
						final int mId = (Integer) v.getTag();
						final SubModuleData.SubModule selectedItem = listMap.get(curvedListItems.get(mId));
						// Identifiers containing "directcall" open ActivityDirectCall with the
						// feed URL, and ModuleID is passed as a String.
						if (selectedItem.getCodeIdentifier().contains("directcall")) {
							myIntent = new Intent(context, ActivityDirectCall.class);
							myIntent.putExtra("Title", selectedItem.getTitle());
							myIntent.putExtra("ModuleID", mID + "");
							myIntent.putExtra("SubModuleID", selectedItem.getSubModuleID());
							url = selectedItem.getFeedURL();
							myIntent.putExtra("Url", url);
							startActivityForResult(myIntent, 0);
						} else if (!isPdf(selectedItem.getFeedURL(), false)) {
							myIntent = parseItemClick(selectedItem);
							if (myIntent == null) return;
							// The contact identifiers receive ModuleID as a String and all other
							// screens receive it as an int, so the receiving activity must read
							// the matching type.
							if (selectedItem.getCodeIdentifier().equals("alumni_contact") || selectedItem.getCodeIdentifier().equals("alumni_contactform")
									|| selectedItem.getCodeIdentifier().equals("alumni_contact_form")) {
								myIntent.putExtra("ModuleID", mID + "");
							} else {
								myIntent.putExtra("ModuleID", mID);
							}
							// SubModuleID is added only when it is positive.
							if (selectedItem.getSubModuleID() > 0) {
								myIntent.putExtra("SubModuleID", selectedItem.getSubModuleID());
							}
							if (myIntent != null) {
								startActivityForResult(myIntent, 0);
							}
						} else {
							Utils.downloadPdf(context, selectedItem.getFeedURL());
						}
						// A tracker event is sent for every tapped row, including direct calls and
						// PDF downloads.
						ApplicationController.sendTrackerEvent("Selected Module", getActivityTitle().toString(), selectedItem.getTitle(), 0);
					}
				});

				listLayout.addView(listItem);
				// Rows get ids 0 to n-1 matching their index.
				listLayout.getChildAt(i).setId(i);
			}
		}
	}

	/**
	 * The social row is built only once, because a non-empty socialItems list skips everything on
	 * later calls.
	 */
	private void setupSocialElements(SubModuleData module) {
		// Add social Items if they have not been added.
		if (socialItems.isEmpty()) {
			for (SubModuleData.SubModule item : module.getSubModules()) {
				if (item.getGroup().equals(SOCIAL_GROUP_ID) && item.isEnabled()) {
					socialItems.add(item);
				}
			}
			if (!socialItems.isEmpty()) {
				// Each icon has weight 1 so the icons share the row width. A separator is inserted
				// between neighbours but not after the last icon, so 3 items give 5 children with
				// ids 0 to 4.
				for (int y = 0; y < socialItems.size(); y++) {
					ImageView image = new ImageView(this);
					image.setBackgroundDrawable(getResources().getDrawable(R.drawable.focus_selector));
					LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
					image.setLayoutParams(imageLayout);
					image.setPadding(Utils.dipConverter(this, 15), Utils.dipConverter(this, 7), Utils.dipConverter(this, 15), Utils.dipConverter(this, 5));
					image.setImageDrawable(socialIcons.get(socialItems.get(y).getCodeIdentifier()));
					// The tag carries the SubModule that socialElementClickListener reads back.
					image.setTag(socialItems.get(y));
					image.setContentDescription(socialItems.get(y).getTitle());
					image.setOnClickListener(socialElementClickListener);
					socialLayout.addView(image);
					socialLayout.getChildAt(socialLayout.getChildCount() - 1).setId(socialLayout.getChildCount() - 1);
					if (y != socialItems.size() - 1) {
						final LayoutInflater lInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = lInflate.inflate(R.layout.alumni_alumnilanding_verticallines, null);
						socialLayout.addView(view);
						socialLayout.getChildAt(socialLayout.getChildCount() - 1).setId(socialLayout.getChildCount() - 1);
					}
				}
			}
			// With no enabled social items, the row background is made transparent.
			if (socialItems.size() == 0) {
				socialLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
		}
	}

	/**
	 * This gets the intent to be redirected to.
	 * @param item
	 *            this represents the submodule data.
	 */
	@Override
	protected Intent parseItemClick(final SubModuleData.SubModule item) {
		// A null item returns null without calling the base class; every caller stops when it gets
		// null.
		if (item != null) {
			return super.parseItemClick(item);
		}
		return null;
	}

	/**
	 * Module id passed to the contact items.
	 */
	@Override
	protected String getDefaultParam() {
		return "20";
	}

	/**
	 * Fallback title of the module.
	 */
	@Override
	protected String getDefaultTitle() {
		return "Alumni";
	}

	/**
	 * The position matches the order of curvedListItems, which is the order given to the grid
	 * adapter.
	 */
	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			final String url;
			Intent myIntent = null;
			final SubModuleData.SubModule selectedItem = listMap.get(curvedListItems.get(position));
			if (!isPdf(selectedItem.getFeedURL(), false)) {
				// The base-class intent is computed first but replaced by the special cases below,
				// which are tested in order. The null check is reached only when no case matches,
				// so "alumni_main_flickr" still opens Photostream even if parseItemClick returned
				// null.
				myIntent = parseItemClick(selectedItem);
				if (selectedItem.getCodeIdentifier().contains("HtmlReferences")) {
					// HtmlReferences entries open HtmlReferencesActivity with the feed URL and an
					// int ModuleID.
					myIntent = new Intent(AlumniLanding.this.context, HtmlReferencesActivity.class);
					myIntent.putExtra("Title", selectedItem.getTitle());
					myIntent.putExtra("ModuleID", AlumniLanding.this.mID);
					myIntent.putExtra("SubModuleID", selectedItem.getSubModuleID());
					url = selectedItem.getFeedURL();
					myIntent.putExtra("Url", url);
				} else if (selectedItem.getCodeIdentifier().contains("directcall")) {
					// Direct-call entries pass ModuleID as a String, as in the list-row handler.
					myIntent = new Intent(context, ActivityDirectCall.class);
					myIntent.putExtra("Title", selectedItem.getTitle());
					myIntent.putExtra("ModuleID", mID + "");
					myIntent.putExtra("SubModuleID", selectedItem.getSubModuleID());
					url = selectedItem.getFeedURL();
					myIntent.putExtra("Url", url);
				} else if (selectedItem.getCodeIdentifier().contains("alumni_main_flickr")) {
					myIntent = new Intent(AlumniLanding.this.context, Photostream.class);
					myIntent.putExtra("Title", selectedItem.getTitle());
					myIntent.putExtra("ModuleID", mID);
					myIntent.putExtra("SubModuleID", selectedItem.getSubModuleID());
				} else if (myIntent == null) {
					return;
				} else if (selectedItem.getCodeIdentifier().equals("alumni_contact") || selectedItem.getCodeIdentifier().equals("alumni_contactform")
						|| selectedItem.getCodeIdentifier().equals("alumni_contact_form")) {
					myIntent.putExtra("ModuleID", mID + "");
				} else {
					myIntent.putExtra("ModuleID", mID);
				}
				// This runs after every branch, so a positive SubModuleID is written again over
				// the one the special cases set.
				if (selectedItem.getSubModuleID() > 0) {
					myIntent.putExtra("SubModuleID", selectedItem.getSubModuleID());
				}
				if (myIntent != null) {
					startActivityForResult(myIntent, 0);
				}
			} else {
				Utils.downloadPdf(context, selectedItem.getFeedURL());
			}
			ApplicationController.sendTrackerEvent("Selected Module", getActivityTitle().toString(), selectedItem.getTitle(), 0);
		}

	};

	private View.OnClickListener socialElementClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the SubModule stored by setupSocialElements.
			SubModuleData.SubModule socialElement = ((SubModuleData.SubModule) v.getTag());
			Intent myIntent = parseItemClick(socialElement);
			if (myIntent == null) return;
			// Only these two contact identifiers get a String ModuleID here; "alumni_contact_form"
			// is not among them, unlike in the list and grid handlers.
			if (socialElement.getCodeIdentifier().equals("alumni_contact") || socialElement.getCodeIdentifier().equals("alumni_contactform")) {
				myIntent.putExtra("ModuleID", mID + "");
			} else {
				myIntent.putExtra("ModuleID", mID);
			}
			// SubModuleID is always added here, even when it is zero, unlike the positive-only
			// check in the list and grid handlers.
			myIntent.putExtra("SubModuleID", ((SubModuleData.SubModule) v.getTag()).getSubModuleID());
			if (myIntent != null) {
				startActivityForResult(myIntent, 0);
			}
			ApplicationController.sendTrackerEvent("Selected Social Media", getActivityTitle().toString(), ((SubModuleData.SubModule) v.getTag()).getTitle(), 0);
		}

	};
}
