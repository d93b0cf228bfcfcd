/*
 * Shows a campus map in one of two modes. With Latitude and Longitude extras it drops a single
 * named pin and never loads a feed. Otherwise it downloads the map feed, picks a campus, builds a
 * sectioned list of buildings and pins them on the map. The feed callback and the map-ready
 * callback can arrive in either order. Both end in showPins, which does nothing until the map and
 * currentCampus are both set. The marker-to-building table ties map pins back to buildings for the
 * detail dialog and for list selection.
 */
package com.talredex.Mirivex.XCampusMap.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mirivex.groupchat.mvp.data.ListItem;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XCampusMap.Model.Building;
import com.talredex.Mirivex.XCampusMap.Model.Campus;
import com.talredex.Mirivex.XCampusMap.Model.ListSection;
import com.talredex.Mirivex.XCampusMap.Model.MapFeed;
import com.talredex.Mirivex.XCampusMap.Parser.MapFeedParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Campus map: the buildings of each campus of the map feed as pins and as a list, or a single
 * pin given by the Latitude/Longitude/LocationName extras.
 */
public class CampusMap extends BaseFrameActivity implements OnFeedRetreivedListener, OnMapReadyCallback {

	/**
	 * Zoom used for a single pin, and the minimum zoom used when a building is picked from the
	 * list.
	 */
	private static final float SINGLE_PIN_ZOOM = 16f;

	private MapFeedParser parser;
	private DownloadOrRetreiveTask downloadTask;
	private MapFeed.Buildings buildings;
	private Campus currentCampus;
	private GoogleMap map;
	private ListView listView;
	private View mapLayout;
	/**
	 * Mixed campus or letter sections and buildings, in display order; shared by setList, the
	 * adapter and the row click listener.
	 */
	private final ArrayList<ListItem> listItems = new ArrayList<ListItem>();
	/**
	 * Only building pins are stored here; the campus centre pin and the single pin are not, so
	 * tapping their info windows does nothing.
	 */
	private final HashMap<Marker, Building> markers = new HashMap<Marker, Building>();
	/**
	 * Tracks which view is showing so the forward button can toggle between list and map.
	 */
	private boolean isListShown;
	private int moduleID;
	private String latitude, longitude, locationName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xcampusmap_campusmap_main);

		String title = getIntent().getStringExtra("Title");
		setActivityTitle(title != null ? title : "Campus Map");
		// The module ID is used for the feed's "mid" parameter and for the download task's name,
		// so separate modules do not share results.
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.CAMPUS_MAP);
		latitude = getIntent().getStringExtra("Latitude");
		longitude = getIntent().getStringExtra("Longitude");
		locationName = getIntent().getStringExtra("LocationName");

		mapLayout = findViewById(R.id.xcampusmap_campusmap_map);
		listView = (ListView) findViewById(R.id.xcampusmap_campusmap_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Section header rows are ignored; only building rows react to a tap.
				if (listItems.get(position) instanceof Building)
					showBuilding((Building) listItems.get(position));
			}
		});

		// The map fragment is created in code and placed into the map container; onMapReady runs
		// later, once the map is available.
		SupportMapFragment mapFragment = new SupportMapFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.xcampusmap_campusmap_map, mapFragment).commit();
		mapFragment.getMapAsync(this);

		// In single-pin mode no feed is fetched, so the list stays empty and only the map is used.
		if (!isSinglePin())
			retreiveFeed();
	}

	/**
	 * A single location handed over by another module (faith services, library contacts)
	 */
	private boolean isSinglePin() {
		// Both coordinates must be non-empty; LocationName is optional and only used as the pin
		// title.
		return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude);
	}

	private void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// An explicit Url extra is used as is; without it the URL is built from the campus map
		// feed resource plus the module ID.
		String url = getIntent().getStringExtra("Url");
		if (TextUtils.isEmpty(url)) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mid", "" + moduleID));
			url = Utils.buildFeedUrl(this, R.string.campusMapFeed, params);
		}
		parser = new MapFeedParser();
		downloadTask = new DownloadOrRetreiveTask(this, "CampusMap_" + moduleID, null, url, parser, false, this);
		downloadTask.execute();
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// Tapping OK on the no-data dialog starts the whole download again.
		retreiveFeed();
	}

	@Override
	public void onFeedRetrevied(int status) {
		progressBar.setVisibility(View.GONE);
		buildings = parser.getMapFeed().getBuildings();
		// A non-200 status, a missing buildings section or an empty campus list all lead to the
		// same no-data dialog.
		if (status != 200 || buildings == null || buildings.getCampus().isEmpty()) {
			showDialog(DIALOG_NO_DATA);
			return;
		}
		// Uses the first campus flagged as default and falls back to the first campus. For
		// example, with A (not default), B (default) and C (default), B is chosen.
		currentCampus = buildings.getCampus().get(0);
		for (Campus campus : buildings.getCampus()) {
			if (campus.isDefault()) {
				currentCampus = campus;
				break;
			}
		}
		setList();
		forwardTextView.setVisibility(View.VISIBLE);
		forwardButton.setVisibility(View.VISIBLE);
		// The list opens first if either the show-list-first flag is set or the default view is
		// "list", compared without regard to case.
		showList(buildings.getShowMapListFirst() || "list".equalsIgnoreCase(buildings.getDefaultView()));
		// If the map is not ready yet, this call does nothing, and onMapReady will pin the campus
		// later.
		showPins();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.getUiSettings().setZoomControlsEnabled(true);
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				if (markers.get(marker) != null)
					showBuildingDetails(markers.get(marker));
			}
		});
		// If either coordinate fails to parse, the map keeps its default view and no marker is
		// shown.
		if (isSinglePin()) {
			LatLng position = toLatLng(latitude, longitude);
			if (position != null) {
				Marker marker = map.addMarker(new MarkerOptions().position(position).title(locationName));
				map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, SINGLE_PIN_ZOOM, 0, 0)));
				marker.showInfoWindow();
			}
		} else {
			showPins();
		}
	}

	/**
	 * Centres the map on the current campus and drops its pins: all buildings, only the first
	 * one, or none (buildings are then pinned when picked from the list).
	 */
	private void showPins() {
		if (map == null || currentCampus == null)
			return;
		// Clears the map and the marker table together so that every stored marker is still on the
		// map.
		map.clear();
		markers.clear();
		LatLng center = toLatLng(currentCampus.getCenterLatitude(), currentCampus.getCenterLongitude());
		if (center != null) {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(center, currentCampus.getZoomLevel(), 0, 0)));
			// The centre pin is added only when the flag equals exactly 1; it gets no entry in the
			// marker table.
			if (currentCampus.getCenterPointVisible() == 1)
				map.addMarker(new MarkerOptions().position(center).title(currentCampus.getName()));
		}
		for (Building building : currentCampus.getBuildings()) {
			// With pins enabled, every building is pinned. With pins disabled but drop-first set,
			// only the first building is tried and the loop stops, even if that building has bad
			// coordinates. With neither flag, no building is pinned.
			if (buildings.isPinsEnabled() || buildings.getDropFirstMapLocation()) {
				addPin(building);
				if (!buildings.isPinsEnabled())
					break;
			}
		}
	}

	private Marker addPin(Building building) {
		LatLng position = toLatLng(building.getLatitude(), building.getLongitude());
		if (position == null)
			return null;
		Marker marker = map.addMarker(new MarkerOptions().position(position).title(building.getName())
				.snippet(building.getFullAddress()));
		markers.put(marker, building);
		return marker;
	}

	/**
	 * Returns null instead of throwing: a null string fails on trim and non-numeric text fails to
	 * parse, and both exceptions are caught. Surrounding spaces are trimmed, so " 41.5 " parses.
	 */
	private static LatLng toLatLng(String lat, String lng) {
		try {
			return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows a building picked from the list on the map of its campus.
	 */
	private void showBuilding(Building building) {
		// If the building belongs to a different campus, that campus becomes current and its pins
		// are redrawn first. contains relies on the building's equals.
		for (Campus campus : buildings.getCampus()) {
			if (campus.getBuildings().contains(building) && campus != currentCampus) {
				currentCampus = campus;
				showPins();
			}
		}
		showList(false);
		if (map == null)
			return;
		Marker marker = null;
		// Reverse lookup by identity in the marker table, scanning every pin.
		for (Marker m : markers.keySet()) {
			if (markers.get(m) == building)
				marker = m;
		}
		// When pins are off, the building is pinned on demand; the pin stays until the next
		// showPins clears the map.
		if (marker == null)
			marker = addPin(building);
		if (marker != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(marker.getPosition(), Math.max(currentCampus.getZoomLevel(), SINGLE_PIN_ZOOM), 0, 0)));
			marker.showInfoWindow();
		}
		ApplicationController.sendTrackerEvent("Building Selected", getActivityTitle().toString(), building.getName(), 0);
	}

	/**
	 * Address, description, call and directions of a building.
	 */
	private void showBuildingDetails(final Building building) {
		StringBuilder message = new StringBuilder(building.getFullAddress());
		if (!TextUtils.isEmpty(building.getDescription()))
			message.append("\n\n").append(building.getDescription());
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(building.getName())
				.setMessage(message.toString())
				.setNegativeButton("Close", null)
				.setPositiveButton("Directions", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens a geo URI centred on the building, with a query of "lat,lng(name)"
						// that an external maps app can use as a labelled point.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + building.getLatitude() + ","
								+ building.getLongitude() + "?q=" + Uri.encode(building.getLatitude() + ","
								+ building.getLongitude() + "(" + building.getName() + ")"))));
					}
				});
		// The Call button is added only when the building has a phone number and Utils reports
		// that phone use is enabled.
		if (!TextUtils.isEmpty(building.getPhone()) && Utils.isPhoneEnabled(this)) {
			builder.setNeutralButton("Call", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + building.getPhone())));
				}
			});
		}
		builder.show();
	}

	/**
	 * The list of buildings: by campus when there are several campuses, else by first letter.
	 */
	private void setList() {
		listItems.clear();
		// With two or more campuses, each campus gets a name header and no letter headers; with
		// one campus, its buildings are grouped under first-letter headers.
		boolean byCampus = buildings.getCampus().size() > 1;
		for (Campus campus : buildings.getCampus()) {
			if (byCampus)
				listItems.add(new ListSection(campus.getName()));
			List<Building> sorted = new ArrayList<Building>(campus.getBuildings());
			Collections.sort(sorted, new Comparator<Building>() {
				public int compare(Building b1, Building b2) {
					// String.valueOf turns a null name into "null", so sorting never fails on
					// missing names.
					return String.valueOf(b1.getName()).compareToIgnoreCase(String.valueOf(b2.getName()));
				}
			});
			String letter = "";
			for (Building building : sorted) {
				// The first letter is uppercased, so "Annex", "apple" and "Bank" produce the
				// headers A and B, with the first two under A. An empty or null name falls under
				// "#".
				String first = TextUtils.isEmpty(building.getName()) ? "#" : building.getName().substring(0, 1).toUpperCase();
				if (!byCampus && !first.equals(letter)) {
					letter = first;
					listItems.add(new ListSection(letter));
				}
				listItems.add(building);
			}
		}
		// A new adapter is set over the shared list on every call, so the list view always shows
		// the rebuilt items.
		listView.setAdapter(new BuildingAdapter(this, listItems));
	}

	private void showList(boolean show) {
		isListShown = show;
		listView.setVisibility(show ? View.VISIBLE : View.GONE);
		mapLayout.setVisibility(show ? View.GONE : View.VISIBLE);
		// The forward label names the view the button will switch to, not the one currently
		// showing.
		forwardTextView.setText(show ? "Map" : "List");
		if (show)
			Utils.enableFocusToList(this, listView);
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		showList(!isListShown);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any download still running when the activity is destroyed.
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	class BuildingAdapter extends ArrayAdapter<ListItem> {

		BuildingAdapter(Context context, List<ListItem> items) {
			super(context, R.layout.common_normal_row, items);
		}

		@Override
		public boolean isEnabled(int position) {
			// Section rows report as disabled, so the list view does not treat them as clickable.
			return getItem(position) instanceof Building;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row instead of reusing convertView.
			View row = LayoutInflater.from(getContext()).inflate(R.layout.common_normal_row, parent, false);
			TextView entry = (TextView) row.findViewById(R.id.common_normalrow_Entry);
			ListItem item = getItem(position);
			if (item instanceof ListSection) {
				// Section rows are bold with the arrow hidden and are returned without the base
				// class row styling that buildings receive.
				entry.setText(((ListSection) item).getSectionChar());
				entry.setTypeface(null, Typeface.BOLD);
				row.findViewById(R.id.common_normalrow_arrow).setVisibility(View.GONE);
				return row;
			}
			entry.setText(((Building) item).getName());
			// Building rows are passed through the base activity's getCustomRow.
			return getCustomRow(CampusMap.this, row);
		}
	}
}
