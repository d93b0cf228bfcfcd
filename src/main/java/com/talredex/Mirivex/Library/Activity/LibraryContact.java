/*
 * Shows a list of library contacts. A page is downloaded from the "Url" extra through
 * DownloadOrRetreiveTask into a StaticPageParser, and its text is then parsed again with SAX by
 * ContactParser into Contact objects. Each contact becomes an inflated row in menuLayoutContainer,
 * with a map link on the address lines and a web link when one is provided. onResume calls
 * retreiveFeed, which either starts a download or renders from the data already held, and the
 * download result comes back through onFeedRetrevied. Both parsers keep their data between
 * resumes, so the page is parsed only while the contact list is still empty.
 */
package com.talredex.Mirivex.Library.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Library.Model.Contact;
import com.talredex.Mirivex.Library.Parser.ContactParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.WebView.Parser.StaticPageParser;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LibraryContact extends BaseFrameActivity implements OnFeedRetreivedListener {
	private DownloadOrRetreiveTask	downloadTask;
	/**
	 * Holds the raw downloaded page, while parser holds the Contact list built from that page's
	 * text; both outlive onResume calls, so a later resume redraws rows without downloading or
	 * parsing again.
	 */
	private StaticPageParser		feedParser;
	private String					contactfeedUrl, strTitle;
	protected LinearLayout			menuLayoutContainer;
	private ContactParser			parser;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentPane( R.layout.library_librarycontact_main );

		// A "Title" extra replaces the default heading; without one the librarycontactheading
		// string is used.
		strTitle = getIntent().getStringExtra( "Title" );
		if ( strTitle == null ) {
			setActivityTitle( R.string.librarycontactheading );
		} else
			setActivityTitle( strTitle );

		contactfeedUrl = getIntent().getExtras().getString( "Url" );

		parser = new ContactParser();
		feedParser = new StaticPageParser();

		menuLayoutContainer = (LinearLayout) findViewById( R.id.library_contact_main_layout_container );

		ImageView librarybackgrd = (ImageView) findViewById( R.id.library_contact_main_librarylogo );

		// On XX high-resolution screens the logo drawable is swapped for a resized copy.
		if ( ApplicationController.isXXHighResolution )
			librarybackgrd.setImageDrawable( Utils.resizeToXXhdpi( context, librarybackgrd.getDrawable() ) );
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on the first start after onCreate and again every time the activity returns to
		// the foreground, so the list is drawn afresh each time.
		retreiveFeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks any download still running to cancel, so its result does not arrive after the
		// activity is gone.
		if ( downloadTask != null )
			downloadTask.cancel( true );
	}

	private void retreiveFeed() {
		progressBar.setVisibility( View.VISIBLE );
		// The download starts only while no page is held; the task reports back to onFeedRetrevied
		// because this activity is passed as the listener.
		if ( feedParser != null && feedParser.getData() == null ) {
			downloadTask = new DownloadOrRetreiveTask( this, "LibraryContactFeed", null, contactfeedUrl,
					feedParser, false, this );
			Log.d( "ContactFeed", contactfeedUrl );
			downloadTask.execute();
		} else {
			setList();
		}
	}

	private void setList() {
		// Clearing first matters because setList runs on every resume; without it each return
		// would append another copy of every row.
		menuLayoutContainer.removeAllViews();
		// applyDimension turns dp into pixels by the screen density, and the cast truncates; at
		// density 1.5, 10dp gives 15px padding and 30dp gives a 45px spacer.
		int padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				.getDisplayMetrics() );
		int margin = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
				.getDisplayMetrics() );
		menuLayoutContainer.setPadding( padding, 0, padding, 0 );
		processContactsList();
		// An empty layout 30dp high, placed after all contact rows, acts as bottom spacing.
		LinearLayout ll = new LinearLayout( this );
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, margin );
		ll.setLayoutParams( params );
		menuLayoutContainer.addView( ll );
		progressBar.setVisibility( View.GONE );
	}

	private void processContactsList() {
		LayoutInflater inflator = LayoutInflater.from( this );
		// SAX parsing happens only while the contact list is empty, so later calls reuse it;
		// getBytes with no argument encodes the page text in the platform default charset.
		if ( parser != null && parser.getData().isEmpty() ) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				xr.setContentHandler( parser );

				xr.parse( new InputSource( new ByteArrayInputStream( feedParser.getData().getText().getBytes() ) ) );
			} catch ( Exception e ) {
				Log.d( "ParserError", "Error in Parsing...." + e.toString() );
				showDialog( 0 );
			}
		}
		for ( Contact contact : parser.getData() ) {

			final View view = inflator.inflate( R.layout.library_librarycontact_row, null );
			TextView contactName = (TextView) view.findViewById( R.id.library_contact_name );
			TextView contactTitle = (TextView) view.findViewById( R.id.library_contact_title );
			TextView contactAddress1 = (TextView) view.findViewById( R.id.library_contact_Address1 );
			TextView contactAddress2 = (TextView) view.findViewById( R.id.library_contact_Address2 );
			TextView contactPhone = (TextView) view.findViewById( R.id.library_contact_Phone );
			TextView contactEmail = (TextView) view.findViewById( R.id.library_contact_Email );
			final TextView contactLink = (TextView) view.findViewById( R.id.library_contact_Link );

			Utils.enableFocus( context, contactName );
			Utils.enableFocus( context, contactTitle );
			Utils.enableFocus( context, contactAddress1 );
			Utils.enableFocus( context, contactAddress2 );
			Utils.enableFocus( context, contactPhone );
			Utils.enableFocus( context, contactEmail );
			Utils.enableFocus( context, contactLink );
			// Phone and email backgrounds are made transparent only when accessibility is off;
			// with it on, they keep the layout's backgrounds.
			if ( !ApplicationController.isAccessibilityEnabled() ) {
				contactPhone.setBackgroundDrawable( getResources().getDrawable( R.color.transparent ) );
				contactEmail.setBackgroundDrawable( getResources().getDrawable( R.color.transparent ) );
			}

			// Each field is hidden when its text is empty, so a row shows only the fields that
			// have content instead of leaving blank lines.
			contactName.setText( contact.getName() );
			if ( contactName.getText().length() == 0 )
				contactName.setVisibility( View.GONE );

			contactTitle.setText( contact.getContactTitle() );
			if ( contactTitle.getText().length() == 0 )
				contactTitle.setVisibility( View.GONE );

			contactAddress1.setText( contact.getAddress1() );
			// Both address lines carry their Contact as a tag so mapListener can find it, but the
			// click is wired only when both latitude and longitude are non-empty.
			contactAddress1.setTag( contact );
			if ( !contact.getLatitude().equals( "" ) && !contact.getLongitude().equals( "" ) )
				contactAddress1.setOnClickListener( mapListener );
			if ( contactAddress1.getText().length() == 0 )
				contactAddress1.setVisibility( View.GONE );

			contactAddress2.setText( contact.getAddress2() );
			contactAddress2.setTag( contact );
			if ( !contact.getLatitude().equals( "" ) && !contact.getLongitude().equals( "" ) )
				contactAddress2.setOnClickListener( mapListener );
			if ( contactAddress2.getText().length() == 0 )
				contactAddress2.setVisibility( View.GONE );

			// Phone numbers are joined one per line: entries "111" and "222" become "111\n222",
			// and a contact with no phones leaves the text empty, so the view is hidden below.
			StringBuilder sb1 = new StringBuilder();
			for ( Contact.Phones phones : contact.getPhones() ) {
				if ( sb1.length() != 0 )
					sb1.append( "\n" );
				sb1.append( phones.getNumbers() );
			}
			contactPhone.setText( sb1 );
			
			// Numbers become tappable links only when Utils.isPhoneEnabled returns true; otherwise
			// they stay plain text.
			if (Utils.isPhoneEnabled(context))
				Linkify.addLinks( contactPhone, Linkify.PHONE_NUMBERS );
			
			if ( contactPhone.getText().length() == 0 )
				contactPhone.setVisibility( View.GONE );

			// Email addresses are joined one per line in the same way, but they are not linkified.
			StringBuilder sb2 = new StringBuilder();
			for ( Contact.Emails emails : contact.getEmails() ) {
				if ( sb2.length() != 0 )
					sb2.append( "\n" );
				sb2.append( emails.getEmail() );
			}
			contactEmail.setText( sb2 );

			if ( contactEmail.getText().length() == 0 )
				contactEmail.setVisibility( View.GONE );

			// The link is shown only when the links list and linkAddress are both non-empty; the
			// visible text is the first entry's label, and the tag holds the address that the
			// click opens.
			if ( contact.getLinks() != null && !contact.getLinks().isEmpty() ) {
				if ( contact.getLinkAddress() != null && !contact.getLinkAddress().isEmpty() ) {
					contactLink.setText( contact.getLinks().get( 0 ).getLinks() );
					contactLink.setTag( contact.getLinkAddress() );
					contactLink.setOnClickListener( new View.OnClickListener() {

						@Override
						public void onClick( View v ) {
							// Opens URLWebView with the tagged address as "Link" and the label
							// shown on screen as "Title".
							Intent i = new Intent( context, URLWebView.class );
							i.putExtra( "Link", v.getTag().toString() );
							i.putExtra( "Title", ( (TextView) v ).getText().toString() );
							startActivity( i );
						}
					} );
				} else
					contactLink.setVisibility( View.GONE );
			} else
				contactLink.setVisibility( View.GONE );

			menuLayoutContainer.addView( view );

			// A 20dp empty layout after each contact separates it from the next row.
			LinearLayout linlay = new LinearLayout( this );
			ViewGroup.LayoutParams lllayparam = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
					(int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics() ) );
			linlay.setLayoutParams( lllayparam );
			menuLayoutContainer.addView( linlay );
		}
	}

	/**
	 * Scans the whole contact list for entries whose equals matches the clicked view's tag, so the
	 * last match wins; it passes that contact's coordinates, with its contact title as the
	 * location name, to CampusMap, and if nothing matches the map opens with no extras.
	 */
	private View.OnClickListener	mapListener	= new View.OnClickListener() {

											@Override
											public void onClick( View v ) {
												Intent intent = new Intent( LibraryContact.this, CampusMap.class );
												for ( Contact contact : parser.getData() ) {
													if ( v.getTag().equals( contact ) ) {
														intent.putExtra( "Latitude", contact.getLatitude() );
														intent.putExtra( "Longitude", contact.getLongitude() );
														intent.putExtra( "LocationName", contact.getContactTitle() );
													}
												}
												startActivityForResult( intent, 0 );
											}
										};

	@Override
	public void onFeedRetrevied( int statusCode ) {
		// Status 200 with still no page hides the progress bar and shows dialog 0; status 200 with
		// a page draws the list; any other status shows dialog 1.
		if ( statusCode == 200 ) {
			if ( feedParser != null && feedParser.getData() == null ) {
				progressBar.setVisibility( View.GONE );
				showDialog( 0 );
			} else {
				setList();
			}
		} else {
			progressBar.setVisibility( View.GONE );
			showDialog( 1 );
		}

	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// Pressing OK retries through retreiveFeed, which downloads again only if there is still
		// no page.
		retreiveFeed();
	}

}
