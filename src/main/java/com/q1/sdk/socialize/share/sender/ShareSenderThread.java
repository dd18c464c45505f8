/*
 * A thread that reports its content once as progress and then ends. The callback's onProgress runs
 * on this new thread, not on the caller's.
 */
package com.q1.sdk.socialize.share.sender;

/**
 * ThreadShareSender 的发送线程。
 * Success was already reported before the thread starts, so only progress can follow. The SDK has no
 * transport of its own for the content, so the thread reports it as progress; the path is not used.
 */
public class ShareSenderThread extends Thread {
    private final String content;
    private final ShareSender.Callback callback;

    public ShareSenderThread(String content, String path, ShareSender.Callback callback) {
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void run() {
        // With a null callback the thread does nothing.
        if (callback != null) {
            callback.onProgress(content);
        }
    }
}
