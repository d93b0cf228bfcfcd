/*
 * Lists blog posts fetched through DownloadOrRetreiveTask with a BlogFeedParser: either all posts,
 * or only those whose category equals the "category" extra. A run without a category downloads the
 * feed and stores the posts and category list in static fields, building categoryItems from the
 * first post found for each category. A later instance started with a category filters those
 * stored posts instead of downloading. In a district app with the isDistrict extra, the request is
 * narrowed by school or active category ids and the forward button opens a school list whose
 * result triggers a fresh retrieval; otherwise it opens the category list when there are two or
 * more categories.
 */
package com.talredex.Mirivex.Blog.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Adapter.BlogAdapter;
import com.talredex.Mirivex.Blog.Model.BlogItem;
import com.talredex.Mirivex.Blog.Parser.BlogFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * Blog shows the posts of the blog feed, all of them or those of one category.
 */
public class Blog extends BaseRetrieveListActivity {

    /**
     * Posts of the last successful download, shared by every Blog instance; while null, even a
     * category list has to download.
     */
    private static ArrayList<BlogItem> blogItems;
    /**
     * Rebuilt as a new list on each successful download, so lists handed out earlier keep their
     * old contents.
     */
    private static ArrayList<BlogItem> categoryItems = new ArrayList<BlogItem>();
    private static ArrayList<String> categoryList = new ArrayList<String>();

    /**
     * Created anew for each download and read back in onFeedRetrevied.
     */
    private BlogFeedParser parser;
    private ArrayList<BlogItem> items = new ArrayList<BlogItem>();
    private int moduleID;
    private String title, param, category;
    private boolean isDistrict;

    /**
     * One post of each category, in the order of {@link #getCategoryList()}
     */
    public static ArrayList<BlogItem> getCategoryItems() {
        return categoryItems;
    }

    /**
     * Categories of the last retrieved blog feed
     */
    public static ArrayList<String> getCategoryList() {
        return categoryList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module id goes into the "mid" parameter and into the task key "Blog_<id>"; it
        // defaults to ActivityPicker.BLOG.
        moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.BLOG);
        param = getIntent().getStringExtra("Param");
        category = getIntent().getStringExtra("category");
        isDistrict = getIntent().getBooleanExtra("isDistrict", false);
        title = getIntent().getStringExtra("Title");
        // A category name takes priority over the "Title" extra; with neither, the bar reads
        // "Blog".
        if (category != null) {
            title = category;
        } else if (title == null) {
            title = "Blog";
        }
        setText(title);

        // The schools label appears only when school data has been saved; setList never switches a
        // district list to the categories label.
        if (ApplicationController.isDistrictApp && isDistrict && ApplicationController.isSchoolsSaved) {
            forwardButton.setVisibility(View.VISIBLE);
            forwardTextView.setText(getResources().getString(R.string.schools));
            forwardTextView.setVisibility(View.VISIBLE);
        }
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        // a category list reuses the posts already loaded by the blog list
        if (category != null && blogItems != null) {
            setList();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mid", "" + moduleID));
        if (ApplicationController.isDistrictApp && isDistrict) {
            // With no saved school ids, the request asks with schools=0. Otherwise it sends the
            // active category ids, and when there are none it shows the empty view without
            // downloading.
            if (new SchoolDataReader(context).getSchoolIds().isEmpty()) {
                params.add(new BasicNameValuePair("schools", "0"));
            } else {
                String catIds = SchoolDataReader.getActiveCategorisId(context, "" + moduleID);
                if (TextUtils.isEmpty(catIds)) {
                    showEmpty();
                    return;
                }
                params.add(new BasicNameValuePair("categoryId", catIds));
            }
        }
        parser = new BlogFeedParser();
        String url = Utils.buildFeedUrl(this, R.string.blogFeed, params);
        downloadTask = new DownloadOrRetreiveTask(this, "Blog_" + moduleID, null, url, parser, false, this);
        downloadTask.execute();
    }

    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.empty);
        textView.setText(getResources().getString(R.string.empty_text) + " " + title);
        listView.setEmptyView(textView);
        listView.setAdapter(null);
    }

    @Override
    public void onFeedRetrevied(int messageType) {
        // Any message type other than 200, or a feed with no posts, shows the empty view and
        // leaves the stored posts of an earlier load untouched.
        if (messageType != 200 || parser.getData().isEmpty()) {
            showEmpty();
            return;
        }
        blogItems = parser.getData();
        categoryList = parser.getCategories();
        categoryItems = new ArrayList<BlogItem>();
        // For categories [A, B] and posts in order B1, A1, A2, categoryItems becomes [A1, B1]: one
        // post per category in categoryList order, with a category that has no post skipped.
        for (String cat : categoryList) {
            for (BlogItem item : blogItems) {
                if (cat.equals(item.getCategory())) {
                    categoryItems.add(item);
                    break;
                }
            }
        }
        setList();
    }

    @Override
    protected void setList() {
        // Without a category every stored post is kept; otherwise only posts whose getCategory
        // equals it exactly, case included.
        items = new ArrayList<BlogItem>();
        for (BlogItem item : blogItems) {
            if (category == null || category.equals(item.getCategory()))
                items.add(item);
        }
        BlogAdapter adapter = new BlogAdapter(this, R.layout.blog_blog_row, items);
        adapter.setCategory(category != null);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        listView.requestFocus();

        // The categories button is offered only on the unfiltered, non-district list, and only
        // when there is more than one category to choose from.
        if (category == null && !(ApplicationController.isDistrictApp && isDistrict) && categoryList.size() > 1) {
            forwardButton.setVisibility(View.VISIBLE);
            forwardTextView.setText(getResources().getString(R.string.categories));
            forwardTextView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        setListPositon();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BlogItem item = (BlogItem) l.getAdapter().getItem(position);
        Intent details = new Intent(this, NewsDetails.class);
        details.putExtra("Des", item.getDescription());
        details.putExtra("Title", item.getTitle());
        details.putExtra("PubDate", item.getPubDate());
        details.putExtra("Link", item.getLink());
        details.putExtra("Content", item.getContent());
        details.putExtra("imageThumbnailUrl", item.getImageURL());
        // For a category list this passes the category name, since onCreate put it in title.
        details.putExtra("TitleBarName", title);
        details.putExtra("Callingfrom", "Blog");
        startActivity(details);
        ApplicationController.sendTrackerEvent("Blog Selected", getActivityTitle().toString(), item.getTitle(), 0);
    }

    @Override
    protected void onForwardButtonPressed(View v) {
        // District lists open the school list for a result so that onActivityResult can fetch
        // again; the category list is opened without one.
        if (ApplicationController.isDistrictApp && isDistrict) {
            Intent intent = new Intent(this, BlogSchoolListActivity.class);
            intent.putExtra("ModuleID", moduleID);
            intent.putExtra("Param", param);
            startActivityForResult(intent, 0);
        } else {
            startActivity(new Intent(this, BlogCategoryList.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request or result code, a cancelled school list included; for a category
        // list with stored posts it only rebuilds the list.
        super.onActivityResult(requestCode, resultCode, data);
        // the district categories may have changed
        retreiveFeed();
    }
}
