/*
 * Lists the entries of a multimedia feed for one module and opens a different screen for each
 * entry depending on its type. On every resume, retreiveFeed either starts a download task that
 * parses into the long-lived parser, or reuses entries already parsed. Either way the flow ends in
 * onFeedRetrevied, which on status 200 calls setList to bind CustomAdapter. The multimediadata
 * field holds the parser's entry list, and both the adapter and onListClicked read it by position.
 * onListClicked matches the entry's type string and builds an Intent carrying the entry's name,
 * module id and type-specific data.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Mirivex.Twitter.Activity.TwitterMain;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;

import java.util.ArrayList;
import java.util.List;

public class Multimedia extends BaseRetrieveListActivity {
    /**
     * Kept for the life of the activity: once its feed list is non-empty, later resumes reuse the
     * parsed entries instead of downloading again.
     */
    private MultimediaFeedParser parser = new MultimediaFeedParser();
    /**
     * Same list object as the parser's feed list, set in setList; row rendering and click dispatch
     * both index into it by list position.
     */
    private ArrayList<MultimediaFeed.Feed> multimediadata;
    private static final String TAG = "Multimedia";
    /**
     * Defaults to ActivityPicker.MULTIMEDIA when the launching intent has no "ModuleID" extra; it
     * is sent as the "mid" feed parameter and forwarded to most child screens.
     */
    private int callingFromModule, smid;
    /**
     * When this resource flag is true and the feed has exactly one entry, setList skips the list
     * and opens that entry directly.
     */
    private boolean showSingleItem = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSingleItem = getResources().getBoolean(R.bool.showSingleCourses);
        callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.MULTIMEDIA);
        smid = getIntent().getExtras().getInt("SubModuleID");
        String multitittle = getIntent().getStringExtra("Title");
         // A missing "Title" extra falls back to the multimediaheading string.
         multitittle = multitittle==null?getString(R.string.multimediaheading):multitittle;
        setText(multitittle);

    }

    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from child screens; after the first successful
        // parse no new download starts, because the parser already holds entries.
        retreiveFeed();

    }

    protected void onDestroy() {
        super.onDestroy();
        multimediadata = null;

    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // An empty parsed list counts as "not loaded", so a feed with no entries is requested
        // again on each resume.
        if (parser.getFeed().getFeeds().isEmpty()) {
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The int module id becomes a string through concatenation, e.g. 12 gives "mid=12" in
            // the built URL.
            params.add(new BasicNameValuePair("mid", callingFromModule
                    + ""));

            // The key combines the prefix and module id (e.g. "Multimedia_12"), so each module's
            // feed is stored separately; passing this activity as the listener makes the task call
            // onFeedRetrevied when it finishes.
            downloadTask = new DownloadOrRetreiveTask(Multimedia.this,
                    "Multimedia" + "_" + callingFromModule, null, Utils.buildFeedUrl(
                    getApplicationContext(), R.string.multimediaFeed, params),
                    parser, false, this);
            downloadTask.execute();

        } else
            onFeedRetrevied(200);

    }

    public void onFeedRetrevied(int status) {
        // Only 200 counts as success; any other status hides the progress bar and shows the
        // managed dialog with id 0.
        if (status == 200)
            setList();
        else {
            progressBar.setVisibility(View.GONE);
            showDialog(0);
        }

    }

    protected void setList() {

        // The adapter wraps the parser's own list, so entries are not copied.
        multimediadata = parser.getFeed().getFeeds();
        listView.setAdapter(new CustomAdapter(Multimedia.this,
                R.layout.common_normal_row, multimediadata));

        // An empty feed hides the list and shows a short toast instead.
        if (listView.getCount() == 0) {
            listView.setVisibility(View.GONE);
            Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
        } else if (showSingleItem && listView.getCount() < 2) {
            // Builds the row view for position 0 with no recycled view or parent, only so that it
            // can be passed to onListClicked.
            View view = listView.getAdapter().getView(0, null, null);
            // Closing this screen before the entry's screen starts, with the transition animation
            // suppressed, makes the single entry appear in place of the list.
            finish();
            overridePendingTransition(0, 0);
            onListClicked(0, view);
        } else {
            listView.setVisibility(View.VISIBLE);
            listView.requestFocus();
            setListPositon();
        }

        // Runs after all three branches; INVISIBLE hides the bar but keeps its layout space.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Renders each entry as a text row with an optional icon, reading data from multimediadata by
     * position.
     */
    class CustomAdapter extends ArrayAdapter<MultimediaFeed.Feed> {
        private Activity context;
        private int resourceID;

        public CustomAdapter(Context context, int id, List<MultimediaFeed.Feed> entries) {
            super(context, id, entries);

            // The cast requires an Activity context; setList passes Multimedia.this.
            this.context = (Activity) context;

            resourceID = id;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View taskRow = convertView;
            // Inflates only when no recycled row is given; with a null root, the layout's root
            // parameters are not applied.
            if (taskRow == null) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                taskRow = inflater.inflate(resourceID, null);

            }
            TextView courseEntry = (TextView) taskRow
                    .findViewById(R.id.common_normalrow_Entry);
            ImageView icon = (ImageView) taskRow
                    .findViewById(R.id.common_normalrow_icon);
            try {
                // An entry with a null or empty icon name hides the icon view, so recycled rows do
                // not keep a previous entry's icon.
                if (TextUtils.isEmpty(multimediadata.get(position).getIcon()))
                    icon.setVisibility(View.GONE);
                else {
                    icon.setVisibility(View.VISIBLE);
                    // Clears any background before the drawable resolved from the icon name is
                    // set.
                    icon.setBackgroundDrawable(null);
                    icon.setImageDrawable(Utils.getCustomDrawable(context,
                            multimediadata.get(position).getIcon()));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            courseEntry.setText(multimediadata.get(position).getName());

            // The base activity's getCustomRow gets the final say on the returned row; the cast
            // requires the context to be a BaseActivity.
            return ((BaseActivity) context).getCustomRow(context, taskRow);
        }

    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        onListClicked(position, v);
    }

    private void onListClicked(int position, View v) {

        // The type is compared case-insensitively against resource strings and literals in the
        // order below; the first match wins, and a type matching none of them does nothing after
        // the tracker event.
        String type = multimediadata.get(position).getType();
        // Sends the analytics event before any screen starts, labelled with the entry name and the
        // current activity title.
        ApplicationController.sendTrackerEvent("Selected " + multimediadata.get(position).getName(),
                getActivityTitle().toString(), multimediadata.get(position)
                        .getName(), 0);
        if (type.equalsIgnoreCase(getResources().getString(R.string.imagetype))) {
            Intent imagegridintent = new Intent(Multimedia.this,
                    ImageGrid.class);
            Log.d(TAG, "image started");
            imagegridintent.putExtra("pos", position);
            imagegridintent.putExtra("calledfrom", "Multimedia");
            imagegridintent.putExtra("ModuleID", callingFromModule);
            imagegridintent.putExtra("Title", multimediadata.get(position)
                    .getName());
            startActivityForResult(imagegridintent, 0);

        } else if (type.equalsIgnoreCase(getResources().getString(
                R.string.flickrtype))) {
            // Same target as the imagetype branch, plus the extra "fetchFrom" = "flickr", which is
            // the only difference ImageGrid receives.
            Intent imagegridintent = new Intent(Multimedia.this,
                    ImageGrid.class);
            Log.d(TAG, "flickr started");
            imagegridintent.putExtra("pos", position);
            imagegridintent.putExtra("calledfrom", "Multimedia");
            imagegridintent.putExtra("ModuleID", callingFromModule);
            imagegridintent.putExtra("fetchFrom", "flickr");
            imagegridintent.putExtra("Title", multimediadata.get(position)
                    .getName());
            startActivityForResult(imagegridintent, 0);

        } else if (type.equalsIgnoreCase("Media")) {
            Intent intentMedia = new Intent(Multimedia.this,
                    ItemDisplayer.class);
            intentMedia.putExtra("Title", multimediadata.get(position)
                    .getName());
            intentMedia.putExtra("ModuleID", callingFromModule);
            // The entry's parsed media list is handed over as a parcelable list, so ItemDisplayer
            // gets its items without another download.
            intentMedia.putParcelableArrayListExtra("medias",
                    multimediadata.get(position).getMedias());
            startActivityForResult(intentMedia, 0);
        } else if (type.equalsIgnoreCase("News")) {
            Intent intentMedia = new Intent(Multimedia.this, Campusnews.class);
            intentMedia.putExtra("Title", multimediadata.get(position)
                    .getName());
            intentMedia.putExtra("ModuleID", callingFromModule);
            // As with "Media", the entry's news items travel inside the intent.
            intentMedia.putParcelableArrayListExtra("news",
                    multimediadata.get(position).getNews());
            startActivityForResult(intentMedia, 0);

        } else if (type.equalsIgnoreCase(getResources()
                .getString(R.string.utube))) {
            String youTubeUrl = multimediadata.get(position).getURL();
            Intent videoListIntent = new Intent(Multimedia.this,
                    VideoList.class);
            // This branch sends the list position along with the URL; the vimeo branch below sends
            // only the URL.
            videoListIntent.putExtra("url", youTubeUrl);
            videoListIntent.putExtra("position", position);
            videoListIntent.putExtra("Title", multimediadata.get(position)
                    .getName());
            videoListIntent.putExtra("calledfrom", "Multimedia");
            videoListIntent.putExtra("ModuleID", callingFromModule);
            startActivityForResult(videoListIntent, 0);

        } else if (type.equalsIgnoreCase(getResources().getString(
                R.string.vimeo))) {

            String vimeoUrl = multimediadata.get(position).getURL();
            Intent videoListIntent = new Intent(Multimedia.this,
                    VimeoList.class);
            videoListIntent.putExtra("url", vimeoUrl);
            videoListIntent.putExtra("calledfrom", "Multimedia");
            videoListIntent.putExtra("ModuleID", callingFromModule);
            videoListIntent.putExtra("Title", multimediadata.get(position)
                    .getName());
            startActivityForResult(videoListIntent, 0);

        } else if ((type.equalsIgnoreCase(getResources().getString(
                R.string.instagram)))
                || (type.equalsIgnoreCase(getResources().getString(
                R.string.smugmug)))) {
            Intent imagegridintent = new Intent(Multimedia.this,
                    Photostream.class);
            // Photostream uses categoryId and categoryType to choose which feed of its photostream
            // data to show, so the entry's ID and raw type string are passed unchanged.
            imagegridintent.putExtra("categoryId", multimediadata
                    .get(position).getID());
            imagegridintent.putExtra("categoryType", type);
            imagegridintent.putExtra("ModuleID", callingFromModule);
            imagegridintent.putExtra("Title", multimediadata.get(position)
                    .getName());
            imagegridintent.putExtra("calledfrom", "Multimedia");
            startActivityForResult(imagegridintent, 0);

        } else if ((type.equalsIgnoreCase(getResources().getString(
                R.string.facebook)))) {
           String fburl = multimediadata.get(position).getURL();
            Intent intent = new Intent(Multimedia.this, URLWebView.class);
			// This target receives the address under "url", while the link branches below use
			// "Link".
			intent.putExtra("url", fburl);
			intent.putExtra("calledfrom", "Multimedia");
			intent.putExtra("Title", multimediadata.get(position)
	                .getName());
			startActivityForResult(intent, 0);

        }else if((type.equalsIgnoreCase(getResources().getString(R.string.twitter)))){

            multimediadata.get(position).getURL();
            // Only the origin and title are passed; the screen receives no URL or module id.
            Intent twitterIntent = new Intent(Multimedia.this,TwitterMain.class);
            twitterIntent.putExtra("calledfrom", "Multimedia");
            twitterIntent.putExtra("Title", multimediadata.get(position).getName());
            startActivityForResult(twitterIntent, 0);

        } else if (type.equalsIgnoreCase("References")) {
            Intent courseListIntent = new Intent(Multimedia.this,
                    CourseList.class);
            courseListIntent.putExtra("Title", multimediadata.get(position)
                    .getName());

            // Passes the resource id of referenceFeed as an int, not the feed text, so CourseList
            // can build that feed's URL itself.
            courseListIntent.putExtra("feed", R.string.referenceFeed);
            courseListIntent.putExtra("ModuleID", callingFromModule);

            startActivityForResult(courseListIntent, 0);

        } else if (type.equalsIgnoreCase("Module")) {
            // Only the title is passed, with no module or sub-module id.
            Intent subModuleIntent = new Intent(context, SubModuleGeneric.class);
            subModuleIntent.putExtra("Title", multimediadata.get(position)
                    .getName());
            startActivityForResult(subModuleIntent, 0);
        } else if (type.equalsIgnoreCase(getResources().getString(
                R.string.linktype))) {

            String url = multimediadata.get(position).getURL();
            // The extension of the URL decides the handler, e.g. ".../guide.pdf" gives "pdf" and
            // opens in the web view.
            String ext = Utils.getFileExtension(url);
            if (ext.equalsIgnoreCase("pdf")
                    || Utils.isUrlFile(url, Utils.FileType.PDF, true)) {
                Intent intent = new Intent(Multimedia.this, URLWebView.class);
                intent.putExtra("Link", url);
                intent.putExtra("Title", multimediadata.get(position)
                        .getName());
                startActivityForResult(intent, 0);
            } else if (ext.equalsIgnoreCase("mp4")
                    || ext.equalsIgnoreCase("mp3")
                    || ext.equalsIgnoreCase("m4a")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "audio/*");
                    startActivity(intent);
                } catch (Exception e) {
                    createAudioPlayerDialog().show();
                }
            } else {
                // All other links open in the in-app web view.
                Intent intent = new Intent(Multimedia.this, URLWebView.class);
                intent.putExtra("Link", url);
                intent.putExtra("Callingfrom", "Multimedia");
                intent.putExtra("Title", multimediadata.get(position)
                        .getName());
                startActivityForResult(intent, 0);

            }

        }

    }

	/*********************** Alert Dialogs *****************************/

    protected AlertDialog createAudioPlayerDialog() {
        // Only builds the dialog; the caller must call show() on it.
        AlertDialog audioerror;
        AlertDialog.Builder error = new AlertDialog.Builder(Multimedia.this);
        error.setTitle("Audio Player");
        error.setMessage(getString(R.string.audio_problem_msg))
                .setCancelable(true)
                .setPositiveButton("Goto Market",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // A market-scheme search URI; opening it needs an app that handles
                                // that scheme.
                                Uri uri = Uri
                                        .parse("market://search?q=mp3+player&c=apps");
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        })
                .setIcon(android.R.drawable.ic_media_play)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The dialog is cancelable, so the back key closes it too, without
                                // this button.
                                dialog.dismiss();
                            }
                        });
        audioerror = error.create();

        return audioerror;
    }

}
