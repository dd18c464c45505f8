/*
 * Builds the parameter maps sent with tracking events and role reports. Lifecycle and custom
 * events go through buildCommonParams. It fills a shared static map once with fixed app and device
 * fields, then on every call rewrites the per-call fields, signs them and returns a copy. Role
 * reports use buildRoleParams, which builds a fresh map with its own signature. Both turn an
 * optional extInfo string of semicolon-separated key=value pairs into the ExtInfo JSON text.
 */
package com.q1.sdk.internal.account;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.TouTiaoUtils;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.IdentityPrefs;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.AccountUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有事件相同的参数
 */
class EventParams {

    /**
     * Created on the first buildCommonParams call and then mutated in place under the class lock
     * on each call, so callers only ever receive copies of it.
     */
    private static volatile HashMap<String, Object> commonParams;

    static HashMap<String, Object> getStartParams() {
        return buildCommonParams("onStart", null);
    }

    static HashMap<String, Object> getCreateParams() {
        return buildCommonParams("onCreate", null);
    }

    static HashMap<String, Object> getAdCheckParams() {
        return buildCommonParams("adCheck", null);
    }

    static HashMap<String, Object> getResumeParams() {
        return buildCommonParams("onResume", null);
    }

    /**
     * Passes the caller's action and extInfo through unchanged; action must be non-null because
     * buildCommonParams calls action.equals on it.
     */
    static HashMap<String, Object> buildEventParams(String action, String extInfo) {
        return buildCommonParams(action, extInfo);
    }

    static HashMap<String, Object> getPauseParams() {
        return buildCommonParams("onPause", null);
    }

    /**
     * 构造角色上报参数
     */
    static HashMap<String, Object> buildRoleParams(String action, int roleAreaId, int roleId, String roleName, int roleLevel, String appUid, String extInfo) {
        // Built fresh on every call rather than from the shared common map, so a role report holds
        // only the keys put below.
        HashMap<String, Object> roleParams = new HashMap<>();
        roleParams.put("APPID", AppConfig.getAppId());
        roleParams.put("ServerID", roleAreaId);
        roleParams.put("ActorID", roleId);
        roleParams.put("ActorName", roleName);
        roleParams.put("ActorLevel", roleLevel);
        roleParams.put("User", appUid);
        roleParams.put("PID", AppConfig.getPid());
        roleParams.put("IP", getIpAddress(true));
        roleParams.put("MAC", getMacAddress());
        roleParams.put("UUID", AccountUtils.getUuid());
        roleParams.put("RADID", AppConfig.getRadId());
        roleParams.put("RSID", AppConfig.getRsId());
        roleParams.put("LoginTime", AccountUtils.getCurrentTime());
        roleParams.put("Action", action);
        // ExtInfo
        JSONObject extObj = new JSONObject();
        try {
            if (extInfo != null) {
                // Example: "a=1;b=2;c;x=y=z" yields {a:1, b:2}. "c" splits into one part and
                // "x=y=z" into three, so both are skipped, as is "a=" because split drops trailing
                // empty strings.
                for (String cell : extInfo.split(";")) {
                    if (cell != null) {
                        String[] s = cell.split("=");
                        if (s.length == 2) {
                            String k = s[0];
                            String v = s[1];
                            if (k != null && v != null) {
                                extObj.put(k, v);
                            }
                        }
                    }
                }
            }
            // 版本号扩展字段
            extObj.put("sdkver", "1.2.6");
            // These fixed keys are put after the parsed pairs, so an extInfo pair named sdkver,
            // _androidid or simulator is overwritten.
            extObj.put("_androidid", AccountUtils.getAndroidId());
            if (SdkManager.getInstance().isEmulator()) {
                extObj.put("simulator", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        roleParams.put("ExtInfo", extObj.toString());

        // Sign must be computed last, because buildRoleSign reads APPID, MAC, UUID, RADID, RSID,
        // LoginTime and ServerID back out of this map.
        roleParams.put("Sign", buildRoleSign(roleParams));
        return roleParams;
    }

    private static String buildRoleSign(HashMap<String, Object> roleParams) {
        String signKey = AccountUtils.getSignKey(); // 公共后缀
        // Gives APPID_MAC_UUID_RADID_RSID_LoginTime_ServerID_signKey;
        // EventReporter.reportRoleEntry builds the same order on its own, so both must change
        // together.
        String result = roleParams.get("APPID") + "_" +
                roleParams.get("MAC") + "_" + // 字段中的MAC
                roleParams.get("UUID") + "_" + // 字段中的UUID
                roleParams.get("RADID") + "_" + roleParams.get("RSID") + "_" + roleParams.get("LoginTime") + "_" + // 字段的LoginTime
                roleParams.get("ServerID") + "_" + // 字段的ServerID
                signKey;
        return AccountUtils.digest(result);
    }

    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * address of the requested family. Any failure, including a null interface list, ends in an
     * empty string.
     */
    static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = !(sAddr.indexOf(':') >= 0);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%');
                                // Drops the zone suffix and upper-cases, so "fe80::1%wlan0"
                                // becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "";
    }

    /**
     * 构造所有打点统计必须的公共参数
     */
    private static synchronized HashMap<String, Object> buildCommonParams(String action, String extInfo) {
        // The method is already static synchronized on EventParams.class, so the inner block
        // re-enters the same lock; the fixed fields are filled only on the first call.
        if (commonParams == null) {
            synchronized (EventParams.class) {
                commonParams = new HashMap<>();
                commonParams.put("APPID", AppConfig.getAppId());
                commonParams.put("OS", "Android");
                commonParams.put("MOD", Build.MODEL);
                commonParams.put("VER", Build.VERSION.RELEASE);
                commonParams.put("UUID", AccountUtils.getUuid());
                commonParams.put("RADID", AppConfig.getRadId());
                commonParams.put("RSID", AppConfig.getRsId());
                commonParams.put("PID", AppConfig.getPid());
            }
        }
        // ExtInfo
        JSONObject extObj = new JSONObject();
        try {
            if (extInfo != null) {
                for (String cell : extInfo.split(";")) {
                    if (cell != null) {
                        String[] s = cell.split("=");
                        if (s.length == 2) {
                            String k = s[0];
                            String v = s[1];
                            if (k != null && v != null) {
                                extObj.put(k, v);
                            }
                        }
                    }
                }
            }
            // 版本号扩展字段
            extObj.put("sdkver", "1.2.6");
            extObj.put("_androidid", AccountUtils.getAndroidId());
            // startNum is added only for onCreate; this call throws NullPointerException if action
            // is null.
            if (action.equals("onCreate")) {
                extObj.put("startNum", AppConfig.getStartCount());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each call rewrites everything from here on, so the shared map carries the current time,
        // MAC, location, connection type and signature.
        commonParams.put("ExtInfo", extObj.toString());
        commonParams.put("StartTime", AccountUtils.getCurrentTime());
        commonParams.put("MAC", getMacAddress());
        commonParams.put("Location", getLocation());
        commonParams.put("ConnType", getConnectionType());
        // Must follow the StartTime and MAC puts, because buildCommonSign reads them back from
        // commonParams; placed earlier, it would sign the previous call's values, or nulls on the
        // first call.
        commonParams.put("Sign", buildCommonSign());

        commonParams.put("action", action);
        commonParams.put("oaid", SdkManager.getInstance().getOaid());

        // 头条oaid字段
        TouTiaoUtils touTiaoUtils = TouTiaoUtils.instance();
        // The TouTiaoUtils oaid is added only when that helper is initialised and returns a
        // non-empty value.
        if (touTiaoUtils.isTtInit() && !TextUtils.isEmpty(touTiaoUtils.getOaid())) {
            commonParams.put("toutiao_oaid", touTiaoUtils.getOaid());
        }
        commonParams.put("imei1", AccountUtils.getImei());
        commonParams.put("imei2", AccountUtils.getImei2());
        commonParams.put("android_id", AccountUtils.getAndroidId());
        // Online counters, plus the recorded actor id once game-online tracking has started, are
        // attached only to onPause events.
        if ("onPause".equals(action)) {
            commonParams.put("AppOnline", RemoteConfig.getAppOnline());
            commonParams.put("GameOnline", RemoteConfig.getGameOnline());
            if (SdkManager.getInstance().gameOnlineStarted) {
                commonParams.put("ActorID", IdentityPrefs.getRecordId());
            }
        }
        // Returns a copy so callers can add keys, as HttpExecutor does with sdk_version, without
        // touching the shared map.
        return new HashMap<>(commonParams);
    }

    /**
     * 签名原文: PID_APPID_OS_MOD_VER_MAC_UUID_RADID_RSID_StartTime_公共后缀
     */
    private static String buildCommonSign() {
        String signKey = AccountUtils.getSignKey();
        // Reads the shared map directly, so it only makes sense inside buildCommonParams, after
        // MAC and StartTime are set and while the class lock is held.
        String result = commonParams.get("PID") + "_" + commonParams.get("APPID") + "_" + commonParams.get("OS") + "_" + commonParams.get("MOD") + "_" + commonParams.get("VER") + "_" + commonParams.get("MAC") + "_" + commonParams.get("UUID") + "_" + commonParams.get("RADID") + "_" + commonParams.get("RSID") + "_" + commonParams.get("StartTime") + "_" + signKey;
        return AccountUtils.digest(result);
    }

    /**
     * Reports "WIFI" for Wi-Fi, "4G" for any other available network type, and an empty string
     * when no active network is available.
     */
    private static String getConnectionType() {
        ConnectivityManager conn = (ConnectivityManager) SdkManager.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "4G";
        }
        return "";
    }

    /**
     * 获取最近一次已知位置的经纬度
     */
    private static String getLocation() {
        // "0,0" is kept whenever the permission is missing, no last known location exists, or the
        // lookup throws.
        String defaultLocation = "0,0";
        // Keeps four decimals, so latitude 22.5 and longitude 114.05 come out as
        // "22.5000,114.0500".
        DecimalFormat df = new DecimalFormat("#####0.0000");
        boolean granted = AccountUtils.hasPermission(SdkManager.getInstance().getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!granted) {
            SdkLog.debug("permission.ACCESS_COARSE_LOCATION is not permission");
            return defaultLocation;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        try {
            LocationManager locationManager = (LocationManager) SdkManager.getInstance().getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // With enabledOnly true this can return null; getLastKnownLocation then throws, and
            // the generic catch leaves the default in place.
            String provider = locationManager.getBestProvider(criteria, true);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                String latitude = df.format(location.getLatitude());
                String longitude = df.format(location.getLongitude());
                defaultLocation = latitude + "," + longitude;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkLog.infoWithTag("Q1SDK", "Q1SDKLocation: " + defaultLocation);
        return defaultLocation;
    }

    /**
     * Returns what WifiInfo reports for the current connection, or an empty string when there is
     * no connection info. The result feeds the MAC fields and both signatures.
     */
    static String getMacAddress() {
        WifiManager wifiManager = (WifiManager) SdkManager.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            return wifiInfo.getMacAddress();
        }
        return "";
    }


}
