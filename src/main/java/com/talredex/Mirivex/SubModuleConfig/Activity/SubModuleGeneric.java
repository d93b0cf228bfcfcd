/*
 * Shows a module's sub modules as a plain list. The base class delivers the SubModuleData to
 * setList, which keeps only the enabled entries and binds them to the list. Tapping a row either
 * downloads the target as a PDF or starts the intent that parseItemClick builds, and in both cases
 * sends an analytics event with the row's title.
 */
package com.talredex.Mirivex.SubModuleConfig.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * Plain list of the enabled sub modules of a module; each row opens its target
 */
public class SubModuleGeneric extends AbstractFramedSubModule {

	private ListView listView;
	/**
	 * Backs the adapter directly, so row positions index into this list of enabled entries only.
	 */
	private ArrayList<SubModuleData.SubModule> items = new ArrayList<SubModuleData.SubModule>();

	@Override
	protected void onCreate(Bundle options) {
		super.onCreate(options);

		setContentPane(R.layout.common_baseretreivelistactivity_main);
		listView = (ListView) findViewById(R.id.common_baseretreivelistactivity_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SubModuleData.SubModule mod = items.get(position);
				// PDF targets are downloaded rather than opened as a screen; other rows start an
				// activity only when parseItemClick returns an intent.
				if (isPdf(mod.getFeedURL(), false)) {
					Utils.downloadPdf(context, mod.getFeedURL());
				} else {
					Intent intent = parseItemClick(mod);
					if (intent != null)
						startActivityForResult(intent, 0);
				}
				// Sent for every tap, whatever the row opened.
				ApplicationController.sendTrackerEvent("Selected " + mod.getTitle(), getActivityTitle().toString(), mod.getTitle(), 0);
			}
		});
		setFocusFlowToBB(listView, R.id.common_baseretreivelistactivity_list);
		Utils.enableFocusToList(this, listView);
	}

	protected String getDefaultTitle() {
		return getResources().getString(R.string.app_name);
	}

	protected String getDefaultParam() {
		return String.valueOf(ActivityPicker.SUB_MODULE_CONFIG);
	}

	@Override
	protected void setList(SubModuleData result) {
		// Cleared first so that a repeated result replaces the rows instead of adding to them.
		items.clear();
		for (SubModuleData.SubModule mod : result.getSubModules()) {
			if (mod.isEnabled())
				items.add(mod);
		}
		listView.setAdapter(new ArrayAdapter<SubModuleData.SubModule>(this, R.layout.common_normal_row, items) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null)
					row = getLayoutInflater().inflate(R.layout.common_normal_row, parent, false);
				SubModuleData.SubModule mod = getItem(position);
				((TextView) row.findViewById(R.id.common_normalrow_Entry)).setText(mod.getTitle());
				// Falls back to the default icon for the sub module's type when no custom drawable
				// matches its image name.
				Drawable icon = Utils.getCustomDrawable(context, mod.getImageName());
				if (icon == null)
					icon = Utils.getCustomDrawable(context, getDefaultIcon(mod.getSubModuleTypeID()));
				((ImageView) row.findViewById(R.id.common_normalrow_icon)).setImageDrawable(icon);
				// getCustomRow receives the row last, so it sees the title and icon already set.
				return getCustomRow(SubModuleGeneric.this, row);
			}
		});
	}
}
