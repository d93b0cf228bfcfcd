package com.mirivex.groupchat.dependency.GlobalShare;

import com.mirivex.groupchat.dependency.GlobalShare.Model.ShareData;

/**
 * Interface to be used to provide the data to share via the GlobalShareDialog
 */
public interface ShareDataProvider {
    /**
     * This title is used for the share dialog and also for the More chooser.
     */
    String getDialogTitle();

    ShareData getData();

    /**
     * These flags are read once, when GlobalShareDialog is constructed.
     */
    boolean isFacebookEnabled();

    boolean isTwitterEnabled();

    boolean isEmailEnabled();

    boolean isSMSEnabled();
}
