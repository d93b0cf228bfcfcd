/*
 * Lets the user choose a place, either by typing a search that fills a suggestion list or by
 * tapping the map, and returns it to the caller. Typed text of two or more characters starts an
 * AutocompleteTask. Tapping a suggestion starts a PlaceDetailsTask that fetches its address and
 * coordinates. That task and a map tap set the same four fields, and showPlace marks the spot. The
 * map style cycles through three types, and Done returns the fields only once a position has been
 * set.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mirivex.groupchat.places.DownloadUrl;
import com.mirivex.groupchat.places.PlaceDetailResult;
import com.mirivex.groupchat.places.PlaceDetailsData;
import com.mirivex.groupchat.places.StructuredFormatting;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a place by searching for it or by tapping the map. Returns "loc" (name), "address", "latitude",
 * "longitude" and "map_type" (roadmap, satellite or hybrid).
 */
public class LocationActivity extends BaseFrameActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * These three arrays run in parallel and are indexed by mapType, so they must keep the same
     * order and length.
     */
    private static final String[] MAP_TYPES = {"roadmap", "satellite", "hybrid"};
    private static final String[] MAP_TYPE_LABELS = {"Map", "Satellite", "Hybrid"};
    private static final int[] GOOGLE_MAP_TYPES = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_HYBRID};

    private ListView lvPlaces;
    private TextView tvMapType;
    private GoogleMap map;
    /**
     * Backs the suggestion list, and a tapped row's position indexes into it, so it is replaced
     * just before the adapter.
     */
    private List<Prediction> predictions = new ArrayList<>();
    private String location, address;
    /**
     * 0,0 stands for no place chosen yet.
     */
    private double latitude, longitude;
    /**
     * Index into the three map-type arrays, where 0 is the plain road map.
     */
    private int mapType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_location_picker);
        setActivityTitle("Location");

        EditText etSearch = (EditText) findViewById(R.id.et_search);
        lvPlaces = (ListView) findViewById(R.id.lv_data);
        tvMapType = (TextView) findViewById(R.id.tv_map_type);

        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Done");
        forwardTextView.setOnClickListener(v -> returnLocation());

        tvMapType.setOnClickListener(v -> {
            // Cycles the style 0, 1, 2, 0.
            mapType = (mapType + 1) % MAP_TYPES.length;
            showMapType();
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change of two or more trimmed characters starts its own request, and
                // shorter text hides the list.
                if (s.toString().trim().length() >= 2) {
                    new AutocompleteTask().execute(s.toString().trim());
                } else {
                    lvPlaces.setVisibility(View.GONE);
                }
            }
        });

        lvPlaces.setOnItemClickListener((parent, view, position, id) -> new PlaceDetailsTask(predictions.get(position)).execute());

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map stays null until this callback runs, so showMapType and showPlace skip the map
        // before then. A style picked earlier is applied here.
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setOnMapClickListener(this);
        showMapType();
    }

    @Override
    public void onMapClick(LatLng point) {
        // A map tap has a fixed name, and its address is the coordinates at five decimals. For
        // example, 1.5 and -2.25 give "1.50000, -2.25000".
        location = "Dropped Pin";
        address = String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
        latitude = point.latitude;
        longitude = point.longitude;
        showPlace();
    }

    private void showMapType() {
        tvMapType.setText(MAP_TYPE_LABELS[mapType]);
        if (map != null) {
            map.setMapType(GOOGLE_MAP_TYPES[mapType]);
        }
    }

    private void showPlace() {
        // Hides the suggestions. clear() removes the previous marker so only one is shown, and the
        // camera moves before it animates to zoom 15.
        lvPlaces.setVisibility(View.GONE);
        if (map != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng).title(location).snippet(address));
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    private void returnLocation() {
        // A position of exactly 0,0 counts as nothing chosen.
        if (latitude == 0 && longitude == 0) {
            Toast.makeText(this, "Please select a location.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("loc", location);
        intent.putExtra("address", address);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        // The style goes back as its name, such as "satellite", which is the form
        // EventCreateActivity stores in mapType.
        intent.putExtra("map_type", MAP_TYPES[mapType]);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String placesUrl(String path) {
        // "&key" is appended, so the path must already carry a query string, as both callers'
        // paths do.
        return getString(R.string.places_api_url) + path + "&key=" + getString(R.string.places_key);
    }

    /**
     * Place predictions for the typed text.
     */
    private class AutocompleteTask extends AsyncTask<String, Void, Predictions> {
        @Override
        protected Predictions doInBackground(String... input) {
            try {
                // The input is URL-encoded. Any network or parse failure is logged and returns
                // null.
                String json = new DownloadUrl().readUrl(placesUrl("autocomplete/json?input="
                        + URLEncoder.encode(input[0], "UTF-8")));
                return new Gson().fromJson(json, Predictions.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Predictions result) {
            // Results arriving after the screen is closing, or with no predictions, are ignored.
            if (isFinishing() || result == null || result.predictions == null) {
                return;
            }
            predictions = result.predictions;
            List<String> descriptions = new ArrayList<>();
            for (Prediction prediction : predictions) {
                descriptions.add(prediction.description);
            }
            lvPlaces.setAdapter(new ArrayAdapter<>(LocationActivity.this, android.R.layout.simple_list_item_1,
                    descriptions));
            // An empty result hides the list.
            lvPlaces.setVisibility(predictions.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Address and position of the chosen prediction.
     */
    private class PlaceDetailsTask extends AsyncTask<Void, Void, PlaceDetailsData> {
        private final Prediction prediction;

        PlaceDetailsTask(Prediction prediction) {
            this.prediction = prediction;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected PlaceDetailsData doInBackground(Void... voids) {
            try {
                // The place id from the chosen prediction is URL-encoded into the details request,
                // and any failure returns null.
                String json = new DownloadUrl().readUrl(placesUrl("details/json?placeid="
                        + URLEncoder.encode(prediction.place_id, "UTF-8")));
                return new Gson().fromJson(json, PlaceDetailsData.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(PlaceDetailsData details) {
            progressBar.setVisibility(View.GONE);
            PlaceDetailResult result = details != null ? details.getResult() : null;
            // Without coordinates nothing is changed and the user is asked to pick another place.
            if (result == null || result.getGeometry() == null || result.getGeometry().getLocation() == null) {
                Toast.makeText(LocationActivity.this, "Unable to find this place, please try another.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The short main text names the place when available, and otherwise the full
            // description is used.
            location = prediction.structured_formatting != null ? prediction.structured_formatting.getMain_text()
                    : prediction.description;
            address = result.getFormatted_address();
            latitude = result.getGeometry().getLocation().getLat();
            longitude = result.getGeometry().getLocation().getLng();
            showPlace();
        }
    }

    /**
     * Response of the place autocomplete service.
     */
    private static class Predictions {
        /**
         * Gson fills these fields by name, so they must match the service's JSON keys.
         */
        List<Prediction> predictions;
    }

    /**
     * The field names are the JSON keys. structured_formatting may be absent, and the place
     * details task then falls back to the description.
     */
    private static class Prediction {
        String description;
        String place_id;
        StructuredFormatting structured_formatting;
    }
}
