/*
 * Lets the user post a tweet built from share data passed as intent extras. The text comes from
 * the twitter message, and the resource URL may be shortened through bit.ly and spliced in. An
 * OAuth access token is either rebuilt from shared preferences or obtained through a scribe
 * authorization flow shown in the web view. The ViewSwitcher toggles between the login web view
 * and the compose pane. The non-cancelable progress dialog is opened by one step and must be
 * dismissed by whichever background step finishes. The accessToken and oauthService fields are
 * shared by the UI thread, plain threads and both AsyncTasks, and posting relies on accessToken
 * having been set by one of the two login paths.
 */
package com.talredex.Mirivex.GlobalShare.Services.Twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.Services.Bitly.BitlyRestRequest;
import com.talredex.Mirivex.R;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Class to share information to twitter 
 *
 */
public class TwitterShare extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tag Name for Debuging
	 */
	private static final String TAG = "TwitterShare";

	/**
	 * @return Post in Twitter - Successful Message
	 */
	private static final int DIALOG_POST_SUCCESS = 3;

	/**
	 * @return Post in Twitter - Error Message
	 */
	private static final int DIALOG_POST_ERROR = 4;

	/**
	 * Minimum length of the resource URL from which it is shortened through
	 * bit.ly
	 */
	private static final int BITLY_MAX_LENGTH_CHECK = 13;

	/**
	 * Dialog to be displayed while processing the information
	 */
	private static final int DIALOG_PROGRESS = 2;

	/**
	 * Dialog displayed when length of the message is more than 140 characters
	 */
	private static final int DIALOG_LENGTH_MORE = 5;

	/**
	 * Dialog displayed when connecting to twitter fails
	 */
	private static final int DIALOG_CONNECT_ERROR = 6;

	/**
	 * Edit text which holds the tweet during share
	 */
	private EditText editTweet;

	/**
	 * Views which shows either webview or filling the message to be posted to
	 * twitter
	 */
	private ViewSwitcher switcher;

	/**
	 * TextView to display count and limit of the message
	 */
	private TextView txtViewCharacterCount;

	/**
	 * Message for tweeting
	 */
	private StringBuilder message;

	/**
	 * Data to be shared by twitter, fetched from the intent
	 */
	private ShareData data;

	/**
	 * URL for Web view for Twitter
	 */
	private WebView webView;

	/**
	 * Bit.ly shortened URL
	 */
	private String shortURL;

	/**
	 * URI returned from Webview to retrieve the required tokens from the
	 * callback URL
	 */
	private Uri uri;

	/**
	 * Token for storing and accessing internally
	 */
	private Token accessToken;

	/**
	 * URL to be given as call back to Twitter
	 */
	private static final String CALLBACK = "oauth://twitter";

	/**
	 * Service object generated from scribe for posting messages and
	 * retrieving tokens
	 */
	private OAuthService oauthService;

	/**
	 * Method overrided from BaseClass to generate Dialog for process and
	 * information
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Android calls this only the first time each id is passed to showDialog and then reuses
		// the dialog, so each builder here runs at most once per id.
		switch (id) {

		case DIALOG_POST_SUCCESS:
			return new AlertDialog.Builder(TwitterShare.this)

					.setMessage("Your message has successfully posted to Twitter.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

									// Only the success dialog closes the activity; the other OK
									// buttons just dismiss, leaving the composed text in place so
									// the user can edit or retry.
									finish();
								}
							}).create();

		case DIALOG_POST_ERROR:
			return new AlertDialog.Builder(TwitterShare.this)

					.setMessage(
							"There was an error while submitting to Twitter. Please retry!")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).create();

		case DIALOG_PROGRESS:
			ProgressDialog dialog = new ProgressDialog(TwitterShare.this);

			dialog.setMessage("Please wait for a few moments");

			// The user cannot back out of this dialog, so every code path that shows it must also
			// dismiss it.
			dialog.setCancelable(false);

			return dialog;

		case DIALOG_LENGTH_MORE:
			return new AlertDialog.Builder(TwitterShare.this).setMessage(
					"Twitter only allows text upto 140 characters. "
							+ "Please reduce the length of the text.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).create();

		case DIALOG_CONNECT_ERROR:
			return new AlertDialog.Builder(TwitterShare.this)

					.setMessage(
							"There was an error connecting to Twitter, Please retry!")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).create();

		// Id 0 is what BitlyAsyncTask shows when shortening fails.
		case 0:
			// No-data dialog is provided by the base activity
			return super.onCreateDialog(0);

		}

		// Unknown ids yield no dialog.
		return null;

	}

	/**
	 * Call back when back is pressed in NoData Dialog
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		// Because this finishes the activity, a failed bit.ly lookup ends the share screen once
		// the user presses OK.
		finish();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.talredex.Mirivex.Common.Activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.globalshare_twitter_main);

		switcher = (ViewSwitcher) findViewById(R.id.globalshare_twitter_layoutSwitcher);
		webView = (WebView) findViewById(R.id.globalshare_twitter_webView);
		// JavaScript is turned on before callUpWebView loads the authorization page into this
		// view.
		webView.getSettings().setJavaScriptEnabled(true);

		txtViewCharacterCount = (TextView) findViewById(R.id.globalshare_twitter_CharacterCount);
		findViewById(R.id.globalshare_twitter_btnTweet).setOnClickListener(
				TwitterShare.this);

		data = new ShareData();

		// Each extra is copied only when present, so absent keys leave the ShareData fields at
		// whatever the new object holds.
		if (getIntent().hasExtra("ShareData.name"))
			data.setName(getIntent().getStringExtra("ShareData.name"));
		if (getIntent().hasExtra("ShareData.urlResource"))
			data.setUrlResource(getIntent()
					.getStringExtra("ShareData.urlResource"));
		if (getIntent().hasExtra("ShareData.urlImgThumbnail"))
			data.setUrlImgThumbnail(getIntent().getStringExtra(
					"ShareData.urlImgThumbnail"));
		if (getIntent().hasExtra("ShareData.urlImgThumbnail"))
			data.setUrlImgThumbnail(getIntent().getStringExtra(
					"ShareData.urlImgThumbnail"));
		if (getIntent().hasExtra("ShareData.caption"))
			data.setCaption(getIntent().getStringExtra("ShareData.caption"));
		if (getIntent().hasExtra("ShareData.description"))
			data.setDescription(getIntent()
					.getStringExtra("ShareData.description"));
		if (getIntent().hasExtra("ShareData.message"))
			data.setMessage(getIntent().getStringExtra("ShareData.message"));
		if (getIntent().hasExtra("ShareData.twitterMessage"))
			data.setTwitterMessage(getIntent().getStringExtra(
					"ShareData.twitterMessage"));

		editTweet = (EditText) findViewById(R.id.globalshare_twitter_editTweet);

		findViewById(R.id.globalshare_twitter_Logout).setOnClickListener(
				TwitterShare.this);

		// The message keeps the original twitter text, and BitlyAsyncTask rebuilds the field from
		// it. Any edits typed before shortening finishes are therefore overwritten.
		message = new StringBuilder();
		if (data.getTwitterMessage() != null)
			message.append(data.getTwitterMessage());

		Log.d(TAG, "Message " + message.toString());

		editTweet.setText(message.toString());
		// For example, a 25-character message shows "25/140".
		txtViewCharacterCount.setText(editTweet.getText().toString().length()
				+ "/140");
		txtViewCharacterCount.invalidate();

		editTweet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on every edit, including the programmatic setText in BitlyAsyncTask; it
				// only displays the count, while the 140 limit is enforced in onClick.
				txtViewCharacterCount.setText(s.length() + "/140");

				txtViewCharacterCount.invalidate();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The callback begins with "oauth", which is the prefix shouldOverrideUrlLoading uses to
		// recognise the redirect after authorization.
		oauthService = new ServiceBuilder()
				.provider(TwitterApi.SSL.class)
				.apiKey(getResources().getString(R.string.twitter_consumer_key))
				.apiSecret(
						getResources()
								.getString(R.string.twitter_consumer_secret))
				.callback(CALLBACK).build();

		SharedPreferences preferences = getSharedPreferences("u360prefs", MODE_PRIVATE);

		// The flag is set to true after a successful web login and set to false on logout, so it
		// decides whether to skip the web flow.
		if (preferences.getBoolean("Twitter_isAccessTokenAvailable", false)) {

			showDialog(DIALOG_PROGRESS);

			String token = preferences.getString("Twitter_token", "");
			String secret = preferences.getString("Twitter_secret", "");
			String rawResponse = preferences.getString("Twitter_rawResponse",
					"");

			// Rebuilds the token from the three stored strings; any missing key becomes an empty
			// string.
			accessToken = new Token(token, secret, rawResponse);

			// Hides the web view and advances the switcher to the compose pane.
			webView.setVisibility(View.GONE);
			switcher.showNext();

			// A null URL or one shorter than 13 characters is not shortened; for example, a
			// 12-character URL dismisses the progress dialog at once.
			if (data.getUrlResource() != null
					&& data.getUrlResource().length() >= BITLY_MAX_LENGTH_CHECK)
				new BitlyAsyncTask().execute(); // Get Shortened URL
			else
				dismissDialog(DIALOG_PROGRESS);
		} else
			callUpWebView();

	}

	/**
	 * Function to ask access to user and retrieve tokens from server
	 */
	private void callUpWebView() {

		// the tokens are asked for off the UI thread, where Android refuses network access; the web view is set up on it

		new Thread(() -> {
		// Fetching the request token and the authorization URL involves network calls, so they run
		// on this thread. All view work is then posted back with runOnUiThread.
		try {

			final Token requestToken = oauthService.getRequestToken();

			String authURL = oauthService.getAuthorizationUrl(requestToken);

			runOnUiThread(() -> {
			CookieSyncManager.createInstance(TwitterShare.this);

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView webView,
						String url) {
					// Any URL starting with "oauth" is treated as the callback redirect; returning
					// true keeps the web view from trying to load it.
					if (url.startsWith("oauth")) {
						TwitterShare.this.webView.setVisibility(View.GONE);
						switcher.showNext();

						showDialog(DIALOG_PROGRESS);

						Uri uri = Uri.parse(url);
						String verifierToken = uri
								.getQueryParameter("oauth_verifier");

						// With no verifier in the callback query, no access token can be
						// requested, so the activity simply closes.
						if (verifierToken == null) {
							finish();
							return true;
						}

						Verifier verifier = new Verifier(verifierToken);

						// Exchanging the request token (captured from the enclosing scope) plus
						// the verifier for an access token is a network call, so it runs on its
						// own thread.
						new Thread(() -> {
						accessToken = oauthService.getAccessToken(requestToken,
								verifier);

						SharedPreferences preferences = getSharedPreferences("u360prefs", MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();

						editor.putBoolean("Twitter_isAccessTokenAvailable",
								true);
						editor.putString("Twitter_token",
								accessToken.getToken());
						editor.putString("Twitter_secret",
								accessToken.getSecret());
						editor.putString("Twitter_rawResponse",
								accessToken.getRawResponse());
						// Persisting all three token parts lets the next onCreate rebuild the
						// token and skip the web login; commit writes synchronously, which is
						// acceptable on this thread.
						editor.commit();

						Log.d(TAG, "errorCode: access token received");

						// Starting an AsyncTask and touching dialogs must happen on the UI thread.
						runOnUiThread(() -> {
						if (data.getUrlResource() != null
								&& data.getUrlResource().length() >= BITLY_MAX_LENGTH_CHECK)
							new BitlyAsyncTask().execute(); // Get
															// Shortened
															// URL
						else
							dismissDialog(DIALOG_PROGRESS);
						});
						}).start();

						// Flushes the login session cookies; logout later clears them with
						// removeAllCookie.
						CookieSyncManager.getInstance().sync();

						return true;
					} else {
						return super.shouldOverrideUrlLoading(webView, url);
					}
				}

				public void onPageStarted(WebView webView, String url,
						Bitmap favicon) {
					super.onPageStarted(webView, url, favicon);

					// Every page load shows the progress dialog, and onPageFinished dismisses it,
					// so the dialog covers each redirect during login.
					showDialog(DIALOG_PROGRESS);
				}

				public void onPageFinished(WebView webView, String url) {
					super.onPageFinished(webView, url);

					dismissDialog(DIALOG_PROGRESS);
				}

				public void onReceivedSslError(WebView view,
						final SslErrorHandler handler, SslError error) {

					// The progress dialog is dismissed first so the warning is visible. Cancel
					// aborts the load and closes the activity, while Continue lets the page
					// proceed.
					dismissDialog(DIALOG_PROGRESS);

					AlertDialog dlg = new AlertDialog.Builder(TwitterShare.this).create();
					dlg.setTitle("Security warning");
					dlg.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
					dlg.setButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handler.cancel();

									finish();
								}
							});
					dlg.setButton2("Continue",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handler.proceed();
								}
							});
					dlg.show();
				}
			});

			webView.loadUrl(authURL);
			});

		} catch (OAuthException e) {
			Log.d(TAG, "OAuth connection problem: " + e.toString());
			// Only the request-token step is covered here; the connect-error dialog just
			// dismisses, leaving the activity on the web view pane.
			runOnUiThread(() -> showDialog(DIALOG_CONNECT_ERROR));
		}
		}).start();

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.globalshare_twitter_btnTweet) {

			// Exactly 140 characters is allowed; 141 shows the length dialog and sends nothing.
			if (editTweet.getText().toString().length() > 140) {
				showDialog(DIALOG_LENGTH_MORE);

			} else {
				showDialog(DIALOG_PROGRESS);

				new TwitterSubmitTask().execute();
			}

		} else if (v.getId() == R.id.globalshare_twitter_Logout) {

			// Clearing cookies keeps the web page from silently reusing the old session. Only the
			// availability flag is reset in preferences; the stored token strings stay, but
			// onCreate ignores them while the flag is false.
			CookieSyncManager.createInstance(TwitterShare.this);
			CookieManager.getInstance().removeAllCookie();

			accessToken = null;

			SharedPreferences preferences = getSharedPreferences("u360prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			editor.putBoolean("Twitter_isAccessTokenAvailable", false);
			editor.commit();

			// Returns to the web view pane before the authorization flow restarts.
			switcher.showPrevious();
			webView.setVisibility(View.VISIBLE);

			callUpWebView();
		}

	}

	// Asynctask

	/**
	 * Used to submit content of user which has to be post to twitter. It also
	 * posts the app name as source
	 *
	 */
	private class TwitterSubmitTask extends AsyncTask<Void, Void, Boolean> {

		String text = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The text is read here on the UI thread because doInBackground cannot touch views.
			text = editTweet.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				OAuthRequest request = new OAuthRequest(Verb.POST,
						"https://api.twitter.com/1.1/statuses/update.json");
				request.addBodyParameter("status", text);
				request.addBodyParameter("source",
						getResources().getString(R.string.app_name));
				// Signs the request with the saved or freshly obtained access token and the
				// consumer credentials held by oauthService.
				oauthService.signRequest(accessToken, request);

				// Only HTTP 200 counts as success; any other code, or any exception thrown while
				// building or sending the request, produces false and the error dialog.
				return request.send().getCode() == 200;

			} catch (Exception e) {
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			dismissDialog(DIALOG_PROGRESS);

			if (result)
				showDialog(DIALOG_POST_SUCCESS);
			else {
				showDialog(DIALOG_POST_ERROR);
			}

		}
	}

	/**
	 * Creates connection with bitly to get the shortened url for the existing
	 * url
	 * 
	 */
	private class BitlyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				BitlyRestRequest bitlyRestRequest = new BitlyRestRequest(getResources().getString(
						R.string.bit_ly_userlogin), getResources().getString(
						R.string.bit_ly_consumer_key));

				// Stored on the activity so onPostExecute, running on the UI thread, can read it.
				TwitterShare.this.shortURL = bitlyRestRequest.getShortUrl(data
						.getUrlResource());

				// A null short URL is turned into an exception so it takes the same false path as
				// a network failure.
				if (TwitterShare.this.shortURL == null)
					throw new Exception("Bit.ly returned Bad");

				return true;

			} catch (Exception e) {

				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			dismissDialog(DIALOG_PROGRESS);
			String tweet;

			if (result) {
				// If the original message already contains the resource URL U, U is replaced in
				// place by the short URL S; for example "see U" becomes "see S". Otherwise S is
				// appended after a space, as in "see" becoming "see S".
				if (message.toString().contains(data.getUrlResource())) {

					tweet = message.toString().replace(
							data.getUrlResource(), shortURL);
					// Setting the text fires the TextWatcher, which refreshes the character count
					// for the new length.
					editTweet.setText(tweet);

				} else {

					tweet = message.toString() + " " + shortURL;
					editTweet.setText(tweet);
				}

				editTweet.invalidate();

				txtViewCharacterCount.invalidate();

			} else {
				Log.d(TAG, "errorCode: bitly " + result);

				// Shows the base class no-data dialog, whose OK handler finishes the activity, so
				// the tweet is not posted with the long URL.
				showDialog(0);
			}

		}
	}
}
