/*
 * Drives payments through Q1PlatformSDK.pay and its variants from the example game, then checks
 * three things: the AddAppPayLog records SdkServer receives, the pay page the game starts for
 * result along with its query string, and the answers given to IQ1SdkPayCallback. Each test first
 * starts or launches the game and logs in as guest, because pay without a login only shows a toast
 * and starts nothing. openPayPage consumes the next activity the game started for result and
 * builds it, so it must be called exactly once per pay call, in order. webView and bridge reach
 * into that page's WebView and the JsBridge registered on it, and query splits the loaded URL into
 * decoded parameters for the assertions.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.click;
import static com.q1.sdk.SdkTestSupport.currentPageName;
import static com.q1.sdk.SdkTestSupport.lastToast;
import static com.q1.sdk.SdkTestSupport.settle;
import static com.q1.sdk.SdkTestSupport.string;
import static com.q1.sdk.SdkTestSupport.view;
import static com.q1.sdk.SdkTestSupport.waitFor;
import static com.q1.sdk.SdkTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.example.game.GameActivity;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.ui.DialogManager;
import com.q1.sdk.ui.JsBridge;
import com.q1.sdk.ui.Q1RechargeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;

/**
 * The pay job: Q1PlatformSDK.pay as the example game calls it, the pay page and its bridge, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Records each answer as "result message" so a whole sequence can be compared to one list; in
     * these tests 3 means a finished payment and 4 means a cancel.
     */
    static class PayCalls implements IQ1SdkPayCallback {
        final List<String> got = new ArrayList<>();

        public void onResponse(int result, String message) {
            got.add(result + " " + message);
        }
    }

    /**
     * The callback is null, so the login is seen only through AccountUtils.isLoggedIn; settle then
     * lets the main looper run whatever the login posted before the next step.
     */
    private static void loginAsGuest() {
        Q1PlatformSDK.guestLogin(null);
        waitFor(AccountUtils::isLoggedIn);
        settle();
    }

    /** The pay page the game started for result, created as Android would. */
    private static Q1RechargeView openPayPage(GameActivity game) {
        // Consumes the queued start. If nothing was started this returns null, and started.intent
        // on the next line throws a NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Q1RechargeView.class.getName(), started.intent.getComponent().getClassName());
        // In every flow here the pay page is started with request code 1.
        assertEquals(1, started.requestCode);
        // setup runs create, start and resume, so the page has already loaded its URL when it is
        // returned.
        return Robolectric.buildActivity(Q1RechargeView.class, started.intent).setup().get();
    }

    private static WebView webView(Activity page) {
        // The id is looked up by name through getIdentifier; if the name is missing it returns 0,
        // and findViewById then returns null.
        return page.findViewById(page.getResources().getIdentifier("webView1", "id", page.getPackageName()));
    }

    private static JsBridge bridge(Activity page) {
        // Returns the object the page added with addJavascriptInterface under the name "android";
        // the cast fails if some other type was registered.
        return (JsBridge) shadowOf(webView(page)).getJavascriptInterface("android");
    }

    private static Map<String, String> query(String url) {
        Map<String, String> q = new HashMap<>();
        // Takes everything after the first '?' (the whole string if there is none, since indexOf
        // gives -1) and splits it on '&'. Each value is URL-decoded as UTF-8, so "60+gems" comes
        // back as "60 gems". A repeated key keeps its last value, and a pair without '=' throws
        // StringIndexOutOfBoundsException.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String cancelText() {
        // Cancels are reported with the platform's own cancel string, which follows the test
        // locale.
        return RuntimeEnvironment.getApplication().getString(android.R.string.cancel);
    }

    @Test
    public void guestPaysThroughThePayPage() {
        GameActivity game = SdkTestSupport.startGame();
        loginAsGuest();
        PayCalls calls = new PayCalls();
        // The arguments are server 1, user "1001", money 6, "order-1", "60 gems" and the sign; the
        // assertions below show where each of them ends up.
        Q1PlatformSDK.pay(1, "1001", 6, "order-1", "60 gems", "c2ln+bg==", calls);

        // The pay log is sent in the background, so the test polls SdkServer until the first
        // record arrives.
        waitFor(() -> !SdkServer.logs("AddAppPayLog").isEmpty());
        JSONObject log = SdkServer.logs("AddAppPayLog").get(0);
        // Amount is money times 100, so 6 becomes 600. OrderID holds the fifth argument, "60
        // gems", not "order-1".
        assertEquals(600, log.optInt("Amount"));
        assertEquals("60 gems", log.optString("OrderID"));
        assertEquals("1001", log.optString("User"));
        assertEquals(1, log.optInt("ServerID"));
        assertEquals("CNY", log.optString("CurrencyType"));
        assertEquals(Q1PlatformSDK.uuid(), log.optString("UUID"));

        // A guest sees the visitor hint before paying; cancelling it goes on to the pay page
        // instead of binding.
        waitForPage("VisitorHintHandler");
        click("q1visitorhint_cancel");
        Q1RechargeView page = openPayPage(game);
        ShadowWebView web = shadowOf(webView(page));
        String url = web.getLastLoadedUrl();
        // The page loads the pay host with every order field as a query parameter, and sends that
        // same host as the Referer header.
        assertTrue(url, url.startsWith("http://m.pay.test.example:800?"));
        Map<String, String> q = query(url);
        assertEquals("1001", q.get("UserID"));
        assertEquals("6", q.get("money"));
        assertEquals("1001", q.get("GameID"));
        assertEquals("1", q.get("serverid"));
        assertEquals("order-1", q.get("OrderItem"));
        assertEquals("60 gems", q.get("OrderNO"));
        assertEquals("c2ln+bg==", q.get("OrderSign"));
        assertEquals(Q1PlatformSDK.uuid(), q.get("uuid"));
        // pid, os and gamename do not come from the pay arguments.
        assertEquals("5", q.get("pid"));
        assertEquals("android", q.get("os"));
        assertEquals("Example Game", q.get("gamename"));
        assertEquals("http://m.pay.test.example:800", web.getLastAdditionalHttpHeaders().get("Referer"));
        // A loading dialog covers the page until the WebView reports full progress.
        assertTrue(DialogManager.loadingDialog.isShowing());

        // Progress 100 hides the loading dialog and injects a javascript: URL that begins by
        // setting uuid. No pay result has been reported at this point.
        web.getWebChromeClient().onProgressChanged(webView(page), 100);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:var uuid=('" + Q1PlatformSDK.uuid() + "')"));
        assertFalse(DialogManager.loadingDialog.isShowing());
        assertTrue(calls.got.isEmpty());
        // a prompt closed by a tap outside still answers the page
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        // The empty default value and the cancel of the latest dialog check that the cancel path
        // resolves the JsPromptResult instead of leaving it pending.
        web.getWebChromeClient().onJsPrompt(webView(page), url, "Code?", "", prompt);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        settle();
        assertTrue(shadowOf(prompt).wasCancelled());

        // uppay through the bridge returns 1, reports result 3 with the Q1_Pay_Success text
        // exactly once, and finishes the page.
        assertEquals(1, bridge(page).uppay("order-1"));
        assertEquals(List.of("3 " + string("Q1_Pay_Success")), calls.got);
        assertTrue(page.isFinishing());
    }

    @Test
    public void guestSeesTheBindHintFirst() {
        GameActivity game = SdkTestSupport.startGame();
        loginAsGuest();
        Q1PlatformSDK.pay(1, "1001", 6, "order-1", "60 gems", "sign", new PayCalls());
        waitForPage("VisitorHintHandler");
        assertEquals(View.VISIBLE, view("q1visitorhint_cancel").getVisibility());
        // Confirming the hint leads to BindingPage, and no pay page is started.
        click("q1visitorhint_confirm");
        waitForPage("BindingPage");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // With TryUserBindBeforePay set to "2", the hint hides its cancel button, so the guest
        // cannot skip binding.
        SdkTestSupport.launchGame("TryUserBindBeforePay", "2").get();
        loginAsGuest();
        Q1PlatformSDK.pay(1, "1001", 6, "order-1", "60 gems", "sign", new PayCalls());
        waitForPage("VisitorHintHandler");
        assertEquals(View.GONE, view("q1visitorhint_cancel").getVisibility());

        // With "0", the hint is skipped and pay opens the pay page directly.
        game = SdkTestSupport.launchGame("TryUserBindBeforePay", "0").get();
        loginAsGuest();
        Q1PlatformSDK.pay(1, "1001", 6, "order-1", "60 gems", "sign", new PayCalls());
        settle();
        assertNull(currentPageName());
        openPayPage(game);
    }

    @Test
    public void payFormsAndUnpaidAnswers() {
        GameActivity game = SdkTestSupport.launchGame("TryUserBindBeforePay", "0").get();
        PayCalls calls = new PayCalls();
        // Without a login, pay only shows this literal toast; no page starts and no pay log is
        // sent.
        Q1PlatformSDK.pay(1, "1001", 6, "order-1", "60 gems", "sign", calls);
        assertEquals("请先登录，再充值!", lastToast());
        settle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(SdkServer.logs("AddAppPayLog").isEmpty());

        loginAsGuest();
        Q1PlatformSDK.pay(1, "1001", 6, "order-1", "60 gems", "sign", calls);
        Q1RechargeView page = openPayPage(game);
        // Closing through the bridge reports result 4 with the cancel text and finishes the page.
        bridge(page).close();
        assertEquals(List.of("4 " + cancelText()), calls.got);
        assertTrue(page.isFinishing());

        // The overload that takes a description behaves like the first one; money 7 reaches the
        // URL unchanged.
        Q1PlatformSDK.pay(2, "1002", 7, "order-2", "70 gems", "sign", "desc", calls);
        page = openPayPage(game);
        assertEquals("7", query(shadowOf(webView(page)).getLastLoadedUrl()).get("money"));
        // The back key on the pay page also cancels with result 4.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("4 " + cancelText(), calls.got.get(1));
        assertTrue(page.isFinishing());

        // The overload that takes money as a string passes "8" through, and otherLoginPay does the
        // same with 9. The four pages opened so far give four pay logs; these last two pages are
        // never answered.
        Q1PlatformSDK.pay(3, "1003", "8", "cp-3", "80 gems", "info", "desc", calls);
        assertEquals("8", query(shadowOf(webView(openPayPage(game))).getLastLoadedUrl()).get("money"));
        Q1PlatformSDK.otherLoginPay(4, "1004", 9, "order-4", "90 gems", "extra", calls);
        assertEquals("9", query(shadowOf(webView(openPayPage(game))).getLastLoadedUrl()).get("money"));
        waitFor(() -> SdkServer.logs("AddAppPayLog").size() == 4);

        // Money "1.5" is refused: no page starts and no callback comes, so calls still holds only
        // the two cancels. No log is sent either, which is why two reportPayment calls later bring
        // the total to 6.
        Q1PlatformSDK.pay(5, "1005", "1.5", "cp-5", "gems", "info", "desc", calls);
        settle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(2, calls.got.size());

        // roleLogin sets the actor that reportPayment copies into its log: ActorID 22, name
        // "Hero", level 3.
        Q1PlatformSDK.roleLogin(1, 22, "Hero", 3, "Guild");
        // reportPayment sends only a pay log and opens no page. Without a currency argument the
        // currency is CNY, money 10 becomes Amount 1000, and OrderID takes the fifth argument.
        Q1PlatformSDK.reportPayment(6, "1006", 10, "cb-6", "order-6", "ext");
        Q1PlatformSDK.reportPayment(7, "1007", 11, "cb-7", "order-7", "ext", "USD");
        waitFor(() -> SdkServer.logs("AddAppPayLog").size() == 6);
        List<JSONObject> logs = SdkServer.logs("AddAppPayLog");
        // The logs arrive in call order, each money value times 100.
        assertEquals(List.of(600, 700, 800, 900), List.of(logs.get(0).optInt("Amount"), logs.get(1).optInt("Amount"),
                logs.get(2).optInt("Amount"), logs.get(3).optInt("Amount")));
        assertEquals("order-6 1000 CNY", logs.get(4).optString("OrderID") + " " + logs.get(4).optInt("Amount")
                + " " + logs.get(4).optString("CurrencyType"));
        assertEquals("22 Hero 3", logs.get(4).optInt("ActorID") + " " + logs.get(4).optString("ActorName") + " "
                + logs.get(4).optInt("ActorLevel"));
        assertEquals("order-7 1100 USD", logs.get(5).optString("OrderID") + " " + logs.get(5).optInt("Amount")
                + " " + logs.get(5).optString("CurrencyType"));
    }
}
