/*
 * Login screen for the groups section, built on the shared login activity. On start it pre-fills
 * stored credentials and, unless a failed login is recorded, jumps straight to Groups. After a
 * successful login it stores the trimmed pair and opens Groups with the pair plus an
 * isAlreadyLoggedIn flag.
 */
package com.talredex.Mirivex.Groups.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.Common.Activity.BaseLoginActivity;
import com.talredex.Mirivex.FeedDownloader.OnDataReceivedListener;
import com.talredex.Mirivex.R;

public class GroupLogin extends BaseLoginActivity implements OnDataReceivedListener{
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The literal "Null", in any letter case, marks a missing stored value; the fields are
		// pre-filled only when both values are real.
		if (!username.equalsIgnoreCase("Null") && !password.equalsIgnoreCase("Null")) {
			editTextUsername.setText(username);
			editTextPassword.setText(password);
		}
		
		// With both values present and no failed attempt recorded, the form is skipped and Groups
		// opens directly.
		if ((!username.equalsIgnoreCase("Null") && !password.equalsIgnoreCase("Null")) && !isLoginFailed) {
			Intent groupIntent = new Intent(GroupLogin.this, Groups.class);
			groupIntent.putExtra("username", username);
			groupIntent.putExtra("password", password);
			startActivity(groupIntent);
			finish();
		}
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.GROUPS_LOGIN;
	}

	public String getLoginTitle() {
		return getResources().getString(R.string.grouplogin);
	}

	@Override
	public void loginSuccess() {
		isLoginFailed = false;
		SharedPreferences.Editor editor = prefsLoginDetails.edit();
		editor.putString("groups_username", editTextUsername.getText().toString().trim());
		editor.putString("groups_password", editTextPassword.getText().toString().trim());
		// commit writes synchronously, so the pair is stored before Groups starts.
		editor.commit();
		Intent groupIntent = new Intent(GroupLogin.this, Groups.class);
		groupIntent.putExtra("username", editTextUsername.getText().toString().trim());
		groupIntent.putExtra("password", editTextPassword.getText().toString().trim());
		// Only a fresh login sets this flag; the direct jump in onCreate leaves it out.
		groupIntent.putExtra("isAlreadyLoggedIn", true);
		startActivity(groupIntent);
		finish();
	}

	@Override
	public void loginFailed() {
		// Shows the submit button again so the user can retry.
		submitButton.setVisibility(View.VISIBLE);
	}

}
