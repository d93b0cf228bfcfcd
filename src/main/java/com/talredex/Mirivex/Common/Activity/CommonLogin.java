/*
 * Handles the directory login and then opens a target activity whose class name arrives in the
 * activity_name extra. Credentials from the base class skip the form when they aren't the text
 * Null. Otherwise loginSuccess runs once the entered credentials are accepted. When the
 * isInitialCategory extra is set, the user's directory categories are downloaded first through
 * DownloadOrRetreiveTask, and onFeedRetrevied picks the next screen from how many there are.
 * launchActivity reuses the incoming intent, adds the credentials, tag name, categories, module id
 * and title, and finishes this activity.
 */
package com.talredex.Mirivex.Common.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.talredex.Mirivex.Directory.Parser.DirectoryCategoryParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The Class CommonLogin.
 */
public class CommonLogin extends BaseLoginActivity implements OnFeedRetreivedListener{

	/** The user id and password. */
	protected String userid, passwd;
	
	/** The Module ID of the module which will be opened. */
	protected int moduleID;
	/**
	 * The activity opened after login; it falls back to this class when the name can't be loaded.
	 */
	private Class<?> targetActivity;
	/**
	 * When true, categories are fetched before launching, and the launch may go through a category
	 * list.
	 */
	private boolean useInitialCategory = false;
	/**
	 * Filled by the download task and read by onFeedRetrevied and launchActivity.
	 */
	protected DirectoryCategoryParser categoryParser = new DirectoryCategoryParser();
	private DownloadOrRetreiveTask downloadTask;
	private String title;
	protected TextView tvHeading,tvLabel;
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		useInitialCategory = getIntent().getBooleanExtra("isInitialCategory",  false);
		
		tvLoginMesage1.setVisibility(View.VISIBLE);
		tvLoginMesage2.setVisibility(View.VISIBLE);
		
		dontStoreCredentials = getResources().getBoolean(R.bool.dontStoreCredentials);
		
		title = getIntent().getStringExtra("Title");
		tvHeading = (TextView)findViewById(R.id.tv_directory_label);
		tvLabel = (TextView)findViewById(R.id.tv_login_label);
		
		String targetActivityName = getIntent().getStringExtra("activity_name");
		try{
		// A missing extra makes forName throw on null, and an unknown name throws
		// ClassNotFoundException; both are caught here.
		targetActivity = Class.forName(targetActivityName);
		} catch(Exception e){
			e.printStackTrace();
			targetActivity = this.getClass();
		}
		
		if(title != null)
        {
                // Titles over 16 characters shrink both labels to size 27. Either way only the
                // first word is shown, in upper case: "Staff Directory" gives STAFF.
                if(title.length() > 16){
                        tvHeading.setTextSize(27.0f);
                        tvLabel.setTextSize(27.0f);
                        tvHeading.setText(title.toUpperCase().split(" ")[0]);
                }
                else{
                        tvHeading.setText(title.toUpperCase().split(" ")[0]);
                }
        }
		
		moduleID = getIntent().getIntExtra("ModuleID", -1);
		// Stored values equal to the text Null, in any case, mean no credentials are saved, so the
		// login form stays up.
		if(!(username.equalsIgnoreCase("Null") || password.equalsIgnoreCase("Null")))
		{
			if(!useInitialCategory)
				launchActivity(username, passwd, null);
			else
			{
				setActivityTitle("Directory");
				// The form is hidden because the stored credentials are reused for the category
				// request.
				loginLayout.setVisibility(View.INVISIBLE);
				// userid must be set before getDirectoryCategory runs, because getFilterURL sends
				// it as the username parameter.
				userid = username;
				passwd = password;
				getDirectoryCategory();
			} 
		}
			
	}
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#getLoginType()
	 */
	@Override
	public LoginType getLoginType() {
		return LoginType.DIRECTORY_LOGIN;
	}
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#getLoginTitle()
	 */
	@Override
	public String getLoginTitle() {
		return getResources().getString(R.string.directoryLoginTitle);
	}
	
	public void loginSuccess() {
		 // Credentials are saved, trimmed, under the directory_ keys only when the
		 // dontStoreCredentials resource is false.
		 if(!dontStoreCredentials){
			SharedPreferences.Editor editor = prefsLoginDetails.edit();
			editor.putString("directory_username", editTextUsername.getText()
					.toString().trim());
			editor.putString("directory_password", editTextPassword.getText()
					.toString().trim());
			editor.commit();
		}
		
		// On the direct path no password is passed, so launchActivity adds no password extra.
		if(!useInitialCategory)
			launchActivity(editTextUsername.getText().toString().trim(), null, null);
		else
		{
			userid = editTextUsername.getText().toString().trim();
			passwd = editTextPassword.getText().toString().trim();
			getDirectoryCategory();
		} 
	}
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#loginFailed()
	 */
	public void loginFailed() {
		submitProgress.setVisibility(View.INVISIBLE);
		submitButton.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Gets the directory category.
	 *
	 */
	public void getDirectoryCategory() {
		// Skips the download when categories are already loaded, so a repeat call doesn't fetch
		// again.
		if (categoryParser.getData() == null || categoryParser.getData().isEmpty()) {
			progressBar.setVisibility(View.VISIBLE);
			// This activity is passed as the listener, so the task reports back through
			// onFeedRetrevied; gzip mode is set before execute.
			downloadTask = new DownloadOrRetreiveTask(this,
					"DirectoryCategory", null, getFilterURL(),
					categoryParser, false, this);
			downloadTask.setGzipMode(true);
			downloadTask.execute();
		}

	}
	
	/**
	 * Gets the filter url.
	 *
	 * @return the filter url
	 */
	private String getFilterURL() {
		BasicNameValuePair value = new BasicNameValuePair("username", userid);
		ArrayList<NameValuePair> listOfName = new ArrayList<NameValuePair>();
		listOfName.add(value);
		String feedUrl = Utils.buildFeedUrl(this, R.string.directoryCategoryFeed,
				listOfName);
		
		return feedUrl;
	}

	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener#onFeedRetrevied(int)
	 */
	@Override
	public void onFeedRetrevied(int statusCode) {
		// Zero categories launch the target without a tag, and one category launches it with that
		// category's tag name. Two or more open CommonLoginCategoryList with the original extras,
		// credentials and target class name.
		if(statusCode == HttpURLConnection.HTTP_OK) {
			if (categoryParser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				launchActivity(userid, passwd, null);
			}  else if (categoryParser.getData().size() == 1) {
				launchActivity(userid, passwd, categoryParser.getData().get(0).getTagname());
			} else {
				Intent intent = new Intent(this, CommonLoginCategoryList.class);
				intent.putExtras(getIntent());
				intent.putExtra("username", userid);
				intent.putExtra("password", passwd);
				intent.putExtra("activity_name", targetActivity.getName());
				intent.putParcelableArrayListExtra("categories", (ArrayList<? extends Parcelable>) categoryParser.getData());
				startActivity(intent);
				finish();
			}
		} else {
			// Any status other than 200 shows dialog id 1 instead of launching.
			showDialog(1);
		}
		
	}
	
	public void launchActivity(String username, String password, String tagName) {
		// Reusing the incoming intent carries all of its extras, such as isInitialCategory, over
		// to the target.
		Intent intent = getIntent();
		intent.setClass(this, targetActivity);
		intent.putExtra("username", username);
		// A null value or the text null, in any case, is left out, so the target gets no such
		// extra.
		if(tagName != null && !tagName.equalsIgnoreCase("null"))
			intent.putExtra("tagname", tagName);
		if(password != null && !password.equalsIgnoreCase("null"))
			intent.putExtra("password", password);
		// the directory's category label lists them
		intent.putParcelableArrayListExtra("categories", (ArrayList<? extends Parcelable>) categoryParser.getData());
		intent.putExtra("ModuleID", moduleID);
		intent.putExtra("Title", title);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from the target doesn't
		// return here.
		finish();
	}
	
}
