package com.q1.sdk.internal.web;

import android.webkit.WebViewClient;

/**
 * Keeps the web page's links inside the fragment's WebView.
 */
public class WebViewClientImpl extends WebViewClient {
}
