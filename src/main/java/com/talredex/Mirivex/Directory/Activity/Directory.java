/*
 * Shows a searchable contact directory. DownloadOrRetreiveTask downloads contacts into a
 * DirectoryFeedParser; setList sorts them and findSectionCount splits them into lettered sections;
 * CustomListAdapter then interleaves header rows with contact rows. Search runs either locally,
 * through the adapter's DirectoryFilter on each keystroke or search action, or on the server
 * through retrieveFeed(query); the useServerSearch resource flag chooses which. The side index
 * built by getIndexList and displayIndex jumps to headers through insertionPoints, a map the
 * adapter shares and rewrites after every filter pass. District mode adds school parameters to
 * requests, and the static flags noCategory and fromDetails carry state between the URL builders,
 * retrieveFeed and later instances of this activity.
 */
package com.talredex.Mirivex.Directory.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Directory.Model.Category;
import com.talredex.Mirivex.Directory.Model.Contact;
import com.talredex.Mirivex.Directory.Parser.DirectoryFeedParser;
import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Directory extends BaseFrameActivity implements OnFeedRetreivedListener,
		OnClickListener {
	/**
	 * Request code for DirectoryFilterActivity; onActivityResult reads tagname and username back
	 * only for this code.
	 */
	private static final int REQUEST_FILTER = 102;
	private static final String TAG = "Directory";
	private ListView list;
	private TextView backgroundTextView;
	/**
	 * Letters from R.array.alphabet mapped to their first position in that array; only its key
	 * order is used, to build the side index.
	 */
	private Map<String, Integer> mapIndex;
	private LinearLayout indexLayout;

	/**
	 * ModuleID extra as a string, left null when the extra is absent (-1), in which case no "mid"
	 * pair is sent.
	 */
	private String mID;
	private EditText searchText;
	private String title;
	private Button cancelButton;
	TextView tvCategoryText;
	/**
	 * Set by retrieveFeed(query) and cleared by retrieveFeed() and the cancel button;
	 * onFeedRetrevied re-enables the cancel button only while it is set.
	 */
	private boolean isSearchMode;
	private CustomListAdapter adapter;
	private boolean isShowWholeDirectory;
	/**
	 * Scroll state of the list, saved when a contact is opened and restored by the next setList.
	 */
	private Parcelable listState;
	private ImageView imgSearch;

	/**
	 * Static, so it outlives a single Directory instance. The URL builders set it when a district
	 * request has no school or category to send, and callers then skip the download and show the
	 * empty view through callnoSchools.
	 */
	private static boolean noCategory ;
	/**
	 * Static flag set when a contact's details are opened and cleared when the district school
	 * picker is opened; retrieveFeed uses it to keep the loaded district list after returning from
	 * details.
	 */
	private static boolean fromDetails;
	/**
	 * Guards copying and sectioning of contact lists, which run on the filter's worker thread as
	 * well as the UI thread.
	 */
	private final Object mLock = new Object();

	private boolean isDistrict;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.directory_directory_main);
		
		list = (ListView) findViewById(R.id.directory_main_listview);
		indexLayout = (LinearLayout) findViewById(R.id.side_index);
		indexLayout.setBackgroundColor(ThemeManager.getCustomColor("mirivex_blue"));
		// Adds 40dp of bottom padding to the list for every bottom bar layout except the wheel
		// one.
		if (bottomBarType != R.layout.ui_bottombar_wheel)
			list.setPadding(0, 0, 0, Utils.dipConverter(context, 40.0f));
		
		// getExtras() is null when the launching intent carries no extras, so callers must always
		// pass a bundle.
		isDistrict = getIntent().getExtras().getBoolean("isDistrict", false);
        cancelButton = (Button) findViewById(R.id.directory_main_imgDelete);
		
        boolean isDirectoryCategory = getResources().getBoolean(R.bool.useDirectoryCategory);
        tvCategoryText = (TextView) findViewById(R.id.directory_category_list);
        // With categories enabled, the category label opens a picker dialog and the clear button
        // drops server results instead of downloading them again.
        if(isDirectoryCategory){
        	tvCategoryText.setVisibility(View.VISIBLE);
        	tvCategoryText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					showCategoryDialog();
				}
			});
        	// Fields read here, such as useServerSearch and searchText, are assigned later in
        	// onCreate; the handler only sees their values when it is clicked.
        	cancelButton.setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View view) {
    			isSearchMode=false;
    			searchText.setText("");
    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    			
    			
    			// Local filtering resets to the full list through an empty filter; server search
    			// drops its results and shows the hint text until the next search.
    			if ((isShowWholeDirectory || ApplicationController.isAccessibilityEnabled()) && !useServerSearch) {
    				clearFilter();
    			} else if (useServerSearch) {
    				feedParser.getData().clear();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    				list.setVisibility(View.INVISIBLE);
    				backgroundTextView.setVisibility(View.VISIBLE);
    				if (noCategory) {
    					callnoSchools();
    				}
    			} else {
    				list.setVisibility(View.INVISIBLE);
    			}
    		}
    	   });
           
        } else {
        	// Without categories, clearing a server search calls retrieveFeed(), which downloads
        	// the full directory only when the parser holds no contacts.
        	cancelButton.setOnClickListener(new OnClickListener() {

        		@Override
        		public void onClick(View view) {
        			isSearchMode=false;
        			searchText.setText("");
        			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        			
        			
        			if ((isShowWholeDirectory || ApplicationController.isAccessibilityEnabled()) && !useServerSearch) {
        				clearFilter();
        			} else if (useServerSearch) {
        				retrieveFeed();
        				if (noCategory) {
        					callnoSchools();
        				}
        			} else {
        				list.setVisibility(View.INVISIBLE);
        			}
        		}
            });
        }
		// Under accessibility the focus order links the list with the top bar's left arrow and the
		// bottom bar, and the auto layout is hidden.
		if (ApplicationController.isAccessibilityEnabled()) {
			list.setNextFocusLeftId(R.id.common_topbar_leftarrow);
			setFocusFlowToBB(list, R.id.directory_main_listview);
			leftarrow.setNextFocusRightId(R.id.directory_main_listview);
			findViewById(R.id.directory_main_autolayout).setVisibility(View.GONE);
		}
		Utils.enableFocusToList(this, list);
		
		list.setTextFilterEnabled(true);
		searchText = (EditText) findViewById(R.id.directory_main_searchText);
		// Tapping the field searches only when ApplicationController.isAccessible is set: locally
		// when the whole directory is shown and local search is in use, otherwise on the server
		// with whatever text is present.
		searchText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ApplicationController.isAccessible) {
					if (isShowWholeDirectory) {
						if (adapter != null && !useServerSearch) {
							adapter.getFilter().filter(searchText.getText().toString());
						} else {
							retrieveFeed(searchText.getText().toString());
							if (noCategory) {
								callnoSchools();
							}
						}
					} else {
						retrieveFeed(searchText.getText().toString());
						if (noCategory) {
							callnoSchools();
						}
					}
				}
			}
		});
		searchText.setInputType(InputType.TYPE_CLASS_TEXT);
		searchText.setCursorVisible(true);
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// A loaded whole directory using local search is filtered in place. Otherwise the server
		// is queried only for 3 or more characters: "Sm" shows a toast, while "Smi" starts
		// retrieveFeed("Smi").
		searchText.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (isShowWholeDirectory && !useServerSearch) {
						filterString(searchText.getText().toString());

					} else if (searchText.getText().toString().length() >= 3) {
						retrieveFeed(searchText.getText().toString());
						if (noCategory) {
							callnoSchools();
						}
						// retrieveFeed(query) has already hidden the keyboard, so this path
						// returns before the hiding below.
						return true;
					} else {
						Toast toast = Toast.makeText(context,
								"Please enter 3 or more characters to search", Toast.LENGTH_SHORT);
						toast.show();

					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				}
				return false;
			}
		});
		// The watcher toggles the clear icon and drives local filtering while typing.
		SearchTextWatcher searchTextWatcher = new SearchTextWatcher();
		searchText.addTextChangedListener(searchTextWatcher);

		progressBar.setVisibility(View.GONE);

		backgroundTextView = (TextView) findViewById(R.id.directory_main_searchDirectory);
		imgSearch = (ImageView) findViewById(R.id.directory_main_searchicon);
		// imgSearch acts as the clear icon; SearchTextWatcher shows it only while the field has
		// text.
		if (isDirectoryCategory) {
			imgSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					searchText.setText("");
					// In local mode this only resets the filter. In server mode, clearing the
					// parser's contacts makes the following retrieveFeed() download the full
					// directory again; with no adapter yet, the list stays hidden behind the hint
					// text.
					if (!useServerSearch) {
						clearFilter();
					} else if (feedParser != null) {
						feedParser.getData().clear();
						if (adapter != null) {
						adapter.notifyDataSetChanged();
						retrieveFeed();
						} else {
							list.setVisibility(View.INVISIBLE);
							backgroundTextView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		} else {
			imgSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// When the configuration hides the directory, server results are cleared
					// without reloading.
					if (useServerSearch && feedParser != null) {
						feedParser.getData().clear();
						if (configFeedParser.getParsedData().isDirectoryVisible()) {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
								retrieveFeed();
							} else {
								list.setVisibility(View.INVISIBLE);
								backgroundTextView.setVisibility(View.VISIBLE);
							}
						} else {
							list.setVisibility(View.INVISIBLE);
							backgroundTextView.setVisibility(View.VISIBLE);
						}
					}
					// setText("") also fires SearchTextWatcher, which resets a local filter before
					// clearFilter runs here as well.
					searchText.setText("");
					clearFilter();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

				}
			});
		}
		// Falls back to the directory header string when the launcher passes no title.
		title = getIntent().getStringExtra("Title");
		if (title == null)
			title = getResources().getString(R.string.directoryheader);
		setActivityTitle(title);
		titleTextView.setContentDescription(title);
		// The whole directory is loaded up front when the showWholeDirectory resource reads "true"
		// in any letter case or ApplicationController.isDirectoryVisible is set; otherwise the
		// screen waits for a search.
		if (getResources().getString(R.string.showWholeDirectory).equalsIgnoreCase("true")) {
			isShowWholeDirectory = true;
		} else if (ApplicationController.isDirectoryVisible) {
				isShowWholeDirectory = true;
		}
		userid = getIntent().getExtras().getString("username");
		password = getIntent().getExtras().getString("password");
		tagname = getIntent().getExtras().getString("tagname");
		int tempIntegerID = getIntent().getIntExtra("ModuleID", -1);
		if (tempIntegerID != -1) {
			mID = String.valueOf(tempIntegerID);
		}
		useDirectoryUserId = getResources().getBoolean(R.bool.useDirectoryUser);
		useDirectoryPassword = getResources().getBoolean(
				R.bool.useDirectoryPassword);
		useServerSearch = getResources().getBoolean(R.bool.useServerSearchOnly);

		// In a district app with saved schools, the forward button opens the school picker (see
		// onForwardButtonPressed).
		if (ApplicationController.isDistrictApp && isDistrict&& ApplicationController.isSchoolsSaved) {
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(getResources().getString(R.string.schools));
			forwardTextView.setVisibility(View.VISIBLE);

		}
		if(!TextUtils.isEmpty(tagname)){
			String textString = tagname;
			// Labels longer than nine characters are cut to eight plus "...": "Athletics Dept"
			// shows as "Athletic...".
			if(textString.length()>9){
				textString = textString.substring(0, 8)+"...";
			}
			tvCategoryText.setText(textString);
		}else{
			tvCategoryText.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty or null text leaves the current filter in place; clearFilter is the way to reset it.
	 */
	protected void filterString(String s) {
		if (adapter != null && !TextUtils.isEmpty(s)) {
			adapter.getFilter().filter(s);
		}
	}

	/**
	 * An empty constraint takes performFiltering's no-query branch, which restores every contact.
	 */
	private void clearFilter() {
		if (adapter != null) {
			adapter.getFilter().filter("");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		cancelButton.setEnabled(true);
		// Search-first screens open with the keyboard shown. Otherwise the directory is loaded,
		// which downloads only when the parser has no contacts, so returning from contact details
		// keeps the list.
		if (!isShowWholeDirectory && !ApplicationController.isAccessibilityEnabled()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			searchText.requestFocus();
		} else {
			retrieveFeed();
			if (noCategory) {
				callnoSchools();
			}
		}
	}

	/**
	 * After the no-data dialog, only whole-directory screens retry the download.
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		if (isShowWholeDirectory) {
			retrieveFeed();
		}
	}

	/**
	 * Holds the loaded contacts. Both retrieveFeed variants replace it with a new instance before
	 * downloading, and setList and onClick read its list directly.
	 */
	private DirectoryFeedParser feedParser = new DirectoryFeedParser();
	private boolean useDirectoryUserId = false;
	private boolean useDirectoryPassword = false;
	private String userid = null;
	private String password = null;
	private String tagname = null;
	private DownloadOrRetreiveTask downloadTask;
	private boolean useServerSearch = false;

	/**
	 * Downloads the full directory only when the parser holds no contacts; the response goes to
	 * onFeedRetrevied.
	 */
	void retrieveFeed() {
		// In district mode, unless returning from contact details, a new parser replaces the
		// loaded one before the emptiness check below.
		if (ApplicationController.isDistrictApp && isDistrict && !fromDetails) {
			feedParser = new DirectoryFeedParser();
		}
		if(ApplicationController.isDistrictApp && isDistrict && fromDetails){
			list.setVisibility(View.VISIBLE);
		}
		if(feedParser.getData()== null || feedParser.getData().isEmpty()){
			list.setVisibility(View.INVISIBLE);
			backgroundTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			feedParser = new DirectoryFeedParser();
			isSearchMode = false;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			// Reset before building the URL, because getFeedRequestURL sets it when a district
			// request has no school pair; it has then already shown the empty view, and no
			// download starts.
			noCategory = false;
			String url = getFeedRequestURL();
			if (noCategory) {
				return;
			}
			// the password goes in the body of a POST, not in the URL
			ArrayList<NameValuePair> postparams = new ArrayList<NameValuePair>();
			// The password pair is added only in user-id mode with both credentials present, and
			// the request is a POST exactly when this pair was added, a GET otherwise.
			if (useDirectoryUserId && userid != null && password != null)
				postparams.add(new BasicNameValuePair("password", password));
			downloadTask = new DownloadOrRetreiveTask(this, TAG + "_" + mID, null, url, postparams,
					postparams.isEmpty() ? "GET" : "POST", feedParser, false, this);
			downloadTask.setGzipMode(true);
			downloadTask.execute();
		}
	}

	/**
	 * Server search for the given text. It always starts from a fresh parser, shows progress in
	 * place of the list, and disables the cancel button until fListener handles a successful
	 * response.
	 */
	void retrieveFeed(String query) {
		isSearchMode = true;
		cancelButton.setEnabled(false);
		feedParser = new DirectoryFeedParser();
		backgroundTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		list.setVisibility(View.INVISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		ArrayList<NameValuePair> postparams = new ArrayList<NameValuePair>();

		// Only the branches below that pass postparams send these pairs; their values can be null
		// when no credentials were supplied.
		postparams.add(new BasicNameValuePair("user", userid));
		postparams.add(new BasicNameValuePair("password", password));
		noCategory = false;
		String url = getFeedRequestURL(query);
		if (noCategory) {
			return;
		}
		
		// With both credentials present the request is a POST with postparams whenever
		// useDirectoryUserId is set. When server search is also on, the task's tag string adds the
		// user id, plus the password if useDirectoryPassword is set. Without credentials the
		// shorter constructor is used, which passes no parameters or method.
		if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(password)) {
			if (useDirectoryUserId && useDirectoryPassword
					&& useServerSearch) {
				downloadTask = new DownloadOrRetreiveTask(this, TAG + "_" + mID + userid + password,
						null, url, postparams, "POST", feedParser,true,fListener);

			} else if (useDirectoryUserId && useServerSearch) {
				downloadTask = new DownloadOrRetreiveTask(this, TAG + "_" + mID + userid,
						null, url, postparams, "POST", feedParser, true,fListener);

			} else {
				// the password goes in the body of a POST, not in the URL
				downloadTask = new DownloadOrRetreiveTask(this, TAG + "_" + mID, null, url, useDirectoryUserId ? postparams : null,
						useDirectoryUserId ? "POST" : "GET", feedParser, true,fListener);
			}
		} else {
			downloadTask = new DownloadOrRetreiveTask(this, TAG + "_" + mID, null, url,
					feedParser, true,fListener);
		}
		downloadTask.setGzipMode(true);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}
	/**
	 * Handles search responses. A 200 with contacts builds the list; a 200 with none re-enables
	 * cancel and shows "No Results Found"; any other status shows dialog 1.
	 */
	private OnFeedRetreivedListener fListener = new OnFeedRetreivedListener() {
		
		@Override
		public void onFeedRetrevied(int status) {
			if (status == 200) {				
				if (feedParser.getData().isEmpty()) {
					cancelButton.setEnabled(true);
					progressBar.setVisibility(View.INVISIBLE);
					Toast toast = Toast.makeText(context, "No Results Found",
							Toast.LENGTH_LONG);
					toast.show();
					backgroundTextView.setVisibility(View.VISIBLE);
				} else {
					setList();
				}
			} else {
				showDialog(1);
			}
			
		}
	};

	/**
	 * Builds the sectioned list from the parser's contacts, sorting and reordering them in place,
	 * then wires item clicks and the side index.
	 */
	void setList() {
		cancelButton.setEnabled(true);
		progressBar.setVisibility(View.GONE);
		backgroundTextView.setVisibility(View.GONE);
		List<Contact> contacts = feedParser.getData();
		// Sorts in place by Contact's natural order on the list returned by getData().
		synchronized (contacts) {
			Collections.sort(contacts);
		}
		insertionPoints.clear();
		// move the leading contacts whose names start with a digit to the end
		List<Contact> list = new ArrayList<Contact>();
		// Collects the leading run of contacts whose full name starts with a digit, skipping empty
		// first names and stopping at the first name that does not start with a digit.
		for(Contact contact:contacts){
			if(TextUtils.isEmpty(contact.getFirstName())){
				continue;
			}
			if(Character.isDigit(contact.getFullName().charAt(0))){
				list.add(contact);
			}else{
				break;
			}
		}
		// Each step removes index 0 and appends one collected contact: [1st Aid, 2nd Desk, Adams]
		// becomes [Adams, 1st Aid, 2nd Desk], so findSectionCount puts the '#' header after the
		// letters.
		for(int i= 0;i<list.size();i++){
			contacts.remove(0);
			contacts.add(list.get(i));
		}
		// insertionPoints is handed to the adapter by reference. publishResults later rewrites
		// this same map, so onClick's index jumps follow the filtered list.
		findSectionCount(contacts, insertionPoints);
		adapter = new CustomListAdapter(contacts, insertionPoints);
		if (listState != null) {
			this.list.onRestoreInstanceState(listState);
		}
		if (this.list != null) {
			this.list.setAdapter(adapter);
			getIndexList();
			displayIndex();
			// Opening a contact sets fromDetails, so the onResume that follows the return keeps
			// the loaded district list, and saves the scroll position for the next setList.
			this.list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					fromDetails = true;
					Intent i = new Intent(context, ContactDetails.class);
					// The clicked item is always a Contact, because isEnabled makes header rows
					// unclickable.
					i.putExtra("contact", (Contact) adapter.getItem(index));
					i.putExtra("intNatFormatting",feedParser.isInterNationalFormatting());
					startActivityForResult(i,0);
					listState = Directory.this.list.onSaveInstanceState();
					ApplicationController.sendTrackerEvent("Directory", "Contact Selected",
							((Contact) adapter.getItem(index)).getFullName(), 0);
				}
			});
			
			this.list.setVisibility(View.VISIBLE);
			indexLayout.setVisibility(View.VISIBLE);
			this.list.requestFocus();
		}
		progressBar.setVisibility(View.INVISIBLE);

		// With directory filtering on in the configuration, the forward button opens
		// DirectoryFilterActivity.
		if (configFeedParser.getParsedData().isDirectoryFilterOn()) {
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(getResources().getString(R.string.filters));
			forwardTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds one clickable letter view per mapIndex key; onClick handles all of them.
	 */
	private void displayIndex() {

		TextView textView;
		List<String> indexList = new ArrayList<String>(mapIndex.keySet());
		for (String index : indexList) {
			textView = (TextView) getLayoutInflater().inflate(R.layout.side_index_item, null);
			textView.setText(index);
			textView.setOnClickListener(this);
			// The cap is checked before each add, so the layout never exceeds 27 children. Views
			// from earlier calls stay, so once 27 exist a repeated setList adds none.
			if (indexLayout.getChildCount() >= 27) {
				break;
			}
			indexLayout.addView(textView);
		}
	}
	private void getIndexList(){
		String header[] =getResources().getStringArray(R.array.alphabet);
		mapIndex = new LinkedHashMap<String, Integer>();
		for (int i=0; i < header.length; i++) {
				// Keeps the first position of each letter; a repeated entry in the resource array
				// is ignored.
				if(mapIndex.get(header[i]) ==null){
					mapIndex.put(header[i], i);
				}
		}	
	}

	/**
	 * Maps list positions, headers included, to section letters; the adapter shares this map.
	 */
	private LinkedHashMap<Integer, Character> insertionPoints = new LinkedHashMap<Integer, Character>();

	/**
	 * Handles full-directory downloads started by retrieveFeed().
	 */
	@Override
	public void onFeedRetrevied(int errorCode) {
		if (errorCode == 200) {
			if (feedParser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context, "No data found!", Toast.LENGTH_SHORT);
				toast.show();
				backgroundTextView.setVisibility(View.VISIBLE);
				
				// District screens prompt for a school instead of showing no results, and the side
				// index is hidden only outside district mode.
				if(isDistrict)
					backgroundTextView.setText("Select a school from filter to see Directories");
				else{
					backgroundTextView.setText(getString(R.string.noresults));
					indexLayout.setVisibility(View.GONE);
				}
			} else {
				if (isSearchMode) {
					cancelButton.setEnabled(true);
				}
				setList();
			}
		} else {
			// Any non-200 status shows the no-data text, or the school prompt in district mode, in
			// place of the list.
			progressBar.setVisibility(View.GONE);
			backgroundTextView.setVisibility(View.VISIBLE);
			if(isDistrict)
				backgroundTextView.setText("Select a school from filter to see Directories");
			else 
				backgroundTextView.setText(getString(R.string.nodata));

		}
	}

	/**
	 * Interleaves header rows at the positions in headerInsertionPoints with contact rows.
	 * contacts is the full list; filteredContacts is the subset currently shown.
	 */
	private class CustomListAdapter extends BaseAdapter implements Filterable {
		public static final int TYPE_SECTION = 0;
		public static final int TYPE_TEXT = 1;
		private LinkedHashMap<Integer, Character> headerInsertionPoints;
		private List<Contact> contacts;
		private ArrayList<Contact> filteredContacts;

		public CustomListAdapter(List<Contact> contacts,
				LinkedHashMap<Integer, Character> headerInsertionPoints2) {
			super();
			this.headerInsertionPoints = headerInsertionPoints2;
			this.contacts = contacts;
			filteredContacts = new ArrayList<Contact>(contacts);
		}

		@Override
		public int getCount() {
			// Each header adds one row: 3 contacts under A and B give 5 rows.
			return headerInsertionPoints.size() + filteredContacts.size();
		}

		public int getFilteredItemsCount() {
			return filteredContacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Header positions return the letter as a String. Other positions subtract the headers
			// above them: with headers at 0 ('A') and 3 ('B') over [Adams, Allen, Baker], position
			// 4 has 2 headers before it, so realIndex 2 returns Baker. Positions past the list
			// return null.
			if (headerInsertionPoints != null && headerInsertionPoints.containsKey(position)) {
				return headerInsertionPoints.get(position).toString();
			} else {
				// figure out real index
				int realIndex = 0;
				for (int i = 0; i < position; i++) {
					if (headerInsertionPoints != null && headerInsertionPoints.containsKey(i))
						realIndex++;
				}
				realIndex = position - realIndex;
				if (realIndex < filteredContacts.size()) {
					return (filteredContacts.get(realIndex));
				}
				return null;
			}
		}

		@Override
		public boolean isEnabled(int position) {

			// Header rows are disabled so they ignore clicks; areAllItemsEnabled returning false
			// makes ListView consult this for every row.
			return !(headerInsertionPoints != null && headerInsertionPoints.containsKey(position));
		}

		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled header and contact views apart, so getView can reuse
			// convertView without checking which layout it holds.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (headerInsertionPoints != null && headerInsertionPoints.containsKey(position)) ? TYPE_SECTION
					: TYPE_TEXT;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int type = getItemViewType(position);

			switch (type) {
			case TYPE_SECTION:
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.directory_common_listheader, parent, false);
				}
				TextView textView = (TextView) v.findViewById(R.id.directory_listheader_header);
				if (textView != null) {
					String headerText = (String) getItem(position);
					textView.setText(headerText);
				}
				break;
			case TYPE_TEXT:
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.directory_common_listrow, null);
				}
				TextView listTextView = (TextView) v.findViewById(R.id.directory_listrow_entry);
				// A null item, one past the end of the filtered list, renders as an empty row.
				if (getItem(position) != null) {
					if (listTextView != null) {
						listTextView.setText((((Contact) getItem(position)).getFullName()));
					}
				} else {
					if (listTextView != null) {
						listTextView.setText("");
					}
				}

			default:
				break;
			}

			return v;
		}

		// =============================================Filter functions============================================
		@Override
		public android.widget.Filter getFilter() {
			// Each call creates a new filter and stores it in the static field filter;
			// filterString and clearFilter always go through here.
			filter = new DirectoryFilter();
			return filter;
		}

		private class DirectoryFilter extends android.widget.Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the Filter's worker thread and returns the matching contacts.
				FilterResults result = new FilterResults();
				ArrayList<Contact> data = new ArrayList<Contact>();
				// Filtering of the list based on full name, grade, tags, job title,
				// department and children happens here (uses search key)
				if (constraint != null && constraint.length() != 0) {
					String filterString = constraint.toString().toLowerCase();
					FilterResults filterResults = new FilterResults();

					String hayName;
					// Each contact is added at most once, at its first matching field: query "sci"
					// matches job title "Science Teacher". All six getters must return non-null,
					// since each result is lowercased.
					for (Contact h : contacts) {
						hayName = h.getFullName().toLowerCase();
						String title = h.getJobTitle().toLowerCase();
						String department = h.getDepartment().toLowerCase();
						String children = h.getChildren().toLowerCase();
						String grade = h.getGrade().toLowerCase();
						String tags = h.getTags().toLowerCase();
						if (hayName.contains(filterString)) {
							data.add(h);
						}else if (grade.contains(filterString)) {
							data.add(h);
						}else if (tags.contains(filterString)) {
							data.add(h);
						} else if (title.contains(filterString)) {
							data.add(h);
						} else if (department.contains(filterString)) {
							data.add(h);
						} else if (children.contains(filterString)) {
							data.add(h);
						}
					}
					filterResults.values = data;
					filterResults.count = data.size();
					result = filterResults;
				} else {
					// An empty query returns a copy of every contact, so later changes to
					// filteredContacts never touch the full list.
					synchronized (mLock) {
						result.values = new ArrayList<Contact>(contacts);
					}
					result.count = contacts.size();
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence charSequence, FilterResults results) {
				filteredContacts = (ArrayList<Contact>) results.values;
				headerInsertionPoints.clear();
				findSectionCount(filteredContacts, headerInsertionPoints);
				notifyDataSetChanged();
			}

		}
	}

	// =============================================Filter functions========================================================

	private class SearchTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			// The clear icon shows only while the field has text.
			imgSearch.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Local mode filters on every keystroke once the text has a non-space character and a
			// list exists, and resets the filter for empty or whitespace-only text. In server mode
			// nothing happens until the search action.
			if (s.length() > 0 && s.toString().trim().length() > 0 && adapter != null && !useServerSearch) {

					filterString(s.toString());

			} else {
				if (!useServerSearch) {
					clearFilter();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

	}

	/**
	 * Records, for each first letter, the combined-list position of its header, which is index
	 * plus the headers already placed. For [Adams, Allen, Baker], Adams puts 'A' at 0 and Baker
	 * puts 'B' at 2 + 1 = 3. All digit names share one '#' header placed before the first of them.
	 * Contacts with an empty first name are neither sectioned nor counted. Returns the number of
	 * headers.
	 */
	private int findSectionCount(List<Contact> contacts,
			LinkedHashMap<Integer, Character> headerInsertPoints) {
		headerInsertPoints.clear();
		synchronized (mLock) {
			int sections = 0;
			int index = 0;
			boolean isDigitSectionAdded = false;
			for (Contact contact : contacts) {
				if(TextUtils.isEmpty(contact.getFirstName())){
					continue;
				}
				char currentFirstChar = contact.getFullName().toUpperCase().charAt(0);
				// A letter that already has a header gets no second one, even if it reappears
				// later in the list.
				if (!headerInsertPoints.containsValue(currentFirstChar) && !Character.isDigit(currentFirstChar)) {
					sections++;
					headerInsertPoints.put(index + sections - 1, currentFirstChar);
				}else if (Character.isDigit(currentFirstChar) && !isDigitSectionAdded){
					headerInsertPoints.put(index + sections, '#');
					isDigitSectionAdded = true;
					sections++;
				}
				index++;
			}
			return sections;
		}
	}
	@Override
	protected void onBackButtonPressed(View v) {
		// Returns RESULT_OK to the caller and closes the screen.
		setResult(Activity.RESULT_OK);
		finish();
		
	}
	@Override
	protected void onForwardButtonPressed(View v) {
		
		super.onForwardButtonPressed(v);
		// In district mode, opening the school picker resets both static flags, so the next
		// retrieveFeed starts from a fresh parser. Otherwise DirectoryFilterActivity opens with
		// REQUEST_FILTER, which onActivityResult handles.
		if (ApplicationController.isDistrictApp && isDistrict) {
			noCategory = false;
			fromDetails = false;
			searchText.setText("");
			Intent intent_ = new Intent(context,
					SchoolCategoryListActivity.class);
			intent_.putExtra("ModuleID", Integer.valueOf(mID));
			startActivityForResult(intent_,0);
		} else {
			Intent intent = new Intent(this, DirectoryFilterActivity.class);
			intent.putExtra("Title", forwardTextView.getText().toString());
			intent.putExtra("username", userid);
			intent.putExtra("ModuleID",
					getIntent().getIntExtra("ModuleID", ActivityPicker.DIRECTORY));
			startActivityForResult(intent, REQUEST_FILTER);
		}
		
	}

	/**
	 * Builds the full-directory URL. In user-id mode with a user id it sends username, plus tag
	 * and mid when present. Otherwise it sends mid, and tag with it, only when mID is set, and the
	 * bare feed URL when it is not. District requests also need SchoolDataReader's school pair;
	 * when there is none, the empty view is shown and noCategory tells the caller to skip the
	 * download.
	 */
	private String getFeedRequestURL() {
		if(useDirectoryUserId && userid != null){
			BasicNameValuePair useridpair = new BasicNameValuePair("username", userid);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(useridpair);
			if(tagname != null){
				BasicNameValuePair tagPair = new BasicNameValuePair("tag", tagname);
				nameValuePairs.add(tagPair);
			}
			if(mID != null){
				BasicNameValuePair midPair = new BasicNameValuePair("mid", mID);
				nameValuePairs.add(midPair);
			}
			if (ApplicationController.isDistrictApp && isDistrict) {
				
				BasicNameValuePair schoolFeedParmsPair = SchoolDataReader.getSchoolFeedParms(context,String.valueOf(mID));
				if(schoolFeedParmsPair==null){
					progressBar.setVisibility(View.GONE);
					TextView empty = (TextView) findViewById(R.id.empty);
					empty.setText(getResources().getString(R.string.empty_text) + " " + title);
					list.setEmptyView(empty);
					list.setAdapter(null);
					noCategory = true;
				}else {					
					nameValuePairs.add(schoolFeedParmsPair);
				}
				
			}
			return Utils.buildFeedUrl(this, R.string.directoryFeed, nameValuePairs);
		} else {
			SchoolDataReader schoolDataReader = new SchoolDataReader(context);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (ApplicationController.isDistrictApp && isDistrict) {
				
				BasicNameValuePair schoolFeedParmsPair = SchoolDataReader.getSchoolFeedParms(context,String.valueOf(mID));
				if(schoolFeedParmsPair==null){
					progressBar.setVisibility(View.GONE);
					TextView empty = (TextView) findViewById(R.id.empty);
					empty.setText(getResources().getString(R.string.empty_text) + " " + title);
					list.setEmptyView(empty);
					list.setAdapter(null);
					noCategory = true;
				}else {					
					nameValuePairs.add(schoolFeedParmsPair);
				}
				
				
			}
			if(mID != null){
				BasicNameValuePair midPair = new BasicNameValuePair("mid", mID);
				nameValuePairs.add(midPair);
				if(tagname != null){
					BasicNameValuePair tagPair = new BasicNameValuePair("tag", tagname);
					nameValuePairs.add(tagPair);
				}
				
				return Utils.buildFeedUrl(this, R.string.directoryFeed, nameValuePairs);
			}
			return Utils.buildFeedUrl(this, R.string.directoryFeed);
		}
	}

	/**
	 * Builds the search URL from q and mid, plus username and tag in user-id mode with a user id;
	 * both branches add the same pairs. District requests add a comma-joined "schools" list: ids
	 * 12 and 15 give "12,15".
	 */
	private String getFeedRequestURL(String query) {
		BasicNameValuePair qpair = new BasicNameValuePair("q", query);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(qpair);
		if ( mID != null) {
			BasicNameValuePair midPair = new BasicNameValuePair("mid", mID);
			nameValuePairs.add(midPair);
		}
		if (useDirectoryUserId && userid != null && password != null) {
			BasicNameValuePair useridpair = new BasicNameValuePair("username", userid);
			nameValuePairs.add(useridpair);
			if (tagname != null) {
				BasicNameValuePair tagPair = new BasicNameValuePair("tag", tagname);
				nameValuePairs.add(tagPair);
			}
		} else if (useDirectoryUserId) {
			if (userid != null) {
				BasicNameValuePair useridpair = new BasicNameValuePair("username", userid);
				nameValuePairs.add(useridpair);
				if (tagname != null) {
					BasicNameValuePair tagPair = new BasicNameValuePair("tag", tagname);
					nameValuePairs.add(tagPair);
				}
			}
		}
		SchoolDataReader schoolDataReader = new SchoolDataReader(context);
		if (ApplicationController.isDistrictApp && isDistrict) {
			List<String> alldata = schoolDataReader.getSchoolIds();
			// With no saved school ids, schools=0 is sent. Saved categories for this module are
			// used when present. If none were ever saved, every school is cached as a category and
			// the cache is read back. An empty category list sets noCategory, so the search is
			// skipped.
			if(alldata!=null && !alldata.isEmpty()){
				List<String> catData = SchoolDataReader.getSavedCategories(context, mID);
				if(catData == null){
					List<School> schoolList = schoolDataReader.getSchoolList();
					for(School school:schoolList){
						SchoolDataReader.cacheCategoryList(context, mID, "999", ""+school.getSchoolID(), school.getDisplayName());
					}
					catData = SchoolDataReader.readCategoryfromCache(context, mID,null, "0");
					if(!catData.isEmpty()){
						String schoolIds = TextUtils.join(",", catData);
						BasicNameValuePair schoolPair = new BasicNameValuePair("schools", schoolIds);
						nameValuePairs.add(schoolPair);
					}else{
						noCategory=true;
					}
				}
				else if(catData.isEmpty()){
					noCategory=true;
				}else {
					String schoolIds = TextUtils.join(",", catData);
					BasicNameValuePair schoolPair = new BasicNameValuePair("schools", schoolIds);
					nameValuePairs.add(schoolPair);
				}
			
			}else{
				BasicNameValuePair schoolPair = new BasicNameValuePair("schools", "0");
				nameValuePairs.add(schoolPair);
			}
				
		}
		return Utils.buildFeedUrl(this, R.string.directoryFeed, nameValuePairs);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A filter result updates tag and user and clears the loaded contacts, so the onResume
		// that follows this callback downloads the directory again on whole-directory screens.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_FILTER:
				tagname = data.getExtras().getString("tagname", null);
				userid = data.getExtras().getString("username", null);
				feedParser.getData().clear();
				break;
			}
		}

	}
	private static CustomListAdapter.DirectoryFilter filter;
	@Override
	public void onClick(View v) {
		String selectedIndex = ((TextView) v).getText().toString();
		// "#" jumps to the digit section, which setList moves to the end. If the first contact
		// from getData() starts with a letter, the list scrolls past its last row; otherwise it
		// scrolls to the top. An empty full name on that contact stops the jump.
		if (selectedIndex.equalsIgnoreCase("#")) {
			List<Contact> contacts = feedParser.getData();
			if (contacts != null && contacts.size() > 0) {
				Contact contact = contacts.get(0);
				if (TextUtils.isEmpty(contact.getFullName())) {
					return;
				} else {
					if (Character.isLetter(contact.getFullName().charAt(0))) {
						list.setSelection(list.getAdapter().getCount());
					}else{
						list.setSelection(0);
					}
				}
			}
			return;
		}
		// Other letters scroll to their header's position; a letter without a section does
		// nothing.
		for (Entry<Integer,Character> entry : insertionPoints.entrySet()) {
			if (selectedIndex.equalsIgnoreCase(String.valueOf(entry.getValue()))) {
				list.setSelection(entry.getKey());
				break;
			}
		}
	}

	/**
	 * Shows the empty text with the screen title in place of the list and removes the adapter.
	 */
	void callnoSchools(){
		progressBar.setVisibility(View.GONE);
		TextView empty = (TextView) findViewById(R.id.empty);
		empty.setText(getResources().getString(R.string.empty_text) + " " + title);
		list.setEmptyView(empty);
		list.setAdapter(null);
	}
	
	
	/**
	 * Lists the categories passed in the launching intent by tag name. Picking one sets tagname
	 * and, unless it equals the shown label, updates the label and reruns the server search with
	 * the current text.
	 */
	private void showCategoryDialog(){
        LayoutInflater categoryListInflater = LayoutInflater.from(context);
        final View categoryListView = categoryListInflater.inflate(R.layout.directory_filter_layout, null);
        categoryListView.findViewById(R.id.filter_header_layout).setVisibility(View.GONE);
        categoryListView.findViewById(R.id.directory_filter_list).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        List<Category> categories = getIntent().getParcelableArrayListExtra("categories");
        getIntent().getIntExtra("cat_pos", 0);
        List<String> names = new ArrayList<String>();
        for(Category cat:categories){
        	names.add(cat.getTagname());
        }
        ListView  listView = (ListView)categoryListView.findViewById(R.id.listView_Groups);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,names);
        listView.setAdapter(arrayAdapter);
        AlertDialog.Builder filterDailogBuilder = new AlertDialog.Builder(context);
        filterDailogBuilder.setView(categoryListView);
        final AlertDialog dialog = filterDailogBuilder.create();
        dialog.show();
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	
            	tagname = parent.getItemAtPosition(position).toString();
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            	
				dialog.dismiss();
				// The label is the text onCreate may have shortened for names over nine
				// characters, so such a name differs from it and searches again.
				if(tagname.equals(tvCategoryText.getText().toString())){
					return ;
				}
            	tvCategoryText.setText(tagname);
				ApplicationController.sendTrackerEvent("Directory", "Directory Searched" ,"Search",0);
				retrieveFeed(searchText.getText().toString());
				
            	
            }
        });
	}
}
