/*
 * Runs a login to a web site inside a WebView. The typed credentials are injected by script into
 * the remote login page, and the URL the WebView lands on decides whether the login succeeded,
 * failed or logged out. onCreate takes its target URLs from a LoginModel extra. When an earlier
 * success has saved credentials in preferences, it uses those values instead and loads the login
 * URL at once, with the native form hidden. onPageFinished fills in and submits the remote form
 * each time the login URL finishes loading, and on the success URL it stores credentials and
 * settings through loginSuccess. doLogOut removes those same keys and closes the activity.
 */
package com.talredex.Mirivex.Custom_Login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Custom_Login.model.LoginModel;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.FileDownloader;
import com.talredex.Mirivex.Utils.Utils;

public class CustomLoginActivity extends BaseFrameActivity {

	String TAG = "CustomLoginActivity";

	WebView webview;

	TextView submitButton;
	EditText editTextPassword = null;
	EditText editTextUsername = null;
	ProgressBar submitProgress;
	View loginLayoutView = null;

	String username;
	String password;
	/**
	 * Vertical offset the WebView scrolls to after a successful login. It is read from the intent,
	 * then replaced by the LoginModel value, then by the saved preference, in that order.
	 */
	int scrollY = 0;
	String failureUrl;

	String logoutUrl;

	LoginModel loginDetail;
	String loginUrl;
	String successUrl;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.custom_login_main);
		// Must run before the listener and client setup below, which use the fields initViews
		// assigns.
		initViews();

		loginDetail = getIntent().getParcelableExtra("loginDetail");
		title = getIntent().getExtras().getString("Title", null);

		loginLayoutView = findViewById(R.id.common_login_scroll_view);
		username = mPrefs.getString("pauls_username", null);
		password = mPrefs.getString("pauls_password", null);
		scrollY = getIntent().getExtras().getInt("scrollY", scrollY);

		// LoginModel values override the intent's scrollY and Title extras.
		if (loginDetail != null) {
			loginUrl = loginDetail.getUrl();
			successUrl = loginDetail.getSuccessurl();
			failureUrl = loginDetail.getWrongcredential();
			logoutUrl = loginDetail.getLogoff();
			scrollY = loginDetail.getAutoScrollY();
			title = loginDetail.getTitlename();
		}

		submitButton.setOnClickListener(loginListener);
		webview.setWebViewClient(webViewClient);

		// Both keys exist only after loginSuccess, and their presence starts an automatic login:
		// the native form is filled but hidden and the login page is loaded, so onPageFinished
		// submits it. Saved URLs override the model's; the success URL becomes the exact URL seen
		// on the last success.
		if (username != null && password != null) {
			editTextUsername.setText(username);
			editTextPassword.setText(password);

			loginUrl = mPrefs.getString("pauls_login_url", loginUrl);
			successUrl = mPrefs.getString("pauls_success_url", successUrl);
			failureUrl = mPrefs.getString("pauls_failure_url", failureUrl);
			title = mPrefs.getString("directory_title", title);

			scrollY = mPrefs.getInt("scrollY", scrollY);
			loginLayoutView.setVisibility(View.GONE);
			webview.clearFormData();
			webview.loadUrl(loginUrl);
			// The forward button becomes a logout control, because onForwardButtonPressed calls
			// doLogOut.
			forwardTextView.setText("Logout");
			forwardTextView.setVisibility(View.VISIBLE);
		}
		if (title != null) {
			setActivityTitle(title);
		}
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		super.onForwardButtonPressed(v);
		doLogOut();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView's own history before it leaves the activity.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onBackButtonPressed(View v) {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void initViews() {
		submitButton = (TextView) findViewById(R.id.tv_common_login_submit);

		editTextPassword = (EditText) findViewById(R.id.common_login_password);
		editTextUsername = (EditText) findViewById(R.id.common_login_username);

		submitProgress = (ProgressBar) findViewById(R.id.common_login_progressBar);

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.setInitialScale(100);
		webview.setVerticalScrollbarOverlay(true);
		webview.clearCache(true);

		// Enable JavaScript
		final WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);

		ws.setDomStorageEnabled(true);
		ws.setUseWideViewPort(true);
		// The page sees a fixed mobile browser user agent. The same string is also set as the
		// process-wide http.agent system property, which Java HTTP connections use as their
		// default.
		ws.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		System.setProperty("http.agent", "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

		ws.setAllowFileAccess(true);
		ws.setAppCachePath("/data/data/" + context.getPackageName() + "/assets/");
		ws.setAppCacheEnabled(true);

		ws.setLoadsImagesAutomatically(true);
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		ws.setLoadWithOverviewMode(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setFixedFontFamily("sans-serif");
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setLightTouchEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		int xWidth = getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout topView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);

		webview.requestFocus(View.FOCUS_DOWN);
		// Gives the WebView focus on touch down and up so that page inputs can take keyboard
		// input. Returning false leaves the touch to the WebView's normal handling.
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again. For example, a'b\ becomes a\'b\\.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	protected WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			Log.e("url", url);
			// The login URL is matched by case-insensitive equality, while the success, failure
			// and logout URLs are matched by substring. Because the branches are tested in this
			// order, a URL containing both the success and the failure strings counts as a
			// success.
			if (url.equalsIgnoreCase(loginUrl)) {
				// Sets the elements with ids username and password and clicks the first element
				// named submit. This runs on every finished load of the login URL, including the
				// automatic login started in onCreate.
				view.loadUrl("javascript: (function() {"
						+ "document.getElementById('username').value= '" + escapeJs(editTextUsername.getText().toString()) + "';"
						+ "document.getElementById('password').value= '" + escapeJs(editTextPassword.getText().toString()) + "';"
						+ " btn = document.getElementsByName('submit')[0];" + " btn.click()" + "}) ();");
			} else if (url.contains(successUrl)) {
				synchronized (this) {
					webview.stopLoading();
					// Clearing history stops Back from stepping through the login pages after a
					// success.
					webview.clearHistory();
					webview.setVisibility(View.VISIBLE);
					loginLayoutView.setVisibility(View.GONE);
				}
				// Passes the URL the WebView actually landed on, so the next automatic login
				// matches that exact string.
				loginSuccess(url);
				view.scrollTo(0, scrollY);
			}
			else if (url.contains(failureUrl)) {
				loginLayoutView.setVisibility(View.VISIBLE);
				webview.stopLoading();
				webview.clearHistory();
				Toast.makeText(context, "Login Failed. Please try again", Toast.LENGTH_SHORT).show();

			} else if (logoutUrl != null && url.contains(logoutUrl)) {
				doLogOut();
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mailto, sms and tel links open in an external app through ACTION_VIEW. If no app
			// handles them, startActivity throws, a toast appears, and returning false lets the
			// WebView try to load the link itself.
			if (url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("tel:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				} catch (Exception e) {
					Toast.makeText(context, "No call Feature in this device!", Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if (url.endsWith(".pdf")) {
				Utils.downloadPdf(context, url);
				return true;
			} else if (Utils.isUrlFile(url, Utils.FileType.ALL, true)) {
				FileDownloader files = new FileDownloader(context, url);
				if (!files.checkFile()) {
					files.execute(getApplicationContext());
				} else {
					finish();
				}
			}

			return false;
		}

		// Handle all webview ssl errors
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			progressBar.setVisibility(View.GONE);
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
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

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d(TAG, "errorCode:" + errorCode + " " + description);
			// Only logs the error and hides the spinner; the error page stays as the WebView
			// rendered it.
			progressBar.setVisibility(View.GONE);
		}
	};

	View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
			// The username is trimmed but the password is kept exactly as typed, which matches
			// what loginSuccess saves.
			username = editTextUsername.getText().toString().trim();
			password = editTextPassword.getText().toString();
			if (username.length() == 0 || password.length() == 0) {
				Toast.makeText(context, "Please Enter Credentials", Toast.LENGTH_SHORT).show();
				return;
			}
			// The actual form submission happens in onPageFinished, once this load of the login
			// URL completes.
			webview.loadUrl(loginUrl);
		}
	};

	/**
	 * commit writes synchronously, so the values are stored before the next onCreate reads them.
	 * Saving both username and password keys is what enables automatic login on the next launch.
	 */
	public void loginSuccess(String url) {

		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString("pauls_username", editTextUsername.getText().toString().trim());
		edit.putString("pauls_password", editTextPassword.getText().toString());
		edit.putString("pauls_login_url", loginUrl);
		edit.putString("pauls_failure_url", failureUrl);
		edit.putString("directory_title", title);
		edit.putString("pauls_success_url", url);
		edit.putInt("scrollY", scrollY);
		edit.commit();

		forwardTextView.setText("Logout");
		forwardTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes exactly the keys loginSuccess writes, so the next launch shows the native form and
	 * uses the LoginModel URLs again. It is called from the forward button and when the logout URL
	 * finishes loading.
	 */
	private void doLogOut() {
		editTextUsername.setText("");
		editTextPassword.setText("");
		forwardTextView.setVisibility(View.GONE);
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.remove("pauls_username");
		edit.remove("pauls_password");
		edit.remove("pauls_login_url");
		edit.remove("pauls_success_url");
		edit.remove("pauls_failure_url");
		edit.remove("directory_title");
		edit.remove("scrollY");
		edit.commit();
		synchronized (this) {
			webview.stopLoading();
			webview.clearHistory();
			// Passing true also deletes the WebView's cached files on disk, not only the in-memory
			// cache.
			webview.clearCache(true);
		}
		finish();
	}
}
