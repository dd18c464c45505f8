package com.q1.sdk;

import android.content.Context;

import com.q1.sdk.config.AppMetaData;
import com.q1.sdk.config.SensorsRoleStore;
import com.q1.sdk.sensors.SensorsAnalytics;
import com.q1.sdk.thinking.ThinkingAnalytics;

/**
 * Sends each report to two analytics backends, ThinkingAnalytics (TA) first and SensorsAnalytics
 * (SA) second, and keeps role details in SensorsRoleStore. Only init catches exceptions. In every
 * other method an exception from one backend skips the calls after it. For example, in updateName,
 * levelUp and vipLevelUp the role store is written only if both backends returned normally.
 * profileAppend reports to SA alone. onStart writes saveReportIsFirst(0) on every call, not only
 * the first.
 */
public class ReportDataHelper {

    public static final String TAG = "ReportDataHelper";

    /**
     * One try covers all four steps, so the order decides what is lost on failure. If AppMetaData
     * or SensorsRoleStore setup throws, neither analytics backend is initialised, and if TA
     * throws, SA is skipped.
     */
    public static void init(Context context) {
        try {
            //记录AppMetaData
            AppMetaData.init(context);
            //记录RoleStore
            SensorsRoleStore.init(context);
            //TA初始化
            ThinkingAnalytics.getInstance().init(context);
            //SA初始化
            SensorsAnalytics.getInstance().init(context);
        } catch (Exception e) {
            // The exception is only printed. init returns normally either way, so callers cannot
            // tell a partial initialisation from a complete one.
            e.printStackTrace();
        }
    }

    /**
     * 创建角色
     */
    public static void createRole(int server_id, String server_name, int role_id, String role_name, int role_level, int vip_level, int total_pay, int user_id,
                                  String user_name) {

        //记录RoleStore
        SensorsRoleStore.saveRole(user_id,role_id,role_name,role_level,vip_level,server_id);

        //TA
        ThinkingAnalytics.getInstance().createRole(server_id,server_name,role_id,role_name,role_level,vip_level,total_pay,user_id,user_name);

        //SA
        SensorsAnalytics.getInstance().createRole(server_id,server_name,role_id,role_name,role_level,vip_level,total_pay,user_id,user_name);

    }

    /*
     *  登录
     */
    public static void login(int accountId, int role_id, String role_name, int role_level, int vip_level, int career) {

        //记录RoleStore
        SensorsRoleStore.saveRole(accountId,role_id,role_name,role_level,vip_level,career);

        //TA
        ThinkingAnalytics.getInstance().login(accountId,role_id,role_name,role_level,vip_level,career);

        //SA
        SensorsAnalytics.getInstance().login(accountId,role_id,role_name,role_level,vip_level,career);
    }

    /**
     * 更新总充值金额
     */
    public static void updateTotalRevenue(long totalFeePrice) {
        //TA
        ThinkingAnalytics.getInstance().addTotalPay(totalFeePrice);

        //SA
        SensorsAnalytics.getInstance().addTotalPay(totalFeePrice);
    }

    /**
     * 更新角色名
     * @param role_name 角色昵称
     */
    public static void updateName(String role_name) {
        //TA
        ThinkingAnalytics.getInstance().updateName(role_name);

        //SA
        SensorsAnalytics.getInstance().updateName(role_name);

        //记录角色名
        SensorsRoleStore.saveRoleName(role_name);
    }

    /**
     * 设置超级属性
     * @param jsonObject
     */
    public static void registerSuperProperties(String jsonObject){
        //TA
        ThinkingAnalytics.getInstance().setSuperProperties(jsonObject);

        //SA
        SensorsAnalytics.getInstance().registerSuperProperties(jsonObject);
    }

    /**
     * 清除所有超级属性
     */
    public static void clearSuperProperties(){
        //TA
        ThinkingAnalytics.getInstance().clearSuperProperties();

        //SA
        SensorsAnalytics.getInstance().clearSuperProperties();
    }

    /**
     * 等级提升
     *
     * @param level 用户等级
     */
    public static void levelUp(int level) {
        //TA
        ThinkingAnalytics.getInstance().levelUp(level);

        //SA
        SensorsAnalytics.getInstance().levelUp(level);

        //记录role_level
        SensorsRoleStore.saveRoleLevel(level);
    }

    /**
     * Vip等级提升
     * @param vip
     */
    public static void vipLevelUp(int vip){
        //TA
        ThinkingAnalytics.getInstance().vipLevelUp(vip);

        //SA
        SensorsAnalytics.getInstance().vipLevelUp(vip);

        //记录vip等级
        SensorsRoleStore.saveRoleVipLevel(vip);
    }

    /**
     * 事件上报
     * @param eventName  事件名称
     * @param extraData  事件属性
     */
    public static void track(String eventName, String extraData) {
        //TA
        ThinkingAnalytics.getInstance().trackWithProperties(eventName, extraData);

        //SA
        SensorsAnalytics.getInstance().trackWithProperties(eventName, extraData);
    }

    /**
     * 用户属性，数组类型追加
     * @param key 属性名
     * @param values 属性值
     */
    public static void profileAppend(String key, String values){
        //SA
        SensorsAnalytics.getInstance().appendProfile(key, values);
    }

    /**
     * 用户属性，数字类型累加
     * @param key 属性名
     * @param number 累加值
     */
    public static void profileIncrement(String key, long number) {
        //TA
        ThinkingAnalytics.getInstance().userAdd(key, number);

        //SA
        SensorsAnalytics.getInstance().incrementProfile(key, number);
    }

    /**
     * 用户属性，String类型赋值
     * @param key 属性名
     * @param value 属性值
     */
    public static void profileSet(String key, String value) {
        //TA
        ThinkingAnalytics.getInstance().userSetValue(key, value);
        
        //SA
        SensorsAnalytics.getInstance().setProfileValue(key, value);
    }

    /**
     * 用户属性，Number类型赋值
     * @param key 属性名
     * @param value 属性值
     */
    public static void profileSet(String key, long value) {
        //TA
        ThinkingAnalytics.getInstance().userSetValue(key, value);
        
        //SA
        SensorsAnalytics.getInstance().setProfileValue(key, value);
    }

    /**
     * 用户属性，Double类型赋值
     * @param key 属性名
     * @param value 属性值
     */
    public static void profileSet(String key, double value) {
        //TA
        ThinkingAnalytics.getInstance().userSetValue(key, value);
        
        //SA
        SensorsAnalytics.getInstance().setProfileValue(key, value);
    }

    /**
     * 用户属性，Bool类型赋值
     * @param key 属性名
     * @param value 属性值
     */
    public static void profileSet(String key, boolean value) {
        //TA
        ThinkingAnalytics.getInstance().userSetValue(key, value);
        
        //SA
        SensorsAnalytics.getInstance().setProfileValue(key, value);
    }

    /**
     * 用户属性,json格式设置
     *
     * @param properties 用户Json数据
     */
    public static void profileSet(String properties) {
        //TA
        ThinkingAnalytics.getInstance().userSet(properties);
        
        //SA
        SensorsAnalytics.getInstance().setProfile(properties);
    }

    /**
     * 设置Json类型用户属性,一次设置终身不变
     *
     * @param properties
     */
    public static void profileSetOnce(String properties) {
        //TA
        ThinkingAnalytics.getInstance().userSetOnce(properties);
        
        //SA
        SensorsAnalytics.getInstance().setOnceProfile(properties);
    }

    /**
     * 设置用户属性,String类型一次设置终身不变
     *
     * @param key   key值
     * @param value 设置的属性值
     */
    public static void profileSetOnce(String key, String value) {
        //TA
        ThinkingAnalytics.getInstance().userSetOnceValue(key, value);
        
        //SA
        SensorsAnalytics.getInstance().setOnceProfileValue(key, value);
    }

    /**
     * 设置用户属性,Number类型一次设置终身不变
     *
     * @param key   key值
     * @param value 设置的属性值
     */
    public static void profileSetOnce(String key, long value) {
        //TA
        ThinkingAnalytics.getInstance().userSetOnceValue(key, value);
        
        //SA
        SensorsAnalytics.getInstance().setOnceProfileValue(key, value);
    }

    /**
     * 设置用户属性,Bool类型一次设置终身不变
     *
     * @param key   key值
     * @param value 设置的属性值
     */
    public static void profileSetOnce(String key, boolean value) {
        //TA
        ThinkingAnalytics.getInstance().userSetOnceValue(key, value);
        
        //SA
        SensorsAnalytics.getInstance().setOnceProfileValue(key, value);
    }

    /**
     * 设置用户属性,Double类型一次设置终身不变
     *
     * @param key   key值
     * @param value 设置的属性值
     */
    public static void profileSetOnce(String key, double value) {
        //TA
        ThinkingAnalytics.getInstance().userSetOnceValue(key, value);
        
        //SA
        SensorsAnalytics.getInstance().setOnceProfileValue(key, value);
    }

    /**
     * activity的onstart函数中使用
     */
    public static void onStart(){
        //TA
        ThinkingAnalytics.getInstance().onStart();

        //SA
        SensorsAnalytics.getInstance().onStart();

        //记录首次上报数据
        SensorsRoleStore.saveReportIsFirst(0);
    }

    /**
     * activity的onResume函数中使用
     */
    public static void onResume(){
        //TA
        ThinkingAnalytics.getInstance().onResume();

        //SA
        SensorsAnalytics.getInstance().onResume();
    }

    /**
     * activity的onPause函数中使用
     */
    public static void onPause(){
        //TA
        ThinkingAnalytics.getInstance().onPause();

        //SA
        SensorsAnalytics.getInstance().onPause();
    }

}
