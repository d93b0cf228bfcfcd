/*
 * Directory login screen that routes the user into the directory, either with saved credentials
 * when it is created or with the form values after a successful login. When the
 * useDirectoryCategory resource flag is off it opens Directory at once. When the flag is on it
 * first downloads a category feed filtered by username through DownloadOrRetreiveTask, and
 * onFeedRetrevied picks the destination by how many categories came back. userid, passwd, title
 * and moduleID are set during creation or login and read later when the outgoing intents are
 * built. Each route into Directory or DirectoryCategory finishes this activity.
 */
package com.talredex.Mirivex.Directory.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseLoginActivity;
import com.talredex.Mirivex.Directory.Parser.DirectoryCategoryParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DirectoryLogin extends BaseLoginActivity implements OnFeedRetreivedListener
{
    protected DirectoryCategoryParser categoryParser = new DirectoryCategoryParser();
    private DownloadOrRetreiveTask downloadTask;
    protected String userid, passwd;
    /**
     * Holds -1 when the launching intent carried no ModuleID extra.
     */
    protected int moduleID;
    private String title;
    /**
     * Set from a boolean resource in onCreate; it decides between opening the directory directly
     * and fetching categories first.
     */
    private boolean useDirectoryCategory=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            useDirectoryCategory = getResources().getBoolean(R.bool.useDirectoryCategory);
            
            tvLoginMesage1.setVisibility(View.VISIBLE);
            tvLoginMesage2.setVisibility(View.VISIBLE);
            loginlogo.setVisibility(View.GONE);
            
            dontStoreCredentials=getResources().getBoolean(R.bool.dontStoreCredentials);
            
            title = getIntent().getStringExtra("Title");
            moduleID = getIntent().getIntExtra("ModuleID",-1);
            

            // Auto-login runs only when neither value equals "Null" in any letter case; otherwise
            // the form stays up for manual entry.
            if (!username.equalsIgnoreCase("Null") && !password.equalsIgnoreCase("Null"))
            {
                    if (!useDirectoryCategory) {
                        goToDirectory(username, password, null);
                    } else {
                        setActivityTitle("Directory");
                        
                        // The form is hidden rather than removed while the category request runs,
                        // because the stored credentials are already known.
                        loginLayout.setVisibility(View.INVISIBLE);
                        userid = username;
                        passwd = password;
                        getDirectoryCategory();
                    }
            }
            
            
    }
     
   

    @Override
    public LoginType getLoginType()
    {
            return LoginType.DIRECTORY_LOGIN;
    }

    @Override
    public String getLoginTitle()
    {
            return getResources().getString(R.string.directoryLoginTitle);
    }

    @Override
    public void loginSuccess()
    {
            // Credentials are saved trimmed, so they match the values passed on to the directory
            // below.
            if(!dontStoreCredentials)
            {
                SharedPreferences.Editor editor = prefsLoginDetails.edit();
                editor.putString("directory_username", editTextUsername.getText().toString().trim());
                editor.putString("directory_password", editTextPassword.getText().toString().trim());
                editor.commit();
            }
            if (!useDirectoryCategory) {
                userid = editTextUsername.getText().toString().trim();
                passwd = editTextPassword.getText().toString().trim();
                goToDirectory(userid, passwd, null);
            } else {
                userid = editTextUsername.getText().toString().trim();
                passwd = editTextPassword.getText().toString().trim();
                getDirectoryCategory();
            }
    }

    @Override
    public void loginFailed()
    {
            submitProgress.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.VISIBLE);
    }
    
    public void getDirectoryCategory()
    {
        // The download starts only when the parser holds no categories yet, so a repeat call after
        // a successful fetch does nothing.
        if ((categoryParser.getData() == null || categoryParser.getData().isEmpty()))
        {
            progressBar.setVisibility(View.VISIBLE);
            downloadTask = new DownloadOrRetreiveTask(this, "DirectoryCategory", null, getFilterURL(), categoryParser
                    , false, this);
            
            downloadTask.setGzipMode(true);
            
            downloadTask.execute();
        }
    }

    private String getFilterURL()
    {
        // The category feed is filtered by username alone; the password is not part of this URL.
        BasicNameValuePair nvp = new BasicNameValuePair("username", userid);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(nvp);
        return Utils.buildFeedUrl(this, R.string.directoryCategoryFeed, list);
    }

    @Override
    public void onFeedRetrevied(int statusCode)
    {
        // Any status other than 200 shows dialog 1 and leaves this activity open without
        // navigating.
        if (statusCode == 200)
        {
            // With zero categories the directory opens unfiltered. With exactly one, its tag name
            // is passed so the chooser is skipped. With two or more, DirectoryCategory gets the
            // credentials and the full list.
            if (categoryParser.getData().isEmpty())
            {
                progressBar.setVisibility(View.GONE);
                goToDirectory(userid, passwd, null);
            }else if(categoryParser.getData().size() == 1)
            {
                goToDirectory(userid, passwd, categoryParser.getData().get(0).getTagname());
            }else
            {  
                //Custom Group passing Activity  
                Intent i = new Intent(this, DirectoryCategory.class);
                i.putExtra("username", userid);
                i.putExtra("password", passwd);
                i.putParcelableArrayListExtra("categories", (ArrayList<? extends Parcelable>) categoryParser.getData());
                startActivity(i);
                finish();
            }
        }
        else
        {
            showDialog(1);
        }
    }
    
    public void goToDirectory(String user, String password, String tagname)
    {
        Intent galleryActnew = new Intent(this, Directory.class);
        galleryActnew.putExtra("username", user);
        // A null tag, or the literal text "null" in any letter case, is left out of the intent, so
        // Directory receives no tagname extra.
        if(tagname != null && !tagname.equalsIgnoreCase("null")){
            galleryActnew.putExtra("tagname", tagname);
        }
        
        if(password!=null&&!password.equalsIgnoreCase("null"))
            galleryActnew.putExtra("password", password);
        // the directory's category label lists them
        galleryActnew.putParcelableArrayListExtra("categories", (ArrayList<? extends Parcelable>) categoryParser.getData());
        // ModuleID is forwarded only when one was supplied (not the -1 default) and it differs
        // from ActivityPicker.DIRECTORY.
        if(moduleID!=-1&&moduleID!=ActivityPicker.DIRECTORY)       
            galleryActnew.putExtra("ModuleID", moduleID);
        
        galleryActnew.putExtra("Title", title);
        startActivity(galleryActnew);
        // Finishing removes the login screen from the back stack, so pressing back from Directory
        // does not return here.
        finish();
    }
}
