/*
 * Lets the user tick district categories and saves the ticked ones to the local "categories"
 * table. Each resume calls retreiveFeed, which starts a DownloadOrRetreiveTask unless the parser
 * already holds categories. onFeedRetrevied then marks as active the categories whose ids match
 * saved selections, sorts them by name and builds the list through setList. Tapping a row toggles
 * that category's active flag, its checkmark and the Skip/Continue label. The done button saves
 * the active categories, records whether none were chosen, runs push registration and closes the
 * screen, while the back key is ignored.
 */
package com.talredex.Mirivex.District.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.District.Model.DistrictCategory;
import com.talredex.Mirivex.District.Parser.DistrictCategoryFeedParser;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.fcm.MirivexFCMInstanceIDService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DistrictCategoryActivity extends AppCompatActivity implements OnFeedRetreivedListener {

    /**
     * Two density-independent pixels converted to pixels in onCreate, used as padding around each
     * row's checkbox icon.
     */
    private int UNIT_2;
    String TAG = DistrictCategoryActivity.class.getSimpleName();
    Context context;
    ListView listView;
    /**
     * Starts empty and is replaced by the parser's list once the feed arrives; the adapter, the
     * click handler and updateDatabase all read this field, so flags toggled in the list are
     * exactly what gets saved.
     */
    List<DistrictCategory> categories;
    DistrictCategoryFeedParser parser;
    ProgressBar progressBar;
    TextView btnDone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Needs context, so it must stay after the assignment above.
        UNIT_2 = Utils.dipConverter(context, 2);
        categories = new ArrayList<DistrictCategory>();
        parser = new DistrictCategoryFeedParser();
        setContentView(R.layout.district_category_popup);
        listView = (ListView) findViewById(R.id.school_Category_listview);
        progressBar = (ProgressBar) findViewById(R.id.district_landing_progressBar);
        btnDone = (TextView) findViewById(R.id.school_Category_submit);

        ImageView logoView = (ImageView) findViewById(R.id.school_category_main_logo);
        // The cast requires the icon resource to be a bitmap drawable, otherwise a
        // ClassCastException is thrown here.
        logoView.setImageBitmap(Utils.highlightImage((BitmapDrawable) getResources().getDrawable(R.drawable.icon), context));
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // This cast holds only while the logo's parent in district_category_popup is a
        // RelativeLayout.
        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        logoParams.width = Utils.dipConverter(context, 100);
        logoParams.height = Utils.dipConverter(context, 100);
        logoView.setLayoutParams(logoParams);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Selections are written to the database before push registration runs and before
                // the activity closes.
                updateDatabase();
                MirivexFCMInstanceIDService.doPushRegistration();
                finish();

            }
        });
        Utils.enableFocusToList(context, listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; after the first successful load the parser's list is non-empty, so
        // later resumes just rebuild the list without downloading.
        retreiveFeed();
    }

    /**
     * Replaces the whole table with the active categories only. For example, with five categories
     * of which two are ticked, the table ends with two rows and "showCategory" is false; with none
     * ticked the table is empty and "showCategory" is true.
     */
    private void updateDatabase() {
        // clear out previously saved categories
        ContentValues cv;

        Log.d("Writing DB", "Writing" + categories.size());

        boolean noCategories = true;
        SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
        // A null where clause deletes every row, so deselected categories from an earlier save do
        // not survive.
        database.delete("categories", null, null);

        for ( DistrictCategory category : categories ) {
            if ( category.isActive() == 0 ) {
                // Only save active categories to database
                continue;
            }
            cv = new ContentValues();
            cv.put("categoryId", category.getCatId());
            cv.put("categoryName", category.getCatName());
            cv.put("active", category.isActive());
            // With CONFLICT_IGNORE a row that breaks a table constraint is skipped instead of
            // throwing, and the loop goes on.
            database.insertWithOnConflict("categories", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            noCategories = false; // Only set to false when we've added active categories to database
        }

        database.close();
        // Store in "showCategory" whether no active categories were saved.
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
        // apply() stores the flag asynchronously, so finish() right after does not wait for the
        // disk write.
        prefs.edit().putBoolean("showCategory", noCategories).apply();
    }

    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        if (parser.getCategories().isEmpty()) {
            // This activity is passed as the listener, so onFeedRetrevied runs when the task
            // finishes; the progress bar stays visible until then.
            new DownloadOrRetreiveTask(this, "Categories", null, Utils.buildFeedUrl(context, R.string.districtCategory), parser, true, this).execute();
        }
        else {
            setList();
        }
    }

    protected void setList() {
        progressBar.setVisibility(View.GONE);
        // Builds a fresh adapter over the current categories field each time, so a list replaced
        // in onFeedRetrevied is picked up.
        CategoryAdapter categoryAdapter = new CategoryAdapter(context, R.layout.ui_curvedlist_row, categories);
        listView.setAdapter(categoryAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageView imageView = (ImageView) view.findViewById(R.id.ui_curvedlist_icon);
                Drawable drawable = context.getResources().getDrawable(R.drawable.dis_checkbox);
                imageView.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, drawable) : drawable);
                imageView.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);
                // The row's tag is the category getView attached to it.
                DistrictCategory category = (DistrictCategory) view.getTag();
                // The checkmark is cleared first, so the untick branch leaves an empty box and
                // only the tick branch draws a new checkmark.
                imageView.setImageDrawable(null);
                if (category.isActive() == 1) {
                    category.setActive(0);
                    categories.get(position).setActive(0);
                } else {
                    categories.get(position).setActive(1);
                    category.setActive(1);
                    drawable = context.getResources().getDrawable(R.drawable.checkmark);
                    imageView.setImageDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, drawable) : drawable);
                }
                // Recomputes the label after each tap: "Continue" as soon as one active category
                // is found, else "Skip".
                btnDone.setText("Skip");
                for (DistrictCategory categoryCheck : categories) {
                    if (categoryCheck.isActive() == 1) {
                        btnDone.setText("Continue");
                        break;
                    }
                }

            }
        });

        // Same check when the list is first built, so previously saved selections already show
        // "Continue".
        btnDone.setText("Skip");
        for (DistrictCategory categoryCheck : categories) {
            if (categoryCheck.isActive() == 1) {
                btnDone.setText("Continue");
                break;
            }
        }

    }

    /**
     * Renders each category as a checkbox row with its name, drawing a checkmark when the category
     * is active.
     */
    private class CategoryAdapter extends ArrayAdapter<DistrictCategory> {

        private int resource;

        public CategoryAdapter(Context context, int _resource, List<DistrictCategory> items) {
            super(context, _resource, items);
            resource = _resource;
        }

        @Override
        public int getCount() {
            // Counts the outer categories field rather than the adapter's own copy of the items.
            return categories.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View newView;

            // Rows are inflated only when no recycled view is offered; recycled rows are reused,
            // so every property below is reset.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                newView = inflater.inflate(resource, null);
            }
            else {
                newView = convertView;
            }

            ImageView imageView = (ImageView) newView.findViewById(R.id.ui_curvedlist_icon);
            Drawable drawable = context.getResources().getDrawable(R.drawable.dis_checkbox);
            imageView.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, drawable) : drawable);
            imageView.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);
            // Clears any checkmark a recycled row may still carry from another category.
            imageView.setImageDrawable(null);

            if (categories.get(position).isActive() == 1) {

                drawable = context.getResources().getDrawable(R.drawable.checkmark);
                imageView.setImageDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, drawable) : drawable);
            }

            TextView title = (TextView) newView.findViewById(R.id.ui_curvedlist_title);
            // From API 24 the flagged fromHtml overload is used; older devices use the
            // single-argument form. Either way markup in category names is rendered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                title.setText(Html.fromHtml((getItem(position)).getCatName(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                title.setText(Html.fromHtml(getItem(position).getCatName()));
            }

            title.setTextColor(Color.BLACK);
            title.setSingleLine(true);
            title.setPadding(Utils.dipConverter(context, 8), 0, 0, 0);

            ImageView imageViewLast = (ImageView) newView.findViewById(R.id.ui_curvedlist_arrowimage);

            imageViewLast.setVisibility(View.GONE);
            // Stored for the item click listener, which reads it back through view.getTag().
            newView.setTag(getItem(position));
            newView.setBackgroundDrawable(null);
            return newView;
        }

    }

    @Override
    public void onFeedRetrevied(int iResult) {
        progressBar.setVisibility(View.GONE);
        // An empty parse result closes the screen instead of showing an empty list.
        if (!parser.getCategories().isEmpty()) {
            categories = parser.getCategories();
            List<DistrictCategory> selectedCategories = SchoolDataReader.getDistrictCategory(context);

            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                // For each saved selection, the first feed category with the same id is marked
                // active. Saved ids missing from the feed are dropped, and the work grows as saved
                // count times feed count.
                for (DistrictCategory selectedCat : selectedCategories) {
                    for (DistrictCategory cat: categories) {
                        if (selectedCat.getCatId() == cat.getCatId()) {
                            cat.setActive(1);
                            break;
                        }
                    }
                }
            }

            // Sorts by name with String.compareTo, which is case-sensitive: "Zoo" comes before
            // "art".
            synchronized (categories) {
                Collections.sort(categories, new Comparator<DistrictCategory>() {
                    @Override
                    public int compare(final DistrictCategory object1, final DistrictCategory object2) {
                        return object1.getCatName().compareTo(object2.getCatName());
                    }
                });
            }
            setList();

        }
        else {
            finish();
        }

    }

    /**
     * The back key does nothing, so the screen can only be left through the done button or an
     * empty feed.
     */
    @Override
    public void onBackPressed(){}
}
