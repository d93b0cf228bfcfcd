package com.mirivex.groupchat.mvp.data;

/**
 * List row that holds only its subscribe text.
 */
public class SubscribeItem implements ListItem {

    private String subscribe;

    public SubscribeItem(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getSubscribe() {
        return subscribe;
    }
}
