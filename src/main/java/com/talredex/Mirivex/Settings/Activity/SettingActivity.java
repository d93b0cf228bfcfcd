/*
 * A settings screen with two login forms, each of which checks its credentials with a server on a
 * background thread and shows the result as a toast on the UI thread. The first form sends a
 * password and the device id to the group login feed and reads the answer one byte at a time. The
 * second form copies the username and password into fields, builds the private login URL and then
 * calls getLoginStatus. That method reads those fields and puts the whole response body into
 * LoginStatus, so the fields must be set before the thread starts. Only a response of "1" saves
 * the credentials into the "Login" preferences.
 */
package com.talredex.Mirivex.Settings.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SettingActivity extends BaseFrameActivity {
	
	/**
	 * Set by the second submit handler on the UI thread, then read by getLoginStatus as query
	 * values; null until that handler first runs.
	 */
	private String password = null;
	private String username = null;
	private String HTTPname = null;
	/**
	 * Holds the full response body of the latest getLoginStatus call, or null when that call
	 * threw.
	 */
	private String LoginStatus = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
             
        this.setContentPane(R.layout.settings_settingsactivity_main);
        // Set the titlebar text
        this.setActivityTitle(R.string.settingsheading);
        final EditText password1 = (EditText) findViewById(R.id.settings_password1);
        final EditText password2 = (EditText) findViewById(R.id.settings_password2);
        final EditText username2 = (EditText) findViewById(R.id.settings_username);
        ImageView imgV1 = (ImageView) findViewById(R.id.settings_submit1);
        ImageView imgV2 = (ImageView) findViewById(R.id.settings_submit2);
        imgV1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
               // A blank or whitespace-only password does nothing, but the untrimmed text is what
               // gets sent.
               if(password1.getText().toString().trim().length() > 0){
            	   // the server is asked off the main thread; its answer is shown on it
            	   new Thread(() -> {
            	   try{   
            		   
            		   // Sent as password and then clientguid; Utils.buildFeedUrl adds them to the
            		   // group login resource.
            		   List<NameValuePair> params = new ArrayList<NameValuePair>();        	    		
      				   params.add(new BasicNameValuePair("password", password1.getText().toString())); 
      					DeviceUuidFactory uuid = new DeviceUuidFactory(ApplicationController.getContext()); 
      				   params.add(new BasicNameValuePair("clientguid", uuid.getDeviceUuid())); 
       	    		   
            		   URL url = new URL(Utils.buildFeedUrl(SettingActivity.this, R.string.groupLogin, params));    		   
                       InputStream resultObj = url.openStream();
                       int ch;
                       // Each response byte is checked: '1' means success
                       while ((ch = resultObj.read()) != -1) {
                           System.out.println(":"+(char)ch);
                           System.out.println(":"+ch);
                           // 49 is the character '1'. Every byte posts its own toast, so a body of
                           // "1\n" (bytes 49 and 10) shows a success toast and then a failure
                           // toast.
                           if(ch == 49)
                        	   runOnUiThread(() -> Toast.makeText(getApplicationContext(),	"credentials saved.", Toast.LENGTH_SHORT).show());
                           else
                           	    runOnUiThread(() -> Toast.makeText(getApplicationContext(),	"Login Failed.Please try again!", Toast.LENGTH_SHORT).show());

                       }
                       resultObj.close();
            		
       			} catch (MalformedURLException e) {
       				// Failures are only printed, and the user sees no toast.
       				e.printStackTrace();
       			} catch (IOException e) {
       				e.printStackTrace();
       			}
            	   }).start();
             }
            	
            }
            	
        });
        imgV2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
               if(password2.getText().toString().trim().length() > 0){
            	   
            	   // The values are copied here on the UI thread because getLoginStatus reads
            	   // these fields rather than the views.
            	   username = username2.getText().toString();
            	   password = password2.getText().toString();
            	   	HTTPname = Utils.buildU360Url(context, R.string.u360PrivateLogin);             	     
            	   	new Thread(() -> {
            	   	getLoginStatus(HTTPname); 
            	   	
            	   	// The body is compared whole and untrimmed, so "1" matches but "1\n" or a null
            	   	// status counts as failure.
            	   	if("1".equalsIgnoreCase(LoginStatus)) {
            	   	
            	   // Mode 0 is private mode. The values are read again from the views, not from
            	   // the fields.
            	   SharedPreferences settings = getSharedPreferences("Login", 0);
                   SharedPreferences.Editor editor = settings.edit();
                   editor.putString("username", username2.getText().toString());
                   editor.putString("password", password2.getText().toString());

                   // Commit the edits!
                   editor.commit();

					runOnUiThread(() -> Toast.makeText(getApplicationContext(),	"credentials saved.", Toast.LENGTH_SHORT).show());

            	   	} else {
            	   		
            	   		runOnUiThread(() -> Toast.makeText(getApplicationContext(),	"Login Failed.Please try again!", Toast.LENGTH_SHORT).show());
            	   		
            	   	}
            	   	}).start();
               }
            }
       });
       
              
     }
    
	/**
	 * Sends email, password and ClientId to the given address over HTTPS, then collects the body
	 * in chunks of up to 512 bytes into LoginStatus. It does network work, so callers run it off
	 * the main thread. It resets LoginStatus to null first, so a failed call never leaves an
	 * earlier success behind.
	 */
	public void getLoginStatus(String str) {
		
		LoginStatus = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			DeviceUuidFactory uuid = new DeviceUuidFactory(ApplicationController.getContext());
				
			nameValuePairs.add(new BasicNameValuePair("ClientId", uuid.getDeviceUuid()));
			
			URL obj = new URL(Utils.buildFeedUrl(str, nameValuePairs));
			HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

			// Accept the session if its certificate matches one of the known servers
			con.setHostnameVerifier(new HostnameVerifier() {

				public boolean verify(String hostname, SSLSession sslSession) {
					// Both fixed host names are checked against the session with the default
					// verifier; the hostname argument is not used.
					HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
					return (
					hv.verify("app-server.example", sslSession) 
						|| hv.verify("group-server.example", sslSession)
					);	
				  	}
			});
			
		
			InputStream is = con.getInputStream();
			byte[] buffer = new byte[512];
			int len;
			StringBuilder xmlData = new StringBuilder();

			// read returns -1 at the end of the stream, which ends the loop; each chunk is decoded
			// with the platform's default charset.
			while ((len = is.read(buffer, 0, buffer.length)) > 0) {
				xmlData.append(new String(buffer, 0, len));
			}

			Log.e(this.getClass().getSimpleName(), "XML data is: getLoginStatus::"+xmlData.toString());
			
			LoginStatus = xmlData.toString();
			 
		
		} catch (Exception e){
			// Any exception, including a ClassCastException when the built URL is not HTTPS, is
			// only logged, so LoginStatus stays null and the caller reports a failed login.
			Log.e("Error", "getLoginStatus", e);
		}
	}
}
