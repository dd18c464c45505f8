/*
 * Methods exposed to JavaScript running in a WebView; the @JavascriptInterface annotation is what
 * lets page script call each one. As shown, each method ignores its arguments: the int methods
 * return 1 and the void methods have empty bodies.
 */
package com.q1.sdk.ui;

import android.webkit.JavascriptInterface;

public class JsBridge {

    @JavascriptInterface
    public int uppay(String content) {
        return 1;
    }

    @JavascriptInterface
    public int loginCallback(String content) {
        return 1;
    }

    @JavascriptInterface
    public void login(int flag) {

    }

    @JavascriptInterface
    public void refresh() {

    }

    @JavascriptInterface
    public void openWeChatApplet(String userName, String path, int type) {

    }

    @JavascriptInterface
    public void openWeChatApplet(String userName, String path) {

    }

    @JavascriptInterface
    public void share(String shareInfo) {

    }

    @JavascriptInterface
    public int remberUserName(String userName) {
        return 1;
    }

    @JavascriptInterface
    public void close() {

    }

    @JavascriptInterface
    public void openAPP(String url) {

    }

    @JavascriptInterface
    public void back() {

    }

    @JavascriptInterface
    public void copyClipData(String content) {

    }

    @JavascriptInterface
    public void shareWithType(int shareType, String description) {

    }
}
