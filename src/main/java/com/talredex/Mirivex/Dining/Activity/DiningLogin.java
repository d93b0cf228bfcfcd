/*
 * Drives the dining login screen on top of BaseLoginActivity: submitData checks that both fields
 * are filled, shows the progress view and calls doLogin, which hides the keyboard and starts a
 * LoginTask with the shared balanceParser and loginListener. When the task reports back, the
 * listener either saves the encrypted credentials and opens DiningLanding with the parser's data,
 * or clears stored credentials and restores the submit button. Credentials and the autoLogin flag
 * live in the u360prefs shared preferences, written by saveCredentials and clearCredentials and
 * read by loadCredentials.
 */
package com.talredex.Mirivex.Dining.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseLoginActivity;
import com.talredex.Mirivex.Dining.LoginListener;
import com.talredex.Mirivex.Dining.Parser.DiningBalanceParser;
import com.talredex.Mirivex.Dining.Tasks.LoginTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import org.xml.sax.ContentHandler;

public class DiningLogin extends BaseLoginActivity {
    /**
     * Created once in onCreate and handed to each LoginTask; the listener reads its model data
     * after the task reports, so both must share this one instance.
     */
    private DiningBalanceParser balanceParser;
    private boolean isAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        balanceParser = new DiningBalanceParser();
        loginLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.loginbg));
        // Mirrors the autoLogin flag, which saveCredentials sets to true and clearCredentials sets
        // to false; it is false when nothing has been stored yet.
        isAutoLogin = context.getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE).getBoolean("autoLogin", false);
    }

    @Override
    public void submitData() {
        // Whitespace-only input counts as empty here because both values are trimmed before the
        // length check.
        if (editTextUsername.getText().toString().trim().length() == 0 || editTextPassword.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "Please Enter Credentials", Toast.LENGTH_SHORT).show();
            return;
        }
        // Progress is shown and the button hidden before the request so the user cannot submit
        // twice; the listener's failure branch and doLogin's else branch reverse this.
        submitProgress.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.INVISIBLE);

        doLogin();
    }

    private LoginListener loginListener = new LoginListener() {

        @Override
        public void onLoginReterived(ContentHandler content, int responsecode) {
            // Only response code 200 counts as success; any other code, such as 401 or 500, clears
            // stored credentials and shows the button again.
            if (responsecode == 200) {
                //login success
                Toast.makeText(context, "Login Success", Toast.LENGTH_SHORT).show();
                // The trimmed values are stored, so they match exactly what was sent to LoginTask.
                saveCredentials(editTextUsername.getText().toString().trim(), editTextPassword.getText().toString().trim());
                isAutoLogin = true;
                Intent intent = new Intent(DiningLogin.this, DiningLanding.class);
                // Reads from the parser that was given to LoginTask and passes the result to
                // DiningLanding under the balancedata key.
                intent.putExtra("balancedata", balanceParser.getModelData());
                startActivity(intent);
                finish();
            } else {
                //login failed
                Toast.makeText(context, "Login Failed", Toast.LENGTH_SHORT).show();
                clearCredentials();
                submitProgress.setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }

        }
    };

    private void doLogin() {
        InputMethodManager inputlogin = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard from both fields, since either one may hold focus.
        inputlogin.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
        inputlogin.hideSoftInputFromWindow(editTextUsername.getWindowToken(), 0);

        // Uses raw, untrimmed lengths, unlike the trimmed check in submitData.
        if (editTextUsername.length() > 0 && editTextPassword.length() > 0) {
            submitButton.setVisibility(View.INVISIBLE);
            // The task runs only when the dining_login string resource is non-empty; it receives
            // that string, then the trimmed username and password, in that order.
            if (getResources().getString(R.string.dining_login).length() > 0)
                new LoginTask(balanceParser, loginListener).execute(getResources().getString(R.string.dining_login), editTextUsername.getText().toString().trim(), editTextPassword.getText().toString().trim());
        } else {
            Toast.makeText(context, "Enter Login Credentials", Toast.LENGTH_SHORT).show();
            submitProgress.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    void saveCredentials(String name, String pass) {

        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit();

        // The key from the dining_error string resource is set on Utils.Encryptor before
        // encrypting; loadCredentials sets the same key before decrypting, so both must use the
        // same resource.
        Utils.Encryptor.setXorKey(getResources().getString(R.string.dining_error));
        editor.putString("usr", Utils.Encryptor.encryptString(name));
        editor.putString("pwd", Utils.Encryptor.encryptString(pass));
        editor.putBoolean("autoLogin", true);

        // commit writes synchronously, so the values are stored before the listener starts the
        // next activity and finishes this one.
        editor.commit();
    }

    private void clearCredentials() {

        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit();

        // Empty strings mean no stored credentials; loadCredentials skips decryption for empty
        // values.
        editor.putString("usr", "");
        editor.putString("pwd", "");
        editor.putBoolean("autoLogin", false);

        editor.commit();
    }

    private String[] loadCredentials() {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
        String str = prefs.getString("usr", "");
        String str2 = prefs.getString("pwd", "");

        Utils.Encryptor.setXorKey(getResources().getString(R.string.dining_error));
        // Decrypts only non-empty values, so after clearCredentials both entries come back as
        // empty strings.
        str = str.length() > 0 ? Utils.Encryptor.decryptString(str) : str;
        str2 = str2.length() > 0 ? Utils.Encryptor.decryptString(str2) : str2;

        // Index 0 is the username and index 1 the password.
        return new String[]{str, str2};
    }

    @Override
    public void loginFailed() {
    }

    @Override
    public void loginSuccess() {
    }

    @Override
    public LoginType getLoginType() {
        // Tells the base class which login variant this screen is.
        return LoginType.DINING_LOGIN;
    }

    @Override
    public String getLoginTitle() {
        return "Login";
    }
}
