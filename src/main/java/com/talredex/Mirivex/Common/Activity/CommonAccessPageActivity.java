/*
 * Collects a first name, last name and email, checks them, and sends them as query parameters to a
 * contact-submit feed URL, then reports the outcome in an alert. The submit button starts a
 * background thread that runs submitData. That method never shows dialogs itself; it posts a
 * message code to the handler built in onCreate. The handler's handleMessage runs on the main
 * thread, moves focus to the relevant field and calls showDialog, and onCreateDialog turns each
 * code into an alert. Only the success alert finishes the activity when dismissed.
 */
package com.talredex.Mirivex.Common.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * The Class CommonAccessPageActivity.
 */
public class CommonAccessPageActivity extends BaseFrameActivity {

	/** The input fields. */
	protected EditText editTextFirstName = null, editTextLastName = null, editTextEmail = null;
	
	/** The submit button. */
	protected View submitButton;

	/** The first name. */
	protected String firstName = null;
	
	/** The last name. */
	protected String lastName = null;
	
	/** The email. */
	protected String email = null;
	
	/** The email_id. */
	protected String email_id = null;
	
	private ImageView loginlogo;

	/**
	 * Each of these constants is both the Message.what code posted by submitData and the
	 * showDialog id built in onCreateDialog, so their values must stay distinct.
	 */
	private final static int DIALOG_MISSING_FNAME = 1;
	
	private final static int DIALOG_MISSING_LNAME = 2;
	
	private final static int DIALOG_MISSING_EMAIL = 3;
	
	private final static int DIALOG_POST_SUCCESS = 4;
	
	private final static int DIALOG_POST_FAIL = 5;
	
	private final static int DIALOG_INVALID_EMAIL = 6;

	/**
	 * Sent as the optional mid parameter; when it is null or empty, mid is left out of the
	 * request.
	 */
	private String mID;

	/**
	 * Created on the main thread in onCreate, so messages posted from the submit thread are
	 * handled on the main thread, where dialogs and focus changes are allowed.
	 */
	private Handler handler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the Content Pane View
		setContentPane(R.layout.commonacesspage_main);
		setActivityTitle(getResources().getString(R.string.accesspage_title));
		
		// Example: an int extra of 7 that is not ActivityPicker.CONTACT gives mID "7". When the
		// extra is missing (-1) or equals CONTACT, it is read as a String instead; if the key
		// holds an int, Bundle.getString returns null and no mid is sent.
		int intId = getIntent().getIntExtra("ModuleID", -1);
		if (intId != -1 && intId != ActivityPicker.CONTACT ) {
			mID = String.valueOf(intId);
		}
		else
		{
			mID = getIntent().getExtras().getString("ModuleID");
		}
		
		editTextFirstName = (EditText) findViewById(R.id.common_access_firstname);
		editTextLastName = (EditText) findViewById(R.id.common_access_lastname);
		editTextEmail = (EditText) findViewById(R.id.common_access_email);
		submitButton = findViewById(R.id.common_access_submit);

		if (ApplicationController.isXXHighResolution) {
			// The submit button's tag holds a drawable resource name, which is looked up in the
			// app's package and scaled for extra-extra-high density screens.
			final Drawable buttonDrawable = Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, getResources().getIdentifier(submitButton.getTag().toString(), "drawable", getApplicationContext().getPackageName())));
			submitButton.setBackgroundDrawable(buttonDrawable);
		}
		
		submitButton.setFocusableInTouchMode(false);
		
		loginlogo = (ImageView) findViewById(R.id.common_access_login_logo);

		if (ApplicationController.isXXHighResolution) {
			final Drawable drawable = Utils.resizeToXXhdpi(context, R.drawable.loginlogo);
			loginlogo.setImageDrawable(drawable);
		}
		
		// Keeps the keyboard closed when the form first appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						CommonAccessPageActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editTextEmail.getWindowToken(), 0);
				// the form is sent off the main thread; submitData posts its dialogs to the handler
				new Thread(new Runnable() {
					public void run() {
						submitData();
					}
				}).start();

			}
		});
		
		// Assigned last in onCreate, but clicks only arrive after onCreate returns, so submitData
		// always finds the handler set.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case DIALOG_MISSING_FNAME:
						editTextFirstName.requestFocus();
						// Skips showDialog if the activity is already finishing, for example when
						// a reply arrives after the user has left the screen.
						if(!isFinishing())
							showDialog(DIALOG_MISSING_FNAME);
						break;
					case DIALOG_MISSING_LNAME:
						editTextLastName.requestFocus();
						if(!isFinishing())
							showDialog(DIALOG_MISSING_LNAME);
						break;
					case DIALOG_MISSING_EMAIL:
						editTextEmail.requestFocus();
						if(!isFinishing())
							showDialog(DIALOG_MISSING_EMAIL);
						break;
					case DIALOG_INVALID_EMAIL:
						editTextEmail.requestFocus();
						if(!isFinishing())
							showDialog(DIALOG_INVALID_EMAIL);
						break;
						
					case DIALOG_POST_SUCCESS:
						if(!isFinishing())
							showDialog(DIALOG_POST_SUCCESS);
						break;	
					case DIALOG_POST_FAIL:
						if(!isFinishing())
							showDialog(DIALOG_POST_FAIL);
						break;	
				}
			}
		};

	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per id and then reuses that dialog, so each message is fixed
		// text.
		String title = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Success is built separately because its Ok button closes the activity, while the other
		// alerts only dismiss themselves.
		if(id == DIALOG_POST_SUCCESS){
			builder.setMessage("Your request has been sent")
					   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   finish();
						   }
					   });
				AlertDialog alert = builder.create();
				return alert;
		}
		switch (id) {
			case DIALOG_MISSING_FNAME:
				title = "First Name is required";
				break;
			case DIALOG_MISSING_LNAME:
				title = "Last Name is required";
				break;
			case DIALOG_MISSING_EMAIL:
				title = "Email is required";
				break;
			case DIALOG_INVALID_EMAIL:
				title = "Improper format for email address. Please correct and resend.";
				break;
			case DIALOG_POST_FAIL:
				title = "Error sending your request";
				break;
		}
		
		if (title != null ){
			builder.setMessage(title).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			return alert;
		}
		// Any other id yields null, so no alert is shown.
		return null;
	}


	private void submitData() {
		
		try {
			// One Message is obtained per call, and each branch sends it at most once because a
			// sent Message must not be reused.
			Message msg= Message.obtain();
			
			firstName = editTextFirstName.getText().toString().trim();
		
			lastName = editTextLastName.getText().toString().trim();
			
			email = editTextEmail.getText().toString().trim();
			
		
			// Fields are checked in the order first name, last name, email, so only the first
			// blank one is reported; for example, three blank fields give DIALOG_MISSING_FNAME.
			if (firstName.trim().equalsIgnoreCase("")) {
				msg.what = DIALOG_MISSING_FNAME;
				handler.sendMessage(msg);
			} else if (lastName.trim().equalsIgnoreCase("")) {
				msg.what = DIALOG_MISSING_LNAME;
				handler.sendMessage(msg);
			}else if (email.trim().equalsIgnoreCase("")) {
				msg.what = DIALOG_MISSING_EMAIL;
				handler.sendMessage(msg);
			}
			else
			{
				
				// The parameters go in the order instance, deviceId, optional mid, firstname,
				// lastname, email, and are passed to Utils.buildFeedUrl with the contactSubmit
				// resource.
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("instance",
				getString(R.string.instanceName)));
		
				DeviceUuidFactory mDeviceUuidFactory = new DeviceUuidFactory(ApplicationController.getContext());
				params.add(new BasicNameValuePair("deviceId", mDeviceUuidFactory.getDeviceUuid()));
				
				if (mID != null && mID.length() > 0 )
				{
					params.add(new BasicNameValuePair("mid",
					mID));
				}
				
				params.add(new BasicNameValuePair("firstname",
				firstName));
				
				params.add(new BasicNameValuePair("lastname",
					lastName));
		
				params.add(new BasicNameValuePair("email",
					email));
		
				
				String feedUrl = Utils.buildFeedUrl(context,
						R.string.contactSubmit, params);
				// get connection with server
				URL url = new URL(feedUrl);
		
				URLConnection con = url.openConnection();
				HttpURLConnection httpCon = (HttpURLConnection) con;
				BufferedInputStream buffer = new BufferedInputStream(
						httpCon.getInputStream());
		
				ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
		
				// Reads one byte at a time until read returns -1 at the end of the stream,
				// collecting the whole response body.
				int ch = buffer.read();
				while (ch != -1) {
					bytearray.write((byte) ch);
					ch = buffer.read();
				}
		
				String result = bytearray.toString("UTF-8");
				
				Log.e("ContactForm", result);
				
				// This match ignores case, so "success" also counts. The FAILED [42] prefix is
				// matched case-sensitively and shows the invalid-email alert. Any other body, such
				// as "FAILED [7]", gives the generic failure alert.
				if(result.equalsIgnoreCase("SUCCESS")){
					msg.what = DIALOG_POST_SUCCESS;
					handler.sendMessage(msg);
					ApplicationController.sendTrackerEvent("GropuAccess", "Submitted Form", "SUCCESS", 0);
				} else if (result.startsWith("FAILED [42]")) {
					msg.what = DIALOG_INVALID_EMAIL;
					handler.sendMessage(msg);
				}
				else
				{
					msg.what = DIALOG_POST_FAIL;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a network error or an error status thrown by getInputStream,
			// is only printed; no message is posted, so the user sees no alert.
			e.printStackTrace();
		}

	}
	
}
