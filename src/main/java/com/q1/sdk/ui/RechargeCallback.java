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
     * Dimensions 变化通知
     *
     * @param width  width
     * @param height height
     */
    void onDimensionsChanged(int width, int height);
}
