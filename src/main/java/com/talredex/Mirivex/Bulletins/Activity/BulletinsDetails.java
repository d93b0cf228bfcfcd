/*
 * Shows one bulletin, passed in the launching Intent as a NewsItem under "details". onCreate sets
 * the title and wires the share button to a ShareDialog. Each onResume reloads the item's HTML
 * description from the local "news_item" table by GUID and renders it in a WebView. Links tapped
 * in the page open in URLWebView, or go to a system ACTION_VIEW intent for mailto, sms and tel.
 * Attachments become tappable rows that open URLWebViewAPI. The activity is also the
 * ShareDataProvider: it builds the share payload from the same NewsItem and reads from string
 * resources which share channels are on.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.util.List;

public class BulletinsDetails extends BaseFrameActivity implements ShareDataProvider, OnFeedRetreivedListener {

	/**
	 * Character limit passed to ShareData.getShortenedName when getData builds the Twitter
	 * message.
	 */
	private static final int MAX_NAME_LENGTH = 100;
	
	private ShareDialog shareArticleDialog;
	
	/**
	 * Set once in onCreate; setDataToViews and getData both read from it.
	 */
	private NewsItem newsItem;
	private LinearLayout buttonLayout;

    /**
     * Read from the showBulletinHeader resource; when false, the title, date and time views are
     * hidden.
     */
    private boolean showHeader; 

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
		// The launching Intent must carry a NewsItem under "details", because every later step
		// dereferences it.
		this.newsItem = getIntent().getParcelableExtra("details");
        this.showHeader=getResources().getBoolean(R.bool.showBulletinHeader);
		
		setContentPane(R.layout.bulletins_bulletinsdetails_main);
		
		// Falls back to the literal "Details" when the title is null or empty.
		if (newsItem.getTitle() != null && !newsItem.getTitle().isEmpty()) {
			setActivityTitle(newsItem.getTitle());
		}
		else {
			setActivityTitle("Details");
		}
		
		// The activity is passed twice: once as the dialog's context and once as the provider of
		// getData and the is*Enabled flags.
		shareArticleDialog = new ShareDialog(this, this);
		
        this.shareButton.setVisibility(View.VISIBLE);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shareArticleDialog.showDialog();
            }
        });
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the description is queried again and the attachment rows are
		// rebuilt each time; removeAllViews below keeps rows from piling up.
		setDataToViews();
	}
	
	
	private void setDataToViews() {
		TextView textview = (TextView) findViewById(R.id.bulletins_details_desc);
		textview.setVisibility(View.VISIBLE);
		
		// The database is opened for this single query and closed as soon as the column has been
		// read.
		SQLiteDatabase myDataBase = new DatabaseHelper(this).getWritableDatabase();
		
		// The item must already be stored in news_item under its GUID; only the first matching
		// row's description is used.
		Cursor cursor = myDataBase.query("news_item", new String[] { "_id", "guid", "description" }, "guid = ?", new String[] {this.newsItem.getiServGUID()}, null, null, null);
		cursor.moveToFirst();
		
		String fullcontentEncodedData = cursor.getString(cursor.getColumnIndex("description"));
		
		cursor.close();
		myDataBase.close();
		
		WebView webview = (WebView) findViewById(R.id.bulletins_details_webview);
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(false);  
		webSettings.setUseWideViewPort(true);  
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		
		webSettings.setLightTouchEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setLoadWithOverviewMode(true);
		
		// The stored description is rendered as an HTML string with no base URL.
		webview.loadDataWithBaseURL(null, fullcontentEncodedData, "text/html","utf-8", null);

		webview.setWebViewClient(new WebViewClient() {
			
			// Returning true keeps the WebView itself from navigating, so every tapped link leaves
			// through another activity or intent.
			public boolean shouldOverrideUrlLoading(WebView view, String URL) {

				if (!(URL.startsWith("mailto:") || URL.startsWith("sms:") || URL.startsWith("tel:"))) {
					Intent intent = new Intent(BulletinsDetails.this, URLWebView.class);
					intent.putExtra("Title", newsItem.getTitle());
					intent.putExtra("Link", (!newsItem.getLink().equals("")) ? newsItem.getLink() : URL);
					startActivityForResult(intent, 0);
				}
				else {
					try {
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
						startActivity(intent);
					} catch (Exception e) {
						// The same message is shown for any failure to start a mailto, sms or tel
						// intent.
						Toast.makeText(context, "No call Feature in this device!", Toast.LENGTH_SHORT).show();
					}
				}
				
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);

			}

			// The user decides here: Cancel cancels the load and closes this screen, while
			// Continue lets the handler proceed.
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				progressBar.setVisibility(View.GONE);
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("Security warning");
				alertDialog.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
				alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
						finish();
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
		// Once the HTML is loaded, the plain text view and its shim are hidden in favour of the
		// WebView.
		webview .setVisibility(View.VISIBLE);

		textview .setVisibility(View.GONE);
		
		View textViewShim = findViewById(R.id.bulletins_details_shimdesc);
		textViewShim .setVisibility(View.GONE);
		
		buttonLayout = (LinearLayout) findViewById(R.id.bulletins_button_layout);
		
		// 10dp in pixels, used as each attachment row's right and bottom margin and horizontal
		// padding; a quarter of it is the vertical padding (e.g. 40px gives 10px).
		int hPadding = Utils.dipConverter(context, 10);
		
		
		// When there are no attachments, the button layout keeps whatever state the layout file
		// gives it.
		if (newsItem.getAttachment() != null && newsItem.getAttachment().size() > 0) {
			buttonLayout.setVisibility(View.VISIBLE);
			buttonLayout.removeAllViews();

			List<NewsItem.Attachment> attachments = newsItem.getAttachment();

			// One LayoutParams instance is shared by every attachment row.
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.rightMargin = hPadding;
			buttonLayoutParams.bottomMargin = hPadding;

			for (NewsItem.Attachment att : attachments) {
				TextView attachmentButton = new TextView(this.context);
				attachmentButton.setLayoutParams(buttonLayoutParams);
				attachmentButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_border_black));
				attachmentButton.setText(att.getName());
				attachmentButton.setGravity(Gravity.LEFT);
				attachmentButton.setTextColor(Color.BLACK);
				// The URL is kept in the view's tag so the click listener can read it back from
				// whichever row was tapped.
				attachmentButton.setTag(att.getUrl());
				attachmentButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				int vPadding = hPadding/4;
				attachmentButton.setPadding(hPadding, vPadding, hPadding, vPadding);

				attachmentButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String url = v.getTag().toString();

						Intent intent = new Intent(context, URLWebViewAPI.class);
						intent.putExtra("Url", url);
						startActivity(intent);
					}
				});
				buttonLayout.addView(attachmentButton);
			}

		}
		
		textview=(TextView)findViewById(R.id.bulletins_details_title); 
		textview.setText(newsItem.getTitle());

		if(this.showHeader)
			textview.setVisibility(View.VISIBLE);
		else
			textview.setVisibility(View.GONE);
		
		textview=(TextView)findViewById(R.id.bulletins_details_pubdate); 
		
		if(this.showHeader)
			textview.setVisibility(View.VISIBLE);
		else
			textview.setVisibility(View.GONE);
		
		// The date text is set only when pubDate is non-null, but the grey colour is applied
		// either way.
		if (newsItem.getPubDate() != null)
			textview .setText(getDateString(newsItem.getPubDate().trim()));
		textview.setTextColor(Color.GRAY);
		
		textview=(TextView)findViewById(R.id.bulletins_details_pubtime); 
		String articleDateString = newsItem.getPubDate();
        
        // The time view is updated only for a non-null pubDate. A parse failure in getTimeString
        // or getAmPmTimeString is logged and leaves the view as it was.
        if (articleDateString != null) {
        	try {
        		
        		
        		if(this.showHeader)
            		textview.setVisibility(View.VISIBLE);
        		else
        			textview.setVisibility(View.GONE);
        		
        		String articleAmPmTime = getAmPmTimeString(getTimeString(newsItem.getPubDate().trim()));
                
        		textview .setText(articleAmPmTime);
        		
        		textview.setTextColor(Color.GRAY);
        	}
        	catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        // With accessibility on, the header views become focusable and focus moves from the
        // WebView up or left to the time, and from the title to the share button.
        if (ApplicationController.isAccessibilityEnabled()) {
        	Utils.enableFocus(context, findViewById(R.id.bulletins_details_title));
        	Utils.enableFocus(context, findViewById(R.id.bulletins_details_pubdate));
        	Utils.enableFocus(context, findViewById(R.id.bulletins_details_pubtime));
        	
			webview.setNextFocusLeftId(R.id.bulletins_details_pubtime);
			
			webview.setNextFocusUpId(R.id.bulletins_details_pubtime);
			
			findViewById(R.id.bulletins_details_title).setNextFocusLeftId(R.id.common_topbar_sharebutton);
			findViewById(R.id.bulletins_details_title).setNextFocusUpId(R.id.common_topbar_sharebutton);
			
			setFocusFlowRightToBB(webview,R.id.bulletins_details_webview);
        }
        
	}
	
	@Override
	public ShareData getData() {
		
		StringBuilder attachmentUrls = new StringBuilder();
		
		ShareData data = new ShareData();
        
        if(newsItem.getAttachment() != null && !TextUtils.isEmpty(newsItem.getAttachment().toString())){
	        for (NewsItem.Attachment item : newsItem.getAttachment()) {
	        	attachmentUrls.append(item.getUrl()).append("\n\n");
			}
            
        } 
        data.setName(newsItem.getTitle());
        data.setCaption(newsItem.getPubDate());
        
        if (!TextUtils.isEmpty(newsItem.getLink())) {
        	data.setUrlResource(newsItem.getLink());
        }
        
        if (!TextUtils.isEmpty(newsItem.getImageURL())){
	        data.setUrlImgThumbnail(newsItem.getImageURL());
        }
        
        // Twitter text is the name cut to MAX_NAME_LENGTH (100) by ShareData.
        data.setTwitterMessage(data.getShortenedName(MAX_NAME_LENGTH));
        
        StringBuilder bodyBuilder = new StringBuilder();
        if(!TextUtils.isEmpty(data.getName())){
        	bodyBuilder.append(data.getName()).append("\n\n");
        }
        if (!TextUtils.isEmpty(data.getUrlResource())) {
        	bodyBuilder.append(data.getUrlResource()).append("\n");
        }
        if (!TextUtils.isEmpty(attachmentUrls)) {
        	bodyBuilder.append(attachmentUrls);
        }
        data.setEmailBody(bodyBuilder.toString());
        // The email subject is the bulletin title.
        data.setEmailSubject(data.getName());
        return data;
	}
	
	/**
	 * No-op; the content comes from the database in setDataToViews, not from a feed callback.
	 */
	@Override
	public void onFeedRetrevied(int results) {
		
	}
	
	@Override
    public boolean isEmailEnabled() {
        // Each channel is enabled only when its string resource equals exactly "true".
        return getResources().getString(R.string.shareEmailEnabled).equals("true");
    }

    @Override
    public boolean isFacebookEnabled() {
        return getResources().getString(R.string.shareFacebookEnabled).equals("true");
    }

    @Override
    public boolean isSMSEnabled() {
        return getResources().getString(R.string.shareSMSEnabled).equals("true");
    }

    @Override
    public boolean isTwitterEnabled() {
        return getResources().getString(R.string.shareTwitterEnabled).equals("true");
    }

	@Override
	public String getDialogTitle() {
        return getResources().getString(R.string.shareArticleTitle);
	}

}
