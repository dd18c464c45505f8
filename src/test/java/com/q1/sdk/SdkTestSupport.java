/*
 * Drives the SDK from the test side. launchGame clears the SDK's static state through reflection,
 * restarts SdkServer, starts GameActivity and then polls until the start log and the remote config
 * have arrived. The later helpers find the newest showing dialog, read the page tag on its content
 * view, and press or fill its views by resource name. Requests finish on worker threads while
 * their callbacks reach the main looper, so every wait idles the Robolectric main looper and
 * sleeps in a loop. Tests call startGame or launchGame first, because view lookups use
 * SdkManager's context.
 */
package com.q1.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.example.game.GameActivity;
import com.bytedance.applog.AppLog;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.ui.DialogManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

/**
 * Starts the example game against the stand-in server, as a player would, and reads the SDK's
 * pages. Robolectric keeps static state between tests, so the SDK's singletons are reset first.
 */
public final class SdkTestSupport {

    /**
     * A fresh SDK state and server, then the game's Activity started (debug mode, init).
     */
    public static GameActivity startGame() {
        // get() returns the Activity and drops the controller, because callers of startGame drive
        // no further lifecycle steps.
        return launchGame(null, null).get();
    }

    /**
     * The same with one remote setting changed on the server first (key null for none); it returns
     * once the start log is sent and the config is stored.
     */
    public static ActivityController<GameActivity> launchGame(String key, String value) {
        // The reset comes before the Activity is built, so the SDK's init starts from empty
        // singletons rather than from the previous test's.
        resetSdk();
        SdkServer.start();
        SdkServer.reset();
        if (key != null) {
            SdkServer.setConfig(key, value);
        }
        // Recorded AppLog events are cleared before launch, so assertions see only the events of
        // this game.
        AppLog.EVENTS.clear();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // These are the "ci" preferences that resetSdk gives RemoteConfig, so the wait below sees
        // exactly what RemoteConfig stores.
        SharedPreferences config = game.get().getSharedPreferences("ci", Context.MODE_PRIVATE);
        // With no key, a stored UserProtocolVer marks the config as saved. With a key, the value
        // stored under it is turned into text and compared, so setting "x" to "1" ends the wait
        // whether the stored value is the String "1" or the Integer 1.
        waitFor(() -> !SdkServer.logs("AppLog/AddAppStartLog").isEmpty()
                && (key == null ? config.contains("UserProtocolVer") : value.equals(String.valueOf(config.getAll().get(key)))));
        return game;
    }

    /**
     * Every field is named as a string, so a renamed or missing field fails here with an
     * AssertionError instead of letting state leak into the next test.
     */
    public static void resetSdk() {
        // Robolectric gives each test a new Application, so the preference files and the Toast
        // below are rebuilt from this one rather than kept from the old one.
        Application app = RuntimeEnvironment.getApplication();
        set("com.q1.sdk.internal.SdkManager", "instance", null);
        set("com.q1.sdk.internal.SdkManager", "initialized", new AtomicBoolean(false));
        set("com.q1.sdk.internal.SdkManager", "configRetryCount", 0);
        // classes that read the context when they load find the new application
        setField(SdkManager.getInstance(), "application", app);
        set("com.q1.sdk.internal.AccountPrefs", "instance", null);
        set("com.q1.sdk.internal.AppConfig", "prefs", app.getSharedPreferences("rs", Context.MODE_PRIVATE));
        set("com.q1.sdk.internal.AppConfig", "metaData", null);
        set("com.q1.sdk.internal.AppConfig", "radId", "");
        set("com.q1.sdk.internal.AppConfig", "rsId", "");
        set("com.q1.sdk.internal.RemoteConfig", "prefs", app.getSharedPreferences("ci", Context.MODE_PRIVATE));
        set("com.q1.sdk.config.ToastHelper", "toast", Toast.makeText(app, "", Toast.LENGTH_SHORT));
        set("com.q1.sdk.internal.IdentityPrefs", "prefs", null);
        set("com.q1.sdk.internal.database.DatabaseHelper", "instance", null);
        set("com.q1.sdk.internal.CallbackRegistry", "instance", null);
        set("com.q1.sdk.internal.account.EventParams", "commonParams", null);
        set("com.q1.sdk.internal.DeviceIdHelper", "deviceUuid", null);
        set("com.q1.sdk.internal.DeviceIdHelper", "imei", null);
        set("com.q1.sdk.config.SensorsRoleStore", "prefs", null);
        set("com.q1.sdk.config.SensorsRoleStore", "ready", false);
        set("com.q1.sdk.config.AppMetaData", "initialized", false);
        set("com.q1.sdk.config.AppMetaData", "metaData", null);
        set("com.q1.sdk.sensors.SensorsAnalytics", "instance", null);
        set("cn.thinkingdata.android.ThinkingAnalyticsSDK", "instance", null);
        // Dialogs left open by an earlier test are closed, and the loading dialog is forgotten, so
        // currentPage cannot find a page from that test.
        DialogManager.dismissAll();
        DialogManager.loadingDialog = null;
    }

    /**
     * getDeclaredField does not search superclasses, so the field must be declared on the target's
     * own class. A reflection failure becomes an AssertionError and fails the test at once.
     */
    private static void setField(Object target, String fieldName, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A null target tells Field.set that the field is static. Class.forName also initializes the
     * class, so its static initializers run before the value is written over theirs.
     */
    private static void set(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; requests run on worker threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds from the first call. Because the condition is checked right
        // after idling, a condition that already holds returns without any sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs whatever worker threads have posted to the main looper so far, and that
            // work is what makes the condition change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // A timeout fails the test through this assertion instead of returning, so callers
            // never continue after an unmet wait.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles the main looper a little, for work that may or may not come.
     */
    public static void settle() {
        // Twenty rounds of idling plus a 10 ms sleep give about 200 ms for late work. There is no
        // condition, so it never ends early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The page shown in the newest SDK dialog that is showing, or null.
     */
    public static Object currentPage() {
        // A page is identified by the tag on the first child of the dialog's content frame, and
        // tests compare that tag's class name.
        Dialog dialog = topDialog();
        if (dialog == null) {
            return null;
        }
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // An empty content frame gives null, the same answer as when no dialog is showing.
        return content.getChildCount() == 0 ? null : content.getChildAt(0).getTag();
    }

    /**
     * The newest dialog still showing: a dismissed loading dialog no longer hides the page under it.
     */
    private static Dialog topDialog() {
        // The shown list keeps dismissed dialogs, so walking it backwards and skipping those that
        // are not showing gives the newest live one.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Gives the simple class name of the tag, for example "LoginPage", or null when no SDK dialog
     * shows.
     */
    public static String currentPageName() {
        Object page = currentPage();
        return page == null ? null : page.getClass().getSimpleName();
    }

    /**
     * Waits until the named page shows.
     */
    public static void waitForPage(String name) {
        // This goes through waitFor, so a page that never shows fails the test after ten seconds.
        waitFor(() -> name.equals(currentPageName()));
    }

    /**
     * A view of the showing page, by its resource name.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(String name) {
        // topDialog must find a dialog here, because the lookup below is made on it directly.
        Dialog dialog = topDialog();
        Context context = SdkManager.getInstance().getAppContext();
        // Ids are resolved by name at run time in the SDK's application context, so tests need no
        // R fields for the SDK's views. An unknown name gives 0, and the assertion below then
        // fails and names the current page.
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        View view = dialog.findViewById(id);
        assertNotNull("no view " + name + " on " + currentPageName(), view);
        return (T) view;
    }

    public static void click(String name) {
        // performClick returns false when no click listener is set, so the assertion also proves
        // the button is wired. Idling afterwards runs the work the click posted.
        assertTrue(view(name).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(String name, String text) {
        View view = view(name);
        // Some password fields are containers, and for those the EditText inside them is found by
        // the q1view_pwd_input id.
        if (!(view instanceof EditText)) {
            view = view.findViewById(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("q1view_pwd_input", "id", RuntimeEnvironment.getApplication().getPackageName()));
        }
        ((EditText) view).setText(text);
    }

    /**
     * Opens the entry page through the game's login, agreeing to the policy when asked, with the
     * policy box ticked.
     */
    public static void openEntry(IQ1SdkLoginCallback callback) {
        Q1PlatformSDK.login(callback);
        // The first page may be either the privacy prompt or the entry page, so the method waits
        // for any page before it decides which one it has.
        waitFor(() -> currentPageName() != null);
        if ("PrivacyPolicyPage".equals(currentPageName())) {
            click("btn_agree_pri_policy");
        }
        waitForPage("EntryHandler");
        // The box is ticked on the entry page itself, so the steps that follow run with the policy
        // accepted.
        SdkTestSupport.<CheckBox>view("cb_agree_pri_policy").setChecked(true);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads an app string by its resource name, so tests compare against the resource text instead
     * of a copied literal.
     */
    public static String string(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
