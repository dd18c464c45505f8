/*
 * Immutable settings read by ShareClient: the sender that runs before every share, and the WeChat
 * app id used to create and register the opensdk API. The config is built through Builder. Values
 * set on the builder after build do not reach a config already built, and unset values stay null.
 */
package com.q1.sdk.socialize.share.core;

import android.content.Context;

import com.q1.sdk.socialize.share.sender.ShareSender;

/**
 * 分享配置
 */
public class ShareConfig {
    private final ShareSender shareSender;
    private final String weixinAppId;

    private ShareConfig(Builder builder) {
        this.shareSender = builder.shareSender;
        this.weixinAppId = builder.weixinAppId;
    }

    public ShareSender getShareSender() {
        return shareSender;
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    /**
     * Each setter returns the builder for chaining; when a value is set twice, the last one wins.
     */
    public static class Builder {
        private ShareSender shareSender;
        private String weixinAppId;

        /**
         * The context is not kept; ShareClient uses the Activity passed to share().
         */
        public Builder(Context context) {
        }

        public Builder setShareSender(ShareSender shareSender) {
            this.shareSender = shareSender;
            return this;
        }

        /**
         * No QQ SDK is served, so QQ and Qzone are reported unsupported and the id is not kept.
         */
        public Builder setQqAppId(String qqAppId) {
            return this;
        }

        public Builder setWeixinAppId(String weixinAppId) {
            this.weixinAppId = weixinAppId;
            return this;
        }

        /**
         * No Weibo SDK is served, so Weibo is reported unsupported and these values are not kept.
         */
        public Builder setWeiboConfig(String appKey, String redirectUrl, String scope) {
            return this;
        }

        /**
         * No field is checked here. A missing sender or app id shows up only when ShareClient uses
         * it.
         */
        public ShareConfig build() {
            return new ShareConfig(this);
        }
    }
}
