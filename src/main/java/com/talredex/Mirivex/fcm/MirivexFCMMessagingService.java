/*
 * Handles incoming Firebase messages. A notification payload becomes a notification titled with
 * the app name. Each data payload value is URL-decoded, parsed from JSON into an FCMMessage and
 * routed. Without a saved group uid or a group id in the message, it is shown only when its
 * instance id and name match this install. Otherwise it is filtered by uid and broadcast to
 * whichever open screen tracks that group, or else handled by message type. The routing reads and
 * writes static state on ApplicationController and Constants.
 */
package com.talredex.Mirivex.fcm;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.net.URLDecoder;
import java.util.Map;

import timber.log.Timber;

public class MirivexFCMMessagingService extends FirebaseMessagingService {

    /**
     * The data and notification payloads are handled independently, so a message carrying both
     * produces both results.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Timber.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Timber.d("Message data payload: " + remoteMessage.getData());

            prepareNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Timber.d("Message Notification Body: " + remoteMessage.getNotification().getBody());

            String notificationtitle = getResources().getString(R.string.app_name);
            String notificationBody = remoteMessage.getNotification().getBody();
            NotificationUtils.sendNotification(this, notificationtitle, notificationBody);
        }
    }

    private void prepareNotification(Map<String, String> data) {
        // Reloaded on every message so that routing sees the current login; a null uid sends each
        // entry down the instance branch.
        Constants.GroupUID = DataManager.getInstance().getString("key_uid", null);

        // Each entry is parsed on its own, but the returns below leave the whole method, so
        // entries after a null parse or a discarded uid are never handled.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();

            Timber.d("Key: " + key);

            if (key != null && value != null) {
                key.toString();

                // Any exception from decoding, parsing or notifying is swallowed by the empty
                // catch, and the loop moves on to the next entry.
                try {
                    String message = value.toString();
                    // A value such as %7B...%7D is decoded back to a JSON object before Gson reads
                    // it.
                    message = URLDecoder.decode(message, "UTF-8");
                    Timber.d("Message: " + message);

                    FCMMessage fcmMessage = new Gson().fromJson(message, FCMMessage.class);
                    // Gson returns null for empty input, which ends handling of all remaining
                    // entries.
                    if (fcmMessage == null) return;

                    Timber.d("This message is for this instance only");

                    String gid = fcmMessage.getGi();
                    String uid = fcmMessage.getUid();

                    if (TextUtils.isEmpty(Constants.GroupUID) || TextUtils.isEmpty(gid)) {

                        // With the empty default, an install that has never saved an InstanceId
                        // shows no notification from this branch.
                        String instanceId = DataManager.getInstance().getString("InstanceId", "");

                        if (!TextUtils.isEmpty(instanceId) && !TextUtils.isEmpty(fcmMessage.getInstanceId())) {
                            if (fcmMessage.getInstanceId().equalsIgnoreCase(instanceId)) {
                                if (!TextUtils.isEmpty(fcmMessage.getInstanceName())) {
                                    if (fcmMessage.getInstanceName().equalsIgnoreCase(getString(R.string.instanceName))) {
                                        NotificationUtils.sendDenaliNotification(this, fcmMessage);
                                    }
                                }
                            }
                        }

                    } else {
                        // A message with a uid different from the saved one is dropped, while a
                        // message with an empty uid is let through.
                        if (!TextUtils.isEmpty(uid) && !uid.equals(Constants.GroupUID)) {
                            Timber.d("GCM Notification discarded for UID: " + uid);
                            return;
                        }

                        // Checked in this order: message list, comments, events, then members.
                        // Only the first match gets a broadcast carrying the gid, and no
                        // notification is posted for it.
                        if (ApplicationController.messageListGroupId != null && ApplicationController.messageListGroupId.equalsIgnoreCase(gid)) {
                            Intent intent = new Intent();
                            intent.putExtra("gid", gid);
                            intent.setAction("message_received");
                            sendBroadcast(intent);
                        } else if (ApplicationController.commentsGroupId != null && ApplicationController.commentsGroupId.equalsIgnoreCase(gid)) {
                            Intent intent = new Intent();
                            intent.putExtra("gid", gid);
                            intent.setAction("comments_received");
                            sendBroadcast(intent);
                        } else if (ApplicationController.eventsGroupId != null && ApplicationController.eventsGroupId.equalsIgnoreCase(gid)) {
                            Intent intent = new Intent();
                            intent.putExtra("gid", gid);
                            intent.setAction("new_event");
                            sendBroadcast(intent);
                        } else if (ApplicationController.membersGroupId != null && ApplicationController.membersGroupId.equalsIgnoreCase(gid)) {
                            Intent intent = new Intent();
                            intent.putExtra("gid", gid);
                            intent.setAction("new_member");
                            sendBroadcast(intent);
                        } else {
                            // Types 2 and 6 update the badge, notify and refresh the group list.
                            // Type 7 does the same without touching the badge. Any other type sets
                            // the message-update flag and notifies without a broadcast.
                            if (fcmMessage.getType() == 2) {
                                ApplicationController.setBadge(fcmMessage.getBadgecount());
                                NotificationUtils.sendNotification(this, fcmMessage);
                                Intent intent = new Intent();
                                intent.setAction("group_list");
                                sendBroadcast(intent);
                            } else if (fcmMessage.getType() == 6) {
                                ApplicationController.setBadge(fcmMessage.getBadgecount());
                                NotificationUtils.sendNotification(this, fcmMessage);
                                Intent intent = new Intent();
                                intent.setAction("group_list");
                                sendBroadcast(intent);
                            } else if (fcmMessage.getType() == 7) {
                                NotificationUtils.sendNotification(this, fcmMessage);
                                Intent intent = new Intent();
                                intent.setAction("group_list");
                                sendBroadcast(intent);
                            } else {
                                Constants.isMessageUpdate = true;
                                NotificationUtils.sendNotification(this, fcmMessage);
                            }
                        }
                    }
                } catch (Exception exception) {
                }
            }
        }
    }
}
