/*
 * Lists the campuses handed over by Athletics and records the user's choice. The campus list comes
 * from an intent extra rather than a feed, so the retrieval hooks do nothing, and setList runs on
 * each resume. A tap saves the campus ID to the u360prefs preferences and finishes with result
 * 1001, which Athletics checks before reloading. Back finishes with RESULT_CANCELED.
 */
package com.talredex.Mirivex.XAthletics.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XAthletics.Model.Campus;

import java.util.ArrayList;
import java.util.List;

public class AthleticsCampusChooser extends BaseRetrieveListActivity
{
	private ArrayList<Campus> campuses;
	private static final int REQUEST_ATHLETICS_CHOOSER = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// set title and label
		campuses = this.getIntent().getParcelableArrayListExtra("campuses");
		titleTextView.setText("Campuses");
		this.setTitle("Campuses");
	}
	protected void onResume() {
		super.onResume();
		setList();
	}

	
	/**
	 * Empty because the campuses arrive in the launching intent.
	 */
	@Override
	protected void retreiveFeed() {
		
		
	}

	@Override
	public void onFeedRetrevied(int httpResponseCode) {
		

	}
	
	@Override
	protected void onBackButtonPressed(View v){
		// RESULT_CANCELED tells Athletics to keep its current list.
		setResult(RESULT_CANCELED);
		finish();
	}


	@Override
	
	// set list and setup the UI
	protected void setList() 
	{
		listView.setAdapter(new CustomAdapter(this, R.layout.common_normal_row, campuses));
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setListPositon();
	}

	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) 
	{
		
		 // commit writes synchronously, so the ID is stored before Athletics reads it in
		 // onActivityResult.
		 SharedPreferences.Editor prefsEditor = getApplicationContext().getSharedPreferences("u360prefs",Context.MODE_PRIVATE).edit();
		 prefsEditor.putString("athleticsCampusID", campuses.get(position).getCampusID());
		 prefsEditor.commit();
		 
		 // 1001 is the value Athletics tests as the result code; it is not a standard result
		 // constant.
		 setResult(REQUEST_ATHLETICS_CHOOSER);
		 finish();
		
		ApplicationController.sendTrackerEvent("Selected Campus", this.getActivityTitle().toString(), campuses.get(position).getCampusName(),0);
		
	}

	// Custom Adapter class for UI
	class CustomAdapter extends ArrayAdapter<Campus> 
	{
		int resourceID;
		
		public CustomAdapter(Context context, int resource, List<Campus> items) 
		{
			super(context, resource, items);
			resourceID = resource;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			
			if(v == null) 
			{
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resourceID, null);
			}
			
			Campus listItem = getItem(position);
			
			TextView titleEntry = (TextView)v.findViewById(R.id.common_normalrow_Entry);
			
			
			// Rows show the campus name, while a tap uses the same position to take the campus ID.
			titleEntry.setText(listItem.getCampusName());
			
			return context.getCustomRow(context, v);
		}
	}
	

}
