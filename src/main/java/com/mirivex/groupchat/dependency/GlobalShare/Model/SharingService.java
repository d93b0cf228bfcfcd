package com.mirivex.groupchat.dependency.GlobalShare.Model;

/**
 * Data Model for a Sharing Service
 */
public class SharingService {
    /**
     * icon is a drawable resource id. nameService is both the shown title and the key the dialog
     * matches taps against.
     */
    public SharingService(int icon, String nameService) {
        this.icon = icon;
        this.nameService = nameService;
    }

    public int icon = 0;
    public String nameService = "";
}
