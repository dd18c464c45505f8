/*
 * Sends account requests to the server and routes each reply back to a ResultListener: login,
 * registration, verification codes, password reset and change, phone and email binding, real-name
 * checks, remote config and third-party login. Every public entry point first checks the network,
 * then chains steps on AsyncExecutor. The chain starts from ResponseCallbacks.runAction, runs a
 * background step that builds a signed parameter map and sends it through HttpExecutor.requestJson
 * with a numeric request type, and ends in a handler for the JSON reply. Login replies are also
 * written to AccountPrefs and broadcast through CallbackRegistry before the listener hears of
 * them. Each builder reads the timestamp once, so the sent "time" value and the signed string
 * always agree.
 */
package com.q1.sdk.internal.account;

import android.text.TextUtils;

import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.CallbackRegistry;
import com.q1.sdk.internal.CodecUtils;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.task.AsyncExecutor;
import com.q1.sdk.internal.task.RequestCallback;
import com.q1.sdk.internal.task.RequestOptions;
import com.q1.sdk.ui.DialogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Has only static members, so all callers share one resolver, and no state survives between
 * requests except what AccountPrefs stores.
 */
public final class AccountApi {
    /**
     * Read once when the class initialises. Every reply handler asks it whether a code counts as
     * success; the login handlers also ask it for the string resource that matches a code.
     */
    private static ResponseCodeResolver resolver = ResponseCodeResolver.getInstance();

    /**
     * Asks the server to send a bind code for username. Without network it only shows a toast and
     * returns, so the listener is never called. Otherwise the reply goes through dispatchResult,
     * which calls options.getCancelToken() directly, so options must not be null for this call.
     */
    public static void sendUserBindCode(final String username, final ResultListener listener, final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            // The HTTP call runs on AsyncExecutor.BACKGROUND so the blocking request stays off the
            // main thread. It starts only after the task returned by runAction(options) completes.
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    HashMap params = new HashMap();
                    String gameId = AppConfig.getAppId();
                    params.put("GameID", gameId);
                    String uuid = AccountUtils.getUuid();
                    params.put("UUID", uuid);
                    params.put("username", username);
                    // The timestamp is captured once and used for both the "time" parameter and
                    // the signed string, so the two cannot drift apart between calls.
                    String time = AccountUtils.getTimestamp();
                    params.put("time", time);
                    // The signed input is the plain concatenation gameId + uuid + username + time
                    // + appKey, with no separators. The app key goes only into the signature and
                    // is never sent as a parameter. Reordering or adding members changes the
                    // resulting sign.
                    String sign = AccountUtils.sign(gameId + uuid + username + time + AppConfig.getAppKey());
                    params.put("sign", sign);
                    SdkLog.infoWithTag("Morgan", "MOrderAdd params: " + params.toString());
                    return HttpExecutor.requestJson(28, params);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return dispatchResult(result, listener, options);
                }
            });
        }
    }

    /**
     * Same flow as sendUserBindCode, with the user-entered verifyCode added and request type 29.
     * options must be non-null, because dispatchResult reads its cancel token.
     */
    public static void submitVerifyCode(final String username,
                                        final String verifyCode,
                                        final ResultListener listener,
                                        final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    HashMap params = new HashMap();
                    String gameId = AppConfig.getAppId();
                    params.put("GameID", gameId);
                    String uuid = AccountUtils.getUuid();
                    params.put("UUID", uuid);
                    params.put("username", username);
                    params.put("verifyCode", verifyCode);
                    String time = AccountUtils.getTimestamp();
                    params.put("time", time);
                    // verifyCode sits between username and time in the signed string, e.g. gameId
                    // + uuid + "alice" + "123456" + time + appKey.
                    String sign = AccountUtils.sign(gameId + uuid + username + verifyCode + time + AppConfig.getAppKey());
                    params.put("sign", sign);
                    SdkLog.infoWithTag("Morgan", "MOrderAdd params: " + params.toString());
                    return HttpExecutor.requestJson(29, params);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return dispatchResult(result, listener, options);
                }
            });
        }
    }

    /**
     * Like submitVerifyCode, but also sends a new password, under request type 30. The reply is
     * routed through dispatchResult, so options must again be non-null.
     */
    public static void submitVerifyCodeWithPassword(final String username,
                                                    final String verifyCode,
                                                    final String password,
                                                    final ResultListener listener,
                                                    final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    HashMap params = new HashMap();
                    String gameId = AppConfig.getAppId();
                    params.put("GameID", gameId);
                    String uuid = AccountUtils.getUuid();
                    params.put("UUID", uuid);
                    params.put("username", username);
                    params.put("verifyCode", verifyCode);
                    // The password becomes bytes in the platform default charset via
                    // String.getBytes() and is then passed through CodecUtils.encode. The login
                    // builders instead call CodecUtils.encodeText on the string itself.
                    String encodedPassword = CodecUtils.encode(password.getBytes());
                    params.put("Password", encodedPassword);
                    String time = AccountUtils.getTimestamp();
                    params.put("time", time);
                    // The signed string covers game id, uuid, username, code, time and key only;
                    // the encoded Password value is sent but is not one of the signed members.
                    String sign = AccountUtils.sign(gameId + uuid + username + verifyCode + time + AppConfig.getAppKey());
                    params.put("sign", sign);
                    // the password is kept out of the log
                    HashMap loggedParams = new HashMap(params);
                    loggedParams.remove("Password");
                    SdkLog.infoWithTag("Morgan", "MOrderAdd params: " + loggedParams.toString());
                    return HttpExecutor.requestJson(30, params);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return dispatchResult(result, listener, options);
                }
            });
        }
    }

    /**
     * Shared reply handler for the three verify-code calls above. It runs on AsyncExecutor.MAIN
     * under the cancel token from options and always dismisses the loading dialog first, even when
     * listener is null. A success code hands the whole JSON to onJson. Any other code calls
     * onResult(code, 1), with the fixed second argument 1 rather than a resource id looked up from
     * the resolver.
     */
    private static AsyncExecutor<Void> dispatchResult(final JSONObject response, final ResultListener listener, RequestOptions options) {
        return AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DialogManager.dismissLoading();
                int code = ResponseParser.parseCode(response);

                // The message is parsed and logged inside its own try block, so an exception there
                // cannot prevent the listener dispatch below.
                try {
                    SdkLog.info("InnerCallbackParser code:" +  code + ":" + ResponseParser.parseMessage(response));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(listener != null) {
                    if(resolver.isSuccess(code)) {
                        listener.onJson(response);
                    } else {
                        listener.onResult(code, 1);
                    }
                }

                return null;
            }
        }, AsyncExecutor.MAIN, options.getCancelToken());
    }

    /**
     * Logs in with account and password. Building and sending the request happen in the
     * background. The reply step runs on AsyncExecutor.MAIN and accepts null options by passing a
     * null cancel token. It dismisses the loading dialog and then hands the JSON to
     * handleLoginResponse.
     */
    public static void login(final String account,
                             final String password,
                             final ResultListener listener,
                             final RequestOptions options,
                             final boolean autoLogin) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    // buildLoginParams both builds the map and performs the request, so this
                    // background step returns the parsed server reply, not the parameters.
                    return AccountApi.buildLoginParams(account, password);
                }
            }, AsyncExecutor.BACKGROUND).continueWith(new RequestCallback<JSONObject, Void>() {
                @Override
                public Void execute(AsyncExecutor<JSONObject> task) throws Exception {
                    // The dialog is closed before the reply is parsed, so it disappears even when
                    // the listener is null and the handler then does nothing.
                    DialogManager.dismissLoading();
                    JSONObject result = task.getResult();
                    AccountApi.handleLoginResponse(result, account, password, listener, autoLogin);
                    return null;
                }
            }, AsyncExecutor.MAIN, options == null?null:options.getCancelToken());
        }
    }

    /**
     * Same chain as login, but the reply goes to handleLoginResponseQuick, which never shows the
     * visitor registration hint.
     */
    public static void loginQuick(final String account,
                                  final String password,
                                  final ResultListener listener,
                                  final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildLoginParams(account, password);
                }
            }, AsyncExecutor.BACKGROUND).continueWith(new RequestCallback<JSONObject, Void>() {
                @Override
                public Void execute(AsyncExecutor<JSONObject> task) throws Exception {
                    DialogManager.dismissLoading();
                    JSONObject result = task.getResult();
                    AccountApi.handleLoginResponseQuick(result, account, password, listener);
                    return null;
                }
            }, AsyncExecutor.MAIN, options == null?null:options.getCancelToken());
        }
    }

    /**
     * Login variant that sends bindType as the Userbind value instead of the fixed "0". The reply
     * is handled exactly as in loginQuick.
     */
    public static void loginWithBind(final String account,
                                     final String password,
                                     final int bindType,
                                     final ResultListener listener,
                                     final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildLoginParamsWithBind(account, password, bindType);
                }
            }, AsyncExecutor.BACKGROUND).continueWith(new RequestCallback<JSONObject, Void>() {
                @Override
                public Void execute(AsyncExecutor<JSONObject> task) throws Exception {
                    DialogManager.dismissLoading();
                    JSONObject result = task.getResult();
                    AccountApi.handleLoginResponseQuick(result, account, password, listener);
                    return null;
                }
            }, AsyncExecutor.MAIN, options == null?null:options.getCancelToken());
        }
    }

    /**
     * Builds and sends the login request (type 2). With a non-empty account, the password is
     * encoded with CodecUtils.encodeText and both values join the signature. With a null or empty
     * account (TextUtils.isEmpty covers both), username and Password are sent as empty strings and
     * the signature shrinks to gameId + uuid + time + appKey. In that case password is never read.
     */
    private static JSONObject buildLoginParams(String account, String password) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        // PID is turned into a decimal string here; the register and phone builders put the raw
        // getPid() value into the map instead.
        String pid = String.valueOf(AppConfig.getPid());
        String radId = AppConfig.getRadId();
        String rsId = AppConfig.getRsId();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", gameId);
        params.put("PID", pid);
        params.put("Radid", radId);
        params.put("Rsid", rsId);
        params.put("UUID", uuid);
        params.put("time", time);
        String sign;
        if(!TextUtils.isEmpty(account)) {
            params.put("username", account);
            String encodedPassword = CodecUtils.encodeText(password);
            params.put("Password", encodedPassword);
            // The encoded password, not the raw one, is signed, so the signature matches the
            // Password value that is actually sent.
            sign = AccountUtils.sign(gameId + uuid + account + encodedPassword + time + appKey);
        } else {
            params.put("username", "");
            params.put("Password", "");
            sign = AccountUtils.sign(gameId + uuid + time + appKey);
        }

        // Userbind is always "0" here; buildLoginParamsWithBind is the variant that sends a
        // caller-chosen value. Userbind is not part of the signature.
        params.put("Userbind", "0");
        params.put("sign", sign);
        return HttpExecutor.requestJson(2, params);
    }

    /**
     * Identical to buildLoginParams except for the Userbind value; a change to the fields or
     * signing of one builder needs the same change in the other, or the two login paths will
     * differ.
     */
    private static JSONObject buildLoginParamsWithBind(String account, String password, int bindType) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String pid = String.valueOf(AppConfig.getPid());
        String radId = AppConfig.getRadId();
        String rsId = AppConfig.getRsId();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", gameId);
        params.put("PID", pid);
        params.put("Radid", radId);
        params.put("Rsid", rsId);
        params.put("UUID", uuid);
        params.put("time", time);
        String sign;
        if(!TextUtils.isEmpty(account)) {
            params.put("username", account);
            String encodedPassword = CodecUtils.encodeText(password);
            params.put("Password", encodedPassword);
            sign = AccountUtils.sign(gameId + uuid + account + encodedPassword + time + appKey);
        } else {
            params.put("username", "");
            params.put("Password", "");
            sign = AccountUtils.sign(gameId + uuid + time + appKey);
        }

        // bindType is sent as its decimal string, e.g. 3 becomes "3"; like the fixed "0", it stays
        // out of the signature.
        params.put("Userbind", "" + bindType);
        params.put("sign", sign);
        return HttpExecutor.requestJson(2, params);
    }

    /**
     * Handles a password-login reply on the main thread. With a null listener nothing happens: no
     * save and no CallbackRegistry broadcast. A failure code sends the code and the resolver's
     * resource for request type 2 to both the listener and CallbackRegistry. On success, the user
     * fields are parsed and saved. An empty session is then treated as failure code -1. Only with
     * a session is the login broadcast and the JSON passed to onJson.
     */
    private static void handleLoginResponse(JSONObject response, String account, String password, ResultListener listener, boolean autoLogin) {
        if(listener != null) {
            int code = ResponseParser.parseCode(response);
            int resId = resolver.resourceId(2, code);
            if(!resolver.isSuccess(code)) {
                listener.onResult(code, resId);
                CallbackRegistry.getInstance().dispatchLoginError(code, resId);
                return;
            }
            // All fields are parsed before anything is saved, so saveUserInfo gets one consistent
            // snapshot of the reply.
            int pid = ResponseParser.parsePid(response);
            int user = ResponseParser.parseUser(response);
            String sessionId = ResponseParser.parseSession(response);
            boolean isTry = ResponseParser.parseIsTry(response);
            int nonKid = ResponseParser.parseNonKid(response);
            boolean isBindPhone = ResponseParser.parseIsBindPhone(response);
            boolean isBindEmail = ResponseParser.parseIsBindEmail(response);
            String openInfo = ResponseParser.parseOpenInfo(response);
            // Saving happens before the session check, so account, password, visitor flag and
            // settings are stored even when the reply has no session and the login is then
            // reported as failed.
            saveUserInfo(account, password, sessionId, user, isTry, nonKid, isBindPhone, isBindEmail);
            if(TextUtils.isEmpty(sessionId)) {
                // The synthetic code -1 is looked up in the same type-2 table as server codes, so
                // the listener and the registry receive the same code and resource pair.
                int errorResId = resolver.resourceId(2, -1);
                listener.onResult(-1, errorResId);
                CallbackRegistry.getInstance().dispatchLoginError(-1, errorResId);
                return;
            } else {
                // The info object carries session, user id and pid from this reply;
                // CallbackRegistry receives it before the listener's onJson runs, so global login
                // observers are notified first.
                Q1UserInfo info = Q1UserInfo.create(sessionId, user, pid);
                info.setOpenInfo(openInfo);
                // Logs the openinfo field read straight from the JSON with an empty default,
                // independently of the value parseOpenInfo returned above.
                SdkLog.error("openinfo: " + response.optString("openinfo", ""));
                CallbackRegistry.getInstance().dispatchLogin(info);
            }

            listener.onJson(response);
            // visitor accounts get a hint when the remote config asks for it
            if(isTry && RemoteConfig.getTryRegTip() != 0) {
                // The hint is queued as its own task on AsyncExecutor.MAIN rather than shown
                // inline, and it is only reached after onJson has been called.
                AsyncExecutor.submit(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DialogManager.showVisitorLoginHint();
                        return true;
                    }
                }, AsyncExecutor.MAIN);
            }
        }

    }

    /**
     * Same steps as handleLoginResponse but without the visitor hint. It serves loginQuick and
     * loginWithBind, whose replies both come from request type 2, so resource ids use table 2 as
     * well.
     */
    private static void handleLoginResponseQuick(JSONObject response, String account, String password, ResultListener listener) {
        if(listener == null) {
            return;
        }
        // The null-listener early return above means a login with no listener is neither saved nor
        // broadcast, matching handleLoginResponse.
        int code = ResponseParser.parseCode(response);
        int resId = resolver.resourceId(2, code);
        if(!resolver.isSuccess(code)) {
            listener.onResult(code, resId);
            CallbackRegistry.getInstance().dispatchLoginError(code, resId);
            return;
        }
        int pid = ResponseParser.parsePid(response);
        int user = ResponseParser.parseUser(response);
        String sessionId = ResponseParser.parseSession(response);
        boolean isTry = ResponseParser.parseIsTry(response);
        int nonKid = ResponseParser.parseNonKid(response);
        boolean isBindPhone = ResponseParser.parseIsBindPhone(response);
        boolean isBindEmail = ResponseParser.parseIsBindEmail(response);
        String openInfo = ResponseParser.parseOpenInfo(response);
        // As in the full handler, the account is stored before the empty-session check, so a reply
        // without a session still overwrites the saved account and settings.
        saveUserInfo(account, password, sessionId, user, isTry, nonKid, isBindPhone, isBindEmail);
        if(TextUtils.isEmpty(sessionId)) {
            int errorResId = resolver.resourceId(2, -1);
            listener.onResult(-1, errorResId);
            CallbackRegistry.getInstance().dispatchLoginError(-1, errorResId);
            return;
        } else {
            Q1UserInfo info = Q1UserInfo.create(sessionId, user, pid);
            info.setOpenInfo(openInfo);
            SdkLog.error("openinfo: " + response.optString("openinfo", ""));
            CallbackRegistry.getInstance().dispatchLogin(info);
        }

        listener.onJson(response);
    }

    /**
     * Persists a login result in three steps. Account, password and visitor flag are always
     * written, including the empty strings passed by third-party login. Session and user id are
     * written only when sessionId is non-empty; otherwise saveSession is skipped and whatever it
     * stored earlier is left untouched by this call. Settings are always written.
     */
    private static void saveUserInfo(String account, String password, String sessionId, int user, boolean isTry, int nonKid, boolean isBindPhone, boolean isBindEmail) {
        AccountPrefs.getInstance().saveAccount(account, password, isTry);
        if(!TextUtils.isEmpty(sessionId)) {
            AccountPrefs.getInstance().saveSession(sessionId, user);
        }

        AccountPrefs.getInstance().saveSettings(nonKid, isBindPhone, isBindEmail);
    }

    /**
     * Asks whether username is already registered. The reply goes to
     * ResponseCallbacks.dispatchCallback with 16, the same number used as the request type; every
     * remaining non-login call follows this pattern of matching numbers.
     */
    public static void checkUserNameExists(final String username, final ResultListener listener, final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildUserNameExistsParams(username);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    return ResponseCallbacks.dispatchCallback(task.getResult(), 16, listener, options);
                }
            });
        }
    }

    /**
     * Sends only ids, username and time. The signature is computed before any put, so the order of
     * the puts below does not matter, only the order inside the concatenation.
     */
    private static JSONObject buildUserNameExistsParams(String username) {
        HashMap params = new HashMap();
        String uuid = AccountUtils.getUuid();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String time = AccountUtils.getTimestamp();
        String sign = AccountUtils.sign(gameId + uuid + username + time + appKey);
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("time", time);
        params.put("username", username);
        params.put("sign", sign);
        return HttpExecutor.requestJson(16, params);
    }

    /**
     * Registers a new username and password. userBind is forwarded to the builder, and the reply
     * is dispatched under number 7, the same as its request type.
     */
    public static void register(final String username,
                                final String password,
                                final int userBind,
                                final ResultListener listener,
                                final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildRegisterParams(username, password, userBind);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 7, listener, options);
                }
            });
        }
    }

    private static JSONObject buildRegisterParams(String username, String password, int userBind) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        // The password is turned into bytes in the platform default charset and passed through
        // CodecUtils.encode. The signature below uses this encoded form, so both must come from
        // the same value.
        String encodedPassword = CodecUtils.encode(password.getBytes());
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("time", time);
        params.put("username", username);
        params.put("Password", encodedPassword);
        // "" + userBind gives the decimal string, e.g. 1 becomes "1". Userbind and the attribution
        // fields below (recommendUserId, Puid, Radid, Rsid, PID) are sent but not signed.
        params.put("Userbind", "" + userBind);
        params.put("recommendUserId", AppConfig.getRecommendUserId());
        params.put("Puid", AppConfig.getPuid());
        params.put("Radid", AppConfig.getRadId());
        params.put("Rsid", AppConfig.getRsId());
        // PID goes in as whatever getPid returns, without the String.valueOf conversion the login
        // builders apply.
        params.put("PID", AppConfig.getPid());
        String sign = AccountUtils.sign(gameId + uuid + username + encodedPassword + time + appKey);
        params.put("sign", sign);
        return HttpExecutor.requestJson(7, params);
    }

    /**
     * Requests an SMS code for phone under request type 3. The reply is dispatched with the same
     * number.
     */
    public static void sendPhoneCode(final String phone, final ResultListener listener, final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildPhoneCodeParams(phone);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 3, listener, options);
                }
            });
        }
    }

    private static JSONObject buildPhoneCodeParams(String phone) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("time", time);
        params.put("phoneNumber", phone);
        // Signed as gameId + uuid + phone + time + appKey; the phone number appears in both the
        // map and the signature, so it must be passed exactly as entered.
        String sign = AccountUtils.sign(gameId + uuid + phone + time + appKey);
        params.put("sign", sign);
        return HttpExecutor.requestJson(3, params);
    }

    /**
     * Verifies an SMS code, with userBind attached, under request type 4. The reply is dispatched
     * with the same number.
     */
    public static void verifyPhoneCode(final String phone,
                                       final String verifyCode,
                                       final int userBind,
                                       final ResultListener listener,
                                       final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildPhoneVerifyParams(phone, verifyCode, userBind);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 4, listener, options);
                }
            });
        }
    }

    private static JSONObject buildPhoneVerifyParams(String phone, String verifyCode, int userBind) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("time", time);
        params.put("phoneNumber", phone);
        params.put("verifyCode", verifyCode);
        // userBind is stored as a boxed Integer here, while the register builders store a string.
        // The raw HashMap accepts either, so the difference carries through to requestJson.
        params.put("Userbind", userBind);
        params.put("PID", AppConfig.getPid());
        params.put("recommendUserId", AppConfig.getRecommendUserId());
        params.put("Puid", AppConfig.getPuid());
        params.put("Radid", AppConfig.getRadId());
        params.put("Rsid", AppConfig.getRsId());
        // Only phone, verifyCode, the ids, time and key are signed; the attribution fields added
        // above travel unsigned.
        String sign = AccountUtils.sign(gameId + uuid + phone + verifyCode + time + appKey);
        params.put("sign", sign);
        return HttpExecutor.requestJson(4, params);
    }

    /**
     * Starts a password reset for username under request type 5. The reply is dispatched with the
     * same number.
     */
    public static void sendResetPasswordCode(final String username, final ResultListener listener, final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildResetPasswordCodeParams(username);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 5, listener, options);
                }
            });
        }
    }

    private static JSONObject buildResetPasswordCodeParams(String username) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("time", time);
        params.put("username", username);
        // SetType is sent as "0", and the same literal "0" sits in the signed string right after
        // username. Changing one without the other makes the signature disagree with the sent
        // value.
        params.put("SetType", "0");
        String sign = AccountUtils.sign(gameId + uuid + username + "0" + time + appKey);
        params.put("sign", sign);
        return HttpExecutor.requestJson(5, params);
    }

    /**
     * Checks a reset verification code for username under request type 17. The reply is dispatched
     * with the same number.
     */
    public static void verifyUserCode(final String username,
                                      final String verifyCode,
                                      final ResultListener listener,
                                      final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildUserCodeParams(username, verifyCode);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 17, listener, options);
                }
            });
        }
    }

    private static JSONObject buildUserCodeParams(String username, String verifyCode) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("username", username);
        params.put("time", time);
        params.put("verifyCode", verifyCode);
        // Signed as gameId + uuid + username + verifyCode + time + appKey, the same shape as
        // submitVerifyCode but sent as request type 17.
        String sign = AccountUtils.sign(gameId + uuid + username + verifyCode + time + appKey);
        params.put("sign", sign);
        return HttpExecutor.requestJson(17, params);
    }

    /**
     * Finishes a reset by sending username, code and new password under request type 18. The reply
     * is dispatched with the same number.
     */
    public static void resetPassword(final String username,
                                     final String verifyCode,
                                     final String newPassword,
                                     final ResultListener listener,
                                     final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildResetPasswordParams(username, verifyCode, newPassword);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 18, listener, options);
                }
            });
        }
    }

    private static JSONObject buildResetPasswordParams(String username, String verifyCode, String newPassword) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        // The new password is encoded from its default-charset bytes. The signature at the end
        // covers username and verifyCode; the encoded newpassword value is sent under that
        // lowercase key and is not a signed member.
        String encodedPassword = CodecUtils.encode(newPassword.getBytes());
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("username", username);
        params.put("time", time);
        params.put("verifyCode", verifyCode);
        params.put("newpassword", encodedPassword);
        String sign = AccountUtils.sign(gameId + uuid + username + verifyCode + time + appKey);
        params.put("sign", sign);
        return HttpExecutor.requestJson(18, params);
    }

    /**
     * Asks the server about binding for the current device, sending only ids and time under
     * request type 8. The reply is dispatched with the same number.
     */
    public static void checkCanBind(final ResultListener listener, final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildCheckCanBindParams();
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 8, listener, options);
                }
            });
        }
    }

    private static JSONObject buildCheckCanBindParams() {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("time", time);
        String sign = AccountUtils.sign(gameId + uuid + time + appKey);
        params.put("sign", sign);
        return HttpExecutor.requestJson(8, params);
    }

    /**
     * Registers an account by phone number, verification code and password under request type 12.
     * The reply is dispatched with the same number.
     */
    public static void registerByPhone(final String phone,
                                       final String verifyCode,
                                       final String password,
                                       final int userBind,
                                       final ResultListener listener,
                                       final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildRegisterByPhoneParams(phone, verifyCode, password, userBind);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 12, listener, options);
                }
            });
        }
    }

    private static JSONObject buildRegisterByPhoneParams(String phone, String verifyCode, String password, int userBind) {
        HashMap params = new HashMap();
        String encodedPassword = CodecUtils.encode(password.getBytes());
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        // Keys here use capitalisation that differs from the other builders: PhoneNumber,
        // VerifyCode, password, UserBind. They are plain strings in the map, so each spelling is
        // sent exactly as written.
        params.put("PhoneNumber", phone);
        params.put("VerifyCode", verifyCode);
        params.put("password", encodedPassword);
        params.put("UserBind", String.valueOf(userBind));
        params.put("PID", AppConfig.getPid());
        params.put("recommendUserId", AppConfig.getRecommendUserId());
        params.put("Puid", AppConfig.getPuid());
        params.put("Radid", AppConfig.getRadId());
        params.put("Rsid", AppConfig.getRsId());
        params.put("time", time);
        // This signature covers the encoded password as well as phone and code. Unlike most
        // builders, it is lower-cased before being stored, so a sign of "AB12" would be sent as
        // "ab12".
        String sign = AccountUtils.sign(gameId + uuid + phone + verifyCode + encodedPassword + time + appKey);
        params.put("sign", sign.toLowerCase());
        return HttpExecutor.requestJson(12, params);
    }

    /**
     * Submits a real name and ID card number for the stored user under request type 13. The reply
     * is dispatched with the same number.
     */
    public static void realNameAuth(final String name,
                                    final String idCardNo,
                                    final ResultListener listener,
                                    final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildRealNameParams(name, idCardNo);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 13, listener, options);
                }
            });
        }
    }

    private static JSONObject buildRealNameParams(String name, String idCardNo) {
        HashMap params = new HashMap();
        String gameId = AppConfig.getAppId();
        String appKey = AppConfig.getAppKey();
        String uuid = AccountUtils.getUuid();
        String time = AccountUtils.getTimestamp();
        // UserID is read from AccountPrefs rather than passed in, and the same value goes into the
        // signature, so the result depends on what the last saved login left there.
        String userId = AccountPrefs.getInstance().getUserId();
        params.put("GameID", gameId);
        params.put("UUID", uuid);
        params.put("UserID", userId);

        // The name is URL-encoded as UTF-8 before it goes into the map. If encoding throws,
        // trueName is simply left out and the request still goes ahead.
        try {
            params.put("trueName", URLEncoder.encode(name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("IDCardNo", idCardNo);
        params.put("time", time);
        // Signs userId and idCardNo but not the name, and lower-cases the result, like the
        // phone-registration builder.
        String sign = AccountUtils.sign(gameId + uuid + userId + idCardNo + time + appKey);
        params.put("sign", sign.toLowerCase());
        return HttpExecutor.requestJson(13, params);
    }

    /**
     * Fetches remote configuration under request type 15. Unlike the other calls, it does not
     * start from runAction: it submits with the overload of AsyncExecutor.submit that takes no
     * executor argument, and options is used only by dispatchCallback.
     */
    public static void getConfigData(final ResultListener listener, final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            AsyncExecutor.submit(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    return AccountApi.buildConfigDataParams();
                }
            }).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 15, listener, options);
                }
            });
        }
    }

    private static JSONObject buildConfigDataParams() {
        HashMap params = new HashMap();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", AppConfig.getAppId());
        params.put("PID", AppConfig.getPid());
        // Language comes from AccountUtils, so the device's current language setting is what gets
        // sent with this request.
        params.put("Language", AccountUtils.getLanguage());
        params.put("UUID", AccountUtils.getUuid());
        params.put("time", time);
        // IsAD is 1 when a RadId is configured and 0 otherwise; for example, an empty or null
        // RadId gives 0. IsAD is not signed.
        params.put("IsAD", !TextUtils.isEmpty(AppConfig.getRadId()) ? 1 : 0);
        // App id and UUID are read again for the signature rather than reused from the puts above.
        // The time, however, is the single value captured at the top.
        String sign = AccountUtils.sign(AppConfig.getAppId() + AccountUtils.getUuid() + time + AppConfig.getAppKey());
        params.put("sign", sign);
        return HttpExecutor.requestJson(15, params);
    }

    /**
     * Sends a code for binding phone to the stored user under request type 19. The reply is
     * dispatched with the same number.
     */
    public static void sendBindPhoneCode(final String phone, final ResultListener listener, final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildBindPhoneCodeParams(phone);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 19, listener, options);
                }
            });
        }
    }

    private static JSONObject buildBindPhoneCodeParams(String phone) {
        HashMap params = new HashMap();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", AppConfig.getAppId());
        params.put("UUID", AccountUtils.getUuid());
        String userId = AccountPrefs.getInstance().getUserId();
        params.put("UserID", userId);
        params.put("phoneNumber", phone);
        params.put("time", time);
        // Signed as appId + uuid + userId + phone + time + appKey; the stored user id is read once
        // into userId, so the map and the signature use the same value.
        String sign = AccountUtils.sign(AppConfig.getAppId() + AccountUtils.getUuid() + userId + phone + time + AppConfig.getAppKey());
        params.put("sign", sign);
        return HttpExecutor.requestJson(19, params);
    }

    /**
     * Binds phone to the stored user using the received code and an ID card number, under request
     * type 20. The reply is dispatched with the same number.
     */
    public static void bindPhone(final String phone,
                                 final String verifyCode,
                                 final String idCardNo,
                                 final ResultListener listener,
                                 final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildBindPhoneParams(phone, verifyCode, idCardNo);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 20, listener, options);
                }
            });
        }
    }

    private static JSONObject buildBindPhoneParams(String phone, String verifyCode, String idCardNo) {
        HashMap params = new HashMap();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", AppConfig.getAppId());
        params.put("UUID", AccountUtils.getUuid());
        String userId = AccountPrefs.getInstance().getUserId();
        params.put("UserID", userId);
        params.put("phoneNumber", phone);
        params.put("verifyCode", verifyCode);
        // The key here is "IDCardNO" with a capital O, while the real-name builder uses
        // "IDCardNo". The ID card number is not among the signed members below.
        params.put("IDCardNO", idCardNo);
        params.put("time", time);
        String sign = AccountUtils.sign(AppConfig.getAppId() + AccountUtils.getUuid() + userId + phone + verifyCode + time + AppConfig.getAppKey());
        params.put("sign", sign);
        return HttpExecutor.requestJson(20, params);
    }

    /**
     * Asks for an email binding for the stored user under request type 21. Title and body are
     * always passed as empty strings, and the reply is dispatched with the same number.
     */
    public static void requestEmailBind(final String email, final ResultListener listener, final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildEmailParams(email, "", "");
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 21, listener, options);
                }
            });
        }
    }

    private static JSONObject buildEmailParams(String email, String emailTitle, String emailBody) {
        HashMap params = new HashMap();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", AppConfig.getAppId());
        params.put("UUID", AccountUtils.getUuid());
        String userId = AccountPrefs.getInstance().getUserId();
        params.put("UserID", userId);
        params.put("email", email);
        // emailtitle and emailbody are sent but not signed, so their contents never affect the
        // signature.
        params.put("emailtitle", emailTitle);
        params.put("emailbody", emailBody);
        params.put("time", time);
        String sign = AccountUtils.sign(AppConfig.getAppId() + AccountUtils.getUuid() + userId + email + time + AppConfig.getAppKey());
        params.put("sign", sign);
        return HttpExecutor.requestJson(21, params);
    }

    /**
     * Verifies an email code, with an ID card number, for the stored user under request type 22.
     * The reply is dispatched with the same number.
     */
    public static void verifyEmailCode(final String email,
                                       final String verifyCode,
                                       final String idCardNo,
                                       final ResultListener listener,
                                       final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildEmailVerifyParams(email, verifyCode, idCardNo);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 22, listener, options);
                }
            });
        }
    }

    private static JSONObject buildEmailVerifyParams(String email, String verifyCode, String idCardNo) {
        HashMap params = new HashMap();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", AppConfig.getAppId());
        params.put("UUID", AccountUtils.getUuid());
        String userId = AccountPrefs.getInstance().getUserId();
        params.put("UserID", userId);
        params.put("email", email);
        params.put("IDCardNO", idCardNo);
        params.put("verifyCode", verifyCode);
        params.put("time", time);
        // Signed as appId + uuid + userId + email + verifyCode + time + appKey; idCardNo travels
        // unsigned.
        String sign = AccountUtils.sign(AppConfig.getAppId() + AccountUtils.getUuid() + userId + email + verifyCode + time + AppConfig.getAppKey());
        params.put("sign", sign);
        return HttpExecutor.requestJson(22, params);
    }

    /**
     * Changes the password of username from oldPassword to newPassword under request type 23. The
     * reply is dispatched with the same number.
     */
    public static void changePassword(final String username,
                                      final String oldPassword,
                                      final String newPassword,
                                      final ResultListener listener,
                                      final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            ResponseCallbacks.runAction(options).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildChangePasswordParams(username, oldPassword, newPassword);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    return ResponseCallbacks.dispatchCallback(result, 23, listener, options);
                }
            });
        }
    }

    private static JSONObject buildChangePasswordParams(String username, String oldPassword, String newPassword) {
        HashMap params = new HashMap();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", AppConfig.getAppId());
        params.put("UUID", AccountUtils.getUuid());
        params.put("username", username);
        String encodedOldPassword = CodecUtils.encode(oldPassword.getBytes());
        params.put("oldpassword", encodedOldPassword);
        String encodedNewPassword = CodecUtils.encode(newPassword.getBytes());
        params.put("newpassword", encodedNewPassword);
        params.put("time", time);
        // The signature covers both encoded passwords, old first and then new, after username.
        // Swapping their order changes the sign even when the two values are identical.
        String sign = AccountUtils.sign(AppConfig.getAppId() + AccountUtils.getUuid() + username + encodedOldPassword + encodedNewPassword + time + AppConfig.getAppKey());
        params.put("sign", sign);
        return HttpExecutor.requestJson(23, params);
    }

    /**
     * Logs in through a third-party token. The chain first shows a loading text on
     * AsyncExecutor.MAIN, then builds and sends request type 27 in the background, then passes the
     * reply to handleThirdPartyResponse. This chain does not start from runAction and carries no
     * cancel token.
     */
    public static void loginThirdParty(final int userType,
                                       final String appId,
                                       final String token,
                                       final String openId,
                                       final String ext,
                                       final ResultListener listener,
                                       final RequestOptions options) {
        if(!AccountUtils.isNetworkAvailable()) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_network"));
        } else {
            AsyncExecutor.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Shows the fixed loading text before the request begins; this call sets up no
                    // loading step of its own through runAction.
                    DialogManager.showLoadingText("请求中...");
                    return null;
                }
            }, AsyncExecutor.MAIN).continueWith(new RequestCallback<Void, JSONObject>() {
                @Override
                public JSONObject execute(AsyncExecutor<Void> task) throws Exception {
                    return AccountApi.buildThirdPartyParams(userType, appId, token, openId, ext);
                }
            }, AsyncExecutor.BACKGROUND).then(new RequestCallback<JSONObject, AsyncExecutor<Void>>() {
                @Override
                public AsyncExecutor<Void> execute(AsyncExecutor<JSONObject> task) throws Exception {
                    JSONObject result = task.getResult();
                    // The handler runs inside then(...) itself, and the step returns null rather
                    // than a follow-up task, so nothing further is chained after it.
                    AccountApi.handleThirdPartyResponse(result, listener, true);
                    return null;
                }
            });
        }
    }

    /**
     * Builds the third-party login request. userType is concatenated into the signature as its
     * decimal form, e.g. 2 becomes "2". Ext is sent but not signed.
     */
    private static JSONObject buildThirdPartyParams(int userType, String appId, String token, String openId, String ext) {
        HashMap params = new HashMap();
        String time = AccountUtils.getTimestamp();
        params.put("GameID", AppConfig.getAppId());
        params.put("UUID", AccountUtils.getUuid());
        params.put("UserType", userType);
        params.put("AppID", appId);
        params.put("Token", token);
        params.put("OpenID", openId);
        params.put("Ext", ext);
        params.put("time", time);
        // The signed order is appId, uuid, userType, appId argument, token, openId, time, appKey.
        // Both app ids appear, the SDK's own first and then the third-party one.
        String sign = AccountUtils.sign(AppConfig.getAppId() + AccountUtils.getUuid() + userType + appId + token + openId + time + AppConfig.getAppKey());
        params.put("sign", sign);
        return HttpExecutor.requestJson(27, params);
    }

    /**
     * Handles a third-party login reply, with resource ids taken from table 27. A null listener
     * means nothing happens, not even a save. On success it saves, broadcasts the login and then
     * calls onJson. Unlike the password-login handlers, there is no empty-session check; with an
     * empty session, saveUserInfo simply skips the session write. A failure code calls onResult
     * and then dispatchLoginError with the same pair.
     */
    private static void handleThirdPartyResponse(JSONObject response, ResultListener listener, boolean fromThirdParty) {
        if(listener == null) {
            return;
        }
        int code = ResponseParser.parseCode(response);
        int resId = resolver.resourceId(27, code);
        if(resolver.isSuccess(code)) {
            int pid = ResponseParser.parsePid(response);
            int user = ResponseParser.parseUser(response);
            String sessionId = ResponseParser.parseSession(response);
            String openInfo = ResponseParser.parseOpenInfo(response);
            boolean isTry = ResponseParser.parseIsTry(response);
            int nonKid = ResponseParser.parseNonKid(response);
            boolean isBindPhone = ResponseParser.parseIsBindPhone(response);
            boolean isBindEmail = ResponseParser.parseIsBindEmail(response);
            // Empty account and password are stored, so any previously saved password-login
            // credentials are replaced by empty values on a third-party login.
            saveUserInfo("", "", sessionId, user, isTry, nonKid, isBindPhone, isBindEmail);
            Q1UserInfo info = Q1UserInfo.create(sessionId, user, pid);
            info.setOpenInfo(openInfo);
            CallbackRegistry.getInstance().dispatchLogin(info);
            listener.onJson(response);
            return;
        }
        listener.onResult(code, resId);
        CallbackRegistry.getInstance().dispatchLoginError(code, resId);
    }
}
