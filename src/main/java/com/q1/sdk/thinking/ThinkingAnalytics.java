/*
 * Wraps the ThinkingData Android SDK in an eagerly created singleton that reports role creation,
 * login, level and VIP changes, renames, lifecycle and free-form events, and sets user properties.
 * init checks that the SDK class exists, sets enabled, and only then builds the SDK with the app
 * ID and server URL from app metadata. Each public method except getInstance, init and
 * getCommonProperties returns at once while enabled is false. Role events build a JSONObject from
 * getCommonProperties plus event fields and pass it to track. Errors inside the try blocks are
 * printed, not thrown.
 */
package com.q1.sdk.thinking;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.config.AppMetaData;
import com.q1.sdk.config.SensorsRoleStore;
import com.q1.sdk.config.TimeUtil;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.SdkLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//ThinkingData 数据展示
public class ThinkingAnalytics {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ThinkingAnalytics INSTANCE = new ThinkingAnalytics();
    /**
     * Null until init finds the SDK class; getSdk returns it as is.
     */
    private ThinkingAnalyticsSDK sdk;
    private boolean enabled = false;

    public static ThinkingAnalytics getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            // Throws ClassNotFoundException when the library is absent. enabled then stays false
            // and init returns before touching the SDK.
            Class.forName("cn.thinkingdata.android.ThinkingAnalyticsSDK");
            enabled = true;
        } catch (Exception exception) {
            enabled = false;
        }
        if (!enabled) {
            return;
        }
        // Uses the ThinkingData app ID and receiver URL read from app metadata.
        sdk = ThinkingAnalyticsSDK.sharedInstance(context, AppMetaData.getThinkingAppId(), AppMetaData.getThinkingUrl());
        SdkLog.debug("init ThinkingAnalyticsSDK ");
    }

    /**
     * 累加属性
     */

    public void userAdd(String key, long value) {
        if (!this.enabled) {
            return;
        }
        try {
            // Adds value to the numeric user property key.
            getSdk().user_add(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void userSet(String properties) {
        if (!this.enabled) {
            return;
        }
        try {
            // properties must be the text of a JSON object. A parse error is printed and nothing
            // is sent.
            getSdk().user_set(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void userSetValue(String key, Object value) {
        if (!this.enabled) {
            return;
        }
        try {
            // Wraps the single pair in a JSONObject so the object-based user_set can be used.
            // userSetOnceValue does the same for user_setOnce.
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            getSdk().user_set(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void userSetOnce(String properties) {
        if (!this.enabled) {
            return;
        }
        try {
            getSdk().user_setOnce(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void userSetOnceValue(String key, Object value) {
        if (!this.enabled) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            getSdk().user_setOnce(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void clearSuperProperties() {
        if (!this.enabled) {
            return;
        }
        getSdk().clearSuperProperties();
    }

    public void setSuperProperties(String properties) {
        if (!this.enabled) {
            return;
        }
        try {
            getSdk().setSuperProperties(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Sends first_* user properties with user_setOnce, which keeps values already set, so later
     * role creations do not change them. The timestamp key here is first_createtime. It then adds
     * currencyAmount to total_pay and tracks create_role directly with track. roleName, level and
     * vipLevel are not sent.
     */
    public void createRole(int serverId, String serverName, int roleId, String roleName, int level, int vipLevel, int currencyAmount, int UserId, String userName) {
        if (!this.enabled) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();

            properties.put("first_pid", AppConfig.getPid());
            properties.put("first_pid_name", AppConfig.getPidName());
            properties.put("first_server_id", serverId);    //分区ID
            properties.put("first_server_name", serverName); //分区名称
            properties.put("first_role_id", roleId);   //角色ID
            properties.put("first_createtime", TimeUtil.getCreateTime());   //角色创建时间
            properties.put("first_area_id", 100);
            properties.put("first_user_id", UserId);
            properties.put("first_user", userName);
            properties.put("first_game_id", AppConfig.getAppId());
            properties.put("first_radid", AppConfig.getRadId());
            properties.put("first_rsid", AppConfig.getRsId());
            getSdk().user_setOnce(properties);
            SdkLog.debug("setOnceUserProperties " + properties.toString());
            //总充值
            addTotalPay(currencyAmount);

            //客户端创角事件
            Map<String, Object> map = getCommonProperties();
            // Common properties go in first, so the event-specific puts below replace any stored
            // key with the same name.
            JSONObject props = new JSONObject(map);
            props.put("create_time", TimeUtil.getCreateTime());
            props.put("uuid", AccountUtils.getUuid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            getSdk().track("create_role", props);

            SdkLog.debug("createRole " + props.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Lifecycle events skip the common properties and send a lowercase pid with the device and
     * channel ids. on_start also carries the first-report flag from the role store.
     */
    public void onStart() {
        if (!this.enabled) {
            return;
        }
        try {
            JSONObject props = new JSONObject();
            props.put("pid", Q1PlatformSDK.pid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            props.put("uuid", AccountUtils.getUuid());

            props.put("isFirst", SensorsRoleStore.getReportIsFirst());

            trackEvent("on_start", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void onPause() {
        if (!this.enabled) {
            return;
        }
        try {
            JSONObject props = new JSONObject();
            props.put("pid", Q1PlatformSDK.pid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            props.put("uuid", AccountUtils.getUuid());
            trackEvent("on_pause", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onResume() {
        if (!this.enabled) {
            return;
        }
        try {
            JSONObject props = new JSONObject();
            props.put("pid", Q1PlatformSDK.pid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            props.put("uuid", AccountUtils.getUuid());
            trackEvent("on_resume", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * The debug line sits after the try block, so it logs the amount even when user_add threw.
     */
    public void addTotalPay(long currencyAmount) {
        if (!this.enabled) {
            return;
        }
        try {
            getSdk().user_add("total_pay", currencyAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkLog.debug("updateTotalRevenue " + currencyAmount);
    }

    /**
     * Sets latest_role_name before tracking. old_role_name comes from the role store, which this
     * method does not update.
     */
    public void updateName(String newRoleName) {
        if (!this.enabled) {
            return;
        }
        try {
            JSONObject profileProps = new JSONObject();
            profileProps.put("latest_role_name", newRoleName);
            getSdk().user_set(profileProps);
            Map<String, Object> map = getCommonProperties();
            JSONObject props = new JSONObject(map);
            props.put("old_role_name", SensorsRoleStore.getRoleName());
            props.put("new_role_name", newRoleName);
            getSdk().track("update_name", props);
            SdkLog.debug("updateName " + props.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * roleId is used both as the account ID suffix and as role_id. For example, app ID 1001 and
     * role 7 give "1001_100_7". areaId and zoneID are not sent.
     */
    public void login(int areaId, int roleId, String roleName, int level, int vipLevel, int zoneID) {
        if (!this.enabled) {
            return;
        }
        try {
            String loginAccountID = AppConfig.getAppId() + "_100_" + roleId;  //登录账户ID
            // Fetched once and reused for login, track, user_set and user_add.
            ThinkingAnalyticsSDK sdkInstance = getSdk();

            // Logging in first ties the login event and the user property updates below to this
            // account ID.
            sdkInstance.login(loginAccountID);

            Map<String, Object> map = getCommonProperties();
            JSONObject props = new JSONObject(map);
            props.put("role_id", roleId);
            props.put("role_name", roleName);
            props.put("role_level", level);
            props.put("role_vip_level", vipLevel);
            props.put("uuid", Q1PlatformSDK.uuid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            sdkInstance.track("login", props);


            JSONObject profileProps = new JSONObject();
            profileProps.put("latest_role_name", roleName);
            profileProps.put("latest_level", level);
            profileProps.put("latest_vip_level", vipLevel);
            profileProps.put("latest_logintime", TimeUtil.getCreateTime());
            profileProps.put("latest_uuid", AccountUtils.getUuid());
            profileProps.put("latest_imei_idfa", AccountUtils.encodeImei(AccountUtils.getImei()));
            sdkInstance.user_set(profileProps);

            // Adds 1 to total_login each time a call gets this far without an exception.
            sdkInstance.user_add("total_login", 1);

            SdkLog.debug("login " + props.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * No null check; callers depend on the enabled guard having passed.
     */
    private ThinkingAnalyticsSDK getSdk() {
        return this.sdk;
    }


    /**
     * Caller JSON is parsed first, then the common properties are written over it. For example, a
     * caller-supplied PID is replaced by the configured one.
     */
    public void trackWithProperties(String eventName, String properties) {
        if (!this.enabled) {
            return;
        }
        try {
            JSONObject props = new JSONObject(properties);
            Map<String, Object> map = getCommonProperties();
            Iterator<String> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                props.put(key, map.get(key));
            }
            getSdk().track(eventName, props);
            SdkLog.debug("eventName: " + eventName);
            SdkLog.debug("properties: " + props.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by the lifecycle events. The role events call track directly and log their own debug
     * line.
     */
    private void trackEvent(String eventName, JSONObject props) {
        if (!this.enabled) {
            return;
        }
        try {
            getSdk().track(eventName, props);
            SdkLog.debug("eventName: " + eventName);
            SdkLog.debug("properties: " + props.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void levelUp(int newLevel) {
        if (!this.enabled) {
            return;
        }
        try {
            // Reads the level from the role store before the change; this method does not store
            // newLevel.
            int oldLevel = SensorsRoleStore.getRoleLevel();
            Map<String, Object> map = getCommonProperties();
            JSONObject props = new JSONObject(map);
            props.put("old_level", oldLevel);
            props.put("current_level", newLevel);
            getSdk().track("levelup", props);

            JSONObject profileProperties = new JSONObject();
            profileProperties.put("latest_level", newLevel);
            getSdk().user_set(profileProperties);

            SdkLog.debug("levelup " + props.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void vipLevelUp(int newVipLevel) {
        if (!this.enabled) {
            return;
        }

        try {
            // Reads the VIP level from the role store before the change; newVipLevel is sent and
            // set as latest_vip_level but not stored there.
            int oldVipLevel = SensorsRoleStore.getRoleVipLevel();
            Map<String, Object> map = getCommonProperties();
            JSONObject props = new JSONObject(map);
            props.put("old_vip_level", oldVipLevel);
            props.put("current_vip_level", newVipLevel);
            getSdk().track("vip_levelup", props);

            JSONObject profileProperties = new JSONObject();
            profileProperties.put("latest_vip_level", newVipLevel);
            getSdk().user_set(profileProperties);

            SdkLog.debug("vip_levelup  " + props.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Public, so code outside the class can read the same shared map the events use. PID and
     * area_id 100 are put first, so a stored role-info key with either name wins. role_name and
     * report_is_first are then removed if present, so they are never shared.
     */
    public Map<String, Object> getCommonProperties() {
        Map<String, Object> properties = new HashMap<>();
        Map<String, ?> roleInfo = SensorsRoleStore.getAllRoleInfo();
        properties.put("PID", AppConfig.getPid());
        properties.put("area_id", 100);

        for (String key : roleInfo.keySet()) {
            properties.put(key, roleInfo.get(key));
        }

        if (properties.containsKey("role_name")) {
            properties.remove("role_name");
        }
        if (properties.containsKey("report_is_first")) {
            properties.remove("report_is_first");
        }

        return properties;
    }


}
