/*
 * Lists category tag names received from the launching intent and, when one is tapped, opens
 * Directory for that category. The user name, password and full category list arrive as extras and
 * are passed on unchanged, along with the chosen tag name, its list position and a title equal to
 * the tag name. The adapter built in onCreate is attached in onResume.
 */
package com.talredex.Mirivex.Directory.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Directory.Model.Category;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class DirectoryCategory extends BaseFrameActivity
{
    private ArrayList<Category> categories;
    ListView listView;
    ListAdapter adapter;
    List<String> items;
    private String userid = null;
    private String pword  = null;
    private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.directory_filter_layout);
		userid = getIntent().getExtras().getString("username");
        pword = getIntent().getExtras().getString("password");
        // The categories extra must be present, since the loop below iterates it directly.
        categories = getIntent().getParcelableArrayListExtra("categories");
        listView = (ListView) findViewById(R.id.listView_Groups);
        title = getIntent().getStringExtra("Title");
        // Falls back to the directory header string when the launching intent gives no title.
        if (title == null) {
            title = getResources().getString(R.string.directoryheader);
        }
        setActivityTitle(title);

        // Holds one tag name per category at the same index, so a list position also indexes
        // categories.
        items = new ArrayList<String>();

        for (Category user : categories) {
            items.add(user.getTagname());
        }

        adapter = new ListAdapter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The tag name is read back from the row's text view, and it doubles as the
                    // next screen's title.
                    TextView tv = (TextView) view.findViewById(R.id.group_list_item);
                    Intent i = new Intent(context, Directory.class);
                    i.putExtra("username", userid);
                    i.putExtra("password", pword);
                    i.putExtra("tagname", tv.getText().toString());
                    i.putExtra("Title", tv.getText().toString());
                    i.putExtra("cat_pos", position);
                    i.putParcelableArrayListExtra("categories", categories);
                    startActivity(i);
                }
            });
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Attaches the adapter built in onCreate on every resume.
        listView.setAdapter(adapter);
    }

    /**
     * Shows items as group_list_row rows, inflating a row only when no convertView is given.
     */
    private class ListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.group_list_row, null);
            }

            TextView arrow = (TextView) view.findViewById(R.id.group_list_item);
            arrow.setText(items.get(position));

            return view;
        }
    }
}
