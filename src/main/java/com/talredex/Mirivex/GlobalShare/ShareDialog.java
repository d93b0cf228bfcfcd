/*
 * Builds a list dialog of share channels and launches the one the user picks. The constructor
 * initialises the Twitter SDK, loads the channel titles and fills the service list from the
 * provider's flags, always ending with a More entry. getShareDialog wraps that list in an
 * AlertDialog whose row clicks are dispatched by label. showDialog creates this dialog once and
 * reuses it, and dismissDialog closes it. Each action fetches ShareData from the provider at click
 * time and hands it to the Facebook share dialog, the tweet composer or an Android send intent.
 */
package com.talredex.Mirivex.GlobalShare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.Model.SharingService;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    /**
     * Holds the rows in display order, and the index the dialog reports on a click indexes into
     * this list.
     */
    private ArrayList<SharingService> sharingServices;
    private Activity activity;
    /**
     * Built on the first showDialog call and kept for later calls.
     */
    private AlertDialog dialog;

    // Sharing strings
    private String shareFaceBook;
    private String shareTwitter;
    private String shareEmail;
    private String shareText;
    private String shareMore;

    // Accessibility
    private boolean isAccessibilityEnabled;

    /**
     * Queried at construction for the channel flags, and again at click time for the title and the
     * data.
     */
    private ShareDataProvider dataProvider;

    private class SharingServiceListAdapter extends ArrayAdapter<SharingService> {
        Context context;

        SharingServiceListAdapter(Context context, List<SharingService> objects) {
            super(context, R.layout.globalshare_servicelist_row, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SharingService service;
            TextView textViewService;

            // Reuses the recycled view when the list supplies one, and inflates a new row only
            // when it is null.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.globalshare_servicelist_row, null);
            }

            RelativeLayout reltv = (RelativeLayout) row.findViewById(R.id.globalshare_service_rowlayout);
            Utils.enableFocusToLayout(context,reltv);

            ImageView imgIconService = (ImageView) row.findViewById(R.id.globalshare_service_imgIconService);

            textViewService = (TextView) row.findViewById(R.id.globalshare_service_textViewService);

            // icon must be a valid drawable id, or the resource lookup throws.
            service = getItem(position);
            imgIconService.setImageDrawable(context.getResources().getDrawable(service.icon));
            textViewService.setText(service.nameService);

            return row;
        }

    }

    /**
     * Twitter.initialize runs on every construction, with credentials read from string resources
     * and debug logging turned on.
     */
    public ShareDialog(Activity activity, ShareDataProvider dataProvider) {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                activity.getResources().getString(R.string.twitter_consumer_key),
                activity.getResources().getString(R.string.twitter_consumer_secret));

        Twitter.initialize(new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(3))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build());

        this.dataProvider = dataProvider;
        this.activity = activity;
        this.sharingServices = new ArrayList<>();

        // Get sharing strings
        shareFaceBook = activity.getResources().getString(R.string.facebooksharetitle);
        shareTwitter = activity.getResources().getString(R.string.twittersharetitle);
        shareEmail = activity.getResources().getString(R.string.emailsharetitle);
        shareText = activity.getResources().getString(R.string.smssharetitle);
        shareMore = activity.getResources().getString(R.string.moresharetitle);

        // Initialize the sharing services list
        if (this.dataProvider.isFacebookEnabled()) {
            sharingServices.add(new SharingService(R.drawable.action_facebook, shareFaceBook));
        }
        if (this.dataProvider.isTwitterEnabled()) {
            sharingServices.add(new SharingService(R.drawable.action_twitter, shareTwitter));
        }
        if (this.dataProvider.isEmailEnabled()) {
            sharingServices.add(new SharingService(R.drawable.action_email, shareEmail));
        }
        if (this.dataProvider.isSMSEnabled()) {
            sharingServices.add(new SharingService(R.drawable.action_sms, shareText));
        }

        isAccessibilityEnabled = ApplicationController.isAccessibilityEnabled();
        sharingServices.add(new SharingService(R.drawable.action_more, shareMore));
    }

    /**
     * Each call creates a new dialog, and showDialog caches the first one. setAdapter makes the
     * dialog show the rows as a list whose click reports the row index.
     */
    public AlertDialog getShareDialog() {
        // use the builder to show the list to share
        AlertDialog.Builder builderShare = new AlertDialog.Builder(activity);
        builderShare.setTitle(dataProvider.getDialogTitle());
        builderShare.setAdapter(new SharingServiceListAdapter(activity, sharingServices), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The clicked row's label is compared with the loaded titles in the order
                // Facebook, Twitter, email, SMS, More, and the first match runs. Facebook is
                // compared ignoring case and the rest exactly. The Twitter branch opens the tweet
                // composer prefilled with the current twitter message.
                if (sharingServices.get(which).nameService.equalsIgnoreCase(shareFaceBook))
                    onFaceBookClicked();
                else if (sharingServices.get(which).nameService.equals(shareTwitter))
                    new TweetComposer.Builder(activity)
                            .text(dataProvider.getData().getTwitterMessage())
                            .show();
                else if (sharingServices.get(which).nameService.equals(shareEmail))
                    onEmailClicked();
                else if (sharingServices.get(which).nameService.equals(shareText))
                    onSMSClicked();
                else if (sharingServices.get(which).nameService.equals(shareMore))
                    onMoreClicked();

            }
        });

        builderShare.setInverseBackgroundForced(true);
        AlertDialog alertShare = builderShare.create();

        alertShare.setCancelable(true);
        return alertShare;
    }

    /**
     * Builds the dialog only once, so later calls show the same instance with the list captured
     * when it was created.
     */
    public void showDialog() {
        if (dialog == null) {
            dialog = getShareDialog();
        }

        if (sharingServices.size() > 0) {
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog has been built or when it is not showing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shares the data's URL as link content when Facebook can show link content and the URL is
     * non-empty. Otherwise it still opens the Facebook dialog, with link content that carries no
     * URL.
     */
    private void onFaceBookClicked() {
        com.facebook.share.widget.ShareDialog fbShareDialog = new com.facebook.share.widget.ShareDialog(activity);

        if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class) && dataProvider.getData() != null && !TextUtils.isEmpty(dataProvider.getData().getUrlResource())) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(dataProvider.getData().getUrlResource()))
                    .build();
            fbShareDialog.show(linkContent);
        } else {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .build();
            fbShareDialog.show(linkContent);
        }
    }

    /**
     * Sends the subject and body through a chooser for apps that accept the message/rfc822 mail
     * type. If no app can handle it, the exception is printed and nothing else happens.
     */
    private void onEmailClicked() {
        final ShareData data = dataProvider.getData();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, data.getEmailSubject());
        intent.putExtra(Intent.EXTRA_TEXT, data.getEmailBody());
        intent.setType("message/rfc822");

        try {
            activity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onSMSClicked() {
        final ShareData data = dataProvider.getData();

        // From KitKat on, the text goes out as a plain-text send intent for any app that accepts
        // it. Before KitKat, an sms: view intent with the sms_body extra is used instead. Both
        // branches use the email body as the message text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                String smsBody = data.getEmailBody().toString();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                activity.startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String smsBody = data.getEmailBody();

            Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", smsBody);
            smsIntent.setType("vnd.android-dir/mms-sms");

            try {
                activity.startActivity(smsIntent);
            } catch (ActivityNotFoundException e) {
               e.printStackTrace();
            }
        }
    }

    /**
     * Works like the email action but uses text/plain, so any text-sharing app is offered, and the
     * chooser is titled with the provider's dialog title.
     */
    private void onMoreClicked() {
        final ShareData data = dataProvider.getData();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, data.getEmailSubject());
        intent.putExtra(Intent.EXTRA_TEXT, data.getEmailBody());
        intent.setType("text/plain");

        try {
            activity.startActivity(Intent.createChooser(intent, dataProvider.getDialogTitle()));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
