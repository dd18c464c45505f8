/*
 * Template for senders. send rejects a null context with ShareException, then passes only the
 * content, path and callback to doSend, so subclasses never see the context.
 */
package com.q1.sdk.socialize.share.sender;

import android.content.Context;

import com.q1.sdk.socialize.share.core.exception.ShareException;

/**
 * 发送器基类：检查参数后交给 doSend
 */
public abstract class ShareSenderBase implements ShareSender {

    @Override
    public void send(Context ctx, String content, String path, Callback callback) throws ShareException {
        if (ctx == null) {
            throw new ShareException("context is null");
        }
        doSend(content, path, callback);
    }

    protected abstract void doSend(String content, String path, ShareSender.Callback callback);
}
