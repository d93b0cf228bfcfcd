/*
 * List row that holds one header string, fixed when it is constructed.
 */
package com.mirivex.groupchat.mvp.data;

public class HeaderItem implements ListItem {

    private String header;

    public HeaderItem(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
