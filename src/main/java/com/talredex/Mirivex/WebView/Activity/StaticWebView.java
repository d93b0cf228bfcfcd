/*
 * Shows an HTML page in a WebView inside the app's frame layout. When the intent says data is
 * available, it loads the supplied HTML against the supplied base URL. Otherwise it downloads the
 * page at the Url extra through DownloadOrRetreiveTask, which fills feedParser and calls back
 * onFeedRetrevied. Links tapped in the page never load here: phone, sms and mail links go to the
 * system, and all others open URLWebView. The back key and the frame's back button step back
 * through the WebView's history before closing.
 */
package com.talredex.Mirivex.WebView.Activity;

import java.net.HttpURLConnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Parser.StaticPageParser;

public class StaticWebView extends BaseFrameActivity implements
		OnFeedRetreivedListener {

	private StaticPageParser feedParser = new StaticPageParser();
	private DownloadOrRetreiveTask downloadTask;

	/*
	 * overridden method definations
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.webview_common_main);
		
		/*
		 * reteriving data from the intent
		 */
		strTitle = getIntent().getStringExtra("Title");
		strLink = getIntent().getStringExtra("Url");
		// Defaults to false, so without this extra the page is downloaded from the Url extra.
		isDataSet = getIntent().getBooleanExtra("isDataAvailable",false);
		data = getIntent().getStringExtra("data");
		baseURL = getIntent().getStringExtra("BaseURL");

		
		/*
		 * interface initialization
		 */
		wv = (WebView)findViewById(R.id.webview_main_webview);
		setFocusFlowToBB(wv, R.id.webview_main_webview);
    	findViewById(R.id.common_topbar_leftarrow).setNextFocusRightId(R.id.webview_main_webview);
    	wv.setVerticalScrollbarOverlay(true);

		wv.setWebViewClient( new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto, sms and tel links go to whatever app handles ACTION_VIEW; if none can,
				// startActivity throws and a toast is shown.
				if(url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("tel:")){
					try{
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}catch (Exception e) {
						Toast.makeText(context, "No call Feature in this device!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Intent intent = new Intent(StaticWebView.this, com.talredex.Mirivex.WebView.Activity.URLWebView.class);
					intent.putExtra("Link", url);
					intent.putExtra("Title", strTitle);
					startActivityForResult(intent,0);
				}
				// Returning true means the WebView itself never follows a tapped link.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		    	progressBar.setVisibility(View.GONE);
		        // Cancel cancels the load and closes the activity, while Continue lets the handler
		        // go on loading the page.
		        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        AlertDialog dialog = builder.create();
		        dialog.setTitle("Security warning");
		        dialog.setMessage("The identity of this website can't be verified and we can't " +
		                "confirm a secure connection.");
		        DialogInterface.OnClickListener listener;
		        listener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                handler.cancel();
		                finish();
		            }
		        };
		        dialog.setButton("Cancel", listener);
		        listener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                handler.proceed();    
		            }
		        };
		        dialog.setButton2("Continue", listener);
		        dialog.show();
		    }
		} );
		
		/*
		 *  using abstract class data
		 */
		titleTextView.setVisibility(View.INVISIBLE);
		if(strTitle != null){
			setActivityTitle(strTitle);
		}
		else{
			setActivityTitle("Details");
		}

		wv.getSettings().setJavaScriptEnabled(true);

	}

	protected String strTitle;
	private String strLink,baseURL,data;
	private boolean isDataSet;
	protected WebView wv;

	/*
	 * overriden method definastions
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		/*
		 *  downloading data
		 */
		if(!isDataSet){
			// A parser that already holds data, for example on returning from URLWebView, is shown
			// again without a new download.
			if(feedParser.getData() == null) {
				downloadTask = new DownloadOrRetreiveTask(StaticWebView.this,"StaticPage",null,strLink, feedParser, false, this); 
				downloadTask.execute();
			}
			else{
				onFeedRetrevied(HttpURLConnection.HTTP_OK);
			}
		}
		else{
			titleTextView.setText(strTitle);
			titleTextView.setVisibility(View.VISIBLE);
			// Here the title comes from the intent, while setData takes it from the parsed page.
			wv.loadDataWithBaseURL(baseURL, data, "text/html", "utf-8", null);
			wv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any download still running when the activity goes away.
		if(downloadTask != null)
			downloadTask.cancel(true);
		wv.stopLoading();
	}

	@Override
	public void onFeedRetrevied(int response) {
		// An OK response with no parsed data shows dialog 0, and any other response shows dialog
		// 1; only a non-null result reaches setData.
		if(response == HttpURLConnection.HTTP_OK){
			
			if(feedParser.getData() == null){
				progressBar.setVisibility(View.GONE);
				showDialog(0);
			}
			else
				setData();
			
		}
		else
			showDialog(1);
	}

	private void setData(){
		titleTextView.setText(feedParser.getData().getTitle());
		titleTextView.setVisibility(View.VISIBLE);
		wv.setVisibility(View.VISIBLE);
		// With a null base URL, relative links in the downloaded HTML are not resolved against the
		// page's address.
		wv.loadDataWithBaseURL(null, feedParser.getData().getText(), "text/html", "utf-8", null);
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// Starts the same download again, reusing feedParser and this activity as the listener.
		progressBar.setVisibility(View.VISIBLE);
		downloadTask = new DownloadOrRetreiveTask(StaticWebView.this,"StaticPage",null,strLink, feedParser, false, this); 
		downloadTask.execute();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
        	goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Steps back in the WebView's own history first and closes the activity only when there is
	 * none.
	 */
	private void goBack(){
		if(wv.canGoBack())
			wv.goBack();
		else 
			finish();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		goBack();
	}
}
