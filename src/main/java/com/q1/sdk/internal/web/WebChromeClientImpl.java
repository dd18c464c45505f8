/*
 * Passes a WebView's page title and load progress to a WebEventListener, such as WebActivity, and
 * then runs the default WebChromeClient handling.
 */
package com.q1.sdk.internal.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientImpl extends WebChromeClient {

  WebViewFragment.WebEventListener listener;

  public WebChromeClientImpl(WebViewFragment.WebEventListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    // The constructor accepts null, so the listener is checked on every event. With no listener,
    // only the default handling runs.
    if (listener != null) {
      listener.onTitleReceived(title);
    }
    super.onReceivedTitle(view, title);
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    if (listener != null) {
      listener.onProgressChanged(newProgress);
    }
    super.onProgressChanged(view, newProgress);
  }
}
