/*
 * Builds and posts system notifications for incoming push messages and chooses which screen each
 * one opens. Each public method resolves a target Intent and places it in a TaskStackBuilder back
 * stack. On Android O and later it first creates the shared high-importance channel through
 * getNotificationChannel, then posts the result with NotificationManager. The two FCMMessage
 * methods share the static REQUEST_CODE and NOTIFICATION_ID counters and bump both before every
 * post, so each notification gets its own id and its own PendingIntent. sendNotification routes
 * messages tied to a group by message type, while sendDenaliNotification routes by the message's
 * code segment id and URL.
 */
package com.talredex.Mirivex.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupConfig;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.member.PendingMembersActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Activity.CalendarDetails;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Mirivex;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.XAthletics.Activity.ScheduleEvent;

public class NotificationUtils {

    /**
     * These are shared, mutable counters used by both FCMMessage methods, and each call increments
     * both before posting. The first such post after the process starts therefore uses request
     * code 2000 and notification id 1001, and both counters return to these starting values
     * whenever the process restarts.
     */
    public static int REQUEST_CODE = 1999;
    public static int NOTIFICATION_ID = 1000;

    /**
     * Posts a notification with the given title and body that opens GroupListActivity; it ignores
     * the static counters and derives its own id.
     */
    public static void sendNotification(Context context, String title, String notificationBody) {
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel must exist before anything is posted to its id;
            // creating it again with the same id leaves an existing channel's importance
            // unchanged.
            notificationManager.createNotificationChannel(getNotificationChannel(context));
        }

        // This is only a first content intent; the back stack PendingIntent set further down
        // replaces it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(notificationBody)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setChannelId(context.getResources().getString(R.string.default_notification_channel_id))
                .setContentIntent(pendingIntent);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the Intent to the back stack
        stackBuilder.addNextIntent(intent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent notifyPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(notifyPendingIntent);
        // Casting the millisecond clock to int keeps its low 32 bits, so notifications posted at
        // least a millisecond apart get different ids and do not replace each other; the value can
        // be negative.
        int notifyID = (int) System.currentTimeMillis();
        Notification notification = notificationBuilder.build();

        notificationManager.notify(notifyID, notification);

    }

    /**
     * Does nothing when the message is null or its subtitle is empty. Otherwise it picks a screen
     * from the message type and group data, adds Accept and Reject actions for type 1 in groups of
     * type "2", posts the notification and updates the badge.
     */
    public static void sendNotification(Context context, FCMMessage _message) {
        if (_message != null && !TextUtils.isEmpty(_message.getSubtitle())) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = null;
            PendingIntent pendingIntent = null;

            int codeSegmentId = -1;
            // getUrl() is called without a null check, so a message with a segment id must carry a
            // non-null URL. A URL equal to "null" in any case, or an id that does not parse,
            // leaves codeSegmentId at -1.
            if (_message != null && _message.getCodesegmentid() != null
                    && !_message.getCodesegmentid().equals("") && !_message.getUrl().equalsIgnoreCase("null")) {
                try {
                    codeSegmentId = Integer.parseInt(_message.getCodesegmentid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    codeSegmentId = -1;
                }
            }

            // This is the default target for messages with no group id, no matching member, or a
            // type outside 1 to 5.
            intent = new Intent(context, GroupListActivity.class);
            intent.putExtra("TitleBarName", _message.getTitle());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(getNotificationChannel(context));
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // GroupListActivity's declared parents go onto the stack first and the main screen's
            // parents follow, so Back from the opened screen walks through them.
            stackBuilder.addParentStack(GroupListActivity.class);

            // The main screen class comes from the component of the Intent that
            // Utils.switchMainScreen returns. Any failure to load it is printed and that parent
            // stack is skipped rather than ending the call.
            try {
                ClassLoader classLoader = ApplicationController.class.getClassLoader();
                Class<?> aClass = classLoader.loadClass(Utils
                        .switchMainScreen(ApplicationController.getInstance(), context,
                                ApplicationController.isInPrimaryUI()).getComponent().getClassName());
                stackBuilder.addParentStack(aClass);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            GroupConfig groupSettings = null;

            GroupDB groupDB = GroupDB.getInstance();
            if (!TextUtils.isEmpty(_message.getGi())) {
                String groupUid = _message.getGi();
                // Type-based routing happens only when a member is found for this group id;
                // otherwise the default intent is stacked as is.
                GroupMember groupMember = groupDB.getGroupMemberByGI(groupUid, Constants.GroupUID);
                if (groupMember != null) {
                    // Type 1 opens pending members in groups of type "2" and tab 3 otherwise.
                    // Types 2 and 3 open tab 0, and type 3 also passes the message id. Types 4 and
                    // 5 open tab 1, and any other type keeps the default GroupListActivity intent.
                    switch (_message.getType()) {
                        case 1:
                            groupSettings = groupDB.getGroupSettings(groupMember.getGroupId());
                            if (groupSettings != null && groupSettings.getGroupType() != null && groupSettings.getGroupType().equals("2")) {
                                intent = new Intent(context, PendingMembersActivity.class);
                                intent.putExtra("key_is_notification", true);
                                intent.putExtra("key_member_id", _message.getRuid());
                            } else {
                                intent = new Intent(context, TabActivity.class);
                                intent.putExtra("key_fragment", 3);
                            }

                            break;
                        case 2:
                            intent = new Intent(context, TabActivity.class);
                            intent.putExtra("key_fragment", 0);
                            break;
                        case 3:
                            intent = new Intent(context, TabActivity.class);
                            intent.putExtra("key_message_id", _message.getMsgId());
                            intent.putExtra("key_fragment", 0);
                            break;
                        case 4:
                        case 5:
                            intent = new Intent(context, TabActivity.class);
                            intent.putExtra("key_fragment", 1);
                            break;
                    }

                    // The builder keeps this Intent object, so extras put on it afterwards, up to
                    // the getPendingIntent call, still reach the PendingIntent.
                    stackBuilder.addNextIntent(intent);
                    intent.putExtra("key_group_members", groupMember);
                    // This overrides the chosen tab: when the "cg-" flag is unset for the group
                    // and it has at most one member, the screen opens tab 4. For example, group 42
                    // with "cg-42" never stored and one member goes to tab 4 whatever the message
                    // type.
                    if (!(DataManager.getInstance().getBoolean("cg-" + groupMember.getGroupId(), false))
                            && groupMember.getMembersCount() <= 1) {
                        intent.putExtra("key_fragment", 4);
                    }

                } else {
                    stackBuilder.addNextIntent(intent);
                }
            } else {
                stackBuilder.addNextIntent(intent);
            }

            // The timestamp extra makes each notification's intent extras differ from earlier
            // ones.
            intent.putExtra("SystemTime", System.currentTimeMillis());
            // Bumping the request code gives each notification its own PendingIntent; with a
            // repeated code and an equal intent, FLAG_UPDATE_CURRENT would overwrite the extras of
            // the earlier notification's PendingIntent.
            REQUEST_CODE++;
            NOTIFICATION_ID++;
            intent.putExtra("key_notification_id", NOTIFICATION_ID);
            pendingIntent = stackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

            int smallIcon = R.drawable.icon;
            // A boolean resource switches the small icon; the large icon is always
            // R.drawable.icon.
            if (context.getResources().getBoolean(R.bool.is_teamreach)) {
                smallIcon = R.drawable.ic_notification;
            }

            // The cast needs R.drawable.icon to resolve to a BitmapDrawable; any other drawable
            // type throws ClassCastException here.
            Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon)).getBitmap();

            // The title is always the app name, and the subtitle serves as both the collapsed text
            // and the expanded big text.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.default_notification_channel_id)).setContentIntent(pendingIntent)
                    .setLargeIcon(bm)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setSmallIcon(smallIcon)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(_message.getSubtitle())
                    .setChannelId(context.getResources().getString(R.string.default_notification_channel_id))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(_message.getSubtitle()));

            // This is the same condition that chose PendingMembersActivity, so the buttons appear
            // only on notifications that open that screen.
            if (_message.getType() == 1 && groupSettings != null && groupSettings.getGroupType() != null && groupSettings.getGroupType().equals("2")) {
                // The one Intent is changed twice in order: it is set to APPROVE with status 1 and
                // captured, then set to REJECT with status 2 and captured again. The differing
                // actions keep these two PendingIntents, and the content one built with no action,
                // distinct despite the shared request code. The accept intent must therefore be
                // captured before the Intent is changed for reject.
                intent.putExtra("key_approval_status", 1);
                intent.setAction("APPROVE");
                PendingIntent acceptIntent = stackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action action =
                        new NotificationCompat.Action.Builder(R.drawable.btn_accept,
                                context.getResources().getString(R.string.accept), acceptIntent).build();

                intent.putExtra("key_approval_status", 2);
                intent.setAction("REJECT");
                PendingIntent rejectIntent = stackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action action1 =
                        new NotificationCompat.Action.Builder(R.drawable.btn_decline,
                                context.getResources().getString(R.string.reject), rejectIntent).build();

                notificationBuilder.addAction(action);
                notificationBuilder.addAction(action1);
            }

            Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if (codeSegmentId != -1 && codeSegmentId != 0) {
                intent.putExtra("guid", _message.getItemguid());
            }

            // Posting under the freshly incremented id gives each message its own notification
            // instead of replacing the previous one.
            notificationManager.notify(NOTIFICATION_ID, notification);

            // A zero or negative badge count leaves the badge as it was.
            if (_message.getBadgecount() > 0) {
                ApplicationController.setBadge(_message.getBadgecount());
            }
        }
    }

    /**
     * Routes by code segment id and URL instead of group data. Unlike sendNotification, it posts
     * even with an empty subtitle, adds no actions and leaves the badge alone.
     */
    public static void sendDenaliNotification(Context context, FCMMessage _message) {
        if (_message != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = null;
            PendingIntent pendingIntent = null;

            int codeSegmentId = -1;
            if (_message != null && _message.getCodesegmentid() != null
                    && !_message.getCodesegmentid().equals("") && !_message.getUrl().equalsIgnoreCase("null")) {
                try {
                    codeSegmentId = Integer.parseInt(_message.getCodesegmentid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    codeSegmentId = -1;
                }
            }
            // A parsed segment id lets ActivityPicker choose the screen. Otherwise a URL that is
            // non-empty and not "null" opens URLWebViewAPI, and anything else opens the Mirivex
            // activity. For example, a segment id of "abc" fails to parse and becomes -1, so a
            // message with a non-empty URL opens the web view. getUrl() must be non-null for the
            // length check.
            intent = (codeSegmentId != -1) ?
                    ActivityPicker.pickActivity(context,
                            codeSegmentId,
                            ActivityPicker.NOT_VALID,
                            _message.getUrl(),
                            _message.getTitle(),
                            null) :
                    (_message.getUrl().length() != 0 && !_message.getUrl().equalsIgnoreCase("null")) ?
                            new Intent(context, URLWebViewAPI.class) : new Intent(context, Mirivex.class);
            // The URL and a "gcm" guid are added only when no segment id was parsed; a segment
            // route gets the URL through pickActivity instead.
            if (_message.getUrl().length() != 0 && !_message.getUrl().equalsIgnoreCase("null") && codeSegmentId == -1) {
                intent.putExtra("Url", _message.getUrl());
                intent.putExtra("guid", "gcm");
            }

            // These known segment ids keep the picked intent's extras but redirect it to a fixed
            // screen with a feed URL built from a string resource.
            if (codeSegmentId == ActivityPicker.NOTIFICATIONS) {
                intent.setClass(context, NotificationLanding.class);
                intent.putExtra("Title", context.getString(R.string.notifications));
            } else if (codeSegmentId == ActivityPicker.CAMPUS_NEWS) {
                intent.setClass(context, NewsDetails.class);
                intent.putExtra("feedURL", (Utils.buildFeedUrl(context, R.string.newsFeed)));
                intent.putExtra("TitleBarName", _message.getTitle());
            } else if (codeSegmentId == ActivityPicker.CALENDAR) {
                intent.setClass(context, CalendarDetails.class);
                intent.putExtra("feedURL", (Utils.buildFeedUrl(context, R.string.calendarFeed)));
                intent.putExtra("TitleBarName", _message.getTitle());
            } else if (codeSegmentId == ActivityPicker.ATHLETICS) {
                // getCodeidentifier() must be non-null here. Both athletics screens use the same
                // entry feed, and any other identifier keeps the class ActivityPicker chose.
                if (_message.getCodeidentifier().equals("athletics_news")) {
                    intent.setClass(context, NewsDetails.class);
                    intent.putExtra("feedURL", (Utils
                            .buildFeedUrl(context, R.string.athleticsEntryFeed)));
                    intent.putExtra("TitleBarName", _message.getTitle());
                } else if (_message.getCodeidentifier().equals("athletics_schedule")) {
                    intent.setClass(context, ScheduleEvent.class);
                    intent.putExtra("feedURL", (Utils
                            .buildFeedUrl(context, R.string.athleticsEntryFeed)));
                    intent.putExtra("TitleBarName", _message.getTitle());
                }
            }
            // This extra is added before the PendingIntent is built, so the item guid reaches the
            // opened screen; ids -1 and 0 carry none.
            if (codeSegmentId != -1 && codeSegmentId != 0) {
                intent.putExtra("guid", _message.getItemguid());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(getNotificationChannel(context));
            }

            // Unlike sendNotification, only the main screen's parents precede the target here,
            // with no GroupListActivity.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            try {
                ClassLoader classLoader = ApplicationController.class.getClassLoader();
                Class<?> aClass = classLoader.loadClass(Utils
                        .switchMainScreen(ApplicationController.getInstance(), context,
                                ApplicationController.isInPrimaryUI()).getComponent().getClassName());
                stackBuilder.addParentStack(aClass);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            stackBuilder.addNextIntent(intent);

            intent.putExtra("SystemTime", System.currentTimeMillis());
            // These are the same shared counters sendNotification bumps, so the two FCMMessage
            // methods draw from one sequence of ids and request codes.
            REQUEST_CODE++;
            NOTIFICATION_ID++;
            intent.putExtra("key_notification_id", NOTIFICATION_ID);
            pendingIntent = stackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

            int smallIcon = R.drawable.icon;
            if (context.getResources().getBoolean(R.bool.is_teamreach)) {
                smallIcon = R.drawable.ic_notification;
            }

            Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon)).getBitmap();

            Notification notification = new NotificationCompat.Builder(context, context.getResources().getString(R.string.default_notification_channel_id)).setContentIntent(pendingIntent)
                    .setLargeIcon(bm)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setSmallIcon(smallIcon)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(_message.getSubtitle())
                    .setChannelId(context.getResources().getString(R.string.default_notification_channel_id))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(_message.getSubtitle())).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Builds the app's one channel from string resources with high importance. It returns null
     * below Android O, which callers avoid by calling it only on O and later.
     */
    private static NotificationChannel getNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(description);

            return channel;
        }
        return null;
    }


}
