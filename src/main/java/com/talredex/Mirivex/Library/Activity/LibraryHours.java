/*
 * Shows library opening hours as collapsible blocks. onCreate reads the module and sub-module ids,
 * picks the logo and background artwork with fallbacks, and then starts a download, through
 * DownloadOrRetreiveTask, into HoursFeedParser. onFeedRetrevied either shows a "No Data" text,
 * shows dialog 1, or calls setList. setList builds one block per Hour, each with a table of day
 * and time rows, and expandListener toggles the blocks after the first using views shared through
 * a tag list.
 */
package com.talredex.Mirivex.Library.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Library.Model.Hour;
import com.talredex.Mirivex.Library.Parser.HoursFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibraryHours extends BaseFrameActivity implements OnFeedRetreivedListener {
	private DownloadOrRetreiveTask	downloadTask;
	private HoursFeedParser			parser;
	private LinearLayout			hoursLayout;
	private RelativeLayout			hoursBackgrd;
	/**
	 * Both ids default to -1 when the extras are missing; a positive subModuleId selects
	 * sub-module artwork and adds an smid parameter to the feed URL.
	 */
	private int						moduleId, subModuleId;
	private String					title;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentPane( R.layout.library_libraryhours_main );

		parser = new HoursFeedParser();

		moduleId = getIntent().getIntExtra( "ModuleID", -1 );
		subModuleId = getIntent().getIntExtra( "SubModuleID", -1 );
		title = getIntent().getStringExtra( "Title" );

		if ( title != null )
			setActivityTitle( title );
		else
			setActivityTitle( R.string.libraryhoursheading );

		hoursBackgrd = (RelativeLayout) findViewById( R.id.library_hours_main_mainlayout );
		hoursLayout = (LinearLayout) findViewById( R.id.library_hours_main_listlayout );
		ImageView libraybackgrd = (ImageView) findViewById( R.id.library_hours_main_logo );
		// Sub-module drawables are looked up by name first, for example id 5 gives "librarylogo_5"
		// and "librarybackground_5"; the logo then falls back to "librarylogo", and the background
		// falls back to the librarybakgrnd color.
		Drawable librarylogo = null, hoursbackgrd = null;
		// Sub-module specific artwork is only looked up outside the main library module (id 23)
		if ( moduleId != ActivityPicker.LIBRARY && subModuleId > 0 ) {
			librarylogo = Utils.getCustomDrawable( context, "librarylogo_" + subModuleId );
			hoursbackgrd = Utils.getCustomDrawable( context, "librarybackground_" + subModuleId );
		}

		if ( librarylogo == null ) {
			librarylogo = Utils.getCustomDrawable( context, "librarylogo" );
		}

		// The logo view is made visible only when some logo drawable was found, and the drawable
		// is set as its background rather than as its image.
		if ( librarylogo != null ) {
			libraybackgrd.setVisibility( View.VISIBLE );
			libraybackgrd.setBackground( librarylogo );
		}
		if ( hoursbackgrd != null ) {
			hoursBackgrd.setBackground( hoursbackgrd );
		} else
			hoursBackgrd.setBackgroundColor( getResources().getColor( R.color.librarybakgrnd ) );

		// On XX high-resolution screens the logo's current background is replaced with a resized
		// copy.
		if ( ApplicationController.isXXHighResolution )
			libraybackgrd.setBackground( Utils.resizeToXXhdpi( context, libraybackgrd.getBackground() ) );

		// The download starts only here and on dialog OK; there is no reload in onResume.
		retreiveFeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( downloadTask != null )
			downloadTask.cancel( true );
	}

	private void retreiveFeed() {
		progressBar.setVisibility( View.VISIBLE );
		// A download happens only while no hours have been parsed; otherwise the data already held
		// is drawn right away.
		if ( parser.getData().size() == 0 ) {
			String URL;
			// A positive sub-module id adds smid to the query, for example 7 gives smid=7;
			// otherwise the plain libraryHoursFeed URL is built.
			if ( subModuleId > 0 ) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair( "smid", String.valueOf( subModuleId ) ) );
				URL = Utils.buildFeedUrl( context, R.string.libraryHoursFeed, nameValuePairs );
			} else
				URL = Utils.buildFeedUrl( getApplicationContext(), R.string.libraryHoursFeed );

			downloadTask = new DownloadOrRetreiveTask( this, "LibraryHours", null, URL, parser,
					false, this );
			downloadTask.execute();
		} else {
			setList();
		}
	}

	private void setList() {
		processHoursList();
		progressBar.setVisibility( View.GONE );
	}

	private void processHoursList() {
		LayoutInflater inflator = LayoutInflater.from( this );
		// index counts blocks so that only the first one, at index 0, gets the non-collapsible
		// treatment.
		int index = 0;
		for ( Hour hours : parser.getData() ) {
			final View view = inflator.inflate( R.layout.library_libraryhours_block, null );
			final TextView hoursTitle = (TextView) view.findViewById( R.id.library_hours_block_title );
			hoursTitle.setText( hours.getTitle() );
			Utils.enableFocus( context, hoursTitle );
			// The block title turns red while it has focus and black once it loses focus.
			hoursTitle.setOnFocusChangeListener( new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange( View v, boolean hasFocus ) {
					if ( hasFocus )
						hoursTitle.setTextColor( context.getResources().getColor( R.color.solid_red ) );
					else
						hoursTitle.setTextColor( context.getResources().getColor( R.color.black ) );
				}
			} );

			final ImageView hoursExpandButton = (ImageView) view.findViewById( R.id.library_hours_block_expandButton );
			Utils.enableFocus( context, hoursExpandButton );
			TableLayout hoursDetailsTable = (TableLayout) view.findViewById( R.id.library_hours_block_tablelayout );

			// Each Line of an Hour adds one table row holding its days and times.
			for ( Hour.Line line : hours.getLines() ) {
				final View row = inflator.inflate( R.layout.library_libraryhours_row, null );
				TableRow tableRow = (TableRow) row.findViewById( R.id.library_hours_row_layout );
				Utils.enableFocus( context, tableRow );

				TextView hoursDays = (TextView) row.findViewById( R.id.library_hours_row_dayCell );
				hoursDays.setText( line.getDays() );
				TextView hoursTime = (TextView) row.findViewById( R.id.library_hours_row_timeCell );
				hoursTime.setText( line.getTimes() );

				hoursDetailsTable.addView( row );
			}

			// For blocks after the first, the table starts hidden, and the title and the button
			// share one tag list so that both toggle through expandListener.
			if ( index > 0 ) {
				hoursDetailsTable.setVisibility( View.GONE );
				ArrayList<View> views = new ArrayList<View>();
				views.add( hoursDetailsTable );
				views.add( hoursTitle );
				views.add( hoursExpandButton );

				hoursTitle.setTag( views );
				hoursTitle.setOnClickListener( expandListener );

				hoursExpandButton.setTag( views );
				hoursExpandButton.setOnClickListener( expandListener );

				hoursTitle.setBackgroundResource( R.drawable.libraryhoursheader_closed );
			} else {
				// The first block gets no toggle: its button is hidden, its header uses the open
				// image, and its table is left as inflated.
				hoursExpandButton.setVisibility( View.GONE );
				hoursTitle.setBackgroundResource( R.drawable.libraryhoursheader_open );
			}
			// On later blocks this click runs expandListener at once, turning the hidden table
			// visible with the open header and collapse icon, so those blocks end up expanded; the
			// first block's button has no listener, so its click toggles nothing.
			hoursExpandButton.performClick();
			hoursLayout.addView( view );

			index++;
		}
	}

	// Tag holds [details table, title view, expand button]
	private View.OnClickListener	expandListener	= new View.OnClickListener() {
												@Override
												public void onClick( View v ) {
													// The state is read from the table's visibility: a
													// hidden table is shown with the open header and
													// collapse icon, and a visible one is hidden with
													// the closed header and expand icon.
													ArrayList<View> viewList = (ArrayList<View>) v.getTag();
													View table = viewList.get( 0 ), textview = viewList.get( 1 ), button = viewList
															.get( 2 );
													if ( table.getVisibility() == View.GONE ) {
														table.setVisibility( View.VISIBLE );
														textview.setBackgroundResource( R.drawable.libraryhoursheader_open );
														( (ImageView) button ).setImageResource( R.drawable.collapsebutton );
													} else {
														table.setVisibility( View.GONE );
														textview.setBackgroundResource( R.drawable.libraryhoursheader_closed );
														( (ImageView) button ).setImageResource( R.drawable.expandbutton );
													}
												}
											};

	@Override
	public void onFeedRetrevied( int statusCode ) {
		// Status 200 with no parsed hours switches the background to white and shows "No Data" in
		// the empty view instead of a dialog; any other status shows dialog 1.
		if ( statusCode == 200 ) {
			if ( parser.getData().size() == 0 ) {
				if ( progressBar != null )
					progressBar.setVisibility( View.GONE );

				hoursBackgrd.setBackgroundColor( getResources().getColor( R.color.white ) );
				TextView emptyText = (TextView) findViewById( R.id.empty );
				emptyText.setVisibility( View.VISIBLE );
				emptyText.setText( "No Data" );
			} else {
				setList();
			}
		} else {
			if ( progressBar != null )
				progressBar.setVisibility( View.GONE );
			showDialog( 1 );
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// Pressing OK retries retreiveFeed, which downloads again only if the hours list is still
		// empty.
		retreiveFeed();
	}
}
