/*
 * Runs the OAuth sign-in in two passes of the same activity class. Started without intent data, it
 * creates the OAuth service and a request token, opens LinkedInWebView on the authorization url
 * and finishes. Started again with the callback uri, it trades the verifier for an access token,
 * stores the token in shared preferences and opens LinkedInLanding. The static fields carry the
 * service and the request token from the first pass to the second, so the second pass works only
 * after the first has run in the same process.
 */
package com.talredex.Mirivex.Social.Linkedin.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.talredex.Mirivex.Social.Linkedin.LinkedInConfig;

/**
 * LinkedIn OAuth sign-in. Started without data it asks for a request token and opens the authorization
 * page in LinkedInWebView; the web view starts it again with the callback uri (holding the verifier),
 * or with "KillActivity" when the user goes back.
 */
public class LinkedInLogin extends Activity {

	private static final String TAG = "LinkedInLogin";
	/**
	 * Static so the second instance, created for the callback, finds the values set by the first.
	 */
	private static LinkedInOAuthService oauthService;
	private static LinkedInRequestToken requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Uri data = getIntent().getData();
		if (data != null && "KillActivity".equals(data.toString())) {
			finish();
			return;
		}
		// The token requests go over the network, so they run off the main thread; the result is
		// reported back on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean signedIn = true;
				try {
					if (data == null) {
						authorize();
					} else {
						signIn(data.getQueryParameter("oauth_verifier"));
					}
				} catch (Exception e) {
					Log.e(TAG, "LinkedIn sign-in failed", e);
					signedIn = false;
				}
				final boolean failed = !signedIn;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (failed) {
							Toast.makeText(LinkedInLogin.this, "LinkedIn sign-in failed", Toast.LENGTH_LONG).show();
						}
						// Both passes end here, whether they failed or not; on success the next
						// screen has already been started.
						finish();
					}
				});
			}
		}).start();
	}

	private void authorize() {
		oauthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
				LinkedInConfig.CONSUMER_KEY, LinkedInConfig.CONSUMER_SECRET);
		requestToken = oauthService.getOAuthRequestToken(LinkedInConfig.OAUTH_CALLBACK_URL);
		Intent intent = new Intent(this, LinkedInWebView.class);
		intent.putExtra("Title", "LinkedIn");
		intent.putExtra("Link", requestToken.getAuthorizationUrl());
		startActivity(intent);
	}

	private void signIn(String verifier) {
		LinkedInAccessToken accessToken = oauthService.getOAuthAccessToken(requestToken, verifier);
		// commit writes synchronously, so the token is stored before LinkedInLanding starts.
		getSharedPreferences("u360prefs", MODE_PRIVATE).edit()
				.putString("linkedin_token", accessToken.getToken())
				.putString("linkedin_token_secret", accessToken.getTokenSecret())
				.commit();
		startActivity(new Intent(this, LinkedInLanding.class));
	}
}
