/*
 * This is the sender installed by ShareHelper. doSend ignores content and path, and reports
 * success at once when a callback is given.
 */
package com.q1.sdk.socialize.share;

import com.q1.sdk.socialize.share.sender.ShareSender;
import com.q1.sdk.socialize.share.sender.ShareSenderBase;

/**
 * 只回调成功，不实际发送
 */
public class SimpleShareSender extends ShareSenderBase {
    @Override
    protected void doSend(String content, String path, ShareSender.Callback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
