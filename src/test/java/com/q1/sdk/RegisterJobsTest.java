/*
 * Covers account creation and password recovery, both through the SDK's pages and through direct
 * Q1PlatformSDK calls, against SdkServer, which records each code it sends so lastCode can read it
 * back. Page tests click views by name, wait for a named page, and check invalid input through the
 * toast it raises. API tests read results in order from AccountSteps.next. Most flows end with
 * oneKeyLogin, to show which account and password are now in effect.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.click;
import static com.q1.sdk.SdkTestSupport.currentPageName;
import static com.q1.sdk.SdkTestSupport.lastToast;
import static com.q1.sdk.SdkTestSupport.string;
import static com.q1.sdk.SdkTestSupport.type;
import static com.q1.sdk.SdkTestSupport.view;
import static com.q1.sdk.SdkTestSupport.waitFor;
import static com.q1.sdk.SdkTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    /**
     * An 11-digit number that passes the page's checks; the shorter "1380013" fails with
     * Q1_Tips_PhoneRegister_len.
     */
    private static final String PHONE = "13800138000";

    /**
     * Resets recorded toasts first, so the same message left by an earlier click cannot satisfy
     * the wait.
     */
    private static void expectToast(String button, String text) {
        ShadowToast.reset();
        click(button);
        waitFor(() -> text.equals(lastToast()));
    }

    /**
     * Always differs from the real code: "000000", or "111111" when the real code is "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Right after a code is sent, the resend button is disabled and shows the countdown text
     * formatted with 60.
     */
    private static void assertResendLocked(String button) {
        Button resend = view(button);
        assertFalse(resend.isEnabled());
        assertEquals(String.format(string("Q1_ResendCountDown"), 60), resend.getText().toString());
    }

    private static void setPassword(String pwd, String again) {
        type("q1register_pwd", pwd);
        type("q1register_pwd1", again);
        click("q1register_confirm");
    }

    /** An account named by its phone, which is bound to it. */
    private static void registerPhone(AccountSteps calls, String pwd) {
        // Registers with whatever code SdkServer last sent to PHONE; both steps must report
        // onSuccess.
        Q1PlatformSDK.requestRegisterCaptcha(PHONE, calls);
        assertEquals("onSuccess", calls.next());
        Q1PlatformSDK.registerByPhone(PHONE, SdkServer.lastCode(PHONE), pwd, 0, calls);
        assertEquals("onSuccess", calls.next());
    }

    @Test
    public void registerByPhoneFromEntryPage() {
        SdkTestSupport.startGame();
        AccountSteps calls = new AccountSteps();
        SdkTestSupport.openEntry(calls);
        click("btn_register");
        waitForPage("PhoneRegisterPage");
        // The agreement check comes before the phone checks, and an empty phone is refused before
        // a short one; the toast order shows the order of the checks.
        SdkTestSupport.<CheckBox>view("q1agreement_check").setChecked(false);
        expectToast("q1register_request_captcha", string("Q1_Agreement_Toast"));
        SdkTestSupport.<CheckBox>view("q1agreement_check").setChecked(true);
        expectToast("q1register_request_captcha", string("Q1_Tips_PhoneRegister"));
        type("q1register_mobile", "1380013");
        expectToast("q1register_request_captcha", string("Q1_Tips_PhoneRegister_len"));
        type("q1register_mobile", PHONE);
        click("q1register_request_captcha");
        waitForPage("PhoneConfirmPage");
        assertResendLocked("q1phoneconfirm_resend");
        String code = SdkServer.lastCode(PHONE);
        type("q1phoneconfirm_captcha", wrong(code));
        // A wrong code is refused with the server's text, and the test stays on the confirm page.
        expectToast("q1phoneconfirm_confirm", string("Q1_Resp_MRegisterByPWDCheck_4"));
        type("q1phoneconfirm_captcha", code);
        click("q1phoneconfirm_confirm");
        waitForPage("PhoneSetPwdPage");
        // The password checks run in this order: empty, too short at 5 characters, second field
        // empty, second field too short, then mismatch.
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Eidt"));
        type("q1register_pwd", "12345");
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Eidt2"));
        type("q1register_pwd", "secret1");
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Eidt1"));
        type("q1register_pwd1", "12345");
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Eidt2"));
        type("q1register_pwd1", "secret2");
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Equals"));
        setPassword("secret1", "secret1");
        // Registering from the entry page logs in at once and closes every page; logging in again
        // with the new password gives the same login text.
        String login = calls.next();
        assertTrue(login, login.startsWith("onLogin"));
        assertNull(currentPageName());
        Q1PlatformSDK.oneKeyLogin(PHONE, "secret1", calls);
        assertEquals(login, calls.next());
    }

    @Test
    public void guestRegistersByPhoneAndGetsTheRegisterCallback() {
        SdkTestSupport.startGame();
        AccountSteps calls = new AccountSteps();
        Q1PlatformSDK.guestLogin(calls);
        String guest = calls.next();
        Q1PlatformSDK.userRegisterBind(calls);
        waitForPage("PhoneRegisterPage");
        type("q1register_mobile", PHONE);
        click("q1register_request_captcha");
        waitForPage("PhoneConfirmPage");
        String first = SdkServer.lastCode(PHONE);
        Button resend = view("q1phoneconfirm_resend");
        // The countdown lasts 60 seconds: after 59 the button is still disabled, after 61 it is
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());
        click("q1phoneconfirm_resend");
        // Resending makes SdkServer issue a new code and locks the button again.
        waitFor(() -> !first.equals(SdkServer.lastCode(PHONE)));
        waitForPage("PhoneConfirmPage");
        assertResendLocked("q1phoneconfirm_resend");
        type("q1phoneconfirm_captcha", SdkServer.lastCode(PHONE));
        click("q1phoneconfirm_confirm");
        waitForPage("PhoneSetPwdPage");
        setPassword("secret1", "secret1");
        // A guest who registers gets onSuccess with a JSON body rather than onLogin, and logging
        // in by phone returns the guest's own login, so the guest account itself was bound.
        assertTrue(calls.next().startsWith("onSuccess {"));
        assertNull(currentPageName());
        Q1PlatformSDK.oneKeyLogin(PHONE, "secret1", calls);
        assertEquals(guest, calls.next());
    }

    @Test
    public void registerByPhoneThroughApi() {
        SdkTestSupport.startGame();
        AccountSteps calls = new AccountSteps();
        Q1PlatformSDK.requestRegisterCaptcha(PHONE, calls);
        assertEquals("onSuccess", calls.next());
        String code = SdkServer.lastCode(PHONE);
        // checkRegisterCaptcha and registerByPhone each check the code, and each reports a wrong
        // one with its own error string.
        Q1PlatformSDK.checkRegisterCaptcha(PHONE, wrong(code), 1, calls);
        assertEquals("onError " + string("Q1_Resp_MRegisterByPWDCheck_4"), calls.next());
        Q1PlatformSDK.checkRegisterCaptcha(PHONE, code, 1, calls);
        assertEquals("onSuccess", calls.next());
        Q1PlatformSDK.registerByPhone(PHONE, wrong(code), "secret1", 1, calls);
        assertEquals("onError " + string("Q1_Resp_SetPassword_4"), calls.next());
        Q1PlatformSDK.registerByPhone(PHONE, code, "secret1", 1, calls);
        assertEquals("onSuccess", calls.next());
        Q1PlatformSDK.oneKeyLogin(PHONE, "secret1", calls);
        assertTrue(calls.next().startsWith("onLogin"));
        // Once the phone is registered, asking for a register code for it fails.
        Q1PlatformSDK.requestRegisterCaptcha(PHONE, calls);
        assertEquals("onError " + string("Q1_Resp_RegisterVerifyCode_4"), calls.next());
    }

    @Test
    public void registerByAccountNameFromEntryPage() {
        SdkTestSupport.startGame();
        AccountSteps calls = new AccountSteps();
        // The phone is registered first, so that typing it as an account name later hits the
        // name-taken check (Q1_Resp_Register_10).
        registerPhone(calls, "secret1");
        SdkTestSupport.openEntry(calls);
        click("btn_register");
        waitForPage("PhoneRegisterPage");
        click("q1register_register_account");
        waitForPage("RegisterAccountPage");
        // Empty and "abc" give the same length toast, while "bad name", which has a space, gives
        // Q1_Tips_Account_Error.
        expectToast("q1register_confirm", string("Q1_Tips_UserInfo_Edit"));
        type("q1register_account", "abc");
        expectToast("q1register_confirm", string("Q1_Tips_UserInfo_Edit"));
        type("q1register_account", "bad name");
        expectToast("q1register_confirm", string("Q1_Tips_Account_Error"));
        type("q1register_account", PHONE);
        expectToast("q1register_confirm", string("Q1_Resp_Register_10"));
        type("q1register_account", "player01");
        click("q1register_confirm");
        waitForPage("SetPasswordPage");
        // Going back returns to the name page, and the same name is accepted a second time.
        click("q1toolbar_back");
        waitForPage("RegisterAccountPage");
        type("q1register_account", "player01");
        click("q1register_confirm");
        waitForPage("SetPasswordPage");
        type("q1register_pwd", "12345");
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Eidt2"));
        type("q1register_pwd", "secret2");
        type("q1register_pwd1", "secret3");
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Equals"));
        setPassword("secret2", "secret2");
        String login = calls.next();
        assertTrue(login, login.startsWith("onLogin"));
        assertNull(currentPageName());
        Q1PlatformSDK.oneKeyLogin("player01", "secret2", calls);
        assertEquals(login, calls.next());
    }

    @Test
    public void registerByUsernameThroughApi() {
        SdkTestSupport.startGame();
        AccountSteps calls = new AccountSteps();
        // The name is free here, so onSuccess; once it is registered, the same check fails with
        // Q1_Resp_Register_10.
        Q1PlatformSDK.checkUsernameExists(PHONE, calls);
        assertEquals("onSuccess", calls.next());
        Q1PlatformSDK.requestRegisterCaptcha(PHONE, calls);
        assertEquals("onSuccess", calls.next());
        String code = SdkServer.lastCode(PHONE);
        // A wrong code makes registerByUsername report Q1_Resp_Login_4.
        Q1PlatformSDK.registerByUsername(PHONE, wrong(code), 0, calls);
        assertEquals("onError " + string("Q1_Resp_Login_4"), calls.next());
        Q1PlatformSDK.registerByUsername(PHONE, code, 0, calls);
        assertEquals("onSuccess", calls.next());
        Q1PlatformSDK.checkUsernameExists(PHONE, calls);
        assertEquals("onError " + string("Q1_Resp_Register_10"), calls.next());
    }

    @Test
    public void recoverPasswordFromLoginPage() {
        SdkTestSupport.startGame();
        AccountSteps calls = new AccountSteps();
        registerPhone(calls, "secret1");
        SdkTestSupport.openEntry(calls);
        click("q1entry_login");
        waitForPage("LoginPage");
        type("q1login_account", PHONE);
        // Find-password uses the account already typed on the login page.
        click("q1login_findpwd");
        waitForPage("FindPwdHandler");
        click("q1findpwd_confirm");
        waitForPage("FindPwdConfirmHandler");
        assertResendLocked("q1findpwdconfirm_resend");
        String code = SdkServer.lastCode(PHONE);
        type("q1findpwdconfirm_captcha", wrong(code));
        // This page shows the server's literal message, not a resource string.
        expectToast("q1findpwdconfirm_confirm", "验证码错误");
        type("q1findpwdconfirm_captcha", code);
        click("q1findpwdconfirm_confirm");
        waitForPage("PhoneSetPwdHandler");
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Eidt"));
        type("q1register_pwd", "secret2");
        type("q1register_pwd1", "secret3");
        expectToast("q1register_confirm", string("Q1_Tips_PWInfo_Equals"));
        setPassword("secret2", "secret2");
        String login = calls.next();
        assertTrue(login, login.startsWith("onLogin"));
        // After recovery the old password is refused with code 5.
        Q1PlatformSDK.oneKeyLogin(PHONE, "secret1", calls);
        assertEquals("onError 5 " + string("Q1_Resp_Login_5"), calls.next());
    }

    @Test
    public void accountWithoutPhoneGetsTheContactSupportPage() {
        SdkTestSupport.startGame();
        AccountSteps calls = new AccountSteps();
        Q1PlatformSDK.guestLogin(calls);
        String guest = calls.next();
        Q1PlatformSDK.userRegisterBind(calls);
        waitForPage("PhoneRegisterPage");
        // The account is registered by name only, so it has no phone; recovering it later leads to
        // NoFindPwdPage instead of a code.
        click("q1register_register_account");
        waitForPage("RegisterAccountPage");
        type("q1register_account", "player01");
        click("q1register_confirm");
        waitForPage("SetPasswordPage");
        setPassword("secret1", "secret1");
        assertTrue(calls.next().startsWith("onSuccess {"));
        Q1PlatformSDK.oneKeyLogin("player01", "secret1", calls);
        assertEquals(guest, calls.next());

        Q1PlatformSDK.logout();
        SdkTestSupport.openEntry(calls);
        click("q1entry_login");
        waitForPage("LoginPage");
        type("q1login_account", "player01");
        click("q1login_findpwd");
        waitForPage("FindPwdHandler");
        click("q1findpwd_confirm");
        waitForPage("NoFindPwdPage");
        String message = SdkTestSupport.<TextView>view("q1messageView").getText().toString();
        assertTrue(message, message.contains("/pages/service.html"));
        click("q1noFinPwd_confirm");
        assertNull(currentPageName());
    }

    @Test
    public void recoverPasswordThroughApi() {
        SdkTestSupport.startGame();
        AccountSteps calls = new AccountSteps();
        registerPhone(calls, "secret1");
        // An unknown name gives onAccountNotExist. For a phone account a code is sent and
        // onSuccess comes with a JSON body.
        Q1PlatformSDK.checkRetrieveAccount("nobody01", calls);
        assertEquals("onAccountNotExist", calls.next());
        Q1PlatformSDK.checkRetrieveAccount(PHONE, calls);
        assertTrue(calls.next().startsWith("onSuccess {"));
        String code = SdkServer.lastCode(PHONE);
        Q1PlatformSDK.checkRetrieveCaptcha(PHONE, wrong(code), calls);
        assertEquals("onError 验证码错误", calls.next());
        Q1PlatformSDK.checkRetrieveCaptcha(PHONE, code, calls);
        assertEquals("onSuccess", calls.next());
        // retrievePwd takes the same code that checkRetrieveCaptcha just accepted, so the check
        // does not use it up.
        Q1PlatformSDK.retrievePwd(PHONE, code, "secret2", calls);
        assertEquals("onSuccess", calls.next());
        Q1PlatformSDK.oneKeyLogin(PHONE, "secret1", calls);
        assertEquals("onError 5 " + string("Q1_Resp_Login_5"), calls.next());
        Q1PlatformSDK.oneKeyLogin(PHONE, "secret2", calls);
        assertTrue(calls.next().startsWith("onLogin"));
    }
}
