/*
 * Checks what the SDK reports while the example GameActivity runs: game event logs posted to
 * SdkServer paths, Toutiao AppLog events, the OAID, device and config values, and ThinkingData and
 * Sensors Analytics records. start launches the game and waits for its onCreate action log. Each
 * test then calls Q1PlatformSDK or ReportDataHelper and polls SdkServer.logs with waitFor until
 * the expected records arrive, instead of assuming they are already there. action, thinking and
 * sensors search the recorded posts by action name, record type, event or property key. Sensors
 * keeps instances in a static map, so freshSensors clears it before a test reads that library's
 * posts.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.example.game.GameActivity;
import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.config.PrefsCache;
import com.q1.sdk.internal.RemoteConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import stubserver.SdkServer;

/**
 * Game event reports, analytics, Toutiao, OAID and the device and config values, as the example
 * game reaches them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    /**
     * Waiting for onCreate keeps later assertions from racing the start report; calling start
     * again within a test relaunches the game, and action then finds that launch's newer log.
     */
    private static ActivityController<GameActivity> start() {
        ActivityController<GameActivity> game = SdkTestSupport.launchGame(null, null);
        waitFor(() -> action("onCreate") != null);
        return game;
    }

    /**
     * Waits until at least count posts exist on the path and returns all of them in recorded
     * order, so callers index them by the order of their calls.
     */
    private static List<JSONObject> logs(String path, int count) {
        waitFor(() -> SdkServer.logs(path).size() >= count);
        return SdkServer.logs(path);
    }

    /** The newest recorded command 9 log of an action, or null. */
    private static JSONObject action(String name) {
        // found is overwritten on every match, so the last matching log wins; after two launches,
        // action("onCreate") returns the second one.
        JSONObject found = null;
        for (JSONObject log : SdkServer.logs("AppLog/AddAppStartLog")) {
            if (name.equals(log.optString("action"))) {
                found = log;
            }
        }
        return found;
    }

    private static JSONObject waitForAction(String name) {
        // The lookup is repeated after the wait because the lambda cannot hand back its result.
        waitFor(() -> action(name) != null);
        return action(name);
    }

    private static JSONObject ext(JSONObject log) throws Exception {
        // ExtInfo carries a JSON object encoded as a string, so it is parsed a second time.
        return new JSONObject(log.getString("ExtInfo"));
    }

    private static void grant(String permission) {
        // Grants the permission to the Robolectric application, so the SDK's permission checks
        // pass during the launch that follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private static void useWifi() {
        // Gives the active network Wi-Fi transport and the VALIDATED capability, so connectivity
        // checks see a validated Wi-Fi link; it runs before start in the analytics test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * The properties of the first ThinkingData record the stand-in posted of a type ("track",
     * "user_set", ...) whose event is, or whose properties hold, nameOrKey; null if none.
     */
    private static JSONObject thinking(String type, String nameOrKey) {
        for (JSONObject post : SdkServer.logs("thinking")) {
            // Only the first record of each post's data array is examined, so a post that batches
            // several records is matched by its first record alone.
            JSONObject record = post.optJSONArray("data").optJSONObject(0);
            JSONObject properties = record.optJSONObject("properties");
            if (type.equals(record.optString("#type"))
                    && (nameOrKey.equals(record.optString("#event_name")) || properties.has(nameOrKey))) {
                return properties;
            }
        }
        return null;
    }

    /** As thinking(), from Sensors Analytics' posts (form-encoded, Base64, gzip). */
    private static JSONObject sensors(String type, String nameOrKey) {
        try {
            for (JSONObject post : SdkServer.logs("sensors")) {
                for (String pair : post.getString("raw").split("&")) {
                    if (pair.startsWith("data_list=")) {
                        // substring(10) drops the ten-character "data_list=" prefix; the value is
                        // URL-decoded, then decoded with the MIME Base64 decoder, which tolerates
                        // line breaks, and then gunzipped into a JSON array.
                        byte[] gzip = Base64.getMimeDecoder().decode(URLDecoder.decode(pair.substring(10), "UTF-8"));
                        JSONArray list = new JSONArray(new String(new GZIPInputStream(new ByteArrayInputStream(gzip))
                                .readAllBytes(), StandardCharsets.UTF_8));
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject record = list.getJSONObject(i);
                            JSONObject properties = record.getJSONObject("properties");
                            // type and properties are read with get, so a record missing either
                            // throws, and the catch turns that into an AssertionError that fails
                            // the test.
                            if (type.equals(record.getString("type"))
                                    && (nameOrKey.equals(record.optString("event")) || properties.has(nameOrKey))) {
                                return properties;
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sensors Analytics keeps one instance a process; each test here is a new application. */
    private static void freshSensors() throws Exception {
        // Reflection reaches the private static sInstanceMap of AbstractSensorsDataAPI; clearing
        // it drops any instance made for an earlier test's application.
        Field instances = Class.forName("com.sensorsdata.analytics.android.sdk.AbstractSensorsDataAPI")
                .getDeclaredField("sInstanceMap");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @Test
    public void gameEventsReachTheServer() throws Exception {
        ActivityController<GameActivity> game = start();
        // The ext string mixes good and bad pairs: "bad" has no "=" and "x=1=2" has two, so both
        // are left out, and the caller's sdkver is replaced by the SDK's own, giving
        // {"step":"3","sdkver":"1.2.6"}.
        Q1PlatformSDK.startEvent("tutorial", "step=3;bad;x=1=2;sdkver=9");
        Q1PlatformSDK.loginInfo(1, 22, "Hero", 3, "Guild", "enter");
        Q1PlatformSDK.roleCreate(1, 22, "Hero", 1, "900");
        Q1PlatformSDK.roleLogin(1, 22, "Hero", 3, "Guild");
        Q1PlatformSDK.userEvent(1, 22, "Hero", 4, "mgr", "login", "a=b");
        Q1PlatformSDK.levelUp(1, 22, "Hero", 5, "ach");

        JSONObject tutorial = waitForAction("tutorial");
        assertEquals("{\"step\":\"3\",\"sdkver\":\"1.2.6\"}", ext(tutorial).toString());
        assertEquals(Q1PlatformSDK.uuid(), tutorial.getString("UUID"));

        // The four login-log posts come in call order: loginInfo with its own action "enter", then
        // roleCreate as create, and roleLogin and userEvent's "login" both as login; levelUp posts
        // to its own path.
        List<JSONObject> roles = logs("AppLog/AddAppLoginLog", 4);
        assertEquals("enter create login login", roles.get(0).getString("Action") + " " + roles.get(1).getString("Action")
                + " " + roles.get(2).getString("Action") + " " + roles.get(3).getString("Action"));
        JSONObject info = roles.get(0);
        assertEquals("1 Guild 22 Hero 3", info.getInt("ServerID") + " " + info.getString("User") + " "
                + info.getInt("ActorID") + " " + info.getString("ActorName") + " " + info.getInt("ActorLevel"));
        // roleCreate's last argument lands in User, as the guild name does for loginInfo;
        // userEvent's "a=b" ends up in ExtInfo.
        assertEquals("900", roles.get(1).getString("User"));
        assertEquals("b", ext(roles.get(3)).getString("a"));

        JSONObject level = logs("AppLog/AddAppUserLevelLog", 1).get(0);
        assertEquals("1 ach Hero 5 22", level.getInt("ServerID") + " " + level.getString("User") + " "
                + level.getString("ActorName") + " " + level.getInt("ActorLevel") + " " + level.getInt("ActorID"));

        // Both online counters must reach 10 before the pause, so the onPause log carries nonzero
        // totals; ActorID 22 comes from the earlier role login.
        waitFor(() -> RemoteConfig.getGameOnline() >= 10 && RemoteConfig.getAppOnline() >= 10);
        game.pause();
        JSONObject pause = waitForAction("onPause");
        assertTrue(pause.getInt("GameOnline") >= 10);
        assertTrue(pause.getInt("AppOnline") >= 10);
        assertEquals(22, pause.getInt("ActorID"));
        game.resume();
        waitForAction("onResume");
    }

    @Test
    public void gameOnlineCountsOnlyAfterALoginEvent() {
        ActivityController<GameActivity> game = start();
        Q1PlatformSDK.roleLogin(1, 22, "Hero", 3, "Guild");
        // A logout userEvent after roleLogin ends the role's session, so the pause log carries no
        // ActorID.
        Q1PlatformSDK.userEvent(1, 22, "Hero", 4, "mgr", "logout", "");
        logs("AppLog/AddAppLoginLog", 2);
        game.pause();
        assertFalse(waitForAction("onPause").has("ActorID"));
    }

    @Test
    public void toutiaoAndOaid() throws Exception {
        // AppLog.EVENTS is a static list, cleared so the exact-list assertion sees only this
        // launch's events.
        AppLog.EVENTS.clear();
        ActivityController<GameActivity> game = start();
        // The order is fixed: init first, then a header carrying q1_uuid, then onResume.
        assertEquals(List.of("init 164360 toutiao", "header {q1_uuid=" + Q1PlatformSDK.uuid() + "}", "onResume"), AppLog.EVENTS);
        String oaid = Q1PlatformSDK.oaid();
        assertFalse(TextUtils.isEmpty(oaid));
        // The OAID that Q1PlatformSDK returns is the one sent in the adCheck log, and onCreate
        // carries a nonempty toutiao_oaid.
        assertEquals(oaid, waitForAction("adCheck").getString("oaid"));
        assertFalse(action("onCreate").getString("toutiao_oaid").isEmpty());

        // guestLogin with a null callback still reaches AppLog as a successful userLogin, and the
        // registration reaches it as userRegister false.
        Q1PlatformSDK.guestLogin(null);
        waitFor(() -> AppLog.EVENTS.contains("login userLogin true"));
        Q1PlatformSDK.registerByUsername("13800000000", "000000", 1, new IQ1CheckCallback() {
            public void onSuccess() {
            }

            public void onError(String message) {
            }
        });
        waitFor(() -> AppLog.EVENTS.contains("register userRegister false"));
        game.pause();
        game.resume();
        // Pause and resume are mirrored to AppLog as its last two events.
        assertEquals(List.of("onPause", "onResume"), AppLog.EVENTS.subList(AppLog.EVENTS.size() - 2, AppLog.EVENTS.size()));

        // Once q1_had_got_oaid is saved, the relaunch reuses the same OAID and sends no adCheck
        // log.
        waitFor(() -> PrefsCache.getBoolean("q1_had_got_oaid"));
        start();
        assertEquals(oaid, Q1PlatformSDK.oaid());
        assertNull(action("adCheck"));
    }

    @Test
    public void deviceAndConfigValues() throws Exception {
        // The phone-state permission and the shadowed device id let the SDK read the id reported
        // as imei1; with this fingerprint isEmulator is true and role logs carry simulator 1.
        grant(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("865432101234567");
        ShadowBuild.setFingerprint("generic/sdk_phone/emulator:15");
        // a truncated device id file on shared storage gives a new id
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.write(new File(Environment.getExternalStorageDirectory(), ".q1devid.conf").toPath(), "0f8fad5b-d9cb".getBytes());
        ActivityController<GameActivity> game = start();
        // The uuid made on this launch is the one later logs carry and the relaunch keeps.
        String uuid = Q1PlatformSDK.uuid();
        JSONObject onStart = waitForAction("onStart");
        assertEquals(uuid, onStart.getString("UUID"));
        assertEquals("865432101234567", onStart.getString("imei1"));
        assertEquals("22d78c63fb15e8db386a7bf539ed2c2b", Q1PlatformSDK.imeiMD5());
        assertTrue(Q1PlatformSDK.isEmulator());
        // With debug on, appKey is the debug key; radid and rsid read 0 until setRadidAndRsid sets
        // them.
        assertEquals("1001 example-debug-key 5 7 9 0 0", Q1PlatformSDK.appId() + " " + Q1PlatformSDK.appKey() + " "
                + Q1PlatformSDK.pid() + " " + Q1PlatformSDK.puid() + " " + Q1PlatformSDK.recommender() + " "
                + Q1PlatformSDK.radid() + " " + Q1PlatformSDK.rsid());

        Q1PlatformSDK.setRadidAndRsid("r7", "s7");
        assertEquals("r7 s7", Q1PlatformSDK.radid() + " " + Q1PlatformSDK.rsid());
        Q1PlatformSDK.roleLogin(1, 22, "Hero", 3, "Guild");
        JSONObject role = logs("AppLog/AddAppLoginLog", 1).get(0);
        assertEquals("r7 s7 " + uuid, role.getString("RADID") + " " + role.getString("RSID") + " " + role.getString("UUID"));
        assertEquals(1, ext(role).getInt("simulator"));

        // A relaunch keeps both the uuid and the radid set earlier, so they outlast a new start of
        // the game.
        game = start();
        assertEquals(uuid, Q1PlatformSDK.uuid());
        assertEquals("r7", Q1PlatformSDK.radid());

        // With setLogcat(false), rerunning init adds no Q1SDK log lines; with it back on, init
        // logs again.
        Q1PlatformSDK.setLogcat(false);
        int logged = ShadowLog.getLogsForTag("Q1SDK").size();
        Q1PlatformSDK.init(game.get());
        assertEquals(logged, ShadowLog.getLogsForTag("Q1SDK").size());
        Q1PlatformSDK.setLogcat(true);
        Q1PlatformSDK.init(game.get());
        assertTrue(ShadowLog.getLogsForTag("Q1SDK").size() > logged);

        // setRegion(3) turns debug off, so appKey becomes the release key, and otherLoginPay
        // starts an activity whose extras carry the review pay address with UserID 1001.
        Q1PlatformSDK.setRegion(3);
        assertFalse(Q1PlatformSDK.isDebug());
        assertEquals("example-app-key", Q1PlatformSDK.appKey());
        Q1PlatformSDK.otherLoginPay(1, "1001", 6, "order-1", "60 gems", "sign", null);
        Intent review = shadowOf(game.get()).getNextStartedActivityForResult().intent;
        assertTrue(review.getExtras().toString().contains("=https://mpay-review.example?UserID=1001&"));
        // setDebug(true) afterwards restores debug mode and the debug key.
        Q1PlatformSDK.setDebug(true);
        assertTrue(Q1PlatformSDK.isDebug());
        assertEquals("example-debug-key", Q1PlatformSDK.appKey());
    }

    @Test
    public void analyticsReachThinkingDataAndSensors() throws Exception {
        // Wi-Fi and a fresh Sensors instance are set up before start, so the launch uses them.
        useWifi();
        freshSensors();
        start();
        // Arguments as this test reads them back: role id 501, level 10, VIP level 1 and total pay
        // 30; later calls compare against these.
        ReportDataHelper.createRole(7, "S7", 501, "Hero", 10, 1, 30, 1234, "player");
        ReportDataHelper.login(7, 501, "Hero", 10, 1, 1234);
        ReportDataHelper.levelUp(11);
        ReportDataHelper.vipLevelUp(2);
        ReportDataHelper.updateName("Hero2");
        ReportDataHelper.updateTotalRevenue(60);
        ReportDataHelper.registerSuperProperties("{\"sp\":\"x\"}");
        ReportDataHelper.track("buy", "{\"item\":\"gem\"}");
        // flush posts Sensors' queued events at once. Waiting for "buy" splits the two batches:
        // records before clearSuperProperties carry sp, and "after" lacks it.
        SensorsDataAPI.sharedInstance().flush();
        waitFor(() -> sensors("track", "buy") != null);
        ReportDataHelper.clearSuperProperties();
        ReportDataHelper.track("after", "{}");
        ReportDataHelper.profileSet("k", "v");
        ReportDataHelper.profileSetOnce("o", 5L);
        ReportDataHelper.profileIncrement("cnt", 2);
        ReportDataHelper.profileAppend("tags", "a");
        SensorsDataAPI.sharedInstance().flush();

        // The increment is made last, so the test waits for it before reading all the ThinkingData
        // records.
        waitFor(() -> thinking("user_add", "cnt") != null);
        assertEquals(501, thinking("user_setOnce", "first_role_id").getInt("first_role_id"));
        assertEquals(30, thinking("user_add", "total_pay").getInt("total_pay"));
        assertNotNull(thinking("track", "create_role"));
        assertEquals(Q1PlatformSDK.uuid(), thinking("track", "login").getString("uuid"));
        assertEquals(1, thinking("user_add", "total_login").getInt("total_login"));
        JSONObject levelUp = thinking("track", "levelup");
        // old_level and old_vip_level come from createRole's values (10 and 1), so
        // ReportDataHelper keeps the role's state between calls.
        assertEquals("10 11 501", levelUp.getInt("old_level") + " " + levelUp.getInt("current_level") + " " + levelUp.getInt("role_id"));
        JSONObject vip = thinking("track", "vip_levelup");
        assertEquals("1 2", vip.getInt("old_vip_level") + " " + vip.getInt("current_vip_level"));
        JSONObject name = thinking("track", "update_name");
        assertEquals("Hero Hero2", name.getString("old_role_name") + " " + name.getString("new_role_name"));
        assertEquals("x gem", thinking("track", "buy").getString("sp") + " " + thinking("track", "buy").getString("item"));
        assertFalse(thinking("track", "after").has("sp"));
        assertEquals("v 5", thinking("user_set", "k").getString("k") + " " + thinking("user_setOnce", "o").getInt("o"));

        // Sensors gets the same calls under its own type names (profile_set, profile_set_once,
        // profile_increment, profile_append) where ThinkingData used user_set, user_setOnce and
        // user_add.
        waitFor(() -> sensors("profile_append", "tags") != null);
        assertEquals(501, sensors("profile_set_once", "first_role_id").getInt("first_role_id"));
        assertNotNull(sensors("track", "login"));
        JSONObject saLevelUp = sensors("track", "levelup");
        assertEquals("10 11", saLevelUp.getInt("old_level") + " " + saLevelUp.getInt("current_level"));
        JSONObject saVip = sensors("track", "vip_levelup");
        assertEquals("1 2", saVip.getInt("old_vip_level") + " " + saVip.getInt("current_vip_level"));
        assertEquals("Hero", sensors("track", "update_name").getString("old_role_name"));
        assertEquals("gem", sensors("track", "buy").getString("item"));
        assertEquals("v 5 2", sensors("profile_set", "k").getString("k") + " " + sensors("profile_set_once", "o").getInt("o")
                + " " + sensors("profile_increment", "cnt").getInt("cnt"));
    }
}
