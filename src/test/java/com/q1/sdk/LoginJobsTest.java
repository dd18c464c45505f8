/*
 * Tests the SDK's start and login jobs as the example game drives them. They cover init and remote
 * config; the privacy, entry, login and auto-login pages; guest, one-key, bind and third-party
 * logins; and the session state set by logout and the saved expiry. Accounts are created on
 * SdkServer through AccountApi.register. Calls records every login callback as a string, so tests
 * compare the latest one. Page tests first accept the privacy page or skip it with
 * doNotShowPriPolicy, because otherwise it comes before the entry page.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.click;
import static com.q1.sdk.SdkTestSupport.currentPageName;
import static com.q1.sdk.SdkTestSupport.lastToast;
import static com.q1.sdk.SdkTestSupport.settle;
import static com.q1.sdk.SdkTestSupport.string;
import static com.q1.sdk.SdkTestSupport.type;
import static com.q1.sdk.SdkTestSupport.waitFor;
import static com.q1.sdk.SdkTestSupport.waitForPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.example.game.GameActivity;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.internal.task.RequestOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;

/**
 * The start and login jobs, driven as the example game drives them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Records each login callback as a string and keeps the last user; tests either wait on user
     * or read last().
     */
    static class Calls implements IQ1SdkLoginCallback {
        final List<String> got = new ArrayList<>();
        Q1UserInfo user;

        public void onLogin(Q1UserInfo info) {
            user = info;
            got.add("onLogin " + info.getUserId() + " " + info.getSession());
        }

        public void onError(int code, String message) {
            got.add("onError " + code + " " + message);
        }

        /**
         * last() waits only for got to be non-empty, so once earlier entries exist it returns
         * whatever is newest at that moment.
         */
        String last() {
            waitFor(() -> !got.isEmpty());
            return got.get(got.size() - 1);
        }
    }

    /** An account made on the server through the SDK's register request. */
    private static void register(String account, String pwd) {
        // A one-element array gives the anonymous listener a flag it can set and the waitFor
        // lambda can read, since captured locals must be effectively final.
        boolean[] done = {false};
        AccountApi.register(account, pwd, 0, new DefaultResultListener() {
            public void onJson(JSONObject json) {
                done[0] = true;
            }
        }, new RequestOptions());
        waitFor(() -> done[0]);
    }

    private static Calls loginWithPassword(String account, String pwd) {
        Calls calls = new Calls();
        Q1PlatformSDK.login(calls);
        waitForPage("EntryHandler");
        // Ticking the agreement box lets q1entry_login open the login page instead of toasting;
        // callers must have turned the privacy page off already.
        SdkTestSupport.<CheckBox>view("cb_agree_pri_policy").setChecked(true);
        click("q1entry_login");
        waitForPage("LoginPage");
        type("q1login_account", account);
        type("q1login_pwd", pwd);
        click("q1login_login");
        return calls;
    }

    @Test
    public void startInitsTheSdk() {
        ActivityController<GameActivity> game = SdkTestSupport.launchGame("ScrollNews", "news from the server");
        // The example game's first log line reports the init result.
        assertEquals("init: true", ShadowLog.getLogsForTag("ExampleGame").get(0).msg);
        assertEquals("news from the server", RemoteConfig.getScrollNews());
        // a config reply without its data array keeps what was saved
        RemoteConfig.saveConfig(new JSONObject());
        assertEquals("news from the server", RemoteConfig.getScrollNews());
        waitFor(() -> !SdkServer.logs("AppLog/AddAppStartLog").isEmpty());
        waitFor(() -> RemoteConfig.getAppOnline() >= 10);
        // After start the OAID is loaded and AppLog has recorded init; pausing suspends SdkManager
        // and resets the app online counter to 0.
        assertTrue(SdkManager.getInstance().getOaid().length() > 0);
        assertTrue(AppLog.EVENTS.contains("init 164360 toutiao"));
        game.pause();
        assertTrue(SdkManager.getInstance().isSuspended());
        assertEquals(0, RemoteConfig.getAppOnline());
    }

    @Test
    public void initWithoutAppKeyFailsAndLeavesTheSdkIdle() throws Exception {
        // An activity without the game's metadata, given by reflection a Bundle holding only
        // Q1_APPID in AppConfig's static metaData, makes init fail for lack of an app key.
        SdkTestSupport.resetSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle meta = new Bundle();
        meta.putInt("Q1_APPID", 1001);
        Field metaData = AppConfig.class.getDeclaredField("metaData");
        metaData.setAccessible(true);
        metaData.set(null, meta);
        assertFalse(Q1PlatformSDK.init(activity));
        assertEquals(string("Q1_Hint_InitAppKeyNull"), lastToast());
        // After the failed init, every login entry point does nothing: no page, no callback, no
        // saved account.
        Calls calls = new Calls();
        Q1PlatformSDK.login(calls);
        Q1PlatformSDK.guestLogin(calls);
        Q1PlatformSDK.autoLogin(calls);
        settle();
        assertNull(currentPageName());
        assertTrue(calls.got.isEmpty());
        assertNull(Q1PlatformSDK.getAccountInfo());
    }

    @Test
    public void loginThroughThePages() {
        SdkTestSupport.startGame();
        register("player01", "secret1");
        Calls calls = new Calls();
        Q1PlatformSDK.login(calls);
        // The first login shows the privacy page; agreeing leads to the entry page, whose login
        // button still needs the box ticked.
        waitForPage("PrivacyPolicyPage");
        click("btn_agree_pri_policy");
        waitForPage("EntryHandler");
        click("q1entry_login");
        assertEquals("请先阅读并同意《服务条款》和《隐私政策》", lastToast());
        SdkTestSupport.<CheckBox>view("cb_agree_pri_policy").setChecked(true);
        click("q1entry_login");
        waitForPage("LoginPage");
        type("q1login_account", "player01");
        type("q1login_pwd", "wrong12");
        click("q1login_login");
        // A wrong password answers onError 5 with the same text the page toasts, and the page
        // stays open for a retry.
        assertEquals("onError 5 " + string("Q1_Resp_Login_5"), calls.last());
        assertEquals(string("Q1_Resp_Login_5"), lastToast());
        type("q1login_pwd", "secret1");
        click("q1login_login");
        waitFor(() -> calls.user != null);
        assertTrue(calls.user.getSession().length() > 0);
        assertEquals(5, calls.user.getPid());
        assertNull(currentPageName());
        assertArrayEquals(new String[]{"player01", "secret1"}, Q1PlatformSDK.getAccountInfo());

        // After logout, the saved account prefills the login page and is listed in the dropdown
        // popup; the row's delete button removes it, so getAccountInfo turns null.
        Q1PlatformSDK.logout();
        Q1PlatformSDK.login(calls);
        waitForPage("EntryHandler");
        click("q1entry_login");
        waitForPage("LoginPage");
        assertEquals("player01", SdkTestSupport.<EditText>view("q1login_account").getText().toString());
        click("q1login_dropdown");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("player01", ((TextView) row.findViewById(id("q1_account_label"))).getText().toString());
        assertTrue(row.findViewById(id("q1_account_delete")).performClick());
        assertNull(Q1PlatformSDK.getAccountInfo());
    }

    @Test
    public void loginPageChecksThenCancel() {
        SdkTestSupport.startGame();
        Q1PlatformSDK.doNotShowPriPolicy();
        Calls calls = loginWithPassword("", "secret1");
        assertEquals(string("Q1_Tips_UserInfo"), lastToast());
        // Each row holds an account, a password and the expected toast key; the rows run on the
        // same page, and the last leaves nobody01 typed for the password checks below.
        String[][] checks = {{"abc", "secret1", "Q1_Tips_UserInfo_Edit"}, {"ab-cd", "secret1", "Q1_Tips_Account_Error"},
                {"nobody01", "", "Q1_Tips_PWInfo"}};
        for (String[] check : checks) {
            type("q1login_account", check[0]);
            type("q1login_pwd", check[1]);
            click("q1login_login");
            assertEquals(string(check[2]), lastToast());
        }
        // With debug off the page itself refuses the five-character password and no callback
        // fires; with debug on the same entry reaches the server, which answers onError 4.
        Q1PlatformSDK.setDebug(false);
        type("q1login_pwd", "12345");
        click("q1login_login");
        assertEquals(string("Q1_Tips_PWInfo_Eidt"), lastToast());
        settle();
        assertTrue(calls.got.isEmpty());
        Q1PlatformSDK.setDebug(true);
        click("q1login_login");
        assertEquals("onError 4 " + string("Q1_Resp_Login_4"), calls.last());

        // Back from the login page returns to the entry page; closing there cancels with onError 5
        // and the cancel text.
        click("q1toolbar_back");
        waitForPage("EntryHandler");
        click("q1toolbar_close");
        assertEquals("onError 5 " + string("q1_hint_cancel_login"), calls.last());
        assertNull(currentPageName());
    }

    @Test
    public void guestLoginFromEntryAndApi() {
        // TryUserRegTip 1 makes quick start show the visitor login hint after onLogin; a later
        // guestLogin returns the same user id.
        SdkTestSupport.launchGame("TryUserRegTip", "1");
        Calls calls = new Calls();
        Q1PlatformSDK.login(calls);
        waitForPage("PrivacyPolicyPage");
        click("btn_agree_pri_policy");
        waitForPage("EntryHandler");
        SdkTestSupport.<CheckBox>view("cb_agree_pri_policy").setChecked(true);
        click("q1entry_quickstart");
        waitForPage("VisitorLoginHintHandler");
        assertTrue(calls.last().startsWith("onLogin "));
        assertTrue(Q1PlatformSDK.visitor());
        Calls again = new Calls();
        Q1PlatformSDK.guestLogin(again);
        waitFor(() -> again.user != null);
        assertEquals(calls.user.getUserId(), again.user.getUserId());
    }

    @Test
    public void autoLoginWithASavedSession() {
        SdkTestSupport.startGame();
        register("player02", "secret2");
        Q1PlatformSDK.doNotShowPriPolicy();
        Calls first = new Calls();
        // oneKeyLogin saves the session, so login then shows AutoLoginPage, which logs in by
        // itself; idling the main looper four seconds lets that happen.
        Q1PlatformSDK.oneKeyLogin("player02", "secret2", first);
        waitFor(() -> first.user != null);
        Calls calls = new Calls();
        Q1PlatformSDK.login(calls);
        waitForPage("AutoLoginPage");
        assertEquals(string("Q1_Hint_welcome").replace("%s", "player02"),
                SdkTestSupport.<TextView>view("q1auto_account").getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("onLogin " + first.user.getUserId() + " " + first.user.getSession(), calls.last());
        assertNull(currentPageName());

        Q1PlatformSDK.login(calls);
        waitForPage("AutoLoginPage");
        click("q1auto_switch");
        waitForPage("LoginPage");
        // While the switch has left the login page open, autoLogin answers onError -1 with an
        // empty message.
        Q1PlatformSDK.autoLogin(calls);
        assertEquals("onError -1 ", calls.last());

        click("q1login_login");
        waitFor(() -> Q1PlatformSDK.sessionValid());
        Calls auto = new Calls();
        int before = calls.got.size();
        Q1PlatformSDK.autoLogin(auto);
        // With a valid session, autoLogin answers synchronously with the saved user id and the
        // current session, so got.get(0) is read without waiting.
        assertEquals("onLogin " + first.user.getUserId() + " " + calls.user.getSession(), auto.got.get(0));
        // the background re-login it starts answers the registered login callback
        waitFor(() -> calls.got.size() > before);
    }

    @Test
    public void otherLoginsAnswerFromTheServer() {
        SdkTestSupport.startGame();
        register("player03", "secret3");
        Calls calls = new Calls();
        Q1PlatformSDK.oneKeyLogin("player03", "wrong33", calls);
        assertEquals("onError 5 " + string("Q1_Resp_Login_5"), calls.last());
        Q1PlatformSDK.oneKeyLogin("player03", "secret3", calls);
        waitFor(() -> calls.user != null);
        Calls bind = new Calls();
        Q1PlatformSDK.loginWithBind("player03", "secret3", 1, bind);
        waitFor(() -> bind.user != null);
        assertEquals(calls.user.getUserId(), bind.user.getUserId());
        Calls other = new Calls();
        Q1PlatformSDK.otherLogin(3, "wx-app", "", "open-1", "refresh", other);
        // An empty token is refused with code 4; with a token, the open id passed in comes back
        // through getOpenInfo.
        assertEquals("onError 4 " + string("Q1_Resp_MOpenUserLogOn_4"), other.last());
        Q1PlatformSDK.otherLogin(3, "wx-app", "token", "open-1", "refresh", other);
        waitFor(() -> other.user != null);
        assertEquals("open-1", other.user.getOpenInfo());
        assertTrue(Q1PlatformSDK.sessionValid());
    }

    @Test
    public void sessionStateFollowsLoginAndLogout() {
        SdkTestSupport.startGame();
        assertFalse(Q1PlatformSDK.sessionValid());
        assertTrue(Q1PlatformSDK.shouldShowPriPolicy());
        Q1PlatformSDK.doNotShowPriPolicy();
        assertFalse(Q1PlatformSDK.shouldShowPriPolicy());
        Calls calls = new Calls();
        Q1PlatformSDK.guestLogin(calls);
        waitFor(() -> calls.user != null);
        assertTrue(Q1PlatformSDK.sessionValid());
        assertTrue(Q1PlatformSDK.visitor());
        Q1PlatformSDK.logout();
        assertFalse(Q1PlatformSDK.sessionValid());
        assertFalse(Q1PlatformSDK.visitor());

        Q1PlatformSDK.guestLogin(calls);
        waitFor(() -> Q1PlatformSDK.sessionValid());
        SharedPreferences ui = RuntimeEnvironment.getApplication().getSharedPreferences("ui", Context.MODE_PRIVATE);
        // Writing now minus 86401 seconds, one day and one second back, as "e" in the "ui"
        // preferences makes sessionValid false even though the guest login succeeded, and login
        // then shows the entry page again.
        ui.edit().putLong("e", System.currentTimeMillis() / 1000 - 86401).commit();
        assertFalse(Q1PlatformSDK.sessionValid());
        Q1PlatformSDK.login(calls);
        waitForPage("EntryHandler");
    }

    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves a view id by name in the application's package, used for the views inside the
        // dropdown row.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
