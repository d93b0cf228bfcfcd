/*
 * Shows the terms-of-use text in a single TextView, downloading and parsing it with a
 * TermofUseHandeler when the handler holds no parsed data yet. Each onResume calls retreiveFeed,
 * which either reuses the handler's list or starts an uncached DownloadOrRetreiveTask that reports
 * back through onFeedRetrevied. A status of 200 with data leads to setData, which flattens the
 * parsed lists into display text. An empty result or any other status hides the progress bar and
 * shows a dialog, and onNoDataDialogOKClicked retries the same path.
 */
package com.talredex.Mirivex.Info.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Info.Parser.TermofUseHandeler;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * The Class TermOfUse.
 */

public class TermOfUse extends BaseFrameActivity implements OnFeedRetreivedListener {
	ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
	/**
	 * Kept for the activity's lifetime, so its parsed list survives between resumes and later
	 * resumes skip the download.
	 */
	TermofUseHandeler termsParser = new TermofUseHandeler();
	/** The terms. */
	String data;
	private TextView term;

	/**
	 * On create.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	// this method is called at the time of creation of this activity
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentPane(R.layout.info_termsofuse_main);
		setActivityTitle(R.string.currentterms);
		term = (TextView) findViewById(R.id.info_termsofuse_text);

		if (ApplicationController.isAccessibilityEnabled()) {
			Utils.enableFocus(this, term);
			View topbarLeftArrow = this.findViewById(R.id.common_topbar_leftarrow);
			topbarLeftArrow.setNextFocusRightId(R.id.info_termsofuse_text);
			term.setNextFocusLeftId(R.id.common_topbar_leftarrow);
			setFocusFlowRightToBB(term, R.id.info_termsofuse_text);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}

	/**
	 * Uses the already parsed terms if present, otherwise downloads the feed.
	 */
	private void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// The handler's list stays null until a parse reaches its first element, so both checks
		// are needed before reusing it; reuse reports a 200 straight to onFeedRetrevied without
		// any network call.
		if (termsParser.getParsedData() != null && termsParser.getParsedData().size() != 0) {
			onFeedRetrevied(200);
		} else {

			downloadTask = new DownloadOrRetreiveTask(this, "terms", null, Utils.buildFeedUrl(this, R.string.termsOfUseFeed),
					termsParser, true, this);
			downloadTask.setCacheMode(false);
			downloadTask.execute();
		}

	}

	/**
	 * Sets the data.
	 */
	private void setData() {

		list = termsParser.getParsedData();
		// toString renders the nested lists as one string, and Windows line endings are then
		// normalised to plain newlines before the text is cut and shown.
		String str = list.toString().trim().replace("\r\n", "\n");
		// Cut off the fixed-length wrapper around the terms text
		data = str.substring(16, str.length() - 5);

		term.setText(data.trim());
		progressBar.setVisibility(View.GONE);
	}

	private DownloadOrRetreiveTask downloadTask;

	@Override
	public void onFeedRetrevied(int status) {
		if (status == 200) {
			if (termsParser.getParsedData().size() == 0) {
				progressBar.setVisibility(View.GONE);
				showDialog(0);
			} else {
				setData();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {

		retreiveFeed();

	}
}
