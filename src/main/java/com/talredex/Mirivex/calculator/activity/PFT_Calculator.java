/*
 * Computes a fitness test score live as the user types: every change to the age, an event value or
 * the gender runs calculate, which asks CalculatorDB for each event's points and the points
 * possible, then shows each event score and the composite with Pass or Fail. Tapping an event
 * label opens EventsList with the event index as request code; its result updates that event's
 * exemption and, for the run, the walk option and altitude group kept in exempt, walkEnabled and
 * group. The History button opens EventsHistory, and a screen started with the history extra shows
 * a saved MyScore without a save button.
 */
package com.talredex.Mirivex.calculator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.calculator.CalculatorDB;
import com.talredex.Mirivex.calculator.model.MyScore;
import com.talredex.Mirivex.calculator.model.ScoreData;

import java.util.List;
import java.util.Locale;

/**
 * Fitness test score calculator: the points of each event (body composition, run or walk,
 * push-ups, sit-ups) for the gender and age, the composite score and the result. Events may
 * be exempt; the run may be replaced by the walk and corrected for altitude (EventsList).
 * Scores are saved and shown again from the history (EventsHistory).
 */
public class PFT_Calculator extends BaseFrameActivity {

	/**
	 * The array index is the event number used throughout: it selects the field, score view and
	 * label, is sent as the request code, and names the event in CalculatorDB queries.
	 */
	private static final String[] EVENTS = {"Body Comp", "Run Time", "Push-ups", "Sit-ups"};
	/**
	 * Index of the run event in EVENTS, the only event with walk and altitude options.
	 */
	private static final int RUN = 1;
	/**
	 * Lies outside 0 to 3, so onActivityResult can tell the history result apart from an event
	 * result.
	 */
	private static final int REQUEST_HISTORY = 100;
	/**
	 * Composite percentage needed to pass.
	 */
	private static final double PASSING_SCORE = 75;

	/**
	 * These three arrays follow EVENTS order, one view id per event.
	 */
	private final int[] labelIds = {R.id.pft_bodycomp_label, R.id.pft_runtime_label, R.id.pft_pushups_label, R.id.pft_situps_label};
	private final int[] valueIds = {R.id.pft_bodycomp_value, R.id.pft_runtime_value, R.id.pft_pushups_value, R.id.pft_situps_value};
	private final int[] scoreIds = {R.id.pft_bodycomp_score, R.id.pft_runtime_score, R.id.pft_pushups_score, R.id.pft_situps_score};

	private final EditText[] valueEdits = new EditText[EVENTS.length];
	private final TextView[] scoreViews = new TextView[EVENTS.length];
	/**
	 * True for events marked exempt in EventsList; exempt events are left out of scoring and shown
	 * as EX.
	 */
	private final boolean[] exempt = new boolean[EVENTS.length];
	private boolean walkEnabled;
	/**
	 * Altitude group returned by EventsList for the run; 0 means no altitude correction.
	 */
	private int group;
	private boolean isHistory;
	/**
	 * Last composite computed by calculate, read by saveScore.
	 */
	private double compositeScore;

	private CalculatorDB db;
	private Spinner genderSpinner;
	private EditText ageEdit;
	private TextView totalView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.calculator_pft_main);
		String title = getIntent().getStringExtra("Title");
		setActivityTitle(title != null ? title : "PFT Calculator");
		db = new CalculatorDB(this);

		genderSpinner = (Spinner) findViewById(R.id.pft_gender);
		ArrayAdapter<String> genders = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[]{"Select", "Male", "Female"});
		genders.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(genders);
		ageEdit = (EditText) findViewById(R.id.pft_age);
		totalView = (TextView) findViewById(R.id.pft_total);

		for (int i = 0; i < EVENTS.length; i++) {
			// Copied to a final local so each label's listener keeps its own event index.
			final int event = i;
			valueEdits[i] = (EditText) findViewById(valueIds[i]);
			scoreViews[i] = (TextView) findViewById(scoreIds[i]);
			findViewById(labelIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEventTable(event);
				}
			});
		}

		// In history mode the saved score is loaded before the text watchers are attached below,
		// so filling the fields does not run calculate once per field.
		isHistory = getIntent().getBooleanExtra("history", false);
		if (isHistory) {
			showSavedScore((MyScore) getIntent().getSerializableExtra("score"));
			findViewById(R.id.pft_save).setVisibility(View.GONE);
		} else {
			// forwardTextView and forwardButton are inherited from BaseFrameActivity; here they
			// become the History button handled by onForwardButtonPressed.
			forwardTextView.setText("History");
			forwardTextView.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
			findViewById(R.id.pft_save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveScore();
				}
			});
		}

		// One watcher serves all five fields, and any edit recomputes every event.
		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void afterTextChanged(Editable s) {
				calculate();
			}
		};
		ageEdit.addTextChangedListener(watcher);
		for (EditText edit : valueEdits)
			edit.addTextChangedListener(watcher);
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				calculate();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Applies the exemption state to the fields, including any loaded from history, and runs
		// the first calculate.
		updateExemptions();
	}

	private String getGender() {
		// The spinner's first entry, Select, means no gender has been chosen yet.
		return genderSpinner.getSelectedItem().toString();
	}

	private String getAge() {
		return ageEdit.getText().toString().trim();
	}

	/**
	 * The value entered for an event, or "EX" when it is exempt
	 */
	private String getValue(int event) {
		return exempt[event] ? "EX" : valueEdits[event].getText().toString().trim();
	}

	/**
	 * Opens the scoring table of an event, with its exemption, walk and altitude options.
	 */
	private void showEventTable(int event) {
		// The scoring table depends on gender and age, so it is not opened without them.
		if (getGender().equalsIgnoreCase("Select") || TextUtils.isEmpty(getAge())) {
			Toast.makeText(this, "Please select the gender and enter the age", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, EventsList.class);
		intent.putExtra("event", EVENTS[event]);
		intent.putExtra("gender", getGender());
		intent.putExtra("age", getAge());
		// The entered value is sent as a number: a run time of 12:45 becomes 12.45, and unreadable
		// text becomes 0.
		intent.putExtra("score", toNumber(valueEdits[event].getText().toString()));
		intent.putExtra("exemption", exempt[event]);
		intent.putExtra("walk_exemption", event == RUN && walkEnabled);
		intent.putExtra("group", event == RUN ? group : 0);
		// The event index is the request code, which tells onActivityResult which event returned.
		startActivityForResult(intent, event);
	}

	private static double toNumber(String value) {
		try {
			// Turns the mm:ss separator into a decimal point, so 13:30 parses as 13.3; empty or
			// other unparseable text gives 0.
			return Double.parseDouble(value.trim().replace(":", "."));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		startActivityForResult(new Intent(this, EventsHistory.class), REQUEST_HISTORY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves all state unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == REQUEST_HISTORY) {
			String gender = data.getStringExtra("gender");
			for (int i = 0; i < genderSpinner.getCount(); i++) {
				if (genderSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(gender))
					genderSpinner.setSelection(i);
			}
			// The age extra is parsed as a number and truncated, so 25.0 and 25 both show as 25.
			ageEdit.setText(String.valueOf((int) toNumber(data.getStringExtra("age"))));
		} else if (requestCode < EVENTS.length) {
			// requestCode is the event index set in showEventTable, and the enabled extra is that
			// event's exemption.
			exempt[requestCode] = data.getBooleanExtra("enabled", false);
			if (requestCode == RUN) {
				// Only the run result carries the walk option and altitude group.
				walkEnabled = data.getBooleanExtra("walk_enabled", false);
				group = data.getIntExtra("group", 0);
			}
			// Refreshes the field states and recomputes the score with the new options.
			updateExemptions();
		}
	}

	private void updateExemptions() {
		for (int i = 0; i < EVENTS.length; i++) {
			// Exempt fields are disabled with an EX hint; any typed text stays, but getValue
			// ignores it.
			valueEdits[i].setEnabled(!exempt[i]);
			valueEdits[i].setHint(exempt[i] ? "EX" : "");
		}
		((TextView) findViewById(labelIds[RUN])).setText(walkEnabled ? "Walk Time (mm:ss)" : "Run Time (mm:ss)");
		if (walkEnabled)
			valueEdits[RUN].setHint("max " + db.getMaxWalkTime("Walk Time", getGender(), getAge(), group));
		calculate();
	}

	/**
	 * Points of each event and the composite score: the points earned over the points possible
	 * for the events that are not exempt (the walk is pass or fail only). The test is passed
	 * with a composite of 75 and every event passed.
	 */
	private void calculate() {
		String gender = getGender(), age = getAge();
		double earned = 0, possible = 0;
		// complete starts true only when gender and age are set, and turns false at the first
		// empty value of an event that is not exempt.
		boolean passed = true, complete = !gender.equalsIgnoreCase("Select") && !age.isEmpty();
		for (int i = 0; i < EVENTS.length; i++) {
			String value = getValue(i);
			// Exempt events add nothing to earned or possible and affect neither complete nor
			// passed.
			if (exempt[i]) {
				scoreViews[i].setText("EX");
				continue;
			}
			complete &= !value.isEmpty();
			// The walk is pass or fail only, so it adds no points to either total, but a failed
			// walk fails the whole test.
			if (i == RUN && walkEnabled) {
				boolean walkPassed = db.isWalkTimePassed(gender, age, "Walk Time", value, group);
				scoreViews[i].setText(value.isEmpty() ? "" : walkPassed ? "Pass" : "Fail");
				passed &= walkPassed;
				continue;
			}
			// The event's table is fetched only while every input so far is filled; when any is
			// missing the total line is blanked anyway. The score of its first row is counted as
			// the points possible for that event.
			List<ScoreData> table = complete ? db.getEventsList(EVENTS[i], gender, age, 0) : null;
			if (table != null)
				possible += table.get(0).getScore();
			double score = 0;
			// A positive altitude group uses the altitude-corrected run score instead of the plain
			// table lookup.
			if (i == RUN && group > 0) {
				score = db.getRunTimeScoreWithAltitude(gender, age, EVENTS[i], value, group);
			} else {
				List<ScoreData> scores = db.getEventScore(gender, age, EVENTS[i], value);
				if (scores != null)
					score = scores.get(0).getScore();
			}
			// An event scoring 0 counts as failed, and so does an empty or unmatched value, since
			// it scores 0.
			passed &= score > 0;
			earned += score;
			scoreViews[i].setText(value.isEmpty() ? "" : String.valueOf(score));
		}
		// Composite percentage: 80 earned of 100 possible gives 80.0, and with one event exempt,
		// possible sums only the other tables. With nothing possible it stays 0 rather than
		// dividing by zero.
		compositeScore = possible > 0 ? earned * 100 / possible : 0;
		// The total shows Pass only with a composite of at least 75 and no failed event.
		if (complete) {
			totalView.setText(String.format(Locale.US, "Composite score: %.1f  %s", compositeScore,
					passed && compositeScore >= PASSING_SCORE ? "Pass" : "Fail"));
		} else {
			totalView.setText("");
		}
	}

	private void saveScore() {
		// The total line is non-empty only when calculate found every field filled, so this check
		// also covers the events.
		if (getGender().equalsIgnoreCase("Select") || TextUtils.isEmpty(getAge()) || TextUtils.isEmpty(totalView.getText())) {
			Toast.makeText(this, "Please enter all the events", Toast.LENGTH_SHORT).show();
			return;
		}
		// Exempt events are passed as EX through getValue; the walk flag is stored as 1 or 0 and
		// the composite with one decimal.
		db.saveRecord(getAge(), getGender(), getValue(0), getValue(RUN), getValue(2), getValue(3),
				walkEnabled ? "1" : "0", group, String.format(Locale.US, "%.1f", compositeScore));
		Toast.makeText(this, "Score saved", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fills the calculator with a score of the history (exempt events are stored as -1).
	 */
	private void showSavedScore(MyScore score) {
		for (int i = 0; i < genderSpinner.getCount(); i++) {
			if (genderSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(score.getGender()))
				genderSpinner.setSelection(i);
		}
		// The saved age is a number and is shown truncated to a whole year.
		ageEdit.setText(String.valueOf((int) score.getAge()));
		double[] values = {score.getBodyComp(), score.getRunTime(), score.getPushUps(), score.getSitUps()};
		for (int i = 0; i < EVENTS.length; i++) {
			// A negative stored value marks the event exempt, and its field is left empty.
			exempt[i] = values[i] < 0;
			if (exempt[i])
				continue;
			// A run time such as 13.3 is formatted as 13.30 and shown as 13:30, which toNumber
			// reads back as 13.3.
			if (i == RUN)
				valueEdits[i].setText(String.format(Locale.US, "%.2f", values[i]).replace(".", ":"));
			else if (i == 0)
				valueEdits[i].setText(String.valueOf(values[i]));
			else
				valueEdits[i].setText(String.valueOf((int) values[i]));
		}
		walkEnabled = score.isWalkEnabled();
		group = score.getGroupId();
	}

	/**
	 * A score opened from the history hands its age and gender back to the calculator.
	 */
	private void finishHistory() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		// A history screen closes itself with RESULT_OK from both the on-screen back button and
		// the system back key.
		if (isHistory)
			finishHistory();
		else
			super.onBackButtonPressed(v);
	}

	@Override
	public void onBackPressed() {
		if (isHistory)
			finishHistory();
		else
			super.onBackPressed();
	}
}
