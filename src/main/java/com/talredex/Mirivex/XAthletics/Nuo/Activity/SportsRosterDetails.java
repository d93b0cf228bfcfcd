/*
 * Shows one player's photo, name, description and a key/value list of points, all read from the
 * Roster.Participant parcel that SportsRoster puts in the intent under "participant". Everything
 * is built once in onCreate: the content pane is set first so the findViewById lookups resolve,
 * then one row view is inflated per point and appended to the points table. When accessibility is
 * on, the name, description and table are made focusable afterwards.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.Model.Roster;

import java.util.List;

public class SportsRosterDetails extends BaseFrameActivity {

    private String strGameName;

    /**
     * Photo box of 100 by 140 dp in pixels for this display, e.g. 150 by 210 pixels at density
     * 1.5; the aspect ratio is not fixed.
     */
    private Utils.ImageConfig playerImageSize = new Utils.ImageConfig() {
        @Override
        public int getWidth() {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        }

        @Override
        public int getHeight() {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        }

        @Override
        public boolean isFixAspect() {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which look up views inside this pane.
        setContentPane(R.layout.xathletics_nuo_sportsrosterdetails_main);

        strGameName = getIntent().getStringExtra("GameName");
        setActivityTitle(strGameName);

        // SportsRoster writes this extra from the tapped row, so it is the same participant shown
        // in the list.
        Roster.Participant participant = getIntent().getParcelableExtra("participant");

        ImageView imgPlayerPic = (ImageView)findViewById(R.id.xathletics_rosterdetailsmain_imgPlayerPic);
        // The image URL is also stored as the view's tag before Utils.displayImage loads it at the
        // player image size.
        imgPlayerPic.setTag(participant.getImageURL());
        Utils.displayImage(participant.getImageURL(), this, imgPlayerPic, playerImageSize);

        TextView tvPlayerName = (TextView)findViewById(R.id.xathletics_rosterdetailsmain_tvPlayerName);
        tvPlayerName.setText(participant.getName());

        TextView tvPlayerDetails = (TextView)findViewById(R.id.xathletics_rosterdetailsmain_tvPlayerDetails);
        tvPlayerDetails.setText(participant.getDescription());

        LinearLayout pointsTable =(LinearLayout)findViewById(R.id.xathletics_rosterdetailsmain_pointsTable);

        // Adds one inflated row per point, in list order, each holding the point's key and value;
        // an empty points list leaves the table without rows.
        for(int i = 0; i < participant.getPoints().size(); i++) {
            LinearLayout.LayoutParams row_params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Ten raw pixels, not dp, so the gap between rows shrinks on denser screens.
            row_params.bottomMargin= 10;
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.xathletics_nuo_sportsrosterdetails_row, null);
            TextView pointsKey = (TextView)v.findViewById(R.id.xathletics_rosterdetailsrow_field_type);
            pointsKey.setText(participant.getPoints().get(i).getKey());
            TextView pointsValue = (TextView)v.findViewById(R.id.xathletics_rosterdetailsrow_field_value);
            pointsValue.setText(participant.getPoints().get(i).getValue());
            pointsTable.addView(v, row_params);
        }

        // make the texts focusable for accessibility
        if(ApplicationController.isAccessibilityEnabled()) {
            Utils.enableFocus(context, tvPlayerName);
            Utils.enableFocus(context, tvPlayerDetails);
            Utils.enableFocus(context, pointsTable);
            setFocusFlowToBB(pointsTable, R.id.xathletics_rosterdetailsmain_pointsTable);
        }

    }

    /**
     * Row adapter for points that shows each key and value in the given row layout.
     */
    private class CustomAdapter extends ArrayAdapter<Roster.Point> {
        private int resourceID;

        public CustomAdapter(Context context, int resource, List<Roster.Point> objects) {
            super(context, resource, objects);
            resourceID = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered; both text fields are set on every
            // call so recycled rows show the right point.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resourceID, null);
            }

            TextView pointsKey = (TextView)convertView.findViewById(R.id.xathletics_rosterdetailsrow_field_type);
            pointsKey.setText(getItem(position).getKey());
            TextView pointsValue = (TextView)convertView.findViewById(R.id.xathletics_rosterdetailsrow_field_value);
            pointsValue.setText(getItem(position).getValue());

            return context.getCustomRow(context, convertView);
        }

        /**
         * Every row reports itself disabled, so no row can be tapped or selected.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
