/*
 * Shows one news item as text views, filled either from values in the launching intent or, when
 * the intent carries a usable guid, from the first item of a feed downloaded for that guid.
 * onCreate reads the intent values and sets up sharing. Each onResume clears a notification, then
 * either starts the download or fills the views at once. setDataToViews reads only the str fields,
 * which both paths fill, and the download result arrives in onFeedRetrevied, which fills the views
 * or shows a retry or error dialog. The class also acts as the share data provider, with each
 * share channel switched on by a string resource.
 */
package com.talredex.Mirivex.Common.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Listeners.BackButtonListener;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

/**
 * Shows the news details as plain text views
 */

public class NewsDetailsTextView extends BaseFrameActivity implements ShareDataProvider, OnFeedRetreivedListener {

    /**
     * Notification id that onResume cancels each time the screen comes forward.
     */
    private static final int C2DM_ID = 9999;
    /**
     * Character limit passed to getShortenedName when building the Twitter message.
     */
    private static final int MAX_NAME_LENGTH = 100;
    public int Res_id = 0;
    private TextView tvTitleName;
    /**
     * These str fields are first filled from the intent in onCreate and are overwritten by
     * parseData when a feed is downloaded.
     */
    private String strDescription = null;
    private String strTitle = null;
    private String strPubDate = null;
    private String strLink = null;
    private String strContent = null;
    private String strTitleName = null;
    private String strGUID;
    private String strFeedURL;
    /**
     * True only for a guid longer than three characters; it selects download instead of direct
     * display.
     */
    private boolean isGUIDSet;
    private String imageThumbnailUrl;
    private DownloadOrRetreiveTask downloadTask;
    private NewsFeedParser parser;
    private boolean isHideDate;
    /**
     * Dialog ids handled by onCreateDialog: no items in the feed, or a failed download.
     */
    private static final int DIALOG_NO_DATA = 0;
    private static final int DIALOG_NO_NET = 1;
    private ShareDialog shareDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentPane(R.layout.common_newsdetailstextview_main);

        Bundle bundle = getIntent().getExtras();
        strDescription = bundle.getString("Des");
        strTitle = bundle.getString("Title");
        strPubDate = bundle.getString("PubDate");
        // Defaults to false when the extra is absent, so the date and time are shown.
        isHideDate = bundle.getBoolean("isHideDate", false);
        strLink = bundle.getString("Link");
        strContent = bundle.getString("Content");
        imageThumbnailUrl = bundle.getString("imageThumbnailUrl");
        // Used as the activity title; it is separate from the news headline held in strTitle.
        strTitleName = bundle.getString("TitleBarName");

        shareDialog = new ShareDialog(this, this);
        // The share dialog is built with this activity as its data provider.
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                shareDialog.showDialog();

            }
        });
        setActivityTitle(strTitleName);

    }

    protected void onResume() {
        super.onResume();

        // Clears the notification with id C2DM_ID, if one is showing.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(C2DM_ID);

        // Read on every resume from the current intent, which onNewIntent may have replaced, so a
        // newly delivered guid and feed URL take effect.
        strGUID = getIntent().getExtras().getString("guid");
        strFeedURL = getIntent().getExtras().getString("feedURL");

        // For example, null or "abc" gives false and shows the intent's values, while "abcd" gives
        // true and starts a download.
        isGUIDSet = null == strGUID || strGUID.length() <= 3 ? false : true;

        if (isGUIDSet) {
            retrieveFeed();
        } else {
            setDataToViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent in onResume would keep returning the intent that first started
        // the activity.
        setIntent(intent);//overriding the old intent one
    }

    @Override
    protected void onDestroy() {
        // A download still running when the activity is destroyed is cancelled.
        super.onDestroy();
        //if the task is not null interrupt it and destroy it
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    private void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        parser = new NewsFeedParser();
        // Appends the guid as a query parameter, so "…?x=1" becomes "…?x=1&guid=abcd".
        strFeedURL += ("&guid=" + strGUID);

        downloadTask = new DownloadOrRetreiveTask(
                this,
                "C2DM_News",
                null,
                strFeedURL,
                parser,
                false,
                this);
        // Cache mode is turned off for this download before it starts.
        downloadTask.setCacheMode(false);
		downloadTask.execute();
    }

    /*
     * This is the method which is called from ( onFeedRetrived method ), and
	 * here the news item is being read from parser in side object of news item.
	 */
    private void parseData() {
        // Only the first item is used; onFeedRetrevied calls this only after checking that the
        // list is not empty.
        NewsItem newsItem = parser.getNews().get(0);
        strDescription = newsItem.getDescription();
        strTitle = newsItem.getTitle();
        strPubDate = newsItem.getPubDate();
        strLink = newsItem.getLink();
        strContent = newsItem.getContent();
    }

    /**
     * Fills the title, date, time and body views from the str fields and, when accessibility is
     * on, sets an explicit focus order.
     */
    private void setDataToViews() {
        
		/*	showing the description string. */
		TextView tvDescription = (TextView) findViewById(R.id.common_newstextview_Description);
		tvDescription.setVisibility(View.VISIBLE);

        /* showing the publication time */
		TextView tvPubTzTime = (TextView) findViewById(R.id.common_newstextview_pubtime);

        // INVISIBLE rather than GONE, so the hidden time keeps its space in the layout.
        tvPubTzTime.setVisibility(isHideDate ? View.INVISIBLE : View.VISIBLE);

		/*
		 * showing the content/detail string(if any)
		 */

        TextView tvContent = (TextView) findViewById(R.id.common_newstextview_Content);

        /*
         * Shows the content if there is any, otherwise the description
		 */

        if (strContent == null || strContent.equalsIgnoreCase("")) {
            tvDescription.setText(strDescription);//setting the text string
            tvDescription.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
            findViewById(R.id.common_newstextview_shimcontent).setVisibility(View.GONE);
            findViewById(R.id.common_newstextview_shimdesc).setVisibility(View.VISIBLE);
        } else {
            tvContent.setText(strContent);

            // Sets the full content as the view's accessibility description as well.
            tvContent.setContentDescription(strContent);

            tvContent.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.GONE);
            findViewById(R.id.common_newstextview_shimdesc).setVisibility(View.GONE);
            findViewById(R.id.common_newstextview_shimcontent).setVisibility(View.VISIBLE);
        }

        /*
         * This sets the title string
		 */

        tvTitleName = (TextView) findViewById(R.id.common_newstextview_NewsTitle);
        tvTitleName.setText(strTitle);
        tvTitleName.setVisibility(View.VISIBLE);

        TextView tvPubDate = (TextView) findViewById(R.id.common_newstextview_pubdate);
        tvPubDate.setVisibility(isHideDate ? View.INVISIBLE : View.VISIBLE);

        // For example, null or "   " gives empty text; otherwise the trimmed value is formatted by
        // Utils as a date here and as a time below.
        tvPubDate.setText(strPubDate != null
                && !strPubDate.trim().isEmpty() ? Utils
                .getNewsTimeZoneDate(strPubDate.trim()) : "");
        tvPubDate.setTextColor(Color.GRAY);
        tvPubTzTime.setText(strPubDate != null
                && !strPubDate.trim().isEmpty() ? Utils
                .getNewsTimeZoneTime(strPubDate.trim()) : "");
        tvPubTzTime.setTextColor(Color.GRAY);

        // With accessibility on, focus moves from the time to whichever body view is visible, and
        // the title and share button point at each other.
        if (ApplicationController.isAccessibilityEnabled()) {
            if (strContent != null && !strContent.equalsIgnoreCase("")) {
                tvPubTzTime.setNextFocusDownId(R.id.common_newstextview_Content);
                tvPubTzTime.setNextFocusRightId(R.id.common_newstextview_Content);
                setFocusFlowRightToBB(tvContent,
                        R.id.common_newstextview_Content);
            } else {
                tvPubTzTime.setNextFocusDownId(R.id.common_newstextview_Description);
                tvPubTzTime.setNextFocusRightId(R.id.common_newstextview_Description);
                setFocusFlowRightToBB(tvDescription,
                        R.id.common_newstextview_Description);
            }
            tvTitleName.setNextFocusLeftId(R.id.common_topbar_sharebutton);
            tvTitleName.setNextFocusUpId(R.id.common_topbar_sharebutton);

            findViewById(R.id.common_topbar_sharebutton)
                    .setNextFocusRightId(R.id.common_newstextview_NewsTitle);
            // Makes the items inside the full layout focusable.
            Utils.enableFocusToItems((ViewGroup) findViewById(R.id.common_newstextview_fulllayout));
        }

    }

    /**
     * After getDesString, runs of spaces, tabs, carriage returns or form feeds become one space, a
     * space after a newline is dropped, and newline runs become exactly two, so "a \n\n\n b"
     * becomes "a \n\nb".
     */
    public String getDescriptionString(String htmlstring) {
        String output = getDesString(htmlstring);

        output = output.replaceAll("[ \t\r\f]+", " ");
        output = output.replaceAll("\n ", "\n");
        output = output.replaceAll("\n", "\n\n");
        output = output.replaceAll("\n{2,}", "\n\n");
        output = output.trim();

        return output;
    }

    public ShareData getData() {

        ShareData data = new ShareData();
        data.setName(strTitle);

        // The link and default thumbnail are set only for a non-empty link; a feed thumbnail
        // further down replaces that default.
        if (strLink != null && !strLink.equalsIgnoreCase("")) {
            data.setUrlResource(strLink);
            data.setUrlImgThumbnail(getResources().getString(
                    R.string.share_thumbnail));
        }

        String emailBody = "This link has been shared from "
                + getResources().getString(R.string.app_name) + "" + "\n\n"
                + data.getUrlResource();

        if (imageThumbnailUrl != null && !imageThumbnailUrl.equals("")) {
            data.setUrlImgThumbnail(imageThumbnailUrl);
        }

        // The Twitter message is the news title shortened to MAX_NAME_LENGTH characters.
        data.setTwitterMessage(data.getShortenedName(MAX_NAME_LENGTH));
        data.setEmailBody(emailBody);
        data.setEmailSubject(data.getName().toString());

        return data;
    }

    public boolean isEmailEnabled() {

        // Each channel is enabled only when its string resource is exactly "true".
        return getResources().getString(R.string.shareEmailEnabled)
                .equals("true");
    }

    public boolean isFacebookEnabled() {

        return getResources().getString(R.string.shareFacebookEnabled).equals(
                "true");
    }

    public boolean isSMSEnabled() {

        return getResources().getString(R.string.shareSMSEnabled)
                .equals("true");
    }

    public boolean isTwitterEnabled() {

        return getResources().getString(R.string.shareTwitterEnabled).equals(
                "true");
    }

    public String getDialogTitle() {
        return getResources().getString(R.string.shareArticleTitle);
    }

    @Override
    protected void onBackButtonPressed(View view) {
        // Back passes the guid to BackButtonListener, which decides how this screen is finished.
        new BackButtonListener().finish((ApplicationController) getApplication(), this, strGUID);
    }

    /**
     * Called when the feed download has finished; shows the news item or an
     * error dialog
     */
    public void onFeedRetrevied(int statusCode) {

        // A 200 with an empty list shows the no-data dialog, a 200 with items fills the views, and
        // any other status shows the no-network dialog.
        if (statusCode == 200) {

            if (parser.getNews().size() == 0) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                showDialog(DIALOG_NO_DATA);
            } else {
                parseData();
                setDataToViews();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            showDialog(DIALOG_NO_NET);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected Dialog onCreateDialog(int iDialogId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (iDialogId) {
            case DIALOG_NO_DATA:
                builder.setMessage(
                        getResources().getString(R.string.noDataMessage))
                        .setPositiveButton("Retry",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Retry runs the same download again.
                                        retrieveFeed();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Cancel closes this screen without showing any news.
                                        finish();// finishes this activity
                                    }
                                });
                return builder.create();
            case DIALOG_NO_NET:
                builder.setMessage(
                        getResources().getString(
                                R.string.noNetworkErrorMessage)).setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        });
                return builder.create();
        }
        // Unknown dialog ids produce no dialog.
        return null;
    }

    /**
     * Opens the full story according to the link's file extension: pdf links are downloaded, mp4,
     * mp3 and m4a links go to any app that can view them, and everything else opens in URLWebView.
     */
    private OnClickListener fullStoryButtonListener = new OnClickListener() {
        public void onClick(View v) {

            String fileExt = Utils.getFileExtension(strLink);
            if (fileExt.equalsIgnoreCase("pdf")) {

                Utils.downloadPdf(context, strLink);

            } else if (fileExt.equalsIgnoreCase("mp4")
                    || fileExt.equalsIgnoreCase("mp3")
                    || fileExt.equalsIgnoreCase("m4a")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
                startActivity(intent);
            } else {
                Intent intent = new Intent(NewsDetailsTextView.this,
                        URLWebView.class);
                intent.putExtra("Link", strLink);
                intent.putExtra("Callingfrom", "NewsDetails");
                intent.putExtra("Title", "News");
                startActivityForResult(intent, 0);
            }
        }
    };

}
