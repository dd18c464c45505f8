// Stand-in for ByteDance AppLog, an ad-attribution service that is not rebuilt: it keeps the
// events it is given in EVENTS and hands an OAID made from the device's ANDROID_ID to its observer.
package com.bytedance.applog;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AppLog {
    public static final List<String> EVENTS = new ArrayList<String>();
    private static String oaid;

    public static void setEnableLog(boolean enable) {
    }

    public static void init(Context context, InitConfig config) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        oaid = UUID.nameUUIDFromBytes(("applog" + androidId).getBytes()).toString();
        EVENTS.add("init " + config.aid + " " + config.channel);
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        EVENTS.add("header " + header);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        observer.onOaidLoaded(new IOaidObserver.Oaid(oaid));
    }

    public static void onEventV3(String event) {
        EVENTS.add(event);
    }
}
