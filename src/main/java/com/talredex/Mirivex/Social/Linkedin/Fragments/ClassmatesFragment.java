/*
 * Searches people by first name through the client, lists them, and opens
 * ClassmatesDetailsFragment for the person tapped. Each remote search runs in a new
 * SearchByNameTask using the search box's text, or empty text for the first load. The task stores
 * the results in people and the viewer's id in myUserId, then posts to handler, which builds
 * PersonAdapter and the click listener. Typing only filters the adapter that is already loaded.
 * The search action, the icon and the clear button start a new remote search. listState is saved
 * when the details screen opens and restored the next time the list is filled.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.linkedinapi.client.Parameter;
import com.google.code.linkedinapi.client.enumeration.FacetField;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.enumeration.SearchParameter;
import com.google.code.linkedinapi.schema.FacetType;
import com.google.code.linkedinapi.schema.Headers;
import com.google.code.linkedinapi.schema.HttpHeader;
import com.google.code.linkedinapi.schema.People;
import com.google.code.linkedinapi.schema.PeopleSearch;
import com.google.code.linkedinapi.schema.Person;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Adapter.PersonAdapter;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassmatesFragment extends BaseFragment {

	private static final String TAG = "LinkedInClassmates";

	private ListView list;
	private People people;
	private String myUserId;
	private List<Person> personList;
	private SearchByNameTask searchbyNameTask;
	private EditText searchtext;
	private ImageView searchicon;
	private ImageView cancelbutton;
	private PersonAdapter adapter;
	private String searchString;
	/**
	 * Scroll position of the list, saved when a person is opened and restored by handler.
	 */
	private Parcelable listState;

	/**
	 * The onCreateView method
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.linkedin_search_main, container, false);

		list = (ListView) view.findViewById(R.id.list);
		searchtext = (EditText) view.findViewById(R.id.linkedin_landing_searchtext);
		searchicon = (ImageView) view.findViewById(R.id.linkedin_landing_searchicon);
		cancelbutton = (ImageView) view.findViewById(R.id.linkedin_landing_Delete);
		Utils.enableFocusToList(getActivity(), list);
		searchtext.setCursorVisible(true);
		searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (searchtext.getText().length() > 0) {
						doSearch();
						return true;
					}
				}
				return false;
			}

		});
		searchicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchtext.getText().length() > 0) {
					doSearch();
				}
			}
		});

		searchtext.addTextChangedListener(new SearchTextWatcher());

		cancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClear();
			}
		});


		searchbyNameTask = new SearchByNameTask();
		return view;
	}

	/**
	 * Shows the already loaded people again, or starts a new search
	 * when nothing has been loaded yet.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// When results already exist, handler re-renders them without a network call. Otherwise
		// processConnect starts a search. With no client, nothing happens.
		if (client != null) {
			if (personList != null && personList.size() > 0) {
				if (!searchtext.getText().toString().isEmpty()){
					cancelbutton.setVisibility(View.VISIBLE);
				}
				handler.sendEmptyMessage(0);
			} else {
				processConnect();
			}
		}

	}

	/**
	 * the method perform the clean up by terminating task
	 */
	public void onDestroy() {
		super.onDestroy();
		// Same rule as the details screen: only a RUNNING task is cancelled, and a cancelled task
		// never posts to handler.
		if (searchbyNameTask.isRunning()) {
			searchbyNameTask.cancel(true);
		}
	}

	/**
	 * the method perform search operation by using entered string 
	 * and by passing to service
	 */
	private void doSearch() {
		// Hides the soft keyboard and shows the clear button before the remote search.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
		cancelbutton.setVisibility(View.VISIBLE);
		showClassmates();
	}

	private void doClear() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);	    
		cancelbutton.setVisibility(View.GONE);
		// Emptying the text fires onTextChanged, which clears the local filter, and the next
		// search then runs with an empty first name.
		searchtext.setText("");
		showClassmates();
	}

	/**
	 * The method performs searching task for retrieving
	 * classmates details from the service
	 */
	private void showClassmates() {
		showProgress(true);
		searchtext.setEnabled(false);
		// A running task is cancelled first, which makes isCancelled true. Every path through the
		// next check therefore creates a new task, because one AsyncTask instance can execute only
		// once.
		if (searchbyNameTask.isRunning()) {
			searchbyNameTask.cancel(true);
		}
		if (!searchbyNameTask.isRunning()
				|| searchbyNameTask.getStatus().equals(
						AsyncTask.Status.FINISHED) || searchbyNameTask.isCancelled()) {
			searchbyNameTask = new SearchByNameTask();
		}
		searchbyNameTask.execute();
	}

	/**
	 * Empty text loads results directly. Non-empty text goes through doSearch, which also hides
	 * the keyboard and shows the clear button.
	 */
	protected void processConnect() {
		if(searchtext.getText().toString().isEmpty()){
			showClassmates();
		}else{
			doSearch();
		}
	}

	/**
	 * Filters the loaded adapter locally, with no network call. It does nothing before the first
	 * results arrive or for empty text.
	 */
	protected void filterString(String _originalString) {
		if(adapter != null && !TextUtils.isEmpty(_originalString)){
			searchString = _originalString;
			adapter.getFilter().filter(_originalString);
			cancelbutton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty filter string brings back the adapter's full list.
	 */
	private void clearFilter() {
		if(adapter != null){
			adapter.getFilter().filter("");
			searchString = "";
			cancelbutton.setVisibility(View.GONE);
		}
	}

	/**
	 * task to retrieve classmates details from the service
	 *
	 */
	private class SearchByNameTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			Map<SearchParameter, String> criteria = new HashMap<SearchParameter, String>();
			// The search text is read here on the background thread, using the box's contents when
			// the task starts.
			criteria.put(SearchParameter.FIRST_NAME, searchtext.getText().toString());
			// API_STANDARD_PROFILE_REQUEST is needed by the item click listener, which passes its
			// URL and headers to the details screen.
			Set<ProfileField> fields = new HashSet<ProfileField>();
			Collections.addAll(
					fields,
					new ProfileField[] {
							ProfileField.ID,
							ProfileField.FIRST_NAME,
							ProfileField.LAST_NAME,
							ProfileField.HEADLINE,
							ProfileField.PICTURE_URL,
							ProfileField.DISTANCE,
							ProfileField.API_STANDARD_PROFILE_REQUEST
						});

			Set<FacetField> facetFields = EnumSet.of(
					FacetField.NAME,
					FacetField.CODE,
					FacetField.BUCKET_NAME,
					FacetField.BUCKET_CODE,
					FacetField.BUCKET_COUNT);

			// Four NETWORK facet parameters go with the search criteria.
			List facets = new ArrayList();
			facets.add(new Parameter(FacetType.NETWORK, "F"));
			facets.add(new Parameter(FacetType.NETWORK, "S"));
			facets.add(new Parameter(FacetType.NETWORK, "A"));
			facets.add(new Parameter(FacetType.NETWORK, "O"));
			PeopleSearch peopleSearch = client.searchPeople(criteria, fields, facetFields, facets);
			people = peopleSearch.getPeople();

			// A second request fetches the viewer's own id, which the details screen receives as
			// USER_ID.
			Person currentUserProfile = client.getProfileForCurrentUser(fields);
			myUserId = currentUserProfile.getId();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Code 0 is the only code handler receives; it always reads people.
			handler.sendEmptyMessage(0);
		}

		public boolean isRunning() {
			return this.getStatus().equals(AsyncTask.Status.RUNNING);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgress(false);
			// people must already be set by a finished task before this message arrives.
			personList = people.getPersonList();
			searchtext.setEnabled(true);
			// With no results, a toast appears and the previous adapter and list stay as they
			// were.
			if (personList.size() == 0) {
				Toast.makeText(getActivity(), "No people found", Toast.LENGTH_SHORT).show();
			} else if (getActivity() != null){
				adapter = new PersonAdapter(getActivity(), personList);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
						// Relies on each row view's tag being its Person.
						Person sel = (Person) view.getTag();
						Log.d(TAG, sel.getApiStandardProfileRequest().getUrl());
						Bundle bundle = new Bundle();
						bundle.putString(ClassmatesDetailsFragment.PERSON_ID, sel.getId());
						bundle.putString(ClassmatesDetailsFragment.PERSON_NAME, sel.getFirstName()+" "+sel.getLastName());
						bundle.putString(ClassmatesDetailsFragment.USER_ID, myUserId);
						bundle.putString(ClassmatesDetailsFragment.PERSON_ACCESS_URL, sel.getApiStandardProfileRequest().getUrl());
						// The request headers are flattened into a nested Bundle of name to value;
						// if two headers share a name, the later one wins.
						Headers _headers = sel.getApiStandardProfileRequest().getHeaders();
						Bundle headersBundle = new Bundle();
						for (HttpHeader header : _headers.getHttpHeaderList())
							headersBundle.putString(header.getName(), header.getValue());
						bundle.putBundle(ClassmatesDetailsFragment.PERSON_ACCESS_HEADERS, headersBundle);
						ClassmatesDetailsFragment classmatesDetail = new ClassmatesDetailsFragment();
						classmatesDetail.setArguments(bundle);
						replaceFragment(classmatesDetail, getClass().getSimpleName());
						// Saved after the details fragment replaces this one, so the position can
						// be restored on return.
						listState = list.onSaveInstanceState();
					}
				});
				if(listState != null){
					list.onRestoreInstanceState(listState);
				}
			}
		}
	};

	/**
	 * Filters the list locally while the user types.
	 */
	private class SearchTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Non-blank text filters the list once an adapter exists. Empty or whitespace-only
			// text, such as "  ", clears the filter, and so does any typing before results load,
			// when clearFilter does nothing.
			if (s.length() > 0 && s.toString().trim().length() > 0 && adapter != null) {
				filterString(s.toString());
			}else{
				clearFilter();
			}
		}
	}
}
