/*
 * Base activity that other screens extend. On create it stores itself as context and opens the
 * app's private preferences file. On start it reports a screen view when the launching intent
 * carries a non-empty "Title" extra. It also builds the two shared alert dialogs, whose buttons
 * call two empty hook methods that subclasses can override. Most remaining overrides only pass
 * through to the superclass, and the row methods hand back the view they are given.
 */
package com.mirivex.groupchat.dependency.Common.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

/**
 * BaseActivity Activity for all the sub activities.
 * This class contains all the common thread for all the sub classes.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Constants
     */
    public static final int DIALOG_NO_DATA = 0, DIALOG_NO_NET = 1;

    /**
     * Context
     */
    protected Activity context;

    /**
     * Shared Preference
     */
    protected SharedPreferences mPrefs;
    public boolean isPostThemeEnabled;

    /**
     * Top bar view ids
     */
    private final int[] ids = {R.id.common_topbar_leftarrow, R.id.common_topbar_rightarrow,
            R.id.common_topbar_righttext, R.id.common_topbar_sharebutton, R.id.common_topbar_setwallpaper};

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState Bundle object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held as a field so subclasses and their anonymous listeners can reach the activity as an
        // Activity reference.
        context = this;
        // Every activity built on this class opens the same preferences file, private to the app.
        mPrefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The screen is only tracked when a launching intent supplied a Title extra; a null or
        // empty title skips the call.
        final String title = getIntent().getStringExtra("Title");
        if(!TextUtils.isEmpty(title))
            ApplicationController.sendTrackerAppScreen(this, title);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    	super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        getResources().getIdentifier("address_text_blue", "color", getPackageName());

        final View topBarLayout = view.findViewById(R.id.common_baseframe_top_layout_ref);
        // Only layouts that include the common top bar are touched; a view without it goes
        // straight to the superclass.
        if (topBarLayout != null)
        {
            // Precondition: any layout holding the top bar must also contain the grid button,
            // since its drawable is read without a null check.
            final ImageButton mGridButton = (ImageButton)topBarLayout.findViewById(R.id.common_topbar_gridbutton);
            mGridButton.setImageDrawable(mGridButton.getDrawable());
        }

        super.setContentView(view);
    }


    /**
     * Reached through showDialog with DIALOG_NO_DATA or DIALOG_NO_NET; any other id returns null,
     * so no dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_NO_DATA:
                builder = new AlertDialog.Builder(this);
                // Not cancelable, so back cannot dismiss it and the user must choose Retry or
                // Cancel.
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.noDataMessage))
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Retry only runs the hook; the button itself dismisses the dialog
                                // and the activity stays open.
                                onNoDataDialogOKClicked();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The hook runs before finish, so a subclass can act while the
                                // activity is still running.
                                onNoDataDialogCancelClicked();
                                finish();
                            }
                        });

                AlertDialog dialogNoData = builder.create();
                return dialogNoData;
            case DIALOG_NO_NET:
                // This builder keeps the default cancelable setting, so back dismisses the dialog
                // without finishing the activity.
                builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

                AlertDialog dialogNoNet = builder.create();
                return dialogNoNet;
        }
        return null;
    }

    /**
     * Empty in this class; subclasses override it to react when the no-data dialog is cancelled,
     * just before the activity finishes.
     */
    protected void onNoDataDialogCancelClicked() {
    }

    /**
     * Empty in this class; subclasses override it to react to Retry on the no-data dialog.
     */
    protected void onNoDataDialogOKClicked() {
    }

    /**
     * Resolves a color resource id through getResources, so any subclass override of getResources
     * applies here too.
     */
    public int getCustomColor(int from) {
        return getResources().getColor(from);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        return resources;
    }

    /**
     * Uses the activity title, which is the manifest label unless setTitle has changed it.
     */
    protected String getActivityName() {
        return getTitle().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the row unchanged; subclasses may override it to restyle a row for the given
     * activity.
     */
    public View getCustomRow(Activity activity, View v) {
        return v;
    }
    /**
     * Overload chosen at compile time when the argument's static type is ImageView; it too returns
     * the view unchanged.
     */
    public View getCustomRow( Activity activity, ImageView view ) {
        return view;
    }
}
