/*
 * Shows a list of bulletin items fetched from a JSON feed, optionally narrowed to one category.
 * Each tapped item opens in a web view or a detail screen. onCreate reads the launch extras, then
 * retreiveFeed builds the query parameters and starts a DownloadOrRetreiveTask with this activity
 * as listener. onGsonReceived stores the parsed BulletinsData and runs AsynLoadDataFromHTML, whose
 * onPostExecute ends in setList. strFilterBy is shared by setList, the background task and
 * onActivityResult, so a category picked on the forward screen reloads the feed and shows only
 * that category, while read state is kept in mPrefs under each item's GUID and drawn as a dot in
 * every row.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Model.BulletinsData;
import com.talredex.Mirivex.Bulletins.Parser.BulletinFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.util.ArrayList;
import java.util.List;

public class Bulletins extends BaseRetrieveListActivity implements OnGsonRetreivedListener {
    private BulletinFeedParser parser;

    private BulletinsData data;

    /**
     * Set to the string "12" in onCreate and passed to SchoolDataReader.getSchoolFeedParms as the
     * key for the school feed parameter.
     */
    private String mID;
    /**
     * Module ID read in onCreate; it is only forwarded to CustomBulletinsCategory when the initial
     * category screen is requested.
     */
    private int mid;
    /**
     * Sent as the mid query parameter and built into the task's cache names, so module 5 gives
     * "bulletins_5"; defaults to ActivityPicker.BULLETIN when the extra is missing.
     */
    private int callingFromModule;
    private boolean isDistrict;

    private String feedId;
    /**
     * True when feedId is non-empty; feedId is then sent as the feedid parameter, and the flag is
     * passed to the non-district download task.
     */
    private boolean filterByFeed;

    /**
     * Items bound to the list; onListItemClick indexes into it by row position, so it has to match
     * the adapter's contents.
     */
    private ArrayList<NewsItem> newsItems;
    /**
     * Category kept by setList and the background task, compared ignoring case; empty means every
     * item is shown and the categories button can appear.
     */
    private String strFilterBy = "";
    private boolean isInitalCategoryOn;
    TextView backgroundTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mid = getIntent().getExtras().getInt("ModuleID");
        isInitalCategoryOn = getIntent().getBooleanExtra("isInitialCategory", false);
        // With the initial-category flag, this screen only forwards the module ID to
        // CustomBulletinsCategory and closes; the return skips all view setup, so no feed is
        // loaded.
        if (isInitalCategoryOn) {
            Intent newsActivity = new Intent(context, CustomBulletinsCategory.class);
            newsActivity.putExtra("ModuleID", mid);
            startActivity(newsActivity);
            finish();
            return;
        } else {
            backgroundTextView = (TextView) findViewById(R.id.empty);
            String xtitle = getIntent().getStringExtra("Title");
            isDistrict = getIntent().getExtras().getBoolean("isDistrict", false);
            if (xtitle == null) {
                setText(R.string.bulletinsheading);
            } else
                setText(xtitle);
            callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.BULLETIN);
            mID = String.valueOf(12);

            feedId = getIntent().getStringExtra("feedId");
            // TextUtils.isEmpty treats both null and "" as no feed filter.
            filterByFeed = !TextUtils.isEmpty(feedId);
            // In a district app with saved schools the forward button is labelled for schools;
            // setList may later relabel it for categories.
            if (ApplicationController.isDistrictApp && ApplicationController.isSchoolsSaved) {
                forwardButton.setVisibility(View.VISIBLE);
                forwardTextView.setText(getResources().getString(R.string.schools));
                forwardTextView.setVisibility(View.VISIBLE);
            }
            // A caller can open the list already narrowed to one category through this extra.
            if (getIntent().hasExtra("filterBy")) {
                strFilterBy = getIntent().getStringExtra("filterBy");

            }
            retreiveFeed();
        }
    }


    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        List<BasicNameValuePair> mListParams;
        mListParams = new ArrayList<BasicNameValuePair>();
        if (filterByFeed)
            mListParams.add(new BasicNameValuePair("feedid", feedId));

        backgroundTextView.setVisibility(View.GONE);
        // Discards the previously loaded data and adapter before each request, so a failed or
        // empty response leaves no stale rows.
        if (this.data != null)
            this.data = null;
        listView.setAdapter(null);
        parser = new BulletinFeedParser(this);
        // District mode needs a school parameter from SchoolDataReader; when none is returned, the
        // list is hidden and a prompt is shown instead of downloading.
        if (ApplicationController.isDistrictApp && isDistrict) {
            BasicNameValuePair para = SchoolDataReader.getSchoolFeedParms(context, String.valueOf(mID));
            if (para == null) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                backgroundTextView.setVisibility(View.VISIBLE);
                backgroundTextView.setText("Select a category to see Bulletins");
                return;
            }
            mListParams.add(para);

            mListParams.add(new BasicNameValuePair("mid", "" + callingFromModule));

            mListParams.add(new BasicNameValuePair("format", "json"));


            String url = Utils.buildFeedUrl(this, R.string.bulletinsFeed, mListParams);
            // The fourth argument is the fixed "bulletins" here, while the other branch appends
            // the module ID to it; this branch also passes true where the other passes
            // filterByFeed.
            downloadTask = new DownloadOrRetreiveTask(this, "bulletins_" + callingFromModule, null, "bulletins", url, this.data, BulletinsData.class, parser,
                    true, this);
            downloadTask.execute();
        } else if (this.data != null && !this.data.getItem().getNewsItems().isEmpty()) {
            onGsonReceived(this.data, 200);
        } else {
            mListParams.add(new BasicNameValuePair("mid", "" + callingFromModule));

            mListParams.add(new BasicNameValuePair("format", "json"));


            String url = Utils.buildFeedUrl(this, R.string.bulletinsFeed, mListParams);
            downloadTask = new DownloadOrRetreiveTask(this, "bulletins_" + callingFromModule, null, "bulletins" + callingFromModule, url, this.data, BulletinsData.class,
                    parser, filterByFeed, this);
            downloadTask.execute();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Marks the item read under its GUID, then clears and tints the row's dot at once so the
        // change shows without rebinding the list.
        mPrefs.edit().putBoolean(newsItems.get(position).getiServGUID(), true).apply();
        ImageView accDot = (ImageView) v.findViewById(R.id.bulletins_row_dot);
        accDot.setImageDrawable(null);
        accDot.getBackground().setColorFilter(context.getResources().getColor(R.color.checklist_empty_radio_color), PorterDuff.Mode.SRC_IN);

        Intent nextIntent;
        try {
            nextIntent = new Intent();
            // Items without a description open in a web view with the first attachment's URL, or
            // the item link when that URL is null; items with a description go to BulletinsDetails
            // as a Parcelable.
            if (newsItems.get(position).isDescriptionEmpty()) {
                if (newsItems.get(position).getAttachment().get(0).getUrl() != null) {
                    nextIntent.setClass(this, URLWebViewAPI.class);
                    nextIntent.putExtra("Url", newsItems.get(position).getAttachment().get(0).getUrl());
                } else {
                    nextIntent.setClass(this, URLWebViewAPI.class);
                    nextIntent.putExtra("Url", newsItems.get(position).getLink());
                }
            } else {
                nextIntent.setClass(this, BulletinsDetails.class);
                nextIntent.putExtra("details", (Parcelable) newsItems.get(position));
            }
            startActivity(nextIntent);
            ApplicationController.sendTrackerEvent("Selected News Item", getActivityTitle().toString(), newsItems.get(position).getTitle(), 0);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
    }


    @Override
    protected void onForwardButtonPressed(View v) {
        // District apps open the school category list; other apps open BulletinsCategories with
        // the loaded categories, which needs data to be non-null. Both use request code 0 and
        // return through onActivityResult.
        if (ApplicationController.isDistrictApp) {
            Intent intent = new Intent(this, SchoolCategoryListActivity.class);
            intent.putExtra("ModuleID", ActivityPicker.BULLETIN);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(this, BulletinsCategories.class);
            intent.putStringArrayListExtra("categories", (ArrayList) data.getItem().getCategories());
            startActivityForResult(intent, 0);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the forward screen reloads the feed; the filter changes only when the
        // result carries filterBy, so backing out keeps the current filter.
        if (data != null && data.hasExtra("filterBy")) {
            strFilterBy = data.getStringExtra("filterBy");
        }

        retreiveFeed();

    }

    @Override
    protected void setList() {
        // Rebuilds newsItems from data, turning each HTML description into plain text before
        // binding. With a filter, only matching categories are kept, e.g. filter "sports" keeps an
        // item in "Sports".
        if (strFilterBy.length() > 0) {
            newsItems = new ArrayList<>();
            for (NewsItem item : data.getItem().getNewsItems()) {
                if (item.getCategory().equalsIgnoreCase(strFilterBy)) {
                    Spanned fromHtml = Html.fromHtml(item.getDescription());
                    item.setDescription(fromHtml.toString());
                    newsItems.add(item);
                }
            }
            listView.setAdapter(new CustomAdapter(this, newsItems, R.layout.bulletins_bulletins_row));
            listView.setVisibility(View.VISIBLE);
            listView.requestFocus();

        } else {
            newsItems = new ArrayList<>();
            for (NewsItem item : data.getItem().getNewsItems()) {
                Spanned fromHtml = Html.fromHtml(item.getDescription());
                item.setDescription(fromHtml.toString());
                newsItems.add(item);
            }
            listView.setAdapter(new CustomAdapter(this, newsItems, R.layout.bulletins_bulletins_row));
            listView.setVisibility(View.VISIBLE);
            listView.requestFocus();
            // The categories button appears only in the unfiltered view and only when the feed has
            // two or more categories.
            if (data.getItem().getCategories().size() > 1) {
                forwardButton.setVisibility(View.VISIBLE);
                forwardTextView.setText(getResources().getString(R.string.categories));
                forwardTextView.setVisibility(View.VISIBLE);

            }
        }
        progressBar.setVisibility(View.GONE);
        setListPositon();
    }

    /**
     * Binds title, short description, formatted date and read dot; recycled rows reuse the
     * ViewHolder stored as the view's tag.
     */
    class CustomAdapter extends ArrayAdapter<NewsItem> {

        private int resourceID;

        CustomAdapter(Context context, List<NewsItem> objects, int resources) {
            super(context, resources, objects);
            resourceID = resources;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The holder is built and tagged only for newly inflated rows, so the background tint
            // applied here stays with the view when it is recycled.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resourceID, null);
                holder = new ViewHolder(convertView);
                holder.dot.getBackground().setColorFilter(context.getResources().getColor(R.color.checklist_empty_radio_color), PorterDuff.Mode.SRC_IN);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setSelected(true);
            holder.label.setText(getItem(position).getTitle());
            String title = getItem(position).getShortdescription();
            // A null or empty short description is set to "" so a recycled row does not keep the
            // previous item's text.
            if (title != null && !title.isEmpty())
                holder.des.setText(title);
            else
                holder.des.setText("");
            String pubDate = getDateString(getItem(position).getPubDate());
            holder.Date.setText(pubDate);
            // Items with no true entry under their GUID in mPrefs count as unread and show the
            // tinted bluecircle image; read items clear the image and keep only the tinted
            // background.
            boolean isRead = mPrefs.getBoolean(getItem(position).getiServGUID(), false);
            if (isRead) {
                holder.dot.setImageDrawable(null);
                holder.dot.getBackground().setColorFilter(context.getResources().getColor(R.color.checklist_empty_radio_color), PorterDuff.Mode.SRC_IN);
            } else {
                holder.dot.setImageResource(R.drawable.bluecircle);
                holder.dot.getDrawable().setColorFilter(context.getResources().getColor(R.color.checklist_empty_radio_color), PorterDuff.Mode.SRC_IN);
            }

            return context.getCustomRow(context, convertView);
        }
    }

    /**
     * Holds a row's child views so getView looks them up once per inflated row.
     */
    private class ViewHolder {
        TextView label, des, Date;
        ImageView dot;

        public ViewHolder(View base) {

            label = (TextView) base.findViewById(R.id.bulletins_row_title);
            des = (TextView) base.findViewById(R.id.bulletins_row_desc);
            Date = (TextView) base.findViewById(R.id.bulletins_row_date);
            dot = (ImageView) base.findViewById(R.id.bulletins_row_dot);

        }

    }

    @Override
    public void onGsonReceived(Object object, int status) {
        // Only status 200 with a non-null object and a non-empty item list goes on to build the
        // list; any other case hides the progress bar and shows the no-data message.
        if (status == 200) {
            data = (BulletinsData) object;
            if (data == null || data.getItem().getNewsItems().isEmpty()) {
                progressBar.setVisibility(View.GONE);
                backgroundTextView.setVisibility(View.VISIBLE);
                backgroundTextView.setText(getString(R.string.noBulletinData));

            } else {
                new AsynLoadDataFromHTML().execute();
            }

        } else {
            progressBar.setVisibility(View.GONE);
            backgroundTextView.setVisibility(View.VISIBLE);
            backgroundTextView.setText(getString(R.string.noBulletinData));
        }
    }

    @Override
    public void onFeedRetrevied(int status) {

    }

    /**
     * Builds newsItems off the main thread with the same category rule as setList, then binds the
     * adapter in onPostExecute on the main thread.
     */
    class AsynLoadDataFromHTML extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (strFilterBy.length() > 0) {
                newsItems = new ArrayList<>();
                for (NewsItem item : data.getItem().getNewsItems()) {
                    if (item.getCategory().equalsIgnoreCase(strFilterBy)) {
                        item.setDescription(item.getDescription());
                        newsItems.add(item);
                    }
                }
            } else {
                newsItems = new ArrayList<>();
                for (NewsItem item : data.getItem().getNewsItems()) {
                    item.setDescription(item.getDescription());
                    newsItems.add(item);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            listView.setAdapter(new CustomAdapter(Bulletins.this, newsItems, R.layout.bulletins_bulletins_row));
            listView.setVisibility(View.VISIBLE);
            listView.requestFocus();
            progressBar.setVisibility(View.GONE);
            setListPositon();
            // setList then rebuilds newsItems and the adapter again with plain-text descriptions,
            // so the list ends up exactly as setList builds it.
            setList();
            super.onPostExecute(aVoid);
        }
    }
}
