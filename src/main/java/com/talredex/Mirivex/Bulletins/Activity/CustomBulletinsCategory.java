/*
 * Lists the bulletin categories of a module. onCreate reads "ModuleID" into mid and calls
 * retreiveFeed, which requests the bulletinscategory feed as JSON through DownloadOrRetreiveTask.
 * On code 200, onGsonReceived stores the parsed CategoryModel and calls setList, which shows its
 * nested Categories through CustomAdapter. Tapping a row opens Bulletins with that category's feed
 * id and name. When showSingleCourses is set and exactly one category exists, the list is skipped
 * and that category opens directly.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomBulletinsCategory extends BaseRetrieveListActivity implements OnGsonRetreivedListener{

	/**
	 * Root of the parsed feed, set only in onGsonReceived; setList and onListClicked use only its
	 * Categories list.
	 */
	CategoryModel categories;

	/**
	 * A value of 0 or less means no mid query argument and no ModuleID forwarded to Bulletins.
	 */
	int mid;

	@SuppressWarnings("unused")
	private class CategoryModel{
		String CampusId;

		String SubModuleId;

		String ModuleId;

		String Name;

		String Email;

		String FeedId;

		String InstanceId;

		List<CategoryModel> Categories;

		public String getFeedId() {
			return FeedId;
		}

		public void setFeedId(String feedId) {
			FeedId = feedId;
		}

		public String getInstanceId() {
			return InstanceId;
		}

		public void setInstanceId(String instanceId) {
			InstanceId = instanceId;
		}

		public String getCampusId() {
			return CampusId;
		}

		public void setCampusId(String campusId) {
			CampusId = campusId;
		}

		public String getSubModuleId() {
			return SubModuleId;
		}

		public void setSubModuleId(String subModuleId) {
			SubModuleId = subModuleId;
		}

		public String getModuleId() {
			return ModuleId;
		}

		public void setModuleId(String moduleId) {
			ModuleId = moduleId;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getEmail() {
			return Email;
		}

		public void setEmail(String email) {
			Email = email;
		}

		public List<CategoryModel> getCategories() {
			return Categories;
		}

		public void setCategories(List<CategoryModel> categories) {
			Categories = categories;
		}


	}

	/*_________________________ CLASS METHODS ________________________*/

	private boolean showSingleItem=false;
	
	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up to create views, bind data to lists,
	 * and so on. This method is passed a Bundle object containing the
	 * previous state of the activity, if it was frozen. Always followed 
	 * by onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras must be present; a missing "ModuleID" reads as 0.
		Bundle bundle = getIntent().getExtras();
		mid = bundle.getInt("ModuleID");

		// Only starts the request; the result arrives later in onGsonReceived.
		retreiveFeed();
		
		progressBar.setVisibility(View.VISIBLE);
		this.showSingleItem=getResources().getBoolean(R.bool.showSingleCourses);
		if(this.showSingleItem){
			setActivityTitle(R.string.bulletinsheading);
		}else{
		setActivityTitle(R.string.bulletincategoriesheading);
		}
	}

	/**
	 * Retrieves the correct list for the module. Initiates a DownloadOrRetreiveTask to
	 * get the data from the server.
	 */
	@Override
	protected void retreiveFeed() {

		List<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new com.talredex.Mirivex.FeedDownloader.BasicNameValuePair("format", "json"));
		// For example, mid 5 gives arguments format=json and mid=5, while mid 0 gives only
		// format=json.
		if (mid > 0) {
			args.add(new com.talredex.Mirivex.FeedDownloader.BasicNameValuePair("mid", String.valueOf(mid)));
		}

		String url = Utils.buildFeedUrl(context, R.string.bulletinscategory, args);

		DownloadOrRetreiveTask dt = new DownloadOrRetreiveTask(
				context, 
				"bulletins_category_"+mid, 
				null, 
				"bulletins_category",
				url, 
				new CategoryModel(), 
				CategoryModel.class, 
				true, 
				this);
		dt.execute();
	}

	@Override
	protected void setList() {
		// Relies on categories having been set by a successful onGsonReceived.
		CustomAdapter adapter = new CustomAdapter(categories.getCategories(), R.layout.links_links_row);
		listView.setAdapter(adapter);
		if(this.showSingleItem){
			// The single-category shortcut builds row 0 through the adapter and handles it as a
			// tap, suppresses the transition, then finishes, so going back skips this screen.
			if(listView.getCount()==1){
				listView.setVisibility(View.GONE);
				View view=listView.getAdapter().getView(0, null, null);
				int position=0;
				overridePendingTransition(0, 0);
				onListClicked(position, view);
				finish();
			}else{
			   listView.setVisibility(View.VISIBLE);
			   listView.requestFocus();
			   setListPositon();
			}
		}else{
			
			listView.setVisibility(View.VISIBLE);
			listView.requestFocus();
			setListPositon();
		}
		
	}

	/*_________________________ LISTENERS ________________________*/

	/**
	 * Called when a list item is clicked and opens the bulletins of the
	 * selected category.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		onListClicked(position, v);
	}
	
	/**
	 * Shared by real taps and the single-item shortcut; position indexes Categories directly,
	 * matching the adapter's order.
	 */
	private void onListClicked(int position, View v){
		Intent intent = new Intent(this, Bulletins.class);

		intent.putExtra("feedId", categories.getCategories().get(position).getFeedId());
		intent.putExtra("Title", categories.getCategories().get(position).getName());
		intent.putExtra("isInitialCategory", false);

		// send the module ID to the next view if one was given
		if(mid > 0){
			intent.putExtra("ModuleID", mid);
		}

		startActivity(intent);

		// Logs the selection with the screen title and the chosen feed id.
		ApplicationController.sendTrackerEvent("Category Selected", getActivityTitle().toString(), categories.getCategories().get(position).getFeedId(), 0);
	}

	/*_________________________ INHERITED METHODS ________________________*/

	/**
	 * Listener for the feed retrieval callback.
	 */
	@Override
	public void onFeedRetrevied(int results) {

	}

	class CustomAdapter extends ArrayAdapter<CategoryModel> {
		private int resourceID;

		CustomAdapter(List<CategoryModel> items,int resourceID) {
			super(context, resourceID, items);
			this.resourceID = resourceID;
		}
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when given; otherwise one is inflated, and either way the
			// result goes through getCustomRow.
			if (convertView == null) {
				LayoutInflater inflater=(LayoutInflater)CustomBulletinsCategory.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(resourceID, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.links_row_title);
			tv.setText(getItem(position).getName());
			return getCustomRow(context, convertView);
		}
	}

	@Override
	public void onGsonReceived(Object model, int code) {
		// A non-200 code leaves categories and the list untouched, but the spinner is hidden in
		// both cases.
		if (code == 200) {
			this.categories = (CategoryModel) model;
			setList();
		}

		progressBar.setVisibility(View.GONE);
	}
}
