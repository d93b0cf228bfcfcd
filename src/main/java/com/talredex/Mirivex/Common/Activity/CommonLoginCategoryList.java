/*
 * Lists category tag names taken from the launching intent and, when a row is tapped, starts a
 * target activity whose class name also comes from the intent. onCreate reads the user name,
 * password, category list, target class and title from the extras, builds the tag-name list and
 * wires the click listener. onResume then attaches the adapter, which draws rows by position from
 * that list. A tap forwards the row's text, its position and the same category list along with all
 * of the original extras, so the next screen can keep navigating the same categories.
 */
package com.talredex.Mirivex.Common.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Directory.Model.Category;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the categories as a list; picking one opens the target activity for that category
 */
public class CommonLoginCategoryList extends BaseFrameActivity {
    ListView listView;
    ListAdapter adapter;
    /**
     * Tag names in the same order as categories, so one list position indexes both.
     */
    List<String> items;
    private String userid = null;
    private String pword = null;
    /**
     * string used for title of the activity
     */
    private String title;
    /**
     * ArrayList of categories
     */
    private ArrayList<Category> categories;
    /**
     * Activity to be displayed
     */
    private Class<?> targetActivity;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.directory_filter_layout);
        userid = getIntent().getExtras().getString("username");
        pword = getIntent().getExtras().getString("password");
        // The loop below iterates this list directly, so the launching intent is expected to
        // supply it.
        categories = getIntent().getParcelableArrayListExtra("categories");//for navigation

        listView = (ListView) findViewById(R.id.listView_Groups);
        String targetActivityName = getIntent().getStringExtra("activity_name");

        try {
            // If the name is absent or matches no class, the catch falls back to this same class,
            // so a tap opens another instance of this list screen.
            targetActivity = Class.forName(targetActivityName);
        } catch (Exception e) {
            e.printStackTrace();
            targetActivity = this.getClass();
        }

        title = getIntent().getStringExtra("Title");

        // Falls back to the directory header string when the intent carries no "Title" extra.
        if (title == null) {
            title = getResources().getString(R.string.directoryheader);
        }
        setActivityTitle(title);

        items = new ArrayList<String>();

        for (Category category : categories) {//for navigation
            items.add(category.getTagname());
        }

        adapter = new ListAdapter();
        listView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TextView textView = (TextView) view.findViewById(R.id.group_list_item);
                Intent intent = new Intent(context, targetActivity);
                // Copies every incoming extra first; the putExtra calls after it then overwrite
                // keys such as "Title" and "categories" with the values for the tapped row.
                intent.putExtras(getIntent());
                intent.putExtra("username", userid);
                intent.putExtra("password", pword);
                // The row text was set by getView from items at this same position, so it equals
                // the tag name of categories.get(position).
                intent.putExtra("tagname", textView.getText().toString());//send tag name no to next activity for navigation
                intent.putExtra("Title", textView.getText().toString());
                intent.putExtra("cat_pos", position);
                intent.putParcelableArrayListExtra("categories", categories);

                startActivity(intent);
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is attached here rather than in onCreate, so the list is bound again each
        // time the screen returns to the foreground.
        listView.setAdapter(adapter);
    }

    /**
     * Listadapter for directory list
     */
    private class ListAdapter extends BaseAdapter {

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // The id is just the position, matching the index into items and categories.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when the list gives no recycled view; recycled rows just get new
            // text below.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_list_row, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.group_list_item);
            textView.setText(items.get(position));

            return convertView;
        }
    }
}
