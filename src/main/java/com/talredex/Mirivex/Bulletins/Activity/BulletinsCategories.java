/*
 * Shows the category names passed in the "categories" extra and returns the tapped one to the
 * caller. onCreate stores the list, onResume binds it through setList, and onListItemClick puts
 * the chosen name as "filterBy" in a RESULT_OK intent before finishing. Bulletins.onActivityResult
 * reads that extra to filter its list; nothing is downloaded, so retreiveFeed and onFeedRetrevied
 * are empty.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 *  List of Bulletins Categories and takes user to filterd bulletins list
 */
public class BulletinsCategories extends BaseRetrieveListActivity {

    private ArrayList<String> categories;

    class CustomAdapter extends ArrayAdapter<String> {
        int resourceID;
        Activity context;

        CustomAdapter(Context context, ArrayList<String> objects, int resource) {
            super(context, resource, objects);
            this.context = (Activity) context;
            resourceID = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // A row is inflated only when no recycled view is given; the label and arrow are set
            // on every bind.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resourceID, null);
            }

            TextView label = (TextView) row.findViewById(R.id.xcampusnews_categories_label);
            label.setText(getItem(position));
            ImageView arrow = (ImageView) row.findViewById(R.id.xcampusnews_categories_arrow);
            arrow.setVisibility(View.VISIBLE);

            return ((BaseActivity) context).getCustomRow(context, row);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setText(getResources().getString(R.string.categories));
        // setList and onListItemClick use this list directly, so the extra has to be present.
        categories = getIntent().getStringArrayListExtra("categories");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding in onResume rebuilds the adapter each time the screen returns to the foreground.
        setList();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent();
        // Positions map straight to categories because the adapter is built from the same list.
        intent.putExtra("filterBy", categories.get(position));
        setResult(RESULT_OK, intent);
        ApplicationController.sendTrackerEvent("Category Selected", getActivityTitle().toString(), categories.get(position), 0);
        finish();
    }

    @Override
    protected void setList() {
        listView.setAdapter(new CustomAdapter(this, categories, R.layout.xcampusnews_newscategories_row));
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setListPositon();
    }

    @Override
    protected void retreiveFeed() {

    }

    @Override
    public void onFeedRetrevied(int status) {

    }
}
