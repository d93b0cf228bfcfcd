/*
 * Shows one campus tour's places as pins on a Google Map and lets the user step through them, open
 * a place's details, switch the map type and see where they stand. onCreate wires up the views and
 * asks for the map asynchronously. onMapReady then either starts a feed download or reuses the
 * loaded TourFeed singleton, and both paths reach onFeedRetrevied, setData, setMap and
 * setBaloonOverlay. Those methods draw the path, fit the camera to the places, add numbered
 * markers and zoom to the selected place. The map, tourData and currentActiveIndex fields are
 * shared by every step, so drawing must wait until both the map and the tour exist. Location fixes
 * from LocationManager, LocationAcquirer or the GPS button all go through handleLocationUpdate,
 * which warns once when the user is off campus and otherwise highlights a place within 30 metres.
 */
package com.talredex.Mirivex.CampusTour.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.CampusTour.Model.Place;
import com.talredex.Mirivex.CampusTour.Model.Tour;
import com.talredex.Mirivex.CampusTour.Model.TourFeed;
import com.talredex.Mirivex.CampusTour.Parser.TourFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.LocationAcquirer.LocationAcquirer;
import com.talredex.Mirivex.LocationAcquirer.LocationDialogListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.QuickAction.ActionItem;
import com.talredex.Mirivex.UI.QuickAction.QuickActionBar;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * This class Displays the locations in the Tour in a GoogleMap
 */
public class TourMap extends BaseFrameActivity implements
        View.OnClickListener, LocationListener, OnFeedRetreivedListener, LocationDialogListener, OnMapReadyCallback {
    /**Final Static Variables*/
    public static final String TAG = "TourMapActivity";
    /**
     * Request code for the system location settings screen, opened from the no-location dialog.
     * onActivityResult ignores results with this code, while any other result re-selects
     * placeIndex.
     */
    private static final int LOCATION_SETTINGS = 999;
    public static final int LOCATION_CHANGE = 155;
    /**
     * Has the same value as DIALOG_NO_NET, so showDialog(NO_CONNECTION) in onFeedRetrevied builds
     * the no-network dialog, whose Ok button finishes the activity.
     */
    protected static final int NO_CONNECTION = 0;
    private static final int DIALOG_NO_LOCATION = 3;
    public static final int DOWNLOAD_COMPLETED = 1;
    private static final int DIALOG_NO_NET = 0;
    private static final int DIALOG_OUT_OF_CAMPUS = 4;
    private static final int DIALOG_OOM = 1;
    /**
     * The only mode handleLocationUpdate checks for. Any other value skips the nearest-place
     * search and just moves the camera to the current location.
     */
    private static final int MODE_CALCULATE_NEAREST = 1;
    /**
     * Static and not final: onCreate replaces it with the parsed R.string.campus_radius, and the
     * value is shared by every instance. It is compared with Location.distanceBetween results, so
     * it is in metres.
     */
    protected static float CAMPUS_RADIUS = 16090;

    /**Members*/
    private ImageView imgUpArrowButton, imgDownArrowButton, imgGPS;
    /**
     * Null until onMapReady runs. Most drawing methods use it without a check, so they may only
     * run after the map is ready.
     */
    private GoogleMap map;
    private DownloadOrRetreiveTask downloadTask;
    private RelativeLayout gpsTab, showMapTab, searchTab;
    public TourFeed tourFeed;
    /**
     * The tour picked by the "tourIndex" extra from the TourFeed singleton. It stays null until
     * the feed arrives, and handleLocationUpdate returns early while it is null.
     */
    private Tour tourData;
    private String strTitle;
    private int tourIndex;
    private LocationAcquirer locationAcquirer;
    private LocationManager locationManager;
    protected QuickActionBar quicAction;
    private String provider;
    /**
     * Index of the highlighted place. A value of -1 from the intent means no place was requested,
     * which makes setMap fit the camera to all places and then select place 0.
     */
    private int currentActiveIndex = 0;
    /**
     * The place last opened through getDetails. onActivityResult selects it again when the details
     * screen returns.
     */
    private int placeIndex;
    private boolean showOverlay = true;
    private String mapMode;
    private ActionItem normalMap, satelliteMap, hybridMap, terrainMap;
    private RelativeLayout mapTypeTab;
    private Location lastKnownLocation;
    private int callingFromModule;
    /**
     * Flipped between 0 and 1 by the GPS button. While it is 0, which is its starting value,
     * onLocationChanged drops every update.
     */
    private int mapList;
    /**
     * Static, so once the off-campus dialog has appeared it is not shown again by any later
     * instance in the same process.
     */
    private static boolean offcampusMsgShown = false;
    /**
     * Kept so that the previous current-location pin can be removed and only one such pin stays on
     * the map.
     */
    private Marker currentLocationMarker;

    @Override
    /**
     * Called when the activity is first created.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Converts color code for hi lite to a API compatible Hex string
        String hiliteColor = String.format("#%06X", 0xFFFFFF & createHiliteColor(getResources().
                getColor(R.color.mirivex_blue)));
        //Sets the custom hilite color in ThemeManager
        ThemeManager.setCustomColor("hilite_blue", hiliteColor);
        setContentPane(R.layout.campustour_tourmap_main);
        showOverlay = context.getResources().getBoolean(R.bool.showPathOverlay);
        // The module id defaults to ActivityPicker.TOUR. It is sent as the "mid" feed parameter
        // and also forms part of the download task's key.
        callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.TOUR);
        Utils.setTopBarStyle(this, R.id.campustour_map_farleftHalftone, R.id.campustour_map_farleftShine);
        Utils.setTopBarStyle(this, R.id.campustour_map_leftHalftone, R.id.campustour_map_leftShine);
        Utils.setTopBarStyle(this, R.id.campustour_map_rightHalftone, R.id.campustour_map_rightShine);
        Utils.setTopBarStyle(this, R.id.campustour_map_farrightHalftone, R.id.campustour_map_farrightShine);

        // Runs on every creation, so the static radius always reflects the current resources
        // before any location check.
        CAMPUS_RADIUS = Float.parseFloat(getResources().getString(R.string.campus_radius));
        /**Get component references*/
        imgGPS = findViewById(R.id.campustour_map_gps);
        // The GPS button only gets a click handler when permission checks are configured.
        // Otherwise tapping it does nothing, and setData registers no location updates either.
        if (getResources().getBoolean(R.bool.checkPermissions)) {
            imgGPS.setOnClickListener(this);
        }
        gpsTab = findViewById(R.id.campustour_map_tab_layout1);
        showMapTab = findViewById(R.id.campustour_map_tab_layout3);
        // A focused tab shows a border. Losing focus restores the highlight colour, which marks
        // this tab as the selected one, while the search tab below goes back to the plain colour.
        showMapTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showMapTab
                            .setBackgroundDrawable(getResources().getDrawable(R.drawable.image_view_border));
                } else {
                    showMapTab.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent_background));
                    showMapTab.setBackgroundColor(getResources().getColor(R.color.hilite_blue));
                }
            }
        });
        searchTab = findViewById(R.id.campustour_map_tab_layout2);
        searchTab.setOnClickListener(this);
        searchTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_view_border));
                } else {
                    searchTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));
                    searchTab.setBackgroundColor(getResources().getColor(R.color.mirivex_blue));
                }
            }
        });
        //Checks if Google Play Services are available
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.campustour_main_mapView);
        // Calls back to onMapReady, which starts all data loading, so nothing is drawn during
        // onCreate itself.
        mapFragment.getMapAsync(this);

        //Get View Data
        strTitle = getIntent().getStringExtra("Title");
        if (strTitle == null) {
            strTitle = getResources().getString(R.string.campusTour);
        }
        setActivityTitle(strTitle);
        //Intialize Tabs
        mapTypeTab = findViewById(R.id.campustour_map_tab_layout4);
        mapTypeTab.setOnClickListener(mapTypeListener);
        ImageView image = findViewById(R.id.campustour_map_mapicon);
        image.setOnClickListener(mapTypeListener);
        //Intialize the buttons
        imgUpArrowButton = findViewById(R.id.common_topbar_uparrow);
        imgDownArrowButton = findViewById(R.id.common_topbar_downarrow);
        imgUpArrowButton.setVisibility(View.VISIBLE);
        imgDownArrowButton.setVisibility(View.VISIBLE);
        imgUpArrowButton.setOnClickListener(this);
        imgDownArrowButton.setOnClickListener(this);
        // Both arrows stay disabled until setBaloonOverlay or setTourOverlay enables them after
        // the tour has loaded.
        imgUpArrowButton.setEnabled(false);
        imgDownArrowButton.setEnabled(false);
        // A missing extra gives -1, the value setMap reads as "no place requested".
        currentActiveIndex = getIntent().getIntExtra("placeIndex", -1);

        /* Create the Location Acquirer here */
        locationAcquirer = new LocationAcquirer(this, this);
        // The acquirer gets this activity as both context and listener, and its fix arrives
        // through onSuccess. The request itself is made only at the end of onMapReady.
        locationAcquirer.isSwitchToWirelessRequired(true);
        locationAcquirer.setSilent(true);
        if (ApplicationController.isAccessibilityEnabled()) {
            int[] contentDescriptionIds = {R.id.common_topbar_leftarrow, R.id.common_topbar_uparrow, R.id.common_topbar_downarrow,
                    R.id.campustour_map_gps, R.id.campustour_map_tab_layout2, R.id.campustour_map_tab_layout3, R.id.campustour_map_mapicon};
            // With accessibility on, the listed views are passed to the base class in the order
            // given, starting with the top bar arrows.
            getFocusFlowToContent(contentDescriptionIds);
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // Updates are ignored until the GPS button has switched tracking on.
        if (mapList == 0)
        {
            return;
        }
        Log.d(TAG, "Location Change Fired");
        lastKnownLocation = location;
        // The camera first centres on the fix. handleLocationUpdate may then zoom to a nearby
        // place and centres on the fix again at its end.
        setCurrenLocationOverlay(location);
        handleLocationUpdate(location, MODE_CALCULATE_NEAREST);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarts only a download that onPause cancelled before the tour arrived. The first
        // download is started from onMapReady, not here.
        if (downloadTask != null && tourData == null) {
            startTourDownload();
        }
    }

    /**
     * Starts the download of the tour feed.
     */
    private void startTourDownload() {
        ArrayList params = new ArrayList<>();
        // The module id is sent as the "mid" parameter. The task name appends the same id, so
        // module 5 gives "CampusTour_5".
        params.add(new BasicNameValuePair("mid", callingFromModule + ""));
        // The final argument makes this activity the listener, so the task reports to
        // onFeedRetrevied with its response status.
        downloadTask = new DownloadOrRetreiveTask(this, "CampusTour_" + callingFromModule,
                getResources().getString(R.string.tourFeed),
                Utils.buildFeedUrl(getApplicationContext(), R.string.tourFeed, params),
                new TourFeedParser(),
                false,
                this);
        downloadTask.execute();
    }

    /**
     * Called when freeing activity resources.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops onFeedRetrevied from running while the activity is not in front.
        // onResume starts a new task if the tour is still missing.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Set only once setData has run, so the check covers an activity closed before the feed or
        // the map arrived.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    /**
     * This method Creates the Color required for the Drawable
     *
     * @param col
     * @return
     */
    public int createHiliteColor(int col)
    {
        float[] hsv = new float[3];
        // Hue and saturation are kept and only the brightness is scaled, so a colour with V = 1.0
        // comes out with V = 0.4. HSVToColor gives the result a full alpha.
        Color.colorToHSV(col, hsv);
        //Change in Brightness V variation
        hsv[2] *= 0.4f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Creates and populates accordingly the Action Items to be displayed in the Action Bar
     */
    private void createMapTypeActionItems()
    {
        // Built once in onMapReady and reused by mapTypeListener each time the bar opens. Each
        // item applies and saves its type, then dismisses the bar that mapTypeListener created
        // just before showing it.
        normalMap = new ActionItem();
        normalMap.setTitle("Map ");
        normalMap.setIcon(getResources().getDrawable(R.drawable.map_map));
        normalMap.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setMapType("map");
                quicAction.dismiss();
            }
        });
        satelliteMap = new ActionItem();
        satelliteMap.setTitle("Satellite ");
        satelliteMap.setIcon(getResources().getDrawable(R.drawable.map_satellite));
        satelliteMap.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setMapType("satellite");
                quicAction.dismiss();
            }
        });
        hybridMap = new ActionItem();
        hybridMap.setTitle("Hybrid ");
        hybridMap.setIcon(getResources().getDrawable(R.drawable.map_map));
        hybridMap.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setMapType("hybrid");
                quicAction.dismiss();
            }
        });
        terrainMap = new ActionItem();
        terrainMap.setTitle("Terrain ");
        terrainMap.setIcon(getResources().getDrawable(R.drawable.map_satellite));
        terrainMap.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setMapType("terrain");
                quicAction.dismiss();
            }
        });
    }

    /**
     * This Method applies the given map mode to the Google Map
     * @param mapmode
     * @param map
     */
    void setMapMode(String mapmode, GoogleMap map)
    {
        Log.d(TAG, "maptype " + mapmode);
        // Traffic is reset on every call, so only the hybrid type leaves it on. Any unknown
        // string, such as a stale saved value, falls back to the normal map.
        map.setTrafficEnabled(false);
        if (mapmode.equals("map"))
        {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        else if (mapmode.equals("satellite"))
        {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else if (mapmode.equals("hybrid"))
        {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            map.setTrafficEnabled(true);
        }
        else if (mapmode.equals("terrain"))
        {
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
        else
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Changes the Map type of displayed GoogleMap
     *
     * @param type
     */
    public void setMapType(String type)
    {
        // Resets the tab colours so the map tab is highlighted again after the map-type bar
        // closes.
        gpsTab.setBackgroundDrawable(getResources().getDrawable(R.color.mirivex_blue));
        showMapTab.setBackgroundDrawable(getResources().getDrawable(R.color.hilite_blue));
        mapTypeTab.setBackgroundDrawable(getResources().getDrawable(R.color.mirivex_blue));
        setMapMode(type, map);
        // Saves the type under "mapMode_tour". onMapReady reads it back, so the choice outlasts
        // this activity.
        getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("mapMode_tour", type)
                .apply();
    }

    /**
     * This method sets the data and initializes location listeners
     */
    @SuppressLint("MissingPermission")
    private void setData() {
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        // Asks for a fine, speed-capable provider. The false argument lets it return a provider
        // that is currently disabled.
        provider = locationManager.getBestProvider(criteria, false);
        if (getResources().getBoolean(R.bool.checkPermissions)) {
            // Permission is requested only when both fine and coarse are missing. The early return
            // defers drawing to onRequestPermissionsResult, which calls setData again on a grant
            // or setMap on a denial, so the map is drawn exactly once either way.
            if (ActivityCompat.checkSelfPermission(TourMap.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat
                    .checkSelfPermission(TourMap.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // permission is not granted, so let's ask the user
                ActivityCompat.requestPermissions(
                        TourMap.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1004);
                return;
            }
            // Updates use a 0 ms minimum interval and a 10 metre minimum distance, and are
            // delivered to onLocationChanged.
            locationManager.requestLocationUpdates(provider, 0, 10, this);
        }
        // Expects tourData to be set, which holds because setData is only reached after
        // onFeedRetrevied has chosen the tour.
        setMap(tourData);
    }

    /**
     * This Callback method handles the results to the location permission requests
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked, and only the first entry, the fine location result,
        // decides. A grant re-enters setData, which now registers location updates.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setData();
        } else {
            setMap(tourData);
        }
    }

    @Override
    /**
     * Click Listener for the arrow head buttons
     */
    public void onClick(View v)
    {
        ArrayList<Place> placeList = tourData != null ? tourData.getPlaceList() : null;
        if (v.getId() == R.id.common_topbar_uparrow)
        {
            Log.d(TAG, "CurrentActive Index " + currentActiveIndex);
            // Moves up unless already at the last place. With 5 places and index 4, the index
            // stays 4, place 4 is shown again and the up arrow goes inactive. The down arrow is
            // always re-enabled afterwards.
            int index = currentActiveIndex;
            //If the next currentActiveIndex is less than size, fire currentActiveIndex+1.
            if (currentActiveIndex < placeList.size() - 1)
            {
                ++index;
            }
            setTourOverlay(index);
            if (index == placeList.size() - 1)
            {
                setIconImageResources(imgUpArrowButton, R.drawable.headeruparrow_inactive);
                imgUpArrowButton.setEnabled(false);
            }
            else
            {
                setIconImageResources(imgUpArrowButton, R.drawable.headeruparrow);
                imgUpArrowButton.setEnabled(true);
            }
            setIconImageResources(imgDownArrowButton, R.drawable.headerdownarrow);
            imgDownArrowButton.setEnabled(true);
            currentActiveIndex = index;
        }
        else if (v.getId() == R.id.common_topbar_downarrow)
        {
            //If the next activeIndex is !=0 fire currentActiveIndex-1.
            Log.d(TAG, "CurrentActive Index " + currentActiveIndex);
            // Mirrors the up arrow: the index stays at 0 at the first place, the down arrow goes
            // inactive there and the up arrow is always re-enabled.
            int index = currentActiveIndex;
            if (currentActiveIndex != 0)
                --index;
            setTourOverlay(index);
            if (index == 0)
            {
                setIconImageResources(imgDownArrowButton, R.drawable.headerdownarrow_inactive);
                imgDownArrowButton.setEnabled(false);
            }
            else
            {
                setIconImageResources(imgDownArrowButton, R.drawable.headerdownarrow);
                imgDownArrowButton.setEnabled(true);
            }
            setIconImageResources(imgUpArrowButton, R.drawable.headeruparrow);
            imgUpArrowButton.setEnabled(true);
            currentActiveIndex = index;
        }
        else if (v.getId() == R.id.campustour_map_gps)
        {
            //Toggles location tracking and shows the last known location, or an AlertDialog if there is none
            if (mapList == 0)
            {
                mapList = 1;
            }
            else
            {
                mapList = 0;
            }
            if (!getResources().getBoolean(R.bool.checkPermissions)) {
                return;
            }
            lastKnownLocation = Utils.getLastKnownLocation(getApplicationContext());
            // A latitude or longitude of exactly 0 is treated like no fix. This dialog only offers
            // Close, unlike the managed no-location dialog.
            if(lastKnownLocation == null || lastKnownLocation.getLongitude() == 0 || lastKnownLocation.getLatitude() == 0) {
                if (lastKnownLocation != null)
                    Log.e(TAG, "last turned 0");
                else
                    Log.e(TAG, "NULL");
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle("Location Unavailable")
                        .setMessage(getResources().getString(R.string.gps_message))
                        .setPositiveButton("Close", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
            else
            {
                // Centres on the stored fix, then runs the same campus and nearest-place check as
                // a live update.
                setCurrenLocationOverlay(lastKnownLocation);
                handleLocationUpdate(lastKnownLocation, MODE_CALCULATE_NEAREST);
            }
        }
        else if (v.getId() == R.id.campustour_map_tab_layout2)
        {
            // The search tab opens the place list for the same tour and title, and finishes this
            // screen rather than keeping it on the back stack.
            Intent intent = new Intent(this, TourList.class);
            intent.putExtra("tourIndex", tourIndex);
            intent.putExtra("Title", strTitle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Builds managed dialogs for showDialog ids and returns null for any id without a case.
        // The no-network and out-of-memory dialogs finish the activity on Ok, and the
        // out-of-campus dialog only dismisses.
        Dialog dialog = null;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // Creating the Alert Dialogs here
        switch (id)
        {
            case DIALOG_NO_NET:
                builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage))
                        .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                finish();
                            }
                        });
                dialog = builder.create();
                break;
            case DIALOG_OOM:
                builder.setMessage("Not enough memory available to perform this operation ")
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        finish();
                                    }
                                });
                dialog = builder.create();
                break;
            case DIALOG_NO_LOCATION:
                // Settings opens the system location screen under LOCATION_SETTINGS, so
                // onActivityResult ignores its result. Close stores mapFlag 2 in the shared
                // "u360prefs" file.
                builder
                        .setIcon(R.drawable.icon)
                        .setTitle("Location Unavailable")
                        .setMessage(getResources().getString(R.string.gps_message))
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, LOCATION_SETTINGS);
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                SharedPreferences prefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor prefeditor = prefs.edit();

                                prefeditor.putInt("mapFlag", 2);
                                prefeditor.commit();
                            }
                        })
                        .create();
                dialog = builder.create();
                break;
            case DIALOG_OUT_OF_CAMPUS:
                builder
                        .setIcon(R.drawable.icon)
                        .setTitle(getResources().getString(R.string.offCampusHeader))
                        .setMessage(getResources().getString(R.string.offCampusMessage))
                        .setPositiveButton("Close", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog = builder.create();
                break;
        }
        return dialog;
    }


    /**
     * This method Sets the Zoom and Centre of the Map according to the Tour
     *
     * @param data
     */

    protected void setMap(Tour data)
    {
        // The path is drawn only for the tour at index 0, and only when the showPathOverlay
        // resource is true.
        if (tourIndex == 0 && showOverlay)
        {
            setPathOverlay();
        }
        //If the placeIndex is -1 set to zoompan to default setting.
        // else only set for google maps.
        if (currentActiveIndex == -1)
            setZoomAndCentre(data.getPlaceList());
        else
            map.setOnCameraChangeListener(null);
        // In the -1 case the index becomes 0 and the markers, including the zoom to place 0, are
        // added 2000 ms later. This leaves the earlier fit to all places on screen for that time,
        // after which the camera moves in on place 0.
        if (currentActiveIndex == -1)
        {
            currentActiveIndex = 0;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    setBaloonOverlay();
                }
            }, 2000);
        }
        else
        {
            setBaloonOverlay();
        }
    }

    /**
     * This Method overlays path for a particular Tour.
     */
    private void setPathOverlay()
    {
        // Draws one 5 px blue segment between each pair of consecutive places, so 4 places give 3
        // segments and a tour of 0 or 1 place gives none.
        Place placein;
        ArrayList<Place> placeList = tourData.getPlaceList();
        //Iterate over list and in each iteration generate the Linestring between placein and the next place
        for (int i = 0; i < placeList.size() - 1; i++)
        {
            placein = placeList.get(i);
            if (map != null)
            {
                map.addPolyline(new PolylineOptions().
                        add(new LatLng(placein.getLatitude(), placein.getLongitude()), new LatLng(placeList.get(i + 1).getLatitude(),
                                placeList.get(i + 1).getLongitude())).width(5).color(Color.BLUE));
            }
        }
    }

    /**
     * @param p
     * @param title
     * @param pinNumber
     * @return
     */
    protected MarkerOptions getMarkerOps(LatLng p, String title, int pinNumber) {
        // pinNumber is passed to Utils.getBitmap just as other calls here pass a drawable resource
        // id. The title is shown in the custom info window.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(context, pinNumber));
        return new MarkerOptions().position(p).icon(icon).title(title);
    }
    /**
     * This method Iterates over all places and overlays them with Green Baloon at Starting Point and
     * Red at Ending point and PinTack for all the other Places
     */
    private void setBaloonOverlay()
    {
        Place place;
        // Adds one marker per place. The title is 1-based and the snippet holds the 0-based index
        // as text, so the third place, "Library", gets "#3 Library" and "2", which
        // infowindowListener parses back to open that place.
        ArrayList<Place> placeList = tourData.getPlaceList();
        // Iterate over all the place Items and overlay them on the baloon Overlay
        for (int i = 0; i < placeList.size(); i++)
        {
            //Add place to the overlay item
            place = placeList.get(i);
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(place.getLatitude(),place.getLongitude()))
                    .icon((i == placeList.size() - 1 ? getBitmap(i, true) : getBitmap(i, false)))
                    .title("#" + (i + 1) + " " + place.getName()).snippet("" + i));
        }
        // setMap sets the index to 0 before this runs, so in practice the selected place is always
        // highlighted and the camera zooms to it.
        if (currentActiveIndex != -1)
        {
            setTourOverlay(currentActiveIndex);
        }
        //Enable both the arrow head buttons
        imgUpArrowButton.setEnabled(true);
        imgDownArrowButton.setEnabled(true);

        //Deactivate the active arrow button acccording to the current active index
        if(currentActiveIndex > 0) {
            setIconImageResources(imgDownArrowButton, R.drawable.headerdownarrow);
        } else {
            setIconImageResources(imgDownArrowButton, R.drawable.headerdownarrow_inactive);
        }
        if(currentActiveIndex < placeList.size()-1) {
            setIconImageResources(imgUpArrowButton, R.drawable.headeruparrow);
        } else {
            setIconImageResources(imgUpArrowButton, R.drawable.headeruparrow_inactive);
        }
    }

    /**
     * This method adds a marker for the given index and zooms the map to it.
     *
     * @param index
     */
    private void setTourOverlay(int index)
    {
        Place item;
        int i = 0;
        ArrayList<Place> placeList = tourData.getPlaceList();
        LatLng point;
        CameraPosition cameraPosition;
        // Only the entry equal to index is acted on. It gets a marker with its info window open
        // and a 500 ms camera animation to zoom 17, bearing 90 and tilt 30. An index outside the
        // list draws nothing but still updates the arrows.
        for (i = 0; i < placeList.size(); i++)
        {
            item = placeList.get(i);
            if (i == index)
            {
                Marker m = map.addMarker(new MarkerOptions()
                        .position(new LatLng(item.getLatitude(),item.getLongitude()))
                        .icon((i == placeList.size() - 1 ? getBitmap(i, true) : getBitmap(i, false)))
                        .title("#" + (i + 1) + " " + item.getName()).snippet("" + i));
                m.showInfoWindow();
            point=new LatLng(item.getLatitude(),item.getLongitude());
                cameraPosition = new CameraPosition.Builder()
                        .target(point)
                        .zoom(17)
                        .bearing(90)
                        .tilt(30)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),500,null);
            }
        }
        imgUpArrowButton.setEnabled(true);
        imgDownArrowButton.setEnabled(true);

        // Sets the arrow icons from the index. With 5 places and index 0, the down icon is
        // inactive and the up icon is active.
        if(index > 0) {
            setIconImageResources(imgDownArrowButton, R.drawable.headerdownarrow);
        } else {
            setIconImageResources(imgDownArrowButton, R.drawable.headerdownarrow_inactive);
        }
        if(index < placeList.size()-1) {
            setIconImageResources(imgUpArrowButton, R.drawable.headeruparrow);
        } else {
            setIconImageResources(imgUpArrowButton, R.drawable.headeruparrow_inactive);
        }
    }

    /**
     * Sets the custom drawable resorces to ImageViews
     *
     * @param imageBtn
     * @param customResource
     */
    private void setIconImageResources(ImageView imageBtn, int customResource)
    {
        // Fetches the themed drawable and rescales it when the app runs at xx-high resolution.
        Drawable icon = Utils.getCustomDrawable(context, customResource);
        if (ApplicationController.isXXHighResolution)
            icon = Utils.resizeToXXhdpi(context, icon);
        imageBtn.setImageDrawable(icon);
    }

    public BitmapDescriptor getBitmap(int index, boolean last) {
        //Sets the First Place with Green Pin and Last Place with Red Pin
        if (tourIndex == 0 && last) {
            return BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(context, R.drawable.redpin));
        } else if (tourIndex == 0 && index == 0) {
            return BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(context, R.drawable.greenpin));
        } else {
            return BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(context, R.drawable.ic_marker_pin));
        }
    }
    /**
     * This Method Displays Current Location Pin Default at Center of Map
     *
     * @param location
     */
    private void setCurrenLocationOverlay(Location location)
    {
        //If the Current Location Obtained is not null or 0
        if (location == null || location.getLongitude() == 0 || location.getLatitude() == 0)
        {
            // A zero coordinate is treated as no fix, so neither the camera nor the pin changes.
            return;
        }
        //Generate the LatLng for Current LatLongitude
        CameraPosition cameraPosition;
        LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
        //Centers Screen to Current Location.
        cameraPosition = new CameraPosition.Builder()
                .target(p)
                .zoom(17)
                .bearing(90)
                .tilt(30)
                .build();
        // Uses the default animation duration. The pin below carries the snippet
        // "currentlocation", which the info window adapter and click listener check for so that
        // this pin opens no details.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        //Show Current Location Marker
        if (currentLocationMarker != null)
            currentLocationMarker.remove();
        currentLocationMarker = map.addMarker(new MarkerOptions().position(p)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(context, R.drawable.currentlocation))).title("Current Location").snippet("currentlocation"));
    }

    /**
     * This Method checks whether the current location is on campus and, if so, highlights
     * the nearest place of the tour when it is within 30 metres.
     */
    private void handleLocationUpdate(Location currentLocation, int calculateMode) {
        // Nothing happens before the tour has loaded, so fixes that arrive early, for example
        // through onSuccess, are dropped.
        if (tourData == null || currentLocation == null || currentLocation.getLongitude() == 0 || currentLocation.getLatitude() == 0)
        {
            Log.d(TAG, "Location is null");
            return;
        }

        // The campus centre is the middle of the places' bounding box. Latitudes from 10 to 12 and
        // longitudes from 20 to 24 give the point (11, 22).
        ArrayList<Double> minsLatitude = findMinMaxLatitude1(tourData.getPlaceList());
        ArrayList<Double> minsLongitude = findMinMaxLongitude1(tourData.getPlaceList());
        LatLng point = new LatLng(((minsLatitude.get(0) + minsLatitude.get(1)) / 2),
                ((minsLongitude.get(0) + minsLongitude.get(1)) / 2));
        //Gets the individual distance between CurrentLocation and MidPoint of zoomspan
        float []b=new float[1];
        Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), point.latitude, point.longitude, b);
        // Beyond the radius, the off-campus dialog is shown at most once and never while the
        // activity is finishing, and the camera is left unmoved.
        if (b[0] > CAMPUS_RADIUS)
        {
            if(!TourMap.this.isFinishing() && !TourMap.offcampusMsgShown) {
                showDialog(DIALOG_OUT_OF_CAMPUS);
                TourMap.offcampusMsgShown = true;
            }
        }
        else
        {
            if (calculateMode == MODE_CALCULATE_NEAREST)
            {
                float dist = 0;
                int nearest = 0;
                // Linear search that starts from place 0. The strict < comparison keeps the
                // earlier index when two places are equally far.
                for (int i = 0; i < tourData.getPlaceList().size(); i++)
                {
                    Place p2 = tourData.getPlaceList().get(i);
                    float []a=new float[1];
                    Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), p2.getLatitude(), p2.getLongitude(), a);
                    if (i == 0)
                    {
                        dist = a[0];
                        nearest = i;
                    }
                    else
                    {
                        if (a[0] < dist)//Finds min distance
                        {
                            dist = a[0];
                            nearest = i;
                        }
                    }
                }
                Log.d(TAG, "Distance "+dist+" "+nearest);
                // Only a place within 30 metres is highlighted. Otherwise the selection and the
                // arrows stay as they were.
                if (dist <= 30) {
                    //current location lies on a place
                    Log.d(TAG, "Fired Distance " + dist + " " + nearest);
                    setTourOverlay(nearest);
                }
            }
            // Called after any highlight, so the last camera move requested here is toward the
            // user rather than toward the place.
            setCurrenLocationOverlay(currentLocation);
        }
    }

    public void getDetails(int index)
    {
        // Called when a place marker's info window is tapped. The index also serves as the request
        // code, so the details screen reports back to onActivityResult.
        Log.d(TAG, "OnTapFired " + tourData.getPlaceList().get(index).getName());
        Intent intent = new Intent(this, PlaceDescription.class);
        intent.putExtra("tourIndex", tourIndex);
        intent.putExtra("placeIndex", index);
        intent.putExtra("From", "map");
        intent.putExtra("Title", strTitle);
        // Stored so that onActivityResult can reselect this place, and made the active index so
        // the arrows continue from it.
        placeIndex = index;
        currentActiveIndex = placeIndex;
        if (startActivityIfNeeded(intent, index))
            Log.d(TAG, "Starting Activity");
        else
            Log.d(TAG, "Not Starting  Activity");
        // Logs an analytics event with this screen's title and the place name.
        ApplicationController.sendTrackerEvent("Location Selected", getActivityTitle().
                toString(), tourData.getPlaceList().get(index).getName(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every request code except LOCATION_SETTINGS, including the place indexes used by
        // getDetails, zooms back to the last opened place.
        switch (requestCode)
        {
            case LOCATION_SETTINGS:
                break;
            default:
                setTourOverlay(placeIndex);
                currentActiveIndex = placeIndex;
                break;
        }
    }

    private ArrayList<Integer> findMinMaxLatitude(ArrayList<Place> placeList)
    {
        ArrayList<Integer> minVals = new ArrayList<Integer>();
        int min = 90 * 900000;
        int max = -90 * 900000;
        int tempLat;
        for (Place item : placeList)
        {
            tempLat = item.getLatitude1E6();
            if (min > tempLat)
                min = tempLat;
            if (max < tempLat)
                max = tempLat;
        }
        minVals.add(min);
        minVals.add(max);
        return minVals;
    }

    private ArrayList<Double> findMinMaxLatitude1(ArrayList<Place> placeList)
    {
        ArrayList<Double> minVals = new ArrayList<Double>();
        // The starting values lie far outside any degree latitude, so the first place sets both.
        // The result is [min, max].
        double min = 90 * 900000;
        double max = -90 * 900000;
        double tempLat;
        for (Place item : placeList)
        {
            tempLat = item.getLatitude();
            if (min > tempLat)
                min = tempLat;
            if (max < tempLat)
                max = tempLat;
        }
        minVals.add(min);
        minVals.add(max);
        return minVals;
    }
    private ArrayList<Double> findMinMaxLongitude1(ArrayList<Place> placeList)
    {
        ArrayList<Double> minVals = new ArrayList<Double>();
        // Works like findMinMaxLatitude1 on longitudes and returns [min, max].
        double min = 181000000;
        double max = -181000000;
        double tempLong;
        for (Place item : placeList)
        {
            tempLong = item.getLongitude();
            if (min > tempLong)
                min = tempLong;
            if (max < tempLong)
                max = tempLong;
        }
        minVals.add(min);
        minVals.add(max);
        return minVals;
    }

    private ArrayList<Integer> findMinMaxLongitude(ArrayList<Place> placeList)
    {
        ArrayList<Integer> minVals = new ArrayList<Integer>();
        int min = 181000000;
        int max = -181000000;
        int tempLong;
        for (Place item : placeList)
        {
            tempLong = item.getLongitude1E6();
            if (min > tempLong)
                min = tempLong;
            if (max < tempLong)
                max = tempLong;
        }
        minVals.add(min);
        minVals.add(max);
        return minVals;
    }

    private void setZoomAndCentre(ArrayList<Place> placeList)
    {
        ArrayList<Double> minsLatitude = findMinMaxLatitude1(placeList);
        ArrayList<Double> minsLongitude = findMinMaxLongitude1(placeList);
        LatLng pointLatLng = new LatLng(((minsLatitude.get(0) + minsLatitude.get(1)) / 2),
                ((minsLongitude.get(0) + minsLongitude.get(1)) / 2));
        // create empty LatLngBounds object
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

        // This point is required to be included
        LatLng pointSouthWest=new LatLng(minsLatitude.get(0),minsLongitude.get(0));
        // The south-west corner combines both minimums and the north-east corner both maximums, so
        // the box covers every place.
        LatLng pointNorthEast=new LatLng(minsLatitude.get(1),minsLongitude.get(1));
        latLngBuilder.include(pointSouthWest);
        latLngBuilder.include(pointNorthEast);
        final LatLngBounds bounds = latLngBuilder.build();
        // newLatLngBounds with 100 px padding needs the map to have a size, so the move runs in
        // the first camera change callback rather than at once.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

                // Remove listener to prevent position reset on camera move.
                map.setOnCameraChangeListener(null);
            }
        });
    }

    @Override
    public void onFeedRetrevied(int responseStatus) {
        // 200 hides the progress bar, takes the tour named by the "tourIndex" extra (default 0)
        // and continues with setData. Any other status shows the no-network dialog unless the
        // activity is finishing.
        if (200 == responseStatus)
        {
            progressBar.setVisibility(View.GONE);
            tourFeed = TourFeed.getInstance();
            tourIndex = getIntent().getIntExtra("tourIndex", 0);
            tourData = tourFeed.getTours().get(tourIndex);
            setData();
        } else {
            if(!this.isFinishing())
                showDialog(NO_CONNECTION);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(Location location) {
            // Unlike onLocationChanged, this is not gated by the GPS toggle, so the one-off fix
            // from the acquirer always runs the campus and nearest-place check.
            Log.d(TAG, "onSuccess in TourMap");
            handleLocationUpdate(location, MODE_CALCULATE_NEAREST);
    }

    @Override
    public void onLocationNotAllowed() {
        // No Code here
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The adapter and click listener make place markers open details and give the
        // current-location pin a reduced window. The saved map type, or the resource default, is
        // applied before anything is drawn.
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(true);
            map.setInfoWindowAdapter(infowindowAdapter);
            map.setOnInfoWindowClickListener(infowindowListener);
            SharedPreferences preferences = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
            mapMode = preferences.getString("mapMode_tour", getResources().getString(R.string.tour_map_mode));
            setMapMode(mapMode, map);
            // The map-type items must exist before mapTypeListener can add them to a bar.
            createMapTypeActionItems();

            // The download path is taken only when the singleton has no tours. Otherwise the
            // loaded feed is reused by calling onFeedRetrevied with 200 directly.
            if (TourFeed.getInstance().getTours() == null) {
                startTourDownload();
            } else {
                onFeedRetrevied(200);
            }
            // The acquirer's fix arrives later through onSuccess.
            locationAcquirer.getLocation(true);
        }
    }
    private View.OnClickListener mapTypeListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Highlights only the map-type tab. A new bar anchored to that tab is built on every
            // tap, with the same four items.
            gpsTab.setBackgroundDrawable(getResources().getDrawable(R.color.mirivex_blue));
            showMapTab.setBackgroundDrawable(getResources().getDrawable(R.color.mirivex_blue));
            mapTypeTab.setBackgroundDrawable(getResources().getDrawable(R.color.hilite_blue));
            quicAction = new QuickActionBar(mapTypeTab);
            quicAction.addActionItem(normalMap);
            quicAction.addActionItem(satelliteMap);
            quicAction.addActionItem(hybridMap);
            quicAction.addActionItem(terrainMap);
            quicAction.show();
        }
    };


    private GoogleMap.OnInfoWindowClickListener infowindowListener =
            new GoogleMap.OnInfoWindowClickListener() {
                @Override public void onInfoWindowClick(Marker marker) {
                    // The current-location pin opens nothing. Place markers carry their 0-based
                    // index as the snippet, which is parsed to open that place.
                    if(!marker.getSnippet().equalsIgnoreCase("currentlocation")) {
                        getDetails(Integer.parseInt(marker.getSnippet()));
                    }
                }
            };

    private GoogleMap.InfoWindowAdapter infowindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // A fresh custom window is inflated for each marker, showing its title. The image is
            // hidden for the current-location pin.
            LayoutInflater li = (LayoutInflater) new ContextThemeWrapper(getApplicationContext(), R.color.transparent).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.xcampusmap_marker_layout, null);
            //populate the data from the marker to the UI elements
            TextView txtTitle = view.findViewById(R.id.xcampusmap_marker_item_title);
            txtTitle.setText(marker.getTitle());
            ImageView imgPlay = view.findViewById(R.id.xcampusmap_marker_close_img_button);
            imgPlay.setVisibility(marker.getSnippet().equalsIgnoreCase("currentlocation") ? View.GONE: View.VISIBLE);
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Because getInfoWindow always returns a view, the map uses it for the whole window
            // and does not fall back to this method.
            return null;
        }
    };

}
