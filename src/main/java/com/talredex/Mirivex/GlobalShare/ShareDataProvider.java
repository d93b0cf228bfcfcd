/*
 * Supplies the dialog title, the content to share, and which channels the share dialog should
 * offer.
 */
package com.talredex.Mirivex.GlobalShare;

import com.talredex.Mirivex.GlobalShare.Model.ShareData;

public interface ShareDataProvider {

    String getDialogTitle();

    ShareData getData();

    boolean isFacebookEnabled();

    boolean isTwitterEnabled();

    boolean isEmailEnabled();

    boolean isSMSEnabled();
}
