/*
 * Shows the blog categories saved locally for one school and module as a checklist, and writes the
 * user's choices back to local storage. onCreate loads the categories once into accounts, and both
 * the adapter and the click handler read and change that list. A category with InActive 0 is drawn
 * with a checkmark and one with InActive 1 without. Leaving by either back path saves every row
 * with its current flag, while the Clear button saves every row as InActive 1.
 */
package com.talredex.Mirivex.Blog.Activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Model.BlogCategory;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BlogCategoryActivity extends BaseRetrieveListActivity {

    private CategoryAdpater adapter;

    private String title;
    private int moduleID;

    /**
     * Categories for the current school and module, in query order; clicks and Clear change these
     * objects in place, so the adapter shows the new state on its next draw.
     */
    List<BlogCategory> accounts;

    DatabaseHelper dbHelper;
    /**
     * Comes from the sid extra and is 0 when absent; together with moduleID it keys every read and
     * write of saved categories.
     */
    int schoolId;
    /**
     * Padding around each checkbox icon: 2 dp converted to pixels for the screen's density.
     */
    int unitPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.BLOG);
        title = getIntent().getStringExtra("Title");
        schoolId = getIntent().getIntExtra("sid", 0);
        dbHelper = new DatabaseHelper(context);

        unitPadding = Utils.dipConverter(context, 2.0F);

        if (title == null) {
            setActivityTitle(getResources().getString(R.string.categories));
        } else {
            setActivityTitle(title);
        }

        // Must run before the emptiness check below and before onResume, because both read
        // accounts.
        getSavedCategories();

        if (!accounts.isEmpty()) {
            forwardTextView.setVisibility(View.VISIBLE);
            forwardTextView.setText("Clear");
            forwardButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getSavedCategories assigns a new list before its query, so accounts is non-null even
        // when the query fails; an empty list shows the message instead of rows.
        if (accounts != null && !accounts.isEmpty()) {
            setList();
        } else {
            TextView emptyTextView = (TextView) findViewById(R.id.empty);
            emptyTextView.setText("No Categories Available");
            listView.setEmptyView(emptyTextView);
        }
    }

    @Override
    protected void onBackButtonPressed(View view) {
        super.onBackButtonPressed(view);
        // Runs after the superclass handling and saves the checkmark state the user left on
        // screen; the hardware back key below does the same.
        update();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        update();
    }

    @Override
    protected void retreiveFeed() {
    }

    @Override
    public void onFeedRetrevied(int messageType) {

    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {

        // The icon is reset to the grey box with no image, and the toggled flag then decides
        // whether a checkmark goes on top.
        ImageView checkboxImageview = (ImageView) view.findViewById(R.id.ui_curvedlist_icon);

        Drawable greyCheckbox = context.getResources().getDrawable(R.drawable.dis_checkbox);
        checkboxImageview.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, greyCheckbox) : greyCheckbox);
        checkboxImageview.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);

        BlogCategory blogCategory = (BlogCategory) view.getTag();
        checkboxImageview.setImageDrawable(null);

        // Toggles the flag: a row read with InActive 1 becomes 0 and gets the checkmark, and a
        // second tap sets it back to 1 and leaves the image empty. Both the tagged object and the
        // list entry at this position are set.
        if (blogCategory.getInActive() == 1) {
            blogCategory.setInActive(0);
            accounts.get(position).setInActive(0);
            Drawable blueCheckbox = context.getResources().getDrawable(R.drawable.checkmark);
            checkboxImageview.setImageDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, blueCheckbox) : blueCheckbox);
        } else {
            accounts.get(position).setInActive(1);
            blogCategory.setInActive(1);

        }
    }

    @Override
    protected void setList() {
        adapter = new CategoryAdpater(this, R.layout.ui_curvedlist_row, accounts);
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        listView.requestFocus();
        setListPositon();
    }

    @Override
    protected void onForwardButtonPressed(View view) {
        super.onForwardButtonPressed(view);
        // Clear deletes the saved rows for this school and module, writes each category back with
        // InActive 1 and sets the objects to match, so the redraw removes every checkmark.
        SchoolDataReader.clearDB(context, String.valueOf(schoolId), String.valueOf(moduleID));
        for (BlogCategory category : accounts) {
            SchoolDataReader.cacheCategoryList(context, moduleID + "", schoolId + "", category.getId(), category.getName(), "1");
            category.setInActive(1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the saved rows with one row per category that carries its current flag; for
     * example, flags 0, 1, 0 are written back as "0", "1", "0".
     */
    private void update() {
        SchoolDataReader.clearDB(context, schoolId + "", moduleID + "");
        for (BlogCategory category : accounts) {
            SchoolDataReader.cacheCategoryList(context, moduleID + "", schoolId + "", category.getId(), category.getName(), category.getInActive() + "");
        }
    }

    /**
     * Each row shows a grey checkbox, a checkmark when the category's InActive is not 1, and the
     * name in bold black.
     */
    private class CategoryAdpater extends ArrayAdapter<BlogCategory> {

        private int textViewResourceId;

        public CategoryAdpater(Context context, int textViewResourceId, List<BlogCategory> objects) {
            super(context, textViewResourceId, objects);
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(textViewResourceId, null);
            }

            ImageView bureausImageview = (ImageView) view.findViewById(R.id.ui_curvedlist_icon);
            Drawable greyCheckbox = context.getResources().getDrawable(R.drawable.dis_checkbox);
            bureausImageview.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, greyCheckbox) : greyCheckbox);
            bureausImageview.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);

            BlogCategory blogCategory = getItem(position);
            if (blogCategory.getInActive() == 1) {
                bureausImageview.setImageDrawable(null);
            } else {
                Drawable blueCheckbox = context.getResources().getDrawable(R.drawable.checkmark);
                bureausImageview.setImageDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, blueCheckbox) : blueCheckbox);
            }

            TextView accountTextview = (TextView) view.findViewById(R.id.ui_curvedlist_title);
            accountTextview.setText(getItem(position).getName());
            accountTextview.setTextColor(Color.BLACK);
            accountTextview.setTypeface(null, Typeface.BOLD);

            ImageView arrowUI = (ImageView) view.findViewById(R.id.ui_curvedlist_arrowimage);
            arrowUI.setVisibility(View.INVISIBLE);
            view.setBackgroundDrawable(null);
            // onListItemClick reads this tag to find the category that the row shows.
            view.setTag(getItem(position));
            return view;
        }
    }

    /**
     * Fills a new accounts list from district_categories rows whose mid and sid match this screen,
     * copying catid, catname, sid and InActive.
     */
    private void getSavedCategories() {

        SQLiteDatabase db = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        accounts = new ArrayList<BlogCategory>();

        try {
            db = databaseHelper.getWritableDatabase();
            Cursor ckockoutCursor = db.query("district_categories", null, " mid=? and sid=?", new String[]{moduleID + "", schoolId + ""}, null, null, null);
            if (ckockoutCursor.getCount() != 0) {
                while (ckockoutCursor.moveToNext()) {
                    BlogCategory category = new BlogCategory();
                    category.setId(ckockoutCursor.getString(ckockoutCursor.getColumnIndex("catid")));
                    category.setName(ckockoutCursor.getString(ckockoutCursor.getColumnIndex("catname")));
                    category.setSchoolid(ckockoutCursor.getString(ckockoutCursor.getColumnIndex("sid")));
                    category.setInActive(ckockoutCursor.getInt(ckockoutCursor.getColumnIndex("InActive")));
                    accounts.add(category);
                }
            }
            ckockoutCursor.close();
            db.close();
        } catch (Exception e) {
            if (db != null)
                db.close();
        }
    }
}
