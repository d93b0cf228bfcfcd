/*
 * Applies runtime theming and loads app-wide configuration for every activity built on it.
 * onCreate restores a theme from a cached JSON file and loads the config, from cache or from the
 * network, into static ApplicationController fields. Once themes are enabled, getResources returns
 * a ThemeResources wrapper whose color, drawable and string lookups try ThemeManager before the
 * packaged resources. The setContentView overloads adjust the shared top bar: focusability for
 * accessibility, theme colors and resized icons. Shared no-data and no-network dialogs call hooks
 * that subclasses can override.
 */
package com.talredex.Mirivex.Common.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Parser.ConfigFeedParser;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeLoader;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.ThemeManager.Themes;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.io.FileReader;

public class BaseActivity extends AppCompatActivity {

    protected SharedPreferences mPrefs;
    public static final int DIALOG_NO_DATA = 0;
    public static final int DIALOG_NO_NET = 1;

    private Activity context;
    private static final boolean isDroidFix = true;

    private Resources themeResources;

    /**
     * Static, so one parser is shared by all instances and read by the asynchronous download
     * callback.
     */
    protected static ConfigFeedParser configFeedParser;

    public boolean isPostThemeEnabled;
    
    /**
     * Top bar controls adjusted in setContentView; the (View, LayoutParams) overload uses each
     * lookup without a null check, so every id must exist under the top bar root.
     */
    private final int[] ids = new int[] { R.id.common_topbar_leftarrow, R.id.common_topbar_rightarrow,
            R.id.common_topbar_righttext, R.id.common_topbar_uparrow, R.id.common_topbar_downarrow,
            R.id.common_topbar_sharebutton, R.id.common_topbar_setwallpaper };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before RestoreTheme runs, because RestoreTheme reads the cache directory
        // through context.
        this.context = this;
        mPrefs = getSharedPreferences("u360prefs", 0);
        super.onCreate(savedInstanceState);

        // restore theme
        RestoreTheme();

        // Read after RestoreTheme, which may set isThemesEnabled; getResources can then return
        // ThemeResources, so a custom text "true" from ThemeManager can turn this flag on.
        if (ApplicationController.isThemesEnabled) {
            this.isPostThemeEnabled = getResources().getString(R.string.posttheme)
                    .equals("true") ? true : false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs only when ThemeManager has no custom color named mirivex_blue. It loads the config,
     * then parses theme.txt in the cache dir as JSON into Themes. A missing or bad file throws,
     * the exception is printed, and the theme state stays as it was.
     */
    private void RestoreTheme() {

        if (!ThemeManager.hasCustomColor("mirivex_blue")) {
            
            try {
                // load again from local files
                retrieveConfigFeed();

                Themes themes;
                FileReader reader;
                String path = context.getCacheDir().getAbsolutePath() + File.separatorChar
                        + "theme.txt";
                File f = new File(path);

                reader = new FileReader(f);
                Gson gson = new Gson();
                themes = gson.fromJson(reader, Themes.class);

                // Themes are switched on only after the theme map has been set from the file.
                if (themes != null) {
                    ThemeLoader.setThemeMap(themes.getThemes());
                    ApplicationController.isThemesEnabled = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * If the cached parsed model is present, its buttons, UI settings and flags are copied into
     * ApplicationController at once. Otherwise a download task runs, and the same fields are
     * filled later, only when the result code is 200. Exceptions in that callback are silently
     * dropped.
     */
    private void retrieveConfigFeed() {

        configFeedParser = new ConfigFeedParser();
        configFeedParser.setModelData(Utils.readFromCache(ApplicationController.cacheDir, 
                configFeedParser.getCacheFileName(), configFeedParser.getClass()));
        if (configFeedParser.getParsedData() == null) {

            String configFeedString = Utils.buildFeedUrl(this, R.string.configFeed);
            DownloadOrRetreiveTask configTask = new DownloadOrRetreiveTask(this, "Config", null,
                    configFeedString, configFeedParser, true, new OnFeedRetreivedListener() {

                        @Override
                        public void onFeedRetrevied(int resultCode) {

                            if (resultCode == 200) {
                                try {
                                    
                                    ApplicationController.bottomBarButtons = 
                                            configFeedParser.getParsedData().getButtons();

                                    ApplicationController.primaryUI = configFeedParser.getParsedData()
                                            .getPrimaryUI();

                                    ApplicationController.secondaryUI = configFeedParser
                                            .getParsedData().getSecondaryUI();

                                    ApplicationController.isGroupFlagOn = configFeedParser
                                            .getParsedData().isGroupFlagOn();
                                    ApplicationController.isCelsius = configFeedParser
                                            .getParsedData().isCelsius();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });
            configTask.setCacheMode(false);
            
            configTask.execute();
            
        } else {
            
            ApplicationController.bottomBarButtons = 
                    configFeedParser.getParsedData().getButtons();
            
            ApplicationController.primaryUI = configFeedParser.getParsedData().getPrimaryUI();
            
            ApplicationController.secondaryUI = configFeedParser.getParsedData().getSecondaryUI();
            
            ApplicationController.isGroupFlagOn = configFeedParser.getParsedData().isGroupFlagOn();
            ApplicationController.isCelsius = configFeedParser.getParsedData().isCelsius();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        String title = getIntent().getStringExtra("Title");

        // The screen is reported to the tracker only when the intent carries a non-empty "Title"
        // extra.
        if (!TextUtils.isEmpty(title))
            ApplicationController.sendTrackerAppScreen(this, title);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        boolean isAccessible = ApplicationController.isAccessibilityEnabled();
        // With accessibility on, the left arrow gets focus, but only when it sits inside a view
        // that also has the top bar root.
        if (isAccessible) {
            View leftArrow = view.findViewById(R.id.common_topbar_leftarrow);
            View topBarRoot = view.findViewById(R.id.common_baseframe_top_layout_ref);
            if (leftArrow != null && topBarRoot != null)
                leftArrow.requestFocus();
        }
        
        View topBarRoot = view.findViewById(R.id.common_baseframe_top_layout_ref);
        if (topBarRoot != null) {
            // Each top bar control is focusable only when accessibility is on and non-focusable
            // otherwise.
            for (int id : ids) {
                topBarRoot.findViewById(id).setFocusable(isAccessible);
            }
        }
        

        Utils.enableFocus(this, view);
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        
        int address = getResources().getIdentifier("address_text_blue", "color", getPackageName());
        getResources().getResourceName(address);
        
        // Themes the whole view before the top bar lookups below.
        customizeLayout(view);
        
        View applicationTopBar = view.findViewById(R.id.common_baseframe_top_layout_ref);

        if (applicationTopBar != null) {
            View topBar = view.findViewById(R.id.common_topbar_layout);
            // Goes through context.getResources(), so with themes on, ThemeResources.getColor can
            // return a custom mirivex_blue.
            topBar.setBackgroundColor(context.getResources().getColor(R.color.mirivex_blue));
            
            for (int id : ids) {
                View button = applicationTopBar.findViewById(id);
                // Only ImageView controls are resized, ImageButton included since it extends
                // ImageView, and only on XX high resolution screens.
                if (ApplicationController.isXXHighResolution) {
                    if (button instanceof ImageView) {
                        ImageView imgView = (ImageView) button;              
                        imgView.setImageDrawable(Utils.resizeToXXhdpi(context, imgView.getDrawable()));
                    }
                }
            }
            
            // The grid button is resized whatever the resolution flag, and it must exist whenever
            // the top bar root is found.
            ImageButton imageButton = (ImageButton) applicationTopBar.findViewById
                    (R.id.common_topbar_gridbutton);              
            imageButton.setImageDrawable(Utils.resizeToXXhdpi(context, imageButton.getDrawable()));
        }

        super.setContentView(view);
    }

    /**
     * Each getCustomRow/getCustomButton overload returns the ThemeManager result when themes are
     * enabled and the input unchanged otherwise.
     */
    public View getCustomRow(Activity a, View view) {

        if (ApplicationController.isThemesEnabled)
            return ThemeManager.changeTheme(a, view);
        else
            return view;
    }

    public View getCustomRow(Activity a, ImageView image) {

        if (ApplicationController.isThemesEnabled)
            return ThemeManager.changeTheme(a, image);
        else
            return image;
    }

    public View getCustomButton(Activity a, Button button) {

        if (ApplicationController.isThemesEnabled)
            return ThemeManager.changeTheme(a, button);
        else
            return button;
    }

    public void customizeLayout(View view) {
        ThemeManager.changeTheme(context, view);
    }

    /**
     * DIALOG_NO_DATA cannot be cancelled: Retry calls onNoDataDialogOKClicked, and Cancel calls
     * onNoDataDialogCancelClicked and then finishes. DIALOG_NO_NET finishes on Ok. Any other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_NO_DATA:
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.noDataMessage))
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onNoDataDialogOKClicked();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onNoDataDialogCancelClicked();
                                finish();
                            }
                        });
                dialog = builder.create();
                break;
            case DIALOG_NO_NET:
                builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * ThemeManager is looked up by resource entry name, with -1 meaning no custom color. For
     * example, getCustomColor(R.color.mirivex_blue) asks for "mirivex_blue" and falls back to the
     * packaged color on -1.
     */
    public int getCustomColor(int resId) {

        String resourceName = getResources().getResourceEntryName(resId);
        int color = ThemeManager.getCustomColor(resourceName);

        if (color == -1) {
            return getResources().getColor(resId);
        }

        return color;
    }

    @Override
    public Resources getResources() {

        // With themes disabled, the plain resources are returned even if a ThemeResources was
        // built earlier.
        if (!ApplicationController.isThemesEnabled) {
            return super.getResources();
        }

        // Built lazily once, from the base assets, display metrics and configuration, so lookups
        // that are not overridden resolve the same packaged resources.
        if (themeResources == null) {
            themeResources = new ThemeResources(super.getAssets(), super.getResources()
                    .getDisplayMetrics(), super.getResources().getConfiguration());
        }

        return themeResources;
    }
    
    /**
     * Empty hooks that subclasses override to react to the no-data dialog buttons.
     */
    protected void onNoDataDialogOKClicked() {}
    protected void onNoDataDialogCancelClicked() {}

    protected String getActivityName()
    {
        return getTitle().toString();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Inner, not static, so getDrawable can pass the outer activity's context to ThemeManager.
     */
    class ThemeResources extends Resources {

        private String TAG = "ThemeResources";

        public ThemeResources(AssetManager assets, DisplayMetrics metrics,
                Configuration configuration) {
            super(assets, metrics, configuration);

        }

        @Override
        public Drawable getDrawable(@IdRes int id) throws NotFoundException {

            // A custom drawable wins; null falls back to the packaged one.
            Drawable drawable = ThemeManager.getCustomDrawable(context, id);
            if (drawable != null)
                return drawable;
            else {
                drawable = super.getDrawable(id);
                return drawable;
            }
        }

        @Override
        public int getColor(@IdRes int id) throws NotFoundException {

            String resourceName = getResourceEntryName(id);
            int color = ThemeManager.getCustomColor(resourceName);

            if (color != -1)
                return color;
            else
                return super.getColor(id);
        }

        @Override
        public String getString(@IdRes int id) throws NotFoundException {
            String text = ThemeManager.getCustomText(getResourceEntryName(id));
            // An empty custom text means no override, so the packaged string is returned.
            if (!text.equals(""))
                return text;
            else
                return super.getString(id);
        }

        @Override
        public XmlResourceParser getLayout(@IdRes int id) throws NotFoundException {
            return super.getLayout(id);
        }

        @Override
        public boolean getBoolean(@IdRes int id) throws NotFoundException {

            boolean isTrue = false;
            // Derived from the possibly themed string: only the exact text "true" gives true, and
            // any other value gives false.
            isTrue = getString(id).equals("true") ? true : false;
            return isTrue;
        }

    }
}
