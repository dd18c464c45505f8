/*
 * Drives the SDK's web pages, shown in a dialog by openUrl or in WebActivity by openUrlWithAct,
 * and calls their JavaScript bridges directly from the test thread. WeChat is played here:
 * installWeChat registers its package, signature and WeChatProvider; sentToWeChat reads the
 * request intent the opensdk started; and answerFromWeChat starts the game's entry activity with
 * the reply, after which the page's last loaded JavaScript shows the outcome. Share tests check
 * which platforms the board offers and which status codes ShareClient reports. For the long-press
 * save, an HttpServer on a loopback port serves the image.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.click;
import static com.q1.sdk.SdkTestSupport.settle;
import static com.q1.sdk.SdkTestSupport.startGame;
import static com.q1.sdk.SdkTestSupport.view;
import static com.q1.sdk.SdkTestSupport.waitFor;
import static com.q1.sdk.SdkTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.q1.sdk.callback.IQ1PriPolicyCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.web.JavascriptBridge;
import com.q1.sdk.internal.web.WebActivity;
import com.q1.sdk.permission.PermissionActivity;
import com.q1.sdk.socialize.Q1WXEntryActivity;
import com.q1.sdk.socialize.share.SimpleShareSender;
import com.q1.sdk.socialize.share.core.ShareCallback;
import com.q1.sdk.socialize.share.core.ShareClient;
import com.q1.sdk.socialize.share.core.ShareConfig;
import com.q1.sdk.socialize.share.core.SocializeMedia;
import com.q1.sdk.socialize.share.core.model.ShareImageContent;
import com.q1.sdk.ui.JsBridge;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Web pages opened by the game, their JavaScript bridge (called here as a page calls it), sharing
 * and WeChat login. WeChat itself is played by the test: its package is installed with its
 * signature, requests are read from the intents the opensdk starts (mini-programs from the query
 * it sends WeChat's provider), and answers come to the game's WeChat entry activity as WeChat
 * sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Both the dialog tests and the WebActivity tests load this page, and links on its host count
     * as the page's own.
     */
    private static final String PAGE = "http://passport.4g.gamesdk.example:800/pages/service.html";
    /**
     * The app id the SDK is expected to pass to WeChat. It comes first in mini-program queries and
     * appears in the login result JSON.
     */
    private static final String WX_APP_ID = "wx00example00";

    /**
     * Set only by serveImage, and stopped after each test so that its port is released.
     */
    private HttpServer imageServer;

    @After
    public void stopImageServer() {
        if (imageServer != null) {
            imageServer.stop(0);
        }
    }

    @Test
    public void openUrlShowsThePageWithGameGlobalsAndItsBridgeWorks() {
        GameActivity game = startGame();
        // An empty URL opens nothing, so no dialog appears.
        Q1PlatformSDK.openUrl("");
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        Q1PlatformSDK.openUrl(PAGE);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialogWebView();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // a link on the page's own host loads in the view, with its bridge; another site does not
        String policy = "http://passport.4g.gamesdk.example:800/pages/privacy.html";
        // The client is called as the WebView would call it for a link. A same-host link ends up
        // loaded in this view, while an outside link leaves the last loaded URL unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, policy);
        assertEquals(policy, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.example/");
        assertEquals(policy, shadowOf(web).getLastLoadedUrl());
        // Full progress makes the SDK inject its globals as a javascript: URL that carries appid,
        // pid and puid.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        String globals = shadowOf(web).getLastLoadedUrl();
        assertTrue(globals, globals.startsWith("javascript:") && globals.contains("var appid=('1001');")
                && globals.contains("var pid=('5');") && globals.contains("var puid=('7');"));

        JsBridge bridge = bridge(web);
        // Bridge methods are called from the test thread here, so their effects, such as this
        // clipboard text, can be checked straight away.
        bridge.copyClipData("invite-42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // openAPP with "weixin" starts WeChat's launcher activity by its explicit component.
        bridge.openAPP("weixin");
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"),
                shadowOf(game).getNextStartedActivity().getComponent());
        // settle lets any work that refresh posts run before the reload count is read.
        bridge.refresh();
        settle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The shadow reports back history, so back goes back in the page and leaves the dialog
        // open.
        shadowOf(web).setCanGoBack(true);
        bridge.back();
        settle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        // close is what dismisses the dialog, unlike back.
        bridge.close();
        settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openUrlWithActLoadsWithTheSessionAndItsBridgeSharesAndOpensMiniPrograms() {
        GameActivity game = startGame();
        installWeChat();
        // The callback must capture an effectively final variable, so a one-element array carries
        // the session out of it.
        String[] session = new String[1];
        Q1PlatformSDK.guestLogin(new IQ1SdkLoginCallback() {
            public void onLogin(Q1UserInfo userInfo) {
                session[0] = userInfo.getSession();
            }

            public void onError(int code, String message) {
                session[0] = "error " + code;
            }
        });
        waitFor(() -> session[0] != null);
        Activity page = openWebActivity(game);
        WebView web = page.findViewById(id("wv_content"));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The guest session goes out as the q1-passport-session header on the first load, so the
        // page starts signed in.
        assertEquals(session[0], shadowOf(web).getLastAdditionalHttpHeaders().get("q1-passport-session"));
        // Returning false lets the WebView load a same-page link itself, while true means the SDK
        // has taken over the outside link.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?next"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.example/"));
        // A received title makes the SDK append the session to the page as q1session.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Event");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("var q1session='" + session[0] + "'"));

        // WebActivity registers a JavascriptBridge under the name android, a different class from
        // the dialog's JsBridge.
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(web).getJavascriptInterface("android");
        bridge.shareWithType(3, "");
        settle();
        // Reading the next started activity consumes it, so each sentToWeChat call sees only the
        // request this step made.
        assertEquals(2, sentToWeChat(page).getIntExtra("_wxapi_command_type", 0));
        // WeChatProvider records the query arguments, with the app id first.
        bridge.openWeChatAppletV2("gh_game", "pages/event", 2);
        // subList(0, 4) compares only the first four query arguments, so any further ones the
        // opensdk adds are ignored.
        assertEquals(Arrays.asList(WX_APP_ID, "gh_game", "pages/event", "2"), WeChatProvider.launched.subList(0, 4));
        bridge.close();
        assertTrue(page.isFinishing());
    }

    @Test
    public void longPressOnAnImageAsksForStorageThenSavesIt() throws Exception {
        GameActivity game = startGame();
        // The image is served before the page opens, so the hit test below can point at a live
        // URL.
        String image = serveImage();
        Activity page = openWebActivity(game);
        WebView web = page.findViewById(id("wv_content"));
        // The hit test reports an image at the served URL under the press.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));

        // Without storage permission, the first long press starts PermissionActivity instead of
        // offering to save.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The grant is made before PermissionActivity reports back, so the SDK's next check finds
        // the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is built from the intent the SDK started, and the result is delivered by
        // hand with 0, which is PERMISSION_GRANTED.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get().onRequestPermissionsResult(1,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        settle();

        // Now that the permission is held, the same press shows the save prompt.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存图片到本地", shadowOf(save).getMessage().toString());
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File album = new File(Environment.getExternalStorageDirectory(), "示例工作室");
        // The download runs off the main thread, so the test waits until the album folder holds
        // exactly one file.
        waitFor(() -> album.list() != null && album.list().length == 1);
    }

    @Test
    public void privacyPagesShowTheConfiguredPolicyAndTheHintReportsTheChoice() {
        startGame();
        // The policy URL arrives with the remote config, so the test waits for it before
        // comparing.
        waitFor(() -> !RemoteConfig.getPrivacyPolicyUrl().isEmpty());
        String policy = RemoteConfig.getPrivacyPolicyUrl();
        Q1PlatformSDK.openPriPolicy();
        settle();
        assertEquals(policy, shadowOf(dialogWebView()).getLastLoadedUrl());

        Q1PlatformSDK.showChannelPriPolicy();
        waitForPage("PrivacyPolicyHandler");
        // showChannelPriPolicy loads the same URL, but into the wv_content view of its own page
        // rather than into the dialog web view.
        assertEquals(policy, shadowOf((WebView) view("wv_content")).getLastLoadedUrl());

        // The callback appends answers in the order they come, so the list shows one refusal, one
        // agreement and nothing else.
        List<String> answers = new ArrayList<>();
        IQ1PriPolicyCallback callback = new IQ1PriPolicyCallback() {
            public void onAgreed() {
                answers.add("agreed");
            }

            public void onRefused() {
                answers.add("refused");
            }
        };
        Q1PlatformSDK.showChannelPriPolicyHint(callback);
        waitForPage("PrivacyPolicyHintHandler");
        // Refusing closes the hint, so it is shown again to test agreeing.
        click("btn_refuse");
        Q1PlatformSDK.showChannelPriPolicyHint(callback);
        waitForPage("PrivacyPolicyHintHandler");
        click("btn_agree_pri_policy");
        assertEquals(Arrays.asList("refused", "agreed"), answers);
        // After agreeing, no SDK page is left showing.
        assertNull(SdkTestSupport.currentPageName());
    }

    @Test
    public void pageShareGoesFromTheBoardToWeChatAndThePageHearsSuccess() {
        GameActivity game = startGame();
        installWeChat();
        Q1PlatformSDK.openUrl(PAGE);
        settle();
        WebView web = dialogWebView();
        // The JSON gives platform, title, content and target URL. The title must reach WeChat
        // unchanged.
        bridge(web).share("{\"platform\":\"0\",\"title\":\"Invite\",\"content\":\"Play with me\","
                + "\"targetURL\":\"http://game.example/invite\"}");
        settle();

        // The share board is a popup window whose content view is a GridView.
        GridView board = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < board.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new item view, from which the name and
            // icon are read.
            View item = board.getAdapter().getView(i, null, board);
            names.add(((TextView) item.findViewById(id("bili_socialize_shareboard_pltform_name"))).getText().toString());
            assertNotNull(((ImageView) item.findViewById(id("bili_socialize_shareboard_image"))).getDrawable());
        }
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间", "新浪微博"), names);
        // Position 0 is the first entry on the board.
        board.performItemClick(null, 0, 0);

        Intent request = sentToWeChat(game);
        assertEquals(2, request.getIntExtra("_wxapi_command_type", 0));
        // The request carries the chat scene, unlike the moments share in the next test, which
        // carries the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("Invite", request.getStringExtra("_wxobject_title"));
        // An OK reply from WeChat makes the page run shareSuccess().
        answerFromWeChat(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK);
        assertEquals("javascript:shareSuccess()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareClientReportsNotInstalledUnsupportedAndCancel() {
        GameActivity game = startGame();
        ShareClient client = ShareClient.getInstance();
        // The client needs this config, with SimpleShareSender and the test app id, before any
        // share call.
        client.setConfig(new ShareConfig.Builder(game).setShareSender(new SimpleShareSender())
                .setWeixinAppId(WX_APP_ID).build());
        ShareImageContent content = new ShareImageContent("Invite", "Play", "http://game.example/invite");
        List<Integer> codes = new ArrayList<>();
        ShareCallback.ShareListener listener = new ShareCallback.ShareCallbackAdapter() {
            protected void onComplete(SocializeMedia platform, int statusCode, Throwable error) {
                codes.add(statusCode);
            }
        };

        // WeChat is not installed yet, so this share only shows a toast and reports not installed.
        client.share(game, SocializeMedia.WEIXIN, content, listener);
        settle();
        assertEquals("未安装微信", SdkTestSupport.lastToast());
        installWeChat();
        // QQ, QZONE and SINA each report unsupported, even with WeChat installed.
        client.share(game, SocializeMedia.QQ, content, listener);
        client.share(game, SocializeMedia.QZONE, content, listener);
        client.share(game, SocializeMedia.SINA, content, listener);
        // The moments share reaches WeChat with the timeline scene, and the user-cancel reply
        // below gives the fifth code.
        client.share(game, SocializeMedia.WEIXIN_MONMENT, content, listener);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline,
                sentToWeChat(game).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        answerFromWeChat(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        // The codes arrive in call order: not installed, three unsupported, then cancel once
        // WeChat answers.
        assertEquals(Arrays.asList(ShareCallback.ST_CODE_NOT_INSTALLED, ShareCallback.ST_CODE_UNSUPPORTED,
                ShareCallback.ST_CODE_UNSUPPORTED, ShareCallback.ST_CODE_UNSUPPORTED, ShareCallback.ST_CODE_CANCEL), codes);
    }

    @Test
    public void pageLoginGetsWeChatsCodeAndMiniProgramsGoToWeChat() {
        GameActivity game = startGame();
        installWeChat();
        Q1PlatformSDK.openUrl(PAGE);
        settle();
        WebView web = dialogWebView();
        // The page's login call sends WeChat an auth request with the snsapi_userinfo scope.
        bridge(web).login(1);
        settle();

        Intent request = sentToWeChat(game);
        assertEquals(1, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code in WeChat's reply is what the page must receive.
        resp.code = "wx-code-7";
        // The entry activity finishes itself once it has handed on the reply.
        assertTrue(answerFromWeChat(resp, BaseResp.ErrCode.ERR_OK).isFinishing());
        String js = shadowOf(web).getLastLoadedUrl();
        // The page receives a JSON object inside extractCash('...') that holds both WeChat's code
        // and the app id.
        assertTrue(js, js.startsWith("javascript:extractCash('{") && js.contains("\"code\":\"wx-code-7\"")
                && js.contains("\"wxappid\":\"" + WX_APP_ID + "\""));

        // The older openWeChatApplet call reaches WeChat's provider in the same way as the V2
        // call.
        bridge(web).openWeChatApplet("gh_game", "pages/index", 1);
        settle();
        assertEquals(Arrays.asList(WX_APP_ID, "gh_game", "pages/index", "1"), WeChatProvider.launched.subList(0, 4));
    }

    @Test
    public void pageLoginWithoutWeChatSaysSoAndADeniedLoginReachesNoPage() {
        GameActivity game = startGame();
        Q1PlatformSDK.openUrl(PAGE);
        settle();
        WebView web = dialogWebView();
        bridge(web).login(1);
        settle();
        // Without WeChat, login only shows a toast, and no activity is started.
        assertEquals("未安装微信", SdkTestSupport.lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        installWeChat();
        bridge(web).login(1);
        settle();
        sentToWeChat(game);
        answerFromWeChat(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED);
        // Progress never completes in this test, so PAGE stays the last loaded URL only if the
        // denied reply loads no script.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves a view id by name in the application's package, which gives 0 for an unknown
        // name.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static WebView dialogWebView() {
        // The dialog's q1dialog_webview view is a container whose first child is the WebView.
        return (WebView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(id("q1dialog_webview"))).getChildAt(0);
    }

    private static JsBridge bridge(WebView web) {
        // The dialog registers a JsBridge under the name android, which the test fetches and calls
        // directly.
        return (JsBridge) shadowOf(web).getJavascriptInterface("android");
    }

    private static Activity openWebActivity(GameActivity game) {
        // openUrlWithAct starts WebActivity from the game. The test then builds it from that same
        // intent, so its extras reach it.
        Q1PlatformSDK.openUrlWithAct(PAGE);
        settle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * WeChat with its real signature, which the opensdk checks, and its provider for mini-programs.
     */
    private static void installWeChat() {
        // The signature string is read from the opensdk's own static field instead of being
        // copied, so the installed package matches what the opensdk compares.
        try {
            Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            signature.setAccessible(true);
            PackageInfo info = new PackageInfo();
            info.packageName = "com.tencent.mm";
            info.signatures = new Signature[] {new Signature((String) signature.get(null))};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Cleared so that an assertion cannot read a launch left over from an earlier test.
        WeChatProvider.launched = null;
        // The provider is registered under the authority the opensdk queries for mini-programs.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    private static Intent sentToWeChat(Activity from) {
        // The intent is consumed here, and it must be aimed at WeChat's entry activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Starts the game's WeChat entry (the alias its manifest declares) with the answer as WeChat
     * sends it: the response bundle, WeChat's token and the opensdk checksum.
     */
    private static Q1WXEntryActivity answerFromWeChat(BaseResp resp, int errCode) {
        // errCode is set before toBundle, so the code travels in the bundle.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The intent names the game's wxapi.WXEntryActivity, which is the class WeChat aims at.
        Intent intent = new Intent().setClassName("com.example.game", "com.example.game.wxapi.WXEntryActivity");
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        try {
            // Checking targetActivity proves that the manifest alias points at Q1WXEntryActivity,
            // which is then built directly with the same intent.
            assertEquals(Q1WXEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).targetActivity);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Q1WXEntryActivity entry = Robolectric.buildActivity(Q1WXEntryActivity.class, intent).setup().get();
        // settle lets the work the reply started run before callers inspect the page.
        settle();
        return entry;
    }

    private String serveImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 RGB image is encoded to PNG in memory, and its byte count becomes the response
        // length.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, and the URL built below reads the chosen port
        // back.
        imageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        imageServer.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        imageServer.start();
        return "http://127.0.0.1:" + imageServer.getAddress().getPort() + "/banner.png";
    }

    /**
     * WeChat's provider: the opensdk launches a mini-program by querying it.
     */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Holds the arguments of the last mini-program launch. It is null until a launch happens
         * and reset by installWeChat.
         */
        static List<String> launched;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the launchWXMiniprogram path is recorded. The query always returns null, so the
            // opensdk gets no cursor back.
            if (uri.getPath().equals("/launchWXMiniprogram")) {
                launched = Arrays.asList(args);
            }
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
