/*
 * Holds a notification count response: two counts kept as strings with no parsing, plus a server
 * timestamp as a long. Every member is a plain accessor with no validation.
 */
package com.talredex.Mirivex.Notifications.Model;

public class NotificationCountResponse {

    private String precount;
    private String postcount;
    private long server_timestamp;

    public String getPrecount() {
        return precount;
    }

    public void setPrecount(String precount) {
        this.precount = precount;
    }

    public String getPostcount() {
        return postcount;
    }

    public void setPostcount(String postcount) {
        this.postcount = postcount;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
    }
}
