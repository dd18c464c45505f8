/*
 * The same callback object is handed to the thread. A null callback skips only the immediate
 * success call, and the thread still starts.
 */
package com.q1.sdk.socialize.share.sender;

/**
 * 先回调成功，再由 ShareSenderThread 在线程中发送
 */
public class ThreadShareSender extends ShareSenderBase {

	@Override
	protected void doSend(String content, String path, ShareSender.Callback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
        new ShareSenderThread(content, path, callback).start();

	}
}
