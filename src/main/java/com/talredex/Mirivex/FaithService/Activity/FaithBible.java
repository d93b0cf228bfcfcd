/*
 * Shows a screen where the user picks a book and a chapter from a downloaded Bible feed and opens
 * that chapter's link in a web view, above a swipeable flipper of quotes passed in by the caller.
 * Each resume either reuses the loaded Bible or starts DownloadOrRetreiveTask, and both paths end
 * in onGsonReceived, which calls setData to fill the book spinner. Choosing a book swaps the
 * chapter list through updateChapterBook, and the submit image reads the selected chapter's link.
 * prevBookPosition and prevChapterPosition keep the selection across resumes so that setData can
 * restore it.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FaithService.Model.Bible;
import com.talredex.Mirivex.FaithService.Model.Bible.Book;
import com.talredex.Mirivex.FaithService.Model.Bible.BookGroup;
import com.talredex.Mirivex.FaithService.Model.Bible.Testament;
import com.talredex.Mirivex.FaithService.Utils.QuoteGestures;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Receives the parsed feed as the OnGsonRetreivedListener of the download task it starts.
 */
public class FaithBible extends BaseFrameActivity implements OnGsonRetreivedListener {

	private Spinner bookSpinner;
	private ImageView	submitImage;
	private Spinner		chapterSpinner;
	/**
	 * Null until the first successful feed callback; retreiveFeed skips the download while this
	 * holds at least one testament.
	 */
	private Bible		bible;
	private DownloadOrRetreiveTask	task;
	
	/**
	 * Stays null until the first book is chosen; the submit click uses that null to tell that no
	 * book has been picked.
	 */
	private ChapterAdapter	chapterAdapter	= null;
	private BookSpinnerAdapter	spinnerAdapter;

	private ViewFlipper		quoteFlipper;
	private ArrayList<String>		quoteList	= new ArrayList<String>();
	private GestureDetector 	gesturesListener;
	
	private int	DIP_10;
	private int	DIP_15;
	private int	DIP_45;
	/**
	 * Zero doubles as "nothing saved", so setData does not restore a saved selection at position
	 * 0.
	 */
	private int		prevChapterPosition;
	private int		prevBookPosition;
	
	private Book selectedBook;

	private boolean	militaryheader;
	
	/**
	 * Hands every touch on the flipper to the gesture detector built around QuoteGestures; its
	 * return value decides whether the touch is consumed.
	 */
	private OnTouchListener fliperTouchListener	= new OnTouchListener() {

													@Override
													public boolean onTouch(View v, MotionEvent event) {
														return gesturesListener.onTouchEvent(event);
													}

												};

	private OnItemSelectedListener	chapterSelector	= new OnItemSelectedListener() {

														@Override
														public void onNothingSelected(AdapterView<?> parentView) {
														}

														@Override
														public void onItemSelected(AdapterView<?> parentView, View itemView, int position, long id) {
															if (chapterAdapter != null) {
																// Saved so that setData can restore the chapter
																// after the activity resumes.
																prevChapterPosition = position;
															}
														}
													};

	private OnItemSelectedListener	spinnerSelector	= new OnItemSelectedListener() {

														@Override
														public void onNothingSelected(AdapterView<?> parentView) {
														}

														@Override
														public void onItemSelected(AdapterView<?> parentView, View itemView, int position, long id) {
															if (spinnerAdapter != null) {
																// Position 0 is never treated as a book; with the
																// header mapping it is the first book group's header
																// row.
																if(position != 0) {
															    	// Re-selecting the current book is ignored, so its
															    	// chapter choice is not reset by updateChapterBook.
															    	if(position != prevBookPosition) {
																		selectedBook = (Book) spinnerAdapter.getItem(position);
																		updateChapterBook(selectedBook);
																		prevBookPosition = position;
																	}
																}
															}
														}
													};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A "Title" extra from the caller overrides the default Bible heading.
		String title = getIntent().getStringExtra("Title");
		if(title == null) {
			setActivityTitle(getResources().getString(R.string.bible_heading));
		}
		else {
			setActivityTitle(title);
		}
		
		setContentPane(R.layout.faithservice_bible_main);

		// Paddings in pixels for the spinner rows
		DIP_10 = (int) (10 * ApplicationController.density);
		DIP_15 = (int) (15 * ApplicationController.density);
		DIP_45 = (int) (45 * ApplicationController.density);
		
		quoteFlipper = (ViewFlipper) findViewById(R.id.faithservice_quote_quoteflipper);
		gesturesListener = new GestureDetector(context , new QuoteGestures(context ,quoteFlipper));
		quoteFlipper.setOnTouchListener(fliperTouchListener);
		
		// Replaces the initial empty list with the caller's "quotes" extra; onResume builds one
		// flipper page per entry.
		quoteList = getIntent().getStringArrayListExtra("quotes");
		
        bookSpinner = (Spinner) findViewById(R.id.faithservice_biblepicker_bookSpinner);
        bookSpinner.setOnItemSelectedListener(spinnerSelector);
        chapterSpinner = (Spinner) findViewById(R.id.faithservice_biblepicker_chapterSpinner);

        submitImage = (ImageView) findViewById(R.id.faithservice_biblepicker_submitImage);
        submitImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chapterAdapter != null) {
					int position = chapterSpinner.getSelectedItemPosition();
					final String url = chapterAdapter.getItemLink(position);
					
					if (url != null) {
						Intent intent = new Intent(FaithBible.this, URLWebView.class);
						intent.putExtra("Url", url);
						// The analytics label joins the book title and chapter title with " - ".
						ApplicationController.sendTrackerEvent("FaithService", "Bible Chapter Selected", ((Bible.Book) spinnerAdapter.getItem(bookSpinner.getSelectedItemPosition())).getTitle() + " - " + chapterAdapter.getItem(position).getTitle(), 0);
						startActivityForResult(intent, 0);
					}
				}
				else {
					// Shown only when no book has been chosen yet; because the dialog cannot be
					// cancelled, its OK button closes the activity.
					AlertDialog.Builder builder = new AlertDialog.Builder(FaithBible.this);
					builder.setCancelable(false);
					builder.setMessage(R.string.faithservice_message_selectbook)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
        });
        if (ApplicationController.isAccessibilityEnabled()) {
			Utils.enableFocus(context, quoteFlipper);
			// Defines the accessibility focus order from the top bar through the quotes, both
			// spinners and the submit image.
			getFocusFlowToContent(new int[] { R.id.common_topbar_leftarrow, R.id.faithservice_quote_quoteflipper, R.id.faithservice_biblepicker_bookText, R.id.faithservice_biblepicker_bookSpinner, R.id.faithservice_biblepicker_chapterText, R.id.faithservice_biblepicker_chapterSpinner, R.id.faithservice_biblepicker_submitImage });
			this.setFocusFlowRightToBB(submitImage, R.id.faithservice_biblepicker_submitImage);
        }
        // The quotes are hidden when the military header is used
        militaryheader = getResources().getBoolean(R.bool.militaryfaithheader);
        if (!militaryheader) {
        	quoteFlipper.setVisibility(View.VISIBLE);
		}
        else {
        	quoteFlipper.setVisibility(View.GONE);
        }
        ThemeManager.changeImageView((ImageView)findViewById(R.id.chaplain_landing_logo_new), "chaplain_landing_logo_new");
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// The Bible is reused or requested again on every resume, not only on the first create.
		retreiveFeed();

		// Set up the quotes
		quoteFlipper.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (String q : quoteList) {
			TextView quoteRow = (TextView) inflater.inflate(R.layout.faithservice_bible_quote_row, null);
			quoteRow.setText(processQuote(q));
			quoteRow.setGravity(Gravity.END);
			quoteFlipper.addView(quoteRow);
		}
	}
	
	/**
	 * Parses the quote as HTML, appends a space, and aligns the first bold or italic span plus one
	 * following character to the opposite side. For example, a 30-character quote whose styled
	 * part runs from 22 to 30 grows to 31 characters, and the alignment span covers 22 to 31. The
	 * appended space keeps end + 1 within the text when the styled part ends the quote.
	 */
	private CharSequence processQuote(String q) {
		SpannableStringBuilder sQuote = new SpannableStringBuilder(Html.fromHtml(q));
		sQuote.append(" ");
		
		StyleSpan[] spans = sQuote.getSpans(0, sQuote.length(), StyleSpan.class);
		
        // Align the first styled part to the opposite side
        if (spans.length >= 1) {
        	StyleSpan styleSpan = spans[0];
            final int start = sQuote.getSpanStart(styleSpan);
            final int end = sQuote.getSpanEnd(styleSpan) + 1;
            sQuote.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
		return sQuote;
	}

	protected void retreiveFeed(){
		progressBar.setVisibility(View.VISIBLE);

		if (bible != null && !bible.getTestaments().isEmpty()) {
			// A Bible that is already loaded goes straight to the same callback with status 200,
			// with no network or cache access.
			onGsonReceived(bible, 200);
		} else {
			// Otherwise the task runs asynchronously and reports back through onGsonReceived on
			// this activity.
			task = new DownloadOrRetreiveTask(this, "bible", null, "bible", Utils.buildFeedUrl(this, R.string.faithbible), bible, Bible.class, false, this);
			task.execute();
		}
	}

	protected void setData() {
		// Builds a new adapter on every call, so the book rows always reflect the current Bible.
		spinnerAdapter = null;

		spinnerAdapter = new BookSpinnerAdapter(context, bible.getTestaments());
		bookSpinner.setAdapter(spinnerAdapter);

		bookSpinner.setVisibility(View.VISIBLE);
		chapterSpinner.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.GONE);
		// On a first visit, position 1 is selected without animation. This is the first book under
		// the first group header, and selecting it lets spinnerSelector load that book's chapters.
		if(prevBookPosition == 0 && spinnerAdapter.getCount() > 1) {
			bookSpinner.setSelection(1, false);
		}
		// Restores the book saved from an earlier selection.
		if(prevBookPosition != 0) {
			bookSpinner.setSelection(prevBookPosition, false);
		}
		// Restores the chapter saved by chapterSelector.
		if(prevChapterPosition != 0) {
			chapterSpinner.setSelection(prevChapterPosition, false);
		}
	}

	/**
	 * Flattens testaments, then book groups, then books into one list with a header row before
	 * each book group. For example, a first testament with groups of 3 and 2 books and a second
	 * testament with one group of 4 books gives headers at 0, 4 and 7 and a count of 12.
	 */
	private class BookSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
		public static final int	TYPE_SECTION	= 1;
		public static final int	TYPE_TEXT		= 2;

		private ArrayList<Testament>	testaments;
		private int				listSize		= 0;
		/**
		 * Maps each header's list position to its testament index and book group index, in
		 * insertion order.
		 */
		private LinkedHashMap<Integer, Integer[]>	headerPositions	= new LinkedHashMap<Integer, Integer[]>();

		public BookSpinnerAdapter(Context context, List<Testament> testaments) {
			super();

			// The list passed in must be an ArrayList, or this cast throws ClassCastException.
			this.testaments = (ArrayList<Testament>) testaments;

			// Go through the data mapping the header locations and counting the list size
			int i = 0;
			int j = 0;

			for(Testament t: this.testaments) {
				j = 0;
				for(BookGroup bg: t.getBookGroups()) {
					// The header takes the next free position, and the group's books follow it
					// directly.
					headerPositions.put(listSize, new Integer[]{i, j});
					listSize++;

					listSize += bg.getBooks().size();

					j++;
				}
				i++;
			}
		}

		@Override
		public int getCount() {
			return listSize;
		}

		@Override
		public Object getItem(int position) {
			// A header row yields a String of the form "testament : group" instead of a Book.
			if (headerPositions != null && headerPositions.containsKey(position)) {
				Integer[] bookPosition = headerPositions.get(position);
				return testaments.get(bookPosition[0]).getTitle() + " : " + testaments.get(bookPosition[0]).getBookGroups().get(bookPosition[1]).getTitle();
			}

			// Otherwise find the last header before the position to get the book
			Integer[] bookPosition = new Integer[]{0, 0};
			int startPos = 0;
			for(int i = 0; i < position; i++){
				if(headerPositions != null && headerPositions.containsKey(i)){
					bookPosition = headerPositions.get(i);
					startPos = i + 1;
				}
			}
			return testaments.get(bookPosition[0]).getBookGroups().get(bookPosition[1]).getBooks().get(position - startPos);
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled so that they cannot be picked in the dropdown.
			if(headerPositions == null || !headerPositions.containsKey(position)) {
				return true;
			}
			
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			if(headerPositions != null && headerPositions.containsKey(position)) {
				return TYPE_SECTION;
			}
			else {
				return TYPE_TEXT;
			}
		}
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// A fresh row is inflated on every call; the recycled convertView is not reused.
	    	convertView = mInflater.inflate(android.R.layout.simple_spinner_item, null);
			TextView spinnerText = (TextView)convertView.findViewById(android.R.id.text1);
			
	        int type = getItemViewType(position);
	        switch (type) {
	        	case TYPE_SECTION:
					spinnerText.setText((String)getItem(position));
	        		break;
	            case TYPE_TEXT:
	            	Book book = (Book) getItem(position);
	            	if (book != null) {
						spinnerText.setText(book.getTitle());
					} else {
						spinnerText.setText("");
					}
	            	// Only book rows get the extra padding; header rows keep the layout's default.
	            	spinnerText.setPadding(DIP_15, DIP_10, DIP_45, DIP_10);
	            	spinnerText.setDuplicateParentStateEnabled(true);
	            	break;
	        }
	        
	        return context.getCustomRow(context, convertView);
	    }
		
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	TextView entry = null;
	    	Book book = null;
	    	
	        int type = getItemViewType(position);
	        switch (type) {
	            case TYPE_SECTION:
	        		// Headers and books use separate layouts in the dropdown, chosen by the row
	        		// type.
	        		convertView = inflater.inflate(R.layout.faithservice_bible_listheader, null);
					entry = (TextView) convertView
							.findViewById(R.id.faithservice_listheader_header);
					if (entry != null) {
						entry.setText((String) getItem(position));
					}
	                break;
	            case TYPE_TEXT:
	        		convertView = inflater.inflate(R.layout.faithservice_bible_listrow, null);
	            	entry = (TextView) convertView
							.findViewById(R.id.faithservice_listrow_entry);
					book = (Book) getItem(position);
					if (book != null && entry != null) {
						entry.setText(book.getTitle());
					} else if (entry != null) {
						entry.setText("");
					}
	                break;
	        }
	          	
	    	return context.getCustomRow(context, convertView);
	    }

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}

	@Override
	public void onGsonReceived(Object result, int status) {
		// Status 200 with at least one testament fills the spinners. An empty Bible shows dialog
		// 0, and any other status shows dialog 1.
		if (status == 200) {
			bible = (Bible) result;
			if (bible != null && !bible.getTestaments().isEmpty()) {
				setData();
			} else {
				showDialog(0);
			}
		} else {
			showDialog(1);
		}
	}

	/**
	 * Keeps its own chapter list and count, which setBook replaces. The list handed to
	 * ArrayAdapter's constructor stays that of the first book, so getCount, getItem and both view
	 * methods read the current list instead.
	 */
	private class ChapterAdapter extends ArrayAdapter<Bible.Chapter> {
		private List<Bible.Chapter>	chapters;
		private int					count;

		public ChapterAdapter(Context context, int textViewResourceId, List<Bible.Chapter> chapters) {
			super(context, textViewResourceId, chapters);
			this.chapters = chapters;

			count = chapters.size();
		}

		public void setBook(Bible.Book tBook) {
			this.chapters = tBook.getChapters();
			count = chapters.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public String getItemLink(int position) {
			// Supplies the URL that the submit click opens.
			return chapters.get(position).getLink();
		}

		@Override
		public Bible.Chapter getItem(int position) {
			return chapters.get(position);
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(android.R.layout.simple_spinner_item, null);
			}
			TextView entry = (TextView) row.findViewById(android.R.id.text1);
			entry.setText(chapters.get(position).getTitle());
        	entry.setDuplicateParentStateEnabled(true);
        	row.setPadding(DIP_15, DIP_10, DIP_45, DIP_10);
			// Each row carries its chapter link as its tag.
			row.setTag(chapters.get(position).getLink());
			return row;
		}

		@Override
		public View getDropDownView(int position, View row, ViewGroup parent) {
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.directory_common_listrow, null);
			}
			TextView entry = (TextView) row.findViewById(R.id.directory_listrow_entry);
			entry.setText(chapters.get(position).getTitle());
			row.setTag(chapters.get(position).getLink());
			return row;
		}

	}

	/**
	 * Creates the chapter adapter and its selection listener once, on the first book, and later
	 * calls reuse the same adapter with new chapters. The saved chapter is reset to 0 so that a
	 * newly chosen book does not inherit the previous book's chapter.
	 */
	protected void updateChapterBook(Book book) {
		if (chapterAdapter == null) {
			chapterAdapter = new ChapterAdapter(context, android.R.layout.simple_spinner_item, book.getChapters());
			chapterSpinner.setOnItemSelectedListener(chapterSelector);
		}

		chapterSpinner.setAdapter(chapterAdapter);
		// Swapping the book after setAdapter and then notifying makes the spinner redraw from the
		// new chapter list and count.
		chapterAdapter.setBook(book);
		chapterAdapter.notifyDataSetChanged();
		prevChapterPosition = 0;
	}
}
