package com.talredex.Mirivex.pkard;

import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

/**
 * Opens a PKard secured link ("Link", "Title") in the app's web view.
 */
public class PkardWebViewActivity extends URLWebViewAPI {
}
