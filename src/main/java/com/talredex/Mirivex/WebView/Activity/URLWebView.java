/*
 * Adds nothing to URLWebViewAPI; StaticWebView opens it by this name for tapped links.
 */
package com.talredex.Mirivex.WebView.Activity;

public class URLWebView extends URLWebViewAPI{

}
