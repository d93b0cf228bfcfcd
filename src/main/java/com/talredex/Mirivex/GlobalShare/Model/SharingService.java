/*
 * Pairs a drawable resource id with the label that a share-list row shows and is matched by.
 */
package com.talredex.Mirivex.GlobalShare.Model;

public class SharingService {

    public int icon;
    public String nameService;

    public SharingService(int icon, String nameService) {
        super();
        this.icon = icon;
        this.nameService = nameService;
    }

}
