/*
 * Shows a list of contact cards built from a downloaded XML feed. onResume calls retreiveFeed,
 * which either reuses text that feedParser already holds or starts a DownloadOrRetreiveTask that
 * reports back through onFeedRetrevied; both routes end in setList. processContactsList parses the
 * text into ContactParser once with a SAX reader, then inflates one row per Contact, and
 * setButtons wires that row's email and dial buttons. Address taps open CampusMap for contacts
 * that have coordinates, and a failed or empty download shows dialog 0 or 1, whose OK retries the
 * fetch.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Library.Model.Contact;
import com.talredex.Mirivex.Library.Parser.ContactParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Parser.StaticPageParser;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * public class {@link com.talredex.Mirivex.FaithService.Activity.FaithContact}
 * class extends {@link BaseFrameActivity} for displaying contacts view in
 * Campus Faith Service
 */
public class FaithContact extends BaseFrameActivity implements
		OnFeedRetreivedListener {

	/**
	 * Read from the launching intent's "Url" extra; onCreate calls getExtras() directly, so the
	 * intent must carry an extras bundle.
	 */
	private String contactfeedUrl;
	protected LinearLayout menuLayoutContainer;
	/**
	 * Kept so onDestroy can cancel a download that is still running when the screen goes away.
	 */
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Holds the parsed Contact list; mapListener also searches it to find the contact behind a
	 * tapped address line.
	 */
	private ContactParser parser;
	/**
	 * Receives the raw feed text from the download; a non-null getData() means the feed is already
	 * loaded and no new download is needed.
	 */
	private StaticPageParser feedParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.faithservice_contact_main);

		String title = getIntent().getStringExtra("Title");

		if (title == null) {
			setActivityTitle(R.string.contactcampusMinisters_heading);
		} else {
			setActivityTitle(title);
		}

		contactfeedUrl = getIntent().getExtras().getString("Url");
		parser = new ContactParser();
		feedParser = new StaticPageParser();
		menuLayoutContainer = (LinearLayout) findViewById(R.id.faithservice_contact_main_layout_container);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but after the first successful load it only rebuilds the rows from
		// data already held.
		retreiveFeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	private void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// On the first pass the data is null, so a download starts; later resumes find it set and
		// go straight to setList without touching the network.
		if (feedParser == null || feedParser.getData() != null)
			setList();
		else {
			// This activity is passed as the listener, so the outcome arrives in onFeedRetrevied.
			downloadTask = new DownloadOrRetreiveTask(this,
					"FaithContactFeed", null, contactfeedUrl, feedParser,
					false, this);
			Log.d("ContactFeed", contactfeedUrl);
			downloadTask.execute();
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// OK on the no-data dialog runs the same path again, which starts a new download while
		// feedParser still has no data.
		retreiveFeed();
	}

	private void setList() {
		// Clearing first keeps a rebuild on resume from appending a second copy of every row.
		menuLayoutContainer.removeAllViews();

		processContactsList();
		progressBar.setVisibility(View.GONE);
	}

	private void processContactsList() {

		LayoutInflater inflater = LayoutInflater.from(this);
		// Parsing runs only while the contact list is empty, so the XML is parsed once and later
		// rebuilds reuse the Contact objects already held.
		if (parser != null && parser.getData().isEmpty()) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				// Do not resolve external entities from the downloaded feed
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlReader.setContentHandler(parser);
				// The feed text is turned back into bytes with the platform default charset, and
				// the SAX reader fills parser through its handler callbacks.
				xmlReader.parse(new InputSource(new ByteArrayInputStream(
						feedParser.getData().getText().getBytes())));
			} catch (Exception e) {
				Log.d("ParserError",
						"Error in Parsing...." + e.toString());
				// After a parse error the loop below still runs over whatever contacts were added
				// before the failure, which may be none.
				showDialog(0);
			}

		}

		for (Contact contact : parser.getData()) {
			View row = null;
			row = inflater.inflate(R.layout.faithservice_contact_row, null);

			TextView name = (TextView) row
					.findViewById(R.id.faithservice_contact_name);

			TextView title = (TextView) row
					.findViewById(R.id.faithservice_contact_title);
			TextView address1 = (TextView) row
					.findViewById(R.id.faithservice_contact_address1);
			TextView address2 = (TextView) row
					.findViewById(R.id.faithservice_contact_address2);
			TextView address3 = (TextView) row
					.findViewById(R.id.faithservice_contact_address3);
			TextView phone = (TextView) row
					.findViewById(R.id.faithservice_contact_phonelist);

			ImageView icon = (ImageView) row
					.findViewById(R.id.faithservice_contact_image);
			name.setText(contact.getName());

			// Empty fields are hidden rather than left as blank lines in the card.
			if (contact.getName().length() == 0) {
				name.setVisibility(View.GONE);
			}
			title.setText(contact.getContactTitle());
			if (title.getText().length() == 0)
				title.setVisibility(View.GONE);
			Log.e("LibraryContact", contact.getContactTitle());
			address1.setText(contact.getAddress1());
			// The Contact itself is the tag, so mapListener can match the tapped view back to its
			// contact.
			address1.setTag(contact);
			// The map link is attached only when both latitude and longitude are non-empty
			// strings.
			if (!contact.getLatitude().equals("")&& !contact.getLongitude().equals(""))
				address1.setOnClickListener(mapListener);
			if (address1.getText().length() == 0)
				address1.setVisibility(View.GONE);
			address2.setText(contact.getAddress2());
			address2.setTag(contact);
			if (!contact.getLatitude().equals("")&& !contact.getLongitude().equals(""))
				address2.setOnClickListener(mapListener);
			if (address2.getText().length() == 0)
				address2.setVisibility(View.GONE);
			// VISIBLE is set only here, so when the third line is absent the view keeps whatever
			// visibility the row layout gives it.
			if (contact.getAddress3() != null && !contact.getAddress3().isEmpty()) {
				address3.setVisibility(View.VISIBLE);
				address3.setText(contact.getAddress3());
				address3.setTag(contact);

				if (!contact.getLatitude().equals("")&& !contact.getLongitude().equals(""))
					address3.setOnClickListener(mapListener);
			}
				// Numbers are joined with newlines, e.g. "123-4567" and "765-4321" become two
				// lines; a tap dials only the first line with hyphens removed, "1234567".
				final StringBuilder strPhone =new StringBuilder();
				for(Contact.Phones phones: contact.getPhones()) {
					if (strPhone.length() != 0) {
						strPhone.append("\n");
					}
					strPhone.append(phones.getNumbers());
				}
			phone.setText(strPhone);
			phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_DIAL);

					i.setData(Uri.parse("tel:"
							+ strPhone.toString().split("\n")[0].replaceAll("-", "")));
					try {
						startActivity(i);
					} catch (Exception e) {
						Toast.makeText(v.getContext(),
								"No dial feature availalbe", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			// With no phones the joined text is empty and the view is hidden.
			if (phone.getText().length() == 0)
				phone.setVisibility(View.GONE);
			// The first phone and first email feed setButtons; an empty list throws
			// IndexOutOfBoundsException, which is caught, so the value stays null and that button
			// counts as absent.
			String callNumber=null, emailid=null;
			try {
				callNumber=contact.getPhones().get(0).getNumbers();
			}catch (IndexOutOfBoundsException e){}
			try {
				emailid = contact.getEmails().get(0).getEmail();
			}catch (IndexOutOfBoundsException e){}
			String pathImage = contact.getImageUrl();
			// An image is loaded only for a non-empty URL, sized by contactSize, and the path is
			// kept as the icon's tag.
			if (pathImage.length() > 0) {
				icon.setTag(pathImage);
				Utils.displayImage(pathImage,this, icon, contactSize);
			}

			Utils.enableFocus(context, title);
			Utils.enableFocus(context, address1);
			Utils.enableFocus(context, address1);
			Utils.enableFocus(context, phone);

			setButtons(row, callNumber,
					emailid);
			menuLayoutContainer.addView(row);
			LinearLayout lLayout=new LinearLayout(this);
			// A 20dp spacer follows every row; applyDimension turns dp into pixels, e.g. 20dp at
			// density 2.0 gives 40px.
			int height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams vg=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			lLayout.setLayoutParams(vg);
			menuLayoutContainer.addView(lLayout);
		}

	}

	/**
	 * Finds the contact whose equals matches the tapped view's tag and passes its coordinates and
	 * title to CampusMap; if several match, the last one's extras win, and with no match the map
	 * opens without them.
	 */
	private View.OnClickListener mapListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent mapsActivity = new Intent(FaithContact.this,
					CampusMap.class);
			for (Contact contact : parser.getData()) {
				if (v.getTag().equals(contact)) {
					mapsActivity.putExtra("Latitude",
							contact.getLatitude());
					mapsActivity.putExtra("Longitude",
							contact.getLongitude());
					mapsActivity.putExtra("LocationName",
							contact.getContactTitle());
				}
			}
			startActivityForResult(mapsActivity, 0);
		}
	};

	/**
	 * Icon size is 40 by 50 dp scaled by the app-wide density and cast down to int, e.g. density
	 * 1.5 gives 60 by 75 pixels.
	 */
	private Utils.ImageConfig contactSize = new Utils.ImageConfig() {

		@Override
		public int getWidth() {
			return (int) (ApplicationController.density * (40));
		}

		@Override
		public int getHeight() {
			return (int) (ApplicationController.density * (50));
		}

		@Override
		public boolean isFixAspect() {
			return false;
		}

	};

	/**
	 * strPhone and strEmail each count as absent when null or empty.
	 */
	private void setButtons(View view, String strPhone, String strEmail) {

		TextView email = (TextView) view
				.findViewById(R.id.faithservice_contact_email);
		TextView phone = (TextView) view
				.findViewById(R.id.faithservice_contact_phone);

		Utils.enableFocus(context, email);
		Utils.enableFocus(context, phone);


		LinearLayout buttonLayout = (LinearLayout) view
				.findViewById(R.id.faithservice_contact_buttonLayout);
		View viewBar1 = view
				.findViewById(R.id.faithservice_contact_view3);
		View viewBar2 = view
				.findViewById(R.id.faithservice_contact_view4);

		boolean isEmail = strEmail != null
				&& !strEmail.equalsIgnoreCase("");
		boolean isPhone = strPhone != null
				&& !strPhone.equalsIgnoreCase("");

		// With neither present the whole button bar is hidden; with exactly one, both divider bars
		// and the missing button are hidden; with both, everything stays visible.
		if (!isEmail && !isPhone) {
			buttonLayout.setVisibility(View.GONE);
		} else if (!isEmail || !isPhone) {

			viewBar1.setVisibility(View.GONE);
			viewBar2.setVisibility(View.GONE);

			if (!isEmail) {
				email.setVisibility(View.GONE);
			} else {
				phone.setVisibility(View.GONE);
			}
		}

		// Listeners are set only for present values, so a hidden button gets none.
		if (isEmail) {
			email.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { strEmail });

					// The message/rfc822 type with a chooser asks the user to pick an app, and
					// EXTRA_EMAIL carries the single address.
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent,
							getResources().getString(R.string.sendemail)));
				}
			});
		}
		if (isPhone) {
			phone.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					try {
						final Intent callIntent = new Intent(
								Intent.ACTION_DIAL);
						// Unlike the phone text in the row, this dials the first number exactly as
						// stored, hyphens included.
						callIntent.setData(Uri.parse("tel:" + strPhone));
						startActivityForResult(callIntent, 0);
					} catch (Exception e) {
						Toast.makeText(context, "No call Feature in this device!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		// A 200 status with no data shows dialog 0, and any other status shows dialog 1; the
		// spinner is hidden in both failure cases.
		if (statusCode == 200) {
			if (feedParser == null || feedParser.getData() != null)
				setList();
			else {
				progressBar.setVisibility(View.GONE);
				showDialog(0);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}

	}
}
