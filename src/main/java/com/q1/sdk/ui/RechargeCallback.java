package com.q1.sdk.ui;

/**
 * onClose is called with true when the recharge page closes its window.
 */
interface RechargeCallback {

    /**
     * 关闭
     *
     * @param close = true
     */
    void onClose(boolean close);

    /**
     * 支付结果通知
     *
     * @param code        pay result code
     * @param stringResid string resource of the result message
     */
    void onPayResult(int code, int stringResid);
}
