/*
 * Supplies share content and channel flags to the global share flow. When the useShareFeed boolean
 * resource is true, getData returns whatever ShareData was supplied, which can be null. Otherwise
 * it builds one from string resources on first call and reuses it. Facebook, Twitter, email and
 * SMS are all reported as enabled.
 */
package com.talredex.Mirivex.Common;

import android.content.Context;

import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.R;

public class ShareAppData implements ShareDataProvider {
    
    private Context context;
    private ShareData data;
    
    public ShareAppData(Context context) {        
        this.context = context;
    }

    /**
     * Data given here or through setShareData is returned as is and never filled from resources.
     */
    public ShareAppData(Context context, ShareData data) {
        this.context = context;
        this.data = data;
    }

    public void setShareData(ShareData shareData) {
        this.data = shareData;
    }

    @Override
    public ShareData getData() {
        // With the share feed in use, no default is built, so data is null until one is set.
        if (context.getResources().getBoolean(R.bool.useShareFeed))
            return data;

        // Built once on first call when no data was supplied; later calls return the same object.
        if (data == null) {
            data = new ShareData();
            data.setName(context.getResources().getString(R.string.share_title));
            data.setDescription(context.getResources().getString(R.string.share_description));
            data.setUrlImgThumbnail(context.getResources().getString(R.string.share_thumbnail));
            data.setUrlResource(context.getResources().getString(R.string.share_url_resource));
            data.setTwitterMessage(context.getResources().getString(R.string.bodyShort));
            data.setEmailBody(context.getResources().getString(R.string.body));
            data.setEmailSubject(context.getResources().getString(R.string.subject));
        }

        return data;
    }

    @Override
    public String getDialogTitle() {
        return context.getResources().getString(R.string.shareAppTitle);
    }
    
    @Override
    public boolean isFacebookEnabled() {
        return true;
    }

    @Override
    public boolean isTwitterEnabled() {
        return true;
    }

    @Override
    public boolean isEmailEnabled() {
        return true;
    }

    @Override
    public boolean isSMSEnabled() {
        return true;
    }
    
}
