package com.q1.sdk.ui;

import android.webkit.WebViewClient;

/**
 * The pay page's WebViewClient; the page overrides what it handles and keeps the platform default
 * for the rest, as SdkWebChromeClient does for the chrome client.
 */
public class SdkWebViewClient extends WebViewClient {
}
