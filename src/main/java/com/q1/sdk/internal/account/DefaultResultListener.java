/*
 * Hides the loading dialog whenever a reply arrives; for coded results it also passes the message
 * resource to AccountUtils.handleResultCode.
 */
package com.q1.sdk.internal.account;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

/**
 * 默认的结果监听器，处理网络请求结束后需要隐藏 Loading 的逻辑
 */
public class DefaultResultListener implements ResultListener {

    @Override
    public void onJson(JSONObject jsonObject) {
        DialogManager.dismissLoading();

    }

    @Override
    public void onResult(int code, int resId) {
        DialogManager.dismissLoading();
        AccountUtils.handleResultCode(resId);
    }
}
