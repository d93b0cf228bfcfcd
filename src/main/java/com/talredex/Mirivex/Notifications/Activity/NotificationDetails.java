/*
 * Shows one notification in full, using the Parcelable passed under the "notification" extra;
 * NotificationLanding supplies it when a row is tapped. The title, message and link are each
 * hidden when empty or null. The time is always formatted. Photos are added to the attachment
 * layout only when the photo list has entries. Without the extra, the screen shows a toast and
 * closes.
 */
package com.talredex.Mirivex.Notifications.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Notifications.Model.Notification;
import com.talredex.Mirivex.Notifications.NotificationAttachment;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

public class NotificationDetails extends BaseFrameActivity {
    private TextView tvTitle, tvTime,tvMessage,tvLink;
    private LinearLayout layoutMessageAttachment;
    /**
     * Set once in onCreate; the link's click listener reads the URL from it later, at click time.
     */
    private Notification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_notification_details );
        setActivityTitle(getResources().getString(R.string.notifications) );
        // The key must match the one NotificationLanding writes; a missing extra yields null and
        // takes the else branch.
        notification = getIntent().getParcelableExtra( "notification" );
        if (notification != null) {
            // Views are looked up only when there is data to show, since the null path finishes at
            // once.
            tvTitle = (TextView) findViewById( R.id.tv_notification_title );
            tvTime = (TextView) findViewById( R.id.tv_notification_time );
            tvMessage = (TextView) findViewById( R.id.tv_notification_message );
            tvLink = (TextView) findViewById( R.id.tv_notification_link );
            layoutMessageAttachment = (LinearLayout) findViewById(R.id.layout_message_attachment);
            // TextUtils.isEmpty treats null and "" the same, so a notification without a title
            // collapses the row instead of leaving a blank line.
            if (TextUtils.isEmpty( notification.getTitle() )) {
                tvTitle.setVisibility( View.GONE );
            } else {
                tvTitle.setText( notification.getTitle() );
                tvTitle.setVisibility( View.VISIBLE );
            }

            if (TextUtils.isEmpty( notification.getMessage() )) {
                tvMessage.setVisibility( View.GONE );
            } else {
                tvMessage.setText( notification.getMessage() );
                tvMessage.setVisibility( View.VISIBLE );
            }
            tvTime.setText( DateTimeUtils.formatTimeOrDate(notification.getCreatedOnTimeStamp()));

            if (TextUtils.isEmpty( notification.getUrl() )) {
                tvLink.setVisibility( View.GONE );
            } else {
                tvLink.setText( notification.getUrl() );
                tvLink.setVisibility( View.VISIBLE );
                // The listener is set only when a URL exists, so a hidden link never has one.
                tvLink.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentMain = new Intent(context,
                                URLWebView.class);
                        // URLWebView is given the address under the "url" extra.
                        intentMain.putExtra("url", notification.getUrl());
                        startActivity(intentMain);

                    }
                } );
            }

            // Null and empty lists are both skipped, so a text-only notification gets no
            // attachment views.
            if(notification.getPhotoList()!=null&&!notification.getPhotoList().isEmpty()){
                NotificationAttachment.addPhotoAttachment(layoutMessageAttachment,notification,false);
            }
        }else {
            Toast.makeText( this, "Something went wrong, try later.", Toast.LENGTH_SHORT ).show();
            // Closing here keeps an empty details page from staying on screen.
            finish();
        }
    }
}
