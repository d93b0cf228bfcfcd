/*
 * Lists blog category names and opens the Blog screen filtered to the category tapped. onCreate
 * takes the names and the matching BlogItem entries from Blog's static accessors, and every
 * onResume builds the list again. Each row pairs the name at a position with the BlogItem at that
 * same position, and shows that item's image when the item allows it.
 */
package com.talredex.Mirivex.Blog.Activity;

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
import com.talredex.Mirivex.Blog.Model.BlogItem;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class BlogCategoryList extends BaseRetrieveListActivity {
    private ArrayList<BlogItem> items;
    private ArrayList<String> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Title");
        if (title == null) title = getResources().getString(R.string.categories);

        // items and categories are parallel lists: getView reads items at each category's index,
        // so items needs at least as many entries as categories.
        items = Blog.getCategoryItems();
        categories = Blog.getCategoryList();

        setActivityTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setList();
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Passes the tapped name as the category extra, then sends a tracker event with the screen
        // title and that name.
        Intent intent = new Intent(this, Blog.class);
        intent.putExtra("category", categories.get(position));
        startActivityForResult(intent, 0);
        ApplicationController.sendTrackerEvent("Category Selected", getActivityTitle().toString(), categories.get(position), 0);
    }


    class CustomAdapter extends ArrayAdapter<String> {
        Activity context;
        int resourceID;

        CustomAdapter(Context context, ArrayList<String> list, int resourceID) {
            super(context, resourceID, list);
            this.context = (Activity) context;
            this.resourceID = resourceID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resourceID, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.blog_categories_label);
            textView.setText(getItem(position));

            ImageView newsImage = (ImageView) convertView.findViewById(R.id.blog_categories_news_image);
            BlogItem item = items.get(position);

            // The image is shown only when the item enables it and its URL is non-empty, and the
            // URL is stored as the view's tag. Otherwise GONE makes sure a recycled row drops its
            // old image.
            if (item.isShowImage() && item.getImageURL().length() != 0) {
                newsImage.setVisibility(View.VISIBLE);
                newsImage.setTag(item.getImageURL());
                Utils.displayImage(item.getImageURL(), getContext(), newsImage, null);
            } else
                newsImage.setVisibility(View.GONE);

            // The activity's getCustomRow has the last say on the row; this cast needs the context
            // passed in to be a BaseActivity.
            convertView = ((BaseActivity) context).getCustomRow(context, convertView);

            return convertView;
        }
    }

    @Override
    protected void retreiveFeed() {
    }

    @Override
    public void onFeedRetrevied(int messageType) {

    }

    @Override
    protected void setList() {
        listView.setAdapter(new CustomAdapter(this, categories, R.layout.blog_blog_categoryrow));
        listView.setVisibility(View.VISIBLE);
        // The main layout gets the blog background, and the list's own background is cleared so
        // that background shows through.
        this.findViewById(R.id.common_baseretreivelistactivity_mainlayout).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blogbackground));
        listView.setBackgroundDrawable(null);
        progressBar.setVisibility(View.GONE);
        setListPositon();

    }

}
