/*
 * List row that holds one footer string, fixed when it is constructed.
 */
package com.mirivex.groupchat.mvp.data;

public class FooterItem implements ListItem {

    private String footer;

    public FooterItem(String footer) {
        this.footer = footer;
    }

    public String getFooter() {
        return footer;
    }
}
