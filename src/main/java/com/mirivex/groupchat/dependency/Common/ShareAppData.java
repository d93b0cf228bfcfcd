/*
 * Supplies share content and options to the global share feature. getData returns the data given
 * to a constructor or to setShareData. When the useShareFeed boolean resource is false and no data
 * exists yet, getData builds a ShareData from string resources and keeps it. Email, SMS and
 * Twitter are offered and Facebook is not. The dialog title comes from a resource or from
 * setDialogTitle.
 */
package com.mirivex.groupchat.dependency.Common;

import android.content.Context;

import com.mirivex.groupchat.dependency.GlobalShare.Model.ShareData;
import com.mirivex.groupchat.dependency.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.R;

public class ShareAppData implements ShareDataProvider {
    private Context context;
    private ShareData data;
    private String mTitle;

    /**
     * With this constructor the data and the dialog title stay null until their setters are
     * called.
     */
    public ShareAppData(Context context) {
        this.context = context;
    }

    public ShareAppData(Context context, ShareData data)
    {
        this.context = context;
        this.data = data;
        mTitle = context.getResources().getString(R.string.shareAppTitle);
    }

    public void setShareData(ShareData data)
    {
        this.data = data;
    }

    @Override
    public ShareData getData() {
        //Return valid share data here; without a share feed it is built from resources

        if(!context.getResources().getBoolean(R.bool.useShareFeed))
        {
            // Built once and stored in the field, so later calls return the same object. When
            // useShareFeed is true, the data is returned as is, even if null.
            if(data == null) {
                data = new ShareData();
                data.setName(context.getResources().getString(R.string.share_title));
                data.setDescription(context.getResources().getString(R.string.share_description));
                data.setUrlImgThumbnail(context.getResources().getString(R.string.share_thumbnail));
                data.setUrlResource(context.getResources().getString(R.string.share_url_resource));
                data.setTwitterMessage(context.getResources().getString(R.string.bodyShort));

                data.setEmailBody(context.getResources().getString(R.string.body));
                data.setEmailSubject(context.getResources().getString(R.string.subject));
            }
        }
        return data;
    }

    @Override
    public boolean isEmailEnabled() {
        return true;
    }

    @Override
    public boolean isSMSEnabled() {
        return true;
    }

    @Override
    public boolean isTwitterEnabled() {
        return true;
    }

    @Override
    public boolean isFacebookEnabled() {
        return false;
    }

    /**
     * The title for the dialog window
     */
    @Override
    public String getDialogTitle() {
        return mTitle;    }

    public void setDialogTitle(String title) {
        this.mTitle = title;
    }
}
