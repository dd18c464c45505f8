// Stand-in for ByteDance AppLog's game events: they are kept in AppLog.EVENTS.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.EVENTS.add("register " + method + " " + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.EVENTS.add("login " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.EVENTS.add("purchase " + currency + " " + currencyAmount + " " + isSuccess);
    }
}
