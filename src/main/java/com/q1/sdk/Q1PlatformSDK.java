/*
 * Exposes the platform SDK as static methods for login, registration, account recovery, binding,
 * payment, role and event reporting, permissions, privacy policy prompts and config lookups. Most
 * methods pass their arguments to the object returned by SdkManager.getInstance(). The two privacy
 * policy display calls go to DialogManager instead. The config getters read AppConfig, and the
 * guest check reads AccountUtils. A few methods add logic before delegating: the string-amount pay
 * parses the amount, openUrl and openUrlWithAct skip empty addresses, and setRegion acts on only
 * one flag value. Results reach the caller through the callback passed in or through the return
 * value.
 */
package com.q1.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.q1.sdk.callback.IQ1BindingCallback;
import com.q1.sdk.callback.IQ1CheckAccountCallback;
import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.callback.IQ1PriPolicyCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.IQ1SdkRegisterCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.ui.DialogManager;

/**
 * All members are static and the class declares no fields, so any state sits behind SdkManager,
 * AppConfig and AccountUtils rather than here.
 */
public class Q1PlatformSDK {
    public static boolean init(Activity activity){
        // Returns exactly what SdkManager.init reports for this activity; no other method in this
        // class checks that result.
        return SdkManager.getInstance().init(activity);
    }

    public static void login(IQ1SdkLoginCallback q1SdkLoginCallback){
        SdkManager.getInstance().login(q1SdkLoginCallback);
    }

    public static void loginWithBind(String account, String str, int type, IQ1SdkLoginCallback q1SdkLoginCallback){
        // Routes to loginWithType and passes account, str and type in the order given; only the
        // method name differs from the target.
        SdkManager.getInstance().loginWithType(account,str,type,q1SdkLoginCallback);
    }
    public static boolean shouldShowPriPolicy(){
        // Only reports whether SdkManager wants the prompt shown; doNotShowPriPolicy further down
        // goes to the same manager's doNotShowPrivacyPolicy.
        return SdkManager.getInstance().shouldShowPrivacyPolicy();
    }
    public static void showChannelPriPolicyHint(IQ1PriPolicyCallback listener){
        // Calls a DialogManager static method directly, so the SdkManager instance is never
        // involved in showing either privacy policy dialog.
        DialogManager.showPrivacyPolicyHint(listener);
    }

    public static void showChannelPriPolicy(){
        DialogManager.showChannelPrivacyPolicy();
    }

    public static void checkRetrieveAccount(String account, IQ1CheckAccountCallback callback){
        // Each recovery and registration step below passes straight through to one SdkManager
        // method, and its outcome reaches the caller only through the callback argument.
        SdkManager.getInstance().checkAccount(account,callback);
    }

    public static void checkRetrieveCaptcha(String account, String email, final IQ1CheckCallback listener){
        SdkManager.getInstance().checkRetrieveCaptcha(account,email,listener);
    }

    public static void retrievePwd(String account, String email, String code, IQ1CheckCallback callback){
        SdkManager.getInstance().retrievePassword(account,email,code,callback);
    }

    public static void requestRegisterCaptcha(String email, final IQ1CheckCallback listener){
        SdkManager.getInstance().requestRegisterCaptcha(email,listener);
    }

    public static void checkRegisterCaptcha(String name, String email, int type, IQ1CheckCallback callback){
        SdkManager.getInstance().checkRegisterCaptcha(name,email,type,callback);
    }

    public static void registerByPhone(String name, String email, String code, int type, IQ1CheckCallback callback){
        SdkManager.getInstance().registerByPhone(name,email,code,type,callback);
    }

    public static void checkUsernameExists(String username, IQ1CheckCallback listener){
        SdkManager.getInstance().checkUsernameExists(username,listener);
    }

    public static void registerByUsername(String username, String pass, int type, IQ1CheckCallback listener){
        SdkManager.getInstance().registerByUsername(username,pass,type,listener);
    }

    /**
     * 自动登录
     */
    public static void autoLogin(IQ1SdkLoginCallback listener) {
        // Maps to loginCached, so no credentials are passed in and the login relies on whatever
        // SdkManager has stored.
        SdkManager.getInstance().loginCached(listener);
    }
    /**
     * 绑定
     */
    public static void binding(String channelMetaData, IQ1BindingCallback listener){
        // Maps to queryBinding with the channel metadata string passed through unchanged.
        SdkManager.getInstance().queryBinding(channelMetaData,listener);
    }
    /**
     * 绑定检查
     */
    public static void bindCheck(String uid_username_email_phone,
                                 String phone, final IQ1CheckCallback listener){
        SdkManager.getInstance().checkBindCode(uid_username_email_phone,phone,listener);
    }
    /**
     * 输入验证码，进行绑定
     */
    public static void bindConfirm(String email, String uid,
                                   String code, IQ1CheckCallback callback){
        SdkManager.getInstance().confirmBind(email,uid,code,callback);
    }

    /**
     * 用户注册绑定
     */
    public static void userRegisterBind(IQ1SdkRegisterCallback listener) {
        SdkManager.getInstance().register(listener);
    }

    /**
     * 游客登录
     */
    public static void guestLogin(IQ1SdkLoginCallback listener) {
        SdkManager.getInstance().loginGuest(listener);
    }

    /**
     * 一键登录
     */
    public static void oneKeyLogin(String username, String password,
                                   IQ1SdkLoginCallback listener){

        // Maps to loginWithCredentials with username and password in the same order.
        SdkManager.getInstance().loginWithCredentials(username,password,listener);
    }

    /**
     * 判断用户登录凭证是否有效
     */
    public static boolean sessionValid(){
        // Maps to isTokenValid and returns its result directly.
        return SdkManager.getInstance().isTokenValid();
    }

    /**
     * 其它方式登录
     * */
    public static void otherLogin(int type, String open_id, String access_token,
                                  String openId, String refresh_token, IQ1SdkLoginCallback listener){

        // open_id and openId are two separate parameters, and both are forwarded in the order
        // given.
        SdkManager.getInstance().loginOther(type,open_id,access_token,openId,refresh_token,listener);
    }
    /**
     * 显示用户中心
     */
    public static void showUserCenter() {
        SdkManager.getInstance().showUserCenter();
    }

    /**
     * Q1平台支付
     */
    public static void pay(int gameUserId, String orderId, int money, String gameOrderNo,
                           String productName, String productInfo,
                           IQ1SdkPayCallback listener) {

        // Forwards all seven arguments to SdkManager.pay in the order given.
        SdkManager.getInstance().pay(gameUserId,orderId,money,gameOrderNo,productName,productInfo,listener);

    }
    /**
     * Q1平台支付，desc 不参与支付
     */
    public static void pay(int gameUserId, String orderId, int money, String gameOrderNo,
                           String productName, String productInfo, String desc,
                           IQ1SdkPayCallback listener) {

        // desc is accepted but dropped, so this call behaves the same as the overload above.
        SdkManager.getInstance().pay(gameUserId,orderId,money,gameOrderNo,productName,productInfo,listener);

    }
    /**
     * 金额以字符串传入的支付，金额无法解析时直接返回
     */
    public static void pay(int gameUserId, String orderId, String money,
                           String cpOrderNo, String gameOrderNo, String productInfo, String desc,
                           IQ1SdkPayCallback callback){

        // Starts at zero, but it is only used after a parse succeeds.
        int pay = 0;
        try {
            // Integer.parseInt accepts an optional sign followed by decimal digits. For example,
            // "600" gives 600, while "6.00", "600 ", null or an out-of-range value such as
            // "3000000000" throws NumberFormatException.
            pay = Integer.parseInt(money);
        }catch (Exception e){
            // On a parse failure the method returns without calling SdkManager, so the callback is
            // never invoked for that request.
            return;
        }
        // The parsed amount fills the int money slot of SdkManager.pay, and desc is not passed on.
        SdkManager.getInstance().pay(gameUserId,orderId,pay,cpOrderNo,gameOrderNo,productInfo, callback);

    }
    /**
     * 其它方式登录后的支付
     */
    public static void otherLoginPay(int gameUserId, String orderId, int money,
                                     String gameOrderNo, String productName, String extra,
                                     IQ1SdkPayCallback listener) {
        // Forwards to otherLoginPay with extra placed in the slot that the plain pay overloads use
        // for productInfo.
        SdkManager.getInstance().otherLoginPay(gameUserId,orderId,money,gameOrderNo,productName,extra,listener);
    }
    /**
     * 角色登陆时,上报角色信息
     */
    public static void loginInfo(int game, int role_id, String user_name,
                                 int vip, String guild_name, String ext){
        // reportLoginInfo takes the guild name as its second argument, so the parameters are
        // reordered here. Keep this mapping in step if either signature changes.
        SdkManager.getInstance().reportLoginInfo(game,guild_name,role_id,user_name,vip,ext);
    }
    /**
     * 角色等级提升
     */
    public static void levelUp(int game, int role_id, String power, int level,
                               String achieveName){
        // Passes the level data to reportLevelUp in the same argument order as received.
        SdkManager.getInstance().reportLevelUp(game,role_id,power,level,achieveName);
    }

    /**
     * 登出用户中心
     */
    public static void logout() {
        // Clears account data through resetAccountData and gives the caller no return value or
        // callback.
        SdkManager.getInstance().resetAccountData();
    }

    /**
     * 调试模式
     */
    public static void setDebug(boolean debug) {

        SdkManager.getInstance().setDebug(debug);
    }

    public static void setExtraData(int type, String data) {
    }

    /**
     * 是否处于调试模式
     */
    public static boolean isDebug() {

        return SdkManager.getInstance().isDebug();
    }
    /**
     * log 日志输出开关
     */
    public static void setLogcat(boolean flag) {
        // Maps the flag to setLogEnabled.
        SdkManager.getInstance().setLogEnabled(flag);
    }
    /**
     * 打开网页，地址为空时不处理
     */
    public static void openUrl(final String url) {
        // TextUtils.isEmpty is true for both null and "", so both are ignored without any signal.
        // A blank string such as " " still reaches showNotice.
        if (!TextUtils.isEmpty(url))
            SdkManager.getInstance().showNotice(url);

    }

    public static void openPriPolicy() {
        // Goes through openUrl, so if RemoteConfig returns a null or empty address, no page is
        // opened at all.
        openUrl(RemoteConfig.getPrivacyPolicyUrl());
    }
    /**
     * 打开网页页面，地址为空时不处理
     */
    public static void openUrlWithAct(String url) {
        // Uses the same guard as openUrl, but hands the address to openWebPage instead of
        // showNotice.
        if (!TextUtils.isEmpty(url))
            SdkManager.getInstance().openWebPage(url);
    }

    public static void startEvent(String key, String val) {
       // Maps to recordKeyValue with key and value unchanged.
       SdkManager.getInstance().recordKeyValue(key,val);
    }

    public static void userEvent(int game, int role_id, String phone, int level,
                                 String manager, String channel, String ext) {
       // Forwards all seven event fields in the order received.
       SdkManager.getInstance().reportEvent(game,role_id,phone,level,manager,channel,ext);
    }

    public static void roleCreate(int game, int role_id, String gameUserId,
                                  int level, String power) {

       SdkManager.getInstance().reportRoleCreate(game,role_id,gameUserId,level,power);
    }

    public static void roleLogin(int game, int role_id, String user_name,
                                 int vip, String guild_name) {
        SdkManager.getInstance().reportRoleLogin(game,role_id,user_name,vip,guild_name);
    }
    /**
     * 设置是否实名认证成功
     */
    public static void idAuth(boolean flag) {
        // This overload records an authentication result through notifyAuth. The overload below
        // instead asks SdkManager to verify identity data and answers through its callback.
        SdkManager.getInstance().notifyAuth(flag);
    }
    /**
     * 实名认证检查
     */
    public static void idAuth(String uidUsernameEmailPhone,
                              String cards, IQ1CheckCallback callback) {
        SdkManager.getInstance().verifyIdentity(uidUsernameEmailPhone,cards,callback);

    }
    /**
     * 获取是否实名认证成功
     */
    public static boolean isIdAuth() {
       // Returns the boolean from isIdAuthenticated. getIdAuth below returns a separate int
       // status.
       return SdkManager.getInstance().isIdAuthenticated();
    }
    /**
     * 申请系统资源权限
     */
    public static void requestPermission(String permissionType, IQ1PermissionCallback callback) {

        // Asks SdkManager for the permission and reports the outcome through the callback.
        // requestPermissionForce takes no callback, and hasPermission returns the state directly.
        SdkManager.getInstance().requestPermission(permissionType,callback);
    }

    /**
     * 强制申请系统权限
     */
    public static void requestPermissionForce(String permissionType) {

        SdkManager.getInstance().requestPermissionForce(permissionType);
    }
    /**
     * 检查权限状态
     */
    public static boolean hasPermission(String permissionType) {

        return SdkManager.getInstance().hasPermission(permissionType);
    }

    /**
     * 生命周期回调接口
     */
    public static void setQ1SDKListener(Q1SDKListener listener) {
        // Registers the listener with SdkManager through setSdkListener; this class keeps no copy
        // of it.
        SdkManager.getInstance().setSdkListener(listener);
    }

    /**
     * 实名认证的回调接口
     */
    public static void setQ1AuthListener(IQ1IDAuthCallback callback) {
       SdkManager.getInstance().setIdAuthCallback(callback);
    }

    public static int getIdAuth() {
        // Returns the int from getIdAuthStatus, which is a different value from the boolean that
        // isIdAuth returns.
        return SdkManager.getInstance().getIdAuthStatus();
    }
    /**
     * 上报支付数据
     */
    public static void reportPayment(int status, String cardNo, int cardPwd,
                                     String speGame, String targetId, String extraInfo) {
        // This overload goes to recordRecharge. The overload with the extra string goes to
        // recordRechargeExt instead.
        SdkManager.getInstance().recordRecharge(status,cardNo,cardPwd,speGame,targetId,extraInfo);
    }
    /**
     * 上报支付数据
     */
    public static void reportPayment(int status, String cardNo, int cardPwd,
                                     String speGame, String targetId, String extra,
                                     String extraInfo) {
        SdkManager.getInstance().recordRechargeExt(status,cardNo,cardPwd,speGame,targetId,extra,extraInfo);
    }
    /**
     * 是否为模拟器
     */
    public static boolean isEmulator() {

        return SdkManager.getInstance().isEmulator();
    }
    public static String uuid() {
        // The device identifier getters below, uuid, imeiMD5 and oaid, each return the SdkManager
        // value as is.
        return SdkManager.getInstance().getUuid();
    }
    public static String imeiMD5() {
        return SdkManager.getInstance().getImeiEncoded();
    }
    /**
     * 用户中心提供的appId
     */
    public static String appId() {
        // From here on, the appId, appKey, recommender, pid, puid, radid and rsid getters read
        // AppConfig directly rather than going through SdkManager.
        return AppConfig.getAppId();
    }

    public static String oaid() {
        return SdkManager.getInstance().getOaid();
    }
    /**
     * 用户中心提供的appKey
     */
    public static String appKey() {
        return AppConfig.getAppKey();
    }
    public static int recommender() {
        return AppConfig.getRecommendUserId();
    }
    public static int pid(){
        return AppConfig.getPid();
    }

    public static int puid(){
        return AppConfig.getPuid();
    }
    public static String radid(){
        return AppConfig.getRadId();
    }
    public static String rsid(){
        return AppConfig.getRsId();
    }
    /**
     * 設置radid和rsid
     */
    public static void setRadidAndRsid(String channel,String adPlanId){
        // Stores channel and adPlanId through AppConfig.saveIds, in that order.
        AppConfig.saveIds(channel,adPlanId);
    }
    public static void onActivityResult(int requestCode , int resultCode, Intent data){
        // Takes the same arguments as Activity.onActivityResult and passes them unchanged to
        // SdkManager.
        SdkManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 是否是游客
     */
    public static boolean visitor(){
        // Answers from AccountUtils.isGuest rather than from SdkManager.
        return AccountUtils.isGuest();
    }

    /**
     * 仅在 flag 为 3 时生效
     */
    public static void setRegion(int flag){
        // Only the value 3 calls useReviewServers. Any other value, for example 1 or 2, returns
        // without doing anything.
        if(flag == 3){
            SdkManager.getInstance().useReviewServers();
        }
    }
    public static String[] getAccountInfo(){
        // Returns the String array from getAccountHistory as is.
        return SdkManager.getInstance().getAccountHistory();
    }
    public static void doNotShowPriPolicy(){
        SdkManager.getInstance().doNotShowPrivacyPolicy();
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[],
                                                  int[] grantResults){
        // Takes the same parameters as Activity.onRequestPermissionsResult and forwards them
        // unchanged to onPermissionResult.
        SdkManager.getInstance().onPermissionResult(requestCode,permissions,grantResults);
    }
}
