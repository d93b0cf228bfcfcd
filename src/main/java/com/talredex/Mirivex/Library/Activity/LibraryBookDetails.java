/*
 * Shows one library record passed in the intent extra "record": title, author, publisher and
 * status in the header, a cover image, and a details block placed below the gray line. The details
 * come either from the record's own description list (processDescription) or, when lookup is
 * enabled and the call number or book id is usable, from a lookup feed. In that case
 * DownloadOrRetreiveTask fetches the feed into LookUpFeedParser, and onFeedRetrevied hands the
 * result to processData. Both builders inflate the same block and row layouts and turn values
 * containing a link into a clickable span that opens URLWebView. With accessibility on,
 * setFocusToContent picks a focus order that depends on which of these paths ran.
 */
package com.talredex.Mirivex.Library.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Library.Model.Record;
import com.talredex.Mirivex.Library.Parser.LookUpFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;

public class LibraryBookDetails extends BaseFrameActivity implements OnFeedRetreivedListener {
	private Record record;
	private boolean isLookUpEnabled; // this boolean is used to check whether we
										// are carrying out lookup on call
										// number/bookID
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Read by setFocusToContent on every path that shows details, including ones where no lookup
	 * was started, so its data decides which focus order is used.
	 */
	private LookUpFeedParser parser = new LookUpFeedParser();
	private RelativeLayout detailSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.library_librarybookdetails_main);
		this.setActivityTitle(R.string.libraryBookDetails);
		detailSection = (RelativeLayout) findViewById(R.id.library_bookdetails_main_sectionlayout);

		// Get the object from the intent
		record = (Record) getIntent().getParcelableExtra("record");
		// Defaults to false, so a caller that omits the extra always gets the local description.
		isLookUpEnabled = getIntent().getBooleanExtra("isLookUpEnabled", false);
		// Display the objects attributes
		TextView title = (TextView) findViewById(R.id.library_bookdetails_main_bookTitle);
		TextView authors = (TextView) findViewById(R.id.library_bookdetails_main_bookAuthor);
		TextView publisher = (TextView) findViewById(R.id.library_bookdetails_main_bookPublisher);
		TextView status = (TextView) findViewById(R.id.library_bookdetails_main_bookStatus);
		title.setText(record.getBookTitle());
		authors.setText(record.getAuthor());
		// Each optional header field is hidden when its text comes out empty, so a blank author,
		// publisher or status line takes no space.
		if (authors.getText().length() == 0) {
			authors.setVisibility(View.GONE);
		}
		publisher.setText(record.getPublisher());
		if (publisher.getText().length() == 0) {
			publisher.setVisibility(View.GONE);
		}
		status.setText(record.getStatus());
		if (status.getText().length() == 0) {
			status.setVisibility(View.GONE);
		}
		// The match ignores case, so "Available" or "AVAILABLE" also turns the status green.
		if (record.getStatus().equalsIgnoreCase("available")) {
			status.setTextColor(getResources().getColor(R.color.solid_dark_green));
		}

		// Image URL
		ImageView img = (ImageView) findViewById(R.id.library_bookdetails_main_coverimage);
		img.setTag(record.getImageURL());
		// The tag is set even for an empty URL, but the image is only loaded when a URL is
		// present; its size comes from librarySize.
		if (record.getImageURL().length() > 0) {
			Utils.displayImage(record.getImageURL(), this, img, librarySize);
		}

		// Whether we are doing a lookup on bookID/callnumber
		if (!isLookUpEnabled)
			processDescription();
		else {
			// Lookup is skipped when the call number has at most three characters and there is no
			// book id. For example, call number "QA" with book id "" shows the local description,
			// while "QA76.9" or any non-empty book id goes to the feed.
			if (record.getCallNumber().length() <= 3 && record.getBookid().equals("")) {
				processDescription();
			} else {
				retreiveFeed();
			}
		}
	}

	/**
	 * Creates the feed url and calls a new downloadorRetrieve task
	 * */

	private void retreiveFeed() {
		// Get the feed link url string from strings.xml
		if (getResources().getString(R.string.libraryBookDetailsFeed).length() > 0) {
			// When the feed resource string is empty, no request is made, so no details block is
			// added and onFeedRetrevied is never called.
			String url;
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			// Only one query parameter is sent: a resource value of "true" sends the book id as
			// "b", and any other value sends the call number as "c".
			if (getResources().getString(R.string.libraryLookUpThroughBookID).equals("true")) {
				param.add(new BasicNameValuePair("b", record.getBookid()));
			} else {
				param.add(new BasicNameValuePair("c", record.getCallNumber()));

			}
			url = Utils.buildFeedUrl(this, R.string.libraryBookDetailsFeed, param);

			// The activity is passed as the listener, so the task's result arrives in
			// onFeedRetrevied.
			downloadTask = new DownloadOrRetreiveTask(this, "Library_Lookup", null, url, parser, true, this);
			downloadTask.setCacheMode(false); // No caching!
			downloadTask.execute();

		}

	}

	/**
	 * On the event when a feed is retrieved
	 * */

	@Override
	public void onFeedRetrevied(int status) {
		// A 200 with no parsed details leaves only the header and shows a toast, and
		// setFocusToContent runs so the focus order skips the missing block. Any other status
		// shows dialog 1.
		if (status == 200) {
			if (parser.getData().isEmpty()) {
				setFocusToContent();
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, "No Details Found", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			} else {
				processData();
			}

		} else {
			progressBar.setVisibility(View.GONE);

			showDialog(1);
		}
	}

	/**
	 * Inflating the layout with parsed data from the feed
	 * */

	private void processData() {
		// Builds the details block from the lookup feed. Each parsed detail becomes one row, using
		// the multi-line row layout when the detail is flagged multi-line. The block is then
		// placed below the gray line and its focus handling is wired.
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout.LayoutParams params;
		// Inflate the details block
		View sectionBlock = inflater.inflate(R.layout.library_librarybookdetails_block, null);
		TextView title = (TextView) sectionBlock.findViewById(R.id.library_bookdetails_block_title);
		title.setText(getResources().getString(R.string.libraryDetailsSubheader));
		View detailRow = null;
		TextView day;
		TextView time;
		// Inflate detail row content
		LinearLayout hoursTable = (LinearLayout) sectionBlock.findViewById(R.id.library_bookdetails_block_tablelayout);
		for (Record.Detail a : parser.getData()) {

			if (a.isMultiLine()) {
				detailRow = inflater.inflate(R.layout.library_librarybookdetails_multirow, null);
				day = (TextView) detailRow.findViewById(R.id.library_bookdetails_multirow_dayCell);
				day.setText(a.getName());
				time = (TextView) detailRow.findViewById(R.id.library_bookdetails_multirow_timeCell);
				// The check for "URL" only decides whether to try a link; getClickableSpannable
				// then searches for "http" and returns plain text when it finds none.
				if (a.getValue() != null && a.getValue().contains("URL")) {
					time.setText(getClickableSpannable(a.getValue()));
				} else
					time.setText(a.getValue());
				// The movement method is what lets a URLSpan in the cell receive taps; it is set
				// on every value cell, linked or not.
				time.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				detailRow = inflater.inflate(R.layout.library_librarybookdetails_row, null);
				day = (TextView) detailRow.findViewById(R.id.library_bookdetails_row_dayCell);
				day.setText(a.getName());
				time = (TextView) detailRow.findViewById(R.id.library_bookdetails_row_timeCell);
				if (a.getValue() != null && a.getValue().contains("URL")) {
					time.setText(getClickableSpannable(a.getValue()));
				} else
					time.setText(a.getValue());
				time.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// Add detail row into the details table
			hoursTable.addView(detailRow);

		}

		title.setBackgroundResource(R.drawable.libraryhoursheader_open);
		// Set layout rules
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchoring below the gray line puts the block under the header fields in the
		// RelativeLayout.
		params.addRule(RelativeLayout.BELOW, R.id.library_bookdetails_main_grayline);

		// Add new section to layout below the gray line
		detailSection.addView(sectionBlock, params);

		// The subheader turns red when it gains focus and back to black when it loses it, giving a
		// visible cue while navigating by focus.
		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					title.setTextColor(context.getResources().getColor(R.color.solid_red));
				} else {
					title.setTextColor(context.getResources().getColor(R.color.black));
				}

			}
		});

		/* Focus Implementation goes here */
		// For Title to get focus
		setFocusToContent();
		// For Detail Table
		hoursTable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Setting a background drawable can replace the view's padding with the
					// drawable's own, so the same 10 dp horizontal and 5 dp vertical padding is
					// applied again in both branches.
					hoursTable.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_background_focus));
					hoursTable.setPadding(Utils.dipConverter(context, 10), Utils.dipConverter(context, 5), Utils
							.dipConverter(context, 10), Utils.dipConverter(context, 5));
				} else {
					hoursTable.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.libraryhours_table));
					hoursTable.setPadding(Utils.dipConverter(context, 10), Utils.dipConverter(context, 5), Utils
							.dipConverter(context, 10), Utils.dipConverter(context, 5));
				}

			}
		});
		setFocusFlowRightToBB(hoursTable, R.id.library_bookdetails_block_tablelayout);
		/* End Focus Implementation */
		progressBar.setVisibility(View.GONE);

	}

	/** Method to return Clickable String **/
	private SpannableStringBuilder getClickableSpannable(final String value) {
		final int h = value.indexOf("http");
		SpannableStringBuilder sb = new SpannableStringBuilder(value);
		if (h < 0)
			return sb;
		// urlSpan to create clickable urls
		URLSpan urlSpan = new URLSpan(value.substring(h)) {
			// The click is overridden so the link opens in URLWebView inside the app, with the
			// same substring as the Link extra, instead of using the span's default handling.
			@Override
			public void onClick(View view) {
				Intent i = new Intent(LibraryBookDetails.this, URLWebView.class);
				i.putExtra("Link", value.substring(h));
				i.putExtra("Callingfrom", "Library");
				i.putExtra("Title", "Library");
				startActivity(i);
			}
		};
		sb.setSpan(urlSpan, h, sb.length(), 0);
		return sb;
	}

	/** Set the description part **/
	private void processDescription() {
		// Follows the same layout path as processData, but the rows come from the record passed in
		// the intent rather than from the parser.
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout.LayoutParams params;
		// Inflate the details block
		View sectionBlock = inflater.inflate(R.layout.library_librarybookdetails_block, null);
		// Sub-section title
		TextView title = (TextView) sectionBlock.findViewById(R.id.library_bookdetails_block_title);
		title.setText(getResources().getString(R.string.libraryDetailsSubheader));
		// Set content into the detail rows
		View detailRow = null;
		TextView day;
		TextView time;
		LinearLayout hoursTable = (LinearLayout) sectionBlock.findViewById(R.id.library_bookdetails_block_tablelayout);
		for (Record.Detail a : record.getDescription()) {
			String infoType = a.getName();
			// Layout -- multirow
			if (a.getValue().length() > 50) {
				detailRow = inflater.inflate(R.layout.library_librarybookdetails_multirow, null);
				day = (TextView) detailRow.findViewById(R.id.library_bookdetails_multirow_dayCell);
				day.setText(infoType);
				time = (TextView) detailRow.findViewById(R.id.library_bookdetails_multirow_timeCell);
				if (a.getValue() != null && a.getValue().contains("URL")) {
					time.setText(getClickableSpannable(a.getValue()));
				} else
					time.setText(a.getValue());
				time.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				detailRow = inflater.inflate(R.layout.library_librarybookdetails_row, null);
				day = (TextView) detailRow.findViewById(R.id.library_bookdetails_row_dayCell);
				day.setText(infoType);
				time = (TextView) detailRow.findViewById(R.id.library_bookdetails_row_timeCell);
				if (a.getValue() != null && a.getValue().contains("URL")) {
					time.setText(getClickableSpannable(a.getValue()));
				} else
					time.setText(a.getValue());
				time.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// Add detail row into the details table
			hoursTable.addView(detailRow);

		}
		title.setBackgroundResource(R.drawable.libraryhoursheader_open);
		// Set layout rules
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.library_bookdetails_main_grayline);
		// Add new section to layout below the gray line
		detailSection.addView(sectionBlock, params);

		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					title.setTextColor(context.getResources().getColor(R.color.solid_red));
				} else {
					title.setTextColor(context.getResources().getColor(R.color.black));
				}

			}
		});

		/* Focus Implementation goes here */
		// For Title to get focus
		setFocusToContent();
		// For Detail Table
		hoursTable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hoursTable.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_background_focus));
					hoursTable.setPadding(Utils.dipConverter(context, 10), Utils.dipConverter(context, 5), Utils
							.dipConverter(context, 10), Utils.dipConverter(context, 5));
				} else {
					hoursTable.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.libraryhours_table));
					hoursTable.setPadding(Utils.dipConverter(context, 10), Utils.dipConverter(context, 5), Utils
							.dipConverter(context, 10), Utils.dipConverter(context, 5));
				}

			}
		});
		setFocusFlowRightToBB(hoursTable, R.id.library_bookdetails_block_tablelayout);

		/* End Focus Implementation */

		progressBar.setVisibility(View.GONE);
	}

	private void setFocusToContent() {
		if (ApplicationController.isAccessibilityEnabled()) {
			// Three orders are possible. If lookup was enabled, nothing was parsed and the lookup
			// had been skipped by the short-call-number rule, the description block exists, so
			// focus runs through the back arrow, book info, block title and table. If the lookup
			// ran and returned nothing, only the back arrow and book info are chained, and book
			// info gets its own right-hand flow. Every other case uses the full four-step chain.
			if (parser.getData().isEmpty() && isLookUpEnabled) {
				if (record.getCallNumber().length() <= 3 && record.getBookid().equals("")) {
					getFocusFlowToContent(new int[] { R.id.common_topbar_leftarrow, R.id.library_bookdetails_main_bookInfo,
							R.id.library_bookdetails_block_title, R.id.library_bookdetails_block_tablelayout });
				} else {
					getFocusFlowToContent(new int[] { R.id.common_topbar_leftarrow, R.id.library_bookdetails_main_bookInfo });

					setFocusFlowRightToBB(findViewById(R.id.library_bookdetails_main_bookInfo),
							R.id.library_bookdetails_main_bookInfo);
				}
			} else {
				getFocusFlowToContent(new int[] { R.id.common_topbar_leftarrow, R.id.library_bookdetails_main_bookInfo,
						R.id.library_bookdetails_block_title, R.id.library_bookdetails_block_tablelayout });
			}
		}
	}

	/**
	 * Method to set image dimensions
	 * */
	private Utils.ImageConfig librarySize = new Utils.ImageConfig() {

		// The cover is requested at 80 by 110 density-independent pixels, scaled by screen
		// density, without keeping its aspect ratio; at density 2.0 that gives 160 by 220 pixels.
		@Override
		public boolean isFixAspect() {
			return false;
		}

		@Override
		public int getWidth() {
			return (int) (80 * ApplicationController.density);
		}

		@Override
		public int getHeight() {
			return (int) (110 * ApplicationController.density);
		}

	};

}
