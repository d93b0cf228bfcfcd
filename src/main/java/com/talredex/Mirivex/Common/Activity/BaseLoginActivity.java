/*
 * Shared login screen for several feature areas. onCreate builds the form and loads stored
 * credentials for the subclass's login type. It also adapts the help and request-access links to
 * the security config and to the group, private or protected state reported by ActivityPicker.
 * Submitting by button or keyboard runs submitData, which takes a parameter list and endpoint from
 * the Security model, form-encodes the fields and posts them through AsyncRequestTask with this
 * activity as listener. The request-password dialog posts through submitReqPassword instead, and
 * the isInReqPwd flag, set by whichever of the two started last, tells onDataReceived which reply
 * it is handling.
 */
package com.talredex.Mirivex.Common.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.utilities.DeviceUtils;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Security;
import com.talredex.Mirivex.FeedDownloader.AsyncRequestTask;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnDataReceivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getLoginTitle and getLoginType, which onCreate reads, and loginSuccess and
 * loginFailed, which onDataReceived calls.
 */
public abstract class BaseLoginActivity extends BaseFrameActivity implements OnDataReceivedListener {

    protected EditText editTextPassword = null;
    protected EditText editTextUsername = null;
    /**
     * Set in onCreate from the stored preference pair for the login type, or the literal text
     * "Null" when a key is missing. Each submitData call overwrites them with the trimmed field
     * contents.
     */
    protected String password = null;
    protected String username = null;
    protected TextView tvLoginMesage1;
    protected TextView tvLoginMesage2;
    protected View submitButton;
    /**
     * Taken from the launching intent's isLoginFailed extra, false when the extra is absent.
     */
    protected boolean isLoginFailed;
    protected View reqPwd;
    protected ProgressBar submitProgress;
    protected ImageView loginlogo;
    protected boolean dontStoreCredentials = false;
    /**
     * Compared case-insensitively with "true": a match shows the in-place request dialog, and any
     * other value opens CommonReqPassActivity instead.
     */
    private String showReqDialog = "true";
    /**
     * Set by submitReqPassword and cleared by submitData and onDataReceived, so it describes
     * whichever post was started last.
     */
    private boolean isInReqPwd;
    /**
     * Built on the first Get Access tap and reused on later taps, which keeps the single inflated
     * reqPasswordView inside one dialog.
     */
    private AlertDialog reqPwdDialog;
    private EditText reqPwdText;
    private RelativeLayout reqPasswordView;
    private TextView reqPasswordDes;
    private boolean showLogo = true; 
    private String dirPrivateReqString ="";
    private String deviceUUID;

    /**
     * Chooses which pair of preference keys onCreate reads. DINING_LOGIN has no case in that
     * switch, so for it username and password keep their initial null.
     */
    public enum LoginType {
        DISCUSSION_LOGIN,
        DIRECTORY_LOGIN,
        GROUPS_LOGIN,
        DINING_LOGIN,
        COMMON_GROUP_LOGIN,
        CONTACT_LOGIN
    };

    private RelativeLayout loginBoxLayout;
    protected RelativeLayout loginLayout;
    protected SharedPreferences prefsLoginDetails;
    private AsyncRequestTask asyncRequestTask;
    protected Security security;
    protected TextView helpText;
    protected TextView needhelpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.common_login_main);
        setActivityTitle(getLoginTitle());
        tvLoginMesage1 = (TextView) findViewById(R.id.common_login_loginmessage1);
        tvLoginMesage2 = (TextView) findViewById(R.id.common_login_loginmessage2);
        helpText = (TextView) findViewById(R.id.common_login_help_text);
        needhelpText = (TextView) findViewById(R.id.common_login_need_help);

        // May be null. Each link-related branch below checks it for null before using it.
        security = configFeedParser.getParsedData().getSecurity();
        showReqDialog = getResources().getString(R.string.ShowReqDialog);
        dirPrivateReqString = getResources().getString(R.string.directoryprivaterequest);
        showLogo = getResources().getBoolean(R.bool.showLoginLogo);
        Intent intent = getIntent();
        isLoginFailed = intent.getBooleanExtra("isLoginFailed", false);

        submitButton = findViewById(R.id.tv_common_login_submit);
        // Both gradient stops use the same theme color, so the button gets a flat fill with a
        // 2-pixel white border and 3-pixel rounded corners.
        int[] color = new int[] { ThemeManager.getCustomColor("hilite_blue"), ThemeManager.getCustomColor("hilite_blue") };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
        gd.setStroke(2, Color.WHITE);
        gd.setCornerRadius(3f);
        submitButton.setBackgroundDrawable(gd);
        submitProgress = (ProgressBar) findViewById(R.id.common_login_progressBar);
        submitButton.setFocusableInTouchMode(false);
        loginBoxLayout = (RelativeLayout) findViewById(R.id.common_login_layout);
        loginLayout = (RelativeLayout) findViewById(R.id.common_login_mainlayout);
        editTextPassword = (EditText) findViewById(R.id.common_login_password);
        editTextUsername = (EditText) findViewById(R.id.common_login_username);
        editTextUsername.setHint(context.getResources().getString(R.string.loginUser));
        editTextPassword.setHint(context.getResources().getString(R.string.loginPassword));
        loginlogo = (ImageView) findViewById(R.id.common_login_logo);
        loginlogo.setImageDrawable(Utils.getCustomDrawable(context, R.drawable.loginlogo));
        // On extra-high-resolution devices the logo is replaced by a copy resized for that
        // density.
        if(ApplicationController.isXXHighResolution){
        	loginlogo.setImageDrawable(Utils.resizeToXXhdpi(context, loginlogo.getDrawable()));
        }
        
        if(showLogo) {
        	loginlogo.setVisibility(View.VISIBLE);

        } else {
        	loginlogo.setVisibility(View.GONE);
        }
        
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                    return true; // the key's release; its press already submitted
                // A non-empty password submits on any editor action. With an empty password only
                // IME_NULL, the Enter key, still submits, and submitData then shows its
                // empty-field toast. Returning false leaves the action to default handling.
                if (editTextPassword.getText().length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
                    submitData();
                    return true;
                } else if (actionId == EditorInfo.IME_NULL) {
                    editTextPassword.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
                    submitButton.requestFocus();
                    submitData();
                    return true;
                }
                return false;
            }
        });

        editTextUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter in the username field only moves focus to the password field. Other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_NULL) {
                    editTextUsername.clearFocus();
                    editTextPassword.requestFocus();
                    return true;
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
                submitData();
            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Sent as ClientId or clientguid in the login posts.
        deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();

        // Each login type reads its own username and password keys from the same private
        // preferences file.
        prefsLoginDetails = getSharedPreferences("u360prefs", MODE_PRIVATE);
        switch (getLoginType()) {
            case DISCUSSION_LOGIN:
                username = prefsLoginDetails.getString("discussion_username", "Null");
                password = prefsLoginDetails.getString("discussion_password", "Null");
                break;
            case DIRECTORY_LOGIN:
                username = prefsLoginDetails.getString("directory_username", "Null");
                password = prefsLoginDetails.getString("directory_password", "Null");
                break;
            case GROUPS_LOGIN:
                username = prefsLoginDetails.getString("groups_username", "Null");
                password = prefsLoginDetails.getString("groups_password", "Null");
                break;
            case COMMON_GROUP_LOGIN:
                username = prefsLoginDetails.getString("common_group_username", "Null");
                password = prefsLoginDetails.getString("common_group_password", "Null");
                break;
            case CONTACT_LOGIN:
                username = prefsLoginDetails.getString("contact_username", "Null");
                password = prefsLoginDetails.getString("contact_password", "Null");
                break;
        }

        // Request password fields
        reqPwd = findViewById(R.id.common_login_requestpassword);

        // Inflated once with no parent, and later used as the content of reqPwdDialog.
        reqPasswordView = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.common_login_reqpassword, null);
        reqPasswordDes = (TextView) reqPasswordView.findViewById(R.id.common_login_request_title);
        reqPwdText = (EditText) reqPasswordView.findViewById(R.id.common_login_req_password);

        // Any edit hides the email error label that reqPwdSubmitListener shows for an invalid
        // address.
        reqPwdText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView) reqPasswordView.findViewById(R.id.common_login_email_error)).setVisibility(View.INVISIBLE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Group mode with a group submit link hides the username field. submitData accepts an
        // empty username in group mode.
        if (security != null && security.getGroupSubmitLink() != null && ActivityPicker.isGroup()) {
            editTextUsername.setVisibility(View.GONE);
            tvLoginMesage1.setVisibility(View.VISIBLE);
            tvLoginMesage1.setMovementMethod(LinkMovementMethod.getInstance());
            tvLoginMesage1.setText(context.getResources().getString(R.string.login_u360social));
            tvLoginMesage2.setVisibility(View.GONE);

        }

        // These three blocks run in order, so when more than one applies, the later block's texts
        // and listeners replace the earlier ones. Private mode shows the message link and a help
        // label that opens the help page through websiteListener.
        if((security != null && ActivityPicker.isPrivate())){
        	
        	tvLoginMesage1.setVisibility(View.VISIBLE);
        	tvLoginMesage1.setMovementMethod(LinkMovementMethod.getInstance());
        	tvLoginMesage1.setText(context.getResources().getString(R.string.login_u360social));
        	tvLoginMesage2.setVisibility(View.GONE);
        	helpText.setVisibility(View.VISIBLE);
        	helpText.setText("Need Help?");
        	helpText.setOnClickListener(websiteListener);
   
        }
        
        // Protected mode with a request link hides the old request-password view. It turns the two
        // labels into Get Access, which opens the request flow, and Need Help?, which starts a
        // support email.
        if ((security != null) && (security.getProtectedReqLink() != null) && ActivityPicker.isProtected()) {
        	
            tvLoginMesage1.setMovementMethod(LinkMovementMethod.getInstance());
            tvLoginMesage1.setText(context.getResources().getString(R.string.login_u360social));
            tvLoginMesage2.setMovementMethod(LinkMovementMethod.getInstance());
            tvLoginMesage2.setText(context.getResources().getString(R.string.login_u360social1));
            reqPwd.setVisibility(View.GONE);
            helpText.setVisibility(View.VISIBLE);
            needhelpText.setVisibility(View.VISIBLE);
            helpText.setText("Get Access");
            needhelpText.setText("Need Help?");
            helpText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any value other than "true" opens the separate request screen and passes the
                    // Security object as an extra.
                    if (!showReqDialog.equalsIgnoreCase("true")) {
                        Intent passIntent = new Intent(BaseLoginActivity.this, CommonReqPassActivity.class);
                        passIntent.putExtra("Security", security);
                        startActivity(passIntent);
                    } else {

                        if (reqPwdDialog == null) {
                            reqPwdDialog = createReqPwdDialog(security);
                        }
                        reqPwdDialog.show();
                        // getButton returns the button only after show() has created the dialog's
                        // views, so the validating listener is attached here on every show.
                        Button positiveB = reqPwdDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveB.setOnClickListener(reqPwdSubmitListener);

                    }
                }
            });
            
            needhelpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

					// The body is prefilled with the device name and OS release after two blank
					// lines. The message/rfc822 type marks the content as an email, and the
					// chooser lets the user pick the app.
					String address = getResources().getString(R.string.support_email_address);
					Intent sendEmail = new Intent(Intent.ACTION_SEND);
					// Add the recipients
					sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
					
					String deviceName = "Device: " + DeviceUtils.getDeviceName();
					String deviceOSVersion = "OS Version: " + android.os.Build.VERSION.RELEASE;
				 	// Add the message
					sendEmail.putExtra(Intent.EXTRA_TEXT, "\n\n" + deviceName + "\n" + deviceOSVersion + "\n");

					// Set the type to 'email'
					sendEmail.setType("message/rfc822");

					startActivity(Intent.createChooser(sendEmail, getResources().getString(R.string.email)));

          
                }
            });
        }

        setFocusFlowRightToBB(submitButton, R.id.tv_common_login_submit);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a non-cancelable dialog, so back presses and outside taps do not close it. Its text
     * comes from the security config's request string and its body from reqPasswordView. Only
     * Cancel dismisses it directly.
     */
    AlertDialog createReqPwdDialog(Security security) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Request Password");
        reqPasswordDes.setText(security.getProtectedReqStr());
        alertDialogBuilder.setView(reqPasswordView);

        // The positive button's real handler is attached after show() so the dialog stays open on invalid input
        alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return alertDialogBuilder.create();
    }

    private View.OnClickListener reqPwdSubmitListener = new View.OnClickListener() {

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public void onClick(View v) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(reqPwdText.getWindowToken(), 0);
            String textemail = reqPwdText.getText().toString().trim();

            if (Patterns.EMAIL_ADDRESS.matcher(textemail).matches()) {
                submitReqPassword(textemail);
                reqPwdDialog.dismiss();

            } else {
                ((TextView) reqPasswordView.findViewById(R.id.common_login_email_error)).setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Posts the request form to the protected request link under request id 200. It sends the
     * email and instance-name fields only when getProtectedReqParams contains their names. Setting
     * isInReqPwd first routes the reply to the request branch of onDataReceived.
     */
    void submitReqPassword(String email) {

        isInReqPwd = true;

        int type = 200;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        if (security.getProtectedReqParams().contains("email")) {
            NameValuePair p1 = new BasicNameValuePair("email", email);
            parameters.add(p1);
        }
        if (security.getProtectedReqParams().contains("i")) {
            NameValuePair p2 = new BasicNameValuePair("i", getResources().getString(R.string.instanceName));
            parameters.add(p2);
        }

        String encodedString = Utils.encodePostBody(parameters);
        byte[] data = encodedString.getBytes();

        String urlRequestDirectory = security.getProtectedReqLink();
        asyncRequestTask = new AsyncRequestTask(BaseLoginActivity.this, type, urlRequestDirectory, data, this);
        asyncRequestTask.execute();
    }

    protected abstract String getLoginTitle();

    protected abstract LoginType getLoginType();

    protected abstract void loginSuccess();

    protected abstract void loginFailed();

    /**
     * Reads and trims both fields. An empty password, or an empty username outside group mode,
     * only shows a toast. Otherwise it swaps the button for the progress bar and takes the
     * parameter names and endpoint from the first matching mode, in the order protected, private,
     * group. Each mode needs both a non-empty name list and a non-empty link.
     */
    protected void submitData() {
        username = editTextUsername.getText().toString().trim();
        password = editTextPassword.getText().toString().trim();
        if ((!ActivityPicker.isGroup() && username.length() == 0) || password.length() == 0) {
            Toast.makeText(context, "Please Enter Credentials", Toast.LENGTH_SHORT).show();
        } else {
            submitProgress.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.INVISIBLE);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            List<String> parameterNames = new ArrayList<String>();

            String subLinks = null;
            if (ActivityPicker.isProtected() && !security.getProtectedSubParams().isEmpty()
                    && (security.getProtectedSubmitLink() != null && security.getProtectedSubmitLink().length() > 0)) {
                parameterNames = security.getProtectedSubParams();
                subLinks = security.getProtectedSubmitLink();
            } else if (ActivityPicker.isPrivate() && !security.getPrivateParams().isEmpty() && (security.getPrivateLink() != null && security.getPrivateLink().length() > 0)) {
                parameterNames = security.getPrivateParams();
                subLinks = security.getPrivateLink();
            } else if (ActivityPicker.isGroup() && !security.getGroupsubmitParams().isEmpty() && !TextUtils.isEmpty(security.getGroupSubmitLink())) {
                parameterNames = security.getGroupsubmitParams();
                subLinks = security.getGroupSubmitLink();
            }

            // Fields are added in this code's order, not the configured order. username, uname and
            // email all carry the typed username; pass and password carry the password; i carries
            // the instance name; ClientId and clientguid carry the device UUID. For example, names
            // [uname, pass, i] give uname=<user>, pass=<password>, i=<instance>.
            if (!parameterNames.isEmpty()) {
                if (parameterNames.contains("username")) {
                    NameValuePair p11 = new BasicNameValuePair("username", username);
                    parameters.add(p11);
                }
                if (parameterNames.contains("uname")) {
                    NameValuePair p11 = new BasicNameValuePair("uname", username);
                    parameters.add(p11);
                }
                if (parameterNames.contains("email")) {
                    NameValuePair p11 = new BasicNameValuePair("email", username);
                    parameters.add(p11);
                }
                if (parameterNames.contains("pass")) {
                    NameValuePair p12 = new BasicNameValuePair("pass", password);
                    parameters.add(p12);
                }
                if (parameterNames.contains("password")) {
                    NameValuePair p12 = new BasicNameValuePair("password", password);
                    parameters.add(p12);
                }
                if (parameterNames.contains("i")) {
                    NameValuePair p2 = new BasicNameValuePair("i", getResources().getString(R.string.instanceName));
                    parameters.add(p2);
                }

                if (parameterNames.contains("ClientId")) {
                    NameValuePair p11 = new BasicNameValuePair("ClientId", deviceUUID);
                    parameters.add(p11);
                }
                
                if (parameterNames.contains("clientguid")) {
                    NameValuePair p11 = new BasicNameValuePair("clientguid", deviceUUID);
                    parameters.add(p11);
                }
            }

            else {
                // With no configured names, the default form is username, password and ClientId.
                NameValuePair p11 = new BasicNameValuePair("username", editTextUsername.getText().toString().trim());
                parameters.add(p11);
                NameValuePair p12 = new BasicNameValuePair("password", editTextPassword.getText().toString().trim());
                parameters.add(p12);
                NameValuePair p13 = new BasicNameValuePair("ClientId", deviceUUID);
                parameters.add(p13);
            }

            String encodedString = Utils.encodePostBody(parameters);
            byte[] data = encodedString.getBytes();
            // The default directory login URL is used unless a mode-specific link was chosen
            // above.
            String urlRequestDirectory = Utils.buildFeedUrl(this, R.string.directoryLogin);
            // Cleared here so the reply to this post is read as a login result, even if a
            // request-password post came earlier.
            isInReqPwd = false;
            if (subLinks != null && subLinks.length() > 0) {
                urlRequestDirectory = subLinks;
            }

            // Request id 1 marks a login post; submitReqPassword uses 200.
            asyncRequestTask = new AsyncRequestTask(BaseLoginActivity.this, 1, urlRequestDirectory, data, this);
            asyncRequestTask.execute();
        }
    }

    /**
     * In request mode, id 200 closes the dialog and shows the configured response text, and any
     * other id shows a retry message. Both branches reset isInReqPwd. For a login, a body that is
     * exactly "1" after trimming is success; any other body, such as "0", is failure.
     */
    @Override
    public void onDataReceived(int requestId, String dataString) {
        if (isInReqPwd) {
            if (requestId == 200) {
                reqPwdDialog.cancel();
                Toast.makeText(context, security.getProtectedResponseStr(), Toast.LENGTH_SHORT).show();
                isInReqPwd = false;
            } else {
                Toast.makeText(context, "Unable to RequestPassword, Please try again!", Toast.LENGTH_SHORT).show();
                isInReqPwd = false;
            }
        } else {
            if (dataString.trim().equals("1")) {
                submitProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "Login Success.", Toast.LENGTH_SHORT).show();
                loginSuccess();
            } else {
                Toast.makeText(getApplicationContext(), "Login Failed, Please try again!", Toast.LENGTH_SHORT).show();
                submitProgress.setVisibility(View.INVISIBLE);
                loginFailed();
            }
        }
    }

    /**
     * Any transport error, whether from a login or a request-password post, shows the same message
     * and puts the submit button back in place of the progress bar.
     */
    @Override
    public void onDataReceiveError(int requestId, int errorCode, String errorMessage) {
        Toast.makeText(context, "Unable to login, Please try again!", Toast.LENGTH_SHORT).show();
        submitButton.setVisibility(View.VISIBLE);
        submitProgress.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Opens the private help link in the in-app web view. When the security config has no help
     * link, it uses the directoryprivaterequest string resource instead.
     */
    protected View.OnClickListener websiteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            Intent subIntent = new Intent(BaseLoginActivity.this, URLWebView.class);
            subIntent.putExtra("Link", security.getPrivateHelpLink() != null ? security.getPrivateHelpLink() : dirPrivateReqString);
            subIntent.putExtra("Title", getResources().getString(R.string.login_help));
            startActivityForResult(subIntent, 0);
        }
    };

}
