/*
 * Shows the LinkedIn OAuth page inside the shared web view activity and hands the outcome back to
 * LinkedInLogin. The base class is given the callback URL and a handler. The handler turns the
 * message's string into the intent data, and going back sends the fixed "KillActivity" URI
 * instead. Either way this activity starts LinkedInLogin and then finishes.
 */
package com.talredex.Mirivex.Social.Linkedin.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talredex.Mirivex.Social.Linkedin.LinkedInConfig;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

public class LinkedInWebView extends URLWebViewAPI
{
    /**
     * Reads msg.obj as a String, so a message carrying any other object type throws
     * ClassCastException here.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String verifier = (String) msg.obj;
            Intent intent = new Intent(LinkedInWebView.this,LinkedInLogin.class);
            intent.setData(Uri.parse(verifier));
            LinkedInWebView.this.startActivity(intent);
            LinkedInWebView.this.finish();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fills the inherited strTitle from the "Title" extra; it is null when the launching
		// intent omits that extra.
		strTitle = getIntent().getStringExtra("Title");
		setCallBackUrl(LinkedInConfig.OAUTH_CALLBACK_URL,handler);
	}

    @Override
	protected void goBack() {
		// The base back handling runs first, and then LinkedInLogin is started with the fixed URI
		// so it can tell a cancel apart from a callback.
		super.goBack();
    	//back button from web view triggered, send data back to LinkedInLogin
		Intent intent = new Intent(LinkedInWebView.this,LinkedInLogin.class);
        intent.setData(Uri.parse("KillActivity"));
        LinkedInWebView.this.startActivity(intent);
        LinkedInWebView.this.finish();
	}
          
}
