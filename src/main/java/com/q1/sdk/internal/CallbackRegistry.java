/*
 * Keeps the single login, register and pay callbacks given to the SDK and fans results out to
 * them. The package-private setters replace the current callback, and the public dispatch methods
 * iterate over the stored set. The error dispatchers take a string resource id and resolve it
 * through SdkManager's app context before calling onError.
 */
package com.q1.sdk.internal;

import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.IQ1SdkRegisterCallback;
import com.q1.sdk.callback.Q1UserInfo;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 接口回调分发器
 */
public final class CallbackRegistry {

    /**
     * volatile lets the double-checked getInstance publish a fully built instance without locking
     * on every call.
     */
    private static volatile CallbackRegistry instance;
    private Object loginLock = new Object();
    private Object payLock = new Object();
    /**
     * Copy-on-write sets let dispatch loops run over a snapshot, so a setter called from inside a
     * callback does not disturb a loop already running.
     */
    private CopyOnWriteArraySet<IQ1SdkLoginCallback> loginCallbacks;
    private CopyOnWriteArraySet<IQ1SdkRegisterCallback> registerCallbacks;
    private CopyOnWriteArraySet<IQ1SdkPayCallback> payCallbacks;

    private CallbackRegistry() {
        loginCallbacks = new CopyOnWriteArraySet<>();
        registerCallbacks = new CopyOnWriteArraySet<>();
        payCallbacks = new CopyOnWriteArraySet<>();
    }

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    void setLoginCallback(IQ1SdkLoginCallback loginCallback) {
        synchronized (loginLock) {
            // Clearing first means the set holds at most one callback. Passing null just removes
            // the current one.
            loginCallbacks.clear();
            if (loginCallback != null && !loginCallbacks.contains(loginCallback)) {
                loginCallbacks.add(loginCallback);
            }
        }
    }

    void setRegisterCallback(IQ1SdkRegisterCallback registerCallback) {
        synchronized (loginLock) {
            registerCallbacks.clear();
            if (registerCallback != null && !registerCallbacks.contains(registerCallback)) {
                registerCallbacks.add(registerCallback);
            }
        }
    }

    void setPayCallback(IQ1SdkPayCallback payCallback) {
        synchronized (payLock) {
            payCallbacks.clear();
            if (payCallback != null && !payCallbacks.contains(payCallback)) {
                payCallbacks.add(payCallback);
            }
        }
    }

    public void dispatchPayResponse(int result, String message) {
        for (IQ1SdkPayCallback callback : payCallbacks) {
            callback.onResponse(result, message);
        }
    }

    public void dispatchLogin(Q1UserInfo result) {
        for (IQ1SdkLoginCallback callback : loginCallbacks) {
            callback.onLogin(result);
        }
    }

    //注册成功
    public void dispatchRegisterSuccess(String result) {
        for (IQ1SdkRegisterCallback callback : registerCallbacks) {
            callback.onSuccess(result);
        }
    }

    //注册失败
    public void dispatchRegisterError(int code, int message) {
        for (IQ1SdkRegisterCallback callback : registerCallbacks) {
            // message is a string resource id resolved with Context.getString at dispatch time, so
            // SdkManager must already hold an app context.
            callback.onError(code,SdkManager.getInstance().getAppContext().getString(message));
        }
    }

    //登录失败
    public void dispatchLoginError(int code, int message) {
        for (IQ1SdkLoginCallback callback : loginCallbacks) {
            callback.onError(code,SdkManager.getInstance().getAppContext().getString(message));
        }
    }

    /**
     * After this, dispatch calls reach no one until the setters are called again.
     */
    public void clearCallbacks() {
        loginCallbacks.clear();
        registerCallbacks.clear();
        payCallbacks.clear();
    }
}
