/*
 * Shows a downloaded list of links for a module and opens the chosen link in a matching viewer.
 * Each resume rebuilds the request parameters and starts a download. Its status arrives in
 * onFeedRetrevied, where success lets setList bind the parsed items to a CustomAdapter, and an
 * empty or failed result shows an empty view or a dialog. For district content, school parameters
 * are sent only while fromDetails is false. Opening an item sets that flag, so the reload after
 * returning leaves them out, and the forward button clears it before opening the school picker.
 */
package com.talredex.Mirivex.Links.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.pkard.PkardWebViewActivity;

import java.util.ArrayList;

public class Links extends BaseRetrieveListActivity {
	private int moduleID;
	/**
	 * Replaced by a new instance on each retrieval; the adapter, taps and long presses all read
	 * items from whichever instance is current.
	 */
	public NewsFeedParser feedParser = new NewsFeedParser();
	private String title;
	/**
	 * Set when an item is opened and cleared by the forward button; while true, retreiveFeed
	 * leaves out the school parameters.
	 */
	private boolean fromDetails = false;
	private boolean isDistrict;
	private String param;
	private boolean showSingleItem = false;
	protected int submoduleID;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.LINKS);
		isDistrict = getIntent().getExtras().getBoolean("isDistrict", false);
		// The default of 16 is compared with ActivityPicker.LINKS in retreiveFeed, and smid is
		// sent only when the two differ.
		submoduleID = getIntent().getIntExtra("SubModuleID", 16);
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		// A missing Title extra falls back to the generic links heading.
		this.setText(title == null ? getResources().getString(R.string.linksheading) : title);
		// The forward button to the school list appears only in a district app, for district
		// content, and only once schools have been saved.
		if (ApplicationController.isDistrictApp && isDistrict) {
			if (ApplicationController.isSchoolsSaved) {
				forwardButton.setVisibility(View.VISIBLE);
				forwardTextView.setText(getResources().getString(
						R.string.schools));
				forwardTextView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, including the return from a link opened by onListClicked or
		// from the school picker.
		retreiveFeed();
	}

	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// mid is always sent; for example moduleID 7 with submoduleID 16 gives mid=7, plus smid=16
		// when 16 is not ActivityPicker.LINKS.
		BasicNameValuePair param1 = new BasicNameValuePair("mid", moduleID + "");
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(param1);
		if (submoduleID != ActivityPicker.LINKS) {
			BasicNameValuePair params2 = new BasicNameValuePair("smid",
					submoduleID + "");
			params.add(params2);
		}

		// A fresh parser is created before the size check below, so that check is made against
		// this new instance.
		feedParser = new NewsFeedParser();
		// School parameters are added only for district content, and only when the list is not
		// being reloaded after an item was opened.
		if (ApplicationController.isDistrictApp && isDistrict && !fromDetails) {
			BasicNameValuePair schoolParams = SchoolDataReader
					.getSchoolFeedParms(context, moduleID + "");

			// Without school parameters no request is made: the adapter is removed and the empty
			// view reads the empty text followed by the title.
			if (schoolParams == null) {
				progressBar.setVisibility(View.GONE);
				TextView empty = (TextView) findViewById(R.id.empty);
				empty.setText(getResources().getString(R.string.empty_text)
						+ " " + title);
				listView.setEmptyView(empty);
				listView.setAdapter(null);
				return;
			} else {
				params.add(schoolParams);
			}
		}

		// An empty parser starts the download under the name Links_<moduleID>; otherwise the items
		// already present go through the same path as a 200 status.
		if (feedParser.getNews().size() == 0) {
			downloadTask = new DownloadOrRetreiveTask(this, "Links_" + moduleID,
					null, Utils.buildFeedUrl(context, R.string.linkFeed, params), feedParser,
					false,this);
			downloadTask.execute();
		} else {
			onFeedRetrevied(200);
		}

	}

	/**
	 * Row adapter over the parser's item list; each row shows the item title rendered from HTML.
	 */
	class CustomAdapter extends ArrayAdapter<NewsItem> {

		int resourceID;

		CustomAdapter(Context context, ArrayList<NewsItem> items,
				int resourceID) {
			super(context, resourceID, items);
			this.resourceID = resourceID;
		}

		public View getView(int position, View row, ViewGroup parent) {

			// A row is inflated only when none is passed in for reuse; a reused row keeps its
			// views and only its title text is replaced.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}
			TextView textView = (TextView) row
					.findViewById(R.id.links_row_title);
			textView.setText(Html.fromHtml(getItem(position).getTitle()));
			// Every row is passed through the activity's getCustomRow, and that result is what the
			// list displays.
			return context.getCustomRow(context, row);
		}
	}

	/**
	 * Returns true, consuming the long press, only when the usePdfShare flag is on and the item's
	 * link is a non-empty PDF; every other case returns false.
	 */
	@Override
	protected boolean onLongItemClick(ListView l, View v, final int position,
			long id) {
		boolean isPdf = false;
		if(getResources().getBoolean(R.bool.usePdfShare))
		{
			final String url = feedParser.getNews().get(position).getLink();
			if (url.length() > 0) {
				if (Utils.getContentType(url) == Utils.FileType.PDF) {
					isPdf = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
					// Choices are matched back by their labels, so renaming an entry here requires
					// the same change in the comparisons below.
					final String[] items = { "Email", "Print" };
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
		
							if (items[item].equals("Email")) {
								String title = feedParser.getNews().get(position)
										.getTitle();
		
								String body = "I think you might like " + title
										+ " from "
										+ context.getResources().getString(R.string.app_name) + "\n\n"
										+ url + " \n " + "Thanks";
								Utils.showEmailShareDialog(context, title, body);
							} else if (items[item].equals("Print")) {
								Utils.downloadPdf(context, url);
							}
		
						}
					});
		
					AlertDialog alert = builder.create();
					alert.show();
		
				}
			}
		}
		return isPdf;
	}

	/**
	 * Picks the viewer by file extension: PDFs go to the web viewer, mp4, mp3 and m4a go to any
	 * app handling ACTION_VIEW, and anything else goes to the Pkard or plain web viewer according
	 * to the item's flag. The tracker event is sent on every branch.
	 */
	private void onListClicked(int position, View v) {
		fromDetails = true;

		String link = feedParser.getNews().get(position).getLink();
		Intent intent;
		String extension = Utils.getFileExtension(link);
		if (extension.equalsIgnoreCase("pdf")) {
			 intent = new Intent(this, URLWebViewAPI.class);
			intent.putExtra("Link", link);
			intent.putExtra("Callingfrom", "Links");
			intent.putExtra("Title", feedParser.getNews().get(position)
					.getTitle());
			startActivityForResult(intent, 0);
		} else if (extension.equalsIgnoreCase("mp4")
				|| extension.equalsIgnoreCase("mp3")
				|| extension.equalsIgnoreCase("m4a")) {
			// Media links are handed to another app, with no title or scroll extras.
			Intent videoIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(link));
			startActivity(videoIntent);
		} else {
			if(feedParser.getNews().get(position).isPkardSecurity()){
				intent = new Intent(this, PkardWebViewActivity.class);
			}
			else{
				intent = new Intent(this, URLWebViewAPI.class);
			}
			intent.putExtra("Link", link);
			intent.putExtra("Callingfrom", "Links");
			// scrollY scales the item's autoscroll value by screen class, so an autoscroll of 100
			// becomes 300 on extra-extra-high resolution screens and 200 otherwise.
			if (ApplicationController.isXXHighResolution) {
				intent.putExtra("scrollY", feedParser.getNews().get(position)
						.getAutoscroll() * 3);
			} else {
				intent.putExtra("scrollY", feedParser.getNews().get(position)
						.getAutoscroll() * 2);
			}
			intent.putExtra("Title", feedParser.getNews().get(position)
					.getTitle());
			intent.putExtra("useBrowser", feedParser.getNews().get(position)
					.isExternal());
			startActivityForResult(intent, 0);

		}
		ApplicationController.sendTrackerEvent("Selected Link",
				this.getActivityTitle().toString(), feedParser.getNews()
						.get(position).getTitle(), 0);
		

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		onListClicked(position, v);
	}

	@Override
	protected void setList() {

		// With showSingleCourses on and exactly one item, the list is skipped. This activity
		// finishes with no transition and the item opens directly, so going back does not return
		// to this list.
		showSingleItem = getResources().getBoolean(R.bool.showSingleCourses);
		listView.setAdapter(new CustomAdapter(this, feedParser.getNews(),
				R.layout.links_links_row));
		if (showSingleItem && listView.getCount() == 1) {
			View view = listView.getAdapter().getView(0, null, null);
			this.finish();
			this.overridePendingTransition(0, 0);
			onListClicked(0, view);

		} else {
			listView.setVisibility(View.VISIBLE);
			listView.requestFocus();
			setListPositon();
		}
		progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onFeedRetrevied(int status) {
		// Only 200 counts as success; any other status hides the progress bar and shows dialog 1.
		if ((status == 200)) {

			// A successful but empty feed shows the no-results empty view for district content and
			// dialog 0 otherwise.
			if (feedParser.getNews().size() == 0) {

				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (ApplicationController.isDistrictApp && isDistrict) {
					TextView empty = (TextView) findViewById(R.id.empty);
					empty.setText(getResources().getString(R.string.noresults));
					listView.setEmptyView(empty);
				}
				else{
					showDialog(0);
				}

			} else {
				setList();
			}
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			showDialog(1);
		}
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		super.onForwardButtonPressed(v);
		// Clearing fromDetails makes the reload on return include the school parameters again.
		if (ApplicationController.isDistrictApp && isDistrict) {
			fromDetails = false;
			Intent intent = new Intent(this, SchoolCategoryListActivity.class);
			intent.putExtra("ModuleID", moduleID);
			intent.putExtra("Param", param);
			startActivityForResult(intent, 0);
		}
	}

}
