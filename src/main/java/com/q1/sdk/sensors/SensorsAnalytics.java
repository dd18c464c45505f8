/*
 * Wraps the Sensors Analytics Android SDK in a lazily created singleton that reports game role
 * events (role creation, login, level and VIP changes, renames, app lifecycle) and user profile
 * updates. init must run first. It checks that the SDK classes are present, builds the SDK from a
 * server URL read from app metadata, turns on app start and end auto-tracking, and sets the
 * enabled flag. Most public methods check that flag before doing anything. Role events merge
 * shared properties from getCommonProperties, which come from the stored role info, with
 * event-specific fields, then hand the result to trackEvent. SDK calls in the event and profile
 * methods sit inside try blocks, so exceptions are logged or printed instead of reaching the
 * caller.
 */
package com.q1.sdk.sensors;

import android.content.Context;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.config.AppMetaData;
import com.q1.sdk.config.SensorsRoleStore;
import com.q1.sdk.config.TimeUtil;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.SdkLog;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//神策数据分析
public class SensorsAnalytics {
    private static final String TAG = "a";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object, not a partly built one.
     */
    private static volatile SensorsAnalytics instance;
    /**
     * Written only by init. It stays false if the SDK classes are missing or any setup step
     * throws, and most methods then return at once.
     */
    private boolean enabled = false;

    private SensorsAnalytics() {
    }

    public static SensorsAnalytics getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SensorsAnalytics.class) {
                if (instance == null) {
                    instance = new SensorsAnalytics();
                }
            }
        }
        return instance;
    }


    // 通过反射确认 api 可用后再获取
    private SensorsDataAPI getSensorsApi() {
        try {
            // getMethod throws NoSuchMethodException when the static accessor is absent. The catch
            // then returns null, and init treats null as the SDK being unavailable.
            SensorsDataAPI.class.getMethod("sharedInstance");
            return SensorsDataAPI.sharedInstance();
        } catch (Exception exception) {
            return null;
        }
    }

    public void init(Context context) {

        try {
            // Throws ClassNotFoundException when the library is not on the classpath, which jumps
            // to the catch with enabled left false.
            Class.forName("com.sensorsdata.analytics.android.sdk.SensorsDataAPI");
            Class.forName("com.sensorsdata.analytics.android.sdk.SAConfigOptions");

            final SAConfigOptions options = new SAConfigOptions(AppMetaData.getSensorsUrl());
            // Creates the SDK's shared instance. The no-argument sharedInstance used by
            // getSensorsApi depends on this having run first.
            SensorsDataAPI.sharedInstance(context, options);
            List<SensorsDataAPI.AutoTrackEventType> eventList = new ArrayList<>();
            eventList.add(SensorsDataAPI.AutoTrackEventType.APP_START); //$AppStart  应用启动
            eventList.add(SensorsDataAPI.AutoTrackEventType.APP_END);  //$AppEnd   应用退出
            if (getSensorsApi() == null) {
                this.enabled = false;
                return;
            }
            // Auto-tracking is switched on before enabled is set, so if this call throws, the
            // wrapper stays disabled.
            getSensorsApi().enableAutoTrack(eventList);
            this.enabled = true;
        } catch (Exception exception) {
            this.enabled = false;
        }

    }


    /**
     * Writes the first_* profile fields with profileSetOnce, so values already present on the
     * profile are kept. It then adds currentPayamount to total_pay and tracks create_role with the
     * common properties plus device and channel ids. roleName, roleLevel and roleVipLevel are not
     * sent. An exception at any step skips the rest; for example, a failure in profileSetOnce
     * means no total_pay increment and no event.
     */
    public void createRole(int serverId, String serverName, int roleId, String roleName, int roleLevel,
                           int roleVipLevel, int currentPayamount, int userId, String userName) {
        if (!this.enabled) {
            SdkLog.error("init first ...");
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("first_pid", AppConfig.getPid());
            properties.put("first_pid_name", AppConfig.getPidName());
            properties.put("first_server_id", serverId);
            properties.put("first_server_name", serverName);
            properties.put("first_role_id", roleId);
            properties.put("first_create_time", TimeUtil.getCreateTime());
            // Fixed value 100, the same one getCommonProperties puts under area_id.
            properties.put("first_area_id", 100);
            properties.put("first_user_id", userId);
            properties.put("first_user", userName);
            properties.put("first_game_id", AppConfig.getAppId());
            properties.put("first_radid", AppConfig.getRadId());
            properties.put("first_rsid", AppConfig.getRsId());

            //首次创角属性
            getSensorsApi().profileSetOnce(properties);
            SdkLog.debug("setOnceUserProperties " + properties.toString());

            //总充值
            addTotalPay(currentPayamount);

            //客户端创角事件
            Map<String, Object> map = getCommonProperties();
            // Builds the event from the common properties first, so the puts below replace any
            // stored role-info key that has the same name.
            JSONObject props = new JSONObject(map);

            props.put("create_time", TimeUtil.getCreateTime());
            props.put("uuid", AccountUtils.getUuid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            trackEvent("create_role", props);
        } catch (Exception e) {
            Log.d(TAG, "createRole: Exception");

        }
    }

    /**
     * 总充值
     */
    public void addTotalPay(long currentPayamount) {
        // Goes through incrementProfile, which does the enabled check, so this does nothing before
        // init.
        incrementProfile("total_pay", currentPayamount);
    }

    /**
     * 角色名变更事件
     */
    public void updateName(String newRoleName) {
        // Has no enabled check of its own; setProfileValue and trackEvent each check it.
        try {
            setProfileValue("latest_role_name", newRoleName);

            JSONObject props = new JSONObject();
            // Reads the previous name from the role store, which this method does not update.
            String oldName = SensorsRoleStore.getRoleName();
            props.put("old_role_name", oldName);
            props.put("new_role_name", newRoleName);
            trackEvent("update_name", props);
        } catch (Exception e) {
            Log.d(TAG, "updateName: Exception");

        }
    }


    /**
     * 全局变量接口
     */

    public void registerSuperProperties(String properties) {
        try {
            // properties must be the text of a JSON object. Malformed text throws JSONException,
            // which is only logged.
            getSensorsApi().registerSuperProperties(new JSONObject(properties));
        } catch (Exception e) {
            Log.d(TAG, "registerSuperProperties: Exception");
        }
    }

    public void clearSuperProperties() {
        getSensorsApi().clearSuperProperties();
    }

    /**
     * 登录
     */

    public void login(int serverId, int roleId, String roleName, int roleLevel, int roleVipLevel, int uid) {
        if (!this.enabled) {
            SdkLog.debug("init first ...");
            return;
        }


        try {
            // Joins the app ID, the fixed 100 and serverId. For example, app ID 1001 and server 7
            // give "1001_100_7". roleId and uid are not used.
            String loginAccountID = AppConfig.getAppId() + "_100_" + serverId;  //登录账户ID
            // Logging in before tracking attaches the login event and the profile updates below to
            // this account ID.
            getSensorsApi().login(loginAccountID);

            Map<String, Object> map = getCommonProperties();
            JSONObject props = new JSONObject(map);
            props.put("role_name", roleName);
            props.put("uuid", Q1PlatformSDK.uuid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            trackEvent("login", props);

            JSONObject profileProperties = new JSONObject();
            profileProperties.put("latest_role_name", roleName);
            profileProperties.put("latest_level", roleLevel);
            profileProperties.put("latest_vip_level", roleVipLevel);
            profileProperties.put("latest_login_time", TimeUtil.getCreateTime());
            profileProperties.put("latest_uuid", AccountUtils.getUuid());
            profileProperties.put("latest_imei_idfa", AccountUtils.encodeImei(AccountUtils.getImei()));
            getSensorsApi().profileSet(profileProperties);
            SdkLog.debug("profileSet " + profileProperties.toString());
            //累计登录次数
            getSensorsApi().profileIncrement("total_login", 1);

        } catch (Exception e) {
            Log.d(TAG, "login: Exception");
        }
    }


    /**
     *  等级升级事件
     */

    public void levelUp(int newLevel) {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {

            // Reads the level from the role store as it stands before this call. This method does
            // not write newLevel back to the store.
            int oldLevel = SensorsRoleStore.getRoleLevel();
            Map<String, Object> map = getCommonProperties();
            JSONObject props = new JSONObject(map);
            props.put("old_level", oldLevel);
            props.put("current_level", newLevel);
            trackEvent("levelup", props);

            //最新等级
            JSONObject profileProps = new JSONObject();
            profileProps.put("latest_level", newLevel);
            getSensorsApi().profileSet(profileProps);
            SdkLog.debug("profileSet " + profileProps.toString());

        } catch (Exception e) {
            Log.d(TAG, "levelUp: Exception");
        }

    }


    /**
     * 上报 on_start 客户端事件
     */
    public void onStart() {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            JSONObject props = new JSONObject();
            // Lifecycle events carry no common properties, only PID, device and channel ids, and
            // here the first-report flag.
            props.put("PID", Q1PlatformSDK.pid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            props.put("uuid", AccountUtils.getUuid());
            props.put("isFirst", SensorsRoleStore.getReportIsFirst());

            trackEvent("on_start", props);
        } catch (JSONException e) {
            Log.d(TAG, "onStart: Exception");
        }
    }

    /**
     * 上报 on_pause 客户端事件
     */
    public void onPause() {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            JSONObject props = new JSONObject();
            props.put("PID", Q1PlatformSDK.pid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            props.put("uuid", AccountUtils.getUuid());
            trackEvent("on_pause", props);
        } catch (Exception e) {
            Log.d(TAG, "onPause: Exception");
        }
    }


    /**
     * 上报 on_resume 客户端事件
     */
    public void onResume() {
        // Has no enabled check of its own; trackEvent drops the event while disabled.
        try {
            JSONObject props = new JSONObject();
            props.put("PID", Q1PlatformSDK.pid());
            props.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            props.put("radid", Q1PlatformSDK.radid());
            props.put("rsid", Q1PlatformSDK.rsid());
            props.put("uuid", AccountUtils.getUuid());
            trackEvent("on_resume", props);
        } catch (JSONException e) {
            Log.d(TAG, "onResume: Exception");
        }
    }

    /**
     *  vip等级升级事件
     */
    public void vipLevelUp(int newVipLevel) {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            // Reads the VIP level from the role store before the change; newVipLevel is only sent,
            // not stored there.
            int oldVipLevel = SensorsRoleStore.getRoleVipLevel();

            Map<String, Object> map = getCommonProperties();
            JSONObject props = new JSONObject(map);
            props.put("old_vip_level", oldVipLevel);
            props.put("current_vip_level", newVipLevel);
            trackEvent("vip_levelup", props);

            JSONObject profileProperties = new JSONObject();
            profileProperties.put("latest_vip_level", newVipLevel);
            getSensorsApi().profileSet(profileProperties);
        } catch (Exception e) {
            Log.d(TAG, "vipLevelUp: Exception");
        }

    }


    //全局属性
    private Map<String, Object> getCommonProperties() {
        // Starts with PID and area_id 100, then copies every stored role-info entry, so a stored
        // key named PID or area_id replaces those defaults. role_name and report_is_first are then
        // dropped, so they appear only where a method adds them itself.
        Map<String, Object> properties = new HashMap<>();
        Map<String, ?> roleInfo = SensorsRoleStore.getAllRoleInfo();
        properties.put("PID", AppConfig.getPid());
        properties.put("area_id", 100);

        for (String key : roleInfo.keySet()) {
            properties.put(key, roleInfo.get(key));
        }
        properties.remove("role_name");  //角色名字不做全局属性

        properties.remove("report_is_first");
        return properties;
    }


    /**
     * 触发一次自定义事件。
     */
    private void trackEvent(String eventName, JSONObject properties) {
        // Every tracked event passes this check, so events from callers that have no check of
        // their own are still dropped while disabled.
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            getSensorsApi().track(eventName, properties);

            Log.d(TAG, "eventName: " + eventName);
            Log.d(TAG, "properties: " + properties.toString());
        } catch (Exception e) {
            Log.d(TAG, "track:" + eventName + " Exception");
        }
    }

    /**
     * Parses the caller's JSON, then writes the common properties over it, so a caller-supplied
     * key such as PID is replaced by the configured value. A parse error is logged and no event is
     * sent.
     */
    public void trackWithProperties(String eventName, String properties) {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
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
            trackEvent(eventName, props);

        } catch (Exception e) {
            Log.d(TAG, "track:" + eventName + " Exception");
        }

    }


    public void setOnceProfile(String properties) {
        try {
            // Parse and SDK errors are printed and swallowed; nothing is reported to the caller.
            getSensorsApi().profileSetOnce(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnceProfileValue(String key, Object value) {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            // Set-once semantics: a value already present under key on the profile is kept.
            getSensorsApi().profileSetOnce(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setProfile(String properties) {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            getSensorsApi().profileSet(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProfileValue(String key, Object value) {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            getSensorsApi().profileSet(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Adds value to the numeric profile property key. addTotalPay uses this for total_pay.
     */
    public void incrementProfile(String key, long value) {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            getSensorsApi().profileIncrement(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void appendProfile(String key, String value) {
        if (!this.enabled) {
            SdkLog.debug("please init first....");
            return;
        }
        try {
            // Appends value to the list-type profile property key.
            getSensorsApi().profileAppend(key, value);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
