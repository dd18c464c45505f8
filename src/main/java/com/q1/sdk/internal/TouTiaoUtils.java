/*
 * Wraps the AppLog analytics library. initTouTiao sets it up once from the app id in AppConfig,
 * and the event methods forward to it only after that succeeds. The initialized flag is the shared
 * gate, so every event call is a silent no-op when the app id is absent or the library is not on
 * the classpath. The oaid reported by the library is cached in memory and in PrefsCache.
 */
package com.q1.sdk.internal;

import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.config.PrefsCache;

import java.util.HashMap;

/**
 * 头条上报工具类
 */
public class TouTiaoUtils {

    public static final String TAG = "TouTiaoUtils";

    private boolean initialized = false;
    private String oaid;

    /**
     * Holder idiom: the single instance is created lazily and thread-safely when instance() is
     * first called.
     */
    private static class InstanceHolder {
        private static final TouTiaoUtils instance = new TouTiaoUtils();
    }

    public static TouTiaoUtils instance() {
        return InstanceHolder.instance;
    }

    public void initTouTiao() {
        String aid = AppConfig.getToutiaoAppId();
        if (TextUtils.isEmpty(aid)) {
            SdkLog.info("未在AndroidManifest配置 Q1_TOUTIAO_APPID");
            return;
        }
        try {
            // Probes for the library class. When it is absent, the exception is caught below, a
            // message is logged and initialized stays false.
            Class.forName("com.bytedance.applog.InitConfig");

            SdkLog.info("initTouTiao aid:" + aid);
            InitConfig config = new InitConfig(aid, "toutiao");
            SdkManager manager = SdkManager.getInstance();
            AppLog.setEnableLog(manager.isDebug());
            config.setEnablePlay(true);
            // Needs SdkManager to already hold the activity.
            AppLog.init(manager.getActivity().getApplicationContext(), config);
            SdkLog.debug("[头条初始化成功]");
            // Set before the header and oaid observer are installed, so event calls are enabled
            // even if those later steps throw.
            initialized = true;

            HashMap map = new HashMap();
            map.put("q1_uuid", Q1PlatformSDK.uuid());
            AppLog.setHeaderInfo(map);

            AppLog.setOaidObserver(new IOaidObserver() {
                @Override
                public void onOaidLoaded(IOaidObserver.Oaid loaded) {
                    oaid = loaded.id;
                    PrefsCache.putString("q1_toutiao_oaid", oaid);
                    SdkLog.debug("onOaidLoaded oaid: " + TouTiaoUtils.this.oaid);
                }
            });
        } catch (Exception e) {
            SdkLog.info("头条SDK没有集成");
        }
    }

    public void setPurchase(int num) {
        if (initialized) {
            // Only num varies; all other arguments are fixed.
            GameReportHelper.onEventPurchase("","", "", 1, "", "\u00a5", true, num);
        }
    }

    public void setRegister(boolean success) {
        if (initialized) {
            SdkLog.debug("toutiao register");
            GameReportHelper.onEventRegister("userRegister", success);
        }
    }

    public void setLogin(boolean success) {
        if (initialized) {
            SdkLog.debug("toutiao login");
            GameReportHelper.onEventLogin("userLogin", success);
        }
    }

    public void onResume() {
        if (initialized) {
            AppLog.onEventV3("onResume");
        }
    }

    public void onPause() {
        if (initialized) {
            AppLog.onEventV3("onPause");
        }
    }

    public String getOaid() {
        // Falls back to the value cached by an earlier onOaidLoaded, possibly from a previous run,
        // when this run's oaid has not arrived yet.
        return TextUtils.isEmpty(oaid) ? PrefsCache.getString("q1_toutiao_oaid") : oaid;
    }

    public boolean isTtInit() {
        return initialized;
    }

}
