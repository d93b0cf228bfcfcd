/*
 * Plays one Vimeo video full screen inside a WebView. The video id from the "urlID" extra goes
 * into an iframe pointing at the Vimeo player, sized to the screen's pixel dimensions. That HTML
 * is loaded with the "contenturl" extra as base URL. A progress bar shows while pages load, and an
 * SSL error asks the user to cancel, which closes the screen, or to continue. Back destroys the
 * WebView and finishes.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.R;

public class VimeoWebView extends BaseActivity {
	protected View inflatedView;
	protected ProgressBar progressBar;
	private String strContent;
	private WebView webview;
	private String strid;
	private RelativeLayout.LayoutParams Rlp1;
	private String webdata;
	private int width = 0;
	private int height = 0;
	private int aspectratio_width = 0;
	private int aspectratio_height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout rl1 = new RelativeLayout(this);
		rl1.setId(R.id.vimeo_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflatedView = inflater.inflate(R.layout.xmultimedia_detailvimeo_web,
				null);
		Rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		Rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl1.addView(inflatedView, Rlp1);
		setContentView(rl1);
		Bundle detailsbundle = getIntent().getExtras();
		strContent = detailsbundle.getString("contenturl");
		// Both "contenturl" and "urlID" extras must be present, since trim on a missing one throws
		// NullPointerException.
		strContent = strContent.trim();
		strid = detailsbundle.getString("urlID");
		strid = strid.trim();

		// web view functionality starts here
		progressBar = (ProgressBar) inflatedView
				.findViewById(R.id.xmultimedia_detailvimeo_Progress);
		progressBar.setVisibility(View.GONE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		// A 4:3 width for the screen height, e.g. height 1080 gives 1440; these values only go to
		// the debug log, and the iframe uses the raw width and height.
		aspectratio_width = height * 4 / 3;
		aspectratio_height = height;
		Log.d("web", "" + aspectratio_width);
		Log.d("web", "" + aspectratio_height);
		// With the id "123" on a 1080x1920 screen, the iframe source is the player URL ending in
		// /video/123 with width=1080 height=1920.
		webdata = "<iframe src= http://player.vimeo.com/video/" + strid
				+ " width=" + width + " height=" + height
				+ " frameborder=0 allowFullScreen></iframe>";
		webview = (WebView) findViewById(R.id.xmultimedia_detailvimeo_webview);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every navigation inside this WebView rather than handing
				// it to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// The load stalls until the user picks an option, so the spinner is hidden while
				// the dialog shows.
				progressBar.setVisibility(View.GONE);
				AlertDialog alert = new AlertDialog.Builder(VimeoWebView.this)
						.create();
				alert.setTitle("Security warning");
				alert.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
				alert.setButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel(); // Cancel load page
								finish(); // Close webview
							}
						});
				alert.setButton2("Continue",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Continues loading despite the certificate error.
								handler.proceed();
							}
						});
				alert.show();
			}
		});
		// The embedded player needs JavaScript and DOM storage to run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		// The content URL as base lets relative references in the HTML resolve against it; the
		// history URL is null.
		webview.loadDataWithBaseURL(strContent, webdata, "text/html", "UTF-8",
				null);
	}

	/**
	 * Destroys the WebView before finishing so the page stops playing as the activity closes.
	 */
	protected void goBack() {
		webview.destroy();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the press (ACTION_DOWN) of Back is consumed; other actions and other keys fall
			// through to the superclass.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				goBack();
				handled = true;
				break;
			}
		}
		return handled || super.onKeyDown(keyCode, event);
	}
}
