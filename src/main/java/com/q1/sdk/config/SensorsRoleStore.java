/*
 * Stores the current game role's details in the private "sensors_role_info" preferences for later
 * reporting. init opens the file once and sets ready; until then every save is a no-op and every
 * read returns a fixed fallback (-1, "" or an empty map), so callers may run before init without
 * crashing.
 */
package com.q1.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SensorsRoleStore {

    private static SharedPreferences prefs;

    private static boolean ready;

    public static void init(Context context) {
        // Only the first init with prefs still null opens the file; later calls with another
        // Context change nothing.
        if (prefs == null) {
            synchronized (SensorsRoleStore.class) {
                prefs = context.getSharedPreferences(
                        "sensors_role_info",
                        Context.MODE_PRIVATE);
                // ready is the flag every other method checks instead of testing prefs for null.
                ready = true;
            }
        }
    }

    private static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * 创建角色
     *
     * @param gameUserId 用户ID
     * @param roleId     角色ID
     * @param roleName   角色名
     * @param roleLevel  等级
     * @param vipLevel   VIP 等级
     * @param serverId   区服码
     */
    public static void saveRole(int gameUserId, int roleId, String roleName,
                                int roleLevel, int vipLevel, int serverId) {
        if (ready == false) {
            return;
        }

        SharedPreferences.Editor editor = getPrefs().edit();

        // A role with an empty or null name is not saved at all, so all six fields stay as they
        // were; otherwise they are written together in one apply.
        if (!TextUtils.isEmpty(roleName)) {
            editor.putInt("role_id", roleId);
            editor.putString("role_name", roleName);
            editor.putInt("role_level", roleLevel);
            editor.putInt("game_user_id", gameUserId);
            editor.putInt("role_vip_level", vipLevel);
            editor.putInt("server_id", serverId);
            editor.apply();
        }
    }


    /**
     * 角色名修改
     *
     * @param roleName 角色名
     */
    public static void saveRoleName(String roleName) {
        if (ready == false) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        // Only the name changes, so the id, level, VIP level and server fields from the last
        // saveRole are kept.
        editor.putString("role_name", roleName);
        editor.apply();
    }

    /**
     * 角色升级
     *
     * @param roleLevel 等级
     */
    public static void saveRoleLevel(int roleLevel) {
        if (ready == false) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("role_level", roleLevel);
        editor.apply();
    }

    /**
     * 把角色VIP等级收集下来
     *
     * @param vipLevel VIP 等级
     */
    public static void saveRoleVipLevel(int vipLevel) {
        if (ready == false) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("role_vip_level", vipLevel);
        editor.apply();
    }

    /**
     * 设置上报是否是第一次
     *
     * @param isFirst 0 或 1
     */
    public static void saveReportIsFirst(int isFirst) {
        if (ready == false) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("report_is_first", isFirst);
        editor.apply();
    }

    public static int getRoleVipLevel() {
        if (ready == false) {
            return -1;
        }
        // -1 means either not initialized or never saved; callers cannot tell which.
        return getPrefs().getInt("role_vip_level", -1);
    }

    public static String getRoleName() {
        if (ready == false) {
            return "";
        }
        return getPrefs().getString("role_name", "");
    }

    public static int getRoleLevel() {
        if (ready == false) {
            return -1;
        }

        return getPrefs().getInt("role_level", -1);
    }

    public static Map<String, ?> getAllRoleInfo() {
        Map<String, ?> map;
        if (ready == false) {
            map = new HashMap<>();
        } else {
            // Returns every stored key, including report_is_first, not just the role fields
            // written by saveRole.
            map = getPrefs().getAll();
        }
        return map;
    }

    public static int getReportIsFirst() {
        if (ready == false) {
            return -1;
        }
        // Unlike the other getters, a missing value defaults to 1 (first report) once initialized,
        // while -1 still means not initialized.
        return getPrefs().getInt("report_is_first", 1);
    }


}
