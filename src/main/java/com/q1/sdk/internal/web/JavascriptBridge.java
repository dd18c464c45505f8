package com.q1.sdk.internal.web;

import android.webkit.JavascriptInterface;

public class JavascriptBridge {

  @JavascriptInterface
  public void login(int type) {
  }

  @JavascriptInterface
  public void shareWithType(int share_type, String share_url_id) {
  }

  @JavascriptInterface
  public void refresh() {
  }

  @JavascriptInterface
  public void back() {
  }

  @JavascriptInterface
  public void share(String share_url_id) {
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
  public void openWeChatApplet(String appId, String path) {
  }

  @JavascriptInterface
  public void openWeChatAppletV2(String path, String appId, int shareCode) {
  }
}
