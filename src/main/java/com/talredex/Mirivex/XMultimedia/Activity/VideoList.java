/*
 * Lists the videos of a multimedia feed and opens the chosen one in DetailVideo. Loading runs in
 * two stages. retreiveFeed either goes straight to a URL from the "Url" extra, or gets the
 * category feed, whose entries pass through onFeedRetrevied to setList to pick a video list URL.
 * retrieveVideosData then downloads that URL as a Gson list of Videos, delivered to
 * onGsonListReceived, which fills the RecyclerView. Row taps reach onItemClick through the
 * RecyclerView touch listener, and it indexes into videos.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonListRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Adapter.VideosAdapter;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Model.Videos;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoList extends BaseRetrieveListActivity implements OnGsonListRetreivedListener,
        RecycleViewItemClickListener.OnItemClickListener {

    private ArrayList<MultimediaFeed.Feed> multimediaData;
    private MultimediaFeedParser parser = new MultimediaFeedParser();
    private String param;
    private VideosAdapter adapter;
    /**
     * Videos from the last list download; onItemClick looks up the tapped position here.
     */
    private List<Videos> videos = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * urlToParse is the video list URL used by retrieveVideosData. It is set from strURL or in
     * setList.
     */
    private String urlToParse, title;

    private String	strURL = null;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.layout_recycler_view);

        this.title = getIntent().getStringExtra("Title");
        this.param = getIntent().getStringExtra("Param");
        this.setTitle(title);
        strURL = getIntent().getStringExtra("Url");
        Utils.enableFocusToList(context, listView);

        String callingFrom = getIntent().getStringExtra("Callingfrom");
        // A launch from the bottom bar drops any id and direct URL and clears the parser's feed.
        // retreiveFeed below then downloads the full multimedia feed with no id.
        if (callingFrom != null && callingFrom.equals("bottombar")) {
            this.param = null;
            strURL = null;
            parser.getFeed().doClear();
            title = getIntent().getStringExtra("Title");
            this.setTitle(title);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecycleViewItemClickListener(this, this));
        retreiveFeed();
    }

    /**
     * Falls back to the video list string resource when no title was passed.
     */
    private void setTitle(String title) {
        if (title != null) {
            setActivityTitle(title);
        } else {
            setActivityTitle(getResources().getString(R.string.videolist));
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls, such as the "url" read in setList, see
        // its extras. onCreate does not run again for it.
        setIntent(intent);
    }

    @Override
    protected void onListItemClick(final ListView l, final View pV, final int position, final long id) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        multimediaData = null;
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // A "Url" extra longer than 10 characters skips the category feed and fetches the video
        // list directly.
        if (strURL != null && strURL.length() > 10) {
            urlToParse = strURL;
            progressBar.setVisibility(View.VISIBLE);
            retrieveVideosData();
        } else {

        // The category feed is downloaded only while the parser holds no entries, with an "id"
        // parameter when param is set. Otherwise the held entries are reused by calling
        // onFeedRetrevied with 200.
        if (parser.getFeed().getFeeds().isEmpty()) {
            if (param != null) {
                BasicNameValuePair nameValuePair = new BasicNameValuePair("id", param);
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(nameValuePair);
                downloadTask = new DownloadOrRetreiveTask(this, "Multimedia_" + param, null, Utils.buildFeedUrl(this
                        .getApplicationContext
                                (), R.string.multimediaFeed, nameValuePairs), parser, false, this);
                downloadTask.execute();
            } else {
                downloadTask = new DownloadOrRetreiveTask(this, "Multimedia", getString(R.string.multimediaFeed),
                        Utils.buildFeedUrl(this
                                .getApplicationContext(), R.string.multimediaFeed), parser, false, this);
                downloadTask.execute();
            }

        } else {
            onFeedRetrevied(200);
        }
    }
    }

    @Override
    public void onFeedRetrevied(int status) {
        if (status == 200) {
            multimediaData = parser.getFeed().getFeeds();
            setList();
        } else {
            progressBar.setVisibility(View.GONE);
            showDialog(0);
        }
    }

    @Override
    protected void setList() {


        // This reads the lowercase "url" extra, separate from the "Url" extra read in onCreate.
        urlToParse = getIntent().getStringExtra("url");
        if (urlToParse == null) {
            // Without that extra, each entry with default ID "1" and a type matching the utube
            // string is checked, and the last match wins. Its URL is switched to the JSON
            // endpoint, e.g. ".../users.php?u=5" becomes ".../users_json.php?u=5".
            for (int i = 0; i < multimediaData.size(); i++) {
                if (multimediaData.get(i).getDefaultID().equalsIgnoreCase("1") && multimediaData.get(i).getType().equalsIgnoreCase(getResources().getString(R.string
                        .utube))) {
                    urlToParse = multimediaData.get(i).getURL();
                    urlToParse = urlToParse.replace("/users.php", "/users_json.php");
                }
            }
        }
        if (urlToParse != null) {
            progressBar.setVisibility(View.VISIBLE);
            retrieveVideosData();
        } else {
            // With no usable URL there is nothing to list, so the screen closes after a toast.
            Toast.makeText(this, "No Videos Available", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, DetailVideo.class);
        Videos videos = this.videos.get(position);
        intent.putExtra("content", videos.getContent());
        intent.putExtra("title", videos.getTitle());
        // The second "Title" below replaces this one whenever the activity has its own title.
        intent.putExtra("Title", videos.getTitle());
        intent.putExtra("thumbnail", videos.getVideoThumbnails());
        intent.putExtra("contenturl", videos.getLink());
        // A missing view count is sent as "0".
        intent.putExtra("viewcount", videos.getVideoViewCount() != null ? videos.getVideoViewCount() : "0");
        intent.putExtra("largethumb", videos.getVideoThumbnails());
        intent.putExtra("average", videos.getRating().getAverage());
        intent.putExtra("likes", videos.getLikeCount());
        intent.putExtra("disLikes", videos.getDislikeCount());
        if (title != null) {
            intent.putExtra("Title", title);
        }

        startActivityForResult(intent, 0);

        //Video Article Selection Analytics
        ApplicationController.sendTrackerEvent("Multimedia", "Video Selected", videos.getTitle(), 0);
    }

    private void retrieveVideosData() {
        progressBar.setVisibility(View.VISIBLE);
        // The TypeToken keeps ArrayList<Videos> as a full generic type, which Gson needs to build
        // typed list items.
        Type listType = new TypeToken<ArrayList<Videos>>() {
        }.getType();
        DownloadOrRetreiveTask downloadTask = new DownloadOrRetreiveTask(this, "videos", "videos", "videos",
                urlToParse, listType, true, this);
        downloadTask.execute();
    }

    @Override
    public void onGsonListReceived(ArrayList<?> modelList, int statusCode) {
        progressBar.setVisibility(View.GONE);
        if (statusCode == 200 && modelList != null) {
            this.videos = (List<Videos>) modelList;
            // A single video skips the list: this screen finishes with no transition and opens
            // that video directly, passing recyclerView only as the clicked view.
            if (this.videos.size() == 1) {
                finish();
                overridePendingTransition(0, 0);
                onItemClick(recyclerView, 0);
            } else {
                adapter = new VideosAdapter(videos);
                recyclerView.setAdapter(adapter);
            }

        } else {
            // On failure, videos and the adapter are left unchanged, so any earlier list stays
            // shown.
            Toast.makeText(context, "Unable to fetch data from server", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public ArrayList<? extends Parcelable> getModelList() {
        // Returns a new empty Videos list, with the Videos creator below, for the Gson list
        // listener.
        return new ArrayList<Videos>();
    }

    @Override
    public Parcelable.Creator getModelCreator() {
        return Videos.CREATOR;
    }
}
