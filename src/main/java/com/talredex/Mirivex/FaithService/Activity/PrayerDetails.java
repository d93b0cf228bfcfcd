/*
 * Shows one prayer's title and plain text, read from the "prayer" intent extra, under a screen
 * title taken from the "Title" extra or a default string. The text views are filled in each time
 * the window gains focus rather than in onCreate. When accessibility is on, both views are made
 * focusable and focus flows from the description toward the bottom bar.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FaithService.Model.Prayer;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

public class PrayerDetails extends BaseFrameActivity {

	private Prayer prayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prayer = (Prayer) getIntent().getExtras().get("prayer");
		setContentPane(R.layout.faithservice_prayerdetails_main);

		String str = getIntent().getStringExtra("Title");
		if (str == null)
			setActivityTitle(R.string.prayers_heading);
		else
			setActivityTitle(str);

	}

	public void setDetails() {
		TextView title = (TextView) findViewById(R.id.faithservice_prayer_title);
		title.setText((prayer.getTitle()));

		TextView description = (TextView) findViewById(R.id.faithservice_prayer_desc);
		if (!TextUtils.isEmpty(prayer.getPrayerText())) {
			// fromHtml followed by toString drops all markup, so "<b>Amen</b>" is shown as "Amen";
			// an empty or null text clears the view instead.
			description.setText(Html.fromHtml(prayer.getPrayerText()).toString());
		} else
			description.setText("");

		if (ApplicationController.isAccessibilityEnabled()) {
			Utils.enableFocus(context, title);
			Utils.enableFocus(context, description);
			setFocusFlowRightToBB(description, R.id.faithservice_prayer_desc);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs on every focus gain, for example after a dialog closes, so the views are
		// rebuilt from the same prayer each time.
		if (hasFocus)
			setDetails();
	}

}
