/*
 * Test helper that implements every account callback at once. Each callback appends a one-line
 * event string, and next hands the events to the test in order. The static helpers drive
 * Q1PlatformSDK through guest login, binding, phone registration and password login. They check
 * each event's prefix, so a failed step throws at once with the event it got.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.waitFor;

import android.view.ViewGroup;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.q1.sdk.callback.IQ1BindingCallback;
import com.q1.sdk.callback.IQ1CheckAccountCallback;
import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkRegisterCallback;
import com.q1.sdk.callback.Q1UserInfo;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import stubserver.SdkServer;

/**
 * Records what the SDK's callbacks receive, and makes accounts through Q1PlatformSDK as a game would.
 */
final class AccountSteps implements IQ1SdkLoginCallback, IQ1CheckCallback, IQ1BindingCallback,
        IQ1IDAuthCallback, IQ1SdkRegisterCallback, IQ1CheckAccountCallback {

    /**
     * A copy-on-write list lets the test read events while callbacks append to it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The number of events next has already returned; next is its only writer.
     */
    private int taken;

    public void onLogin(Q1UserInfo userInfo) {
        events.add("onLogin " + userInfo.getUserId());
    }

    public void onError(int code, String message) {
        events.add("onError " + code + " " + message);
    }

    public void onSuccess() {
        events.add("onSuccess");
    }

    public void onError(String message) {
        events.add("onError " + message);
    }

    /**
     * Several callbacks share a method name and differ only in their arguments; this one records,
     * for example, "onSuccess 0 0 " followed by the bind data.
     */
    public void onSuccess(int userType, int dataType, String bindData) {
        events.add("onSuccess " + userType + " " + dataType + " " + bindData);
    }

    public void hadBound() {
        events.add("hadBound");
    }

    public void hadPlayed() {
        events.add("hadPlayed");
    }

    public void onUnbindable() {
        events.add("onUnbindable");
    }

    public void onAuthSuccess(int status) {
        events.add("onAuthSuccess " + status);
    }

    public void onAuthFail() {
        events.add("onAuthFail");
    }

    public void onSuccess(String result) {
        events.add("onSuccess " + result);
    }

    public void onAccountNotExist() {
        events.add("onAccountNotExist");
    }

    public void onFailure(String message) {
        events.add("onFailure " + message);
    }

    public void onSuccess(JSONObject result) {
        events.add("onSuccess " + result);
    }

    /** Waits for the next event and returns it. */
    String next() {
        // Waits until an event beyond the taken ones exists, then returns the oldest unread one,
        // so no event is skipped when several arrive together.
        int seen = taken;
        waitFor(() -> events.size() > seen);
        return events.get(taken++);
    }

    /**
     * Fails unless the first event is onLogin; the returned instance keeps receiving events from
     * later calls.
     */
    static AccountSteps guest() {
        AccountSteps steps = new AccountSteps();
        Q1PlatformSDK.guestLogin(steps);
        assertStarts("onLogin", steps.next());
        return steps;
    }

    /** A guest turned into a named account with a password, then logged in with it. */
    static void account(String name, String password) {
        AccountSteps steps = guest();
        Q1PlatformSDK.binding(name, steps);
        // Binding the guest must report onSuccess with userType 0 and dataType 0.
        assertStarts("onSuccess 0 0", steps.next());
        Q1PlatformSDK.bindConfirm(name, "", password, steps);
        assertStarts("onSuccess", steps.next());
        // The login's event is returned but not checked here.
        login(name, password);
    }

    /** An account registered by phone (its name is the phone number); nobody is logged in. */
    static void phoneAccount(String phone, String password) {
        AccountSteps steps = new AccountSteps();
        Q1PlatformSDK.requestRegisterCaptcha(phone, steps);
        assertStarts("onSuccess", steps.next());
        // The code sent in the captcha step is read back from SdkServer by phone number.
        Q1PlatformSDK.registerByPhone(phone, SdkServer.lastCode(phone), password, 0, steps);
        assertStarts("onSuccess", steps.next());
    }

    /**
     * Returns the first event unchecked, so a test can assert on a success or an error alike.
     */
    static String login(String name, String password) {
        AccountSteps steps = new AccountSteps();
        Q1PlatformSDK.oneKeyLogin(name, password, steps);
        return steps.next();
    }

    /** What the example game shows of its last callback. */
    static String gameStatus(GameActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Expects the game's root layout to hold a TextView as its first child; another layout
        // makes the cast fail.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static void assertStarts(String prefix, String event) {
        // Only the prefix is compared, so ids and payloads after it can vary.
        if (!event.startsWith(prefix)) {
            throw new AssertionError("expected " + prefix + "…, got " + event);
        }
    }
}
