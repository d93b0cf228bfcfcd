/*
 * Keeps URLWebViewAPISdk8's behaviour and routes the on-screen back control to its goBack.
 */
package com.talredex.Mirivex.WebView.Activity;

import android.view.View;

public class URLWebViewAPISdk14 extends URLWebViewAPISdk8 {
    @Override
    protected void onBackButtonPressed(View view)
    {
        goBack();
    }
}
