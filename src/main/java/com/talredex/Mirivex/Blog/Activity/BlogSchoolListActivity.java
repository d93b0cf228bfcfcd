/*
 * Extends the school list for the blog module. When a school's category feed arrives, its
 * categories are cached through SchoolDataReader, and tapping a school opens BlogCategoryActivity
 * for it. The parser field links the two steps: featchCategory sets it before the download starts,
 * and onFeedRetrevied uses it and then clears it.
 */
package com.talredex.Mirivex.Blog.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Blog.Model.BlogCategory;
import com.talredex.Mirivex.Blog.Parser.BlogCategoryFeedParser;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Activity.SchoolListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class BlogSchoolListActivity extends SchoolListActivity {

    private int moduleId;
    private String param;
    private BlogCategoryFeedParser blogCategoryParser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to the blog module; the id names the category download and is stored with each
        // cached category.
        moduleId = getIntent().getIntExtra("ModuleID", ActivityPicker.BLOG);
        param = getIntent().getStringExtra("Param");
    }

    @Override
    protected void onBackButtonPressed(View view) {
        super.onBackButtonPressed(view);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void onBackCall() {
    }

    @Override
    public void onFeedRetrevied(int messageType) {
        super.onFeedRetrevied(messageType);

        // Only a 200 result is used; on any other code the parser is left in place.
        if (messageType != 200)
            return;

        // A non-null parser means a category download was started; clearing it afterwards keeps
        // later callbacks from caching the same feed again.
        if (blogCategoryParser != null) {
            if (blogCategoryParser != null && blogCategoryParser.getFeed() != null && blogCategoryParser.getFeed().size() != 0) {
                for (BlogCategory category : blogCategoryParser.getFeed()) {
                    SchoolDataReader.cacheCategoryList(context, moduleId + "", category.getSchoolid(), category.getId(), category.getName());
                }
            }

            blogCategoryParser = null;
        }
    }

    @Override
    protected void featchCategory(int searchID) {
        // This local list hides the param field, so the Param extra never reaches the feed URL;
        // only the school id is sent, as schools.
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("schools", String.valueOf(searchID)));
        String feedURL = Utils.buildFeedUrl(this, R.string.blogCategoryFeed, param);
        blogCategoryParser = new BlogCategoryFeedParser();
        downloadTask = new DownloadOrRetreiveTask(this, "Blog_Category_" + moduleId, null,
                feedURL, blogCategoryParser, false, this);
        downloadTask.execute();
    }

    @Override
    protected void onListClicked(int position, View view) {
        Intent intent = new Intent(context, BlogCategoryActivity.class);
        intent.putExtra("Title", "Categories");
        // The tapped row's tag must hold its School; its id becomes the sid that
        // BlogCategoryActivity uses to load saved categories.
        intent.putExtra("sid", ((School) view.getTag()).getSchoolID());
        intent.putExtra("ModuleID", moduleId);
        intent.putExtra("Param", param);
        startActivityForResult(intent, 0);
    }
}
