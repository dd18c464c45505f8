/*
 * Central singleton that the game calls into. init stores the activity, checks the app id and key,
 * starts a 10-second online heartbeat, requests remote config and the OAID, and then sets an
 * initialized flag that nearly every other public method checks first. Login, registration and
 * binding calls store the game's callback in CallbackRegistry, then either show a dialog through
 * DialogManager on the main thread or hand the request to AccountApi or AccountManager. Payment
 * and role methods forward their data to EventReporter, and the first role login event starts a
 * second heartbeat. State is shared through this instance and through PrefsCache, AccountPrefs and
 * RemoteConfig.
 */
package com.q1.sdk.internal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.q1.sdk.account.AccountManager;
import com.q1.sdk.callback.IQ1BindingCallback;
import com.q1.sdk.callback.IQ1CheckAccountCallback;
import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.IQ1SdkRegisterCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.config.PrefsCache;
import com.q1.sdk.internal.task.AsyncExecutor;
import com.q1.sdk.internal.task.RequestOptions;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.internal.account.EventReporter;
import com.q1.sdk.internal.account.ResultListener;
import com.q1.sdk.internal.database.dao.AccountHistoryManager;
import com.q1.sdk.internal.database.bean.AccountHistory;
import com.q1.sdk.internal.permission.PermissionManager;
import com.q1.sdk.internal.web.WebActivity;
import com.q1.sdk.ui.DialogManager;
import com.q1.sdk.ui.Q1RechargeView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SdkManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile SdkManager instance;
    /**
     * Static, and set only at the end of a successful first init; it stays false after a failed
     * parameter check, so a later init runs the whole setup again.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Feeds the retry limit in requestConfig; it starts at 0 and is set to 1 after a successful
     * response.
     */
    private static int configRetryCount;

    private String oaid;
    private Activity activity;
    private Application application;
    /**
     * debugMode and the server flag below are kept exclusive: each of the two setters that change
     * them clears the other.
     */
    private boolean debugMode = false;
    private boolean reviewServer = false;
    /**
     * Read by every SdkLog method except logTransition; it is true by default, so logging stays on
     * until the game turns it off.
     */
    private boolean logEnabled = true;
    private Q1SDKListener sdkListener;
    private IQ1IDAuthCallback idAuthCallback;
    /**
     * Guards reportEvent so that the game heartbeat is scheduled only once; this flag is public.
     */
    public boolean gameOnlineStarted = false;
    private boolean emulator = false;
    /**
     * While true, both heartbeat tasks skip their increment, so time spent suspended is not added
     * to the online totals.
     */
    private boolean suspended = false;
    /**
     * Protocol version held before the latest config is saved; while it is empty there is no
     * baseline, and a version change cannot turn the privacy policy back on.
     */
    private String lastProtocolVer;
    private boolean showPrivacyPolicy;
    /**
     * Set only by doNotShowPrivacyPolicy; once true, requestConfig never turns the policy dialog
     * back on.
     */
    private boolean privacyPolicyDisabled = false;

    /**
     * Used to move dialog and web page work onto the UI thread, since the public methods may be
     * called from any thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds three threads for the two fixed-rate heartbeats; nothing here cancels a scheduled
     * task, so each keeps repeating.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);

    private Runnable onlineTimeTask = new Runnable() {
        public void run() {
            try {
                if (SdkManager.this.isSuspended()) {
                    return;
                }
                // The task runs every 10 seconds, so adding 10 keeps the stored total in seconds:
                // ticks at 0, 10 and 20 s add 30. The catch keeps the task alive, because an
                // exception escaping a scheduleAtFixedRate task cancels all of its later runs.
                RemoteConfig.setAppOnline(RemoteConfig.getAppOnline() + 10);
                SdkLog.info("ConfigUtils.getAppOnline(): " + RemoteConfig.getAppOnline());
            } catch (Exception e) {
                SdkLog.info("RuntimeException catched,can run next");
            }
        }
    };
    private Runnable gameOnlineTask = new Runnable() {
        public void run() {
            try {
                if (SdkManager.this.isSuspended()) {
                    return;
                }
                // Uses the same 10-second accrual as the app heartbeat, but this task is scheduled
                // only after the first role login event in reportEvent.
                RemoteConfig.setGameOnline(RemoteConfig.getGameOnline() + 10);
                SdkLog.info("ConfigUtils.getGameOnline(): " + RemoteConfig.getGameOnline());
            } catch (Exception e) {
                SdkLog.info("RuntimeException catched,can run next");
            }
        }
    };
    /**
     * Shared by loginWithType and loginWithCredentials. A JSON reply runs the default handling,
     * then closes all open dialogs and sets the login flag to true; an error code sets the flag to
     * false.
     */
    private ResultListener loginCallback = new DefaultResultListener() {
        public void onJson(JSONObject json) {
            super.onJson(json);
            DialogManager.dismissAll();
            TouTiaoUtils.instance().setLogin(true);
        }

        public void onResult(int code, int subCode) {
            TouTiaoUtils.instance().setLogin(false);
        }
    };

    private SdkManager() {
    }

    /**
     * Creates the singleton lazily; the second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized(SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }

        return instance;
    }

    /**
     * Turns the policy off for this run: the field blocks the config-driven re-enable, and the
     * persisted false is read back by the next init.
     */
    public void doNotShowPrivacyPolicy() {
        this.privacyPolicyDisabled = true;
        this.setPrivacyPolicy(false);
    }

    public String getOaid() {
        return this.oaid;
    }

    /**
     * Returns true when the SDK is ready, and false when the app id or app key is missing.
     */
    public boolean init(Activity activity) {
        // Preferences are loaded on every call, before the initialized check, so the privacy flag
        // and the cached OAID are re-read even on a repeat init.
        PrefsCache.init(activity.getApplicationContext());
        this.showPrivacyPolicy = PrefsCache.getBooleanDefaultTrue("q1_pri_policy");
        this.oaid = PrefsCache.getString("q1_oaid");
        SdkLog.info("sdk init is begin");
        // A repeat init with a different activity closes dialogs, drops stored callbacks and
        // switches to the new activity; with the same activity nothing changes.
        if (initialized.get()) {
            if (!activity.equals(this.getActivity())) {
                this.exitAccount();
                this.activity = activity;
                this.application = activity.getApplication();
            }

            return true;
        } else {
            this.application = activity.getApplication();
            this.activity = activity;
            // On failure the activity and application are cleared and initialized stays false, so
            // the next call repeats the full sequence.
            if (!this.validateInitParams()) {
                this.application = null;
                this.activity = null;
                return false;
            } else {
                AppConfig.checkClipboardIds();
                this.application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
                //心跳
                this.scheduler.scheduleAtFixedRate(this.onlineTimeTask, 0L, 10000L, TimeUnit.MILLISECONDS);
                // Neither the submitted task nor the config request is awaited here, so other
                // methods can run once the flag is set, before their results arrive.
                AsyncExecutor.submit(new InitTask());
                this.requestConfig();
                // The flag is set last, so it turns true only after all startup work has been
                // launched.
                initialized.compareAndSet(false, true);

                //toutiao init
                this.emulator = EnvChecker.isEmulator();
                TouTiaoUtils.instance().initTouTiao();
                // Does nothing when the q1_had_got_oaid preference is true.
                this.fetchOaid(activity.getApplicationContext());

                //event
                EventReporter.reportCreate();

                return true;
            }
        }
    }

    /**
     * Tries the OAID lookup only when both provider classes can be loaded; if either is missing,
     * Class.forName throws and the method only logs. The id arrives later through the listener
     * callback, which ignores an empty id and otherwise caches it in preferences and in this
     * instance before reporting an ad check.
     */
    private void fetchOaid(Context context) {
        if (PrefsCache.getBoolean("q1_had_got_oaid")) return;
        try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.android.id.impl.IdProviderImpl");

            JLibrary.InitEntry(context);
            DeviceIdListener listener = new DeviceIdListener(new DeviceIdListener.Callback() {
                public void onIdsAvailable(String oaid, String vaid, String aaid) {
                    if (TextUtils.isEmpty(oaid)) {
                        return;
                    }
                    PrefsCache.putString("q1_oaid", oaid);
                    SdkManager.this.oaid = oaid;
                    EventReporter.reportAdCheck();
                }
            });
            listener.init(context);
        } catch (ClassNotFoundException e) {
            SdkLog.debug("Cannot get oaid");
        }
    }

    public void setPrivacyPolicy(boolean value) {
        this.showPrivacyPolicy = value;
        PrefsCache.putBoolean("q1_pri_policy", value);
    }

    public boolean shouldShowPrivacyPolicy() {
        return this.showPrivacyPolicy;
    }

    public boolean isEmulator() {
        return this.emulator;
    }

    /**
     * The verification dialog appears only after init and while a user is logged in; otherwise the
     * listener and the identity callback, where set, each receive onAuthFail.
     */
    public void notifyAuth(final boolean force) {
        if(initialized.get() && AccountUtils.isLoggedIn()){
            mainHandler.post(new Runnable() {
                public void run() {
                    DialogManager.showVerifyDialog(force);
                }
            });
        } else {
            if (sdkListener != null) {
                sdkListener.onAuthFail();
            }
            if (idAuthCallback != null) {
                idAuthCallback.onAuthFail();
            }
        }
    }

    public Q1SDKListener getSdkListener() {
        return this.sdkListener;
    }

    public void setSdkListener(Q1SDKListener callback) {
        this.sdkListener = callback;
    }

    public void setIdAuthCallback(IQ1IDAuthCallback callback) {
        this.idAuthCallback = callback;
    }

    public IQ1IDAuthCallback getIdAuthCallback() {
        return this.idAuthCallback;
    }

    public boolean isIdAuthenticated() {
        // Any status other than 0 counts as verified; getIdAuthStatus returns the raw value.
        return AccountPrefs.getInstance().getStatus() != 0;
    }

    public int getIdAuthStatus() {
        return AccountPrefs.getInstance().getStatus();
    }

    /**
     * The permission helpers use the stored activity, which is null until init has run.
     */
    public void requestPermission(String permission, IQ1PermissionCallback callback) {
        PermissionManager.getInstance().requestPermissionWithCallback(this.getActivity(), permission, callback);
    }

    public void requestPermissionForce(String permission) {
        PermissionManager.getInstance().requestPermission(this.getActivity(), permission);
    }

    public boolean hasPermission(String permission) {
        return PermissionManager.getInstance().hasPermission(this.getActivity(), permission);
    }

    /**
     * Saves the remote config. If the protocol version changed from a non-empty previous value and
     * the policy has not been disabled, the privacy dialog is switched back on so the user sees
     * the new terms.
     */
    private void requestConfig() {
        AccountApi.getConfigData(new DefaultResultListener() {
            public void onJson(JSONObject jsonObject) {
                // The old version has to be read before saveConfig overwrites it; otherwise the
                // comparison would always match.
                SdkManager.this.lastProtocolVer = RemoteConfig.getUserProtocolVer();
                RemoteConfig.saveConfig(jsonObject);
                // protocol version changed: show the privacy policy again
                if (!SdkManager.this.privacyPolicyDisabled && !TextUtils.isEmpty(SdkManager.this.lastProtocolVer) && !SdkManager.this.lastProtocolVer.equals(RemoteConfig.getUserProtocolVer())) {
                    SdkManager.this.setPrivacyPolicy(true);
                }
                SdkManager.configRetryCount = 1;
                SdkLog.infoWithTag("requestConfig", jsonObject.toString());
            }

            public void onResult(int code, int subCode) {
                SdkLog.infoWithTag("requestConfig", "error" + code);
                // The post-increment compares the old count: starting from 0, the first and second
                // failures each retry after 2 s, and the third stops. After a success resets the
                // count to 1, only one retry remains. The new Handler binds to the Looper of the
                // thread that delivers the failure.
                if (SdkManager.configRetryCount++ < 2) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            SdkManager.this.requestConfig();
                        }
                    }, 2000L);
                }

            }
        }, new RequestOptions());
    }

    /**
     * Checks the app id first and then the key, showing one toast for the first value that is
     * missing.
     */
    private boolean validateInitParams() {
        if (TextUtils.isEmpty(AppConfig.getAppId())) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Hint_InitAppIdNull"));
            return false;
        } else if (TextUtils.isEmpty(AppConfig.getAppKey())) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Hint_InitAppKeyNull"));
            return false;
        } else {
            return true;
        }
    }

    public String getUuid() {
        return AccountUtils.getUuid();
    }

    public String getImeiEncoded() {
        return AccountUtils.encodeImei(AccountUtils.getImei());
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Returns null until init has stored the application; getSystemService and getString depend on
     * it.
     */
    public Context getAppContext() {
        return this.application;
    }

    /**
     * Null or empty URLs are ignored; otherwise the page dialog is posted to the UI thread, and
     * showTip does the same while passing its mode on.
     */
    public void showNotice(final String url) {
        if (!TextUtils.isEmpty(url)) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    DialogManager.showWebPage(url);
                }
            });
        }
    }

    public void showTip(final String url, final boolean mode) {
        if (!TextUtils.isEmpty(url)) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    DialogManager.showWebPageWithMode(url, mode);
                }
            });
        }
    }

    /**
     * Starts WebActivity from the stored activity with a fixed title.
     */
    public void openWebPage(final String url) {
        if (!TextUtils.isEmpty(url)) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    WebActivity.start(SdkManager.this.getActivity(), url, "标题");
                }
            });
        }
    }

    /**
     * Clears the second server flag; the other setter below clears debugMode in turn.
     */
    public void setDebug(boolean debug) {
        this.debugMode = debug;
        this.reviewServer = false;
        Log.i("Q1SDK", "setDebug: " + debug);
    }

    public boolean isDebug() {
        return this.debugMode;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public void resetAccountData() {
        AccountPrefs.getInstance().clearPrefs();
        IdentityPrefs.clearRecord();
    }

    /**
     * Dismisses every dialog and clears all stored callbacks; init calls this when the game passes
     * in a new activity.
     */
    public void exitAccount() {
        DialogManager.dismissAll();
        CallbackRegistry.getInstance().clearCallbacks();
    }

    /**
     * A token counts as valid when it is non-empty and was saved less than 86400 s (24 h) ago; the
     * timestamp is in seconds, so a token saved at 1000 stays valid until the clock passes 87400.
     */
    public boolean isTokenValid() {
        String token = AccountPrefs.getInstance().getToken();
        long timestamp = AccountPrefs.getInstance().getTimestamp();
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() / 1000L - timestamp < 86400L;
    }

    /**
     * Does nothing before init; a logged-out user gets a toast only when an activity is stored.
     */
    public void showUserCenter() {
        if (initialized.get()) {
            if (!AccountUtils.isLoggedIn()) {
                if(this.activity != null){
                    Toast.makeText(this.activity, "请先登录.....", Toast.LENGTH_SHORT).show();
                }
            } else {
                mainHandler.post(new Runnable() {
                    public void run() {
                        DialogManager.showUserCenter();
                    }
                });
            }
        }
    }

    public void useReviewServers() {
        this.reviewServer = true;
        this.debugMode = false;
    }

    public boolean isReviewServer() {
        return this.reviewServer;
    }

    /**
     * Returns the first stored row's account and decoded password, or null before init or when
     * there is no history.
     */
    public String[] getAccountHistory() {
        if(!initialized.get()) return null;
        List<AccountHistory> dbData = AccountHistoryManager.getInstance().getAll();
        return !dbData.isEmpty() ? new String[]{dbData.get(0).getAccount(), CodecUtils.decode(dbData.get(0).getPassword())} : null;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Needs init, since the application context is null before it.
     */
    Object getSystemService(String name) {
        return this.getAppContext().getSystemService(name);
    }

    public String getString(int resId) {
        return this.getAppContext().getString(resId);
    }

    /**
     * Stores the callback first so the dialogs can report to it. An empty protocol version
     * baseline is filled here so that requestConfig can detect a later change. The privacy dialog
     * is shown directly on the calling thread, while the login dialogs are posted to the UI
     * thread.
     */
    public void login(IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        CallbackRegistry.getInstance().setLoginCallback(callback);
        if (TextUtils.isEmpty(this.lastProtocolVer)) {
            this.lastProtocolVer = RemoteConfig.getUserProtocolVer();
        }

        if (this.showPrivacyPolicy) {
            // Clears the cb_pri_policy preference before the policy dialog is shown.
            PrefsCache.putBoolean("cb_pri_policy", false);
            DialogManager.showPrivacyPolicyDialog();
        } else {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    // A valid token skips credential entry and goes straight to the auto-login
                    // dialog.
                    if (!SdkManager.this.isTokenValid()) {
                        DialogManager.showEntryDialog();
                    } else {
                        DialogManager.showAutoLoginDialog();
                    }

                }
            });
        }
    }

    /**
     * Only guest accounts may register; other accounts get a toast, and their callback is not
     * stored.
     */
    public void register(IQ1SdkRegisterCallback callback) {
        if (!AccountUtils.isGuest()) {
            Toast.makeText(getActivity(), "该账号不是游客账号", Toast.LENGTH_SHORT).show();
        } else {
            CallbackRegistry.getInstance().setRegisterCallback(callback);
            this.mainHandler.post(new Runnable() {
                public void run() {
                    DialogManager.showRegisterDialog(false);
                }
            });
        }
    }

    public void loginGuest(IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        CallbackRegistry.getInstance().setLoginCallback(callback);
        // A guest login sends an empty account and password and reports through a LoginListener.
        AccountApi.login("", "", new LoginListener(), new RequestOptions(), false);
    }

    /**
     * These AccountManager wrappers all return silently before init, so their callbacks are never
     * called in that case.
     */
    public void queryBinding(String account, IQ1BindingCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().queryBinding(account, callback);
    }

    public void checkBindCode(String account, String code, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().checkBindCode(account, code, callback);
    }

    public void confirmBind(String account, String code, String extra, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().confirmBind(account, code, extra, callback);
    }

    public void checkAccount(String account, IQ1CheckAccountCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().checkAccountExists(account, callback);
    }

    public void verifyIdentity(String account, String code, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().verifyIdentity(account, code, callback);
    }

    public void checkRetrieveCaptcha(String account, String code, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().verifyCheckResult(account, code, callback);
    }

    public void retrievePassword(String account, String code, String extra, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().resetPassword(account, code, extra, callback);
    }

    public void requestRegisterCaptcha(String account, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().sendVerifyCode(account, callback);
    }

    public void checkRegisterCaptcha(String account, String code, int type, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().verifyCodeWithType(account, code, callback, type);
    }

    public void registerByPhone(String account, String code, String extra, int type, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().registerByPhone(account, code, extra, type, callback);
    }

    public void checkUsernameExists(String account, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().checkRegisterable(account, callback);
    }

    public void registerByUsername(String account, String code, int type, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().registerByUsername(account, code, type, callback);
    }

    /**
     * Both credential logins report through the shared loginCallback; the game's callback is only
     * stored in CallbackRegistry here.
     */
    public void loginWithType(String account, String password, int type, IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        CallbackRegistry.getInstance().setLoginCallback(callback);
        AccountApi.loginWithBind(account, password, type, this.loginCallback, new RequestOptions());
    }

    public void loginWithCredentials(String account, String password, IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        CallbackRegistry.getInstance().setLoginCallback(callback);
        AccountApi.loginQuick(account, password, this.loginCallback, new RequestOptions());
    }

    /**
     * With a valid token, this re-sends the stored credentials and calls onLogin right after
     * issuing the request, using the user info already held, rather than from the request's
     * listener. Otherwise onError(-1, "") fires. The callback is used directly, so it must not be
     * null.
     */
    public void loginCached(IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        if (this.isTokenValid()) {
            AccountApi.login(AccountPrefs.getInstance().getAccount(), AccountPrefs.getInstance().getPassword(), new DefaultResultListener(), null, false);
            callback.onLogin(AccountManager.getInstance().getUserInfo());
        } else {
            callback.onError(-1, "");
        }

    }

    /**
     * Third-party login, whose listener only logs and closes the loading dialog.
     */
    public void loginOther(int platform, String uid, String token, String nickname, String extra, IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        CallbackRegistry.getInstance().setLoginCallback(callback);
        AccountApi.loginThirdParty(platform, uid, token, nickname, extra, new ResultListener() {
            public void onJson(JSONObject jsonObject) {
                SdkLog.info("otherLogin onResponse:" + jsonObject.toString());
                DialogManager.dismissLoading();
            }

            public void onResult(int code, int subCode) {
                SdkLog.info("otherLoginon Error:" + code);
                DialogManager.dismissLoading();
            }
        }, new RequestOptions());
    }

    /**
     * Before init only a debug log is written, and a logged-out user sees a toast. Otherwise the
     * payment is reported and the pay callback is stored before either path runs. A guest, when
     * the bind-before-pay config is any nonzero value, first sees a hint dialog that receives the
     * recharge intent; everyone else goes straight to the recharge activity with request code 1.
     */
    public void pay(final int serverId, final String roleId, final int amount, final String orderId, final String productName, String extra, IQ1SdkPayCallback callback) {
        if (!initialized.get()) {
            SdkLog.debugWithTag("Q1SDK", "Please initialize SDK before calling the pay");
        } else {
            if (!AccountUtils.isLoggedIn()) {
                if(this.activity != null){
                    Toast.makeText(this.activity, "请先登录，再充值!",Toast.LENGTH_SHORT).show();
                }
            } else {
                this.recordRecharge(serverId, roleId, amount, orderId, productName, extra);
                final Intent intent = Q1RechargeView.createIntent(serverId, roleId, amount, orderId, productName, extra);
                boolean bindBeforePay = RemoteConfig.getTryBindBeforePay() != 0;
                CallbackRegistry.getInstance().setPayCallback(callback);
                if (AccountUtils.isGuest() && bindBeforePay) {
                    this.mainHandler.post(new Runnable() {
                        public void run() {
                            DialogManager.showVisitorHint(intent);
                        }
                    });
                } else {
                    getInstance().getActivity().startActivityForResult(intent, 1);
                }

            }
        }
    }

    /**
     * Same as pay, but without the login check or the guest hint, so it opens the recharge
     * activity whenever init is done.
     */
    public void otherLoginPay(final int serverId, String roleId, final int amount, final String orderId, final String productName, String extra, IQ1SdkPayCallback callback) {
        if (!initialized.get()) {
            SdkLog.debugWithTag("Q1SDK", "Please initialize SDK before calling the otherLoginPay");
        } else {
            this.recordRecharge(serverId, roleId, amount, orderId, productName, extra);
            final Intent intent = Q1RechargeView.createIntent(serverId, roleId, amount, orderId, productName, extra);
            CallbackRegistry.getInstance().setPayCallback(callback);
            getInstance().getActivity().startActivityForResult(intent, 1);
        }
    }

    public void recordRecharge(int serverId, String roleId, int amount, String orderId, String productName, String extra) {
        EventReporter.reportPayment(serverId, roleId, amount, orderId, productName, extra);
    }

    public void recordRechargeExt(int serverId, String roleId, int amount, String orderId, String productName, String extra, String orderExtra) {
        EventReporter.reportPaymentOrder(serverId, roleId, amount, orderId, productName, extra, orderExtra);
    }

    /**
     * Each role report saves the role id, name and level in IdentityPrefs before forwarding the
     * event.
     */
    public void reportLoginInfo(int type, String info, int roleId, String roleName, int level, String extra) {
        IdentityPrefs.saveRecord(roleId, roleName, level);
        EventReporter.reportRoleEntry(type, info, roleId, roleName, level, extra);
    }

    public void reportEvent(int type, int roleId, String roleName, int level, String extra, String action, String detail) {
        IdentityPrefs.saveRecord(roleId, roleName, level);
        EventReporter.reportRoleAction(type, roleId, roleName, level, extra, action, detail);
        // Only the first "login" action starts the game heartbeat; later ones find
        // gameOnlineStarted true and schedule nothing more.
        if ("login".equals(action)) {
            if (!this.gameOnlineStarted) {
                this.gameOnlineStarted = true;
                this.scheduler.scheduleAtFixedRate(this.gameOnlineTask, 0L, 10000L, TimeUnit.MILLISECONDS);
            }
        }

    }

    public void reportRoleCreate(int type, int roleId, String roleName, int level, String extra) {
        IdentityPrefs.saveRecord(roleId, roleName, level);
        EventReporter.reportCreateRole(type, roleId, roleName, level, extra);
    }

    public void reportRoleLogin(int type, int roleId, String roleName, int level, String extra) {
        IdentityPrefs.saveRecord(roleId, roleName, level);
        EventReporter.reportLoginRole(type, roleId, roleName, level, extra);
    }

    public void reportLevelUp(int type, int roleId, String roleName, int level, String extra) {
        IdentityPrefs.saveRecord(roleId, roleName, level);
        EventReporter.reportRoleUpdate(type, roleId, roleName, level, extra);
    }

    public void recordKeyValue(String key, String value) {
        EventReporter.reportEvent(key, value);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only logs, for the case where READ_PHONE_STATE was granted but no IMEI can be read. Null or
     * empty permissions skip the loop; the loop runs over the length of grantResults and reads
     * permissions at the same index.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length != 0) {
            int i = 0;

            for(int count = grantResults.length; i < count; ++i) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (Manifest.permission.READ_PHONE_STATE.equals(permission) && result == PackageManager.PERMISSION_GRANTED && TextUtils.isEmpty(AccountUtils.getImei())) {
                    SdkLog.debug("Get READ_PHONE_STATE permission, but cannot get imei value, please using oaid");
                }
            }

        }
    }
}
