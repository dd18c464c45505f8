/*
 * Declares the calls a WebView page's JavaScript can make once an instance is added as a
 * JavaScript interface. Every parameter is an int or a String, the types such calls can carry.
 */
package com.q1.sdk.internal.web;

import android.webkit.JavascriptInterface;

public class JavascriptBridge {

  @JavascriptInterface
  public void login(int type) {
  }

  @JavascriptInterface
  public void shareWithType(int type, String base64pic) {
  }

  @JavascriptInterface
  public void refresh() {
  }

  @JavascriptInterface
  public void back() {
  }

  @JavascriptInterface
  public void share(String content) {
  }

  @JavascriptInterface
  public void close() {
  }

  @JavascriptInterface
  public void openAPP(String path) {
  }

  @JavascriptInterface
  public void copyClipData(String desc) {
  }

  @JavascriptInterface
  public void openWeChatApplet(String userName, String path) {
  }

  @JavascriptInterface
  public void openWeChatAppletV2(String userName, String path, int type) {
  }
}
