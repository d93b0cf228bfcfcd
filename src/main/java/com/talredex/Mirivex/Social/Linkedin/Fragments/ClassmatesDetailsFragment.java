/*
 * Shows one LinkedIn member's profile with up to five shared connections, and lets the viewer send
 * that member a message. onCreateView reads the member id, name, viewer id and a header bundle
 * from the arguments, builds a profile request and hides the scroll view. onResume starts
 * RetrievePersonTask once the client exists. The task fills person, commonConnections and
 * mutual_Images off the main thread, then the handler reveals the screen and calls
 * displayMemberDetails. The send dialog posts the message from a plain thread and reports back
 * through the same handler.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.schema.HttpHeader;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.xpp.ApiStandardProfileRequestImpl;
import com.google.code.linkedinapi.schema.xpp.HeadersImpl;
import com.google.code.linkedinapi.schema.xpp.HttpHeaderImpl;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassmatesDetailsFragment extends BaseFragment {

	/**
	 * Keys of the arguments bundle read in onCreateView; under the headers key sits a nested
	 * Bundle whose every key becomes a header name, with its string value as the header value.
	 */
	public static final String PERSON_ACCESS_URL = "PersonAccessUrl";
	public static final String PERSON_ACCESS_HEADERS = "PersonAccessHeaders";
	public static final String PERSON_NAME = "PersonName";
	public static final String USER_ID = "UserID";
	/**
	 * Codes in Message.what for the handler: 0 once the profile load ends, 1 once a message has
	 * been sent.
	 */
	public static final int MSG_RETRIEVE_PERSON = 0;
	public static final int MSG_SEND_MESSAGE = 1;
	public static final String PERSON_ID = "PersonId";

	private Context context;
	private String personId;
	private ScrollView scroller;
	/**
	 * Written by RetrievePersonTask in the background and read on the main thread by
	 * displayMemberDetails, only after the handler receives MSG_RETRIEVE_PERSON.
	 */
	private Person person;
	private RetrievePersonTask retrievePersonTask;
	private ApiStandardProfileRequestImpl profileRequest;
	private String accessUrl;
	private String userId;
	private LayoutInflater layoutInflater;
	private List<Person> commonConnections;
	/**
	 * Holds a picture URL or the literal "default" for each entry of commonConnections, in the
	 * same order, so displayMemberDetails pairs the two lists by index.
	 */
	private ArrayList<String> mutual_Images;
	private AlertDialog sendmsgDialog;
	private String personName;
	private TextView msgButton;
	private View view;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the fragment. Both codes hide the progress indicator and reveal the scroller, then pick the
	 * follow-up by msg.what.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgress(false);			
			scroller.setVisibility(View.VISIBLE);
			if (msg.what == MSG_RETRIEVE_PERSON) {
				displayMemberDetails();
			} else if (msg.what == MSG_SEND_MESSAGE) {
				Toast.makeText(getActivity(), "Message Sent", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.linkedin_persondetails_main, container, false);
		layoutInflater = getActivity().getLayoutInflater();
		// The fragment needs these arguments; the ids decide what RetrievePersonTask loads and who
		// gets messaged.
		personId = getArguments().getString(PERSON_ID);
		personName = getArguments().getString(PERSON_NAME);
		userId = getArguments().getString(USER_ID);
		scroller = (ScrollView) view.findViewById(R.id.classmates_details_scroller);
		msgButton = (TextView) view.findViewById(R.id.person_msg_Button);
		msgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendmsgDialog = createMessageAlertDialog();
				sendmsgDialog.show();
			}
		});

		// Kept hidden until the handler shows it, so half-filled profile fields are never seen.
		scroller.setVisibility(View.INVISIBLE);

		accessUrl = getArguments().getString(PERSON_ACCESS_URL);
		// Each header from the bundle is copied into an HttpHeaderImpl and appended through
		// AccessHeaders.
		Bundle bundleHeaders = getArguments().getBundle(PERSON_ACCESS_HEADERS);
		AccessHeaders newHeaders = new AccessHeaders();
		for (String headerKey : bundleHeaders.keySet()) {
			HttpHeaderImpl newheader = new HttpHeaderImpl();
			newheader.setName(headerKey);
			newheader.setValue(bundleHeaders.getString(headerKey));
			newHeaders.addHeader(newheader);
		}

		profileRequest = new ApiStandardProfileRequestImpl();
		profileRequest.setUrl(accessUrl);
		profileRequest.setHeaders(newHeaders);

		context = getActivity();
		// Created here so that onDestroy and processConnect can check its status before any load
		// has started.
		retrievePersonTask = new RetrievePersonTask();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The load waits for the client; each resume calls processConnect, which starts a fresh
		// load unless one is running.
		if (client != null) {
			processConnect();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) means onPostExecute is not called for this task, so no message reaches the
		// handler after destruction.
		if (retrievePersonTask.isRunning()) {
			retrievePersonTask.cancel(true);
		}
	}

	protected void processConnect() {
		// The indicator is shown even when a load is already running; that load's handler message
		// hides it again.
		showProgress(true);
		// Any state other than RUNNING (the PENDING task from onCreateView, a FINISHED one) or a
		// task already cancelled leads to a new task, since an AsyncTask instance can run only
		// once.
		if (!retrievePersonTask.isRunning()|| retrievePersonTask.getStatus().equals(AsyncTask.Status.FINISHED)
				|| retrievePersonTask.isCancelled()) {
			retrievePersonTask = new RetrievePersonTask();
			retrievePersonTask.execute();
		}
	}

	/**
	 * The Method creates an Alert Dialog Box with Editable Text View For
	 * Sending Message
	 * 
	 * @return AlertDialog
	 */
	protected AlertDialog createMessageAlertDialog() {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		// Inflated with no parent because the AlertDialog supplies the container through setView.
		final View view = factory.inflate(R.layout.linkedin_send_message, null);
		final EditText subject = (EditText) view
				.findViewById(R.id.linkedin_sub_text);
		final EditText message = (EditText) view
				.findViewById(R.id.linkedin_message_text);
		TextView tovalue = (TextView) view
				.findViewById(R.id.linkedin_to_person_name);
		tovalue.setText("To: " + personName);

		DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// sent off the main thread; the handler shows "Message Sent" once it has gone
				new Thread(() -> {
					// Recipients are the viewer id and the member id together. The subject and
					// body are read from the dialog's fields when Send is pressed.
					client.sendMessage(
							Arrays.asList(new String[] { userId, personId }),
							subject.getText().toString(), message.getText()
									.toString());
					handler.sendEmptyMessage(MSG_SEND_MESSAGE);
				}).start();
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("LinkedIn - Send Message");
		builder.setView(view);
		builder.setCancelable(true);
		builder.setPositiveButton("Send", sendListener);
		builder.setNegativeButton("Cancel", cancelListener);
		AlertDialog alertDialog = builder.create();

		// setCancelable(true) lets back or an outside touch cancel the dialog; this listener
		// dismisses it in that case.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		return alertDialog;
	}

	/**
	 * Gives HeadersImpl a fresh list and an add method so that headers from the Bundle can be
	 * appended one at a time.
	 */
	private class AccessHeaders extends HeadersImpl {
		
		public AccessHeaders() {
			super();
			httpHeaderList = new ArrayList<HttpHeader>();
		}

		private static final long serialVersionUID = 4588726271826456907L;
		public void addHeader(HttpHeader header) {
			httpHeaderList.add(header);
		}
	}

	private class RetrievePersonTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// When personId is null no request is made and person keeps its earlier value.
			if (personId != null) {
				Set<ProfileField> fields = new HashSet<ProfileField>();
				fields.addAll(Arrays.asList(new ProfileField[] { ProfileField.ID, ProfileField.FIRST_NAME, ProfileField.LAST_NAME,
										ProfileField.HEADLINE, ProfileField.PICTURE_URL, ProfileField.DISTANCE, ProfileField.LOCATION,
										ProfileField.SUMMARY, ProfileField.INDUSTRY, ProfileField.POSITIONS_TITLE, ProfileField.POSITIONS_COMPANY_NAME,
										ProfileField.POSITIONS_IS_CURRENT, ProfileField.POSITIONS_SUMMARY, ProfileField.RELATION_TO_VIEWER,
										ProfileField.RELATION_TO_VIEWER_RELATED_CONNECTIONS,ProfileField.RELATION_TO_VIEWER_CONNECTIONS,
										ProfileField.CONNECTIONS,ProfileField.NUM_CONNECTIONS }));
				person = client.getProfileById(personId, fields);
			}

			// Shared connections are only fetched when the member is not the viewer (ids compared
			// ignoring case); on the viewer's own profile commonConnections stays null and the
			// in-common section is not built.
			if (!userId.equalsIgnoreCase(personId)) {
				int total = person.getRelationToViewer().getRelatedConnections().getTotal().intValue();
				Log.d("", "TOTAL mutuallist:::" + total);
				
				// Caps the list at five: a total of 12 gives subList(0, 5), five entries; a total
				// of 3 keeps the whole list.
				if (total > 5) {
					commonConnections = person.getRelationToViewer().getRelatedConnections().getPersonList().subList(0, 5);
				} else {
					commonConnections = person.getRelationToViewer().getRelatedConnections().getPersonList();
				}
				Log.d("", "mutuallist:::" + commonConnections.size());
				// Makes one extra profile request per shared connection, so up to five more
				// network calls.
				mutual_Images = getPeopleImage(commonConnections);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread; going through the handler hides progress and reveals the
			// scroller in the same way as the send path.
			handler.sendEmptyMessage(MSG_RETRIEVE_PERSON);
		}

		public boolean isRunning() {
			return this.getStatus().equals(AsyncTask.Status.RUNNING);
		}
	}

	/**
	 * Asks only for ID and PICTURE_URL. Ids that are null or equal "private" (ignoring case) skip
	 * the request, and a URL of length 2 or less counts as missing; both cases add "default". The
	 * result always has one entry per input person, in order.
	 */
	private ArrayList<String> getPeopleImage(List<Person> commonConnections) {
		Set<ProfileField> fieldString = new HashSet<ProfileField>();
		Collections.addAll(
				fieldString,
				new ProfileField[] {
						ProfileField.ID,
						ProfileField.PICTURE_URL });

		Person detailsPerson;
		ArrayList<String> images = new ArrayList<String>();
		images.clear();
		for (Person mutual : commonConnections) {
			if (mutual.getId() != null
					&& !mutual.getId().equalsIgnoreCase("private")) {
				detailsPerson = client.getProfileById(mutual.getId(),
						fieldString);
				if (detailsPerson.getPictureUrl() != null
						&& detailsPerson.getPictureUrl().length() > 2) {
					images.add(detailsPerson.getPictureUrl());
				} else {
					images.add("default");
				}
			} else {
				images.add("default");
			}
		}
		return images;

	}

	private void displayMemberDetails() {
		ImageView memCoverImage = (ImageView) view.findViewById(R.id.linkedin_person_detail_cover_image);
		// The picture is requested at 60 dp square; at a display density of 2.0 that is 120 pixels
		// each way.
		if (person.getPictureUrl() != null) {
			memCoverImage.setTag(person.getPictureUrl());
			Utils.displayImage(person.getPictureUrl(), context, memCoverImage, new Utils.ImageConfig() {
				@Override
				public int getWidth() {
					return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
				}
				@Override
				public int getHeight() {
					return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
				}
				@Override
				public boolean isFixAspect() {
					return false;
				}
			});
		} else {
			memCoverImage.setBackgroundResource(R.drawable.defaultface);
		}
		TextView name = (TextView) view.findViewById(R.id.linkedin_person_detail_row_Name);
		name.setText(person.getFirstName() + " " + person.getLastName());
		TextView company = (TextView) view.findViewById(R.id.linkedin_person_detail_row_Company);
		company.setText(person.getHeadline());
		TextView location = (TextView) view.findViewById(R.id.linkedin_person_detail_row_jobLocation);
		// Assumes the profile carries a location.
		location.setText(person.getLocation().getName());
		TextView industry = (TextView) view.findViewById(R.id.linkedin_person_detail_row_jobIndustry);
		industry.setText(person.getIndustry());
		TextView incommon = (TextView) view.findViewById(R.id.linkedin_per_incommon);
		View view2 = view.findViewById(R.id.linkedin_person_view_2);
		LinearLayout common_images = (LinearLayout) view.findViewById(R.id.linkedin_common_image);
		// Old rows are removed first because every resume reloads and calls this again.
		if (commonConnections != null && commonConnections.size() > 0) {
			View connection_views;
			common_images.removeAllViews();
			int index = 0;
			for (Person connectedfriend : commonConnections) {
				connection_views = layoutInflater.inflate(R.layout.linkedin_common_people, null);
				TextView connection_name = (TextView) connection_views.findViewById(R.id.linkedin_people_name);
				ImageView connection_image = (ImageView) connection_views.findViewById(R.id.linkedin_people_image);
				connection_name.setText(connectedfriend.getFirstName() + " " + connectedfriend.getLastName());
				// index moves in step with the loop, matching the order in which getPeopleImage
				// filled mutual_Images.
				String imageurl = mutual_Images.get(index);
				index = index + 1;
				if (imageurl != null&& !imageurl.equals("default")) {
					connection_image.setTag(imageurl);
					Utils.displayImage(imageurl, getActivity(), connection_image, null);
				} else {
					connection_image.setBackgroundResource(R.drawable.defaultface);
				}
				// The row is tagged with the connection's id.
				connection_views.setTag(connectedfriend.getId());// person user id
				common_images.addView(connection_views);
			}
			incommon.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
		} 
		TextView consTextCount = (TextView) view.findViewById(R.id.linkedin_per_conn_count);
		// Shows the count returned with NUM_CONNECTIONS, followed by the word Connections.
		consTextCount.setText(person.getNumConnections() + " Connections");
		TextView summaryHeader = (TextView) view.findViewById(R.id.linkedin_person_summary_header);
		TextView summary = (TextView) view.findViewById(R.id.linkedin_person_summary);
		// The summary and its header are only made visible when a summary exists; otherwise they
		// stay as the layout sets them.
		if (person.getSummary() != null) {
			summary.setText(person.getSummary());
			summary.setVisibility(View.VISIBLE);
			summaryHeader.setVisibility(View.VISIBLE);
		}
	}

}
