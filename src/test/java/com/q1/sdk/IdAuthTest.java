/*
 * Tests real-name checks, made either through the IdAuthHandler page or through the direct idAuth
 * call, both sending a name and an ID number to SdkServer. The resulting status is kept by the
 * SDK: 0 after a refusal or logout, 1 for an adult and 2 for a minor. Each result reaches two
 * listeners: the AccountSteps that start registers, and the example game, which waitForGame polls.
 * Every test starts the game before logging an account in.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.click;
import static com.q1.sdk.SdkTestSupport.currentPageName;
import static com.q1.sdk.SdkTestSupport.lastToast;
import static com.q1.sdk.SdkTestSupport.string;
import static com.q1.sdk.SdkTestSupport.type;
import static com.q1.sdk.SdkTestSupport.waitFor;
import static com.q1.sdk.SdkTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.game.GameActivity;
import com.q1.sdk.internal.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class IdAuthTest {
    private static final String ADULT = "110101199001011234";
    /**
     * SdkServer refuses this number with Q1_Resp_IdAuth_4, and the status stays 0.
     */
    private static final String REFUSED = "110101199013011234";
    /** 18 tomorrow: a minor, although this year's count of years gives 18. */
    private static final String MINOR = "110101"
            + LocalDate.now().plusDays(1).minusYears(18).format(DateTimeFormatter.BASIC_ISO_DATE) + "123X";

    private GameActivity game;
    /**
     * Registered by start as the auth listener, so each result can also be read with auth.next().
     */
    private final AccountSteps auth = new AccountSteps();

    private void start() {
        game = SdkTestSupport.startGame();
        Q1PlatformSDK.setQ1AuthListener(auth);
    }

    private void waitForGame(String status) {
        // Polls the example game's record of the last auth callback, which shows the game's own
        // listener heard it as well as auth.
        waitFor(() -> status.equals(AccountSteps.gameStatus(game)));
    }

    @Test
    public void realNamePageStoresTheStatusAndTellsBothListeners() {
        start();
        // With no account logged in, idAuth(true) answers onAuthFail to both listeners.
        Q1PlatformSDK.idAuth(true);
        waitForGame("onAuthFail");
        assertEquals("onAuthFail", auth.next());

        AccountSteps.account("player1", "secret1");
        assertFalse(Q1PlatformSDK.isIdAuth());
        Q1PlatformSDK.showUserCenter();
        waitForPage("UserCenterHandler");
        click("btn_user_center_author");
        waitForPage("IdAuthHandler");
        click("q1toolbar_back");
        waitForPage("UserCenterHandler");
        Q1PlatformSDK.idAuth(true);
        waitForPage("IdAuthHandler");
        // Confirm checks the fields in order: an empty name toasts first, then an empty ID, and
        // both stop before any request.
        click("q1idauth_confirm");
        assertEquals(string("q1_hint_name_empty"), lastToast());
        type("q1idauth_name", "张三");
        click("q1idauth_confirm");
        assertEquals(string("q1_hint_id_empty"), lastToast());
        type("q1idauth_id", ADULT);
        click("q1idauth_confirm");
        waitForGame("onAuthSuccess 1");
        assertEquals("onAuthSuccess 1", auth.next());
        // Success closes the page, sets status 1, and makes the user center show the verified
        // label on the author button.
        assertEquals(null, currentPageName());
        assertEquals(1, Q1PlatformSDK.getIdAuth());
        assertTrue(Q1PlatformSDK.isIdAuth());
        Q1PlatformSDK.showUserCenter();
        waitForPage("UserCenterHandler");
        assertEquals(string("q1_binding_id_card_true"),
                SdkTestSupport.<TextView>view("btn_user_center_author").getText().toString());
    }

    @Test
    public void aMinorGetsTwoAndClosingOrARefusedNumberFails() {
        start();
        AccountSteps.account("player1", "secret1");
        Q1PlatformSDK.idAuth(true);
        waitForPage("IdAuthHandler");
        type("q1idauth_name", "张三");
        type("q1idauth_id", REFUSED);
        click("q1idauth_confirm");
        waitForGame("onAuthFail");
        assertEquals("onAuthFail", auth.next());
        assertEquals(string("Q1_Resp_IdAuth_4"), lastToast());
        assertEquals(0, Q1PlatformSDK.getIdAuth());

        // Closing the page after a refusal reports onAuthFail once more.
        click("q1toolbar_close");
        assertEquals("onAuthFail", auth.next());
        assertEquals(null, currentPageName());

        Q1PlatformSDK.idAuth(true);
        waitForPage("IdAuthHandler");
        type("q1idauth_name", "小明");
        type("q1idauth_id", MINOR);
        click("q1idauth_confirm");
        waitForGame("onAuthSuccess 2");
        assertEquals("onAuthSuccess 2", auth.next());
        assertEquals(2, Q1PlatformSDK.getIdAuth());
        assertTrue(Q1PlatformSDK.isIdAuth());
    }

    @Test
    public void idAuthWithoutThePageChecksAndStores() {
        start();
        AccountSteps.account("player1", "secret1");
        AccountSteps result = new AccountSteps();
        Q1PlatformSDK.idAuth("张三", REFUSED, result);
        // Without the page, the result callback gets onError with the server's text while the auth
        // listener still hears onAuthFail.
        assertEquals("onError " + string("Q1_Resp_IdAuth_4"), result.next());
        assertEquals("onAuthFail", auth.next());

        Q1PlatformSDK.idAuth("小明", MINOR, result);
        assertEquals("onSuccess", result.next());
        assertEquals("onAuthSuccess 2", auth.next());
        waitForGame("onAuthSuccess 2");
        assertEquals(2, Q1PlatformSDK.getIdAuth());

        // the server keeps it: a new login reads the same status back
        Q1PlatformSDK.logout();
        assertEquals(0, Q1PlatformSDK.getIdAuth());
        AccountSteps.login("player1", "secret1");
        assertEquals(2, Q1PlatformSDK.getIdAuth());
    }

    @Test
    public void withRealNameAfterLoginThePageFollowsALoginWithoutStatus() {
        // RealNameAuthentAfterLogin1 set to 1 opens the page after a page login by an account that
        // has no status; player1 is verified first, so its later login must not open it.
        game = SdkTestSupport.launchGame("RealNameAuthentAfterLogin1", "1").get();
        waitFor(() -> RemoteConfig.getRealNameAfterLogin() == 1);
        AccountSteps.account("player1", "secret1");
        AccountSteps result = new AccountSteps();
        Q1PlatformSDK.idAuth("张三", ADULT, result);
        assertEquals("onSuccess", result.next());
        AccountSteps.account("player2", "secret2");
        Q1PlatformSDK.logout();

        loginThroughThePages("player2", "secret2");
        waitForPage("IdAuthHandler");
        click("q1toolbar_close");
        Q1PlatformSDK.logout();
        loginThroughThePages("player1", "secret1");
        // Waits until player1's status 1 has loaded, then settles before checking that no
        // IdAuthHandler page appeared.
        waitFor(() -> Q1PlatformSDK.getIdAuth() == 1);
        SdkTestSupport.settle();
        assertNotEquals("IdAuthHandler", currentPageName());
    }

    private void loginThroughThePages(String name, String password) {
        // Opens the entry through SdkTestSupport with a fresh callback, logs in from LoginPage,
        // and requires that callback to report onLogin.
        AccountSteps login = new AccountSteps();
        SdkTestSupport.openEntry(login);
        click("q1entry_login");
        waitForPage("LoginPage");
        type("q1login_account", name);
        type("q1login_pwd", password);
        click("q1login_login");
        assertTrue(login.next().startsWith("onLogin"));
    }
}
