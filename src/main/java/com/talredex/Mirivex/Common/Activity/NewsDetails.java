package com.talredex.Mirivex.Common.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

/**
 * Forwards to the text or web view of the news details, depending on whether accessibility is enabled
 */
public class NewsDetails extends BaseActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same intent, with all its extras, is re-targeted. finish() takes this forwarding
        // screen off the back stack, so no result ever comes back to it.
        if (ApplicationController.isAccessibilityEnabled()) {
            Intent intent = getIntent();
            intent.setClass(this, NewsDetailsTextView.class);
            this.startActivityForResult(intent, 0);
            finish();
        } else {
            Intent intent = getIntent();
            intent.setClass(this, NewsDetailsWebView.class);
            this.startActivityForResult(intent, 0);
            finish();
        }
    }
}
