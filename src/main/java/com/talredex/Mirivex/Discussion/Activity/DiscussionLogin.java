/*
 * Login screen for the discussion board, built on BaseLoginActivity, which supplies username,
 * password, isLoginFailed, the text fields, the submit button and the preferences object. On
 * creation it fills in the stored credentials and, if the last login did not fail, opens the
 * Groups screen at once. After a successful login it saves the typed credentials and opens Groups.
 */
package com.talredex.Mirivex.Discussion.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.Common.Activity.BaseLoginActivity;
import com.talredex.Mirivex.FeedDownloader.OnDataReceivedListener;
import com.talredex.Mirivex.Groups.Activity.Groups;
import com.talredex.Mirivex.R;

/**
 * Login of the discussion board. The board lists the groups of the user, each with its discussion posts.
 */
public class DiscussionLogin extends BaseLoginActivity implements OnDataReceivedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both stored values must differ from the text "Null", compared ignoring case, before they
		// are filled in. The board opens at once only when isLoginFailed is false.
		if (!username.equalsIgnoreCase("Null") && !password.equalsIgnoreCase("Null")) {
			editTextUsername.setText(username);
			editTextPassword.setText(password);
			if (!isLoginFailed) {
				openBoard(username, password, false);
			}
		}
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.DISCUSSION_LOGIN;
	}

	public String getLoginTitle() {
		return getResources().getString(R.string.discussionlogin);
	}

	@Override
	public void loginSuccess() {
		isLoginFailed = false;
		String user = editTextUsername.getText().toString().trim();
		String pass = editTextPassword.getText().toString().trim();
		SharedPreferences.Editor editor = prefsLoginDetails.edit();
		editor.putString("discussion_username", user);
		editor.putString("discussion_password", pass);
		// commit writes the credentials synchronously, before the board is opened.
		editor.commit();
		openBoard(user, pass, true);
	}

	@Override
	public void loginFailed() {
		submitButton.setVisibility(View.VISIBLE);
	}

	private void openBoard(String user, String pass, boolean isAlreadyLoggedIn) {
		Intent boardIntent = new Intent(DiscussionLogin.this, Groups.class);
		boardIntent.putExtra("username", user);
		boardIntent.putExtra("password", pass);
		boardIntent.putExtra("isAlreadyLoggedIn", isAlreadyLoggedIn);
		startActivity(boardIntent);
		// finish closes this login screen, so Back from Groups does not return to it.
		finish();
	}
}
