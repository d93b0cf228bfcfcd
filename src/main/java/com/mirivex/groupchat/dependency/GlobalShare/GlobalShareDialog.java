/*
 * Shows a list of sharing targets in an AlertDialog and passes the provider's ShareData to the one
 * the user picks. The constructors run initDialog. It turns the provider's enable flags into an
 * ordered list of SharingService rows, each labelled with a string resource, and creates the
 * Facebook share dialog. That same list backs the adapter, so a click position indexes straight
 * into it, and the row's label is compared with the stored titles to choose a handler. Each
 * handler reads getData() at click time, while the optional url supplies the Facebook link and the
 * tweet image.
 */
package com.mirivex.groupchat.dependency.GlobalShare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mirivex.groupchat.dependency.GlobalShare.Model.SharingService;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalShareDialog {

    private ShareDataProvider dataProvider;
    private Activity activity;
    private AlertDialog dialog;
    private ArrayList<SharingService> sharingServices;
    /**
     * These localized titles are used twice: as row labels and as the keys the click listener
     * compares against to choose a handler.
     */
    private String shareFaceBook, shareTwitter, shareMore, shareEmail, shareText;

    /**
     * Stays null when the two-argument constructor is used; the Facebook and Twitter handlers
     * treat null or empty as having no URL.
     */
    private String url;

    //Facebook
    private String app_id = "";
    private String app_name = "";
    private LoginManager loginManager;
    private ShareDialog facebookShareDialog;
    private CallbackManager callbackManager;

    private boolean isAccessibilityEnabled;

    public GlobalShareDialog(Activity activity, ShareDataProvider shareDataProvider) {
        initDialog(activity, shareDataProvider);
    }

    public GlobalShareDialog(Activity activity, ShareDataProvider shareDataProvider, String url) {
        this.url = url;
        initDialog(activity, shareDataProvider);
    }

    /**
     * Must run before any dialog is built, because it fills sharingServices. The order of the add
     * calls fixes the row order: Facebook, Twitter, email, SMS, then more.
     */
    private void initDialog(Activity activity, ShareDataProvider shareDataProvider) {
        this.dataProvider = shareDataProvider;
        this.activity = activity;
        app_id = activity.getResources().getString(R.string.facebook_app_id);
        app_name = activity.getResources().getString(R.string.app_name);
        sharingServices = new ArrayList<>();
        shareFaceBook = activity.getResources().getString(R.string.facebooksharetitle);
        shareTwitter = activity.getResources().getString(R.string.twittersharetitle);
        shareEmail = activity.getResources().getString(R.string.emailsharetitle);
        shareText = activity.getResources().getString(R.string.smssharetitle);
        shareMore = activity.getResources().getString(R.string.moresharetitle);

        if (shareDataProvider.isFacebookEnabled())
            sharingServices.add(new SharingService(R.drawable.action_facebook, shareFaceBook));
        if (shareDataProvider.isTwitterEnabled())
            sharingServices.add(new SharingService(R.drawable.action_twitter, shareTwitter));
        if (shareDataProvider.isEmailEnabled())
            sharingServices.add(new SharingService(R.drawable.action_email, shareEmail));
        if (shareDataProvider.isSMSEnabled())
            sharingServices.add(new SharingService(R.drawable.action_sms, shareText));

        isAccessibilityEnabled = ApplicationController.isAccessibilityEnabled();
            // The more entry is added whatever the provider flags say, so it is always the last
            // row.
            sharingServices.add(new SharingService(R.drawable.action_more, shareMore));
        initializeFacebook(activity);
    }

    /**
     * Builds a new dialog on each call and does not store it in dialog, so dismissDialog only
     * reaches the dialog created by showDialog.
     */
    public AlertDialog getShareDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(dataProvider.getDialogTitle());
        SharingServiceListAdapter serviceListAdapter = new SharingServiceListAdapter(activity, sharingServices);
        dialogBuilder.setAdapter(serviceListAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int position) {
                // The position matches the list index because the adapter wraps this same list.
                // Facebook is matched ignoring case and the others exactly; a label that matches
                // none of them does nothing.
                if (sharingServices.get(position).nameService.equalsIgnoreCase(shareFaceBook)) {
                    onFaceBookClicked();
                } else if (sharingServices.get(position).nameService.equals(shareTwitter)) {
                    onTwitterClicked();
                } else if (sharingServices.get(position).nameService.equals(shareEmail)) {
                    onEmailClicked();
                } else if (sharingServices.get(position).nameService.equals(shareText)) {
                    onSMSClicked();
                } else if (sharingServices.get(position).nameService.equals(shareMore)) {
                    onMoreClicked();
                }
            }
        });
        dialogBuilder.setInverseBackgroundForced(true);
        AlertDialog shareDialog = dialogBuilder.create();
        shareDialog.setCancelable(true);
        return shareDialog;

    }

    /**
     * Creates the dialog only on the first call, so later calls reuse its title and rows even if
     * the provider's answers change.
     */
    public void showDialog() {
        if (dialog == null) {
            dialog = getShareDialog();
        }

        if (sharingServices.size() > 0) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Sharing Service Adapter
    private class SharingServiceListAdapter extends ArrayAdapter<SharingService> {
        Context context;

        SharingServiceListAdapter(Context context, List<SharingService> sharingServices) {
            super(context, R.layout.globalshare_servicelist_row, sharingServices);
            this.context = context;
        }

        /**
         * Reuses the recycled row view when one is given and inflates a new one only otherwise;
         * each call rebinds the icon and label from the item at position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.globalshare_servicelist_row, null);
            }
            RelativeLayout rlShareRow = (RelativeLayout) convertView.findViewById(R.id.globalshare_service_rowlayout);
            ImageView imgIconService = (ImageView) convertView.findViewById(R.id.globalshare_service_imgIconService);
            TextView textViewService = (TextView) convertView.findViewById(R.id.globalshare_service_textViewService);

            imgIconService.setImageDrawable(context.getResources().getDrawable(getItem(position).icon));
            textViewService.setText(getItem(position).nameService);
            return convertView;
        }
    }

    private void onFaceBookClicked() {
        // When the Facebook SDK cannot show link content, the click does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(dataProvider.getData().getCaption())
                    .setContentDescription(dataProvider.getData().getDescription())
                    .setContentUrl(TextUtils.isEmpty(url)?null:Uri.parse(url))
                    .build();
            facebookShareDialog.show(linkContent);
        }
    }

    private void onEmailClicked() {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, dataProvider.getData().getEmailSubject());
            emailIntent.putExtra(Intent.EXTRA_TEXT, dataProvider.getData().getEmailBody());
            // The message/rfc822 type narrows the chooser to mail handlers.
            emailIntent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "There is no application available to handle this.", Toast.LENGTH_SHORT).show();
        }catch (Exception e) {
            Toast.makeText(activity, "Something went wrong, try later", Toast.LENGTH_SHORT).show();
        }
    }

    private void onTwitterClicked() {
        // The Twitter SDK is initialized on every Twitter click, with the consumer key and secret
        // read from resources through the application context.
        Twitter.initialize(new TwitterConfig.Builder(ApplicationController.getContext())
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(ApplicationController.getContext().getResources().getString(R.string.twitter_consumer_key),
                        ApplicationController.getContext().getResources().getString(R.string.twitter_consumer_secret)))
                .debug(true)
                .build());

        // With a url, the composer also attaches it as the tweet image; without one it sends only
        // the message text.
        TweetComposer.Builder builder = TextUtils.isEmpty(url)? new TweetComposer.Builder(activity)
                .text(dataProvider.getData().getTwitterMessage()): new TweetComposer.Builder(activity)
                .text(dataProvider.getData().getTwitterMessage())
                .image(Uri.parse(url));
        builder.show();
    }

    private void onSMSClicked() {
        try {

            //Check sdk version of the device
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String smsBody = dataProvider.getData().getTwitterMessage().toString();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, smsBody);
                activity.startActivity(intent);


            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:"));
                intent.putExtra("sms_body", dataProvider.getData().getTwitterMessage());
                activity.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "There is no application available to handle this.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, "Something went wrong, try later", Toast.LENGTH_SHORT).show();
        }
    }

    private void onMoreClicked() {
        // Sends the email subject and body as plain text to any app that accepts it, using the
        // provider's dialog title as the chooser heading.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, dataProvider.getData().getEmailSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, dataProvider.getData().getEmailBody());
        emailIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(emailIntent, dataProvider.getDialogTitle()));
    }

    private void initializeFacebook(Activity activity) {
        // Creates the ShareDialog, bound to the hosting activity, that onFaceBookClicked shows.
        callbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(activity);
    }

}
