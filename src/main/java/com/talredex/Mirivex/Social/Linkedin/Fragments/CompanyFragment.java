/*
 * Loads one company's profile and the ids of the companies the user follows on a background task,
 * then renders them on the main thread through a handler. The same handler applies follow or
 * unfollow results and triggers a fresh load, so after each change the screen is rebuilt from new
 * data. The tasks write the shared fields cmp and cmpArrayList, and only the handler reads them
 * into views. Tapping the description opens CompanyDetailFragment with the name, description and
 * logo already shown here.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.linkedinapi.client.enumeration.CompanyField;
import com.google.code.linkedinapi.schema.Company;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CompanyFragment extends BaseFragment {
	public static final String COMPANY_ID = "CompanyId";
	/**
	 * Codes 1 and 2 mark a finished unfollow or follow; any other code, in practice 0, means a
	 * fetch finished and the page should be rendered.
	 */
	private static final int MSG_UNFOLLOW_COMPANY = 1;
	private static final int MSG_FOLLOW_COMPANY = 2;
	private Company cmp;
	private ScrollView scroller;
	private TextView cmpName;
	private TextView cmpDes;
	private TextView cmpFollowers;
	private String cmpId;
	private TextView desHeader;
	private TextView description;
	private TextView cmpemployees;
	private View view1;
	private View view2;
	private TextView cmpLocation;
	private View view3;
	private TextView cmpWebsite;
	private ImageView cmpLogo;
	private ImageView des_arrow;
	private TextView followButton;
	private CompanyConnectTask companyConnectTask;
	private UnFollowCmpny unFollowCmpny;
	private FollowCmpny followCmpny;
	/**
	 * Decides whether a tap starts a follow or an unfollow task; it starts false and is set from
	 * the id list or from the follow results.
	 */
	private boolean isFollowingCompany = false;
	/**
	 * Ids of followed companies, filled by read on the background thread and compared
	 * case-insensitively with cmpId.
	 */
	public ArrayList<String> cmpArrayList;
	private int followCmpCount;
	/**
	 * The handler is built with no explicit Looper, so it runs on the thread that creates the
	 * fragment; the tasks only post codes here and never touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UNFOLLOW_COMPANY) {
				isFollowingCompany = false;
				followButton.setText("Follow");
				// Refetches so the follower count and id list match the new state; that fetch ends
				// in code 0, which re-enables the button.
				updateCompanyDetail();
				Toast.makeText(getActivity(),
						"Now You are not following " + cmp.getName(),
						Toast.LENGTH_LONG).show();
			}

			else if (msg.what == MSG_FOLLOW_COMPANY) {
				isFollowingCompany = true;
				followButton.setText("UnFollow");
				updateCompanyDetail();
				Toast.makeText(getActivity(),
						"Now You are following " + cmp.getName(),
						Toast.LENGTH_LONG).show();
			} 
			
			else {
				if (cmp != null) {
					showProgress(false);
					followButton.setEnabled(true);
					scroller.setVisibility(View.VISIBLE);

					// Only sets the flag to true; it becomes false only through its initial value
					// or the unfollow message.
					for (String id : cmpArrayList) {
						if (id != null && id.equalsIgnoreCase(cmpId)) {
							isFollowingCompany = true;
							followButton.setText("UnFollow");
						}
					}

					followButton.setOnClickListener(followListener);
					cmpName.setText(cmp.getName());
					cmpDes.setText(cmp.getIndustry() + " Industry");
					cmpFollowers.setText(cmp.getNumFollowers() + " Followers");
					// The About section appears, and the description becomes clickable, only when
					// there is non-empty description text.
					if ((cmp.getDescription() != null && !cmp
							.getDescription().isEmpty())) {
						desHeader.setText("About " + cmp.getName());
						description.setText(cmp.getDescription());
						description.setOnClickListener(descriptionListener);
						desHeader.setVisibility(View.VISIBLE);
						description.setVisibility(View.VISIBLE);
						des_arrow.setVisibility(View.VISIBLE);
					}

					if (cmp.getEmployeeCountRange() != null) {
						cmpemployees.setText(cmp.getEmployeeCountRange()
								.getName() + " Employees");
						view1.setVisibility(View.VISIBLE);
						cmpemployees.setVisibility(View.VISIBLE);
					}

					if (cmp.getLocations() != null) {
						// Uses the first listed location. For city X and state Y it shows "X, Y";
						// with no state it shows just "X".
						cmpLocation.setText(cmp.getLocations()
								.getLocationList().get(0).getAddress()
								.getCity()
								+ ((cmp.getLocations().getLocationList().get(0)
										.getAddress().getState() != null) ? (", " + cmp
										.getLocations().getLocationList()
										.get(0).getAddress().getState()) : ""));
						view2.setVisibility(View.VISIBLE);
						cmpLocation.setVisibility(View.VISIBLE);
					}

					if (cmp.getWebsiteUrl() != null
							&& !cmp.getWebsiteUrl().isEmpty()) {
						cmpWebsite.setText(cmp.getWebsiteUrl());
						view3.setVisibility(View.VISIBLE);
						cmpWebsite.setVisibility(View.VISIBLE);
					}

					String url = cmp.getLogoUrl();
					if (url != null) {
						cmpLogo.setTag(url);
						Utils.displayImage(url, getActivity(), cmpLogo, null);
					}
				} else
					Toast.makeText(getActivity(), "No Company FOund ",
							Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.linkedin_company_main, container,
				false);
		cmpId = getArguments().getString("CompanyID");
		scroller = (ScrollView) view.findViewById(R.id.scroller);
		cmpName = (TextView) view
				.findViewById(R.id.linkedin_company_detail_row_cmpTitle);
		cmpDes = (TextView) view
				.findViewById(R.id.linkedin_company_detail_row_cmpDes);
		cmpFollowers = (TextView) view
				.findViewById(R.id.linkedin_company_detail_row_cmpFollowers);
		desHeader = (TextView) view
				.findViewById(R.id.linkedin_company_description_header);
		description = (TextView) view.findViewById(R.id.description);
		des_arrow = (ImageView) view.findViewById(R.id.linkedin_cmp_des_arrow);
		cmpemployees = (TextView) view.findViewById(R.id.linkedin_cmp_emp_count);
		view1 = view.findViewById(R.id.linkedin_cmp_view_1);
		view2 = view.findViewById(R.id.linkedin_cmp_view_2);
		cmpLocation = (TextView) view.findViewById(R.id.linkedin_cmp_location);
		view3 = view.findViewById(R.id.linkedin_cmp_view_3);
		cmpWebsite = (TextView) view.findViewById(R.id.linkedin_cmp_website);
		followButton = (TextView) view.findViewById(R.id.followButton);
		cmpLogo = (ImageView) view
				.findViewById(R.id.linkedin_company_detail_cover_image);
		// Hidden until the first render from the handler.
		scroller.setVisibility(View.INVISIBLE);
		// Created here so onDestroy and updateCompanyDetail can call isRunning without null
		// checks.
		companyConnectTask = new CompanyConnectTask();
		unFollowCmpny = new UnFollowCmpny();
		followCmpny = new FollowCmpny();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (client != null) {
			// An already loaded company is rendered again from memory instead of being fetched.
			if (cmp != null) {
				handler.sendEmptyMessage(0);
			} else {
				processConnect();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		showProgress(false);
		// Cancelling keeps results from landing after the fragment is gone, because AsyncTask does
		// not call onPostExecute for a cancelled task.
		if (companyConnectTask.isRunning()) {
			companyConnectTask.cancel(true);
		}

		if (unFollowCmpny.isRunning()) {
			unFollowCmpny.cancel(true);
		}

		if (followCmpny.isRunning()) {
			followCmpny.cancel(true);
		}
	}

	protected void processConnect() {
		showProgress(true);
		// The list must exist before the task runs, since read clears and fills it.
		cmpArrayList = new ArrayList<String>();
		updateCompanyDetail();

	}

	// Collects the ids of the followed companies from the response lines
	private void read(InputStream respInput) throws IOException {
		cmpArrayList.clear();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				respInput), 1000);
		String line = "";
		while ((line = reader.readLine()) != null) {

			if (line.contains("id")) {
				// Takes the text from five characters past "id" up to the first "}". For {"id":
				// 42}, "id" is at 2 and "}" at 9, so substring(7, 9) gives "42". Each matched line
				// needs a "}" after the value.
				cmpArrayList.add(line
						.substring(line.indexOf("id") + 5, line.indexOf("}")));
			}
		}

		respInput.close();
	}

	private void updateCompanyDetail() {
		// An AsyncTask instance can run only once, so a new one is made each time. None starts
		// while the current one is running and not cancelled.
		if (!companyConnectTask.isRunning()
				|| companyConnectTask.getStatus().equals(AsyncTask.Status.FINISHED)
				|| companyConnectTask.isCancelled()) {
			companyConnectTask = new CompanyConnectTask();
			companyConnectTask.execute();
		}
	}

	 private OnClickListener followListener = new OnClickListener() {
	
	 @Override
	 public void onClick(View v) {
	 // Both branches show progress and disable the button and the description tap until the result
	 // message and refetch restore them.
	 if (!isFollowingCompany) {
	
	 showProgress(true);
	
	 followButton.setEnabled(false);
	
	 description.setOnClickListener(null);
	
	 if (!followCmpny.isRunning() ||
	 followCmpny.getStatus().equals(AsyncTask.Status.FINISHED)
	 || followCmpny.isCancelled()) {
	 followCmpny = new FollowCmpny();
	 followCmpny.execute();
	 }
	
	 } else {
	 showProgress(true);
	
	 followButton.setEnabled(false);
	
	 description.setOnClickListener(null);
	
	 if (!unFollowCmpny.isRunning() ||
	 unFollowCmpny.getStatus().equals(AsyncTask.Status.FINISHED)
	 || unFollowCmpny.isCancelled()) {
	 unFollowCmpny = new UnFollowCmpny();
	 unFollowCmpny.execute();
	 }
	 }
	
	 }
	 };

	private OnClickListener descriptionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The keys match CompanyDetailFragment's constants, which it reads back.
			bundle.putString("CompanyId", cmp.getId());
			bundle.putString("CompanyName", cmpName.getText().toString());
			bundle.putString("CompanyDesc", description.getText().toString());
			bundle.putString("CompanyLogo", cmp.getLogoUrl());
			CompanyDetailFragment companyDetailFragment = new CompanyDetailFragment();
			companyDetailFragment.setArguments(bundle);
			replaceFragment(companyDetailFragment,
					((Object) this).getClass().getSimpleName());
		}
	};

	private class CompanyConnectTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			Set<CompanyField> companyFields = new HashSet<CompanyField>();
			Collections.addAll(companyFields, CompanyField.ID,
					CompanyField.NAME, CompanyField.DESCRIPTION,
					CompanyField.LOGO_URL, CompanyField.SQUARE_LOGO_URL,
					CompanyField.NUM_FOLLOWERS, CompanyField.INDUSTRY,
					CompanyField.EMPLOYEE_COUNT_RANGE,
					CompanyField.LOCATIONS_ADDRESS,
					CompanyField.LOCATIONS_ADDRESS_CITY,
					CompanyField.LOCATIONS_IS_ACTIVE,
					CompanyField.WEBSITE_URL);
			// The total number of followed companies becomes the count parameter, so the one
			// request returns every followed id.
			cmp = client.getCompanyById(cmpId, companyFields);
			followCmpCount=client.getFollowedCompanies().getTotal().intValue();
			 String apiCall ="https://api.linkedin.com/v1/people/~/following/companies:(id)?count="+followCmpCount+"&format=json";
			 String debug= null;
			 Log.d("Fetch URL", apiCall);
			 try {
				 // This string form of a response is used only for the log line below; read parses
				 // the stream from its own call.
				 debug=getLinkedInClient().callApiByUrl(apiCall).toString();
				 read(getLinkedInClient().callApiByUrl(apiCall));
			 } catch (IOException e) {
			 e.printStackTrace();
			 }
			 
			 Log.d("Fetch Response", String.valueOf(debug));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread and hands rendering to the handler with code 0.
			handler.sendEmptyMessage(0);
		}

		/**
		 * Only RUNNING counts, so a PENDING or finished task reports false.
		 */
		public boolean isRunning() {
			return (getStatus().equals(AsyncTask.Status.RUNNING));
		}
	}

	private class UnFollowCmpny extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Unfollows by the id from the arguments, while the follow task uses the id of the
			// loaded company.
			linkedinClient.unFollowCompanybyID(cmpId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(MSG_UNFOLLOW_COMPANY);
		}

		public boolean isRunning() {
			return (getStatus().equals(AsyncTask.Status.RUNNING));
		}
	}

	private class FollowCmpny extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			client.followCompany(cmp.getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(MSG_FOLLOW_COMPANY);
		}

		public boolean isRunning() {
			return (getStatus().equals(AsyncTask.Status.RUNNING));
		}
	}
}
