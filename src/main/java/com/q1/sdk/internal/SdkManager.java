package com.q1.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
    private static volatile SdkManager instance;
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static int configRetryCount;

    private String oaid;
    private Activity activity;
    private Application application;
    private boolean debugMode = false;
    private boolean debugLocked = false;
    private boolean logEnabled = true;
    private Q1SDKListener sdkListener;
    private IQ1IDAuthCallback idAuthCallback;
    public boolean gameOnlineStarted = false;
    private boolean touTiaoReady = false;
    private boolean suspended = false;
    private String lastConfigKey;
    private boolean privacyPolicyAccepted;
    private boolean logoutRequested = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);

    private Runnable onlineTimeTask = new Runnable() {
        public void run() {
            try {
                if (SdkManager.this.isSuspended()) {
                    return;
                }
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
                RemoteConfig.setGameOnline(RemoteConfig.getGameOnline() + 10);
                SdkLog.info("ConfigUtils.getGameOnline(): " + RemoteConfig.getGameOnline());
            } catch (Exception e) {
                SdkLog.info("RuntimeException catched,can run next");
            }
        }
    };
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

    public void forceLogout() {
        this.logoutRequested = true;
        this.setPrivacyPolicy(false);
    }

    public String getOaid() {
        return this.oaid;
    }

    public boolean init(Activity activity) {
        PrefsCache.init(activity.getApplicationContext());
        this.privacyPolicyAccepted = PrefsCache.getBooleanDefaultTrue("q1_pri_policy");
        this.oaid = PrefsCache.getString("q1_oaid");
        SdkLog.info("sdk init is begin");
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
            if (!this.validateInitParams()) {
                this.application = null;
                this.activity = null;
                return false;
            } else {
                AppConfig.checkClipboardIds();
                this.application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
                //心跳
                this.scheduler.scheduleAtFixedRate(this.onlineTimeTask, 0L, 10000L, TimeUnit.MILLISECONDS);
                AsyncExecutor.submit(new InitTask());
                this.requestConfig();
                initialized.compareAndSet(false, true);

                //toutiao init
                this.touTiaoReady = EnvChecker.isSupported();
                TouTiaoUtils.instance().initTouTiao();
                this.fetchOaid(activity.getApplicationContext());

                //event
                EventReporter.reportCreate();

                return true;
            }
        }
    }

    private void fetchOaid(Context context) {
        boolean oaidStatus = PrefsCache.getBoolean("q1_had_got_oaid");
        if (oaidStatus) return;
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
        this.privacyPolicyAccepted = value;
        PrefsCache.putBoolean("q1_pri_policy", value);
    }

    public boolean isPrivacyPolicyAccepted() {
        return this.privacyPolicyAccepted;
    }

    public boolean isTouTiaoReady() {
        return this.touTiaoReady;
    }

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

    public boolean isUserLoggedIn() {
        return AccountPrefs.getInstance().getStatus() != 0;
    }

    public int getAccountType() {
        return AccountPrefs.getInstance().getStatus();
    }

    public void requestPermission(String permission, IQ1PermissionCallback callback) {
        PermissionManager.getInstance().requestPermissionWithCallback(this.getActivity(), permission, callback);
    }

    public void revokePermission(String permission) {
        PermissionManager.getInstance().requestPermission(this.getActivity(), permission);
    }

    public boolean hasPermission(String permission) {
        return PermissionManager.getInstance().hasPermission(this.getActivity(), permission);
    }

    private void requestConfig() {
        AccountApi.getAdStatus(new DefaultResultListener() {
            public void onJson(JSONObject jsonObject) {
                SdkManager.this.lastConfigKey = RemoteConfig.getUserProtocolVer();
                RemoteConfig.saveConfig(jsonObject);
                // protocol version changed: show the privacy policy again
                if (!SdkManager.this.logoutRequested && !TextUtils.isEmpty(SdkManager.this.lastConfigKey) && !SdkManager.this.lastConfigKey.equals(RemoteConfig.getUserProtocolVer())) {
                    SdkManager.this.setPrivacyPolicy(true);
                }
                SdkManager.configRetryCount = 1;
                SdkLog.infoWithTag("requestConfig", jsonObject.toString());
            }

            public void onResult(int code, int subCode) {
                SdkLog.infoWithTag("requestConfig", "error" + code);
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

    public String getChannelCode() {
        return AccountUtils.getUuid();
    }

    public String getImeiEncoded() {
        return AccountUtils.encodeImei(AccountUtils.getImei());
    }

    public Activity getActivity() {
        return this.activity;
    }

    public Context getAppContext() {
        return this.application;
    }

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

    public void openWebPage(final String url) {
        if (!TextUtils.isEmpty(url)) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    WebActivity.start(SdkManager.this.getActivity(), url, "标题");
                }
            });
        }
    }

    public void setDebug(boolean debug) {
        this.debugMode = debug;
        this.debugLocked = false;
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

    public void exitAccount() {
        DialogManager.dismissAll();
        CallbackRegistry.getInstance().clearCallbacks();
    }

    public boolean isTokenValid() {
        String token = AccountPrefs.getInstance().getToken();
        long timestamp = AccountPrefs.getInstance().getTimestamp();
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() / 1000L - timestamp < 86400L;
    }

    public void promptLogin() {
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

    public void markDebugOff() {
        this.debugLocked = true;
        this.debugMode = false;
    }

    public boolean isDebugLocked() {
        return this.debugLocked;
    }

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

    Object getSystemService(String name) {
        return this.getAppContext().getSystemService(name);
    }

    public String getString(int resId) {
        return this.getAppContext().getString(resId);
    }

    public void login(IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        CallbackRegistry.getInstance().setLoginCallback(callback);
        if (TextUtils.isEmpty(this.lastConfigKey)) {
            this.lastConfigKey = RemoteConfig.getUserProtocolVer();
        }

        if (this.privacyPolicyAccepted) {
            PrefsCache.putBoolean("cb_pri_policy", false);
            DialogManager.showGuideDialog();
        } else {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    if (!SdkManager.this.isTokenValid()) {
                        DialogManager.showAdDialog();
                    } else {
                        DialogManager.showMainDialog();
                    }

                }
            });
        }
    }

    public void register(IQ1SdkRegisterCallback callback) {
        if (!AccountUtils.isGuest()) {
            Toast.makeText(getActivity(), "该账号不是游客账号", Toast.LENGTH_SHORT).show();
        } else {
            CallbackRegistry.getInstance().setRegisterCallback(callback);
            this.mainHandler.post(new Runnable() {
                public void run() {
                    DialogManager.showDialogByMode(false);
                }
            });
        }
    }

    public void loginGuest(IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        CallbackRegistry.getInstance().setLoginCallback(callback);
        AccountApi.login("", "", new LoginListener(), new RequestOptions(), false);
    }

    public void bindAccount(String account, IQ1BindingCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().queryBinding(account, callback);
    }

    public void checkRealName(String account, String code, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().checkBindCode(account, code, callback);
    }

    public void checkRealNameWithId(String account, String code, String extra, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().unbindAccount(account, code, extra, callback);
    }

    public void checkAccount(String account, IQ1CheckAccountCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().checkAccountExists(account, callback);
    }

    public void checkPhone(String account, String code, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().verifyIdentity(account, code, callback);
    }

    public void checkEmail(String account, String code, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().verifyCheckResult(account, code, callback);
    }

    public void checkPhoneWithCode(String account, String code, String extra, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().registerAccount(account, code, extra, callback);
    }

    public void queryAccount(String account, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().sendVerifyCode(account, callback);
    }

    public void checkAccountType(String account, String code, int type, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().verifyCodeWithType(account, code, callback, type);
    }

    public void checkAccountTypeWithCode(String account, String code, String extra, int type, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().registerWithType(account, code, extra, type, callback);
    }

    public void queryAccountStatus(String account, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().checkRegisterable(account, callback);
    }

    public void checkAccountStatus(String account, String code, int type, IQ1CheckCallback callback) {
        if(!initialized.get()) return;
        AccountManager.getInstance().bindPhoneAccount(account, code, type, callback);
    }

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

    public void loginCached(IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        if (this.isTokenValid()) {
            AccountApi.login(AccountPrefs.getInstance().getAccount(), AccountPrefs.getInstance().getPassword(), new DefaultResultListener(), null, false);
            callback.onLogin(AccountManager.getInstance().getUserInfo());
        } else {
            callback.onError(-1, "");
        }

    }

    public void loginOther(int platform, String uid, String token, String nickname, String extra, IQ1SdkLoginCallback callback) {
        if(!initialized.get()) return;
        CallbackRegistry.getInstance().setLoginCallback(callback);
        AccountApi.bindThirdParty(platform, uid, token, nickname, extra, new ResultListener() {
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

    public void pay(final int serverId, final String roleId, final int amount, final String orderId, final String productName, String extra, IQ1SdkPayCallback callback) {
        if (!initialized.get()) {
            SdkLog.debugWithTag("Q1SDK", "Please initialize SDK before calling the pay");
        } else {
            boolean isLogin = AccountUtils.isLoggedIn();
            if (!isLogin) {
                if(this.activity != null){
                    Toast.makeText(this.activity, "请先登录，再充值!",Toast.LENGTH_SHORT).show();
                }
            } else {
                this.recordRecharge(serverId, roleId, amount, orderId, productName, extra);
                final Intent intent = Q1RechargeView.createIntent(serverId, roleId, amount, orderId, productName, extra);
                boolean keyResult = RemoteConfig.getTryBindBeforePay() != 0;
                CallbackRegistry.getInstance().setPayCallback(callback);
                if (AccountUtils.isGuest() && keyResult) {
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

    public void reportDetail(int type, String info, int serverId, String roleName, int level, String extra) {
        IdentityPrefs.saveRecord(serverId, roleName, level);
        EventReporter.reportRoleEntry(type, info, serverId, roleName, level, extra);
    }

    public void reportEvent(int type, int serverId, String roleName, int level, String extra, String action, String detail) {
        IdentityPrefs.saveRecord(serverId, roleName, level);
        EventReporter.reportRoleAction(type, serverId, roleName, level, extra, action, detail);
        if ("login".equals(action)) {
            if (!this.gameOnlineStarted) {
                this.gameOnlineStarted = true;
                this.scheduler.scheduleAtFixedRate(this.gameOnlineTask, 0L, 10000L, TimeUnit.MILLISECONDS);
            }

            this.gameOnlineStarted = true;
        }

    }

    public void reportLog(int type, int serverId, String roleName, int level, String extra) {
        IdentityPrefs.saveRecord(serverId, roleName, level);
        EventReporter.reportCreateRole(type, serverId, roleName, level, extra);
    }

    public void reportCustom(int type, int serverId, String roleName, int level, String extra) {
        IdentityPrefs.saveRecord(serverId, roleName, level);
        EventReporter.reportLoginRole(type, serverId, roleName, level, extra);
    }

    public void reportStat(int type, int serverId, String roleName, int level, String extra) {
        IdentityPrefs.saveRecord(serverId, roleName, level);
        EventReporter.reportRoleUpdate(type, serverId, roleName, level, extra);
    }

    public void recordKeyValue(String key, String value) {
        EventReporter.reportEvent(key, value);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length != 0) {
            int i = 0;

            for(int count = grantResults.length; i < count; ++i) {
                String permission = permissions[i];
                int result = grantResults[i];
                if ("android.permission.READ_PHONE_STATE".equals(permission) && result == 0 && TextUtils.isEmpty(AccountUtils.getImei())) {
                    SdkLog.debug("Get READ_PHONE_STATE permission, but cannot get imei value, please using oaid");
                }
            }

        }
    }
}
