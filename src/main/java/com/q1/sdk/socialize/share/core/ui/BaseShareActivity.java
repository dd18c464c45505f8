/*
 * A subclass supplies the app id. The page lives only long enough for the opensdk to parse the
 * intent and call onReq or onResp, and each of those finishes it. A result reaches ShareClient
 * only through onResp.
 */
package com.q1.sdk.socialize.share.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.q1.sdk.socialize.share.core.ShareClient;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面的基类：把 WeChat 启动本页的 intent 交给 opensdk，分享结果交回 ShareClient。
 */
public abstract class BaseShareActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created with the subclass's id when the page is created, and onNewIntent
        // reuses it.
        api = WXAPIFactory.createWXAPI(this, getAppId());
        // An intent that did not come from WeChat has nothing to deliver, so the page closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the page is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    protected abstract String getAppId();

    @Override
    public void onReq(BaseReq req) {
        // Requests that WeChat starts are not handled; the page only closes.
        finish();
    }

    /**
     * 分享结果
     */
    @Override
    public void onResp(BaseResp resp) {
        ShareClient.getInstance().onWeixinResp(resp);
        finish();
    }
}
