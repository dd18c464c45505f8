/*
 * Decides, link by link, whether the WebView loads a URL itself. Non-http schemes, links from a
 * view with no current URL, and same-host links stay in the view. Other http and https links go to
 * an outside app through an ACTION_VIEW intent.
 */
package com.q1.sdk.internal.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.q1.sdk.internal.AccountUtils;

/**
 * Keeps the web page's links on its own host inside the fragment's WebView. An http link to
 * another site opens in the browser, away from the page's bridge.
 */
public class WebViewClientImpl extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // startsWith("http") covers https too; returning false lets the WebView load the URL
        // itself.
        if (!url.startsWith("http") || view.getUrl() == null || AccountUtils.isSameHost(view.getUrl(), url)) {
            return false;
        }
        // NEW_TASK lets the start work from a context that may not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app can handle the link it is dropped, and true is still returned, so the
        // WebView does not load it either.
        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
            view.getContext().startActivity(intent);
        }
        return true;
    }
}
