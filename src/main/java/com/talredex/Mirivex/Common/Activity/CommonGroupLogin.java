/*
 * Gate screen for a module that needs a group login, built on BaseLoginActivity. It reads the
 * target module ids from the intent. If resources mark the app as a group directory, it hands off
 * to DirectoryLogin. Otherwise it opens the module through ActivityPicker at once when stored
 * credentials exist, or after loginSuccess, which first saves the entered credentials unless
 * storing is turned off. The second message line can also link to CommonAccessPageActivity.
 */
package com.talredex.Mirivex.Common.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Directory.Activity.DirectoryLogin;
import com.talredex.Mirivex.R;

/**
 * The Class CommonGroupLogin.
 */
public class CommonGroupLogin extends BaseLoginActivity {

	/** The Module ID of the module which will be opened. */
	private int moduleid;
	
	/**
	 * Defaults to 0 when the intent has no BaseModuleID; it is passed on to pickActivity.
	 */
	private int baseModuleId;
	
	/** The Title of the module which will be opened. */
	private String title;
	/**
	 * Read from resources; when true, the second message line becomes a link to the access page.
	 */
	private boolean useaccesspage = false;
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*Getting Data from INTENT*/
		
		useaccesspage = getResources().getBoolean(R.bool.useAccessPage);
		
		// getExtras must not be null here, and a missing ModuleID reads as 0.
		moduleid = getIntent().getExtras().getInt("ModuleID");
		baseModuleId = getIntent().getIntExtra("BaseModuleID", 0);
		tvLoginMesage1.setVisibility(View.VISIBLE);
		tvLoginMesage2.setVisibility(View.VISIBLE);
		if (useaccesspage) {
			tvLoginMesage2.setText(R.string.accesspage_title);
			tvLoginMesage2.setOnClickListener(accesspageListener);
		}
		
		// On a group directory build this screen only redirects. It returns before any credential
		// check, so the module is never opened from here.
		if (getResources().getBoolean(R.bool.isGroupDirectory)) {
			Intent intent = new Intent(context, DirectoryLogin.class);
			startActivity(intent);
			finish();
			return;
		}
		dontStoreCredentials = getResources().getBoolean(R.bool.dontStoreCredentials);
		
		title = getIntent().getStringExtra("Title");
		// username and password come from the base class, and the text "Null" in any case means
		// nothing is stored, so the form stays up. Otherwise the module opens and this screen
		// finishes.
		if(username.equalsIgnoreCase("Null") || password.equalsIgnoreCase("Null")){
			return;
		} else {
			ActivityPicker.setGroup(false);
			Intent activityIntent = ActivityPicker.pickActivity(context, moduleid, ActivityPicker.NOT_VALID, baseModuleId, null, title, null, ApplicationController.isDistrictApp);
			context.startActivity(activityIntent);
			finish();
		}
	}
	
	protected View.OnClickListener accesspageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sends the module id as an int extra, which CommonAccessPageActivity reads with
			// getIntExtra.
			Intent intent = new Intent(CommonGroupLogin.this,CommonAccessPageActivity.class);
			intent.putExtra("ModuleID",moduleid);
			startActivityForResult(intent, 0);
		}
	};

	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#getLoginType()
	 */
	@Override
	protected LoginType getLoginType() {
		return LoginType.COMMON_GROUP_LOGIN;
	}
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#getLoginTitle()
	 */
	@Override
	protected String getLoginTitle() {
		return getResources().getString(R.string.grouplogin_title);
	}
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#loginSuccess()
	 */
	protected void loginSuccess() {
		// Saves the trimmed input under the common_group_ keys only when storing credentials is
		// allowed, then opens the module the same way onCreate does.
		if(!dontStoreCredentials){
			SharedPreferences.Editor editor = prefsLoginDetails.edit();
			editor.putString("common_group_username", editTextUsername.getText()
					.toString().trim());
			editor.putString("common_group_password", editTextPassword.getText()
					.toString().trim());
			editor.commit();
		}
		
		ActivityPicker.setGroup(false);
		Intent activityIntent = ActivityPicker.pickActivity(context, moduleid, ActivityPicker.NOT_VALID, baseModuleId, null, title, null, ApplicationController.isDistrictApp);
		context.startActivity(activityIntent);
		finish();
	}
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.Common.Activity.BaseLoginActivity#loginFailed()
	 */
	protected void loginFailed() {
		// Hides the progress indicator and shows the submit button again so the user can retry.
		submitProgress.setVisibility(View.INVISIBLE);
		submitButton.setVisibility(View.VISIBLE);
	}
	
}
