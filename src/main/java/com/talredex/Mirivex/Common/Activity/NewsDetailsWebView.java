/*
 * Shows one news article (title, date, time and body) in a WebView, taking the article either
 * straight from the intent extras or by downloading a single feed item by its guid. onCreate reads
 * the extras and either calls setDataToViews at once or starts retrieveFeed, whose result comes
 * back through onFeedRetrevied, which copies the first parsed item into the fields with parseData
 * before rendering. The same string fields feed rendering, the share data, and the full story
 * button. Links tapped inside the body are routed by type: to system apps, to a PDF download, to
 * FileDownloader, or to URLWebView.
 */
package com.talredex.Mirivex.Common.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Listeners.BackButtonListener;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.FileDownloader;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

public class NewsDetailsWebView extends BaseFrameActivity implements ShareDataProvider,OnFeedRetreivedListener  
{		
	/**
	 * Length limit passed to getShortenedName when building the Twitter message in getData.
	 */
	private static final int MAX_NAME_LENGTH = 100;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_NO_DATA = 0;
	private static final int DIALOG_NO_NET = 1;

	/**
	 * Article fields are set from the extras in onCreate or overwritten by parseData, then read by
	 * setDataToViews, getData and the full story listener.
	 */
	private String strDescription = null;
	private String strTitle = null;
	private String strPubDate = null;
	private String strLink = null;
	private String strContent = null;
	private String strTitleName=null;
	private String imageThumbnailUrl;
	/**
	 * Defaults to true when the extra is absent, so the full story button shows unless the caller
	 * turns it off.
	 */
	private boolean isFullStoryOn;
	private boolean isHideDate;
	private ShareDialog shareDialog;
	TextView tvTitleName ;

	private String strGUID;
	private String strFeedURL;
	/**
	 * Chooses between downloading the article by guid and rendering the extras directly.
	 */
	private boolean isGUIDSet;
	private NewsFeedParser parser;
	/**
	 * Kept as a field so onDestroy can cancel a download that is still running.
	 */
	private DownloadOrRetreiveTask downloadTask;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentPane(R.layout.common_newsdetails_main);

		Bundle extras = getIntent().getExtras(); 
		
		strDescription = extras.getString("Des");
		strTitle = extras.getString("Title");
		
		strPubDate = extras.getString("PubDate");
		isHideDate = extras.getBoolean("isHideDate", false);
		strLink = extras.getString("Link");		
		strContent = extras.getString("Content");
		
		// Content that doesn't end in a period and has no img tag gets "..." appended, e.g. "Read
		// more" becomes "Read more...", while "Done." is unchanged; the isEmpty check stops
		// substring(length-1) from failing on "".
		if(strContent !=null && !strContent.isEmpty())
		{
			if(!strContent.substring(strContent.length()-1).equalsIgnoreCase("."))
			{
				if(strContent.contains("<img"))
					strContent=strContent;
				else
					strContent=strContent.replace(strContent, strContent+"...");
			}
		}
		
		strTitleName=extras.getString("TitleBarName");	
		imageThumbnailUrl = extras.getString("imageThumbnailUrl");
		isFullStoryOn = extras.getBoolean("isFullStoryButtonOn", true);
		
		shareDialog = new ShareDialog(NewsDetailsWebView.this, this);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				shareDialog.showDialog();
			}
		}); 

		// Html.fromHtml turns markup and entities in the title bar name into plain text.
		setActivityTitle(String.valueOf(Html.fromHtml(strTitleName)));
		strGUID = getIntent().getExtras().getString("guid");
		strFeedURL = getIntent().getExtras().getString("feedURL");
		// A guid counts as set only when it is longer than three characters, so "abc" falls back
		// to the extras.
		isGUIDSet = strGUID != null && strGUID.length() > 3;
		if(isGUIDSet){
			retrieveFeed ();
		}else{
			setDataToViews();
		}
		
	}

	/**
	 * Only replaces the stored intent; onCreate doesn't run again, so the article shown here isn't
	 * reloaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(downloadTask!=null){
			downloadTask.cancel(true);
		}
	}
	
	//method use for retrieve data of news
	private void retrieveFeed () 
	{
		// Turn on the indeterminite pbar
		progressBar.setVisibility(View.VISIBLE);
	    
	    parser = new NewsFeedParser();
	    // Adds the guid as an extra query parameter with "&", e.g. ".../feed?id=1" with guid
	    // "1234" becomes ".../feed?id=1&guid=1234".
	    strFeedURL  = strFeedURL + "&"+"guid="+strGUID;
		// Caching is turned off for this request, and the result comes back to onFeedRetrevied
		// through this activity as the listener.
		downloadTask = new DownloadOrRetreiveTask(this, "C2DM_News", null, strFeedURL, parser, false, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	    
	}
	
	/**
	 * Reads item 0; it is called only after onFeedRetrevied has checked that the list is not
	 * empty.
	 */
	private void parseData(){
		NewsItem item = parser.getNews().get(0);
		strDescription = item.getDescription();
		strTitle = item.getTitle();
		strPubDate = item.getPubDate();
		strLink = item.getLink();		
		strContent = item.getContent();
	}
	
	private void setDataToViews() {
		
			TextView tv = (TextView)findViewById(R.id.common_newsdetails_Description);
			tv.setVisibility(View.VISIBLE);

			WebView wv=(WebView)findViewById(R.id.common_newsdetails_Content);

			try {
				// The description is used when it is longer than one character, otherwise the
				// content; if both are missing, the exception is swallowed by the catch below and
				// the WebView stays empty.
				if(strDescription!=null && strDescription.length()>1)
				{
					if(strDescription.contains("<"))
					{
						// Markup goes through getContentString, then &amp; and &nbsp; become plain
						// characters before loading with a null base URL.
						strDescription = getContentString(strDescription);

						strDescription=strDescription.replaceAll("&amp;","&");
						strDescription=strDescription.replaceAll("&nbsp;"," ");
						wv.loadDataWithBaseURL(null,strDescription,"text/html","utf-8",null);
					} else{
						wv.loadDataWithBaseURL(null,strDescription,"text/html","utf-8",null);
					}
				}else{
					if(strContent.contains("<"))
					{
						strContent = getContentString(strContent);

						strContent=strContent.replaceAll("&amp;","&");
						strContent=strContent.replaceAll("&nbsp;"," ");
						wv.loadDataWithBaseURL(null,strContent,"text/html","utf-8",null);
					} else{
						wv.loadDataWithBaseURL(null,strContent,"text/html","utf-8",null);
					}
				}
			} catch (Exception e) {
			}

			wv.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					// Mail, SMS and phone links are passed to the system with ACTION_VIEW; if that
					// fails, a toast is shown and false lets the WebView handle the URL itself.
					if((url.startsWith("mailto:")) || (url.startsWith("sms:")) ||  (url.startsWith("tel:"))) 
					{
						try
						{
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(url));
							startActivity(intent);
							return true;
						}
						catch(Exception e)
						{
							Toast.makeText(context, "No call Feature in this device!", Toast.LENGTH_SHORT).show();
							return false;
						}
					}
					
					//Check for file : pdf or document
					else 
					{
						// PDFs, found by suffix or by Utils.isUrlFile, are downloaded and the
						// WebView doesn't navigate.
						if(url.endsWith(".pdf") || Utils.isUrlFile(url, Utils.FileType.PDF, true))
						{
							//Download PDF doc
							Utils.downloadPdf(context, url);
							return true;
						}
						else if(Utils.isUrlFile(url, Utils.FileType.ALL, true)){
							FileDownloader downloader = new FileDownloader(context, url);
							if(!downloader.checkFile()){
								downloader.execute(getApplicationContext());
							}
							return false;
						}
						else
						{
							// Any other link opens in URLWebView under the article title.
							Intent intent = new Intent(NewsDetailsWebView.this, URLWebView.class);
							intent.putExtra("Title" ,strTitle);
							intent.putExtra("Link",url);
							startActivityForResult(intent, 0);
							
							return true;
						}
						
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,   Bitmap favicon)
				{
					// Turn on the indeterminite pbar
        			progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Turn off the indeterminite pbar
        			progressBar.setVisibility(View.GONE); 
				}
				@Override
				public void onReceivedSslError(WebView view,final SslErrorHandler handler, SslError error)
				{
					progressBar.setVisibility(View.GONE); 
					final AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle("Security warning");
					alertDialog.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");

					alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {

				    	public void onClick(DialogInterface dialog, int which) {

				    	 
				    		handler.cancel();
				    		NewsDetailsWebView.this.finish();
				    	}
				    }); 
					alertDialog.setButton2("Continue", new DialogInterface.OnClickListener() { 
				    	public void onClick(DialogInterface dialog, int which) {
				    		handler.proceed();
				    	}
				    }); 
				alertDialog.show();
				}
			});

			// Once the body is loaded, the WebView replaces the description text view, and the
			// shimdesc, shimcontent and button layout views are toggled.
			wv.setVisibility(View.VISIBLE);

			tv.setVisibility(View.GONE);

			findViewById(R.id.common_newsdetails_shimdesc).setVisibility(View.GONE);

			findViewById(R.id.common_newsdetails_shimcontent).setVisibility(View.VISIBLE);
			findViewById(R.id.common_newsdetails_button_layout).setVisibility(View.VISIBLE);


			tvTitleName= (TextView) this.findViewById(R.id.common_newsdetails_NewsTitle);
			tvTitleName.setText(String.valueOf(Html.fromHtml(strTitle)));
			tvTitleName.setVisibility(View.VISIBLE);

			TextView tvPubdate = (TextView) this.findViewById(R.id.common_newsdetails_pubdate);
			// INVISIBLE rather than GONE hides the date but keeps its space in the layout.
			if(isHideDate){
				tvPubdate.setVisibility(View.INVISIBLE);
			}else{
				tvPubdate.setVisibility(View.VISIBLE);
			}
			// The date is trimmed; a null or empty value is shown as is, and anything else is
			// formatted by Utils.getNewsTimeZoneDate.
			String pubDate = strPubDate != null ? strPubDate.trim() : null;
			tvPubdate.setText((pubDate != null && !pubDate.isEmpty())? Utils.getNewsTimeZoneDate(pubDate) : pubDate);
			tvPubdate.setTextColor(Color.GRAY);

			TextView tvPubTime = (TextView) this .findViewById(R.id.common_newsdetails_pubtime);
			
			// The time is set only when a date exists; formatting errors are logged and the time
			// view is left unchanged.
			if (strPubDate != null && !strPubDate.isEmpty()) {
				try {
					if(isHideDate){
						tvPubTime.setVisibility(View.INVISIBLE);
					}else{
						tvPubTime.setVisibility(View.VISIBLE);
					}
					tvPubTime.setText(Utils.getNewsTimeZoneTime(strPubDate.trim()));
					tvPubTime.setTextColor(Color.GRAY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			ImageView ivFullStory = (ImageView) this.findViewById(R.id.common_newsdetails_fullstory);
			// On extra-high-resolution screens the full story icon is resized with
			// Utils.resizeToXXhdpi before use.
			if(ApplicationController.isXXHighResolution){
				ivFullStory.setImageDrawable(Utils.resizeToXXhdpi(context,getResources().getDrawable(R.drawable.full_story)));
			}
			ivFullStory.setOnClickListener(fullStoryButtonListener);
						
			// The button is hidden when it is turned off or there is no link to open.
			if(!isFullStoryOn || strLink == null || strLink.length() == 0){
				ivFullStory.setVisibility(View.GONE);
			}
			
			//setting focus from webview to backbutton
			if(ApplicationController.isAccessibilityEnabled())
			{
				setFocusFlowRightToBB(wv, R.id.common_newsdetails_Content);
				tvTitleName.setNextFocusLeftId(R.id.common_topbar_sharebutton);
				tvTitleName.setNextFocusUpId(R.id.common_topbar_sharebutton);
				findViewById(R.id.common_topbar_sharebutton).setNextFocusRightId(R.id.common_newstextview_NewsTitle);
				
				// For accessibility
				Utils.enableFocus(this, ivFullStory);
				Utils.enableFocusToItems((ViewGroup)findViewById(R.id.common_newsdetails_newslayout));
			}
		
	}
	  /**
	   * Chooses an action from the link's extension: "pdf" is downloaded, "mp4", "mp3" or "m4a"
	   * (e.g. "talk.mp3") go to ACTION_VIEW, and anything else opens in URLWebView.
	   */
	  private View.OnClickListener fullStoryButtonListener = new View.OnClickListener()
	  {
			public void onClick(View v) 
			{   
				String fileType = Utils.getFileExtension(strLink);	
				//If its a pdf doc
				if(fileType.equalsIgnoreCase("pdf"))
				{
					Utils.downloadPdf(context, strLink);
				}
				//If it's MP4 or MP3 or M4a doc
				else if(fileType.equalsIgnoreCase("mp4") ||  fileType.equalsIgnoreCase("mp3")
						||  fileType.equalsIgnoreCase("m4a")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));  
					startActivity(intent); 
				}else{
					Intent intent = new Intent(NewsDetailsWebView.this,URLWebView.class);		
					intent.putExtra("Link" ,strLink);
					intent.putExtra("Callingfrom", "NewsDetails");
					intent.putExtra("Title", strTitle);
					startActivityForResult(intent, 0);
				}
			
			}
		
};
		/**
		 * Normalizes whitespace after Utils.getDesString: runs of spaces, tabs, CR and FF become
		 * one space, a space after a newline is dropped, newlines are doubled, then runs of two or
		 * more are cut to exactly two. For example "a\t b\n c" becomes "a b\n\nc".
		 */
		@Override
		public String getDesString(String html)
		{
			html = Utils.getDesString(html);
			html =  html.replaceAll( "[ \t\r\f]+"," " );
			html =  html.replaceAll( "\n ", "\n" );
			html =  html.replaceAll( "\n", "\n\n" );
			html =  html.replaceAll( "\n{2,}", "\n\n" );
			html =  html.trim();
			
			return html;
		}
	
		/**
		 * A link sets the resource URL and the default thumbnail, and a non-empty
		 * imageThumbnailUrl then overrides that thumbnail; the email body embeds the resource URL.
		 */
		@Override
		public ShareData getData() 
		{
			ShareData data = new ShareData();
			data.setName(strTitle);
			if(strLink != null && !strLink.equalsIgnoreCase(""))
			{
				data.setUrlResource(strLink);
				data.setUrlImgThumbnail(getString(R.string.share_thumbnail));		
			}
			if(imageThumbnailUrl != null && !imageThumbnailUrl.equals(""))
			{
				data.setUrlImgThumbnail(imageThumbnailUrl);
			}			
			String body = "This link has been shared from " + getResources().getString(R.string.app_name) + "\n\n" + data.getUrlResource();
			data.setTwitterMessage(data.getShortenedName(MAX_NAME_LENGTH));
			data.setEmailBody(body);
			// The email subject is the article name with its markup decoded.
			data.setEmailSubject(String.valueOf(Html.fromHtml(data.getName().toString())));
			return data;
		}

		/**
		 * Each share channel is on only when its string resource is exactly "true".
		 */
		@Override
		public boolean isEmailEnabled() 
		{
			return getString(R.string.shareEmailEnabled).equals("true");
		}

		@Override
		public boolean isFacebookEnabled() 
		{
			return getString(R.string.shareFacebookEnabled).equals("true");
		}

		@Override
		public boolean isSMSEnabled() 
		{
			return getString(R.string.shareSMSEnabled).equals("true");
		}

		@Override
		public boolean isTwitterEnabled() 
		{
			return getString(R.string.shareTwitterEnabled).equals("true");
		}

		@Override
		public String getDialogTitle() 
		{
			return getString(R.string.shareArticleTitle);
		}

			

		/**
		 * Only status 200 counts as success: an empty item list shows the no-data dialog,
		 * otherwise the item is parsed and rendered; any other code shows the no-network dialog.
		 */
		@Override
		public void onFeedRetrevied(int statusCode) {
			if(statusCode == 200)
			{
				if( parser.getNews().size() == 0)
				{
					// stop the progress indicator
					if(progressBar != null){
						progressBar.setVisibility(View.GONE);
					}				
					// Show no data dialog
					showDialog(DIALOG_NO_DATA );
				}else
				{
					parseData();
					setDataToViews();
					// stop the progress indicator
					progressBar.setVisibility(View.GONE);
				}
			}else
			{
				// stop the progress indicator
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}				
				// Show no network dialog
				showDialog(DIALOG_NO_NET);
			}
		}
		
		

		/**
		 * Builds the dialog for each id passed to showDialog; unknown ids give null.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			switch(id)
			{
				case DIALOG_NO_NET:
					builder.setMessage(getString(R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which){
							NewsDetailsWebView.this.finish();
						}
					});

					return builder.create();
				case DIALOG_NO_DATA:
					builder.setMessage(getString(R.string.noDataMessage))
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							retrieveFeed () ;
				        }
					})
			        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            	NewsDetailsWebView.this.finish();
			            }
			        });
			        return builder.create();
				default:
					break;
			}
			return null;
		}



		@Override
		protected void onBackButtonPressed(View v)
		{
			// Back navigation is passed to BackButtonListener together with the guid.
			new BackButtonListener().finish((ApplicationController)getApplication(), this, strGUID);
		}
}
