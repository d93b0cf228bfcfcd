/*
 * Runs the contact form login screen on top of the inherited login flow. It changes labels and
 * messages for two configured instance names. On a successful login, or when the inherited
 * username and password are already set, it hands the username, password, title and module id to
 * ContactFormActivity and closes itself. onCreate reads the Title and ModuleID extras before it
 * may call goToContact, because goToContact forwards those two fields.
 */
package com.talredex.Mirivex.Contact.Activity;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseLoginActivity;
import com.talredex.Mirivex.R;

public class ContactFormLogin extends BaseLoginActivity {

	private String title;
	protected String userid, passwd;
	protected int moduleID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The instance name comes from a string resource, so the branch is fixed for each build.
		// Any other name leaves the inherited layout unchanged.
		if (this.getResources().getString(R.string.instanceName)
				.equalsIgnoreCase("gracechurch")) {
			tvLoginMesage1.setVisibility(View.VISIBLE);
			tvLoginMesage2.setVisibility(View.GONE);
			
			TextView mTextLabel = (TextView) findViewById(R.id.tv_directory_label);
			mTextLabel.setText(getResources().getString(R.string.CotactLoginForm));
			
			
			tvLoginMesage1.setText(this.getResources().getString(
					R.string.login_u360social));
			helpText.setVisibility(View.GONE);
			needhelpText.setVisibility(View.GONE);
		} else if (this.getResources().getString(R.string.instanceName)
				.equalsIgnoreCase("lajollacds")) {
			tvLoginMesage1.setVisibility(View.VISIBLE);
			tvLoginMesage2.setVisibility(View.VISIBLE);
			
			TextView mTextLabel = (TextView) findViewById(R.id.tv_directory_label);
			mTextLabel.setText(getResources().getString(R.string.CotactLoginForm));
			
			
			// The first message stays visible but is blanked, and the second shows the heading
			// parsed as HTML.
			tvLoginMesage1.setText("");
			tvLoginMesage2
					.setText(Html
							.fromHtml("\n\n\n\n"
									+ this.getResources()
											.getString(
													R.string.contactloginheading)));
			helpText.setText("Get Access");
			needhelpText.setVisibility(View.VISIBLE);
		}

		// loginSuccess checks this flag before it writes the credentials to preferences.
		dontStoreCredentials = getResources().getBoolean(
				R.bool.dontStoreCredentials);

		title = getIntent().getStringExtra("Title");
		// -1 marks a missing ModuleID extra, and goToContact checks for it before forwarding.
		moduleID = getIntent().getIntExtra("ModuleID", -1);
	
		// Both inherited values are compared with the text "Null", ignoring case. When neither
		// matches, the form is skipped and the contact screen opens at once.
		if ((!username.equalsIgnoreCase("Null") && (!password
				.equalsIgnoreCase("Null")))) {
			goToContact(username, password, null);
		}

	}

	@Override
	public LoginType getLoginType()
	{
		return LoginType.CONTACT_LOGIN;
	}
	
	@Override
	public String getLoginTitle() {
		return getResources().getString(R.string.directoryLoginTitle);
	}

	@Override
	public void loginSuccess() {
		// store password so that user does not have to enter in future
		if (!dontStoreCredentials) {
			// The values are stored trimmed under contact_username and contact_password, matching
			// what is passed to goToContact below. commit writes synchronously.
			Editor edt = prefsLoginDetails.edit();
			edt.putString("contact_username", editTextUsername.getText()
					.toString().trim());
			edt.putString("contact_password", editTextPassword.getText()
					.toString().trim());
			edt.commit();

		}

		userid = editTextUsername.getText().toString().trim();
		passwd = editTextPassword.getText().toString().trim();
		
		goToContact(userid, passwd, null);
	}

	@Override
	public void loginFailed() {
		submitProgress.setVisibility(View.INVISIBLE);
		submitButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The password extra is left out when it is null or the text "null" in any letter case, so the
	 * receiver sees no password key at all.
	 */
	public void goToContact(String username, String password,
			String selected_profile) {
		Intent todirectory = new Intent(this, ContactFormActivity.class);
		todirectory.putExtra("username", username);
		if (password != null && !password.equalsIgnoreCase("null")) {
			todirectory.putExtra("password", password);
		}

		// ModuleID is forwarded only when one was supplied and it differs from
		// ActivityPicker.CONTACT. For example, -1 or CONTACT sends no ModuleID extra.
		if (moduleID != -1) {
			if (moduleID != ActivityPicker.CONTACT)
				todirectory.putExtra("ModuleID", moduleID);

		}
		todirectory.putExtra("Title", title);

		startActivity(todirectory);

		// Finishing removes this login screen from the back stack, so Back from the contact form
		// does not return here.
		finish();
	}

}
