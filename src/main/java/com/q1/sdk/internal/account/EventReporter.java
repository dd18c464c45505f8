/*
 * Turns lifecycle, custom, role and payment calls into signed parameter maps and posts them with
 * up to three attempts each. Lifecycle and custom events take their maps from EventParams and go
 * out as command 9. Role entries go as 10, role updates as 11 and payments as 14. Every send wraps
 * the post in a Callable and hands it to AsyncExecutor with the one shared executor. The ad-check
 * send also stores whether its post succeeded.
 */
package com.q1.sdk.internal.account;

import com.q1.sdk.config.PrefsCache;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.IdentityPrefs;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.task.AsyncExecutor;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动作上报类
 */
public class EventReporter {
    /**
     * A single-thread executor runs its tasks one at a time in submission order; every send in
     * this class passes this instance to AsyncExecutor.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void reportCreate() {
        postEvent(EventParams.getCreateParams());
    }

    public static void reportStart() {
        postEvent(EventParams.getStartParams());
    }

    public static void reportResume() {
        postEvent(EventParams.getResumeParams());
    }

    public static void reportEvent(String action, String extInfo) {
        postEvent(EventParams.buildEventParams(action, extInfo));
    }

    public static void reportPause() {
        postEvent(EventParams.getPauseParams());
    }

    /**
     * 角色登录，专门使用
     */
    public static void reportRoleEntry(int roleAreaId, String roleAppUid, int roleId, String roleName, int roleLevel, String action) {
        // Builds its map and signature inline rather than through EventParams.buildRoleParams; PID
        // is sent as a string here, and no ExtInfo is attached.
        String appId = AppConfig.getAppId();
        String pid = String.valueOf(AppConfig.getPid());
        String mac = EventParams.getMacAddress();
        String ip = EventParams.getIpAddress(true);
        String uuid = AccountUtils.getUuid();
        String radId = AppConfig.getRadId();
        String rsId = AppConfig.getRsId();
        String loginTime = AccountUtils.getCurrentTime();
        // Same field order as EventParams.buildRoleSign:
        // appId_mac_uuid_radId_rsId_loginTime_roleAreaId_signKey.
        String origin = appId + "_" + mac + "_" + uuid + "_" + radId + "_" + rsId + "_" + loginTime + "_" + roleAreaId + "_" + AccountUtils.getSignKey();
        String sign = AccountUtils.digest(origin);

        HashMap<String, Object> roleParams = new HashMap<>();
        roleParams.put("APPID", appId);
        roleParams.put("ServerID", roleAreaId);
        roleParams.put("User", roleAppUid);
        roleParams.put("Action", action);
        roleParams.put("ActorName", roleName);
        roleParams.put("MAC", mac);
        roleParams.put("UUID", uuid);
        roleParams.put("RADID", radId);
        roleParams.put("RSID", rsId);
        roleParams.put("LoginTime", loginTime);
        roleParams.put("ActorLevel", roleLevel);
        roleParams.put("ActorID", roleId);
        roleParams.put("PID", pid);
        roleParams.put("Sign", sign);
        roleParams.put("IP", ip);

        postRoleEntry(roleParams);
    }

    /**
     * 上传角色信息
     */
    public static void reportRoleUpdate(int roleAreaId, int roleId, String roleName, int roleLevel, String appUid) {
        String appId = AppConfig.getAppId();
        String pid = String.valueOf(AppConfig.getPid());
        // This signature covers app id, area, user id, role name and level, but not the role id or
        // any device field.
        String origin = appId + "_" + roleAreaId + "_" + appUid + "_" + roleName + "_" + roleLevel + "_" + AccountUtils.getSignKey();
        String sign = AccountUtils.digest(origin);

        HashMap<String, Object> roleParams = new HashMap<>();
        roleParams.put("APPID", appId);
        roleParams.put("ServerID", roleAreaId);
        roleParams.put("User", appUid);
        roleParams.put("ActorName", roleName);
        roleParams.put("ActorLevel", roleLevel);
        roleParams.put("ActorID", roleId);
        roleParams.put("PID", pid);
        roleParams.put("Sign", sign);

        postRoleUpdate(roleParams);
    }

    /**
     * 上传角色信息
     */
    private static void postRoleUpdate(HashMap<String, Object> params) {
        sendCommand(11, params);
    }

    /**
     * 上传角色信息
     */
    private static void postRoleEntry(HashMap<String, Object> params) {
        sendCommand(10, params);
    }

    /**
     * 上传事件
     */
    private static void postEvent(HashMap<String, Object> params) {
        sendCommand(9, params);
    }

    /**
     * The task posts params with up to three attempts and discards the result; postWithRetry also
     * adds sdk_version to this same map.
     */
    private static void sendCommand(final int cmd, final HashMap<String, Object> params) {
        AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                HttpExecutor.postWithRetry(cmd, params);
                return null;
            }
        }, executor);
    }

    private static void sendAdCheck(final int cmd, final HashMap<String, Object> params) {
        AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                boolean success = HttpExecutor.postWithRetry(cmd, params);
                SdkLog.debug("report adCheck event result: " + success);
                // Stores the final success flag each time, so a failed ad check writes false over
                // an earlier true.
                PrefsCache.putBoolean("q1_had_got_oaid", success);
                return null;
            }
        }, executor);
    }
    /**
     * Create, login and custom role actions all use buildRoleParams and the role-entry command 10;
     * only the action string and extInfo differ.
     */
    public static void reportCreateRole(int roleAreaId, int roleId, String roleName, int roleLevel, String appUid) {
        HashMap<String, Object> params = EventParams.buildRoleParams("create", roleAreaId, roleId, roleName, roleLevel, appUid, null);
        postRoleEntry(params);
    }

    public static void reportLoginRole(int roleAreaId, int roleId, String roleName, int roleLevel, String appUid) {
        HashMap<String, Object> params = EventParams.buildRoleParams("login", roleAreaId, roleId, roleName, roleLevel, appUid, null);
        postRoleEntry(params);
    }

    public static void reportRoleAction(int roleAreaId, int roleId, String roleName, int roleLevel, String appUid, String action, String extInfo) {
        HashMap<String, Object> params = EventParams.buildRoleParams(action, roleAreaId, roleId, roleName, roleLevel, appUid, extInfo);
        postRoleEntry(params);
    }
    /**默认人民币*/
    public static void reportPayment(int areaWebId, String appUid, int payAmount, String payCallbackInfo, String payOrderId, String extInfo) {
        reportPaymentOrder(areaWebId, appUid,payAmount, payCallbackInfo, payOrderId, extInfo, "CNY");
    }

    public static void reportPaymentOrder(int areaWebId, String appUid, int payAmount, String payCallbackInfo, String payOrderId, String extInfo, String PaymentCurrencyCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("APPID", AppConfig.getAppId());
        // OS is lowercase here, unlike the "Android" value in the common event parameters.
        params.put("OS", "android");
        params.put("PID", AppConfig.getPid());
        params.put("OrderID", payOrderId);
        params.put("UUID", AccountUtils.getUuid());
        params.put("ServerID", areaWebId);
        params.put("User", appUid);
        // Actor fields come from the last role recorded in IdentityPrefs, not from the arguments.
        params.put("ActorName", IdentityPrefs.getRecordName());
        params.put("ActorID", IdentityPrefs.getRecordId());
        params.put("ActorLevel", IdentityPrefs.getRecordLevel());
        params.put("IP", EventParams.getIpAddress(true));
        params.put("CurrencyType", PaymentCurrencyCode);
        // Multiplied by 100 in int arithmetic, so 6 is sent as 600; inputs above Integer.MAX_VALUE
        // / 100 wrap around.
        params.put("Amount", payAmount * 100);

        //构造 ext_info
        JSONObject extObj = new JSONObject();
        try {
            extObj.put("_imei", AccountUtils.getImei());
            extObj.put("_androidid", AccountUtils.getAndroidId());
            extObj.put("_deviceid", AccountUtils.getUuid());
            extObj.put("_tz", AccountUtils.getTimeZone());
            if (SdkManager.getInstance().isEmulator()) {
                extObj.put("simulator", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("ExtInfo", extObj.toString());

        // Unlike the other signatures, these three parts are concatenated with no separator.
        String sign = AccountUtils.digest(AppConfig.getAppId() + payOrderId + AccountUtils.getSignKey());
        params.put("Sign", sign);
        sendCommand(14, params);
    }

    public static void reportAdCheck(){
        // Uses event command 9 with the adCheck action, but goes through sendAdCheck so the
        // outcome is saved.
        sendAdCheck(9, EventParams.getAdCheckParams());
    }
}
