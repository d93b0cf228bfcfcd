/*
 * Holds integer request codes sent as ResultReceiver result codes.
 */
package com.talredex.Mirivex.Notifications;

public class RequestTypes {
    public static final int NOTIFICATION_COUNT = 1;
}
