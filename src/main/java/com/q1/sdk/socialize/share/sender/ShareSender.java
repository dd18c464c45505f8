package com.q1.sdk.socialize.share.sender;

import android.content.Context;

import com.q1.sdk.socialize.share.core.exception.ShareException;

/**
 *
 * 分享发送器。
 *
 */
public interface ShareSender {
    /**
     * 发送回调
     */
    public interface Callback {
        /**
         * 发送成功
         */
        void onSuccess();

        /**
         * 发送失败。
         * @param error 错误消息
         */
        void onFailure(String error);

        /**
         * 分享进度
         */
        void onProgress(String progress);
    }
    /**
     * @param callback 发送结果回调
     */
    void send(Context ctx, String content, String path, Callback callback) throws ShareException;

}
