/*
 * Holds the status codes and the listener contract for one share. ShareClient reports onStart
 * first, then progress, and ends with success, error or cancel. The adapter folds those three
 * endings into one onComplete.
 */
package com.q1.sdk.socialize.share.core;

/**
 * 分享结果回调和状态码。
 */
public final class ShareCallback {

    /**
     * 分享成功，调用方以 200 判断成功
     */
    public static final int ST_CODE_SUCCESS = 200;
    /**
     * The listener's cancel method has no statusCode argument; the adapter supplies this code for
     * it.
     */
    public static final int ST_CODE_CANCEL = 201;
    public static final int ST_CODE_ERROR = 202;
    public static final int ST_CODE_NOT_INSTALLED = 203;
    /**
     * ShareClient reports this code for every platform except the two WeChat scenes.
     */
    public static final int ST_CODE_UNSUPPORTED = 204;

    private ShareCallback() {
    }

    public interface ShareListener {
        void onStart(SocializeMedia platform);

        void onProgress(SocializeMedia platform, String progress);

        void onSuccess(SocializeMedia platform, int statusCode);

        void onError(SocializeMedia platform, int statusCode, Throwable error);

        void onCancel(SocializeMedia platform);
    }

    /**
     * Success, error and cancel all end in onComplete with their status code.
     */
    public abstract static class ShareCallbackAdapter implements ShareListener {
        @Override
        public void onStart(SocializeMedia platform) {
        }

        @Override
        public void onProgress(SocializeMedia platform, String progress) {
        }

        @Override
        public void onSuccess(SocializeMedia platform, int statusCode) {
            onComplete(platform, statusCode, null);
        }

        @Override
        public void onError(SocializeMedia platform, int statusCode, Throwable error) {
            onComplete(platform, statusCode, error);
        }

        @Override
        public void onCancel(SocializeMedia platform) {
            onComplete(platform, ST_CODE_CANCEL, null);
        }

        /**
         * error is null for success and cancel. A cancel arrives with ST_CODE_CANCEL; for example,
         * a user backing out of WeChat arrives as 201.
         */
        protected abstract void onComplete(SocializeMedia platform, int statusCode, Throwable error);
    }
}
