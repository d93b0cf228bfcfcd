/*
 * Shows a screen with one picker for the accessibility setting and stores the choice as the
 * boolean preference ignore_accessibility. On create it reads the preference to label the picker.
 * Tapping the label inflates a list layout with two options and shows it in an AlertDialog. The
 * item click handler then writes the preference, relabels the picker and closes the dialog.
 * Position 0 maps to true and position 1 to false, so the order of the list and the meaning of the
 * preference are tied together.
 */
package com.talredex.Mirivex.Info.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class Accessibility extends BaseFrameActivity {

    TextView spinnerAccessibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_accessibility);
        setActivityTitle("Accessibility");
        spinnerAccessibility = findViewById(R.id.spinner_accessibility);

        // A missing key and a stored true both show Accessibility Off; only an explicit stored
        // false shows Use System Defaults.
        if (!mPrefs.contains("ignore_accessibility")) {
            spinnerAccessibility.setText("Accessibility Off");
        } else {
            if (mPrefs.getBoolean("ignore_accessibility", false)) {
                spinnerAccessibility.setText("Accessibility Off");
            } else {
                spinnerAccessibility.setText("Use System Defaults");
            }
        }

        spinnerAccessibility.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View view = li.inflate(R.layout.directory_filter_layout, null);

                // Reuses a filter layout. Its header is hidden and its list is shrunk to wrap
                // content, so the dialog shows just the two choices.
                view.findViewById(R.id.filter_header_layout).setVisibility(View.GONE);
                view.findViewById(R.id.directory_filter_list).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((TextView) view.findViewById(R.id.tvGroups)).setText("Select");

                // The order matters: the click handler stores position == 0, so index 0 must
                // remain the Off entry.
                final List<String> spinnerList = new ArrayList<String>();
                spinnerList.add("Accessibility Off");
                spinnerList.add("Use System Defaults");

                final ListView listViewGroups = (ListView) view.findViewById(R.id.listView_Groups);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, spinnerList);
                listViewGroups.setAdapter(arrayAdapter);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(view);
                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The listener is attached after show() and captures alertDialog, so a tap can
                // close the dialog that is already on screen.
                listViewGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Example: tapping Use System Defaults (position 1) stores false, which
                        // the next onCreate reads back as the Use System Defaults label.
                        mPrefs.edit().putBoolean("ignore_accessibility", position == 0).apply();
                        spinnerAccessibility.setText(spinnerList.get(position));
                        alertDialog.dismiss();
                    }
                });

            }
        });
    }
}
