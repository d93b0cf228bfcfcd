/*
 * Lets the user search a library catalogue and browse the matching records in a list. The query
 * arrives as an intent extra, is shown in an editable search box and is searched at once, and the
 * keyboard search action and the search icon run the same search again. Each new query becomes a
 * "q" parameter in a feed URL and goes to a download task that fills the shared parser and reports
 * back through onFeedRetrevied. That callback either shows a no-results toast, shows the
 * no-network dialog or builds the list, whose adapter adds one disabled trailing row after the
 * records.
 */
package com.talredex.Mirivex.Library.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Library.Model.Record;
import com.talredex.Mirivex.Library.Parser.SearchFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own feed listener, so each download it starts calls back into onFeedRetrevied on
 * this activity.
 */
public class LibrarySearchResults extends BaseFrameActivity implements
		OnFeedRetreivedListener {

	private EditText searchtext;
	private ImageView deletetext;
	private ImageView searchicon;
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Created once and reused by every download; the adapter and the click handler both read its
	 * getData() list.
	 */
	private SearchFeedParser parser;
	/**
	 * Query of the last download started; a repeated query skips the network and reuses the
	 * parser's data.
	 */
	private String previousSearch = "";

	private ListView list;
	private static final int DIALOG_NO_NET = 0;

	/**
	 * Read from the "isLookupEnabled" extra and forwarded to the details screen under the key
	 * "isLookUpEnabled".
	 */
	private boolean isLookUpEnabled;

	/**
	 * Forty density-independent pixels converted to pixels in onCreate, used to size the adapter's
	 * trailing row.
	 */
	private static int DIP_40;

	public LibrarySearchResults() {
		parser = new SearchFeedParser();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.library_librarysearchresults_main);
		list = (ListView) findViewById(R.id.library_searchresults_main_list);
		// Stays hidden until setList has records to show.
		list.setVisibility(View.INVISIBLE);
		list.setSelector(R.drawable.selector_background);
		list.setDrawSelectorOnTop(true);
		Utils.enableFocusToList(this, list);
		setFocusFlowToBB(list, R.id.library_searchresults_main_list);
		setActivityTitle(R.string.libraryheading);

		searchtext = (EditText) findViewById(R.id.library_searchresults_main_searchtext);
		searchtext.setText(getIntent().getStringExtra("query"));
		deletetext = (ImageView) findViewById(R.id.library_searchresults_main_delete);
		searchicon = (ImageView) findViewById(R.id.library_searchresults_main_searchicon);

		searchtext.setCursorVisible(true);
		searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed; returning false leaves other
				// actions to their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
					performSearch(LibrarySearchResults.this.searchtext.getText()
							.toString());
					return true;
				}
				return false;
			}
		});

		searchicon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);

				performSearch(LibrarySearchResults.this.searchtext.getText()
						.toString());
			}
		});
		isLookUpEnabled = getIntent().getBooleanExtra("isLookupEnabled",
				false);
		
		// Searches the incoming query straight away, before the user touches the box.
		performSearch(getIntent().getStringExtra("query"));
		
		DIP_40 = Utils.dipConverter(context, 40);
		Utils.enableFocus(context, searchicon);
		
	}

	private void performSearch(String query) {

		// Disabled while results load so stale rows cannot be tapped; setList enables it again.
		list.setEnabled(false);

		// Example: searching "river" twice in a row downloads once; the second call goes straight
		// to onFeedRetrevied with HTTP_OK and rebuilds the list from the parser's existing data.
		if (!previousSearch.equals(query)) {
			progressBar.setVisibility(View.VISIBLE);

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("q", query));
			String buildURL = Utils.buildFeedUrl(this,
					R.string.librarySearchSubmit, params);

			downloadTask = new DownloadOrRetreiveTask(this, "Library_Search", null, buildURL, parser,
					true, this);
			downloadTask.setCacheMode(false);
			downloadTask.execute();
			// Set as soon as the task starts, before its result is known; onFeedRetrevied clears
			// it again on failure.
			previousSearch = query;
		} else {
			onFeedRetrevied(HttpURLConnection.HTTP_OK);
		}

	}

	@Override
	public void onFeedRetrevied(int status) {

		// Any status other than HTTP_OK counts as a network failure. With OK and no records, only
		// the progress bar is hidden and a toast shown, so the list stays disabled with its
		// earlier contents.
		if (status == HttpURLConnection.HTTP_OK)
			if (parser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LibrarySearchResults.this, "No Results Found",
						Toast.LENGTH_SHORT).show();
			} else
				setList();
		else {
			progressBar.setVisibility(View.GONE);
			// the search that failed is asked again when it is repeated
			previousSearch = "";
			showDialog(DIALOG_NO_NET);
		}

	}

	/**
	 * Builds a fresh adapter over the parser's records each time, then restores the list state
	 * saved at the last row tap, so the list reopens at that position.
	 */
	private void setList() {

		list.setEnabled(true);
		list.setAdapter(new SearchAdapter(LibrarySearchResults.this,
				R.layout.library_librarysearchresults_row, parser.getData()));
		if (listState != null)
			list.onRestoreInstanceState(listState);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(LibrarySearchResults.this,
						LibraryBookDetails.class);
				// The record is cast to Parcelable to travel in the intent; position cannot be the
				// trailing row because isEnabled rejects it.
				intent.putExtra("record", (Parcelable) parser.getData().get(position));
				intent.putExtra("isLookUpEnabled", isLookUpEnabled);
				startActivityForResult(intent, 0);
				// Saved after the details screen starts, so the next setList can restore it.
				listState = list.onSaveInstanceState();
				ApplicationController.sendTrackerEvent("Book Selected", getActivityTitle().toString(), parser.getData().get(position).getBookTitle(), 0);
			}
		});
		list.setVisibility(View.VISIBLE);
		list.requestFocus();
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Reports one row more than it has records: with 3 records getCount is 4 and position 3 is the
	 * trailing LAST_ROW. size is taken once in the constructor, so later changes to the list do
	 * not change the count.
	 */
	class SearchAdapter extends ArrayAdapter<Record> {
		private static final int LAST_ROW = 0;
		private static final int NORMAL_ROW = 1;

		private int textViewResourceId;
		private int size;
		private Activity context;

		/**
		 * Cover size handed to Utils.displayImage: 80 by 110 scaled by screen density, without a
		 * fixed aspect ratio.
		 */
		private Utils.ImageConfig librarySize = new Utils.ImageConfig() { @Override public int getWidth() { return (int)(ApplicationController.density*80);} @Override public int getHeight() { return (int)(ApplicationController.density*110);} @Override public boolean isFixAspect(){return false;}};

		public SearchAdapter(Context context, int textViewResourceId,
				List<Record> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
			size = objects.size();
			this.context = (Activity)context;
		}


		@Override
		public int getCount() {
			return size + 1;
		}


		@Override
		public int getItemViewType(int position) {

			if (position == getCount() - 1)
				return LAST_ROW;
			else
				return NORMAL_ROW;
		}


		@Override
		public int getViewTypeCount() {
			// Two view types, so the list recycles views only between rows of the same kind.
			return 2;
		}


		@Override
		public boolean isEnabled(int position) {

			// Makes the trailing row unclickable and unselectable.
			return position != getCount() - 1;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			switch (getItemViewType(position)) {
			case LAST_ROW:

				// A recycled view is kept only if its tag marks it as a trailing row; otherwise a
				// plain View of at least 120 by 40 dp (three times and once DIP_40) is built with
				// the book background.
				if (convertView == null
						|| (Integer) convertView.getTag() != LAST_ROW) {
					convertView = new View(getContext());
					convertView.setMinimumWidth(DIP_40*3);
					convertView.setMinimumHeight(DIP_40);
					convertView.setVisibility(View.VISIBLE);
					convertView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.librarybook_background));
					convertView.setTag(LAST_ROW);
				}
				break;

			case NORMAL_ROW:
				View v = convertView;
				if (v == null) {
					LayoutInflater inflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(textViewResourceId, null);
				}
				convertView = v;

				TextView bookTitle = (TextView) v
						.findViewById(R.id.library_searchresults_row_bookTitle);
				TextView bookAuthor = (TextView) v
						.findViewById(R.id.library_searchresults_row_bookAuthor);
				TextView bookPublisher = (TextView) v
						.findViewById(R.id.library_searchresults_row_bookPublisher);
				TextView bookStatus = (TextView) v
						.findViewById(R.id.library_searchresults_row_bookStatus);

				bookTitle.setText(getItem(position).getBookTitle());
				// a reused row shows again the lines and colour that its last book hid or changed
				bookAuthor.setText(getItem(position).getAuthor());
				bookAuthor.setVisibility(bookAuthor.getText().length() == 0 ? View.GONE : View.VISIBLE);
				bookPublisher.setText(getItem(position).getPublisher());
				bookPublisher.setVisibility(bookPublisher.getText().length() == 0 ? View.GONE : View.VISIBLE);
				bookStatus.setText(getItem(position).getStatus());
				bookStatus.setVisibility(bookStatus.getText().length() == 0 ? View.GONE : View.VISIBLE);
				// The match ignores letter case, so "Available" and "AVAILABLE" also turn the
				// status green.
				if (getItem(position).getStatus()
						.equalsIgnoreCase("available"))
					bookStatus
							.setTextColor(getResources().getColor(R.color.solid_dark_green));
				else
					bookStatus.setTextColor(getResources().getColor(R.color.librarylist_title_color));
				
				ImageView bookImage = (ImageView) v.findViewById(R.id.library_searchresults_row_bookCover);
				// The view is tagged with its cover URL before the image is requested.
				bookImage.setTag(getItem(position).getImageURL());
				// With no URL, the placeholder background is set and the image drawable cleared,
				// so a reused row does not keep the previous book's cover.
				if (getItem(position).getImageURL().length() > 0)
					Utils.displayImage(getItem(position).getImageURL(), LibrarySearchResults.this, bookImage, librarySize);
				else {
					bookImage.setBackgroundResource(R.drawable.librarybooknoimage);
					bookImage.setImageDrawable(null);
					
				}
			}

			// Both row kinds pass through the hosting activity's getCustomRow, and its result is
			// the view the list shows.
			return ((BaseActivity) context).getCustomRow(context, convertView);

		}

		/**
		 * Builds the no-network alert, whose Ok button closes the activity; any other id yields
		 * null.
		 */
		protected Dialog onCreateDialog(int id) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					LibrarySearchResults.this);

			switch (id) {
			case DIALOG_NO_NET:
				builder.setMessage(
						getResources().getString(
								R.string.noNetworkErrorMessage))
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										LibrarySearchResults.this.finish();
									}
								});
				return builder.create();
			default:
				return null;
			}
		}
	}

	protected Parcelable listState;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the last download started, if any, passing true to cancel.
		if (downloadTask != null)
			downloadTask.cancel(true);
	}
}
