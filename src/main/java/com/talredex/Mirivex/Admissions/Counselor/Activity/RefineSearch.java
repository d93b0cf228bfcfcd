/*
 * Shows a form for narrowing a counselor search by zip code, state, country and, when a resource
 * flag allows it, high school. onCreate wires the spinners and the zip field. Choosing a state or
 * editing the zip starts a RetreiveSchoolTask, and its results come back through onSchoolRetreived
 * to fill the high-school spinner. The spinner listeners store the current selections in the
 * state, country and highschool fields, which performSearch reads. performSearch, run by the
 * search button or the keyboard's search action, disables the form and runs a
 * RetreiveCounselorTask. onCounselorsRetreived then re-enables the form, stores the results in
 * CounselorListHolder and opens the next screen; onDestroy cancels whichever tasks exist.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Model.School;
import com.talredex.Mirivex.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Mirivex.Admissions.Counselor.OnSchoolRetrievedListener;
import com.talredex.Mirivex.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Mirivex.Admissions.Counselor.RetreiveSchoolTask;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as its own click handler and as the callback target of both retrieval tasks, which
 * receive this instance in getHighSchools and performSearch.
 */
public class RefineSearch extends BaseFrameActivity implements OnClickListener,
		OnSchoolRetrievedListener, OnCounselorRetreivedListener {

	private static final String TAG = "RefineSearchActivity";
	/**
	 * These ids, together with DIALOG_NO_NET (0), are passed to showDialog and resolved in
	 * onCreateDialog, so the three values must stay distinct.
	 */
	protected static final int DIALOG_NO_DATA = 1;
	protected static final int DIALOG_HIGHSCHOOL = 2;
	private Spinner spinnerState;
	private Spinner spinnerCountry;
	private Spinner spinnerHighschool;
	/**
	 * Holds the string form of the current spinner selection; it is null until that spinner's
	 * listener first fires, which performSearch allows for through TextUtils.isEmpty.
	 */
	private String state;
	private String country;
	private String highschool;
	private ArrayAdapter<CharSequence> stateAdapter;
	private ArrayAdapter<CharSequence> countryAdapter;
	private ArrayAdapter<School> highschoolAdapter;
	private EditText zipCodeEdit;
	private RetreiveCounselorTask retreiveCounselorTask;
	/**
	 * Replaced wholesale by each successful school lookup.
	 */
	private ArrayList<School> schoolList = new ArrayList<School>();
	private RetreiveSchoolTask retreiveSchoolTask;
	private static final int DIALOG_NO_NET = 0;
	/**
	 * Read once from a string resource; when false, the high-school row is hidden and
	 * getHighSchools returns at once.
	 */
	private boolean showHighSchools;
	private TextView refineSearchText;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.admissions_counselor_refinesearch_main);

		// Set the screen title
		this.setActivityTitle(R.string.refinedsearchheading);

		// The launching intent must carry extras with a "calledfrom" string, because both are
		// dereferenced without a check.
		final Bundle data = this.getIntent().getExtras();

		// If navigation is from Counselor Home (Find Counselor)
		if (data.getString("calledfrom").equalsIgnoreCase("FindCounselor"))
			this.setActivityTitle(this.getResources().getString(
					R.string.advancedsearchheading));

		refineSearchText = (TextView) findViewById(R.id.admissions_refinesearch_main_textViewHeader);
		data.getInt("ModuleID");

		refineSearchText.setText(ThemeManager.getCustomText("narrowsearch"));

		final String zip = data.getString("zipcode");

		// The comparison ignores case, so a resource value of "TRUE" also enables the high-school
		// row.
		showHighSchools = getResources().getString(R.string.showHighSchools)
				.equalsIgnoreCase("true");

		spinnerState = (Spinner) findViewById(R.id.admissions_refinesearch_main_spinnerState);
		stateAdapter = ArrayAdapter
				.createFromResource(this, R.array.stateList,
						android.R.layout.simple_spinner_item);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerState.setAdapter(stateAdapter);
		spinnerState
				.setOnItemSelectedListener(spinnerStateItemSelectedListener);

		// Making the spinners focusable in touch mode lets them take focus, so the shared focus
		// listener can hide the keyboard when the user moves to them.
		spinnerState.setFocusable(true);
		spinnerState.setFocusableInTouchMode(true);
		spinnerState.setOnFocusChangeListener(spinnerItemFocusedListener);

		spinnerCountry = (Spinner) findViewById(R.id.admissions_refinesearch_main_spinnerCountry);
		countryAdapter = ArrayAdapter
				.createFromResource(this, R.array.countries,
						android.R.layout.simple_spinner_item);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(countryAdapter);
		spinnerCountry
				.setOnItemSelectedListener(spinnerCountryItemSelectedListener);

		spinnerCountry.setFocusable(true);
		spinnerCountry.setFocusableInTouchMode(true);
		spinnerCountry.setOnFocusChangeListener(spinnerItemFocusedListener);

		spinnerHighschool = (Spinner) findViewById(R.id.admissions_refinesearch_main_spinnerHS);
		// Created even when high schools are hidden, so the field is never null; it is only
		// attached to the spinner when the flag is on.
		highschoolAdapter = new ArrayAdapter<School>(
				RefineSearch.this, android.R.layout.simple_spinner_item);

		if (showHighSchools) {
			highschoolAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerHighschool.setAdapter(highschoolAdapter);
			// Stays disabled until a school lookup returns at least one school.
			spinnerHighschool.setEnabled(false);
			spinnerHighschool
					.setOnItemSelectedListener(spinnerHighschoolItemSelectedListener);

			spinnerHighschool.setFocusable(true);
			spinnerHighschool.setFocusableInTouchMode(true);
			spinnerHighschool.setOnFocusChangeListener(spinnerItemFocusedListener);
		} else {
			findViewById(R.id.admissions_refinesearch_main_tableHS).setVisibility(View.GONE);;
		}

		zipCodeEdit = (EditText) findViewById(R.id.admissions_refinesearch_main_zipCodeEdit);
		zipCodeEdit
				.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

		zipCodeEdit.setOnClickListener(this);
		// The watcher is attached before setText, so filling in the incoming zip immediately fires
		// afterTextChanged and starts a school lookup for that zip.
		zipCodeEdit.addTextChangedListener(zipcodeWatcher);
		zipCodeEdit.setText(zip);
		

		// The keyboard's search key runs the same performSearch as the button, and returning true
		// consumes the action.
		zipCodeEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);  
		zipCodeEdit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if( actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					return true;
				}
				return false;
			}
		});
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		findViewById(R.id.admissions_refinesearch_main_buttonSearch).setOnClickListener(this);
		
		findViewById(R.id.admissions_refinesearch_main_buttonSearch).setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	        	
	            if(!hasFocus) {
	                if(bb.hasFocus()) {
	                    bb.onFocusChanged(true);
	                }
	            }
	            else {
	                bb.refreshView();
	            }
	        }
	    });

		// Set listeners for each rows in the form
		findViewById(R.id.admissions_refinesearch_main_staterow)
				.setOnClickListener(this);
		findViewById(R.id.admissions_refinesearch_main_zipcoderow)
				.setOnClickListener(this);
		findViewById(R.id.admissions_refinesearch_main_countryrow)
				.setOnClickListener(this);
		findViewById(R.id.admissions_refinesearch_main_highschoolrow)
				.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		
		// Cancelling here keeps a task that is still running from calling back into this finished
		// screen.
		super.onDestroy();
		
		if(retreiveCounselorTask != null){
			retreiveCounselorTask.cancel(true);
		}
		if(retreiveSchoolTask != null){
			retreiveSchoolTask.cancel(true);
		}
	}

	/**
	 * this method creates a dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id builds a dialog with a fixed message and an Ok button that only dismisses it;
		// with the legacy showDialog API the created dialog is reused for later calls with the
		// same id.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_NO_NET:
			builder.setMessage(
					this.getResources().getString(R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();

		case DIALOG_NO_DATA:
			builder.setMessage(this.getResources().getString(R.string.missingfields))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();

		case DIALOG_HIGHSCHOOL:
			builder.setMessage(this.getResources().getString(R.string.nohsdata))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();

		// Unknown ids yield no dialog.
		default:
			return null;
		}
	}

	/**
	 * this method retrieves high schools from the web service
	 */
	private void getHighSchools(String state, String zipcode) {
		if(!showHighSchools)
			return;
		// Clearing first removes stale schools whether or not a new lookup follows.
		highschoolAdapter.clear();

		// Both inputs empty means there is nothing to look up. For example, deleting the last zip
		// digit while the state is "" disables the spinner and sends no request.
		if (state.equalsIgnoreCase("") && zipcode.equalsIgnoreCase(""))
			spinnerHighschool.setEnabled(false);
		else {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("state", state);
			parameters.put("zipcode", zipcode);
			String feedURL = Utils.buildFeedUrl(this,
					R.string.getHighSchools, parameters);

			// Each call creates a new task and overwrites the field, so only the latest task is
			// cancelled in onDestroy. Earlier ones keep running, and their results still reach
			// onSchoolRetreived.
			retreiveSchoolTask = new RetreiveSchoolTask(
					RefineSearch.this);

			retreiveSchoolTask.execute(feedURL);
		}
	}

	/**
	 * performs search
	 */
	public void performSearch() {
		// Searching with all four criteria empty does nothing and gives no feedback.
		if (TextUtils.isEmpty(zipCodeEdit.getText().toString())
				&& TextUtils.isEmpty(country)
				&& TextUtils.isEmpty(state)
				&& TextUtils.isEmpty(highschool))
			return;
		
		// Disabling the inputs and the button blocks a second search while this one runs;
		// onCounselorsRetreived turns them back on.
		zipCodeEdit.setEnabled(false);
		spinnerCountry.setEnabled(false);
		spinnerHighschool.setEnabled(false);
		spinnerState.setEnabled(false);
		findViewById(
				R.id.admissions_refinesearch_main_buttonSearch)
				.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);

		retreiveCounselorTask = new RetreiveCounselorTask(
				RefineSearch.this, this);
		// The zip is only passed when it is non-empty, while country, state and high school are
		// passed as they are, even when null or empty.
		if (zipCodeEdit.getText().length() > 0)
			retreiveCounselorTask.setZip(zipCodeEdit.getText()
					.toString());
		retreiveCounselorTask.setCountry(country);
		retreiveCounselorTask.setState(state);
		retreiveCounselorTask.setHighSchool(highschool);

		retreiveCounselorTask.execute();
	}

	/**
	 * onClick listener for the buttons
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.admissions_refinesearch_main_buttonSearch) {
			performSearch();
		} else if (view.getId() == R.id.admissions_refinesearch_main_zipCodeEdit) {
			zipCodeEdit
					.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			zipCodeEdit.setCursorVisible(true);
		} else if (view.getId() == R.id.admissions_refinesearch_main_staterow) {
			// Click on any part of State row will perform a click on
			// the spinner itself
			spinnerState.performClick();
		} else if (view.getId() == R.id.admissions_refinesearch_main_zipcoderow) {
			zipCodeEdit
					.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			zipCodeEdit.setCursorVisible(true);
		} else if (view.getId() == R.id.admissions_refinesearch_main_countryrow) {
			// Click on any part of Country row will perform a click on
			// the spinner itself
			spinnerCountry.performClick();
		} else if (view.getId() == R.id.admissions_refinesearch_main_highschoolrow) {
			// Click on any part of HighSchool row will perform a click on
			// the spinner itself
			if (spinnerHighschool.isEnabled())
				spinnerHighschool.performClick();
			else if (state.equals("")
					&& zipCodeEdit.getText().toString().equals(""))
				showDialog(DIALOG_NO_DATA);
			else
				showDialog(DIALOG_HIGHSCHOOL);
		}
	}

	/**
	 * handles on school retrieved
	 */
	@Override
	public void onSchoolRetreived(ArrayList<School> schoolList, int status) {
		// A status of -1 is treated as failure, and the adapter and spinner are then left as they
		// were.
		if (status != -1) {
			this.schoolList = schoolList;
			highschoolAdapter.clear();
			// A blank School is placed first, ahead of the results, so three returned schools give
			// the spinner four entries.
			School empty = new School();
			highschoolAdapter.add(empty);

			if (this.schoolList.size() > 0) {
				Iterator<School> school = this.schoolList.iterator();
				while (school.hasNext()) {
					highschoolAdapter.add(school.next());
				}
				spinnerHighschool.setEnabled(true);
			} else
				spinnerHighschool.setEnabled(false);

			highschoolAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * handles on counselors retrieved
	 */
	@Override
	public void onCounselorsRetreived(ArrayList<Counselor> counselorList,
			int status) {
		// The controls are restored before the status is checked, so the form becomes usable again
		// after failure as well as success.
		progressBar.setVisibility(View.GONE);
		zipCodeEdit.setEnabled(true);
		spinnerCountry.setEnabled(true);
		spinnerHighschool.setEnabled(true);
		spinnerState.setEnabled(true);
		findViewById(R.id.admissions_refinesearch_main_buttonSearch)
				.setEnabled(true);
		if (status != -1) {
			// The results go into the shared CounselorListHolder, and only a GUID or the zip text
			// travels in the intent.
			CounselorListHolder.getInstance().setSearchResults(counselorList);
			if (CounselorListHolder.getInstance().getSearchResults().size() > 0) {
				// Exactly one match opens its details directly. Two or more open the list screen,
				// and its searchQuery is the zip text, which is empty when only other criteria
				// were used.
				if (CounselorListHolder.getInstance().getSearchResults().size() == 1) {
					Intent intent = new Intent(RefineSearch.this,
							CounselorDetails.class);
					intent.putExtra(
							"counselorGuid",
							CounselorListHolder.getInstance().getSearchResults()
									.get(0).getIServGUID());
					RefineSearch.this.startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(RefineSearch.this,
							CounselorSearchList.class);
					intent.putExtra("searchQuery", zipCodeEdit.getText().toString());
					RefineSearch.this.startActivityForResult(intent, 0);
				}
			} else {
				// The wording of the message depends on whether the counselorheading resource
				// equals "Counselor".
				if( getResources().getString(R.string.counselorheading).equals("Counselor"))
					Toast.makeText(this, "No counselors found",
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, "No results found",
							Toast.LENGTH_LONG).show();
			}
		} else {
			// A status of -1 is reported as a network problem.
			showDialog(DIALOG_NO_NET);

		}

	}

	/**
	 * Every edit starts a new lookup with an empty state, so a zip lookup ignores the selected
	 * state. For example, typing 12345 starts five lookups, for "1", "12", "123", "1234" and
	 * "12345".
	 */
	private TextWatcher zipcodeWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			String zip = s.toString();
			getHighSchools("", zip);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * listener on state item selection
	 */
	private OnItemSelectedListener spinnerStateItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(
				android.widget.AdapterView<?> parent,
				View arg1, int pos, long arg3) {
			// The state is stored before the lookup so that performSearch and onClick see the same
			// value, and the lookup pairs it with the zip currently in the field.
			state = (parent.getItemAtPosition(pos).toString());
			getHighSchools(state, zipCodeEdit.getText().toString());
		}

		@Override
		public void onNothingSelected(
				android.widget.AdapterView<?> arg0) {
		}
	};

	/*
	 * Hides the soft keyboard whenever a spinner's focus changes.
	 */
	private View.OnFocusChangeListener spinnerItemFocusedListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The keyboard is hidden on both gaining and losing focus, since hasFocus is not
			// checked.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(zipCodeEdit.getWindowToken(), 0);
		}
	};

	/**
	 * listener for country item selection
	 */
	private OnItemSelectedListener spinnerCountryItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(
				android.widget.AdapterView<?> parent,
				View arg1, int pos, long arg3) {
			// The stored value is the selected row's text, which performSearch passes on to the
			// counselor task.
			country = (parent.getItemAtPosition(pos).toString());
		}

		@Override
		public void onNothingSelected(
				android.widget.AdapterView<?> arg0) {

		}
	};

	/**
	 * listener for high school item selection
	 */
	private OnItemSelectedListener spinnerHighschoolItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(
				android.widget.AdapterView<?> parent,
				View arg1, int pos, long arg3) {
			// Stores the selected School's string form, so the blank first entry gives whatever an
			// empty School renders as.
			highschool = (parent.getItemAtPosition(pos).toString());
		}

		@Override
		public void onNothingSelected(
				android.widget.AdapterView<?> arg0) {

		}
	};

	@Override
	protected void onBackButtonPressed(View view) {
		// Leaving by the back button reports RESULT_CANCELED to the screen that started this one.
		this.setResult(RESULT_CANCELED);
		finish();
	}
	
}
