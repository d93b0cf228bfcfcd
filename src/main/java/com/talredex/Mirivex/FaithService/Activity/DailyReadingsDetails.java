/*
 * Displays one reading passed in the launching intent. Its title is shown as plain text, and its
 * prayer HTML is shown in a WebView. Each onResume rebuilds the view through setDetails. The
 * WebView client sends every link to URLWebView and shows or hides the progress bar while pages
 * load. If an SSL error occurs, it asks the user whether to continue or to close the screen.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FaithService.Model.Reading;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

public class DailyReadingsDetails extends BaseFrameActivity {

	private Reading reading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This requires the intent to carry extras with a "reading" entry; without extras,
        // getExtras() returns null and this line throws.
        reading = (Reading) (getIntent().getExtras().get("reading"));
		setContentPane(R.layout.faithservice_dailyreadings_details);
        // Html.fromHtml turns the HTML title into styled text, and String.valueOf drops the
        // markup, so the activity title is plain text.
        setActivityTitle(String.valueOf(Html.fromHtml(reading.getTitle())));
	}

	@Override
	protected void onResume() {
		super.onResume();
        progressBar.setVisibility(View.VISIBLE);
		setDetails();
	}

	private void setDetails() {

		if (reading != null) {
			TextView nameText = (TextView) findViewById(R.id.faithservice_readings_title);
			
			nameText.setText(Html.fromHtml(reading.getTitle()));
	

			String fullText = reading.getPrayerText();
			
			WebView prayerText;
			prayerText = (WebView) findViewById(R.id.faithservice_readings_WebView);

			// The prayer text is loaded as inline HTML with a null base URL and UTF-8 encoding, so
			// it is not fetched from a page address.
			prayerText.loadDataWithBaseURL(null, fullText, "text/html", "utf-8", null);
			prayerText.invalidate();
			prayerText.getSettings().setJavaScriptEnabled(true);
			prayerText.getSettings().setLoadWithOverviewMode(true);
			prayerText.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent intent = new Intent(DailyReadingsDetails.this, URLWebView.class);
					intent.putExtra("Title", reading.getTitle());
					intent.putExtra("Link", url);
					startActivityForResult(intent, 0);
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

				@Override
				public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    progressBar.setVisibility(View.GONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					AlertDialog alertDialog = builder.create();
					alertDialog.setTitle("Security warning");
					alertDialog.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
					alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
                            finish();
                        }
                    });
					alertDialog.setButton2("Continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                    	}
					});
					alertDialog.show();
				}
			});
			prayerText.setVisibility(View.VISIBLE);

			// With accessibility on, the title is made focusable and focus is set to flow from the
			// WebView.
			if (ApplicationController.isAccessibilityEnabled()) {
				Utils.enableFocus(context, findViewById(R.id.faithservice_readings_title));
				setFocusFlowRightToBB(prayerText, R.id.faithservice_readings_WebView);
			}
		}
        // The progress bar shown in onResume is hidden here even when reading is null. The page
        // callbacks may show it again while the WebView loads.
        progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onBackButtonPressed(View v) {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

}
